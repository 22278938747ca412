/*
 * Status label that shows one message with an optional icon and tints its background orange for
 * the warning or flash icon. It keeps the last ten recorded messages, newest first. The
 * showMessage methods and the ActionDescriptor overload start a background task that blanks the
 * label after a duration unless a newer text has replaced it. Blank or null text resets the text,
 * tooltip, icon and background.
 */
package com.lf.commons.message;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.IconCache;

import java.awt.Color;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class MessageLabel extends JLabel {

    private static final Color warningColor = Color.ORANGE;
    private static final Color flashColor = Color.ORANGE;
    /**
     * Icons are requested from IconCache by their URL string, and colorFor compares against the
     * warning and flash entries.
     */
    public static final URL informationIcon = MessageLabel.class.getResource("/com/lf/commons/resource/information_16.png");
    public static final URL gearIcon = MessageLabel.class.getResource("/com/lf/commons/resource/gear_16.png");
    public static final URL warningIcon = MessageLabel.class.getResource("/com/lf/commons/resource/warning_16.png");
    public static final URL flashIcon = MessageLabel.class.getResource("/com/lf/commons/resource/flash_16.png");
    public static final URL checkIcon = MessageLabel.class.getResource("/com/lf/commons/resource/check2_16.png");

    /**
     * Caps messageHistory. An 11th insert makes the size 11, and removing index 10 drops the
     * oldest message.
     */
    public static final int maxHistorySize = 10;

    /**
     * Holds message strings with index 0 as the newest. getMessageHistory returns this same
     * Vector.
     */
    protected Vector messageHistory = new Vector();

    public MessageLabel() {
        super();

        // At design time a sample text and icon are shown. At run time the label shows a single
        // space rather than an empty string.
        if (Beans.isDesignTime()) {
            setMessageText("Message text...", informationIcon);
        }
        else {
            setMessageText(" ");
        }

        // JLabel paints its background only when opaque, so the warning and flash colors need
        // this.
        super.setOpaque(true);
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if (messageHistory != null) {
            messageHistory.clear();
        }
    }

    public void setMessageText(String message) {
        setMessageText(message, (ImageIcon) null);
    }

    public void showMessage(String message, int duration) {
        showMessage(message, (ImageIcon) null, duration);
    }

    /**
     * The label is updated first, even for blank text. Only a non-blank message starts a
     * MessageClearTask, which blanks the label after duration ms if it still shows this text.
     */
    public void showMessage(String message, ImageIcon icon, int duration) {
        setMessageText(message, icon);
        if (message == null || message.trim().isEmpty()) {
            return;
        }

        new MessageClearTask(this, 1, duration, message).start();
    }

    /**
     * iconUrl must be non-null, because its string form is used as the IconCache key.
     */
    public void showMessage(String message, URL iconUrl, int duration) {
        showMessage(message, (ImageIcon) IconCache.getInstance().request(iconUrl.toString()), duration);
    }

    /**
     * Blank or null text clears the label and is not recorded. Otherwise the message is shown,
     * also set as the tooltip, prepended to history, and history is trimmed back to
     * maxHistorySize.
     */
    public synchronized void setMessageText(String message, ImageIcon icon) {

        if (message == null || message.trim().isEmpty()) {
            super.setText(" ");
            super.setToolTipText(null);
            super.setIcon(null);
            super.setBackground(null);
            CommonsCore.logWithPrefix(Level.FINE, "setMessageText() [ ]");
        }
        else {
            super.setText(message);
            super.setToolTipText(message);
            super.setIcon(icon);
            super.setBackground(colorFor(icon));
            CommonsCore.logWithPrefix(Level.FINE, "setMessageText() [" + message + "]");
            messageHistory.insertElementAt(message, 0);
            if (messageHistory.size() > maxHistorySize) {
                messageHistory.remove(maxHistorySize);
            }
        }
    }

    /**
     * Works like the ImageIcon overload, but the icon is looked up from iconUrl only for non-blank
     * text, and the blank branch writes no log line.
     */
    public synchronized void setMessageText(String message, URL iconUrl) {

        if (message == null || message.trim().isEmpty()) {
            super.setText(" ");
            super.setToolTipText(null);
            super.setIcon(null);
            super.setBackground(null);
        }
        else {
            super.setText(message);
            super.setToolTipText(message);
            ImageIcon icon = (ImageIcon) IconCache.getInstance().request(iconUrl.toString());
            super.setIcon(icon);
            super.setBackground(colorFor(icon));
            CommonsCore.logWithPrefix(Level.FINE, "setMessageText() [" + message + "]");
            messageHistory.insertElementAt(message, 0);
            if (messageHistory.size() > maxHistorySize) {
                messageHistory.remove(maxHistorySize);
            }
        }
    }

    /**
     * Shows and records the action's name with no blank check and no tooltip change. A null action
     * icon leaves the current icon and background in place. A non-null icon must be an ImageIcon
     * for the cast.
     */
    public void setMessageText(ActionDescriptor action) {

        final String message = action.getName();
        super.setText(message);
        CommonsCore.logWithPrefix(Level.FINE, "setMessageText() [" + message + "]");
        messageHistory.insertElementAt(message, 0);

        if (messageHistory.size() > maxHistorySize) {
            messageHistory.remove(maxHistorySize);
        }

        Icon icon = action.getIcon();
        if (icon != null) {
            super.setIcon(icon);
            super.setBackground(colorFor((ImageIcon) icon));
        }

        // The action's position is used as the expiry time in ms. A negative value keeps the
        // message until something replaces it.
        final int duration = action.getPosition();
        if (duration < 0) {
            return;
        }

        new MessageExpiryTask(this, 1, duration, message).start();
    }

    public String getMessageText() {
        return super.getText();
    }

    public Vector getMessageHistory() {
        return messageHistory;
    }

    public void clearMessageHistory() {
        messageHistory.clear();
    }

    /**
     * Null never matches. Otherwise the message is compared by equals against the stored texts.
     */
    public boolean hasMessageInHistory(String message) {
        return message != null && messageHistory.contains(message);
    }

    /**
     * Icons are compared by identity, so a color is chosen only when the icon is the very instance
     * IconCache returns for the warning or flash URL. Any other icon, including null, yields null,
     * and the label falls back to its inherited background.
     */
    private Color colorFor(ImageIcon icon) {
        ImageIcon warningImage = (ImageIcon) IconCache.getInstance().request(warningIcon.toString());
        ImageIcon flashImage = (ImageIcon) IconCache.getInstance().request(flashIcon.toString());

        if (icon == warningImage) {
            return warningColor;
        }
        if (icon == flashImage) {
            return flashColor;
        }
        else {
            return null;
        }
    }
}
