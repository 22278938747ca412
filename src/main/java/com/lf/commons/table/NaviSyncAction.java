package com.lf.commons.table;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.combo.ComboItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * <code>NaviSyncAction</code> is a sync utility used for copying user's change
 * of amount of rows between tables. It opens a dialog box, requesting the user,
 * whether the change of the rows shall be applied to all other tables.
 * 
 * 
 */
class NaviSyncAction implements ActionListener {

	/**
	 * Instantiate new <code>NaviSyncAction</code> class.
	 * 
	 * @param targets
	 *            the navigator bars to be sync'ed
	 */
	NaviSyncAction(PageNavigator[] targets) {
		this.targets = targets;
	}

	// ask the user and apply the selected row count to all other navigators
	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			// show choice dialog?
			boolean show = ((Boolean) CommonsCore.getEventValue("ShowDialogSyncTableNavi", true)).booleanValue();

			// dialog...
			if (show) {
				final PageNavigator[] targets = this.targets;
				final NaviSyncAction nsa = this;
				// The dialog is deferred to the event thread so it runs after the current combo
				// action has finished.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							// create dialog
							ChoiceDialog dialog = ChoiceDialog.createAskingDialog(
									DialogUtils.getWindowParent(targets[0]));
							dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_SYNC_TABLENAVI"));
							JButton btn = dialog.addButton(ChoiceDialog.BUTTON_YES);
							btn.setText(CommonsCore.getText(TableUtils.class, "BUTTON_CLOSE"));
							btn.setName("BUTTON_CLOSE");
							btn = dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
							btn.setName("BUTTON_CANCEL");
							dialog.setMessageText(CommonsCore.getText(TableUtils.class, "DIALOG_TEXT"));
							dialog.setBorderTitle(CommonsCore.getText(TableUtils.class, "DIALOG_BORDER"));
							dialog.setFlagText(false);
							dialog.setDefaultButton(1);
							dialog.setSize(450, 220);

							// open dialog box
							String name = "Commons_ChoiceDialogSyncTableNavi";
							// Passing the dialog under this name presumably lets listeners
							// registered for it adjust the dialog before it opens.
							CommonsCore.getEventValue(name, dialog);
							int button = dialog.execute();
							// store whether the dialog shall be shown again
							CommonsCore.setEventValue("ShowDialogSyncTableNavi", !dialog.isFlagSelected());
							CommonsCore.notifyEvent(name);

							// break, because of cancel or close button
							if (button != 0)
								return;

							// apply value on other tables
							JComboBox source = (JComboBox) e.getSource();
							for (PageNavigator nav : targets)
								if (nav.getCountComboBox() != source) {
									// This listener is detached while the index is set, so the
									// programmatic change does not reopen the dialog recursively.
									nav.getCountComboBox().removeActionListener(nsa);
									try {
										nav.getCountComboBox().setSelectedIndex(source.getSelectedIndex());
									} catch (Exception e) {
									}
									// Re-attached after the set even if setSelectedIndex threw,
									// because the try block ends at the catch.
									nav.getCountComboBox().addActionListener(nsa);
								}

							// store result
							CommonsCore.setEventValue("DatabaseSessionUnitListEntries",
									((Integer) ((ComboItem) source.getSelectedItem()).getValue()).intValue());
						} catch (Exception ex) {
						}
					}
				});
			}

		} catch (Exception ex) {
		}
	}

	final PageNavigator targets[];
}
