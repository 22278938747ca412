/*
 * Builds a JDOM document whose root element is named after the script. It passes the config.dtd
 * resource and the script name to XmlMessage. The root's children come in this order: the parsed
 * command-line options, the caller's custom elements, Ant-style fileset or dirset elements for
 * input files, and url elements for input file objects. The two static builders produce those last
 * two groups, and the constructor appends their output to the root.
 */
package com.lf.commons.ant;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.message2.XmlMessage;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class ConfigTask
extends XmlMessage
{
	public static final String DTD_NAME = "config.dtd";

	/**
	 * Allowed only at JavaBeans design time; anywhere else it throws.
	 */
	public ConfigTask()
	throws InstantiationException
	{
		super();
		if (!Beans.isDesignTime())
		{
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public ConfigTask(final String script,
					  final String[] cmdLine,
					  final File[] inputFiles,
					  final FileObject[] inputUrls,
					  final Vector customElements)
	{
		super(ResourceLocator.class.getResource(DTD_NAME), script);

		// Each parsed option maps to a String array of values, which are joined with single spaces
		// below.
		FormatProperties props = new FormatProperties(0);

		ConfigUtils.parseOptions(cmdLine, props, null);

		document = new Document();
		Element root = new Element(script);

		for (final Enumeration e = props.keys(); e.hasMoreElements();)
		{
			final String		propertyName = (String)e.nextElement();
			final String		propertyValue = StringUtils2.join(((String[])(props.get(propertyName))), " ");
			// Drops all leading dashes, so "--out" becomes "out"; options with an empty value
			// become empty elements.
			final Element		pe = new Element(propertyName.replaceFirst("(^[\\-]+)", ""));
	
			if (propertyValue.length() >= 1)
			{
				pe.addContent(propertyValue);
			}
	
			root.addContent(pe);
		}

		// JDOM rejects an element that already has a parent, so the custom elements must be
		// detached ones.
		if (customElements != null && !customElements.isEmpty())
		{
			for (final Element ce : (Vector<Element>)customElements)
			{
				root.addContent(ce);
			}
		}

		if (inputFiles != null)
		{
			for (final Element fse : (Vector<Element>)buildDirElements(inputFiles))
			{
				root.addContent(fse);
			}
		}

		if (inputUrls != null)
		{
			for (final Element ue : (Vector<Element>)buildUrlElements(inputUrls))
			{
				root.addContent(ue);
			}
		}

		document.setRootElement(root);
	}

	public static Vector buildDirElements(final File[] fileList)
	{
		final Vector ret = new Vector(fileList.length);

		for (final File f : fileList)
		{
			Element  dse = null;

			if (f.isDirectory())
			{
				dse = new Element("dirset");

					if (FileSystemView.getFileSystemView().isFileSystemRoot(f))
					{
						dse.setAttribute(new Attribute("dir", f.getAbsolutePath()));

						Element ext = new Element("exclude");
						ext.setAttribute(new Attribute("name", "*/**"));
						dse.addContent(ext);
					}
					else
					{
						dse.setAttribute(new Attribute("dir", f.getParent()));

						Element ext = new Element("include");
						ext.setAttribute(new Attribute("name", f.getName()));

						dse.addContent(ext);
					}
				}
				else
				{
					dse = new Element("fileset");

					dse.setAttribute(new Attribute("dir", f.getParent()));

					Element ext = new Element("include");
					ext.setAttribute(new Attribute("name", f.getName()));

					dse.addContent(ext);
				}

			ret.addElement(dse);
		}

		return(ret);
	}

	/**
	 * Emits one url element per file object, holding the display URI string that VFSUtils returns
	 * for it.
	 */
	public static Vector buildUrlElements(final FileObject[] fileList)
	{
		final Vector ret = new Vector(fileList.length);

		for (final FileObject f : fileList)
		{
			Element  ue = null;

			ue = new Element("url");
			ue.addContent(VFSUtils.getDisplayURIObfuscated(f,null));

			ret.addElement(ue);
		}

		return(ret);
	}

}
// class ConfigTask
