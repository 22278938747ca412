/*
 * Dispatches HTTP GET and POST requests to registered Responder objects, keyed by the class name
 * of the message type each one handles. register creates one prototype MessageHandler per type and
 * stores it beside its responder in two tables that share that key. doPost asks each prototype
 * whether it can parse the body, builds a fresh instance of the matching class to read it, and
 * passes that to the responder. doGet always wraps the parameters in a ParameterMessage and uses
 * the responder registered for that class. Any failure on either path is logged in the default
 * locale and reported to the client as an ErrorMessage in the request's locale.
 */
package com.lf.commons.web;

import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.message2.ErrorMessage;
import com.lf.commons.message2.ParameterMessage;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * HTTP standard responder.
 * This servlet simplifies common methods of responding to HTTP client requests.
 * Usage:
 * <ol>
 * <li>Create a subclass of this servlet.</li>
 * <li>Override the constructor to register Responders with {@link #register(Responder)}.</li>
 * </ol>
 * @see com.lf.commons.web.Responder
 * @see com.lf.commons.web.MessageHandler
 */
public abstract class ResponderServlet extends HttpServlet {
  
  /**
   * Hash table of response handler objects.
   */
  protected Hashtable responders;
  
  /**
   * Hash table of message handler objects.
   */
  protected Hashtable handlers;
  
  /**
   * Constructor.
   */
  @Translations(
    entries = { 
      @TranslationEntry(
        key = "NO_GET",
        value = "Method HTTP GET not supported"
      ),
      @TranslationEntry(
        key = "RESPONDER_ERROR",
        value = "Responder error for %type%"
      ),
      @TranslationEntry(
        key = "RESPONSE_WRITE_ERROR",
        value = "Response write error for %class%"
      ),
      @TranslationEntry(
        key = "UNKNOWN_ERROR",
        value = "An unknown error occurred. Please try again later."
      ),
      @TranslationEntry(
        key = "INVALID_POST",
        value = "Request message cannot be processed"
      ),
      @TranslationEntry(
        key = "REQUEST_ERROR",
        value = "Request message error for %type%"
      )
    }
  )
  public ResponderServlet() {
    // Both tables start empty with zero capacity and grow as responders are added; register and
    // unregister always add and remove the same key in both tables together.
    responders = new Hashtable(0);
    handlers = new Hashtable(0);
  }
  
	/**
	 * Protected destructor.
	 * Releases resources held by the host object.
	 */
	protected void finalize() {
		// super.finalize is declared to throw Throwable, so any failure is caught and passed
		// through rethrow, which lets this override keep a signature with no throws clause.
		try {
			super.finalize();
			if (responders != null) {
			  responders.clear();
			}
			if (handlers != null) {
			  handlers.clear();
			}
		} catch (Throwable t) {
		  throw rethrow(t);
		}
	}
	
  /**
   * Rethrows a throwable without declaring it.
   * @param thrown Throwable to rethrow
   * @return Never returns
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast to T, inferred as RuntimeException at the call site, lets a checked
    // Throwable escape without being declared; the return type exists only so callers can write
    // throw rethrow(t) and the compiler sees that branch end.
    throw (T) thrown;
  }
	
  /**
   * Registers a response object with the servlet.
   * @param responder Response handler object
   */
  public void register(Responder responder) {
    // The type string is both the table key and a class name to load, so a null type is rejected
    // before any lookup.
    String type = responder.getType();
    if (type == null) {
      throw new IllegalArgumentException(
        "Responder message type must not be null"
      );
    }
    MessageHandler handler = null;
    // A duplicate type is rejected rather than replaced, which keeps exactly one responder per
    // message class.
    if (responders.containsKey(type)) {
      throw new IllegalArgumentException(
        "Responder message type is already registered"
      );
    }
    try {
      // The handler prototype is created before either table is written, so a class that cannot be
      // loaded, cannot be instantiated or is not a MessageHandler leaves both tables unchanged;
      // doPost later matches on this prototype's getClass().getName(), which equals type because
      // the class was loaded by that name.
      handler = (MessageHandler) Class.forName(type).newInstance();
    } catch (Exception exception) {
      throw new IllegalArgumentException(
        "Responder message cannot be instantiated"
      );
    }
    responders.put(type, responder);
    handlers.put(type, handler);
  }
  
  /**
   * Un-registers a response object from the servlet.
   * @param responder Response handler object
   */
  public void unregister(Responder responder) {
    String type = responder.getType();
    if (type == null) {
      throw new IllegalArgumentException(
        "Responder message type must not be null"
      );
    }
    // Removal requires the very Responder instance that was registered (a reference comparison),
    // so a different object reporting the same type cannot remove another's entry.
    if (!responders.containsKey(type) || responders.get(type) != responder ) {
      throw new IllegalArgumentException(
        "Responder message type is not currently registered"
      );
    }
    responders.remove(type);
    handlers.remove(type);
  }

  /**
   * Returns accepted MIME types.
   * @return Array of accepted MIME type values
   */
  public String[] getSupportedTypes() {
    // Collects the alias MIME types of every responder, skipping responders that return null and
    // any null entries, and keeping only the first occurrence of each; for example, aliases
    // {"a","b"} and {"b",null} yield a, b, followed by the ErrorMessage class name.
    Vector acceptTypes = new Vector(0);
    Enumeration keys = responders.keys();
    String currentType, types[];
    while (keys.hasMoreElements()) {
      currentType = (String) keys.nextElement();
      types = ((Responder) responders.get(currentType)).getAliases();
      if (types == null) {
        continue;
      }
      for (String type : types) {
        if (type != null && !acceptTypes.contains(type)) {
          acceptTypes.addElement(type);
        }
      }
    }
    // The ErrorMessage class name is always included because every failure path in doGet and
    // doPost replies with an ErrorMessage.
    currentType = ErrorMessage.class.getName();
    if (!acceptTypes.contains(currentType)) {
      acceptTypes.addElement(currentType);
    }
    types = new String[acceptTypes.size()];
    for (int i = 0; i < types.length; i++) {
      types[i] = (String) acceptTypes.elementAt(i);
    }
    acceptTypes.removeAllElements();
    return (types);
  }

  /**
   * Servlet HTTP get method.
   * @param servletRequest Request object
   * @param servletResponse Response object
   */
  public void doGet(
    HttpServletRequest servletRequest, 
    HttpServletResponse servletResponse
  ) {
    // Texts are looked up under ResponderServlet.class rather than getClass(), so a subclass still
    // resolves the keys declared on this class's constructor, which getClassText prefixes with
    // this class's name.
    Class servletClass = ResponderServlet.class;
    WebConfig config = WebConfig.getInstance();
    // The client's locale is chosen from the supported locales, with eng-US as the fallback; log
    // entries use the configured default locale instead.
    LocaleId requestLocale = LocaleUtils.chooseRequestLocale(
      servletRequest, 
      config.getLocales(true), 
      new LocaleId("eng", "US")
    );
    try {
      String requestType = ParameterMessage.class.getName();
      // GET is served only when a responder is registered for ParameterMessage; no canProcess
      // matching or body parsing happens on this path.
      Responder responder = (Responder) responders.get(requestType);
      if (responder == null) {
        WebConfig.log(
          WebConfig.getClassText(
            servletClass, 
            "NO_GET", 
            config.getDefaultLocale()
          )
        );
        String exceptionText = WebConfig.getClassText(
          servletClass, 
          "NO_GET", 
          requestLocale
        );
        ErrorMessage.sendResponse(
          servletRequest, 
          servletResponse, 
          "1.0", 
          ErrorMessage.CODE_GET_NOT_SUPPORTED, 
          exceptionText,
          requestLocale
        );
        return;
      }
      // The request parameters are wrapped in a new ParameterMessage directly; the registered
      // prototype handler is not used.
      MessageHandler requestMessage = new ParameterMessage(
          "1.0", servletRequest);
      MessageHandler responseMessage = responder.respond(
        servletRequest, 
        requestMessage
      );
      // A null result means the responder produced no message, which is reported to the client as
      // an internal error.
      if (responseMessage == null) {
        WebConfig.log(
          WebConfig.getClassText(
            servletClass, 
            "RESPONDER_ERROR", 
            config.getDefaultLocale()
          ).replaceAll(
            "(%type%)", 
            requestType
          )
        );
        String exceptionText = WebConfig.getClassText(
          servletClass, 
          "RESPONDER_ERROR", 
          requestLocale
        ).replaceAll(
          "(%type%)", requestType
        );
        ErrorMessage.sendResponse(
          servletRequest, 
          servletResponse, 
          "1.0", 
          ErrorMessage.CODE_INTERNAL_ERROR,
          exceptionText,
          requestLocale
        );
        return;
      }
      // When write returns false, the failure is logged and an ErrorMessage is then sent on the
      // same response.
      if (!responseMessage.write(servletRequest, servletResponse)) {
        WebConfig.log(
          WebConfig.getClassText(
            servletClass, 
            "RESPONSE_WRITE_ERROR", 
            config.getDefaultLocale()
          )
          .replaceAll(
            "(%class%)", 
            responseMessage.getClass().getName()
          )
        );
      	String exceptionText = WebConfig.getClassText(
          servletClass, 
          "RESPONSE_WRITE_ERROR", 
          requestLocale
        ).replaceAll(
          "(%class%)", 
          responseMessage.getClass().getName()
        );
        ErrorMessage.sendResponse(
          servletRequest,
          servletResponse, 
          "1.0", 
          ErrorMessage.CODE_INTERNAL_ERROR,
          exceptionText,
          requestLocale        	
        );
      }
    } catch (Exception exception) {
      // Any exception, including one thrown by the responder or by write, is reported as an
      // unknown error, and its details are not sent to the client.
      exception.printStackTrace();
      WebConfig.log(
        WebConfig.getClassText(
          servletClass, 
          "UNKNOWN_ERROR", 
          config.getDefaultLocale()
        )
      );
      String exceptionText = WebConfig.getClassText(
        servletClass, 
        "UNKNOWN_ERROR", 
        requestLocale
      );
      ErrorMessage.sendResponse(
        servletRequest, 
        servletResponse, 
        "1.0", 
        ErrorMessage.CODE_UNKNOWN_ERROR,
        exceptionText,
        requestLocale
      );
    }
  }
 
  /**
   * Servlet HTTP post method.
   * @param servletRequest Request object
   * @param servletResponse Response object
   */
  public void doPost(
    HttpServletRequest servletRequest, 
    HttpServletResponse servletResponse
  ) {
    Class servletClass = ResponderServlet.class;
    WebConfig config = WebConfig.getInstance();
    LocaleId requestLocale = LocaleUtils.chooseRequestLocale(
      servletRequest, 
      config.getLocales(true), 
      new LocaleId("eng", "US")
    );
    try {
      MessageHandler requestMessage = null;
      MessageHandler responseMessage = null;
      BufferedInputStream inputStream;
      Enumeration keys;
      String requestType = null;
      // The body is buffered once, and the same stream is handed to every canProcess call and then
      // to read, so anything a canProcess check consumes without resetting is no longer available
      // to later handlers or to read.
      inputStream = new BufferedInputStream(servletRequest.getInputStream());
      keys = handlers.keys();
      // Handlers are tried in Hashtable enumeration order, which is unspecified, and the first
      // whose canProcess returns true wins; if two handlers accept the same body, which one is
      // chosen may vary.
      while (keys.hasMoreElements()) {
        responseMessage = (MessageHandler) handlers.get(keys.nextElement());
        if (responseMessage.canProcess(inputStream)) {
          requestType = responseMessage.getClass().getName();
          break;
        }
      }
      // A null type here means no registered handler accepted the body.
      if (requestType == null) {
        WebConfig.log(
          WebConfig.getClassText(
            servletClass, 
            "INVALID_POST", 
            config.getDefaultLocale()
          )
        );
        String exceptionText = WebConfig.getClassText(
          servletClass, 
          "INVALID_POST", 
          requestLocale
        );
        ErrorMessage.sendResponse(
          servletRequest, 
          servletResponse, 
          "1.0", 
          ErrorMessage.CODE_INVALID_POST_REQUEST,
          exceptionText,
          requestLocale
        );
        return;
      }
      // A new instance is created for each request, so read stores request data on its own object
      // and not on the shared prototype that concurrent requests also probe.
      requestMessage = (MessageHandler) Class.forName(requestType).newInstance();
      if (!requestMessage.read(inputStream)) {
        WebConfig.log(
          WebConfig.getClassText(
            servletClass, 
            "REQUEST_ERROR", 
            config.getDefaultLocale()
          )
          .replaceAll(
            "(%type%)", 
            requestType
          )
        );
        String exceptionText = WebConfig.getClassText(
          servletClass, 
          "REQUEST_ERROR", 
          requestLocale
        ).replaceAll(
          "(%type%)", 
          requestType
        );
        ErrorMessage.sendResponse(
          servletRequest, 
          servletResponse, 
          "1.0", 
          ErrorMessage.CODE_INVALID_POST_REQUEST,
          exceptionText,
          requestLocale
        );
        return;
      }
      // requestType is the key under which the matching prototype was stored, so this finds the
      // responder registered with it.
      responseMessage = ((Responder) responders.get(requestType)).respond(
        servletRequest, 
        requestMessage
      );
      if (responseMessage == null) {
        WebConfig.log(
          WebConfig.getClassText(
            servletClass, 
            "RESPONDER_ERROR", 
            config.getDefaultLocale()
          ).replaceAll(
            "(%type%)", requestType
          )
        );
        String exceptionText = WebConfig.getClassText(
          servletClass, 
          "RESPONDER_ERROR", 
          requestLocale
        ).replaceAll(
          "(%type%)", 
          requestType
        );
        ErrorMessage.sendResponse(
          servletRequest, 
          servletResponse, 
          "1.0", 
          ErrorMessage.CODE_INTERNAL_ERROR,
          exceptionText,
          requestLocale
        );
        return;
      }
      // A false return from write is logged and followed by an ErrorMessage on the same response,
      // as in doGet.
      if (!responseMessage.write(servletRequest, servletResponse)) {
        WebConfig.log(
          WebConfig.getClassText(
            servletClass, 
            "RESPONSE_WRITE_ERROR", 
            config.getDefaultLocale()
          )
          .replaceAll(
            "(%class%)", 
            responseMessage.getClass().getName()
          )
        );
      	String exceptionText = WebConfig.getClassText(
          servletClass, 
          "RESPONSE_WRITE_ERROR", 
          requestLocale
        )
        .replaceAll(
          "(%class%)", 
          responseMessage.getClass().getName()
        );
        ErrorMessage.sendResponse(
          servletRequest, 
          servletResponse, 
          "1.0", 
          ErrorMessage.CODE_INTERNAL_ERROR,
          exceptionText,
          requestLocale
        );
      }
    } catch (Exception exception) {
      // Unexpected failures anywhere in the POST path, including loading or instantiating the
      // handler class, end here as an unknown error.
      exception.printStackTrace();
      WebConfig.log(
        WebConfig.getClassText(
          servletClass, 
          "UNKNOWN_ERROR", 
          config.getDefaultLocale()
        )
      );
      String exceptionText = WebConfig.getClassText(
        servletClass, 
        "UNKNOWN_ERROR", 
        requestLocale
      );
      ErrorMessage.sendResponse(
        servletRequest, 
        servletResponse, 
        "1.0", 
        ErrorMessage.CODE_UNKNOWN_ERROR,
        exceptionText,
        requestLocale
      );
    }
  }
}
