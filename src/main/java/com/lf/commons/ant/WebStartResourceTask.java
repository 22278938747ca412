package com.lf.commons.ant;

import com.lf.commons.util.StringUtils2;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * This ant task handles (creates or checks) a list of resources (JAR files for Java Web Start
 * applications).
 * <br>
 * <br>
 * This ant task produces a map file including the absolute paths of the resources. The map file
 * can be used to detect new resources (not mapped) or missing resources (mapped but not in the file sets).
 * <br>
 * <br>
 * Tasks 
 * -----
 * <br>
 * Write
 * <br> 
 * =====
 * <br>
 * The absolute paths of all resources in the file sets will be written to the map file.
 * <br>
 * <br>
 * Check
 * <br>
 * =====
 * <br>
 * The resources (files) in the file sets will be checked against the map file.
 * <br>
 * <br>
 * Rename
 * <br>
 * ======
 * <br>
 * The version number of versioned JAR resources will be replaced by x.
 *
 */
public class WebStartResourceTask extends Task {

    private String mapFile = null;

    private String mode = "";

    private final Vector fileSets = new Vector(0);

    private boolean failOnError = false;

    /**
     * Creates a new WebStartResourceTask instance
     */
    public WebStartResourceTask() {
    }

    /**
     * Sets the filename of the map file, this file lists all resources (files)
     *
     * @param mapFile The new mapFile value
     */
    public void setMapFile(final String mapFile) {
        this.mapFile = resolvePath(mapFile);
    }

    /**
     * Sets the task mode, one of rename, write, check
     *
     * @param mode The new mode value
     */
    public void setMode(final String mode) {
        this.mode = mode;
    }

    /**
     * Adds a file set of resources
     *
     * @param directorySet The new fileSet value
     */
    public void addFileSet(final FileSet directorySet) {
        if (directorySet != null) {
            this.fileSets.addElement(directorySet);
        }
    }

    /**
     * Sets the failOnError flag
     *
     * @param failOnError The new failOnError value
     */
    public void setFailOnError(final boolean failOnError) {
        this.failOnError = failOnError;
    }

