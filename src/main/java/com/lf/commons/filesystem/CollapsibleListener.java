/*
 * Callbacks a CollapsiblePanel sends its listeners on expand, collapse and close.
 */
package com.lf.commons.filesystem;

public interface CollapsibleListener {

  void panelExpanded(CollapsiblePanel collapsible);

  void panelCollapsed(CollapsiblePanel collapsible);

  void panelClosed(CollapsiblePanel collapsible);

}
