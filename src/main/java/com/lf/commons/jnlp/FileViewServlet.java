/*
 * Streams the text file named by the web configuration's log-file setting back to the client as
 * plain text, line by line; POST is handled exactly like GET.
 */
package com.lf.commons.jnlp;

import com.lf.commons.web.WebConfig;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;

public class FileViewServlet extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
			response.setContentType("text/plain");
			PrintWriter p = response.getWriter();
			WebConfig cfg = WebConfig.getInstance();
			String name = cfg.getWebLogFile();
			// Each line is re-emitted with println, so the file's own line endings become the
			// writer's separator; FileReader decodes with the platform default charset.
			try (BufferedReader reader = new BufferedReader(new FileReader(name))) {
				String s = null;
				while ((s = reader.readLine()) != null) {
					p.println(s);
				}
			}
		} catch (Throwable e) {
			// A missing file or read error leaves unchanged as its original checked exception,
			// although doGet declares none.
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
