/*
 * Builds and reads a license as an XML document. The full constructor turns flat Properties keys
 * into info/product, licensee and licensor elements and then adds an agreement element.
 * getProperties maps the same element paths back to the same keys. Agreement texts are stored as
 * numbered line elements with count attributes and are rebuilt by getAgreements. Readers return
 * null when isArmed is false. Configuration variables can be stored as base64 and are decoded on
 * read. computeDigest and getEncodedForm hash the UTF-8 serialization of the whole document,
 * including any signature element that setSignature has placed in it.
 */
package com.lf.commons.license;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.message2.XmlMessage;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class License extends XmlMessage {
  public static final String DTD_FILE = "license.dtd";
  public static final String ROOT_ELEMENT = "license";

  /**
   * Built lazily by getProperties and then reused; every caller gets the same instance, so a
   * change one caller makes is seen by later callers.
   */
  private Properties cachedProperties;
  
  public License() {
    super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);
    cachedProperties = null;
  }
  
  /**
   * Creates a new License.
   * 
   * @param version the version of the license
   * @param props the properties
   * @param agrs the agreements
   * @throws NullPointerException if <code>version</code>, <code>props</code> or <code>agrs</code> is <code>null</code>
   * @throws IllegalArgumentException if {@link #areAgreementsValid(KeyReference[])} returns <code>false</code>
   */
  public License(String version, Properties props, KeyReference[] agrs, String agreementId) {
    super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);
    cachedProperties = null;
    
    if (version == null) {
      throw new NullPointerException();
    }
    if (props == null) {
      throw new NullPointerException();
    }
    if (agrs == null) {
      throw new NullPointerException();
    }
    // Validated before any element is built, so a bad array throws before the document field is
    // touched.
    if (!areAgreementsValid(agrs)) {
      throw new IllegalArgumentException("Agreement array is invalid");
    }
    
    // prepare licence document
    document = new Document();
    Element root = new Element(ROOT_ELEMENT);
    root.setAttribute(new Attribute("version", version));
    document.setRootElement(root);
    
    // prepare info element
    Element info = new Element("info");
    root.addContent(info);
    Element product = new Element("product");
    info.addContent(product);
    // Child elements appear in the order of these calls; each property key here must match the key
    // getProperties uses for the same path, or a round trip loses the value.
    addElementFromProperty("name", product, props, "product_name", true);
    addElementFromProperty("id", product, props, "product_id", true);
    addElementFromProperty("type", product, props, "product_type", true);
    addElementFromProperty("provider", product, props, "provider", true);
    addElementFromProperty("order_id", product, props, "order_id", true);
    addElementFromProperty("order_date", product, props, "order_date", true);
    addElementFromProperty("npgrade", product, props, "product_npgrade", true);
    addElementFromProperty("type", info, props, "info_type", true);
    addElementFromProperty("users", info, props, "info_users", true);
    addElementFromProperty("id", info, props, "info_id", true);
    addElementFromProperty("date", info, props, "info_date", true);
    addElementFromProperty("valid_from", info, props, "info_valid_from", true);
    // The flag is false from here on, so these elements are left out when their property is
    // missing or blank.
    addElementFromProperty("valid_until", info, props, "info_valid_until", false);
    addElementFromProperty("updates_until", info, props, "info_updates_until", false);
    addElementFromProperty("updates_valid", info, props, "info_updates_valid", false);
    addElementFromProperty("updates_regex", info, props, "info_updates_regex", false);
    
    // prepare licensee element
    Element licensee = new Element("licensee");
    root.addContent(licensee);
    addElementFromProperty("title", licensee, props, "licensee_title", false);
    addElementFromProperty("first_name", licensee, props, "licensee_first_name", true);
    addElementFromProperty("name", licensee, props, "licensee_name", true);
    addElementFromProperty("organization", licensee, props, "licensee_organization", false);
    addElementFromProperty("address", licensee, props, "licensee_address", true);
    addElementFromProperty("address2", licensee, props, "licensee_address2", true);
    addElementFromProperty("postal_code", licensee, props, "licensee_postal_code", true);
    addElementFromProperty("town", licensee, props, "licensee_town", true);
    addElementFromProperty("state", licensee, props, "licensee_state", false);
    addElementFromProperty("country", licensee, props, "licensee_country", true);
    addElementFromProperty("phone", licensee, props, "licensee_phone", false);
    addElementFromProperty("fax", licensee, props, "licensee_fax", false);
    addElementFromProperty("email", licensee, props, "licensee_email", true);
    addElementFromProperty("userid", licensee, props, "licensee_userid", false);
    
    // prepare licensor element
    Element licensor = new Element("licensor");
    root.addContent(licensor);
    addElementFromProperty("title", licensor, props, "licensor_title", false);
    addElementFromProperty("first_name", licensor, props, "licensor_first_name", true);
    addElementFromProperty("name", licensor, props, "licensor_name", true);
    addElementFromProperty("organization", licensor, props, "licensor_organization", true);
    addElementFromProperty("address", licensor, props, "licensor_address", true);
    addElementFromProperty("address2", licensor, props, "licensor_address2", true);
    addElementFromProperty("postal_code", licensor, props, "licensor_postal_code", true);
    addElementFromProperty("town", licensor, props, "licensor_town", true);
    addElementFromProperty("state", licensor, props, "licensor_state", false);
    addElementFromProperty("country", licensor, props, "licensor_country", true);
    addElementFromProperty("phone", licensor, props, "licensor_phone", false);
    addElementFromProperty("fax", licensor, props, "licensor_fax", false);
    addElementFromProperty("email", licensor, props, "licensor_email", true);
    addElementFromProperty("homepage", licensor, props, "licensor_homepage", true);
    
    // prepare agreements element
    addAgreements(agrs, agreementId);
  }
  
  @Override
  protected void finalize() throws Throwable {
    // Clears the cached properties so their values do not stay in the shared map.
    super.finalize();
    
    if (cachedProperties != null) {
      cachedProperties.clear();
    }
  }
  
  /**
   * Missing keys read as "". Example: if licensee_state is absent (optional), no state element is
   * added, while an absent licensee_address2 (required) still adds an empty address2 element.
   */
  private static void addElementFromProperty(String name, Element parent, Properties props, 
                                             String key, boolean required) {
    String value = props.getProperty(key, "");
    if (required || !value.trim().isEmpty()) { // add the element only if required or value not empty
      Element elem = new Element(name);
      elem.addContent(value);
      parent.addContent(elem);
    }
  }
  
  public synchronized Properties getProperties() {
    // isArmed gates every reader in this class; when it is false no document data is returned.
    if (!isArmed()) {
      return null;
    }
    
    if (cachedProperties != null) {
      return cachedProperties;
    }

    // Synchronization ensures only one thread fills the cache.
    cachedProperties = new Properties();
    try {
      // Each key is always set; an element the constructor left out, such as licensee_state, comes
      // back as "".
      loadProperty("/license/info/product/name", cachedProperties, "product_name");
      loadProperty("/license/info/product/id", cachedProperties, "product_id");
      loadProperty("/license/info/product/type", cachedProperties, "product_type");
      loadProperty("/license/info/product/provider", cachedProperties, "provider");
      loadProperty("/license/info/product/order_id", cachedProperties, "order_id");
      loadProperty("/license/info/product/order_date", cachedProperties, "order_date");
      loadProperty("/license/info/product/npgrade", cachedProperties, "product_npgrade");
      loadProperty("/license/info/type", cachedProperties, "info_type");
      loadProperty("/license/info/users", cachedProperties, "info_users");
      loadProperty("/license/info/id", cachedProperties, "info_id");
      loadProperty("/license/info/date", cachedProperties, "info_date");
      loadProperty("/license/info/valid_from", cachedProperties, "info_valid_from");
      loadProperty("/license/info/valid_until", cachedProperties, "info_valid_until");
      loadProperty("/license/info/updates_until", cachedProperties, "info_updates_until");
      loadProperty("/license/info/updates_valid", cachedProperties, "info_updates_valid");
      loadProperty("/license/info/updates_regex", cachedProperties, "info_updates_regex");
      loadProperty("/license/licensee/title", cachedProperties, "licensee_title");
      loadProperty("/license/licensee/first_name", cachedProperties, "licensee_first_name");
      loadProperty("/license/licensee/name", cachedProperties, "licensee_name");
      loadProperty("/license/licensee/organization", cachedProperties, "licensee_organization");
      loadProperty("/license/licensee/address", cachedProperties, "licensee_address");
      loadProperty("/license/licensee/address2", cachedProperties, "licensee_address2");
      loadProperty("/license/licensee/postal_code", cachedProperties, "licensee_postal_code");
      loadProperty("/license/licensee/town", cachedProperties, "licensee_town");
      loadProperty("/license/licensee/state", cachedProperties, "licensee_state");
      loadProperty("/license/licensee/country", cachedProperties, "licensee_country");
      loadProperty("/license/licensee/phone", cachedProperties, "licensee_phone");
      loadProperty("/license/licensee/fax", cachedProperties, "licensee_fax");
      loadProperty("/license/licensee/email", cachedProperties, "licensee_email");
      loadProperty("/license/licensee/userid", cachedProperties, "licensee_userid");
      loadProperty("/license/licensor/title", cachedProperties, "licensor_title");
      loadProperty("/license/licensor/first_name", cachedProperties, "licensor_first_name");
      loadProperty("/license/licensor/name", cachedProperties, "licensor_name");
      loadProperty("/license/licensor/organization", cachedProperties, "licensor_organization");
      loadProperty("/license/licensor/address", cachedProperties, "licensor_address");
      loadProperty("/license/licensor/address2", cachedProperties, "licensor_address2");
      loadProperty("/license/licensor/postal_code", cachedProperties, "licensor_postal_code");
      loadProperty("/license/licensor/town", cachedProperties, "licensor_town");
      loadProperty("/license/licensor/state", cachedProperties, "licensor_state");
      loadProperty("/license/licensor/country", cachedProperties, "licensor_country");
      loadProperty("/license/licensor/phone", cachedProperties, "licensor_phone");
      loadProperty("/license/licensor/fax", cachedProperties, "licensor_fax");
      loadProperty("/license/licensor/email", cachedProperties, "licensor_email");
      loadProperty("/license/licensor/homepage", cachedProperties, "licensor_homepage");
    } catch (Exception e) {
      return null;
    }
    
    return cachedProperties;
  }
  
  private void loadProperty(String path, Properties props, String key) {
    // A path with no element is stored as "" rather than skipped, so callers can use getProperty
    // without a null check.
    String value = getElementValue(path);
    props.setProperty(key, value != null ? value : "");
  }
  
  public KeyReference[] getAgreements() {
    if (!isArmed()) {
      return null;
    }
    
    KeyReference[] res = null;
    Vector<KeyReference> buf = new Vector<KeyReference>(0);
    try {
      // Without an agreement id the whole method returns null, not an empty array.
      String id = getAttributeValue("/license/agreement/@id");
      if (id == null) {
        return null;
      }
      
      // number of texts
      int texts = 0;
      try {
        // A missing or non-numeric count leaves texts at 0, which yields an empty array rather
        // than null.
        texts = Integer.parseInt(getAttributeValue("/license/agreement/@count"));
      } catch (Exception e) {
        // whatever - it doesn't matter
      }
      
      // XPath positions start at 1, so the loop runs from 1 up to and including the count.
      for (int t = 1; t <= texts; t++) {
        String localeId = getAttributeValue("/license/agreement/text[" + t + "]/@locale");
        // A text without a locale is skipped, so the array can be shorter than the count
        // attribute.
        if (localeId == null) {
          continue;
        }

        // number of lines
        int lines = 0;
        try {
          lines = Integer.parseInt(getAttributeValue("/license/agreement/text[" + t + "]/@count"));
        } catch (Exception e) {
          // whatever - it doesn't matter
        }
        
        StringBuilder text = new StringBuilder(0);
        for (int l = 1; l <= lines; l++) {
          String line = getElementValue("/license/agreement/text[" + t + "]/line[" + l + "]");
          if (line != null) {
            // Every line gets a trailing newline. Example: lines "A" and "B" come back as
            // "A\nB\n".
            text.append(line).append('\n');
          }
        }
        // All texts share the single agreement id read above; only the locale and text differ.
        buf.addElement(new KeyReference(id, LocaleId.parse(localeId), text.toString()));
      }
      
      // convert the temporary vector into the array that will be returned
      int size = buf.size();
      res = new KeyReference[size];
      for (int t = 0; t < size; t++) {
        res[t] = buf.elementAt(t);
      }
    } catch (Exception e) {
      // whatever - it doesn't matter
    }
    
    buf.removeAllElements();
    return res;
  }
  
  /**
   * Checks if the array of {@link KeyReference} objects only contains valid
   * {@link KeyReference} objects and if these objects reference the same key.
   * 
   * @param agrs a array of {@link KeyReference} objects
   * @return <code>true</code> if the array is valid, <code>false</code> otherwise
   */
  private static boolean areAgreementsValid(KeyReference[] agrs) {
    String keyId = null;
    // An empty array is invalid even though the loop below never runs.
    boolean res = agrs.length != 0;
    
    // A null entry makes the array invalid. Otherwise every entry's user id must equal the first
    // one's. Example: ids "a","a" pass, while "a","b" return false at the second entry.
    for (KeyReference ref : agrs) {
      if (ref == null) {
        res = false;
        break;
      } else if (keyId == null) {
        keyId = ref.getUserId();
      } else if (!keyId.equals(ref.getUserId())) {
        return false;
      }
    }
    
    return res;
  }
  
  public void addAgreements(KeyReference[] agrs, String agreementId) {
    if (agrs == null) {
      throw new NullPointerException();
    }
    if (!areAgreementsValid(agrs)) {
      throw new IllegalArgumentException("Agreement array is invalid");
    }
    
    // prepare agreement element
    Element agree = new Element("agreement");
    // Each call appends another agreement element to the root; it does not replace an existing
    // one.
    getElement("/license").addContent(agree);
    agree.setAttribute(new Attribute("id", agreementId));
    // The count is the number of references, which getAgreements uses as its loop bound.
    agree.setAttribute(new Attribute("count", String.valueOf(agrs.length)));
    
    // prepare text elements
    for (KeyReference ref : agrs) {
      Element text = new Element("text");
      agree.addContent(text);
      // Stored as the key info's string form, which getAgreements reads back through
      // LocaleId.parse.
      text.setAttribute(new Attribute("locale", ref.getKeyInfo().toString()));
      
      // process all lines
      int lineCount = 0;
      // StringTokenizer skips empty tokens, so blank lines are lost. Example: "A\n\nB" is stored
      // as two lines and read back as "A\nB\n".
      StringTokenizer st = new StringTokenizer(ref.getKeyData(), "\n");
      while (st.hasMoreTokens()) {
        Element line = new Element("line");
        line.addContent(st.nextToken());
        text.addContent(line);
        lineCount++;
      }
      text.setAttribute(new Attribute("count", String.valueOf(lineCount)));
    }
  }
  
  public Configuration getConfiguration() {
    if (!isArmed()) {
      return null;
    }
    
    // Returned even when reading fails, holding whatever variables were added before the failure.
    Configuration config = new Configuration();
    try {
      List<?> vars = new JDOMXPath("/license/configuration/variable").selectNodes(document);
      if (vars != null) {
        for (Element elem : (List<Element>) vars) {
          Attribute attr = elem.getAttribute("name");
          // A variable without a name attribute is stored under the empty key.
          String key = attr != null ? attr.getValue() : "";
          String val = elem.getText();
          
          // a base64 encoded key and/or value needs to be decoded before adding it to the
          // user properties
          attr = elem.getAttribute("format");
          // Only the exact value "base64" triggers decoding, and it then applies to both the name
          // and the text.
          if (attr != null && attr.getValue().equals("base64")) {
            TypeHandler handler = ConfigFactory.createTypeHandler(byte[].class);
            byte[] decodedKey = (byte[]) handler.deserialize(key);
            // The decoded bytes are read as ISO-8859-1, one char per byte, and then passed to
            // ConfigUtils.readConvertProperties.
            key = ConfigUtils.readConvertProperties(new String(decodedKey, StandardCharsets.ISO_8859_1));
            byte[] decodedVal = (byte[]) handler.deserialize(val);
            val = ConfigUtils.readConvertProperties(new String(decodedVal, StandardCharsets.ISO_8859_1));
          }
          
          config.setObject(key, val);
        }
      }
    } catch (Exception e) {
      // The exception is logged and not rethrown, so a bad variable stops the loop but still
      // yields a configuration.
      CommonsCore.logException(e);
    }

    return config;
  }
  
  public String getSignatureValue() {
    try {
      // Null on any failure reading the element.
      return getElementValue("/license/signature");
    } catch (Exception e) {
      return null;
    }
  }
  
  public synchronized void setSignature(String signature) {
    try {
      Element sig = null;
      try {
        // try to get the signature element 
        sig = getElement("/license/signature");
        if (sig == null) {
          sig = new Element("signature");
          document.getRootElement().addContent(sig);
        }
      } catch (Exception e) {
        // Any failure while finding or creating the element leaves the document unchanged and is
        // not reported.
        return;
      }
      
      sig.setText(signature);
    } catch (Exception e) {
      // ignore exception
    }
  }
  
  /**
   * Computes the SHA-512 hash code for this license and optionally stores
   * it in the "signature" element.
   * 
   * @param store if <code>true</code>, stores the signature in the "signature" element
   * @return the signature
   */
  public String computeDigest(boolean store) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      
      // The serialization includes whatever signature element is present, so the digest depends on
      // it; storing a digest changes what a later call hashes.
      write(baos, "UTF-8");
      baos.flush();
      baos.close();
      
      // SHA-512 yields 64 bytes, each turned into text by Utils.toHex in order.
      MessageDigest md = MessageDigest.getInstance("SHA-512");
      md.update(baos.toByteArray());
      byte[] bytes = md.digest();
      
      StringBuilder tmp = new StringBuilder();
      for (byte b : bytes) {
        tmp.append(Utils.toHex(b, false));
      }
      // The digest is stored only after it has been computed, so the stored value does not cover
      // itself.
      if (store) {
        setSignature(tmp.toString());
      }

      return tmp.toString();
    } catch (Exception e) {
      // Null on any failure, including serialization errors; nothing is stored in that case.
      return null;
    }
  }
  
  /**
   * Returns the encoded form of this license.
   * 
   * @return the encoded form
   */
  public String getEncodedForm() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      
      write(baos, "UTF-8");
      baos.flush();
      baos.close();
      
      // Hashes the same UTF-8 serialization as computeDigest, through PgpHelper.sha1Hex; null on
      // any failure.
      return PgpHelper.sha1Hex(baos.toByteArray());
    } catch (Exception e) {
      return null;
    }
  }
}
