package com.lf.commons.mail;

import java.beans.Beans;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;

/**
 * The class <code>NetUtils</code> provides some useful network utility methods.
*/
public final class NetUtils {
	/**
	 * Public only so bean builders can create it at design time; any other call throws, which
	 * keeps this a static-only utility.
	 */
	public NetUtils() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Returns the local IP address.<br>
	 * 
	 * @return local IP address as a string or <code>null</code>.
	 */
	public static String getLocalIp() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
			byte[] ipAddr = addr.getAddress();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ipAddr.length; i++) {
				if (i > 0)
					sb.append(".");
				// Java bytes are signed, so masking with 0xFF prints 192 instead of -64. An IPv6
				// host yields sixteen dot-separated parts.
				sb.append(ipAddr[i] & 0xFF);
			}
			return sb.toString();
		} catch (UnknownHostException e) {
			// Returns null rather than throwing when the local host name cannot be resolved.
			return null;
		}
	}

	/**
	 * Returns the local host name.<br>
	 * 
	 * @return local host name as a string or <code>null</code>.
	 */
	public static String getLocalHostName() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
			return addr.getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * Returns the host name of the IP address.<br>
	 * 
	 * @param ipAddress
	 *            IP address to get host name from.
	 * @return host name as a string or <code>null</code>.
	 */
	public static String getHostNameOfIp(String ipAddress) {
		try {
			// Expects exactly four dotted parts. Fewer parts throw ArrayIndexOutOfBoundsException
			// and non-digits throw NumberFormatException; neither is caught here.
			String[] split = ipAddress.split("([\\.])");
			// The cast keeps only the low eight bits, so "256" becomes 0 rather than being
			// rejected.
			byte[] ipAddr = new byte[] { (byte) Integer.parseInt(split[0]),
					(byte) Integer.parseInt(split[1]),
					(byte) Integer.parseInt(split[2]),
					(byte) Integer.parseInt(split[3]) };
			InetAddress addr = InetAddress.getByAddress(ipAddr);
			// Does a reverse lookup, and falls back to the textual address when no name is found.
			return addr.getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * Returns the host IP address.<br>
	 * 
	 * @param host
	 *            host address to get IP from.
	 * @return IP address as a string or <code>null</code>.
	 */
	public static String getHostIp(String host) {
		try {
			// A null or empty host resolves to the loopback address, not to null.
			InetAddress addr = InetAddress.getByName(host);
			byte[] ipAddr = addr.getAddress();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ipAddr.length; i++) {
				if (i > 0)
					sb.append(".");
				sb.append(ipAddr[i] & 0xFF);
			}
			return sb.toString();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * Returns <code>true</code> if the host is reachable within the timeout,
	 * otherwise <code>false</code>.<br>
	 * 
	 * @param host
	 *            host address to check.
	 * @param timeoutInMS
	 *            timeout in milliseconds.
	 * @return host is reachable or not as a boolean.
	 */
	public static boolean isHostReachable(String host, int timeoutInMS) {
		// The request is logged at FINE before the lookup, so a hanging name resolution still
		// shows which host was asked.
		CommonsCore.logWithPrefix(Level.FINE, Utils.getCallingMethod(false) + ": host=" + host
				+ ", timeout=" + timeoutInMS);
		try {
			return ((InetAddress.getByName(host)).isReachable(timeoutInMS));
		} catch (Exception e) {
			// Resolution failures, I/O errors and a negative timeout all report false, the same as
			// an unreachable host.
			return false;
		}
	}

	/**
	 * Returns <code>true</code> if the connection to the internet has been
	 * established within the timeout, otherwise <code>false</code>.<br>
	 * The connection is accepted, when opening an InputStream on an Google URL
	 * is possible. <br>
	 * Example:<br>
	 * <pre><code>
		  if (NetUtils.isInternetAvailable(5000))
		    System.out.println("Internet is available");
		  else
		    System.out.println("Internet is NOT available");
	 * </code></pre>
	 * 
	 * @param timeoutInMS
	 *            timeout in milliseconds.
	 * @return internet is available or not as a boolean.
	 */
	public static boolean isInternetAvailable(final int timeoutInMS) {
		// The Vector is only a thread-safe flag: any element means success, and being empty after
		// the wait means failure.
		final Vector connected = new Vector(0);
		Runnable inetChecker = () -> {
                    try {
                        InputStream is;
                        URL url;
                        url = new URL("http://www.google.de");
                        is = url.openStream();
                        byte[] buf = new byte[10];
                        // Reading a few bytes proves that data arrived, not just that a connection
                        // opened.
                        is.read(buf);
                        is.close();
                        connected.addElement(true);
                    } catch (Exception ignore) {
                    }
            };
		// On the event dispatch thread the check runs inline, so the timeout is not applied and
		// the UI blocks until the network call returns.
		if (SwingUtilities.isEventDispatchThread())
			inetChecker.run();
		else {
			Thread t = new Thread(inetChecker, "[commons] Net Utils Internet Checker");
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			try {
				// After the timeout the checker thread keeps running. A late success can still add
				// an element, but this method has already read the flag.
				t.join(timeoutInMS);
			} catch (Exception ignore) { }
        }
		// Being empty means either a failure or no answer within timeoutInMS.
		return !connected.isEmpty();
	}

	/**
	 * Returns <code>true</code> if the specified href is an valid URL.<br>
	 * Example:<br>
	 * <pre><code>
		  if (NetUtils.isValidUrl(href))
		    System.out.println("Valid URL: " + href);
		  else
		    System.out.println("NOT an URL: " + href);
	 * </code></pre>
	 * 
	 * @param href
	 *            href to check.
	 * @return href is a valid URL or not as a boolean.
	 */
	public static boolean isValidUrl(String href) {
		try {
			// Only checks that the URL syntax and protocol are known; the target is not contacted.
			// A null href returns false.
			new URL(href);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
