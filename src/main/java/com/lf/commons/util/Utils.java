package com.lf.commons.util;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.installer.InstallerLauncher;
import com.lf.commons.web.WebStartHelper;

import java.awt.Desktop;
import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

public final class Utils
{
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
	
	@Translations(entries = { @TranslationEntry(key = "NUMBER_LOCALE", value = "US") })
	public Utils() throws InstantiationException
	{
		if (!Beans.isDesignTime())
		{
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	/**
	 * @param id   String
	 * @param keys Hashtable
	 * @return String
	 */
	public static String uniqueKey(String id, Hashtable keys)
	{
		//Init
		String keyIn = id;
		String keyOut = null;
		int nFactor;		
		String sCount;
		int idx;
		//Checks parameters
		if (keyIn == null || keys == null)
		{
			//Failure!
			return null;
		}
		
		//Calculates counter
		sCount = null;
		// Numbering starts at 2, so the first duplicate of "Name" becomes "Name (2)"; a key
		// already ending in "(n)" continues from n instead.
		nFactor = 2;
		
		StringTokenizer st = new StringTokenizer(keyIn, " ");
		while (st.hasMoreTokens())
		{
			sCount = st.nextToken();
		}
		
		keyOut = keyIn;
		if (sCount == null)
		{
			sCount = "";
		}
		// Only a last token such as "(3)" counts as a counter; "Name 3" or "Name(3)" keeps the
		// whole text as the base.
		if (sCount.matches("\\([0-9]+\\)"))
		{
			try
			{
				// The extra -1 drops the space before the counter: "Doc (3)" gives base "Doc".
				keyOut = keyIn.substring(0, keyIn.length() - sCount.length() - 1);
				// The substring skips the parentheses, so "Doc (3)" yields 3 and the first
				// candidate tried is "Doc (3)" itself, then "Doc (4)" if that is taken.
				nFactor = Integer.parseInt(keyIn.substring(keyIn.length() - sCount.length() + 1, keyIn.length() - 1));
			}
			catch (Exception ex)
			{
				//Failure!
				return null;
			}
		}

		// Ends only when a free key is found; the key set is finite, so the loop always
		// terminates.
		while (true)
		{
			keyIn = keyOut + " (" + nFactor + ")";
			if (keys.containsKey(keyIn))
			{
				nFactor++;
			}
			else
			{
				keyOut = keyIn;
				break;
			}
		}

		//Instruction
		return keyOut;
	}
	
	/**
	 * @param nLength long - size in bytes
	 * @return String - formatted file size: number + " KB" or " MB" or " GB" or " TB"
	 */
	public static String formatSize(long nLength)
	{
		return formatSize(nLength, "#.#", LocaleId.toLocale(CommonsCore.getInstance().getLocale()));
	}
	
	public static String formatSize(long nLength, String sPattern)
	{
		return formatSize(nLength, sPattern, LocaleId.toLocale(CommonsCore.getInstance().getLocale()));
	}	
	
	public static String formatSize(long nLength, String sPattern, Locale loc)
	{
		//Init
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(loc);			
		String sFormatted=null;
		
		df.applyPattern(sPattern);
		//Instructions
		if (Math.abs(nLength) < (Math.pow(1024, 2)))
		{			
			// Values under 1 MB are always shown in KB, so 512 bytes gives 0.5 KB and 0 bytes
			// gives 0 KB.
			sFormatted=df.format(nLength / Math.pow(1024, 1));
			// Keeps any positive size from reading as zero: with pattern "#.#", 20 bytes formats
			// to "0" and is shown as 0.1 KB instead.
			if(sFormatted.equals("0")&&(nLength>=1))sFormatted="0.1";			
			return sFormatted+ " KB";		
		}
		if (Math.abs(nLength) < (Math.pow(1024, 3)))
		{
			return df.format(nLength / Math.pow(1024, 2)) + " MB";		
		}
		if (Math.abs(nLength) < (Math.pow(1024, 4)))
		{
			return df.format(nLength / Math.pow(1024, 3)) + " GB";			
		}
		// At 1024^5 bytes or more, null is returned.
		if (Math.abs(nLength) < (Math.pow(1024, 5)))
		{
			return df.format(nLength / Math.pow(1024, 4)) + " TB";			
		}
		//Used incorrectly
		return null;		
	}	
	
	/**
	 * @param nLength long
	 * @return String
	 */
	public static String formatWholeKilobytes(long nLength)
	{
		//Init
		int nKilobytes;		
		//Instructions		
		nKilobytes=(int)Math.floor(nLength / Math.pow(1024, 1));
		//Instructions		
		if(nKilobytes == 0)
		{
			// Sizes under 1 KB round up to 1 KB rather than showing 0; a zero length also reports
			// 1 KB.
			if(nLength>=0)
			{
				nKilobytes=1;
			}
			else
			{
				// Negative values only reach this branch when the floor gives 0, which is not
				// possible for negative inputs; floor of -0.5 is -1.
				nKilobytes=-1;
			}
		}
		return nKilobytes+ " KB";
	}
	
	/**
	 * @param nLength long
	 * @param sPattern String
	 * @param loc Locale
	 * @return String
	 */
	public static String formatWithPattern(long nLength, String sPattern, Locale loc)
	{
		//Init
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(loc);			
					 
		df.applyPattern(sPattern);		
		//Instruction
		return df.format(nLength);			
	}	
	
	/**
	 * @param nLength long
	 * @param sPattern String
	 * @param loc Locale
	 * @return String
	 */
	public static String formatKilobytes(long nLength, String sPattern, Locale loc)
	{
		//Init
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(loc);			
		String sFormatted=null;		
		 
		df.applyPattern(sPattern);

		sFormatted=df.format(nLength / Math.pow(1024, 1));
		// Same zero guard as formatSize: a positive length under about 50 bytes is reported as
		// "0.1", not "0".
		if(sFormatted.equals("0")&&(nLength>=1))sFormatted="0.1";		
		
		//Instruction
		return sFormatted;			
	}
	
	/**
	 * @param nLength long
	 * @param sPattern String
	 * @param loc Locale
	 * @return String
	 */
	public static String formatMegabytes(long nLength, String sPattern, Locale loc)
	{
		//Init
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(loc);			
				
		df.applyPattern(sPattern);
		
		//Instruction
		return df.format(nLength / Math.pow(1024, 2));			
	}
	
	/**
	 * @param nLength long
	 * @param sPattern String
	 * @param loc Locale
	 * @return String
	 */
	public static String formatGigabytes(long nLength, String sPattern, Locale loc)
	{
		//Init
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(loc);			
				
		df.applyPattern(sPattern);
		
		//Instruction
		return df.format(nLength / Math.pow(1024, 3));			
	}
	
	/**
	 * @param nLength long
	 * @param sPattern String
	 * @param loc Locale
	 * @return String
	 */
	public static String formatTerabytes(long nLength, String sPattern, Locale loc)
	{
		//Init
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(loc);			
				
		df.applyPattern(sPattern);
		
		//Instruction
		return df.format(nLength / Math.pow(1024, 4));			
	}	
	
	/**
	 * @return String
	 */
	public static String getUserHome()
	{
		return System.getProperty("user.home");
	}

	/**
	 * @return String
	 */
	public static String getUserName()
	{
		return System.getProperty("user.name");
	}
	
	public static boolean arrayEquals(Object obj1, Object obj2)
	{
		//Init
		boolean result=false;
		
		//Obvious conditions
		if(!obj1.getClass().getName().equals(obj2.getClass().getName()))
		{
			return false;
		}
		if(!obj1.getClass().isArray())
		{
			return false;
		}
		//Arrays of arrays: compare element arrays recursively
		if(obj1.getClass().getName().startsWith("[["))
		{
			// Class names already matched, so both arguments are arrays of the same shape at this
			// level.
			if(Array.getLength(obj1)!=Array.getLength(obj2))
			{
				return false;
			}
			for(int i=0;i<Array.getLength(obj1);i++)
			{
				result=arrayEquals(Array.get(obj1,i),Array.get(obj2,i));
				if(!result)
				{
					return false;
				}
			}
		}
		//Single level arrays: compare elements by equals
		else
		{
			if(Array.getLength(obj1)!=Array.getLength(obj2))
			{
				return false;
			}
			for(int i=0;i<Array.getLength(obj1);i++)
			{
				// A null element in obj1 throws NullPointerException here; primitive elements are
				// boxed by Array.get and compared by value.
				if(!Array.get(obj1,i).equals(Array.get(obj2,i)))
				{
					return false;
				}
			}
		}
		//The same
		return true;
	}
	
	public static boolean nullSafeArrayEquals(Object obj1, Object obj2)
	{
		//Obvious conditions
		if(obj1==null&&obj2==null)
		{
			return true;
		}
		if(obj1==null||obj2==null)
		{
			return false;
		}
		if(!obj1.getClass().getName().equals(obj2.getClass().getName()))
		{
			return false;
		}
		if(!obj1.getClass().isArray())
		{
			return false;
		}
		
		//Arrays of arrays: compare element arrays recursively
		if(obj1.getClass().getName().startsWith("[["))
		{
			if(Array.getLength(obj1)!=Array.getLength(obj2))
			{
				return false;
			}
			for(int i=0;i<Array.getLength(obj1);i++)
			{
				// Nested levels go through arrayEquals, so null inner arrays still throw.
				if(!arrayEquals(Array.get(obj1,i),Array.get(obj2,i)))
				{
					return false;
				}				
			}
		}
		//Single level arrays: compare elements by equals
		else
		{
			if(Array.getLength(obj1)!=Array.getLength(obj2))
			{
				return false;
			}
			for(int i=0;i<Array.getLength(obj1);i++)
			{
				if(!Array.get(obj1,i).equals(Array.get(obj2,i)))
				{
					return false;
				}
			}
		}
		//The same
		return true;
	}
	
	public static Object appendElement(Object dest, Object data)
	{
		//Init
		Object result;
		Class clNewType=null;
		//Argument's data type
		if(!dest.getClass().isArray())
		{
			throw new IllegalArgumentException("First parameter must be an array");
		}
		// Wrapper types are mapped to primitives on both sides so an Integer can be appended to an
		// int[] and vice versa.
		clNewType=dest.getClass().getComponentType();
		if(!clNewType.isPrimitive())
		{
			clNewType=toPrimitiveClass(clNewType);
		}
		//Data checks
		if(data!=null)
		{
			Class clPrimitiveClass;
			clPrimitiveClass=data.getClass();			
			if(!clPrimitiveClass.isPrimitive()&&clNewType.isPrimitive())
			{
				clPrimitiveClass=toPrimitiveClass(clPrimitiveClass);
			}
			// For reference arrays this is a plain subtype check, e.g. a String fits an Object[]
			// but an Object does not fit a String[].
			if(!clNewType.isAssignableFrom(clPrimitiveClass))
			{
				String sMsg="Incompatible data types: "+clNewType.getName()+" != "+clPrimitiveClass.getName();				
				throw new IllegalArgumentException(sMsg);
			}
		}		
		//Create another data, bigger to store more elements, 
		result=Array.newInstance(dest.getClass().getComponentType(), Array.getLength(dest)+1);
		//Copy original array into result array
		System.arraycopy(dest, 0, result, 0, Array.getLength(dest));
		//Append element into last position of result array 
		Array.set(result, Array.getLength(dest), data);
		//The same
		return result;
	}
	
	public static Object prependElement(Object dest, Object data)
	{
		//Init
		Object result;
		Class clNewType=null;
		//Arguments (dest & data) data type
		if(!dest.getClass().isArray())
		{
			throw new IllegalArgumentException("First parameter must be an array");
		}
		clNewType=dest.getClass().getComponentType();
		if(!clNewType.isPrimitive())
		{
			clNewType=toPrimitiveClass(clNewType);
		}
		//Data checks
		if(data!=null)
		{
			Class clPrimitiveClass;
			clPrimitiveClass=data.getClass();			
			if(!clPrimitiveClass.isPrimitive()&&clNewType.isPrimitive())
			{
				clPrimitiveClass=toPrimitiveClass(clPrimitiveClass);
			}
			if(!clNewType.isAssignableFrom(clPrimitiveClass))
			{
				String sMsg="Incompatible data types: "+clNewType.getName()+" != "+clPrimitiveClass.getName();				
				throw new IllegalArgumentException(sMsg);
			}
		}		
		//Create another data, bigger to store more elements, 
		result=Array.newInstance(dest.getClass().getComponentType(), Array.getLength(dest)+1);
		//Copy original array into result array
		System.arraycopy(dest, 0, result, 1, Array.getLength(dest));
		//Insert element into first position of result array 
		Array.set(result, 0, data);
		//The same
		return result;
	}
	
	/** Check the array has the given element in terms of equals
	 * @param data element to look for
	 * @param src source array (to iterate its element)
	 */
	public static boolean arrayContains(Object data, Object src)
	{
		//Init
		Object curr=null;
		
		if(!src.getClass().isArray())
		{
			//At this case the original is incorrect
			return false;	
		}
		for(int i=0;i<Array.getLength(src);i++)
		{
			curr=Array.get(src, i);
			// Null elements are skipped, so searching for null always returns false.
			if(curr!=null)
			{
				if(curr.equals(data))
				{
					return true;
				}
			}
		}		
		//Not found
		return false;
	}
	
	public static Class toPrimitiveClass(Class clNonPrimitive)
	{
		if(clNonPrimitive.equals(Boolean.class))
		{
			return Boolean.TYPE;
		}
		if(clNonPrimitive.equals(Byte.class))
		{
			return Byte.TYPE;
		}
		if(clNonPrimitive.equals(Character.class))
		{
			return Character.TYPE;
		}
		if(clNonPrimitive.equals(Short.class))
		{
			return Short.TYPE;
		}
		if(clNonPrimitive.equals(Integer.class))
		{
			return Integer.TYPE;
		}
		if(clNonPrimitive.equals(Long.class))
		{
			return Long.TYPE;
		}
		if(clNonPrimitive.equals(Float.class))
		{
			return Float.TYPE;
		}
		if(clNonPrimitive.equals(Double.class))
		{
			return Double.TYPE;
		}
		if(clNonPrimitive.equals(Void.class))
		{
			return Void.TYPE;
		}
		//Probably not primitive
		return clNonPrimitive;
	}
	
	/**
	 * @param bIncludePackage boolean
	 * @return String
	 */
	public static String getCallingMethod(boolean bIncludePackage)
	{
		//Init
		boolean bDelegated = false;
		StackTraceElement stack[] = null;
		String sCaller = "n/a";
		String sClzName = null;
		String sMethodName = null;
		
		stack = Thread.currentThread().getStackTrace();
		// The frame after the first Utils frame is taken, so when called directly from outside
		// Utils this yields the caller of getCallingMethod.
		for (StackTraceElement caller : stack)
		{
			//Prepare
			sClzName = caller.getClassName();
			sMethodName = caller.getMethodName();

			if (bDelegated)
			{	
				if (bIncludePackage)
				{
					sCaller = sClzName + "." + sMethodName + "()";
				}
				else
				{
					// lastIndexOf returns -1 for classes in the default package, so the full name
					// is kept.
					sCaller = sClzName.substring(sClzName.lastIndexOf('.') + 1) + "." + sMethodName + "()";
				}
				break;
			}

			if (sClzName.equals(Utils.class.getName()))
			{
				bDelegated = true;			
			}
		}

		return sCaller;
	}
	
	/**
	 * @param bIncludePackage boolean
	 * @return String
	 */
	public static String getDirectCallerMethod(boolean bIncludePackage)
	{
		//Init
		boolean bDelegated = false;
		StackTraceElement stack[] = null;
		String sCaller = "n/a";
		String sClzName = null;
		String sMethodName = null;
		
		stack = Thread.currentThread().getStackTrace();
		// Skips one extra frame past the first Utils frame, naming the caller of the method that
		// called this one; "n/a" when the stack is too short.
		for (int i = 0; i < stack.length - 1; i++)
		{
			//Prepare
			sClzName = stack[i].getClassName();
			if (bDelegated)
			{
				i = i + 1;
				if (i < stack.length - 1)
				{
					sClzName = stack[i].getClassName();
					sMethodName = stack[i].getMethodName();
					if (bIncludePackage)
					{
						sCaller = sClzName + "." + sMethodName + "()";
					}
					else
					{
						sCaller = sClzName.substring(sClzName.lastIndexOf('.') + 1) + "." + sMethodName + "()";
					}
				}
				break;
			}

			if (sClzName.equals(Utils.class.getName()))
			{
				bDelegated = true;
			}
		}

		return sCaller;
	}	

	
	public static boolean isWindows()
	{
		//Init
		String sOsName=null;
		
		sOsName=System.getProperty("os.name");
		//Instruction
		return sOsName.replaceFirst("(.*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*)", "").length()<sOsName.length();
	}
		
	/**
	 * @return boolean
	 */
	public static boolean isMacOs()
	{
		//Init
		String sOsName=null;
		
		sOsName=System.getProperty("os.name");
		//Instruction
		return sOsName.replaceFirst("([Mm][Aa][Cc][ ][Oo][Ss][ ][Xx])", "").length()<sOsName.length();
	}	
	
	/**
	 * @return boolean
	 */
	public static boolean isLinux()
	{
		//Init
		String sOsName=null;
		
		sOsName=System.getProperty("os.name");
		//Instruction
		return sOsName.replaceFirst("([Ll][Ii][Nn][Uu][Xx])", "").length()<sOsName.length();
	}
	
	/**
	 * @return boolean
	 */
	public static boolean isSolaris()
	{
		//Init
		String sOsName=null;
		
		sOsName=System.getProperty("os.name");
		//Instruction
		return sOsName.replaceFirst("([Ss][Uu][Nn][Oo][Ss])", "").length()<sOsName.length();
	}	

	/**
	 * @return boolean
	 */
	public static boolean isStandalone()
	{
		return !InstallerLauncher.isModuleLaunchable()&&!WebStartHelper.isRestartable();
	}
	
	public static int toUnsignedInt(byte b)
	{
		// Yields 0..255; e.g. byte -1 gives 127 + 128 = 255.
		return (b&0x7f)+(b<0?128:0);
	}
	
	public static String toHex(byte b, boolean upperCase)
	{
		//Init
		int n;
		
		//Init
		n = (b & 0x7f) + (b < 0 ? 128 : 0);
		//Instruction
		return (n < 16 ? "0" : "") + (upperCase ? Integer.toHexString(n).toUpperCase() : Integer.toHexString(n));

	}
	/**
	 * @param data byte[]
	 * @param upperCase boolean
	 * @return String
	 */
	public static String bytesToHex(byte data[], boolean upperCase)
	{
		//Init
		StringBuilder sb;
		
		sb=new StringBuilder(data.length<<1);
		//Instruction
		for(byte b:data)
		{
			sb.append(toHex(b,upperCase));
		}		
		
		return sb.toString();
	}
	/**
	 * @param data byte[]
	 * @param upperCase boolean
	 * @return String
	 */
	public static String bytesToSpacedHex(byte data[], boolean upperCase, boolean bFormatOutput)
	{
		//Init
		StringBuilder sb;
		
		sb=new StringBuilder(data.length<<1);
		//Instruction
		for(int i=0;i<data.length;i++)
		{
			// With bFormatOutput set, bytes are separated by single spaces: "0a ff 01".
			if(bFormatOutput&&(i>0))
			{
				sb.append(' ');
			}
			sb.append(toHex(data[i],upperCase));
		}		
		return sb.toString();
	}	

	public static byte[] hexToBytes(String hexData)
	{
		//Init
		char[] chars;
		byte[] data;
		int wArray;
		int msb;
		int lsb;
		
		//Init
		chars=hexData.toCharArray();
		//Instruction
		try
		{
			// An odd trailing character is ignored.
			wArray=chars.length/2;
			data=new byte[wArray];
			for(int i=0;i<wArray;i++)
			{
				// Character.digit returns -1 for non-hex characters, which gives wrong bytes
				// rather than an exception.
				msb=Character.digit(chars[i<<1],16);
				lsb=Character.digit(chars[(i<<1)+1],16);
				lsb=(msb<<4)|lsb;
				// Maps 128..255 onto the signed byte range; e.g. "ff" gives 255 - 256 = -1.
				if(lsb>127)
				{
					lsb-=256;
				}
				data[i]=(byte)lsb;
				
			}
			return data;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	public static long parseByteSize(String formatted)
	{
		//Init
		String pattern="([ ]*[0-9]+[ ]*[KMGT]?[ ]*)";
		String text;
		
		//Error checks
		if(!formatted.replaceFirst(pattern, "").isEmpty())
		{
			throw new IllegalArgumentException("Wrong format, must apply to "+pattern);
		}
		//Init
		text=formatted.replaceAll("([ ]+)", "");
		if(text.endsWith("K"))
		{
			// Shifts by 10 per unit step: "4K" gives 4096, "1G" gives 1073741824; large values
			// overflow silently.
			return(long)(Long.parseLong(text.substring(0,text.length()-1))<<10);
		}
		else
		{
			if(text.endsWith("M"))
			{
				return(long)(Long.parseLong(text.substring(0,text.length()-1))<<20);
			}
			else
			{
				if(text.endsWith("G"))
				{
					return(long)(Long.parseLong(text.substring(0,text.length()-1))<<30);
				}
				else
				{
					if(text.endsWith("T"))
					{
						return(long)(Long.parseLong(text.substring(0,text.length()-1))<<40);
					}
					else
					{
						return Long.parseLong(text);
					}
				}
			}
		}
	}	
	
	/** @return boolean
	 */
	public static boolean isNotStandalone()
	{
		return WebStartHelper.isRestartable()||InstallerLauncher.isModuleLaunchable();
	}
	
	/**
	 * @param nValue long
	 * @return String
	 */
	public static String formatNumber(long nValue)
	{
		// The locale comes from the NUMBER_LOCALE translation entry, "US" by default.
		return NumberFormat.getNumberInstance(new Locale(CommonsCore.getText(Utils.class, "NUMBER_LOCALE"))).format(nValue);
	}
	
	/**
	 * @param src Class
	 * @param sMethodName String
	 * @return boolean
	 */
	public static boolean isCalledFrom(Class src, String sMethodName)
	{
		//Init
		String sSignature;
		String sRawSignature;
		StackTraceElement vStack[];
		
		//Init
		sSignature=src.getName()+"."+sMethodName;
		vStack=Thread.currentThread().getStackTrace();		
		// Searches the whole current stack for the class and method; overloads of the method are
		// not told apart.
		for(int i=vStack.length-1;i>=0;i--)
		{
			sRawSignature=vStack[i].getClassName()+"."+vStack[i].getMethodName();
			if(sRawSignature.equals(sSignature))
			{
				//Found
				return true;
			}
		}
		//Not found
		return false;
	}
	
	/**
	 * @param src Class
	 * @return boolean
	 */
	public static boolean isClassOnStack(Class src)
	{
		//Init
		String sClassName;
		StackTraceElement vStack[];
		
		//Init
		sClassName=src.getName();
		vStack=Thread.currentThread().getStackTrace();		
		for(int i=vStack.length-1;i>=0;i--)
		{
			if(vStack[i].getClassName().equals(sClassName))
			{
				//Found
				return true;
			}
		}
		//Not found
		return false;
	}	
	
	/**
	 * @param text String
	 * @return boolean
	 */
	public static boolean isInteger(String text)
	{
		try
		{
			// Accepts only what Integer.parseInt accepts: no spaces, no grouping separators; null
			// returns false.
			Integer.parseInt(text);
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * @param text String
	 * @return boolean
	 */
	public static boolean isLong(String text)
	{
		try
		{
			Long.parseLong(text);
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	public static Integer parseIntOrNull(String text)
	{
		//Init
		Integer vInt;
		
		try
		{
			// A null text also lands in NumberFormatException and returns null.
			vInt=Integer.parseInt(text);
			//Instruction		
			return vInt;
		}
		catch(NumberFormatException ex)
		{
			return null;
		}
	}
	
	/**
	 * @param url String
	 */
	public static void browseUrl(String url)
	{
		if (url == null)
		{
			CommonsCore.logWithPrefix(Level.WARNING, "Desired URL " + url + " is invalid and cannot be browsed");
			return;
		}
		if (url.startsWith("javahelp://"))
		{
			try
			{
				CommonsCore.clearCacheValue(url);
				return;
			}
			catch (Exception ex)
			{
				CommonsCore.logWithPrefix(Level.WARNING, "Help system ID \"" + url + "\" is invalid");
			}
		}
		else
		{
			if (url.startsWith("dummy://"))
			{
				return;
			}
		}

		try
		{
			if (Desktop.isDesktopSupported())
			{
				Desktop.getDesktop().browse(new URI(url));
			}
		}
		catch (Exception ex)
		{			
		}
	}

	/**
	 * @param source Hashtable
	 * @param data Object
	 * @return Object
	 */
	public static Object findKeyByValue(Hashtable source, Object data)
	{
		//Init
		Object keyOut;
		Object currData;
		Enumeration enumParticipants=null;
		
		//Let's find
		enumParticipants=source.keys();
		while(enumParticipants.hasMoreElements())
		{
			keyOut=enumParticipants.nextElement();
			currData=source.get(keyOut);
			// Compares by identity, not equals; the first matching key in Hashtable order is
			// returned.
			if(currData==data)
			{ 
				return keyOut;
			}
		}
		
		return null;
	}
	
	public static boolean nullSafeEquals(Object object1, Object object2)
	{
		// True when both are null or object1.equals(object2).
		return (object1!=null&&object1.equals(object2))||(object1==null&&object2==null);
	}
	
	public static void moveElementUp(Vector vector, Object element)
	{
		//Init
		int nPos;
		
		if(!vector.contains(element))return;
		//Instruction
		nPos=vector.indexOf(element);	
		if(nPos>=1)
		{
			// removeElement drops the first equal element, which indexOf has just located.
			vector.removeElement(element);
			vector.insertElementAt(element, nPos-1);
		}
	}
	
	public static void moveElementDown(Vector vector, Object element)
	{
		//Init
		int nPos;
		
		if(!vector.contains(element))return;
		//Instruction
		nPos=vector.indexOf(element);
		// Moving the next element up swaps it with this one, moving this element down one place.
		if(nPos<(vector.size()-1))Utils.moveElementUp(vector, vector.elementAt(nPos+1));
	}	
	
	/**
	 * Remove all null elements from array
	 */
	public static Object removeNullElements(Object array)
	{
		//Init
		Object result;
		Class clNewType;
		Object element;
		
		//Verifies& Init
		if(!array.getClass().isArray())
		{
			throw new IllegalArgumentException("Parameter must be an array");
		}		
		clNewType=array.getClass().getComponentType();
		if(!clNewType.isPrimitive())
		{
			clNewType=Utils.toPrimitiveClass(clNewType);
		}
		// Wrapper component types become primitive, so an Integer[] input returns an int[].
		result=Array.newInstance(clNewType, 0);
		//Let's iterate
		for(int i=0;i<Array.getLength(array);i++)
		{
			element=Array.get(array,i);
			if(element==null)
			{
				continue;
			}
			result=Utils.appendElement(result, element);
		}
		//Instruction
		return result;
	}
	
	public static Object[] copyToArray(Vector vector, Object[] out)
	{
		//Instruction
		for(int i=0, nSize=vector.size();i<nSize;i++)out[i]=vector.elementAt(i);
		return out;
	}
	
	public static Vector toVector(Object data[])
	{
		//Init
		Vector vOut;
		
		//Instruction
		vOut=new Vector(data.length);
		for(Object o:data)
		{
			vOut.addElement(o);
		}
		//The same
		return vOut;
	}

	public static String getStackTraceText(Exception ex, String sCharSet)
	{
		try
		{
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			PrintStream ps=new PrintStream(baos);
			ex.printStackTrace(ps);
			ps.flush();
			ps.close();
			baos.flush();
			baos.close();
			return baos.toString(sCharSet);			
		}
		catch(Exception e)
		{
			CommonsCore.logException(e);
		}
		return null;
	}
	
	public static int indexOfElement(Object data, Object src)
	{
		//Init
		Object curr=null;
		
		if(!src.getClass().isArray())
		{
			//At this case the original is incorrect
			return -1;	
		}
		for(int i=0;i<Array.getLength(src);i++)
		{
			curr=Array.get(src, i);
			if(curr!=null)
			{
				if(curr.equals(data))
				{
					return i;
				}
			}
		}
		//Not found
		return -1;
	}
	
	/** nFrom: including, nTo: excluding
	 * @param array Object
	 * @param nFrom int
	 * @param nTo int
	 * @return Object
	 */
	public static Object copyRange(Object array, int nFrom, int nTo)
	{
		//Init
		Object result;
	
		//Verifies& Init
		if(!array.getClass().isArray())
		{
			throw new IllegalArgumentException("First parameter must be an array");
		}
		//Instructions		
		result=Array.newInstance(array.getClass().getComponentType(), (nTo-nFrom));
		System.arraycopy(array, nFrom, result, 0, nTo-nFrom);
		//The same
		return result;
	}
	
	/**
	 * @param one Vector
	 * @param another Vector
	 * @return boolean
	 */
	public static boolean vectorsEqual(Vector one, Vector another)
	{		 
		//Prepare
		if(one.size()!=another.size())return false;		
		//Let's iterate
		for(int i=0, nSize=one.size();i<nSize;i++)if(!one.elementAt(i).equals(another.elementAt(i)))return false;
		
		//The same
		return true;
	}
	
	/**
	 * @param one List
	 * @param another List
	 * @return boolean
	 */
	public static boolean listsEqual(List one, List another)
	{		 
		//Prepare
		if(one.size()!=another.size())return false;		
		//Let's iterate
		for(int i=0, nSize=one.size();i<nSize;i++)if(!one.get(i).equals(another.get(i)))return false;
		
		//The same
		return true;
	}
	
	public static boolean isJavaVersion(String sVersionPattern)
	{
		try
		{
			//Instruction
			return System.getProperty("java.version", "").matches(sVersionPattern);
		}
		catch(Exception ex)
		{
			CommonsCore.logException(ex);
		}		

		return false;
	}
	
	public static int getJavaMajorVersion()
	{
		//Init
		String sVersion;
		
		try
		{
			//Init
			sVersion = System.getProperty("java.version", "");
			//Instruction			
			if(sVersion.startsWith("1."))
			{			
				return Integer.parseInt(com.lf.commons.util.ApplicationInfo.getMinorVersion(sVersion));
			}
			else
			{
				return Integer.parseInt(com.lf.commons.util.ApplicationInfo.getMajorVersion(sVersion));
			}
		}
		catch(Throwable th)
		{
			//Failed
			return-1;
		}
	}

	/** The path ending with the separator (a folder path); "a/b" gives "a/b/". */
	public static String buildPath(String path, String separator)
	{
		return path.endsWith(separator) ? path : path + separator;
	}

	/** The folder path one level up, ending with the separator; "a/b/c/" gives "a/b/", "c" gives "". */
	public static String upOneDir(String path, String separator)
	{
		String trimmed = path.endsWith(separator) ? path.substring(0, path.length() - separator.length()) : path;
		int i = trimmed.lastIndexOf(separator);
		return i >= 0 ? trimmed.substring(0, i + separator.length()) : "";
	}

	/**
	 * The leading part of the path that the prefix covers (the prefix as written in the path), with
	 * its trailing separator only when keepSeparator is true; the whole path when it does not start
	 * with the prefix. "a/b/c.txt" with prefix "a/b/" gives "a/b".
	 */
	public static String extractSubtract(String path, String prefix, char separator, boolean keepSeparator)
	{
		String part = path.startsWith(prefix) ? path.substring(0, prefix.length()) : path;
		if (!keepSeparator)
			while (part.length() > 1 && part.charAt(part.length() - 1) == separator)
				part = part.substring(0, part.length() - 1);
		return part;
	}

	/** The folder name without surrounding blanks and trailing '/' or '\\' (a root "/" stays). */
	public static String trimFolderName(String name)
	{
		if (name == null)
			return null;
		String trimmed = name.trim();
		while (trimmed.length() > 1 && (trimmed.endsWith("/") || trimmed.endsWith("\\")))
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		return trimmed;
	}
}
