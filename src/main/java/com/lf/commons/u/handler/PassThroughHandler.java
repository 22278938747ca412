/*
 * Responder for PingMessage that returns the very message it received and null for anything else;
 * type and alias are both PingMessage.
 */
package com.lf.commons.u.handler;

import com.lf.commons.web.MessageHandler;
import com.lf.commons.web.Responder;
import com.lf.commons.message2.PingMessage;

import jakarta.servlet.http.HttpServletRequest;

public class PassThroughHandler implements Responder {

	@Override
	public String getType() {
		return PingMessage.class.getName();
	}

	@Override
	public String[] getAliases() {
		return new String[] {PingMessage.class.getName()};
	}

	@Override
	public MessageHandler respond(HttpServletRequest request, MessageHandler message) {
		if (! (message instanceof PingMessage)) return null;
		return message;
	}
}
