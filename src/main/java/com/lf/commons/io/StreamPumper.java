package com.lf.commons.io;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * Is able to transfer an <CODE>InputStream</CODE>'s content line by line to a
 * <CODE>PrintStream</CODE>.
 */
public class StreamPumper
  extends Thread {

  /** The stream to read from */
  private InputStream input;
  /** The stream to write to */
  private PrintStream output;
  /** The charset used for reading */
  private String charsetName;
  
  /**
   * Only for design time use.
   */
  public StreamPumper()
    throws InstantiationException {

    super();
    // Outside a design-time bean environment this constructor always fails, because the streams
    // would otherwise be left unset.
    if (Beans.isDesignTime() == false)
      throw new InstantiationException("Do not use this constructor!");
  } // StreamPumper()

  /**
   * 
   * @param input
   *          the input stream to pump from
   * @param output
   *          the output stream to pump to
   * @param charsetName 
   *          the charset of the input, or <CODE>null</CODE> for the default charset
   */
  public StreamPumper(InputStream input, PrintStream output, String charsetName) {

    super();
    // Both streams are required up front, so run never has to check for null.
    if (input == null || output == null)
      throw new NullPointerException();
    this.input = input;
    this.output = output;
    // With a null charset the platform default is used; an unknown name only fails later, inside
    // run.
    this.charsetName = charsetName != null ? charsetName : Charset.defaultCharset().name();
  } // StreamPumper(InputStream, PrintStream, String) 

  /*
   @see java.lang.Runnable#run()
   */
  @Override
  public void run() {

    BufferedReader reader = null;
    // After every forwarded line the thread pauses 10 ms, so 1000 lines take at least 10 seconds.
    int SLEEP = 10; // milliseconds
    try {
      // An unsupported charset name throws an IOException here, which ends the pump silently
      // without copying anything.
      reader = new BufferedReader(new InputStreamReader(input, charsetName));
      String line = null;
      while ((line = reader.readLine()) != null) {
        output.println(line);
        try {
          Thread.sleep(SLEEP);
        } catch (Exception noSleep) {} // ignored
      }
    } catch (IOException ioex) {}
    finally {
      try {
        // The output is flushed but never closed, because it belongs to the caller; the input is
        // closed through the reader.
        output.flush();
        if (reader != null)
          reader.close();
      } catch (Exception noClose) {} // ignored
    }
  } // run()

} // class StreamPumper
