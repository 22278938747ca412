/*
 * Picks a renderer for each table cell. A renderer registered for the column's key wins. Otherwise
 * it uses one cached by the value's runtime class name, and falls back to the String renderer.
 * With no column key, or a null value and no column renderer, the manager paints the cell itself
 * as a plain label. Type renderers are built lazily and cached. Renderers that are
 * SearchHighlighters are set up from the panel's search options when built or registered, and
 * applyConfiguration pushes later option changes to every cached one.
 */
package com.lf.commons.table;

import com.lf.commons.config.Configuration;
import com.lf.commons.r.renderer.BooleanCellRenderer;
import com.lf.commons.r.renderer.ByteArrayCellRenderer;
import com.lf.commons.r.renderer.ByteCellRenderer;
import com.lf.commons.r.renderer.CharArrayCellRenderer;
import com.lf.commons.r.renderer.CharacterCellRenderer;
import com.lf.commons.r.renderer.ColorCellRenderer;
import com.lf.commons.r.renderer.DateCellRenderer;
import com.lf.commons.r.renderer.FormattedDoubleCellRenderer;
import com.lf.commons.r.renderer.FormattedFloatCellRenderer;
import com.lf.commons.r.renderer.FormattedIntegerCellRenderer;
import com.lf.commons.r.renderer.FormattedLongCellRenderer;
import com.lf.commons.r.renderer.ShortRenderer;
import com.lf.commons.r.renderer.StringArrayRenderer;
import com.lf.commons.r.renderer.StringRenderer;

