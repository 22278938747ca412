/*
 * Maps editor part prototypes to a priority kind and picks one to open a data source. Each
 * prototype is a key in a FormatProperties, with its kind as the Integer value. findHandler walks
 * the requested kinds in the order given, getting matching prototypes through getHandlers. When no
 * kind is passed, it scans all keys instead. It returns a new instance of the first prototype
 * whose canOpen accepts the source, or null. createDefault registers image, plain text and hex
 * editors at low, medium and high kinds.
 */
package com.lf.commons.editor.plaintext;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import java.util.Vector;

public class HandlerRegistry {
	
	public final static int KIND_LOW = 0x0001;
	public final static int KIND_MEDIUM = 0x0002;
	public final static int KIND_HIGH = 0x0003;

	protected FormatProperties handlers;
	
	@Translations(entries={})
	public HandlerRegistry(){
		handlers = new FormatProperties(0);
	}
	 
	@Override
	protected void finalize()throws Throwable{
		super.finalize();
		if(handlers!=null)
			handlers.clear();
	}
	
	public boolean register(EditorPart handler,int kind){
		handlers.put(handler, kind);
		return true;
	}
	
	public boolean unregister(EditorPart handler){
		boolean ret = handlers.containsKey(handler);
		if(ret)
			handlers.remove(handler);
		return ret;
	}
	
	public void clear(){
		handlers.clear();
	}
	
	// Returns a fresh instance of the first registered handler that can open the file
	public EditorPart findHandler(ActionDataSource file,int... kinds){
		if(kinds!=null && kinds.length>0)
			for(int kind: kinds){
				EditorPart[] found = getHandlers(kind);
				for(EditorPart handler : found){
					try{
						if(!handler.canOpen(file))
							continue;
						
						// A new instance comes from the class's no-argument constructor, so the
						// registered prototype is never returned; if that fails, the error is
						// logged and the search continues.
						return (EditorPart)handler.getClass().newInstance();
					}catch(Exception e){
						CommonsCore.logException(e);
					}
				}
			}
		else
			for(EditorPart handler : (Vector<EditorPart>)handlers.getKeys()){
				try{
					if(!handler.canOpen(file))
						continue;
					
					return (EditorPart)handler.getClass().newInstance();
				}catch(Exception e){
					CommonsCore.logException(e);
				}
			}
		
		return null;
	}
	
	public EditorPart[] getHandlers(int kind){
		EditorPart[] ret = new EditorPart[0];
		for(EditorPart handler : (Vector<EditorPart>)handlers.getKeys())
			if((Integer)handlers.get(handler) == kind)
				ret = (EditorPart[])Utils.appendElement(ret, handler);
		
		return ret;
	}
	
	public static HandlerRegistry createDefault(){
		HandlerRegistry ret = new HandlerRegistry();
		ret.register(new ImageEditorPanel(), HandlerRegistry.KIND_LOW);
		ret.register(new PlainTextEditor(), HandlerRegistry.KIND_MEDIUM);
		ret.register(new HexEditorPanel(), HandlerRegistry.KIND_HIGH);
		return ret;
	}
	
}
