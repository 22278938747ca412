package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;

import java.awt.Component;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JButton;

/**
 * Runnable that checks whether the AWT event dispatch thread keeps the same
 * busy stack for longer than a threshold and then notifies a listener.
 */
public class EdtHangDetector implements Runnable
{
  /** The listener. */
  protected EdtHangListener listener = null;
  /** The hang threshold. In ms. Default: 30 seconds. */
  protected int thresholdMs = 30 * 1000;
  /** The state of the last AWT event loop. */
  protected StackTraceElement[] lastStack = null;
  /** The time of start stack frame. */
  protected long lastTime = -1;
  
  
  @Translations(entries = {
    @TranslationEntry(key = "EDT_HANG", value = "Freeze GUI"),
    @TranslationEntry(key = "EDT_HANG_MESSAGE", value =
         "<html>The GUI may not be responding for a while.<br>Do you want to freeze the GUI now?</html>")
  })
  /**
   * The public constructor.
   */
  public EdtHangDetector()
  {
    //empty
  }
  
  
  /**
   * Sets the waiting threshold in milliseconds.
   * @param thresholdMs The threshold to set.
   * @throws IllegalArgumentException if value < 0.
   */
  public void setThreshold(int thresholdMs)
  {
    if(thresholdMs < 0)
    {
      throw new IllegalArgumentException("Threshold needs to be >= 0");
    }
    this.thresholdMs = thresholdMs;
  }
  
  /**
   * Compares the current stack of the event dispatch thread with the last one.
   */
  @Override
  public void run()
  {
    try
    {
      Thread edt = GuiUtils.findAwtEventQueueThread();
      if(edt == null)
      {
        CommonsCore.logMessage(Level.WARNING, "Could not find the AWT event dispatch thread!");
        return;
      }
      StackTraceElement[] elements = edt.getStackTrace();
      // The timer restarts only when the stack changes; an unchanged stack keeps the time it was
      // first seen.
      if(isSameStack(elements, lastStack))
      {
       long millis = System.currentTimeMillis() - lastTime;
       // An idle event thread waiting for the next event is not a hang, even if its stack stays
       // the same for long.
       if(!isEdtWaiting(elements) && millis >= thresholdMs)
       {
         try
         {
           // The listener gets the time the stack was first seen; listener failures are ignored so
           // detection keeps running.
           this.listener.timeoutReached(new Date(lastTime), lastStack);
         }
         catch(Exception x)
         {
           //ignored
         }
         // Restarting the timer after a report means a lasting hang is reported again only after
         // another full threshold.
         lastTime = System.currentTimeMillis();
       }
      }
      else
      {
        lastStack = elements;
        lastTime = System.currentTimeMillis();
      }
    }
    catch(Exception x)
    {
      //no hang detection then.
    }
  }
  
  /** 
   * Checks whether the EDT is waiting. 
   * @param stackTrace The thread stack trace. 
   * @return True if the EDT is waiting. 
   */ 
  private static boolean isEdtWaiting(final StackTraceElement[] stackTrace) 
  { 
    // Matches the known idle shapes: a native object wait, or a native park followed by a
    // condition await, both under fetching the next event.
    return stackTrace.length >= 3 && 
        matchesFrame(stackTrace[0], "java.lang.Object", "wait", true) && 
        matchesFrame(stackTrace[1],  "java.lang.Object", "wait", false) && 
        matchesFrame(stackTrace[2],  "java.awt.EventQueue", "getNextEvent", false) || 
        stackTrace.length >= 4 && 
        matchesFrame(stackTrace[0], "sun.misc.Unsafe", "park", true) && 
        matchesFrame(stackTrace[1], "java.util.concurrent.locks.LockSupport", "park", false) && 
        matchesFrame(stackTrace[2], 
          "java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject", "await", false) && 
          matchesFrame(stackTrace[3],  "java.awt.EventQueue", "getNextEvent", false) || 
        // Java 17: the park is reached through ConditionNode.block and ForkJoinPool.managedBlock.
        stackTrace.length >= 7 && 
        matchesFrame(stackTrace[0], "jdk.internal.misc.Unsafe", "park", true) && 
        matchesFrame(stackTrace[5], 
          "java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject", "await", false) && 
        matchesFrame(stackTrace[6],  "java.awt.EventQueue", "getNextEvent", false); 
  }
  
