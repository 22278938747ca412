/*
 * Stand-in for org.fife.ui.hex.event.HexEditorEvent (the hex editor component, served by no registry).
 * Tells which bytes of a HexEditor changed.
 */
package org.fife.ui.hex.event;

import java.util.EventObject;

public class HexEditorEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int offset;
	private final int count;

	public HexEditorEvent(Object source, int offset, int count) {
		super(source);
		this.offset = offset;
		this.count = count;
	}

	public int getOffset() {
		return offset;
	}

	public int getCount() {
		return count;
	}
}
