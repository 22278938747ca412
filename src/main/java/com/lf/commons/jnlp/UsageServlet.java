/*
 * Serves either the JVM system properties or a localised usage page. A "type" parameter equal to
 * "system", in any letter case, selects the properties, written as text/plain in Properties.store
 * format. Anything else, including no parameter, renders the USAGE translation for the request's
 * locale inside an HTML pre block, with %url% replaced by the request URL. POST behaves like GET.
 */
package com.lf.commons.jnlp;

import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.web.WebConfig;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;

public class UsageServlet extends HttpServlet
{
	/**
	 * Default text for the USAGE key, which doGet fetches through getClassText for the chosen
	 * locale.
	 */
	@Translations (
		entries = {
			@TranslationEntry (
				key = "USAGE",
				value = "Usage: %url%?[parameters]\n\n" + 
						"Supported parameters include:\n\n" + 
						"  type=system     System properties as file\n"
			)
		}
	)
	public UsageServlet() {
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
			WebConfig cfg = WebConfig.getInstance();
			Vector locales = cfg.getLocales(true);
			LocaleId requestLocale =
				LocaleUtils.chooseRequestLocale(request, locales, new LocaleId("eng", "US"));
			String type = request.getParameter("type");
			// A null parameter is mapped to "" so the comparison never dereferences null.
			if ((type != null ? type.toLowerCase() : "").equals("system")) {
				response.setContentType("text/plain");
				Properties sys = System.getProperties();
				OutputStream os = response.getOutputStream();
				// store with a null comment still writes a timestamp line before the entries,
				// encoded as ISO 8859-1.
				sys.store(os, null);
				os.flush(); os.close();
			} else {
				String text = WebConfig.getClassText(UsageServlet.class, "USAGE", requestLocale);
				String url = request.getRequestURL().toString();
				// quoteReplacement keeps "$" or "\" in the URL from being read as group references
				// by replaceAll.
				text = text.replaceAll("(%url%)", Matcher.quoteReplacement(url));
				response.setContentType("text/html");
				PrintWriter p = response.getWriter();
				p.println("<html>" + "<p/><pre>" + text + "</pre></html>");
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} 
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGet(request, response);
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}
}
