package com.lf.commons.license;

import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import org.apache.commons.vfs2.FileObject;

/** Writes random bytes from a secure random source to files and streams. */
public final class RandomWriter {
  /** The secure random object used to generate random number sequences. */
  public SecureRandom random;

  /** Creates a random writer. */
  public RandomWriter() {
    random = new SecureRandom();
  }

  /** Creates a random writer from the given seed bytes. */
  public RandomWriter(byte[] seed) {
    // With a given seed, SecureRandom may still mix in its own entropy, so the output is not
    // guaranteed to repeat.
    random = new SecureRandom(seed);
  }

  /** Writes random byte content of the given size to a file. */
  public void writeRandom(String filePath, int length) throws IOException {
    FileOutputStream fout = new FileOutputStream(new File(filePath));
    writeRandom(fout, length);
    fout.close();
  }

  /** Writes random byte content of the given size to a file. */
  public void writeRandom(File file, int length) throws IOException {
    FileOutputStream fout = new FileOutputStream(file);
    writeRandom(fout, length);
    fout.close();
  }

  /** Writes random byte content of the given size to a file. */
  public void writeRandom(FileObject file, int length) {
    try {
      try {
        // Some back ends need the length before writing. Failure here is ignored and the write
        // still proceeds.
        if (VFSUtils.isContentLengthRequired(file)) {
          file.getContent().setAttribute("Content-Length", length);
        }
      } catch (Exception x) {}
      OutputStream out = file.getContent().getOutputStream();
      writeRandom(out, length);
      out.close();
    } catch (Throwable t) { throw sneakyThrow(t); }
  }

  /** Writes random byte content of the given size to the supplied stream. */
  public synchronized void writeRandom(OutputStream out, int length) throws IOException {
    byte[] buffer = new byte[1024];
    int remaining = length;
    // Zero or a negative length writes nothing.
    while (remaining > 0) {
      random.nextBytes(buffer);
      // The last chunk is cut short. For example, 2500 bytes are written as 1024, 1024 and 452.
      int len = Math.min(buffer.length, remaining);
      out.write(buffer, 0, len);
      remaining-= len;
    }
  }

  /** Rethrows any throwable without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
