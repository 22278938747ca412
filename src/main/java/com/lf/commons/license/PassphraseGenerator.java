package com.lf.commons.license;

import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.vfs2.FileObject;

/** Generates a passphrase from a stream of bytes. */
public final class PassphraseGenerator {
  /** Designtime constructor only. Do not use! */
  public PassphraseGenerator() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /** Returns a new passphrase from the contents of the supplied file; maxLength
    * denotes the passphrase length, odd values fall back to 64. */
  public static String generatePassphrase(String filePath, int maxLength) throws IOException {
    FileInputStream fin = new FileInputStream(filePath);
    String passphrase = generatePassphrase(fin, maxLength);
    fin.close();
    return passphrase;
  }

  /** Returns a new passphrase from the contents of the supplied file; maxLength
    * denotes the passphrase length, odd values fall back to 64. */
  public static String generatePassphrase(File file, int maxLength) throws IOException {
    FileInputStream fin = new FileInputStream(file);
    String passphrase = generatePassphrase(fin, maxLength);
    fin.close();
    return passphrase;
  }

  /** Returns a new passphrase from the contents of the supplied file; maxLength
    * denotes the passphrase length, odd values fall back to 64. */
  public static String generatePassphrase(FileObject file, int maxLength) {
    try {
      InputStream in = file.getContent().getInputStream();
      String passphrase = generatePassphrase(in, maxLength);
      in.close();
      return passphrase;
    } catch (Throwable t) { throw sneakyThrow(t); }
  }

  /** Returns a new passphrase from the contents of the supplied stream;
    * maxLength denotes the passphrase length, odd values fall back to 64. */
  public static synchronized String generatePassphrase(InputStream in, int maxLength) throws IOException {
    StringBuilder passphrase = new StringBuilder();
    byte[] buffer = new byte[1024];
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    while (in.available() > 0) {
      bout.write(buffer, 0, in.read(buffer));
    }
    bout.close();
    byte[] bytes = bout.toByteArray();
    if (bytes.length == 0) {
      return passphrase.toString();
    }
    // Each hit appends two hex digits, so an odd length could never be matched by the equality
    // test below. For example, 63 becomes 64.
    int length = maxLength % 2 != 0 ? 64 : maxLength;
    Hashtable<Integer, Integer> indices = new Hashtable<>(1);
    int idx = 0;
    int value;
    String hex;
    do {
      // Only bytes whose unsigned value is prime contribute, and each index is used at most once.
      if (!indices.containsKey(idx) && isPrime(bytes[idx])) {
        value = bytes[idx] & 0xFF;
        // Mixes in the low byte of the index. For example, byte 0x05 at index 3 gives 0x06.
        value = value ^ (idx & 0xFF);
        hex = Integer.toHexString(value);
        passphrase.append(hex.length() == 1 ? "0" + hex : hex);
        if (passphrase.length() == length) {
          break;
        }
        indices.put(idx, idx);
        // The jump is at most half the input length. For example, value 255 with 1024 bytes jumps
        // 256 × 512 / 256 = 512, so one wrap-around subtraction is enough.
        idx+= ((value + 1) * (bytes.length * 0.5) / 256);
        if (idx >= bytes.length) {
          idx-= bytes.length;
        }
      } else {
        // Non-prime or already used bytes advance the index by one, wrapping to 0.
        indices.put(idx, idx);
        idx++;
        if (idx >= bytes.length) {
          idx = 0;
        }
      }
    } while (indices.size() != bytes.length);
    // Getting here without the break means every byte was visited before the passphrase reached
    // its length.
    if (indices.size() == bytes.length) {
      throw new IllegalArgumentException("Cannot generate passphrase from random file");
    }
    return passphrase.toString();
  }

  public static boolean isPrime(byte b) {
    int[] primes = {
      2, 3, 5, 7,                                    //  primes 01-04
      11, 13, 17, 19, 23, 29, 31, 37, 41, 43,        //  primes 05-14
      47, 53, 59, 61, 67, 71, 73, 79, 83, 89,        //  primes 15-24
      97, 101, 103, 107, 109, 113, 127, 131, 137,    //  primes 25-33
      139, 149, 151, 157, 163, 167, 173, 179,        //  primes 34-41
      181, 191, 193, 197, 199, 211, 223, 227,        //  primes 42-49
      229, 233, 239, 241, 251                        //  primes 50-54
    };
    // Masking reads the byte as an unsigned value from 0 to 255, which the prime table covers.
    int value = b & 0xFF;
    for (int n : primes) {
      if (value == n) {
        return true;
      }
    }
    return false;
  }

  /**
   * Counts the bytes that generatePassphrase could use.
   */
  public static int countPrimes(byte[] bytes) {
    int primes = 0;
    for (byte b : bytes) {
      if (isPrime(b)) {
        primes++;
      }
    }
    return primes;
  }

  public static void main(String[] args) {
    long start = new Date().getTime();
    String filename = "D:\\Temp\\test.random";
    try {
      new RandomWriter().writeRandom(filename, 1024);
    } catch (Exception x) {}
    try {
      String passphrase = generatePassphrase(filename, 64);
      System.out.println("Passphrase: [" + passphrase + "]");
    } catch (Exception x) {
      System.out.println("Passphrase not extractable!");
    }
    System.out.println("Extraction time: " + (new Date().getTime() - start) + " ms");
  }

  /** Rethrows any throwable without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
