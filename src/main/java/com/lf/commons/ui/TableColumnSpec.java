/*
 * Holds a container laid out by TableLayout together with two column indices. The main constructor
 * checks that the resize column lies before the align column and that the align column exists in
 * the layout. matches compares two specs by layout and indices only, not by container.
 */
package com.lf.commons.ui;

import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.beans.Beans;

/**
 * Describes an alignment column and a resize column of a container laid out by {@link TableLayout}.
 *
 */
public class TableColumnSpec {
  // common parent for all items
  public Container container;
  public TableLayout layout;

   // 0-based column index
   public int columnAlign;
   // 0-based column index
   public int columnResize;

   /**
    * Only allowed at bean design time; elsewhere it throws after leaving the fields empty and both
    * indices at -1.
    */
   public TableColumnSpec() throws InstantiationException {
    super();

    this.container = null;
    this.layout = null;

    this.columnAlign = -1;
    this.columnResize = -1;

    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * A null container throws NullPointerException before its layout is read.
   */
  public TableColumnSpec(java.awt.Container container, int colalign, int colresize) {
    super();

    if (container == null) {
      throw new NullPointerException();
    }
    java.awt.LayoutManager manager = container.getLayout();
    if (!(manager instanceof TableLayout)) {
      throw new IllegalArgumentException("Container is not laid out by TableLayout");
    }
    if (colalign < 1) {
      throw new IllegalArgumentException("Parameter colalign must be >= 1");
    }
    // Example: colalign 2 accepts colresize 0 or 1, while colalign 1 allows only 0.
    if (colresize < 0 || colresize >= colalign) {
      throw new IllegalArgumentException("Parameter colresize must be less than colalign");
    }

    TableLayout tableLayout = (TableLayout) manager;
    // With three columns last is 2, so colalign 3 is rejected.
    int last = tableLayout.getColumn().length - 1;
    if (colalign > last) {
      throw new IllegalArgumentException("Parameter colalign is not a valid index (" + colalign + " > " + last + ")");
    }

    this.container = container;
    this.layout = tableLayout;

    this.columnAlign = colalign;
    this.columnResize = colresize;
  }

  @Override
  public String toString() {
    return "layout=" + this.layout
         + ", columnAlign=" + this.columnAlign
             + ", columnResize=" + this.columnResize;
  }

  public boolean matches(TableColumnSpec other) {
    if (!Utils.nullSafeEquals(this.layout, other.layout)) {
      return false;
    }

    if (!Utils.nullSafeEquals(this.columnAlign, other.columnAlign)) {
      return false;
    }

    if (!Utils.nullSafeEquals(this.columnResize, other.columnResize)) {
      return false;
    }

    return true;
  }

}
