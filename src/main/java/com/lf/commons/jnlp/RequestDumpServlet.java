/*
 * Writes incoming HTTP requests to standard output in raw message form: the request line with its
 * query, one "Name: value" line per header, a blank line, then the body line by line. GET only
 * logs and sets status 200 without writing a body. POST also lists decoded form parameters when
 * the content type is form-urlencoded, and it returns the whole text as a plain-text response.
 * Both methods rethrow any failure unchanged.
 */
package com.lf.commons.jnlp;

import com.lf.commons.util.FormatProperties;
import com.lf.commons.web.WebServiceUtils;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.util.Enumeration;

public class RequestDumpServlet extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
			StringBuilder log = new StringBuilder(0);
			response.setStatus(200);
			// The "?" is added only when a query exists, so a bare path gives e.g. "GET /dump
			// HTTP/1.1".
			String query = ((request.getQueryString() != null) ? ("?" + request.getQueryString()) : (""));
			String method = request.getMethod();
			String uri = request.getRequestURI();
			String protocol = request.getProtocol();
			String line = method + " " + uri + query + " " + protocol;
			log.append(line).append('\n');
			for (Enumeration<?> names   = request.getHeaderNames(); names.hasMoreElements(); ) {
				// getHeader returns only the first value, so a header sent several times appears
				// once.
				String header = (String) names.nextElement();
				line = header + ": " + request.getHeader(header);
				log.append(line).append('\n');
			}
			log.append('\n');
			BufferedReader r = request.getReader();
			String s = null;
			while ((s = r.readLine()) != null) {
				log.append(s).append('\n');
			}
			System.out.println(log);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} 
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			StringBuilder log = new StringBuilder(0);
			String query = ((request.getQueryString() != null) ? ("?" + request.getQueryString()) : (""));
			String method = request.getMethod();
			String uri = request.getRequestURI();
			String protocol = request.getProtocol();
			String line = method + " " + uri + query + " " + protocol;
			log.append(line + '\n');
			for (Enumeration<?> names = request.getHeaderNames(); names.hasMoreElements(); ) {
				String header = (String) names.nextElement();
				line = header + ": " + request.getHeader(header);
				log.append(line + '\n');
			}
			log.append('\n');
			// startsWith still matches when a suffix such as "; charset=UTF-8" follows the media
			// type.
			if (request.getContentType() != null && request.getContentType().startsWith("application/x-www-form-urlencoded")) {
				FormatProperties params = WebServiceUtils.extractParameters(request);
				log.append("params=" + params.size() + '\n');
				for (Enumeration<?> names = params.keys(); names.hasMoreElements(); ) {
					Object name = names.nextElement();
					// Values are cast to String, so a non-String value throws ClassCastException,
					// which propagates through sneakyThrow.
					line = name + "=" + (String) params.get(name);
					log.append(line + '\n');
				}
			}
			BufferedReader r = request.getReader();
			String s = null;
			while ((s = r.readLine()) != null) {
				log.append(s + '\n');
			}
			System.out.println(log);
			response.setContentType("text/plain");
			// The response body is exactly the text printed to standard output above.
			response.getWriter().print(log);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} 
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		// The cast is erased at runtime, so the original throwable propagates; the return type
		// only lets callers write "throw sneakyThrow(e)".
		throw (T) e;
	}
}
