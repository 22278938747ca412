package com.lf.commons.config2;

import com.lf.commons.message2.XmlMessage;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.DateUtils;
import com.lf.commons.io.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The <b>ConfigDocument</b> class is used to manage information regarding
 * registered resources and the application that generated them.
 */
public class ConfigDocument extends XmlMessage
{

  /***************************************************************************
   * Constants
   **************************************************************************/

  /** Identifier of DTD used to validate this document. */
  public static final String DTD_NAME     = "config.dtd";
  /** Identifier of Root element. */
  public static final String ROOT_ELEMENT = "config";

  /***************************************************************************
   * Object state handling
   **************************************************************************/

  /**
   * Constructs the object.
   *
   */
  public ConfigDocument()
  {
    super(
      ResourceLocator.class.getResource(ConfigDocument.DTD_NAME),
      ConfigDocument.ROOT_ELEMENT);
  }

  /**
   * Constructs the object from the specified application information and
   * resources.
   *
   * @param appInfo the object carrying information regarding the application
   *        that generated the document
   * @param resources a vector carrying the resources to be registered
   * @param baseDir the base directory relative to which the resources must be
   *        added
   * @exception IllegalArgumentException if a resource is not a child of the
   *            base directory
   */
  public ConfigDocument(
    ApplicationInfo appInfo,
    Vector          resources,
    File            baseDir)
  {
    super(
      ResourceLocator.class.getResource(ConfigDocument.DTD_NAME),
      ConfigDocument.ROOT_ELEMENT);

    if (appInfo == null)
      throw new NullPointerException();
    if (resources == null)
      throw new NullPointerException();
    if (baseDir == null)
      throw new NullPointerException();
    
    // Every resource is checked before any element is built, so a bad entry fails the constructor
    // without producing a partial document.
    for (Iterator iter = resources.iterator(); iter.hasNext();)
      if (!FileUtils.isDescendantOf((File)iter.next(), baseDir))
        throw new IllegalArgumentException(
          "All resources must be children of base directory");

    // Create document
    this.document = new Document();

    // Create 'config' element
    Element configElement = new Element(ConfigDocument.ROOT_ELEMENT);
    // The root version is fixed at "1.0" and is separate from the product version attribute.
    configElement.setAttribute(new Attribute("version", "1.0"));
    this.document.setRootElement(configElement);

    // Create 'product' element
    Element p = new Element("product");
    configElement.addContent(p);
    p.setAttribute(new Attribute("id", appInfo.getId()));
    p.setAttribute(new Attribute("version", appInfo.getVersion()));
    p.setAttribute(new Attribute("build", appInfo.getBuild()));
    p.setText(appInfo.getApplication());

    // Create 'date' element
    Element d = new Element("date");
    configElement.addContent(d);
    // The pattern and locale are written into the element so getDate can parse the text back with
    // the same format; an English locale keeps day and month names stable whatever the default
    // locale is.
    Locale   l           = new Locale("en");
    String   pattern     = "EEE MMM dd HH:mm:ss zzz yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, l);
    Date     date        = new Date();
    d.setAttribute(new Attribute("pattern", pattern));
    d.setAttribute(new Attribute("locale", l.toString()));
    d.setText(sdf.format(date));

    // Create resource map
    Element r = new Element("map");
    configElement.addContent(r);
    // "count" is taken from resources.size() at build time; getResources ignores it and counts the
    // resource elements instead.
    r.setAttribute(new Attribute("count", String.valueOf(resources.size())));
    for (Iterator iter = resources.iterator(); iter.hasNext();)
    {
      Element res = new Element("resource");
      r.addContent(res);
      File resource = (File)iter.next();
      // The stored path is relative to baseDir: its length is cut off the front, which relies on
      // the descendant check above. Backslashes become '/', so "C:\base" plus "C:\base\img\a.png"
      // gives "/img/a.png".
      res.setText(
        resource.toString()
          .substring(baseDir.toString().length())
          .replaceAll("([\\\\])", "/"));
    }
  }
  
  /***************************************************************************
   * Public methods
   **************************************************************************/
  
  /**
   * Gets the configured application.
   *
   * @return the configured application
   */
  public String getProduct()
  {
    // Every getter returns null instead of throwing when the document is not armed or when the
    // element or attribute is missing, since getAttribute returning null is caught as an
    // exception.
    if (!this.isArmed())
      return null;
    try
    {
      return ((Element)this.getElement("/config/product")).getValue();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Gets the id of the configured application.
   *
   * @return the id of the configured application
   */
  public String getProductId()
  {
    if (!this.isArmed())
      return null;
    try
    {
      Element productElem =
        (Element)this.getElement("/config/product");
      return productElem.getAttribute("id").getValue();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Gets the version of the configured application.
   *
   * @return the version of the configured application
   */
  public String getProductVersion()
  {
    if (!this.isArmed())
      return null;
    try
    {
      Element productElem =
        (Element)this.getElement("/config/product");
      return productElem.getAttribute("version").getValue();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Gets the build of the configured application.
   *
   * @return the build of the configured application
   */
  public String getProductBuild()
  {
    if (!this.isArmed())
      return null;
    try
    {
      Element productElem =
        (Element)this.getElement("/config/product");
      return productElem.getAttribute("build").getValue();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Gets the date associated to this document.
   *
   * @return the date
   */
  public Date getDate()
  {
    if (!this.isArmed())
      return null;
    try
    {
      Element dateElem =
        (Element)this.getElement("/config/date");
      String pattern = dateElem.getAttribute("pattern").getValue();
      String locale  = dateElem.getAttribute("locale").getValue();
      // The stored pattern and locale are used rather than fixed values, so documents written with
      // another format still parse.
      return DateUtils.parseDateWithPattern(dateElem.getValue(), pattern, locale);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Gets the registered resources.
   *
   * @return the registered resources
   */
  public Vector getResources()
  {
    if (!this.isArmed())
      return null;
    // Each failure path ends in null, while a document with no resource elements gives an empty
    // vector, so callers can tell "none registered" from "unreadable".
    Vector result = null;
    try
    {
      result = new Vector(0);
      List resCount = this.getElements("/config/map/resource");
      if (resCount == null)
        return null;
      for (Iterator iter = resCount.iterator(); iter.hasNext();)
      {
        Element resElem = (Element)iter.next();
        result.addElement(resElem.getValue());
      }
    }
    catch (Exception e)
    {
      // result is always non-null here, because only code after its creation can throw.
      result.removeAllElements();
      result = null;
    }
    return result;
  } 

}
