/*
 * Stand-in for org.fife.ui.hex.swing.HexEditor (the hex editor component, served by no registry).
 * A scrolled table of the bytes read from a stream, which can be edited byte by byte; listeners hear
 * of every change.
 */
package org.fife.ui.hex.swing;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;

import org.fife.ui.hex.event.HexEditorEvent;
import org.fife.ui.hex.event.HexEditorListener;

public class HexEditor extends JScrollPane {
	private static final long serialVersionUID = 1L;

	private final HexTableModel model;
	private final JTable table;
	private final EventListenerList listenerList2 = new EventListenerList();

	public HexEditor() {
		model = new HexTableModel(this);
		table = new JTable(model);
		table.setFont(new Font(Font.MONOSPACED, Font.PLAIN, table.getFont().getSize()));
		table.setCellSelectionEnabled(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.getColumnModel().getColumn(HexTableModel.BYTES_PER_ROW).setPreferredWidth(160);
		setViewportView(table);
	}

	/**
	 * Replaces the bytes with the content of the stream (the stream is not closed).
	 */
	public void open(InputStream in) throws IOException {
		model.load(in);
	}

	public void addHexEditorListener(HexEditorListener listener) {
		listenerList2.add(HexEditorListener.class, listener);
	}

	public void removeHexEditorListener(HexEditorListener listener) {
		listenerList2.remove(HexEditorListener.class, listener);
	}

	void fireBytesChanged(int offset, int count) {
		HexEditorEvent event = new HexEditorEvent(this, offset, count);
		for (HexEditorListener listener : listenerList2.getListeners(HexEditorListener.class))
			listener.hexBytesChanged(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (table != null) {
			if (!enabled && table.isEditing())
				table.getCellEditor().cancelCellEditing();
			table.setEnabled(enabled);
		}
	}

	@Override
	public void requestFocus() {
		table.requestFocus();
	}
}
