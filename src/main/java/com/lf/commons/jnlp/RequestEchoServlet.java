/*
 * Echoes an HTTP request back to the client as plain text: the request line, each header, a blank
 * line and the body, in that order. GET copies the same text to standard output only when a "log"
 * parameter is present. POST always copies it. Failures propagate unchanged through sneakyThrow.
 */
package com.lf.commons.jnlp;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Enumeration;

public class RequestEchoServlet extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Any value of "log", even an empty one, turns logging on; only its absence turns it
			// off.
			String yes = request.getParameter("log");
			// log stays null when logging is off, so every append below must keep the same yes !=
			// null guard.
			StringBuilder log = ((yes != null) ? (new StringBuilder(0)) : (null));
			response.setContentType("text/plain");
			PrintWriter p = response.getWriter();
			String query = ((request.getQueryString() != null) ? ("?" + request.getQueryString()) : (""));
			String method = request.getMethod();
			String uri = request.getRequestURI();
			String protocol = request.getProtocol();
			String line = method + " " + uri + query + " " + protocol;
			p.println(line);
			if (yes != null) log.append(line).append('\n');
			for (Enumeration<?> names = request.getHeaderNames(); names.hasMoreElements(); ) {
				String header = (String) names.nextElement();
				line = header + ": " + request.getHeader(header);
				p.println(line);
				if (yes != null) log.append(line).append('\n');
			}
			// The blank line separates headers from body, as in the HTTP message format.
			p.println();
			if (yes != null) log.append('\n');
			BufferedReader r = request.getReader();
			String s = null;
			while ((s = r.readLine()) != null) {
				p.println(s);
				if (yes != null) log.append(s).append('\n');
			}
			if (yes != null) System.out.println(log);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} 
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			response.setContentType("text/plain");
			PrintWriter p = response.getWriter();
			StringBuilder log = new StringBuilder(0);
			String query = ((request.getQueryString() != null) ? ("?" + request.getQueryString()) : (""));
			String method = request.getMethod();
			String uri = request.getRequestURI();
			String protocol = request.getProtocol();
			String line = method + " " + uri + query + " " + protocol;
			p.println(line);
			log.append(line + '\n');
			for (Enumeration<?> names = request.getHeaderNames(); names.hasMoreElements(); ) {
				String header = (String) names.nextElement();
				line = header + ": " + request.getHeader(header);
				p.println(line);
				log.append(line + '\n');
			}
			p.println();
			log.append('\n');
			BufferedReader r = request.getReader();
			String s = null;
			// Echoing with println normalises line endings to the writer's separator and adds a
			// final newline if the body lacked one.
			while ((s = r.readLine()) != null) {
				p.println(s);
				log.append(s + '\n');
			}
			System.out.println(log);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} 
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}
}
