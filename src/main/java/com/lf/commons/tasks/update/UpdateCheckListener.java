package com.lf.commons.tasks.update;

import com.lf.commons.web.MessageHandler;

/**
 * Receives the result of an {@link UpdateChecker} run.
 */
public interface UpdateCheckListener {

  /**
   * Called once a check has ended.
   *
   * @param message the reply of the update service (an UpdateMessage or an ErrorMessage), or null
   *                if no reply was received
   */
  public void updatesAvailable(MessageHandler message);
}
