/*
 * Static helpers for HTTP exchanges over URLConnection: POST, PUT, DELETE and GET calls that
 * buffer the whole response into a byte array, variants that return the open response stream, and
 * calls that write a MessageHandler and pick a reply parser by class name. The request helpers,
 * apart from the ping check, store the first exception and rethrow it from their finally block as
 * an HttpResponseException, so a failure reaches the caller as that exception rather than as a
 * null result. On a 401 with a display available, the auth variants ask for credentials and call
 * themselves again. Servlet-side helpers copy, print and parse request parameters, headers and
 * multipart bodies. Two private builders turn embedded compressed configuration data into template
 * lists for showTemplateDialog.
 */
package com.lf.commons.web;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.db.DBUtils;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.dialog.custom.WebRequestCustom;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ByteUtils;
import com.lf.commons.io.FileUtils;
import com.lf.commons.message2.PingMessage;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import jakarta.servlet.http.HttpServletRequest;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.swing.JDialog;

import org.apache.commons.fileupload.MultipartStream;

public class WebServiceUtils
{

	/**
	 * Texts looked up later through WebConfig.getClassText with this class as the key owner:
	 * dialog titles, subtitles, the Close label and product display names.
	 */
	@Translations(entries = {
		@TranslationEntry(key = "FS_TITLE",         value = "Simulate FastSpring Purchase"),
		@TranslationEntry(key = "FS_SUBTITLE",      value = "Please choose a product and adjust notification message"),
		@TranslationEntry(key = "DIALOG_CLOSE",     value = "Close"),
		@TranslationEntry(key = "LF_PRODUCT_BATTMAN", value = "Battery Manager"),
		@TranslationEntry(key = "LF_PRODUCT_DIGEST", value = "Data Digester"),
		@TranslationEntry(key = "LF_PRODUCT_PREMIUM", value = "Premium Support"),
		@TranslationEntry(key = "LF_PRODUCT_VFSLIB", value = "VFSLib"),
		@TranslationEntry(key = "PWD_TITLE", value = "Connection requires authentication"),
		@TranslationEntry(key = "PWD_SUBTITLE", value = "Please enter username and password"),
		@TranslationEntry(key = "TRIAL_TITLE", value = "Simulate Trial License"),
		@TranslationEntry(key = "TRIAL_SUBTITLE", value = "Please choose a product and adjust form data")
	})
	public WebServiceUtils() throws InstantiationException {
		// Construction succeeds only in a visual design-time environment; everywhere else it
		// throws, so the static methods are the only normal entry point.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public static boolean isTomcat()
	{
		// The check rests only on whether the catalina.home system property is set; its value is
		// never read.
		return System.getProperty("catalina.home") != null;
	}

	/**
	 * Any I/O error is swallowed, so the caller cannot tell whether the file was written.
	 */
	public static void writeFile(String pathname, byte[] data) {
		try {
			FileOutputStream fOut = new FileOutputStream(new File(pathname));
			fOut.write(data);
			fOut.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns true only when the reply is an armed, valid PingMessage that echoes the sent content
	 * exactly; any exception, including the HttpResponseException from postMessage, gives false.
	 */
	public static boolean pingWebService2(URL url, String validation) {
		if (url == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		CommonsCore.logMessage(Level.FINE, "pingWebService(): " +  url);
		try {
			// A null validation is sent as an empty string, so the echoed content must then be
			// empty as well.
			if (validation == null)
				validation = "";
			MessageHandler msgFrom = new PingMessage("1.0", validation);
			// Charset.toString yields the charset name, so "ISO-8859-1" is passed as the encoding
			// name.
			byte[] result = postMessage(url, msgFrom, String.valueOf(StandardCharsets.ISO_8859_1));
			MessageHandler msgTo = new PingMessage();
			msgTo.read(new ByteArrayInputStream(result));
			if (!msgTo.isArmed() || !msgTo.isValid())
				return false;
			String content = ((PingMessage)msgTo).getContent();
			if (content == null || !content.equals(validation))
				return false;
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Posts rawdata and returns the whole response body; despite its name, requestMethod is sent
	 * as the Content-Type header.
	 */
	public static byte[] postWithAuth(String webServiceUrl, byte[] rawdata, String user, String password, Component parent, String requestMethod) throws HttpResponseException
	{
		if (webServiceUrl == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		if (rawdata == null)
			throw new IllegalArgumentException("Invalid rawdata parameter");
		CommonsCore.logMessage(Level.FINE, "callWebServiceByPOST(): " +  webServiceUrl);

		OutputStream out = null;
		InputStream in = null;
		URLConnection conn = null;
		Exception ex = null;
		try {
			// a trust:// URL is fetched via https accepting any certificate and host name
			final boolean trustCertificates = webServiceUrl.startsWith("trust://");
			URL url = new URL(webServiceUrl.replaceFirst("(^trust://)", "https://"));
			conn = url.openConnection();
			// Credentials are attached only when both user and password are non-null and the
			// connection is HTTP(S).
			if (user != null && password != null && conn instanceof HttpURLConnection)
				((HttpURLConnection)conn).setAuthenticator(new BasicAuthenticator(user, password));
			if (trustCertificates && conn instanceof HttpsURLConnection) {
				TrustAllManager manager = new TrustAllManager();
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, new TrustManager[] { manager }, null);
				((HttpsURLConnection)conn).setSSLSocketFactory(sc.getSocketFactory());
				((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				 });
			}
			// Writing the body first and only then calling getInputStream makes the connection
			// send the request as a POST.
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if (requestMethod != null)
				conn.setRequestProperty("Content-Type", requestMethod);
			out = conn.getOutputStream();
			out.write(rawdata, 0, rawdata.length);
			in = conn.getInputStream();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int rLen;
			while((rLen = in.read(buffer)) != -1)
				bOut.write(buffer, 0, rLen);
			bOut.flush(); bOut.close();
			return bOut.toByteArray();
		} catch (Exception e) {
			ex = e;
			// The 401 case is detected by matching the message text of the exception the
			// connection throws, not by reading the response code.
			if (StringUtils2.matches(e.getMessage(), "(^Server returned HTTP response code: 401.*$)")) {
				// Without a display no dialog can be shown, so a 401 then falls through to the
				// exception thrown in finally.
				if (!GraphicsEnvironment.isHeadless()) {
					LocaleId locale = CommonsCore.getInstance().getLocale();
					LoginDialog loginDialog = DBUtils.createDatabaseLoginDialog(
							parent != null ? DialogUtils.getActiveWindow(parent) : null,
							WebConfig.getClassText(WebServiceUtils.class, "PWD_TITLE", locale), true,
							true, false,
							WebConfig.getClassText(WebServiceUtils.class, "PWD_SUBTITLE", locale),
							false,
							null
					);
					loginDialog.setUser(user);
					// Result 1 means the dialog was accepted; clearing ex stops the finally block
					// from throwing over the recursive call's result. Each further 401 opens the
					// dialog again.
					if (loginDialog.execute() == 1) {
						ex = null;
						return WebServiceUtils.postWithAuth(webServiceUrl, rawdata, loginDialog.getUser(), loginDialog.getPassword(), parent, requestMethod);
					}
				}
			}
			// This null is never returned while ex is set, because the finally block then throws.
			return null;
		} finally {
			// Streams may still be null when the failure happened early; the resulting exception
			// is absorbed here.
			try { in.close();   } catch (Exception e2) { }
			try { out.close(); } catch (Exception e2) { }
			if (ex != null)
				try {
					// Building the exception from the connection can itself fail with IOException,
					// in which case a second form built only from the original message and cause
					// is thrown.
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	/**
	 * Like postWithAuth without authentication or a trust rewrite: every key of headers is set as
	 * a request property before the body is written.
	 */
	public static byte[] postWithHeaders(String webServiceUrl, byte[] rawdata, FormatProperties headers) throws HttpResponseException
	{
		if (webServiceUrl == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		if (rawdata == null)
			throw new IllegalArgumentException("Invalid rawdata parameter");
		CommonsCore.logMessage(Level.FINE, "callWebServiceByPOST(): " +  webServiceUrl);

		OutputStream out = null;
		InputStream in = null;
		URLConnection conn = null;
		Exception ex = null;
		try {
			URL url = new URL(webServiceUrl);
			conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if (headers != null) {
				final URLConnection fconn = conn;
				headers.getKeyList().stream().forEach(key -> {
					// Each value is cast to String, so a non-String value in headers raises
					// ClassCastException, which then surfaces as HttpResponseException.
					fconn.setRequestProperty(key, (String)headers.get(key));
				});
			}
			out = conn.getOutputStream();
			out.write(rawdata, 0, rawdata.length);
			in = conn.getInputStream();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int rLen;
			while((rLen = in.read(buffer)) != -1)
				bOut.write(buffer, 0, rLen);
			bOut.flush(); bOut.close();
			return bOut.toByteArray();
		} catch (Exception e) {
			ex = e;
			return null;
		} finally {
			try { in.close();   } catch (Exception e) { }
			try { out.close(); } catch (Exception e) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	/**
	 * The MessageHandler serialises itself straight onto the connection's output stream in the
	 * given encoding, and the response comes back as raw bytes for the caller to parse.
	 */
	public static byte[] postMessage(URL url, MessageHandler message, String encoding) throws HttpResponseException
	{
		if (url == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		if (message == null)
			throw new IllegalArgumentException("Invalid message parameter");
		CommonsCore.logMessage(Level.FINE, "callWebServiceByPOST(): " +  url);

		OutputStream out = null;
		InputStream in = null;
		URLConnection conn = null;
		Exception ex = null;
		try {
			conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			out = conn.getOutputStream();
			message.write(out, encoding);
			in = conn.getInputStream();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int rLen;
			while((rLen = in.read(buffer)) != -1)
				bOut.write(buffer, 0, rLen);
			bOut.flush(); bOut.close();
			return bOut.toByteArray();
		} catch (Exception e) {
			ex = e;
			return null;
		} finally {
			try { in.close();   } catch (Exception e) { }
			try { out.close(); } catch (Exception e) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	/**
	 * Sends every entry of parameters as a text field in a multipart/form-data body and returns
	 * the response bytes.
	 */
	public static byte[] postMultipart(URL url, FormatProperties parameters) throws HttpResponseException
	{
		if (url == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		if (parameters == null)
			throw new IllegalArgumentException("Invalid cache parameter");
		CommonsCore.logMessage(Level.FINE, "callWebServiceByPOST(): " +  url);

		byte[] buffer = new byte[1024];
		String encoding = "UTF-8";
		OutputStream out = null;
		InputStream in = null;
		URLConnection conn = null;
		Exception ex = null;
		try {
			StringBuilder number = new StringBuilder(0);
			// Builds a 15-digit boundary suffix; Math.random() * 9.9 lies in [0, 9.9), so each
			// cast gives a digit from 0 to 9, for example 0.73 * 9.9 = 7.2 giving 7.
			for (int i = 0; i < 15; i ++)
				number.append((int)(Math.random() * 9.9));
			String data = number.toString();
			conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The header boundary has 27 dashes; each delimiter in the body adds the two leading
			// dashes multipart syntax requires, so the body lines show 29.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------" + data);

			out = conn.getOutputStream();
			// Autoflush only reacts to println, so the explicit flush after the loop is what
			// pushes the buffered text to the connection.
			PrintWriter pwrt = new PrintWriter(new OutputStreamWriter(out, encoding), true);
			for (Enumeration keys = parameters.keys(); keys.hasMoreElements(); ) {
				String name = (String)keys.nextElement();
				// Values are cast to String, so non-String entries fail the cast and the whole
				// call throws HttpResponseException.
				String value = (String)parameters.get(name);
				pwrt.print("-----------------------------" + data + "\r\n");
				pwrt.print("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
				pwrt.print("\r\n");
				pwrt.print(value + "\r\n");
				// The closing delimiter is written after the last field; with an empty parameters
				// table neither fields nor closing delimiter are sent, only the trailing CRLF.
				if (!keys.hasMoreElements())
					pwrt.print("-----------------------------" + data + "--\r\n");
			}
			pwrt.print("\r\n");
			pwrt.flush();

			in = conn.getInputStream();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			int rLen;
			while ((rLen = in.read(buffer)) != -1)
				bOut.write(buffer, 0, rLen);
			bOut.flush(); bOut.close();
			return bOut.toByteArray();
		} catch (Exception e) {
			ex = e;
			return null;
		} finally {
			try { in.close();   } catch (Exception e) { }
			try { out.close(); } catch (Exception e) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	/**
	 * Returns the response stream still open; only the request stream is closed here, so the
	 * caller owns and must close the returned stream.
	 */
	public static InputStream openPostStream(URL url, MessageHandler message, String encoding) throws HttpResponseException
	{
		if (url == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		if (message == null)
			throw new IllegalArgumentException("Invalid message parameter");
		CommonsCore.logMessage(Level.FINE, "openWebServiceByPOST(): " +  url);

		OutputStream out = null;
		URLConnection conn = null;
		Exception ex = null;
		try {
			conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			out = conn.getOutputStream();
			message.write(out, encoding);
			return conn.getInputStream();
		} catch (Exception e) {
			ex = e;
			return null;
		} finally {
			try { out.close(); } catch (Exception e) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	/**
	 * Sends message, then tries each class name in order and returns the first handler that can
	 * process the reply and ends up armed and valid; null if none qualifies.
	 */
	public static MessageHandler requestPostMessage(URL url, MessageHandler message, String encoding, String[] messageClassNames) throws HttpResponseException
	{
		if (url == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		if (message == null)
			throw new IllegalArgumentException("Invalid message parameter");
		if (messageClassNames == null)
			throw new IllegalArgumentException("Invalid types parameter");
		CommonsCore.logMessage(Level.FINE, "requestWebServiceByPOST(): " +  url);

		MessageHandler msgHandler = null;
		OutputStream out = null;
		BufferedInputStream in = null;
		URLConnection conn = null;
		Exception ex = null;
		try {
			conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			out = conn.getOutputStream();
			message.write(out, encoding);
			in = new BufferedInputStream(conn.getInputStream());
			// All candidates share the same buffered stream, so a handler that reads part of it
			// leaves the rest for the next candidate.
			for (String type : messageClassNames) {
				if (type != null)
					try {
						// Class.forName plus newInstance needs a public no-argument constructor;
						// load or instantiation errors only print a stack trace and move on to the
						// next name.
						msgHandler = (MessageHandler)Class.forName(type).newInstance();
						if (msgHandler.canProcess(in)) {
							msgHandler.read(in);
							if (msgHandler.isArmed() && msgHandler.isValid())
								break;
						}
					} catch (Exception dmex) {
						dmex.printStackTrace();
					}
					// This assignment sits outside the if and try, so it runs after every
					// candidate that did not break out, including null names; only a successful
					// handler survives the loop.
					msgHandler = null;
			}
		} catch (Exception e) {
			ex = e;
		} finally {
			try { in.close();   } catch (Exception e) { }
			try { out.close(); } catch (Exception e) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
		// Reached only without a transport error; otherwise the finally block has already thrown.
		return msgHandler;
	}

	public static byte[] get(URL url) throws HttpResponseException {
		// Unauthenticated GET with no parent component, so a 401 still opens the login dialog but
		// without an owner window.
		return getWithAuth(url, null, null, null, null);
	}

	/**
	 * Buffers a GET response; on a 401 it follows the same dialog-and-retry path as postWithAuth.
	 * Here the credentials go into a ProxyAuthenticator, and requestMethod is only forwarded to
	 * the retry.
	 */
	public static byte[] getWithAuth(URL url, String user, String password, Component parent, String requestMethod) throws HttpResponseException
	{
		if (url == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		CommonsCore.logMessage(Level.FINE, "callWebServiceByGET(): " + url);

		URLConnection conn = null;
		Exception ex = null;
		InputStream in = null;
		try {
			conn = url.openConnection();
			if (user != null && password != null && conn instanceof HttpURLConnection)
				((HttpURLConnection)conn).setAuthenticator(new ProxyAuthenticator(user, password));
			conn.setDoInput(true);
			in = conn.getInputStream();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int rLen;
			while ((rLen = in.read(buffer)) != -1)
				bOut.write(buffer, 0, rLen);
			bOut.flush(); bOut.close();
			return bOut.toByteArray();
		} catch (Exception e) {
			ex = e;
			if (StringUtils2.matches(e.getMessage(), "(^Server returned HTTP response code: 401.*$)")) {
				if (!GraphicsEnvironment.isHeadless()) {
					LocaleId locale = CommonsCore.getInstance().getLocale();
					LoginDialog loginDialog = DBUtils.createDatabaseLoginDialog(
							parent != null ? DialogUtils.getActiveWindow(parent) : null,
							WebConfig.getClassText(WebServiceUtils.class, "PWD_TITLE", locale), true,
							true, false,
							WebConfig.getClassText(WebServiceUtils.class, "PWD_SUBTITLE", locale),
							false,
							null
					);
					loginDialog.setUser(user);
					// An accepted dialog clears ex so the recursive result is returned instead of
					// being replaced by an exception in finally.
					if (loginDialog.execute() == 1) {
						ex = null;
						return WebServiceUtils.getWithAuth(url, loginDialog.getUser(), loginDialog.getPassword(), parent, requestMethod);
					}
				}
			}
			return null;
		} finally {
			try { in.close();   } catch (Exception e2) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	/**
	 * Returns the open response stream for a GET; the caller must close it.
	 */
	public static InputStream openGetStream(URL url) throws HttpResponseException
	{
		if (url == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		CommonsCore.logMessage(Level.FINE, "openWebServiceByGET(): " +  url);

		URLConnection conn = null;
		Exception ex = null;
		try {
			conn = url.openConnection();
			conn.setDoInput(true);
			return conn.getInputStream();
		} catch (Exception e) {
			ex = e;
			return null;
		} finally {
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	/**
	 * GET counterpart of requestPostMessage with the same candidate loop, reset rule and null
	 * result when no handler fits.
	 */
	public static MessageHandler requestGetMessage(URL url, String[] messageClassNames) throws HttpResponseException
	{
		if (url == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		if (messageClassNames == null)
			throw new IllegalArgumentException("Invalid types parameter");
		CommonsCore.logMessage(Level.FINE, "requestWebServiceByGET(): " +  url);

		MessageHandler msgHandler = null;
		BufferedInputStream in = null;
		URLConnection conn = null;
		Exception ex = null;
		try {
			conn = url.openConnection();
			conn.setDoInput(true);
			in = new BufferedInputStream(conn.getInputStream());
			for (String type : messageClassNames) {
				if (type != null)
					try {
						msgHandler = (MessageHandler)Class.forName(type).newInstance();
						if (msgHandler.canProcess(in)) {
							msgHandler.read(in);
							if (msgHandler.isArmed() && msgHandler.isValid())
								break;
						}
					} catch (Exception dmex) {
						dmex.printStackTrace();
					}
					// Runs for every name that did not break out of the loop, keeping a rejected
					// or failed handler from being returned.
					msgHandler = null;
			}
		} catch (Exception e) {
			ex = e;
		} finally {
			try { in.close();   } catch (Exception e2) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
		return msgHandler;
	}

	/**
	 * Returns the sorted locales derived from the locale jar files directly inside aFile, or an
	 * empty Vector when the directory cannot be listed.
	 */
	public static Vector listJarFiles(File aFile)
	{
		Vector vLst = new Vector(0);
        File []fLst = null;
        if ((fLst = FileUtils.listFilesSafe(aFile)) != null) {
			 for (File f : fLst) {
				 String oName;
				 // Only full paths ending in lowercase ".jar" are kept; other files and names such
				 // as "x.JAR" are skipped.
				 if ((oName = f.toString()).endsWith(".jar"))
					 vLst.addElement(oName);
			 }
			 Vector filtered = LocaleUtils.filterLocaleJarPaths(vLst);
			 // The intermediate vectors are emptied after use; only the sorted locales Vector is
			 // returned.
			 vLst.removeAllElements();
			 Vector locales = LocaleUtils.localesFromJarPaths(filtered);
			 filtered.removeAllElements();
			 Collections.sort(locales);
			 return locales;
        }
        return vLst;
	}

	/**
	 * Reads ins fully into memory, prints it to standard output as ISO-8859-1 text and returns a
	 * fresh stream over the same bytes so the caller can still parse them; null on any read error.
	 * The source stream is not closed here.
	 */
	public static InputStream bufferAndLog(InputStream ins)
	{
	 	try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int rLen = 0;
			// rLen starts at 0 so the loop body runs at least once, and stops after the read that
			// reports -1.
			while((rLen != -1)) {
				rLen = ins.read(buffer);
				if (rLen != -1) {
					bOut.write(buffer, 0, rLen);
				}
			}
			bOut.flush();
			byte[] imgBytes = bOut.toByteArray();
			System.out.println("Data submitted via HTTP POST:\n\n" + new String(imgBytes, StandardCharsets.ISO_8859_1));
			return new BufferedInputStream(new ByteArrayInputStream(imgBytes));
	 	} catch (Exception ex) {
	 		return null;
	 	}
	}

	/**
	 * Prints each request parameter as name=value in sorted name order; getParameter gives only
	 * the first value of a multi-valued parameter.
	 */
	static public void logParameters(HttpServletRequest request)
	{
		Enumeration enumer = request.getParameterNames();
		Vector v = new Vector(0);
		for (; enumer.hasMoreElements(); ) {
			v.addElement((String)enumer.nextElement());
		}
		Collections.sort(v);
		String key;
		for (Enumeration names = v.elements(); names.hasMoreElements(); ) {
			key = (String)names.nextElement();
			System.out.println(key + "=" + request.getParameter(key));
		}
	}

	/**
	 * Copies each parameter name with its first value into a new FormatProperties; extra values of
	 * a repeated parameter are dropped.
	 */
	static public FormatProperties extractParameters(HttpServletRequest request)
	{
		FormatProperties parameters = new FormatProperties();
		Enumeration enumer = request.getParameterNames();
		for (; enumer.hasMoreElements(); ) {
			String name = (String)enumer.nextElement();
			parameters.put(name, request.getParameter(name));
		}
		return parameters;
	}

	/**
	 * Prints each header as name=value in sorted name order; getHeader gives only the first value
	 * of a repeated header.
	 */
	static public void logHeaders(HttpServletRequest request)
	{
	    Enumeration enumer = request.getHeaderNames();
 		Vector v = new Vector(0);
		for (; enumer.hasMoreElements(); ) {
			v.addElement((String)enumer.nextElement());
		}
		Collections.sort(v);
		String key;
		for (Enumeration names = v.elements(); names.hasMoreElements(); ) {
			key = (String)names.nextElement();
			System.out.println(key + "=" + request.getHeader(key));
		}
	}

	/**
	 * Splits a multipart body into a table from field name to raw part bytes; an empty table comes
	 * back for a missing content type, a missing boundary or any parse error.
	 */
	static public Hashtable parseMultipart(String contentType, byte[] bytes)
	{
		Hashtable resultSet = new Hashtable(0);
		if (contentType == null)
			return resultSet;
		int bLen = -1;
		if ((bLen = contentType.indexOf("boundary=")) == -1)
			return resultSet;
		// Everything after "boundary=" is taken as the boundary, for example "multipart/form-data;
		// boundary=abc" gives "abc"; a trailing parameter after the boundary would stay attached.
		// getBytes uses the platform default charset.
		byte[] commonBoundary = contentType.substring(bLen + 9).getBytes();
		String headerFormat = "(Content[\\-]Disposition: form[\\-]data; name=\"[^\"]*\")";

		try(ByteArrayInputStream bIn = new ByteArrayInputStream(bytes)) {
			MultipartStream mIn = new MultipartStream(bIn, commonBoundary);
			for (boolean nextPart = mIn.skipPreamble(); nextPart; nextPart = mIn.readBoundary()) {
				String readHead = mIn.readHeaders();
				String elName = StringUtils2.findFirst(readHead, headerFormat);
				// Splitting on the quote characters leaves the field name last, for example
				// `Content-Disposition: form-data; name="file"` gives ["Content-Disposition:
				// form-data; name=", "file"], because split drops the trailing empty string.
				String[] els = elName.split("(\")");
				elName = els[els.length-1];
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				mIn.readBodyData(bOut); bOut.flush();
				// Parts with the same name overwrite each other, so only the last one is kept.
				resultSet.put(elName, bOut.toByteArray());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A header without a matching disposition makes findFirst's result unusable, and any
			// such failure discards every part already parsed.
			resultSet.clear();
		}
		return resultSet;
	}

	/**
	 * Walks all headers, compares the name case-insensitively to user-agent and returns true if
	 * its value contains "Mac OS X".
	 */
	public static boolean isMacOsClient(HttpServletRequest request) {
		String macOsString = "Mac OS X";
	    Enumeration enumer = request.getHeaderNames();
		while (enumer.hasMoreElements()) {
			String key = (String)enumer.nextElement();
			String value = request.getHeader(key);
			if (value != null && key.equalsIgnoreCase("user-agent") && value.contains(macOsString)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Serialises message to memory in ISO-8859-1 and prints it to standard output; serialisation
	 * errors are ignored and nothing is printed.
	 */
	public static void logMessage(MessageHandler message)
	{
		String encoding = String.valueOf(StandardCharsets.ISO_8859_1);
		try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			message.write(bOut, encoding);
			bOut.flush();
			System.out.println("Message data:\n\n" + bOut.toString(encoding));
		} catch (Exception ex) {
		}
	}

	/**
	 * Decodes and inflates the embedded configuration, takes the first four strings of its "data"
	 * array as template parts and builds one combo item per product by filling the product code
	 * and price into the first part.
	 */
	private static void showFastSpringPurchase(Component parent) {
		Configuration config = new Configuration();
		config.setCompression("DEFLATED");
		String key1 = "", key2 = "", key3 = "", key4 = "";
		String data = "eJw1kjeSo0AAAPOt2j/s1YXUFU4gFGzACIRHwg2mLsENHiEhQMPrb5PrsJNO+vevr3LM70UzVt+ad\n/0jCNzpD/0VjM2PLL/kOU+ncv78+Pwo0lf6rR5mTfyPBoMgXDMLAEIiHHLRNkKCS3hgE72zgsqHTR\nVSabaKjJL0gifRK6PrXUeiEB6t5t0Jmlw/1/VKDATFsQKfH4BaFzoekZs86e0t3EBugnifCISq0pW\nnn97BJ9SHFzneA2RY8aN+7yhWjtsamMLktWZiG31noFhFTQOcRiwvDvcu2NNZ0wNKlNRDuZCExB/2\nSAlYAUuuQBLs3YW2xcBZDGsQX07qQLwt+Y5UEa2HbcwGyisM9QUq6AUpBc/GZDd83r9zNd4EVd6wj\nRBXVS2K8BkA6kl702Pfcqkv4L3XAs8NnmXOPaqFXRagK+94vNpYkF+QfzYuMx25MW3tsKlDLVkRyc\n3Tbh93CBcuDehEeK4dnL3LoJcW2blBamftaFYpR/OOQxcTstPBddeMKc7WtKQXesCo0VErcMZR9ft\nkP2Ud5sy9dlaGF1MHAqkw7CrBvRJCFZs8lpTrraIzv7rR1AWixlUQ8o2ncly1czGM4JGNG7PU2JQ7\n2dPG6WYtBcSROCktkLAmMasOIip8FFYAWxLxVAfuhpPde/jWclIdB/91fFXsfaqEDiaSyVadwjumP\nee0OLjpOrbp/gp5XKecRNKhZWDb9Bn6GW3ohJh4yTlJ2c6Rpmz66X1tIuqlolINRAdF/jTfQGZG3B\nxzZ4JoJc+6uPfwWoah25G4XW2Ja2YlkH9u/fv9+fEPiCv3fg==";
		try {
			// the templates are stored as an encoded, deflated configuration
			data = StringUtils2.decode(data, String.valueOf(StandardCharsets.ISO_8859_1));
			data = StringUtils2.remove(data, "");
			byte[] inflated = ByteUtils.inflate(data.getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayInputStream bIn = new ByteArrayInputStream(inflated);
			config.read(bIn);
			bIn.close();
			// Fewer than four entries, or any decode or read failure, lands in the empty catch,
			// leaving the not yet assigned parts as empty strings and the dialog still shown.
			String[] keys = (String[])config.getObject("data", new String[0].getClass());
			key1 = keys[0];
			key2 = keys[1];
			key3 = keys[2];
			key4 = keys[3];
		} catch (Exception ex) {
		}
		LocaleId locale = CommonsCore.getInstance().getLocale();
		ComboItem[] contents = new ComboItem[0];
		// Each item carries the four template parts in order, with only the first one specialised,
		// and uses the translated product name as its label.
		contents = (ComboItem[])Utils.appendElement(
				contents,
				new ComboItem(
						new String[] {
								StringUtils2.replaceTokens(
										key1,
										new String[] {
												"(%PRODUCT%)",
												"(%PRICE%)"
										},
										new String[] {
												"BATTMAN16EESU",
												"259.00"
										}
								),
								key2,
								key3,
								key4
						},
						WebConfig.getClassText(WebServiceUtils.class, "LF_PRODUCT_BATTMAN", locale)
				)
		);
		contents = (ComboItem[])Utils.appendElement(
				contents,
				new ComboItem(
						new String[] {
								StringUtils2.replaceTokens(
										key1,
										new String[] {
												"(%PRODUCT%)",
												"(%PRICE%)"
										},
										new String[] {
												"DIGEST16EESU",
												"69.00"
										}
								),
								key2,
								key3,
								key4
						},
						WebConfig.getClassText(WebServiceUtils.class, "LF_PRODUCT_DIGEST", locale)
				)
		);
		contents = (ComboItem[])Utils.appendElement(
				contents,
				new ComboItem(
						new String[] {
								StringUtils2.replaceTokens(
										key1,
										new String[] {
												"(%PRODUCT%)",
												"(%PRICE%)"
										},
										new String[] {
												"PREMIUMH8",
												"400.00"
										}
								),
								key2,
								key3,
								key4
						},
						WebConfig.getClassText(WebServiceUtils.class, "LF_PRODUCT_PREMIUM", locale)
				)
		);
		contents = (ComboItem[])Utils.appendElement(
				contents,
				new ComboItem(
						new String[] {
								StringUtils2.replaceTokens(
										key1,
										new String[] {
												"(%PRODUCT%)",
												"(%PRICE%)"
										},
										new String[] {
												"VFSLIB16EESU",
												"149.00"
										}
								),
								key2,
								key3,
								key4
						},
						WebConfig.getClassText(WebServiceUtils.class, "LF_PRODUCT_VFSLIB", locale)
				)
		);
		// The four items appear in the order they were appended.
		showTemplateDialog(
				parent,
				WebConfig.getClassText(WebServiceUtils.class, "FS_TITLE", locale),
				WebConfig.getClassText(WebServiceUtils.class, "FS_SUBTITLE", locale),
				contents
		);
	}

	/**
	 * Same decoding as the purchase builder, but the product line is filled into the second
	 * template part through the %LINE% token, while the first, third and fourth parts are reused
	 * unchanged.
	 */
	private static void showTrialLicenseDialog(Component parent) {
		Configuration config = new Configuration();
		config.setCompression("DEFLATED");
		String key1 = "", key2 = "", key3 = "", key4 = "";
		String data = "eJw1kbuyqjAAAHtn/Afv3JI5o+KLFKeQdwBRUAjYEQgZEMIrKvL11+ZuudXO7N8/C8LSJisY/YXX8\n48k7cDPehGw4ivJQhvSpCXDfDafZQlPfs3tAI//cVBwQy/FkxXjsHWWEEcx2o5+socVt4++bD/NsR\npoeXrU5XM0RXdNQZZukqDqnBW8IL9ALKt25oiJmKYmXcqxdaITHoXh5uR4H91RshGmUsMkIFzCVc2\nGsfVo078r/bgujgg/V+4m0UzlofMEcjkq2o8WMWHavHpgfdqiOSNfUqYkB/6e1zlBgsuI2F3uzaG8\nPU53qYlozWTuVGbldbrxJplhF96kAfUdM5laiRZ5+0MJV16rtf2qG+KOndhuZ04Oh8rAmzjQbOSGk\nQGiqiuU+0MePzwAMd7npS6e6qd1lSnFofq+EooDdyCp7WBY4O1uUwniNZzQrT9LJrCdWA/rB+rOqh\npYWJW5iFK7OS+tPmRLwYjvDB3ENRsAfx1r4KtursfeLaqhE6696QNpkVJHMECNud8L36Br/pYzM7p\nkq1j+7prP/gFsLaPW";
		try {
			// the templates are stored as an encoded, deflated configuration
			data = StringUtils2.decode(data, String.valueOf(StandardCharsets.ISO_8859_1));
			data = StringUtils2.remove(data, "");
			byte[] inflated = ByteUtils.inflate(data.getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayInputStream bIn = new ByteArrayInputStream(inflated);
			config.read(bIn);
			bIn.close();
			String[] keys = (String[])config.getObject("data", new String[0].getClass());
			key1 = keys[0];
			key2 = keys[1];
			key3 = keys[2];
			key4 = keys[3];
		} catch (Exception ex) {
		}
		LocaleId locale = CommonsCore.getInstance().getLocale();
		ComboItem[] contents = new ComboItem[0];
		contents = (ComboItem[])Utils.appendElement(
				contents,
				new ComboItem(
						new String[] {
								key1,
								StringUtils2.replaceTokens(
										key2,
										new String[] { "(%LINE%)" },
										new String[] { "Battery%20Manager" }
								),
								key3,
								key4
						},
						WebConfig.getClassText(WebServiceUtils.class, "LF_PRODUCT_BATTMAN", locale)
				)
		);
		contents = (ComboItem[])Utils.appendElement(
				contents,
				new ComboItem(
						new String[] {
								key1,
								StringUtils2.replaceTokens(
										key2,
										new String[] { "(%LINE%)" },
										new String[] { "Digester" }
								),
								key3,
								key4
						},
						WebConfig.getClassText(WebServiceUtils.class, "LF_PRODUCT_DIGEST", locale)
				)
		);
		contents = (ComboItem[])Utils.appendElement(
				contents,
				new ComboItem(
						new String[] {
								key1,
								StringUtils2.replaceTokens(
										key2,
										new String[] { "(%LINE%)" },
										new String[] { "VFSLib" }
								),
								key3,
								key4
						},
						WebConfig.getClassText(WebServiceUtils.class, "LF_PRODUCT_VFSLIB", locale)
				)
		);
		showTemplateDialog(
				parent,
				WebConfig.getClassText(WebServiceUtils.class, "TRIAL_TITLE", locale),
				WebConfig.getClassText(WebServiceUtils.class, "TRIAL_SUBTITLE", locale),
				contents
		);
	}

	/**
	 * Shows the template list in a modal custom dialog with only a Close button and blocks until
	 * it is closed.
	 */
	public static void showTemplateDialog(Component parent, String title, String subtitle, ComboItem[] contents) {
		WebRequestCustom custom = new WebRequestCustom();
		CustomDialog customDialog = CustomDialog.createDialog(
				parent,
				title,
				subtitle,
				null,
				custom
		);
		LocaleId locale = CommonsCore.getInstance().getLocale();
		// The Cancel button is removed from its container, so only the relabelled OK button
		// remains to close the dialog.
		customDialog.getButtonCancel().getParent().remove(customDialog.getButtonCancel());
		customDialog.getButtonOK().setText(WebConfig.getClassText(WebServiceUtils.class, "DIALOG_CLOSE", locale));
		customDialog.setVisibleFooter(false);
		// A fixed 700 x 510 size is applied, and the dialog is centered only when parent is itself
		// a Window; otherwise its position is left unchanged.
		Dimension minDim = new Dimension(700,510);
		customDialog.setSize(minDim);
		if (parent instanceof Window) {
			customDialog.setLocation(DialogUtils.centerForWindow((Window) parent, minDim.width, minDim.height));
		}
		// The status bar is handed over after the templates so the custom panel can report into
		// the dialog's own bar.
		custom.setTemplates(contents);
		custom.setStatusBar(customDialog.getStatusBar());
		customDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog((JDialog)customDialog);
		// Both template dialogs publish under the same event id before opening and notify it after
		// execute returns.
		String dialogId = "Commons_FastSpringPurchase";
		CommonsCore.publishEvent(dialogId, customDialog);
		customDialog.execute();
		CommonsCore.notifyEvent(dialogId);
	}

	/**
	 * Sends rawdata with the PUT method when the connection is HTTP(S), using requestMethod as the
	 * Content-Type, and returns the buffered response; failures surface as HttpResponseException.
	 */
	public static byte[] putBytes(String webServiceUrl, byte[] rawdata, String requestMethod) throws HttpResponseException
	{
		if (webServiceUrl == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		if (rawdata == null)
			throw new IllegalArgumentException("Invalid rawdata parameter");
		CommonsCore.logMessage(Level.FINE, "callWebServiceByPUT(): " +  webServiceUrl);
	
		OutputStream out = null;
		InputStream in = null;
		URLConnection conn = null;
		Exception ex = null;	
		try {
			URL url = new URL(webServiceUrl);
			conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection)conn).setRequestMethod("PUT");
			}
			if (requestMethod != null)
				conn.setRequestProperty("Content-Type", requestMethod);
			out = conn.getOutputStream();
			out.write(rawdata, 0, rawdata.length);
			in = conn.getInputStream();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int rLen;
			while((rLen = in.read(buffer)) != -1)
				bOut.write(buffer, 0, rLen);
			bOut.flush(); bOut.close();
			return bOut.toByteArray();
		} catch (Exception e) {
			ex = e;
			return null;
		} finally {
			try { in.close();   } catch (Exception e2) { }
			try { out.close(); } catch (Exception e2) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	/**
	 * Issues a DELETE on HTTP(S) connections and buffers the response body, with the same error
	 * handling as the other helpers.
	 */
	public static byte[] deleteBytes(String webServiceUrl) throws HttpResponseException
	{
		if (webServiceUrl == null)
			throw new IllegalArgumentException("Invalid URL parameter");
		CommonsCore.logMessage(Level.FINE, "callWebServiceByDELETE(): " +  webServiceUrl);
	
		InputStream in = null;
		URLConnection conn = null;
		Exception ex = null;	
		try {
			URL url = new URL(webServiceUrl);
			conn = url.openConnection();
			conn.setDoInput(true);
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection)conn).setRequestMethod("DELETE");
			}
			// No body is written here, so the explicit connect opens the request before the
			// response stream is requested.
			conn.connect();
			in = conn.getInputStream();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int rLen;
			while((rLen = in.read(buffer)) != -1)
				bOut.write(buffer, 0, rLen);
			bOut.flush(); bOut.close();
			return bOut.toByteArray();
		} catch (Exception e) {
			ex = e;
			return null;
		} finally {
			try { in.close();   } catch (Exception e2) { }
			if (ex != null)
				try {
					throw new HttpResponseException(conn, ex);
				} catch (IOException ex1) {
					throw new HttpResponseException(conn, ex.getMessage(), ex);
				}
		}
	}

	public static String urlEncode(String url, String encoding) throws UnsupportedEncodingException
	{
		// URLEncoder writes spaces as '+', which are then turned into %20, for example "a b" to
		// "a+b" to "a%20b"; a literal '+' in the input is already %2B and is left alone.
		return URLEncoder.encode(url, encoding).replaceAll("([\\+])", "%20");
	}

}