    /**
     * Do the work, should be no exceptions or throws BuildExceptions
     */
    @Override
    public void execute() {
        // The map file is always read and written as UTF-8, whatever the platform default charset
        // is.
        final String encoding = "UTF-8";

        // some parameter checks
        if (this.mode.equals("check") == false && this.mode.equals("write") == false && this.mode.equals("rename") == false) {
            if (this.failOnError == true) {
                throw new BuildException("Unkown task mode " + this.mode, this.getLocation());
            }
        } else if (this.mode.equals("check") == true || this.mode.equals("write") == true) {
            final File file = new File(this.mapFile);
            if (this.mode.equals("check") == true && (file.isFile() == false || file.exists() == false)) {
                if (this.failOnError == true) {
                    throw new BuildException("Map file " + this.mapFile + " does not exist", this.getLocation());
                }
            } else if (this.mode.equals("write") == false && this.mapFile == null) {
                if (this.failOnError == true) {
                    throw new BuildException("Map file not specified", this.getLocation());
                }
            }
        }

        Vector mapped_files = null;
        Vector files = null;

        try {
            if (this.mode.equals("check")) {
                // PROCEDURE STEP 1: read map file and build list of all included names
                // load map files as byte data
                final byte[] raw_content = com.lf.commons.io.FileUtils.readFileBytes(new File(this.mapFile));
                // Only the last path element of each mapped line is kept, so the check compares
                // file names alone. Two resources with the same name in different directories
                // count as one.
                final String[] mapped_file_names = StringUtils2.splitLines(new String(raw_content, encoding), encoding);

                mapped_files = new Vector(mapped_file_names.length);
                for (int s = 0, max1 = mapped_file_names.length; s < max1; s++) {
                    final File file2 = new File(mapped_file_names[s]);
                    mapped_files.addElement(file2.getName());
                }

                // PROCEDURE STEP 2: iterate through all file sets and build list of all included names
                files = new Vector(0);

                for (int s = 0, max1 = this.fileSets.size(); s < max1; s++) {
                    final FileSet fileSet = (FileSet) this.fileSets.elementAt(s);

                    final DirectoryScanner scanner = fileSet.getDirectoryScanner(this.getProject());
                    final File dir = scanner.getBasedir();
                    final String[] included_filenames = scanner.getIncludedFiles();

                    for (int i = 0, max2 = included_filenames.length; i < max2; i++) {
                        final File file = new File(dir, included_filenames[i]);
                        files.addElement(file.getName());
                    }
                }

                int new_files = 0;

                for (int i = 0, max1 = files.size(); i < max1; i++) {
                    final String filename = (String) files.elementAt(i);

                    // Vector.remove(Object) drops only the first equal entry. A name that appears
                    // twice in the map still needs two matching files, or one copy is reported as
                    // missing.
                    if (mapped_files.contains(filename) == true) {
                        mapped_files.remove(filename);
                    } else {
                        System.err.println("New resource file " + filename + ", not included in previous release (ignored)");
                        new_files++;
                    }
                }
                // New files only fail the build when failOnError is set; otherwise they are just
                // reported on stderr.
                if (new_files >= 1 && this.failOnError == true) {
                    throw new BuildException("New Web Start resource file(s), exiting", this.getLocation());
                }
                if (mapped_files.isEmpty() == false) {
                    for (int i = 0, max1 = mapped_files.size(); i < max1; i++) {
                        final String filename = (String) mapped_files.elementAt(i);
                        System.err.println("Missing resource file " + filename + ", not included in previous release (critical)");
                    }
                    if (this.failOnError == true) {
                        throw new BuildException("Missing Web Start resource file(s), exiting", this.getLocation());
                    }
                }

                // This message is printed even after new or missing files were reported, as long
                // as failOnError is unset.
                System.out.println("Checked Web Start resource file(s), all in place");
            } else if (this.mode.equals("write")) {
                final StringBuilder sb = new StringBuilder(0);

                for (int s = 0, max1 = this.fileSets.size(); s < max1; s++) {
                    final FileSet fileSet = (FileSet) this.fileSets.elementAt(s);

                    final DirectoryScanner scanner = fileSet.getDirectoryScanner(this.getProject());
                    final File dir = scanner.getBasedir();
                    final String[] included_filenames = scanner.getIncludedFiles();

                    for (int i = 0, max2 = included_filenames.length; i < max2; i++) {
                        final File file = new File(dir, included_filenames[i]);
                        // Each entry is an absolute path ending in LF. The check mode later keeps
                        // only the name part of these paths.
                        sb.append(file.getAbsolutePath() + "\n");
                    }

                }

                final boolean successful_write = com.lf.commons.io.FileUtils.writeBytes(this.mapFile, sb.toString().getBytes(encoding));

                if (successful_write == false) {
                    if (this.failOnError == true) {
                        throw new BuildException("Web Start resource map file " + this.mapFile + " could not be written", this.getLocation());
                    }
                }
            } else if (this.mode.equals("rename")) {
                for (int s = 0, max1 = this.fileSets.size(); s < max1; s++) {
                    final FileSet fileSet = (FileSet) this.fileSets.elementAt(s);

                    final DirectoryScanner scanner = fileSet.getDirectoryScanner(this.getProject());
                    final File dir = scanner.getBasedir();
                    final String[] included_filenames = scanner.getIncludedFiles();

                    for (int i = 0, max2 = included_filenames.length; i < max2; i++) {
                        final File file = new File(dir, included_filenames[i]);
                        // replace a version number before the jar suffix with x (e.g. lib.12.jar to lib.x.jar)
                        final File file_noversion = new File(file.getAbsolutePath().replaceAll("(^.*)([\\.][0-9]+[\\.]jar$)", "$1.x.jar"));

                        // renameTo returns false instead of throwing, for example when the target
                        // already exists on some platforms. That result is ignored unless
                        // failOnError is set.
                        final boolean result = file.renameTo(file_noversion);
                        if (result == true) {
                            System.out.println("Renamed resource file " + file + " to " + file_noversion.getName());
                        } else if (this.failOnError == true) {
                            throw new BuildException("Web Start resource file " + file + " could not be renamed", this.getLocation());
                        }
                    }
                }
            }
        } catch (final Exception e) {
            if (this.failOnError == true) {
                e.printStackTrace();
            }
            // Every exception fails the build in all modes; failOnError only adds the stack trace.
            throw new BuildException(e.toString());
        } finally {
            if (mapped_files != null) {
                mapped_files.removeAllElements();
            }
            if (files != null) {
                files.removeAllElements();
            }
        }
    }

    private static String resolvePath(final String path) {
        // resolve path relative to the working directory, if such a file exists
        try {
            final File file = new File(System.getProperty("user.dir") + File.separator + path);
            if (file.exists() == false) {
                return path;
            } else {
                return file.getCanonicalFile().toString();
            }
        } catch (final Exception e) {
            return path;
        }
    }

    private void printSettings() {
        System.out.println("\n");
        System.out.println("mapfile=" + this.mapFile);
        System.out.println("failonerror=" + this.failOnError);

        System.out.println("filesets (" + this.fileSets.size() + ")=");
        for (int s = 0, max1 = this.fileSets.size(); s < max1; s++) {
            final FileSet fileSet = (FileSet) this.fileSets.elementAt(s);

            final DirectoryScanner dirScanner = fileSet.getDirectoryScanner(this.getProject());
            final File dir = dirScanner.getBasedir();
            final String[] fileNames = dirScanner.getIncludedFiles();

            for (int i = 0, max2 = fileNames.length; i < max2; i++) {
                final File file = new File(dir, fileNames[i]);
                System.out.println("    " + file.getAbsolutePath());
            }
        }

        System.out.println("\n");
    }
}
//---------------------------------------------------------------------------
