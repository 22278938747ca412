package com.lf.commons.ant;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.DirSet;

/**
 * Reads the JavaHelp map file and converts PNG to GIF resources.
 */
public class HelpSetMinimizer extends Task {

    private String mapFile = null;

    private final Vector fileSets = new Vector(0);

    private String shrink = null;

    private String encoding = null;

    private String pattern = null;

    private boolean failOnError = false;

    /**
     * Creates a new HelpSetMinimizer instance
     */
    public HelpSetMinimizer() {
    }

    /**
     * Sets the filename of the map file (e.g. map.jhm) 
     *
     * @param mapFile The new mapFile value
     */
    public void setMapFile(final String mapFile) {
        this.mapFile = resolvePath(mapFile);
    }

    /**
     * Sets the shrink factor as percentage (e.g. 80). The minimum is 1 and
     * the maximum 100, values out of range will be ignored unless failOnError is set.
     *
     * @param shrink The new shrink percent factor value
     */
    public void setShrink(final String shrink) {
        this.shrink = shrink;
    }

    /**
     * Sets the encoding (e.g. UTF-8, ISO-8859-1)
     *
     * @param encoding The new encoding value
     */
    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }

    /**
     * Sets the filename pattern (regular expression) to look for PNG
     * resources (e.g. .png)
     *
     * @param pattern The new pattern value
     */
    public void setPattern(final String pattern) {
        this.pattern = pattern;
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
     * Adds a directory set to search for direct (not mapped) candidates
     *
     * @param directorySet The new directorySet value
     */
    public void addDirSet(final DirSet directorySet) {
        if (directorySet != null) {
            this.fileSets.addElement(directorySet);
        }
    }

    /**
     * Do the work, may throw a BuildException 
     *
     * @exception BuildException Indicates an unexpected or unrecoverable exception
     */
    @Override
    public void execute() {
        // PARAMETER
        // set scale factor
        int scaleFactor = 100;
        // The factor is a percentage; anything that is not an integer from 1 to 100 falls back to
        // 100, meaning no scaling, and only fails the build when failOnError is set.
        if (this.shrink != null) {
            try {
                // A non-numeric value throws NumberFormatException here, and the range check below
                // throws IllegalArgumentException; both land in the same catch, so the fallback
                // and the failOnError check behave the same way for either case.
                scaleFactor = Integer.parseInt(this.shrink);
                if (scaleFactor < 1 || scaleFactor > 100) {
                    throw new IllegalArgumentException();
                }
            } catch (final Exception e) {
                // ignore an invalid factor
                scaleFactor = 100;

                if (this.failOnError) {
                    throw new BuildException("Shrink factor " + this.shrink + " is not valid", this.getLocation());
                }

            }
        }

        // set pattern and verify it
        if (this.pattern != null) {
            try {
                // The pattern is only compiled to validate it. An invalid pattern with failOnError
                // unset is still used later and will then fail inside the main try block.
                Pattern.compile(this.pattern);
            } catch (final Exception e) {
                if (this.failOnError) {
                    throw new BuildException("Regular expression " + this.pattern + " is not valid", this.getLocation());
                }
            }
        }

        // PROCEDURE STEP 0: check if the map file exists
        final File map_file = new File(this.mapFile);
        // check if the map file exists (but pass if failOnError is false for ignoring the error)
        if (map_file.isFile() && map_file.exists() || !this.failOnError) {
            // This block also runs when the map file is missing and failOnError is false. The
            // FileInputStream below then throws, and the catch turns that into a BuildException,
            // so a missing map file always ends the build.
            try {
                // PROCEDURE STEP 1: read map file and map all png resources
                final FileMapConfig mapconfig = new FileMapConfig();
                final FileInputStream fis_map = new FileInputStream(this.mapFile);
                mapconfig.read(fis_map);
                fis_map.close();

                // find all png resources (using a specified or predefined pattern)
                final String regex_pattern = this.pattern != null ? this.pattern : "(^.*[\\.](png|PNG)$)";
                final Hashtable<String, String> png_urls = mapconfig.findMappings(regex_pattern);
                // Mapped URLs are resolved against the directory that holds the map file, not
                // against the working directory.
                final File help_dir = new File(this.mapFile).getParentFile();
                final Vector png_filesets = new Vector(0);

                // PROCEDURE STEP 2: search for direct candidates (not mapped) in the included directories
                if (this.fileSets.isEmpty() == false) {
                    // Direct candidates are files that live in the included directories, whether
                    // or not the map refers to them. Only the map entries get their URLs rewritten
                    // later.
                    for (int i = 0, max1 = this.fileSets.size(); i < max1; i++) {
                        final DirSet directorySet = (DirSet) this.fileSets.elementAt(i);
                        final DirectoryScanner scanner = directorySet.getDirectoryScanner(this.getProject());
                        final File dir = scanner.getBasedir();
                        // only directories are supported
                        final String[] directory_names = scanner.getIncludedDirectories();
                        for (int d = 0, max2 = directory_names.length; d < max2; d++) {
                            final File directory = new File(dir, directory_names[d]);
                            // listFiles returns null when the path is not a readable directory;
                            // ff.length would then throw, and the whole task would fail.
                            final File[] ff = directory.listFiles();

                            for (int f = 0, max3 = ff.length; f < max3; f++) {
                                // Replacing every match with "" leaves an empty string only when
                                // the pattern covered the entire name. For example, "icon.png"
                                // becomes "" and is picked, while "icon.png.bak" stays non-empty
                                // and is skipped.
                                final String filename = ff[f].getName().replaceAll(regex_pattern, "");
                                // the file name must match the pattern completely
                                if (filename.isEmpty() == true) {
                                    // is unmapped png resource
                                    png_filesets.addElement(ff[f]);
                                }
                            }
                        }
                    }
                }

                // The first PNG reader and the first GIF writer found are reused for every image.
                // If none is registered, the variable stays null and the first conversion throws
                // inside the try block.
                ImageReader reader = null;
                final Iterator readers = ImageIO.getImageReadersBySuffix("png");
                if (readers.hasNext() == true) {
                    reader = (ImageReader) readers.next();
                }

                ImageWriter writer = null;
                final Iterator writers = ImageIO.getImageWritersBySuffix("gif");
                if (writers.hasNext() == true) {
                    writer = (ImageWriter) writers.next();
                }

                // PROCEDURE STEP 3: read all png resources and convert to gif
                // mapfile
                final Enumeration<String> iter = png_urls.keys();
                while (iter.hasMoreElements() == true) {
                    final String find_url = iter.nextElement();
                    // A missing mapped file only prints a warning. Its map entry keeps the PNG
                    // URL, but HTML references to it are still rewritten to .gif in step 5.
                    final File file = new File(help_dir.toString() + File.separator + png_urls.get(find_url));

                    if (!file.exists()) {
                        System.err.print("Warning: PNG file " + file + "does not exist!");
                    } else {
                        System.out.print("Processing PNG file " + file + " (mapfile candidate)... ");
                        FileImageInputStream fis_img = new FileImageInputStream(file);
                        reader.setInput(fis_img);
                        BufferedImage bim = reader.read(0);
                        fis_img.close();

                        // do scaling if factor is < 100%
                        if (scaleFactor < 100) {
                            // The new size is truncated toward zero. For example, a 250x90 image
                            // at 80% becomes 200x72. A very small image with a low factor can
                            // reach 0, and creating a BufferedImage of that size throws.
                            final int w = (int) (bim.getWidth() / 100d * scaleFactor);
                            final int h = (int) (bim.getHeight() / 100d * scaleFactor);
                            // TYPE_INT_RGB has no alpha channel, so any transparency in the PNG is
                            // lost when the image is scaled. At 100% the decoded image is written
                            // as it is.
                            final BufferedImage bim2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                            final Graphics2D g = bim2.createGraphics();
                            g.drawRenderedImage(bim, AffineTransform.getScaleInstance((double) w / bim.getWidth(),
                                    (double) h / bim.getHeight()));
                            bim = bim2;
                        }

                        // Only a trailing .png or .PNG is swapped for .gif, so the GIF is written
                        // next to the source file. Mixed case such as .Png does not match, and the
                        // GIF file would then overwrite the PNG path.
                        final File gif_picture = new File(file.toString().replaceAll("([\\.](png|PNG)$)", ".gif"));
                        final FileImageOutputStream fos_img = new FileImageOutputStream(gif_picture);

                        writer.setOutput(fos_img);
                        // write buffered image to gif file
                        writer.write(bim);

                        // The GIF stream is closed before the PNG is deleted, so the source is
                        // removed only after the write finished without throwing.
                        fos_img.close();
                        // delete old png file
                        if (!gif_picture.equals(file)) {
                            file.delete();
                        }
                        // change mapping
                        mapconfig.replaceUrl(find_url, find_url.replaceAll("([\\.](png|PNG)$)", ".gif"));
                        System.out.println("done");
                    }
                }

                // PROCEDURE STEP 3.1: read all directly found png resources and convert to gif
                for (int i = 0, max1 = png_filesets.size(); i < max1; i++) {
                    final File file = (File) png_filesets.elementAt(i);
                    System.out.print("Processing PNG file " + file + " (direct candidate)... ");
                    FileImageInputStream fis_img = new FileImageInputStream(file);
                    reader.setInput(fis_img);
                    BufferedImage bim = reader.read(0);
                    fis_img.close();

                    if (scaleFactor < 100) {
                        final int w = (int) (bim.getWidth() / 100d * scaleFactor);
                        final int h = (int) (bim.getHeight() / 100d * scaleFactor);
                        final BufferedImage bim2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                        final Graphics2D g = bim2.createGraphics();
                        g.drawRenderedImage(bim, AffineTransform.getScaleInstance((double) w / bim.getWidth(),
                                (double) h / bim.getHeight()));
                        bim = bim2;
                    }

                    final File gif_picture = new File(file.toString().replaceAll("([\\.](png|PNG)$)", ".gif"));
                    final FileImageOutputStream fos_img = new FileImageOutputStream(gif_picture);

                    writer.setOutput(fos_img);
                    writer.write(bim);

                    fos_img.close();
                    if (!gif_picture.equals(file)) {
                        file.delete();
                    }
                    System.out.println("done");
                }

                // PROCEDURE STEP 4: write new map file
                Hashtable<String, String> urls = null;
                // The map and HTML files are rewritten only when at least one PNG was found. This
                // step counts missing mapped files as found, even though they were not converted.
                if (png_urls.isEmpty() == false || png_filesets.isEmpty() == false) {
                    final FileOutputStream fos_map = new FileOutputStream(this.mapFile);
                    // Without an encoding attribute the map file is written as ISO-8859-1, and the
                    // HTML pages are read and written with the same charset.
                    mapconfig.write(fos_map, this.encoding != null ? this.encoding : StandardCharsets.ISO_8859_1.toString());
                    fos_map.close();

                    // PROCEDURE STEP 5: find all html mapping pages
                    urls = mapconfig.findMappings("(^.*[\\.](html|HTML)$)");
                    final String enc = this.encoding != null ? this.encoding : StandardCharsets.ISO_8859_1.toString();
                    final Enumeration<String> iter2 = urls.keys();
                    while (iter2.hasMoreElements() == true) {
                        final String find_url = iter2.nextElement();
                        final File file = new File(help_dir.toString() + File.separator + urls.get(find_url));

                        System.out.print("Processing HTML file " + file + "... ");
                        final FileInputStream fis2 = new FileInputStream(file);
                        final LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis2, enc));
                        final StringBuilder html = new StringBuilder(0);
                        String line;

                        while ((line = lnr.readLine()) != null) {
                            // look for all url mappings and replace with GIF extension
                            final Enumeration e = png_urls.keys();
                            while (e.hasMoreElements() == true) {
                                final String png = (String) e.nextElement();
                                // Mapped PNG names are replaced as plain substrings anywhere in
                                // the line, not only inside img tags.
                                line = line.replace(png, png.replaceAll("([\\.](png|PNG)$)", ".gif"));
                            }
                            for (int f = 0, max4 = png_filesets.size(); f < max4; f++) {
                                final File pic = (File) png_filesets.elementAt(f);
                                final String name = pic.getName();
                                // Direct candidates are matched by bare file name, so any text in
                                // the page that contains the same name is rewritten too.
                                line = line.replace(name, name.replaceAll("([\\.](png|PNG)$)", ".gif"));
                            }
                            // Each line is rebuilt with CRLF, so the original line endings of the
                            // page are not kept.
                            html.append(line).append("\r\n");
                        }
                        fis2.close();

                        // PROCEDURE STEP 6: write new html file
                        final FileOutputStream fos2 = new FileOutputStream(file);
                        final BufferedWriter writer2 = new BufferedWriter(new OutputStreamWriter(fos2, enc));
                        writer2.write(html.toString());
                        writer2.flush();
                        writer2.close();
                        System.out.println("done");
                    }
                }
                final int png_urls_count = png_urls.size();
                final int png_filesets_count = png_filesets.size();
                final int html_urls_count = urls != null ? urls.size() : 0;
                System.out.println("Minimizing done. Processed " + png_urls_count + " PNG mapfile resources and " + png_filesets_count
                        + " PNG direct candidates in " + html_urls_count + " HTML resources.");

                // PROCEDURE STEP 7: clear hashtables
                png_urls.clear();
                png_filesets.removeAllElements();
                if (urls != null) {
                    urls.clear();
                }
            } catch (final Exception e) {
                if (this.failOnError == true) {
                    e.printStackTrace();
                    throw new BuildException("Help set resources could not be minimized", this.getLocation());
                } else {
                    // Without failOnError the original exception text is kept, but the build
                    // location is not.
                    throw new BuildException(e.toString());
                }
            }
        } else {
            throw new BuildException("Map file " + this.mapFile + " does not exist", this.getLocation());
        }
    }

    private static String resolvePath(final String path) {
        // resolve path relative to the working directory, if such a file exists
        try {
            // The path is tried relative to user.dir first and made canonical only when that file
            // exists. Otherwise it is returned unchanged and resolved later against the process
            // working directory.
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
        System.out.println("shrink=" + this.shrink);
        System.out.println("encoding=" + this.encoding);
        System.out.println("failonerror=" + this.failOnError);

        System.out.println("\n");
    }
}
//---------------------------------------------------------------------------

/*

 SEQUENCE
 ========

 PROCEDURE STEP 1: read map file and map all png resources

 PROCEDURE STEP 2: search directories for png to gif conversion candidates

 PROCEDURE STEP 3: read all png resources and convert to gif

 PROCEDURE STEP 3.1: read all directly found png resources and convert to gif

 PROCEDURE STEP 4: write new map file

 PROCEDURE STEP 5: find all html mapping pages

 PROCEDURE STEP 6: write new html file

 PROCEDURE STEP 7: clear hashtables
 */
