/*
 * Stand-in for org.fife.ui.hex.swing.HexTableModel (the hex editor component, served by no registry).
 * The bytes of a HexEditor as a table: 16 bytes a row shown as two hex digits, and their text in the
 * last column. A byte cell takes one or two hex digits.
 */
package org.fife.ui.hex.swing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.table.AbstractTableModel;

public class HexTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	static final int BYTES_PER_ROW = 16;

	private final HexEditor editor;
	private byte[] bytes = new byte[0];

	HexTableModel(HexEditor editor) {
		this.editor = editor;
	}

	void load(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		bytes = out.toByteArray();
		fireTableDataChanged();
	}

	public int getByteCount() {
		return bytes.length;
	}

	public byte getByte(int offset) {
		return bytes[offset];
	}

	@Override
	public int getRowCount() {
		return (bytes.length + BYTES_PER_ROW - 1) / BYTES_PER_ROW;
	}

	@Override
	public int getColumnCount() {
		return BYTES_PER_ROW + 1;
	}

	@Override
	public String getColumnName(int column) {
		return column < BYTES_PER_ROW ? String.format("%X", column) : "";
	}

	@Override
	public Object getValueAt(int row, int column) {
		int offset = row * BYTES_PER_ROW;
		if (column == BYTES_PER_ROW) {
			StringBuilder text = new StringBuilder(BYTES_PER_ROW);
			for (int i = offset; i < Math.min(offset + BYTES_PER_ROW, bytes.length); i++) {
				char c = (char) (bytes[i] & 0xFF);
				text.append(c >= 0x20 && c < 0x7F ? c : '.');
			}
			return text.toString();
		}
		offset += column;
		return offset < bytes.length ? String.format("%02X", bytes[offset] & 0xFF) : "";
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return editor.isEnabled() && column < BYTES_PER_ROW && row * BYTES_PER_ROW + column < bytes.length;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		int offset = row * BYTES_PER_ROW + column;
		if (column >= BYTES_PER_ROW || offset >= bytes.length)
			return;
		String text = String.valueOf(value).trim();
		int parsed;
		try {
			parsed = Integer.parseInt(text, 16);
		} catch (NumberFormatException ex) {
			return;
		}
		if (text.length() > 2 || parsed < 0 || parsed > 0xFF || (byte) parsed == bytes[offset])
			return;
		bytes[offset] = (byte) parsed;
		fireTableRowsUpdated(row, row);
		editor.fireBytesChanged(offset, 1);
	}
}
