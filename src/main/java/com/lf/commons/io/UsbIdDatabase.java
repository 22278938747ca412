package com.lf.commons.io;

import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;

/**
 * Supplies information about individual vendors and devices identified by vendor- and
 * device-IDs. <BR>
 * Uses {@link FormatProperties}-objects for holding information.
 */
public class UsbIdDatabase {

  /** Vendor names by vendor-ID */
  protected FormatProperties vendors;
  /** Device names by "vendorID_deviceID" */
  protected FormatProperties devices;
  /** Name of the resource holding the IDs */
  protected String resourceName = UsbIdDatabaseProvider.RESOURCE_NAME;
  
  public UsbIdDatabase() {

    super();
    load();
  } // UsbIdDatabase()

  /**
   * Loads the supported vendor and device information into memory.
   */
  protected void load() {

    vendors = new FormatProperties(0);
    devices = new FormatProperties(0);
    // Vendor lines begin with four lowercase hex digits; device lines begin with one tab and then
    // four.
    String VEN_PATTERN = "^([0-9a-f]{4})";
    String DEV_PATTERN = "^([\t][0-9a-f]{4})";
    String currentVendor = null;
    try (
      InputStream regionTable = ResourceLocator.class.getResourceAsStream(resourceName);
      LineNumberReader reader =
        new LineNumberReader(new InputStreamReader(regionTable, 
          String.valueOf(StandardCharsets.ISO_8859_1)));)
    {
      String line;
      while ((line = reader.readLine()) != null) {
        // Skips comments, class lines starting with "C " and lines indented two tabs, keeping only
        // vendor and device lines.
        if (line.trim().isEmpty() 
          || line.startsWith("#") 
          || line.startsWith("C ") 
          || line.startsWith("\t\t"))
          continue; // 'uninteresting' lines
        if (line.startsWith("\t")) { // devices
          String deviceID = StringUtils2.extractGroup(line, DEV_PATTERN);
          // The name starts after the tab and four hex digits, that is at index 5; vendor names
          // start at index 4.
          String deviceName = line.length() > 5 ? line.substring(5).trim() : null;
          // Devices met before any vendor line are dropped because they could not be keyed.
          if (deviceID == null || deviceName == null 
              || deviceName.trim().isEmpty() || currentVendor == null)
            continue;
          // Keys take the form "vendor_device", for example "abcd_0123", in the same shape
          // getDeviceName builds.
          devices.put(currentVendor + "_" + deviceID.trim(), deviceName.trim());
        } else { // vendors
          String vendorID = StringUtils2.extractGroup(line, VEN_PATTERN);
          String vendorName = line.length() > 4 ? line.substring(4).trim() : null;
          if (vendorID == null || vendorName == null || vendorName.trim().isEmpty())
            continue;
          currentVendor = vendorID;
          vendors.put(currentVendor, vendorName.trim());
        }
      }
    } catch (Exception ex) {
      CommonsCore.logException(ex);
      // A missing resource or read failure makes construction fail instead of leaving the tables
      // partly filled.
      throw new RuntimeException("Resource file could not be imported!");
    }
  } // load()
  
	/*
	 @see java.lang.Object#finalize()
	*/
	@Override
	protected void finalize()
		throws Throwable {
		
		super.finalize();
		if(vendors != null) 
			vendors.clear();
		if(devices != null) 
			devices.clear();
	} // finalize()

  /**
   * 
   * @param vendorID the vendor-ID
   * @return the vendor's name, or <CODE>null</CODE> if unknown
   */
  public String getVendorName(String vendorID) {

    return (String) vendors.get(vendorID);
  }

  /**
   * 
   * @param vendorID the vendor-ID
   * @param deviceID the device-ID
   * @return the device's name, or <CODE>null</CODE> if unknown
   */
  public String getDeviceName(String vendorID, String deviceID) {

    // IDs must be four lowercase hex digits, exactly as stored; other spellings find nothing.
    return (String) devices.get(vendorID + "_" + deviceID);
  }

} // class UsbIdDatabase
