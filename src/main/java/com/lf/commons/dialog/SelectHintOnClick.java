package com.lf.commons.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Mouse listener of the key area: a click into the initial hint text selects it, so typing or pasting replaces it. */
class SelectHintOnClick extends MouseAdapter {

	private final RegisterDialog dialog;

	SelectHintOnClick(RegisterDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Only while the hint shows; once a key has been entered, a click places the caret as
		// usual.
		if (dialog.showsHint()) dialog.textAreaKey_I18N.selectAll();
	}
}
