package com.lf.commons.tasks.update;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.message2.ErrorMessage;
import com.lf.commons.message2.UpdateMessage;
import com.lf.commons.web.MessageHandler;
import com.lf.commons.web.WebServiceUtils;

import java.net.URL;
import java.util.logging.Level;

/**
 * Asks the update service at a URL for the available updates and hands the reply (an
 * UpdateMessage or an ErrorMessage, null if none came) to its listener. Runs once per run(), so
 * it can be started directly or scheduled as a periodic task.
 */
public class UpdateChecker implements Runnable {

  private final URL updateURL;
  private final UpdateCheckListener listener;
  /** Seconds to wait for one reply. */
  private final int maxwait;
  /** Further attempts after a failed one. */
  private final int retries;
  /** Seconds to wait before a further attempt. */
  private final int penalty;

  /**
   * @param updateURL the URL of the update service
   * @param listener receives the reply
   * @param maxwait seconds to wait for one reply (0 = no limit)
   * @param retries further attempts after a failed one
   * @param penalty seconds to wait before each further attempt
   */
  public UpdateChecker(URL updateURL, UpdateCheckListener listener, int maxwait, int retries, int penalty) {
    this.updateURL = updateURL;
    this.listener = listener;
    this.maxwait = maxwait;
    this.retries = retries;
    this.penalty = penalty;
  }

  @Override
  public void run() {
    MessageHandler message = null;
    // Makes up to retries + 1 attempts and stops at the first non-null reply. With retries 2 and
    // penalty 30 there are three attempts, with 30 s before the second and third. A negative
    // retries makes none, and the listener gets null.
    for (int attempt = 0; attempt <= retries && message == null; attempt++) {
      try {
        if (attempt > 0)
          Thread.sleep(penalty * 1000L);
        message = request();
      } catch (InterruptedException e) {
        // A cancelled check reports nothing.
        return;
      } catch (Exception e) {
        // A failed attempt is logged and the loop goes on. A null reply without an exception is
        // retried too.
        CommonsCore.logMessage(Level.INFO, "Update check at " + updateURL + " failed: " + e);
      }
    }
    // An interrupt that threw nothing still suppresses the report.
    if (Thread.currentThread().isInterrupted())
      return;
    // Gets null when every attempt failed.
    listener.updatesAvailable(message);
  }

  /**
   * Requests the message, giving up after maxwait seconds.
   */
  private MessageHandler request() throws Exception {
    // One-element arrays carry the result out of the lambda, which may capture only effectively
    // final locals.
    final MessageHandler[] reply = new MessageHandler[1];
    final Exception[] failure = new Exception[1];
    Thread requester = new Thread(() -> {
      try {
        reply[0] = WebServiceUtils.requestGetMessage(updateURL,
            new String[] {UpdateMessage.class.getName(), ErrorMessage.class.getName()});
      } catch (Exception e) {
        failure[0] = e;
      }
    }, "[commons] Update Checker");
    // A daemon thread, so a hung request does not keep the JVM running.
    requester.setDaemon(true);
    requester.start();
    // With maxwait 0, join(0) waits without limit. Once the thread has ended, join makes its
    // writes to the arrays visible here.
    requester.join(maxwait * 1000L);
    if (requester.isAlive()) {
      // The stalled request is interrupted and the attempt counts as failed.
      requester.interrupt();
      throw new Exception("no reply within " + maxwait + " seconds");
    }
    if (failure[0] != null)
      throw failure[0];
    // May be null, which makes run try again.
    return reply[0];
  }
}