  /**
   * Checks whether the given stack traces are the same.
   * @param current The current stack.
   * @param last The last stack.
   * @return True if they match in all aspects.
   */
  private static boolean isSameStack(final StackTraceElement[] current, final StackTraceElement[] last)
  {
    if(current == null || last == null)
    {
      return false;
    }
    if(current.length != last.length)
    {
      return false;
    }
    for(int i = 0; i < current.length; i++)
    {
      // Frames are compared by class, method and native flag only, so line numbers do not matter.
      if(!matchesFrame(current[i], last[i].getClassName(), last[i].getMethodName(), last[i].isNativeMethod()))
      {
        return false;
      }
    }
    return true;
  }
  
  /** 
   * Checks if the given entry matches the given stack trace fields. 
   * @param element  The element to check. 
   * @param className The class name to check against. 
   * @param methodName The method to check. 
   * @param isNativeMethod The native method to check. 
   * @return True if matches. 
   */ 
  private static boolean matchesFrame(final StackTraceElement element, final String className, final String methodName, final boolean isNativeMethod) 
  { 
    return element.getClassName().equals(className) && element.getMethodName().equals(methodName) && 
        element.isNativeMethod() == isNativeMethod; 
  }
  
  /**
   * Creates the detecting runnable.
   * @param listener The required listener to receive hang events.
   * @param timeoutMs The timeout in milliseconds.
   * @return The runnable.
   * @throws NullPointerException if the listener is null.
   * @throws IllegalArgumentException if value < 0.
   */
  public static Runnable create(EdtHangListener listener, int timeoutMs)
  {
    // Without a listener, a reached threshold would throw and be swallowed, so it is rejected here
    // instead.
    if(listener == null)
    {
      throw new NullPointerException();
    }
    if(timeoutMs < 0)
    {
      throw new IllegalArgumentException("Threshold needs to be >= 0");
    }
    EdtHangDetector detector = new EdtHangDetector();
    detector.listener = listener;
    detector.thresholdMs = timeoutMs;
    return detector;
  }
  
  /**
   * Shows a dialog offering to freeze the GUI and, if confirmed, blocks the
   * calling thread for the given time.
   * @param parent The parent component for the dialog.
   * @param waitTime Time to freeze in seconds.
   */
  public static void showFreezeDialog(Component parent, int waitTime)
  {
    ChoiceDialog dialog = ChoiceDialog.createWarningDialog(parent);
    CommonsCore.getInstance().applyMenuItemsToDialog(dialog);

    String yesText = CommonsCore.getText(EdtHangDetector.class, "EDT_HANG");
    JButton button = dialog.addButton(ChoiceDialog.BUTTON_YES);
    button.setText(yesText);
    button.setName("EDT_HANG");
    
    button = dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
    button.setName("BUTTON_CANCEL");
    
    String text = CommonsCore.getText(EdtHangDetector.class, "EDT_HANG_MESSAGE");
    dialog.setDefaultButton(0);
    dialog.setMessageText(text);
    String event = "Commons_EDTHang";
    
    CommonsCore.publishEvent(event, dialog);
    int choice = dialog.execute();
    CommonsCore.notifyEvent(event);

    // Choice 1 declines; any other result freezes the calling thread.
    if(choice == 1)
    {
      return;
    }
    // The caller joins a sleeping thread, so it is blocked for waitTime seconds; 5 gives 5000 ms.
    Thread edtFreezer = new Thread(() ->
    {
      try
      {
        Thread.sleep(waitTime * 1000L);
      }
      catch(Exception x)
      {
        CommonsCore.logException(x);
      }
    }, "[commons] EDT GUI Freezer");
    edtFreezer.start();
    try
    {
      edtFreezer.join();
    }
    catch(Exception x)
    {
      //ignored
    }
  }
  
}
