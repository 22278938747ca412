/*
 * Stand-in for org.fife.ui.hex.event.HexEditorListener (the hex editor component, served by no
 * registry). Told when bytes of a HexEditor change.
 */
package org.fife.ui.hex.event;

import java.util.EventListener;

public interface HexEditorListener extends EventListener {
	void hexBytesChanged(HexEditorEvent e);
}
