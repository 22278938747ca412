/*
 * Responder that answers a ParameterMessage with a new version "1.0" DateMessage, built from the
 * web configuration's date pattern and locale. DateMessage is listed as its alias.
 */
package com.lf.commons.u.handler;

import com.lf.commons.web.MessageHandler;
import com.lf.commons.web.Responder;
import com.lf.commons.web.WebConfig;
import com.lf.commons.message2.DateMessage;
import com.lf.commons.message2.ParameterMessage;

import jakarta.servlet.http.HttpServletRequest;

public class InfoResponseHandler implements Responder {

	@Override
	public String getType() {
		return ParameterMessage.class.getName();
	}

	@Override
	public String[] getAliases() {
		return new String[] {DateMessage.class.getName()};
	}

	@Override
	public MessageHandler respond(HttpServletRequest request, MessageHandler message) {
		// Any other message type gives null; a failure while building the reply also gives null
		// after its stack trace is printed.
		if (! (message instanceof ParameterMessage)) return null;
		try {
			WebConfig cfg = WebConfig.getInstance();
			String pattern = cfg.getWebDateMessagePattern();
			String localeId = cfg.getWebDateMessageLocale();
			return new DateMessage("1.0", pattern, localeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
