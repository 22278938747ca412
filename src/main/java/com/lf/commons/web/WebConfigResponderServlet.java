package com.lf.commons.web;

/**
 * The web application's responder servlet: registers the responders that {@link WebConfig} holds.
 */
public class WebConfigResponderServlet extends ResponderServlet {

  /**
   * Constructor.
   */
  public WebConfigResponderServlet() {
    // Both are taken from the single WebConfig instance when the servlet is constructed, with the
    // resource loader first.
    register(WebConfig.getInstance().getResourceLoader());
    register(WebConfig.getInstance().getResources());
  }
}
