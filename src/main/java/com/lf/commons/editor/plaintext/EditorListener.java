/*
 * Receives change notifications from an editor part with a kind code.
 */
package com.lf.commons.editor.plaintext;

public interface EditorListener {
	
	public static final int KIND_DEFAULT=0x0001;
	
	public void editorChanged(EditorPart src,int type);

}
