/*
 * An abstract holder describing a named piece of content by MIME type, display label and path. Its
 * fields are protected so subclasses can reach them; only name and path are required by the full
 * constructor.
 */
package com.lf.commons.config2;

import java.beans.Beans;

import javax.activation.MimeType;

public abstract class ContentDescriptor
{
    protected String name = null;
    protected MimeType mimeType = null;
    protected String label = null;
    protected String path = null;

    public ContentDescriptor() throws InstantiationException
    {
        super();
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    public ContentDescriptor(final String name, final MimeType mimeType, final String label, final String path)
    {
        super();
        // At design time the checks are skipped and every field stays null. Otherwise a null name
        // or path throws NullPointerException, while mimeType and label may be null.
        if (Beans.isDesignTime())
            return;

        if (name == null)
            throw new NullPointerException();

        if (path == null)
            throw new NullPointerException();

        this.name = name;
        this.mimeType = mimeType;
        this.label = label;
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public MimeType getMimeType()
    {
        return mimeType;
    }

    public String getLabel()
    {
        return label;
    }

    public String getPath()
    {
        return path;
    }
}
