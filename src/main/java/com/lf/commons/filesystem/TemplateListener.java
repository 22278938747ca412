/*
 * Callback for template changes, where kind is one of the three constants: added, changed or
 * removed.
 */
package com.lf.commons.filesystem;

public interface TemplateListener {

    public static int KIND_ADDED=1;
    public static int KIND_CHANGED=2;
    public static int KIND_REMOVED=3;

    public void templatesChanged(TemplateSelectorPanel source, int kind, String keyid, String newname);
}