import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ColumnRendererManager extends DefaultTableCellRenderer {
	/**
	 * Panel that supplies the visible column keys, the search field text and the search options
	 * view.
	 */
	protected TablePanel manager = null;
	/**
	 * Cache keyed by fully qualified class name as returned by Class.getName(), filled on demand
	 * by getTypeRenderer.
	 */
	protected Hashtable  typeRenderers = null;
	/**
	 * Renderers keyed by column key; these take precedence over type renderers.
	 */
	protected Hashtable  columnRenderers = null;

	/**
	 * Only for use in the designer.
	 *
	 * @exception InstantiationException
	 *                when not in design time
	 */
	public ColumnRendererManager() throws InstantiationException {
		super();

		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}// ColumnRendererManager

	public ColumnRendererManager(TablePanel manager) {
		super();

		this.manager = manager;

		this.typeRenderers = new Hashtable(0);
		this.columnRenderers = new Hashtable(0);
	}// ColumnRendererManager

	/**
	 * Null checks are needed because the design-time constructor leaves both maps unset.
	 */
	protected void finalize() throws Throwable {
		super.finalize();

		if (this.typeRenderers != null)
			this.typeRenderers.clear();

		if (this.columnRenderers != null)
			this.columnRenderers.clear();
	}// finalize

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		TableCellRenderer cellRenderer = null;

		// Column is the view index; the panel turns it into the key that column renderers are
		// registered under.
		String key = this.manager.getVisibleColumnKey(column);

		if (key != null) {
			cellRenderer = this.getRenderer(key,value);
			if (cellRenderer != null) {
				return cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		}

		// Fallback path: this shared component is reused for many cells, so text, tooltip, border
		// and icon are all reset every time. A null value gives empty text and no tooltip.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

		super.setText((value!=null? value.toString() : ""));
		super.setToolTipText((value!=null? value.toString() : null));

		super.setIcon(null);

		return this;
	}// getTableCellRendererComponent

	/**
	 * Matching is on the exact class name, so a subclass such as java.sql.Timestamp does not match
	 * java.util.Date and yields null. Names with no match are not cached, so each lookup walks the
	 * chain again.
	 */
	protected TableCellRenderer getTypeRenderer(String classname) {
		TableCellRenderer cellRenderer = (TableCellRenderer)this.typeRenderers.get(classname);
		Configuration oConf = null;

		if(cellRenderer==null) {
			if(classname.equals(String.class.getName())) {
				cellRenderer = new StringRenderer();
			} else if(classname.equals(byte[].class.getName())) {
				cellRenderer = new ByteArrayCellRenderer();
			} else if(classname.equals(String[].class.getName())) {
				cellRenderer = new StringArrayRenderer();
			} else if(classname.equals(Integer.class.getName())) {
				cellRenderer = new FormattedIntegerCellRenderer();
			} else if(classname.equals(Long.class.getName())) {
				cellRenderer = new FormattedLongCellRenderer();
			} else if(classname.equals(Short.class.getName())) {
				cellRenderer = new ShortRenderer();
			} else if(classname.equals(Byte.class.getName())) {
				cellRenderer = new ByteCellRenderer();
			} else if(classname.equals(Double.class.getName())) {
				cellRenderer = new FormattedDoubleCellRenderer();
			} else if(classname.equals(Float.class.getName())) {
				cellRenderer = new FormattedFloatCellRenderer();
			} else if(classname.equals(Boolean.class.getName())) {
				cellRenderer = new BooleanCellRenderer();
			} else if(classname.equals(Character.class.getName())) {
				cellRenderer = new CharacterCellRenderer();
			} else if(classname.equals(char[].class.getName())) {
				cellRenderer = new CharArrayCellRenderer();
			} else if(classname.equals(Date.class.getName())) {
				cellRenderer = new DateCellRenderer();
			} else if(classname.equals(Color.class.getName())) {
				cellRenderer = new ColorCellRenderer();
			}

			// Only a freshly built renderer is configured here; renderers already cached are
			// updated through applyConfiguration.
			if(cellRenderer!=null) {
				this.typeRenderers.put(classname, cellRenderer);

				if(this.manager.searchOptionsView!=null) {
					if(cellRenderer instanceof SearchHighlighter) {
						oConf = this.manager.searchOptionsView.getConfiguration();

						if(oConf!=null) {
							this.configureRenderer((SearchHighlighter)cellRenderer,oConf);
						}
					}
				}
			}
		}

		return cellRenderer;
	}// getTypeRenderer

	protected TableCellRenderer getTypeRendererFor(Class cls) {
		return this.getTypeRenderer(cls.getName());
	}// getTypeRendererFor

	protected void clearTypeRenderers() {
		this.typeRenderers.clear();
	}// clearTypeRenderers

	protected boolean hasTypeRenderer(String classname) {
		return this.typeRenderers.containsKey(classname);
	}// hasTypeRenderer

	protected boolean hasTypeRendererFor(Class cls) {
		return this.typeRenderers.containsKey(cls.getName());
	}// hasTypeRendererFor

	/**
	 * A null configuration is ignored. Otherwise every SearchHighlighter in both maps gets the
	 * same settings.
	 */
	protected void applyConfiguration(Configuration o) {
		Object cell;
		Enumeration e;

		if(o==null)
			return;

		for(e=this.typeRenderers.keys(); e.hasMoreElements(); ) {
			if((cell=this.typeRenderers.get(e.nextElement()))instanceof SearchHighlighter) {
				  this.configureRenderer((SearchHighlighter)cell,o);
			}
		}

		for(e=this.columnRenderers.keys(); e.hasMoreElements(); ) {
			if((cell=this.columnRenderers.get(e.nextElement()))instanceof SearchHighlighter) {
				  this.configureRenderer((SearchHighlighter)cell,o);
			}
		}
	}// applyConfiguration

	protected void configureRenderer(SearchHighlighter sh, Configuration o) {
		// Locks on the renderer so that all settings are applied together with respect to other
		// code synchronizing on it.
		synchronized (sh) {
			sh.setManager(this.manager);

			sh.setHighlightBackground(Color.YELLOW);

			// 1 = wild cards, 2 = regular expression
			int mode = 1;

			if(o.getBoolean("radioButtonRegex")) {
				mode = 2;
			}

			sh.setSearchMode(mode);

			sh.setCaseSensitive(o.getBoolean("checkBoxCase"));
			sh.setWholeWords(o.getBoolean("checkBoxWords"));
			sh.setHighlightOnTheFly(o.getBoolean("checkBoxHighlightOnTheFly"));

			// The pattern is read from the search field at call time, so later edits to the field
			// reach renderers only when this runs again.
			sh.setSearchPattern(this.manager.searchField.getText());
		}
	}// configureRenderer

	protected void setColumnRenderer(String sDefinedColumn,
			TableCellRenderer cellRenderer) {
		Configuration oConf = null;

		// Replaces any earlier renderer for the key; Hashtable throws NullPointerException for a
		// null key or renderer.
		this.columnRenderers.put(sDefinedColumn, cellRenderer);

		if(this.manager.searchOptionsView!=null) {
			if(cellRenderer instanceof SearchHighlighter) {
				oConf = this.manager.searchOptionsView.getConfiguration();

				if(oConf!=null) {
					this.configureRenderer((SearchHighlighter)cellRenderer,oConf);
				}
			}
		}
	}// setColumnRenderer

	protected void clearColumnRenderers() {
		this.columnRenderers.clear();
	}// clearColumnRenderers

	protected boolean hasColumnRenderer(String sDefinedColumn) {
		return this.columnRenderers.containsKey(sDefinedColumn);
	}// hasColumnRenderer

	protected TableCellRenderer getColumnRenderer(String sDefinedColumn) {
		return (TableCellRenderer)this.columnRenderers.get(sDefinedColumn);
	}// getColumnRenderer

	/**
	 * For example, a column with no registered renderer and a value of 42 gets
	 * FormattedIntegerCellRenderer, while a BigDecimal finds no type match and gets
	 * StringRenderer. A null value returns null, and the caller then paints the cell itself.
	 */
	protected TableCellRenderer getRenderer(String sDefinedColumn,Object value) {
		TableCellRenderer cellRenderer = (TableCellRenderer)this.columnRenderers.get(sDefinedColumn);

		if(cellRenderer==null) {
			//	Ask by type
			if(value!=null) {
				cellRenderer = this.getTypeRendererFor(value.getClass());

				if(cellRenderer==null) {
					cellRenderer = this.getTypeRendererFor(String.class);
				}
			}
		}

		return (cellRenderer);
	}// getRenderer

	/**
	 * Returns the live map, so changes made through it affect rendering directly.
	 */
	public Hashtable getTypeRenderers() {
		return this.typeRenderers;
	}// getTypeRenderers

	public Hashtable getColumnRenderers() {
		return this.columnRenderers;
	}// getColumnRenderers

	/**
	 * Type renderers come first, then column renderers; an instance held in both maps appears
	 * twice.
	 */
	public List getAllRenderers() {
		List l = new ArrayList();

		l.addAll(this.typeRenderers.values());
		l.addAll(this.columnRenderers.values());

		return (l);
	}// getAllRenderers
} // class ColumnRendererManager
