/*
 * Command-line tool that waits half an hour, then fetches the single URL given as its argument on
 * a low-priority background thread. It gives that fetch up to five minutes and then exits the
 * process with status 0.
 */
package com.lf.commons.web;

import com.lf.commons.io.FileUtils;

import java.beans.Beans;
import java.net.URL;

/**
 * HTTP URL requester.
 */
public final class WebRequester {

  /**
   * Constructor.
   */
  public WebRequester() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw (
        new InstantiationException(
          "Do not use this constructor!"
        )
      );
    }
  }
  
  /**
   * Waits, then requests the URL given as the only argument and exits.
   * @param arguments Single URL argument
   */
  public static void main(String arguments[]) {
    // Any other number of arguments ends the process at once with status 1.
    if (arguments.length != 1) {
      System.exit(1);
    }
    
    // 1800 seconds is the 30-minute delay before the request; 300 seconds is how long the main
    // thread waits for the fetch to finish.
    final int SLEEP_SECONDS = 1800, THREAD_SECONDS = 300;
    try {
      Thread.sleep(SLEEP_SECONDS * 1000);
    } catch (Exception exception) {
      ;
    }
    try {
      Thread thread = new Thread(
        new Runnable() {
          public void run() {
            try {
              FileUtils.fetchUrl(
                new URL(arguments[0]),
                10
              );
            } catch (Exception exception) {
              ;
            }
          }
        }, 
        "[commons] Web Requester"
      );
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
      try {
        // join returns after 300 seconds even if the fetch is still running; the System.exit below
        // then ends the JVM, which stops that thread as well.
        thread.join(THREAD_SECONDS * 1000);
      } catch (Exception exception) {
        ;
      }
    } catch (Exception exception) {
      ;
    }
    System.exit(0);
  }
  
}
