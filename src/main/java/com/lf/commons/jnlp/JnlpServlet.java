/*
 * Builds a Java Web Start launch descriptor for each request and returns it, embedded in a signed,
 * digest-named copy of the application's main jar. doGet first refreshes the two launch property
 * sets and loads the signing configuration once, all kept in static fields shared by every
 * request. It then picks a property set by codebase, lists jars from the web application's /lib
 * and /extlib with locale filtering, and turns request parameters into application arguments.
 * Last, signJar hashes the finished XML, builds and signs the jar copy if it is absent, and
 * rewrites the descriptor to name that copy.
 */
package com.lf.commons.jnlp;

import com.lf.commons.config.Configuration;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.StreamPumper;
import com.lf.commons.io.ZipUtils;
import com.lf.commons.io.ByteUtils;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.commons.web.WebServiceUtils;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Servlet whose GET and POST both produce the same descriptor; all cached state lives in static
 * fields, so every instance and request shares it.
 */
public class JnlpServlet extends HttpServlet {
    
    /**
     * Properties used when the codebase does not end with ".x"; keys missing from it make the
     * template print "?".
     */
    public static Properties fixedProperties = new Properties();
    /**
     * Last-modified time recorded for the fixed properties resource; null until a timestamp has
     * been read, which forces a load.
     */
    public static Date fixedModified = null;
    /**
     * Properties used when the codebase ends with ".x"; filled and refreshed the same way as
     * fixedProperties.
     */
    public static Properties autoProperties = new Properties();
    public static Date autoModified = null;
    /**
     * Null until loadConfiguration first runs; signJar reads the keystore bytes, password and
     * alias entries from it.
     */
    public static Configuration config = null;
    
    // Reloads the launch properties only when the resource has changed
    private void loadProperties() {
        
        // Handles launch_fixed.properties; any failure in this block empties fixedProperties.
        try {
            URL url = JnlpServlet.class.getResource("/launch_fixed.properties");
            Date date = null;
            boolean load = true;
            try {
                // If the connection is not an HttpURLConnection or the time can't be read, the
                // exception is swallowed, date stays null and the file is loaded again.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // getLastModified gives 0 when the time is unknown, so date then becomes a
                // non-null epoch value rather than null.
                date = new Date(conn.getLastModified());
                conn.disconnect();
            } catch(Exception exc) {}
            // Loading is skipped only when both a stored and a fresh timestamp exist and are
            // equal. Example: on the first call fixedModified is null, so the fresh date is stored
            // and the file is loaded; a later call seeing the same time leaves load false.
            if (fixedModified != null && date != null) {
                if (date.getTime() == fixedModified.getTime()) load = false;
            } else fixedModified = date;
            if (load) {
                InputStream is = url.openStream();
                // Properties.load adds and overwrites keys but does not drop keys absent from the
                // new content.
                fixedProperties.load(is);
                is.close();
            }
        } catch(Exception exc) {
            // A missing resource makes url null and lands here; clearing leaves every template
            // value at its "?" default.
            fixedProperties.clear();
            // The stack trace is printed only when WebServiceUtils reports a Tomcat container.
            if (WebServiceUtils.isTomcat()) exc.printStackTrace();
        }

        // Same refresh rule as above, applied to launch_auto.properties and its own timestamp.
        try {
            URL url = JnlpServlet.class.getResource("/launch_auto.properties");
            Date date = null;
            boolean load = true;
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                date = new Date(conn.getLastModified());
                conn.disconnect();
            } catch(Exception exc) {}
            if (autoModified != null && date != null) {
                if (date.getTime() == autoModified.getTime()) load = false;
            } else autoModified = date;
            if (load) {
                InputStream is = url.openStream();
                autoProperties.load(is);
                is.close();
            }
        } catch(Exception exc) {
            autoProperties.clear();
            if (WebServiceUtils.isTomcat()) exc.printStackTrace();
        }
        
    }
    
    // Escapes text for use in XML content and double-quoted attributes
    private static String escapeXml(String s) {
        // Null in gives null out; "&" is replaced first so the entities added by later
        // replacements are not escaped again. Example: a<b&c becomes a&lt;b&amp;c. Single quotes
        // are left as they are, which is enough inside double-quoted attributes.
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Builds the whole descriptor in a StringBuilder, then hands it to signJar and writes whatever
     * text signJar returns.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp){
        // Both loads must run before any property or config read below; loadConfiguration does
        // work only on its first call.
        loadProperties();
        loadConfiguration();
        resp.setContentType("application/x-java-jnlp-file");
        // These three headers stop browsers and proxies from reusing an earlier descriptor.
        resp.setHeader("Cache-Control", "no-cache");
        resp.setHeader("Pragma", "no-cache");
        resp.setDateHeader("Expires", 0);
        String codebase = req.getRequestURL().toString().replaceFirst("(/(install[\\.]jnlp|launch)[\\?]?.*$)", "").replaceFirst("(/$)", "");
        // The raw query string comes from the client, so it is escaped; it is reused in the href
        // and in the restart URL.
        String queryString = req.getQueryString() != null ? "?" + escapeXml(req.getQueryString()) : "";
        // Either heap parameter, when present, overrides the property default and is later kept
        // out of the argument list.
        String initialHeapSize = req.getParameter("initial-heap-size");
        String maxHeapSize = req.getParameter("max-heap-size");
        Properties prop = codebase.endsWith(".x") ? autoProperties : fixedProperties;
        StringBuilder sb = new StringBuilder(0);
        sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        sb.append("\n");
        sb.append("<!--\n");
        sb.append("Copyright (c) 2005-2026 Example Software Vendor. All rights reserved.\n");
        sb.append("Use is subject to license terms.\n");
        sb.append("-->\n");
        sb.append("\n");
        sb.append("<!DOCTYPE jnlp PUBLIC \"-//Sun Microsystems, Inc//DTD JNLP Discriptor 1.1//EN\"\n");
        sb.append("          \"http://java.sun.com/dtd/JNLP-6.0.dtd\">\n");
        sb.append("\n");
        // The descriptor's href points back at install.jnlp with the same query, so a relaunch
        // requests these same parameters.
        sb.append("<jnlp spec=\"6.0+\" codebase=\"").append(escapeXml(codebase)).append("\"\n");
        sb.append("      href=\"").append(escapeXml(codebase)).append("/install.jnlp").append(queryString).append("\">\n");
        sb.append("\n");
        sb.append("    <information>\n");
        // Property values are inserted without escaping, so they must already be valid XML text or
        // attribute content.
        sb.append("        <title>").append(prop.getProperty("JNLP_TITLE", "?")).append("</title>\n");
        sb.append("        <vendor>").append(prop.getProperty("JNLP_VENDOR", "?")).append("</vendor>\n");
        sb.append("        <homepage href=\"").append(prop.getProperty("JNLP_HOMEPAGE", "?")).append("\"/>\n");
        sb.append("        <description>").append(prop.getProperty("JNLP_DESC", "?")).append("</description>\n");
        sb.append("        <description kind=\"short\">").append(prop.getProperty("JNLP_DESC_SHORT", "?")).append("</description>\n");
        sb.append("        <icon href=\"").append(prop.getProperty("JNLP_ICON", "?")).append("\"/>\n");
        sb.append("        <icon kind=\"shortcut\" href=\"").append(prop.getProperty("JNLP_ICON_48", "?")).append("\" width=\"48\" height=\"48\"/>\n");
        sb.append("        <icon kind=\"shortcut\" href=\"").append(prop.getProperty("JNLP_ICON_32", "?")).append("\" width=\"32\" height=\"32\"/>\n");
        sb.append("        <icon kind=\"shortcut\" href=\"").append(prop.getProperty("JNLP_ICON_16", "?")).append("\" width=\"16\" height=\"16\"/>\n");
        sb.append("        <icon kind=\"splash\" href=\"").append(prop.getProperty("JNLP_SPLASH", "?")).append("\"/>\n");
        sb.append("        <offline-allowed/>\n");
        sb.append("        <shortcut online=\"true\">\n");
        sb.append("            <desktop/>\n");
        sb.append("            <menu submenu=\"").append(prop.getProperty("JNLP_SUBMENU", "?")).append("\"/>\n");
        sb.append("        </shortcut>\n");
        sb.append("    </information>\n");
        sb.append("\n");
        sb.append("    <security>\n");
        sb.append("        <all-permissions/>\n");
        sb.append("    </security>\n");
        sb.append("\n");
        sb.append("    <resources>\n");
        sb.append("        <j2se version=\"").append(prop.getProperty("JNLP_JAVA_VERSION", "?")).append("\"\n");
        // Values from the request are escaped; values from the properties are used as written.
        sb.append("              initial-heap-size=\"").append(initialHeapSize != null ? escapeXml(initialHeapSize) : prop.getProperty("JNLP_INIT_HEAP", "?")).append("\"\n");
        sb.append("              max-heap-size=\"").append(maxHeapSize != null ? escapeXml(maxHeapSize) : prop.getProperty("JNLP_MAX_HEAP", "?")).append("\"/>\n");
        try {
            // Collects jar resource paths; the locale filtering below removes entries from this
            // same vector.
            Vector v = new Vector(5);
            // getSession creates a session if the request has none.
            ServletContext sc = req.getSession().getServletContext();
            // Paths come back as "/lib/...", with the leading slash removed when written; a
            // missing /lib gives null, which ends the jar listing through the catch below.
            Object[] paths = sc.getResourcePaths("/lib").toArray();
            for (Object path : paths) {
                String s = path.toString();
                // Skip jars already signed for a specific JNLP (name ends with a SHA-1 digest)
                boolean signed = StringUtils2.matches(s, "^(.*[_][0-9a-fA-F]{40}[\\.][jJ][aA][rR])$");
                // Only a lowercase ".jar" suffix is accepted here.
                if (s.endsWith(".jar") && !signed) v.addElement(s);
            }
            // English is the fallback locale; the locale parameter may replace it below.
            String defaultLocale = "eng_US";
            // v2 holds the English jars and, after the loop, only those whose names lack
            // "-help-eng_US-"; these are kept whatever locale is chosen.
            Vector v2 = LocaleUtils.filterJarPathsByLocale(v, LocaleId.fromString(defaultLocale));
            for (int i=0; i<v2.size(); i++) {
                String jar = (String) v2.elementAt(i);
                if (jar.replaceFirst("(-help-" + defaultLocale + "-)", "").length() < jar.length()) {
                    // Removing shifts later elements left, so i is stepped back to examine the
                    // element now at this index.
                    v2.remove(jar); i--;
                }
            }
            String locale = req.getParameter("locale");
            // An unparsable locale is ignored; a valid one is adopted only if at least one jar
            // matches it, else English stays.
            if (locale != null) {
                try {
                    LocaleId li = LocaleId.fromString(locale);
                    Vector v3 = LocaleUtils.filterJarPathsByLocale(v, li);
                    if (!v3.isEmpty()) defaultLocale = li.toString();
                    v3.removeAllElements();
                } catch(Exception exc) {}
            }
            // v4 holds the jars for the chosen locale; v3 starts with every locale-specific jar
            // and, after the loop, keeps only those for other locales.
            Vector v4 = LocaleUtils.filterJarPathsByLocale(v, LocaleId.fromString(defaultLocale));
            Vector v3 = LocaleUtils.filterLocaleJarPaths(v);
            for (int i=0; i<v3.size(); i++) {
                String jar = (String) v3.elementAt(i);
                if (v4.contains(jar)) {
                    v3.remove(jar); i--;
                }
            }
            // Drops jars for other locales unless they are English non-help jars. Example with
            // locale deu_DE: German jars and English non-help jars stay, while English help jars
            // and those of any third locale are removed.
            for (int i=0; i<v.size(); i++) {
                String jar = (String) v.elementAt(i);
                if (v3.contains(jar) && !v2.contains(jar)) {
                    v.remove(jar); i--;
                }
            }
            // Jars under /extlib are added after filtering, so locale rules never remove them.
            paths = sc.getResourcePaths("/extlib").toArray();
            for (Object path : paths) {
                String jar = path.toString();
                if (jar.endsWith(".jar")) v.addElement(jar);
            }
            // Sorting gives a stable jar order from one request to the next.
            Collections.sort(v);
            int n = v.size();
            for (int i=0; i<n; i++) {
                String jar = (String) v.elementAt(i);
                // The property must match the full resource path, leading slash included. Example:
                // /lib/main.jar becomes /lib/main.jar" main="true, which closes href and adds the
                // main attribute.
                if (jar.equals(prop.getProperty("JNLP_MAIN_JAR", "?"))) {
                    jar += "\" main=\"true";
                }
                // substring(1) removes the leading slash so each href is relative to the codebase.
                sb.append("        <jar href=\"" + jar.substring(1) + "\"/>").append("\n");
            }
            v.removeAllElements();
        } catch(Exception exc) {
            // A failure here leaves the jar list partial, but the rest of the descriptor is still
            // written.
            exc.printStackTrace();
        }
        sb.append("        <property name=\"com.lf.restart.url\"\n");
        // Restart URL is the codebase, a slash, JNLP_TARGET and the original query.
        sb.append("                  value=\"").append(escapeXml(codebase)).append('/').append(prop.getProperty("JNLP_TARGET", "?")).append(queryString).append("\"/>\n");
        sb.append("        <property name=\"com.lf.base.url\"\n");
        // Same stripping as the codebase, without the trailing-slash removal.
        String baseUrl = req.getRequestURL().toString().replaceFirst("(/(install[\\.]jnlp|launch)[\\?]?.*$)", "");
        sb.append("                  value=\"").append(escapeXml(baseUrl)).append("\"/>\n");
        sb.append("        <property name=\"com.lf.locales\"\n");
        sb.append("                  value=\"").append(prop.getProperty("JNLP_LOCALES", "?")).append("\"/>\n");
        sb.append("        <property name=\"com.lf.deploy.id\"\n");
        sb.append("                  value=\"").append(prop.getProperty("JNLP_DEPLOY_ID", "?")).append("\"/>\n");
        sb.append("    </resources>\n");
        sb.append("\n");
        sb.append("    <application-desc main-class=\"").append(prop.getProperty("JNLP_MAIN_CLASS", "?")).append("\">\n");
        try {
            boolean titleEmpty = true;
            int idx = 0;
            // Each parameter becomes a "-name" argument followed by zero or more value arguments.
            for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
                String attr = (String) e.nextElement();
                // getParameter gives only the first value of a repeated parameter.
                String val = req.getParameter(attr);
                // A heap parameter that is present is never null here, so heap parameters never
                // reach the application.
                if (attr.equals("initial-heap-size") && initialHeapSize != null
                    || attr.equals("max-heap-size") && maxHeapSize != null) continue;
                // The space and newline only affect layout; the later argument count does not
                // depend on them.
                String where = idx > 0 ? " " : "";
                String whereNext = e.hasMoreElements() ? "\n" : "";
                sb.append(where + "<argument>-" + escapeXml(attr) + "</argument>").append(whereNext);
                if (val != null && !val.isEmpty()) {
                    // For these four keys the value is split on spaces, with double quotes
                    // grouping words. Example: a "b c" d yields a, b c and d; the quote characters
                    // themselves are dropped.
                    if (attr.equals("configdir") || attr.equals("files") || attr.equals("theme") || attr.equals("title")) {
                        if (attr.equals("title")) titleEmpty = false;
                        // Spaces inside double quotes are kept together as one argument
                        boolean openQuote = false;
                        StringBuilder sb2 = new StringBuilder(0);
                        for (int i=0; i<val.length(); i++) {
                            if (val.charAt(i) == '"') {
                                // Inside quotes each space is stored as "|" so the tokenizer keeps
                                // the group whole; the "|" is turned back into a space below, so a
                                // literal "|" in the input comes out as a space.
                                openQuote = !openQuote;
                            } else if (val.charAt(i) == ' ') {
                                if (openQuote)
                                    sb2.append('|');
                                else sb2.append(' ');
                            } else {
                                sb2.append(val.charAt(i));
                            }
                        }
                        // StringTokenizer skips empty tokens, so runs of spaces produce no empty
                        // arguments.
                        StringTokenizer st = new StringTokenizer(sb2.toString(), " ");
                        while (st.hasMoreTokens()) {
                            sb.append("<argument>" + escapeXml(st.nextToken().replace('|', ' ')) + "</argument>").append(e.hasMoreElements() ? "\n" : "");
                        }
                    } else {
                        // Other parameters pass their whole value as one escaped argument; empty
                        // values add only the "-name" argument.
                        sb.append("<argument>" + escapeXml(val) + "</argument>").append(e.hasMoreElements() ? "\n" : "");
                    }
                }
                idx++;
            }
            // A default title from the properties is appended only when no non-empty title
            // parameter was given.
            if (titleEmpty) {
                sb.append("<argument>-title</argument>").append('\n');
                sb.append("<argument>" + prop.getProperty("JNLP_MAIN_WINDOW_TITLE", "?") + "</argument>").append('\n');
            }
        } catch(Exception exc) {
        }
        // Any argument-building exception is swallowed, so the document is always closed.
        sb.append("    </application-desc>\n");
        sb.append("\n");
        sb.append("</jnlp>\n");
        // Builds the server-side path of the main jar that signJar copies.
        String deploymentRoot = prop.getProperty("JNLP_DEPLOYMENT_ROOT", "?");
        if (!deploymentRoot.endsWith("/")) deploymentRoot = deploymentRoot + "/";
        String deployId = prop.getProperty("JNLP_DEPLOY_ID", "?");
        String mainJar = prop.getProperty("JNLP_MAIN_JAR", "?");
        // Example: root /srv/deploy, id 42 and main jar lib/main.jar give
        // /srv/deploy/42//lib/main.jar, which File reduces to /srv/deploy/42/lib/main.jar.
        if (!mainJar.startsWith("/")) mainJar = "/" + mainJar;
        File file = new File(deploymentRoot + deployId + "/" + mainJar);
        // Returns the descriptor renamed to the signed copy on success, or the unchanged text if
        // signing fails.
        String s = signJar(sb.toString(), file);
        try {
            // Write failures are ignored; headers were set before the body.
            resp.getWriter().print(s);
        } catch(Exception exc) {
        }
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse resp){
        // POST gets exactly the same handling as GET.
        doGet(req, resp);
    }
    
    // Embeds the JNLP into a copy of the main jar named by its digest and signs that copy
    private String signJar(String s, File file) {
        try {
            // The SHA-1 hex of the whole descriptor names the copy, so identical descriptors reuse
            // one signed jar and any change in parameters or jars yields a new one.
            String _s = computeDigest("SHA-1", s.getBytes(StandardCharsets.UTF_8));
            // Example: main.jar becomes main_<digest>.jar in the same directory; the suffix test
            // ignores case.
            File jarFile = new File(file.getParent(), file.getName().replaceFirst("([\\.][jJ][aA][rR])$", "_" + _s + ".jar"));
            // The digest was taken before this rename, so it identifies the text that names the
            // original jar.
            String jnlp = new String(StringUtils2.replaceJarName(s.toCharArray(), file.getName(), jarFile.getName()));
            // An existing copy is reused as is; only the rewritten descriptor is returned.
            if (!jarFile.exists()) {
                // The temporary directory is named by the digest and sits next to the main jar.
                File tmpDir = new File(file.getParent(), _s);
                tmpDir.mkdir();
                boolean b = ZipUtils.unzipFile(file, tmpDir);
                if (!b) throw new Exception();
                // Removes the META-INF entries picked by the SF/DSA/RSA filter, the extensions of
                // jar signature files, so the old signature does not conflict with the new one.
                FileNameFilter fnf = new FileNameFilter(new String[] {"SF", "DSA", "RSA"}, "", true, "");
                File[] files = new File(tmpDir, "META-INF").listFiles(fnf);
                for (File _file : files) _file.delete();
                // JNLP-INF/APPLICATION.JNLP in the signed main jar is where Java Web Start looks
                // for the descriptor to match against the launched one.
                File infDir = new File(tmpDir, "JNLP-INF");
                infDir.mkdir();
                // Written in ISO-8859-1, the encoding named in the XML declaration.
                b = FileUtils.writeBytes(new File(infDir, "APPLICATION.JNLP").toString(), jnlp.getBytes(StandardCharsets.ISO_8859_1));
                if (!b) throw new Exception();
                b = ZipUtils.zipFiles(jarFile, tmpDir, tmpDir.listFiles());
                if (!b) throw new Exception();
                // These three config entries supply the keystore bytes, password and alias that
                // jarsigner needs.
                byte[] ks = (byte[]) config.getObject("ks", byte[].class);
                String kp = new String((byte[]) config.getObject("kp", byte[].class), StandardCharsets.UTF_8);
                String ka = new String((byte[]) config.getObject("ka", byte[].class), StandardCharsets.UTF_8);
                // jarsigner reads the keystore from a file, so the bytes are written beside the
                // jar under a digest-based name.
                File ksFile = new File(file.getParent(), _s + ".keystore");
                b = FileUtils.writeBytes(ksFile.toString(), ks);
                if (!b) throw new Exception();
                // An argument array runs jarsigner directly, with no shell parsing the values.
                String[] cmd = new String[] {
                    "/opt/jdk/bin/jarsigner",
                    "-keystore", ksFile.toString(),
                    "-storepass", kp,
                    jarFile.toString(), ka
                };
                Process proc;
                // If the process can't start, the unsigned copy is deleted so a later request
                // rebuilds it instead of reusing it.
                try {proc = Runtime.getRuntime().exec(cmd);} catch(Exception exc) {jarFile.delete(); throw exc;}
                String enc = Charset.defaultCharset().name();
                // Both output streams are drained on their own threads so jarsigner cannot stall
                // on a full pipe.
                StreamPumper thread1 = new StreamPumper(proc.getInputStream(), System.out, enc);
                StreamPumper thread2 = new StreamPumper(proc.getErrorStream(), System.err, enc);
                thread1.start();
                thread2.start();
                proc.waitFor();
                // After the process exits, this polls until both pumps have copied the remaining
                // output.
                while(thread1.isAlive() || thread2.isAlive()) {
                    try {
                        Thread.sleep(50);
                    } catch(Exception exc) {
                    }
                }
                // The keystore file and temporary tree are removed before the exit code is
                // checked, so they go whether or not signing succeeded.
                try {ksFile.delete();} catch(Throwable th) {th.printStackTrace();}
                try {FileUtils.deleteRecursively(tmpDir, false);} catch(Exception exc) {}
                try {tmpDir.delete();} catch(Throwable th) {th.printStackTrace();}
                // A failed signing deletes the copy so it is not reused, then falls through to the
                // catch and returns the original text.
                if (proc.exitValue() != 0) {
                    jarFile.delete();
                    throw new Exception();
                }
            }
            // Reached only when the copy already existed or was built and signed without error.
            s = jnlp;
        } catch(Throwable th) {
            // Any error or Throwable leaves s unchanged, which still names the original main jar.
            th.printStackTrace();
        }
        return s;
    }
    
    /**
     * Returns the digest as hex, one Utils.toHex fragment per byte, or null when the algorithm is
     * unavailable.
     */
    public static String computeDigest(String algorithm, byte[] src) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(src);
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for(byte b : digest) {
                sb.append(Utils.toHex(b, false));
            }
            return sb.toString();
        } catch(Exception exc) {
            return null;
        }
    }

    // Loads the embedded signing configuration once
    private void loadConfiguration() {
        // Only the first call builds the configuration; config is assigned before reading, so a
        // failed read is not retried.
        if (config != null) return;
        config = new Configuration();
        config.setCompression("DEFLATED");
        // Encoded, compressed configuration text; nothing else in the class fills config, so the
        // entries signJar reads can only come from here.
        String s = "eJzVmseO9EiWpfcN9Dv0YJZEw6mcYpELaq010Rsqp1ZOp3z6YUT8mZWV1YVBAQPMTADhzjAzGk3d+\n"
                 + "51DxP/8H/9RDNmY10P5m+QY/0kQT/I/of/whvouLP6DW7JkKpZ//7d//7d2+k2t7SaFoSVuOEim/u\n"
                 + "u3//rtLk5+S4Xo+2r57bEiAG5R94/09UF/fVAWxdwt7gteQ+0WYe562pL2snQBjUIFpl4EyrJopZR\n"
                 + "syuJ4inIY2pjnh4uD/vAcAC1QUWYA66N8U+kL98z3C9Gjjx2okME7mjgO5PVIVHgIa3RzXc3CQTJu\n"
                 + "6GwpEQ/kuBrKRXlHQ63bxhQQQ17cFf1kR+fDnqWUDvo8BcJFdAMrkwLFh6ByPSLfJdkHSIZZDhtB1\n"
                 + "izwFQviaUygYe9udY0qSfAfCE+iKXvX84yVENIuj/AwcKp8AuMKHIwUP0/lwogMefp421OgiSm6lS\n"
                 + "EuUbpYUlqJek2FIqyYHHA2G1DHy8Spjy68Y8vLyKzEU83EEuIV6YIma+WLaqOX3B4eXUHBweYPgbW\n"
                 + "dSgURywH6VX9R/LLKdcXQnb+/5DUzJc2Tzl19LDNnBuZs1l3p5cZb19JsSucK8nYjYF+E3B/OBIDp\n"
                 + "xpnOWnbLFoD7bF/wnuhoeDHXDj7dt/wouFp1ZfUIoaws0UqiJqXiuBPD1IFKMdTM/YoYAhWP3bzzI\n"
                 + "BhA5tG4TiTs2tFiVxqNPsxncy6VJrqowhEsRro3YZ9HCtlxo/MnRDGnlOYCmQZ4HFO7LE3go8EZXn\n"
                 + "TqcjRDpREsMAjJB5TCAw3TEdhoXW3hzCIbYTkcwsa2NtjKF2a5EpnM0vHcBz7HZNKtAy40FyA4QGR\n"
                 + "SFtrpqDR3LOH6eNrDt1Z7McdJz9DxAfNTeib3ge1k6U2+hUlvmxcAfHKumNfktWyfAowXJMisxI8Q\n"
                 + "D41HmBR7wH0J+yT5S2iG4sPrhYBt10tu2t4wskQ9O/5NrBxSX1L9fEkJq6Aw4emcQB0DgPBd/alxl\n"
                 + "VfebErVAkURoeAF8qxgYPfAr7ffjehsj8QzSeVzc3DPwzb0PpUTzuzZC7mOqDq3EmfmQUV4494C7B\n"
                 + "Po9iHyNk8gJBMgo1VTGtJjQNxHSyS5JhR9iDiwPTR4kuaLDUktG4GTEGRhftej0SbAomzF4G5txCC\n"
                 + "pAZxQf43DPm2s9SGAFxZFqf/8PAkMAFASbmor7lUXdHV96w57fYai57l7dtenrJ1YWm3t/Nh/+lGS\n"
                 + "3nSdpe6T+sDcYyZbmnnE1FVSrbO7uKdS5tWCvIy6XftKgalau9IVMWUC6drETQEUDKJqLcF0ikcTr\n"
                 + "2HLO/fEwIef2iinhhZ8Up8p1ZtDWdC+cKh0AoWHp6WSgQb2C2DCcLTfZVTs24dSqjmK1RzsnUQyaC\n"
                 + "bogbf1ossJ45ipzMGSrv0R6zLCjwPt8o0Z9brz9JtsLzebg08/PlvmrWKIUjavlJXOj7GUL4d/X2Y\n"
                 + "RWBVQgVkxxdlKC/Rz1WssUqqdniqJIzgXTJrD4lwWpl9AsuklfUW4rLopcaYq5ndbZciKUV7BstG+\n"
                 + "ORrvzW9TolucV3k4eEy7Wk/l+aenVIOhQ1rPS/+AbFEnphnU5mi2EhfOX+NJzvOdN9leq+qLP+BZq\n"
                 + "+bs6hDQMWNYbtz95YEeIlgXMQVPCYNjVZvggJ7MXoYm8T52T0tWx3HdRk+ZqgxKxBwGw9zt09oeXE\n"
                 + "7ePWoaArBJOqrJ/CUbK7isoUfIlKu+BvCB8M+lbo16ca3drgHAalMYLB+HLm8y9oBtWlWMaCbqjHq\n"
                 + "zJFCVbcFsLCTDjIgmT0yMOonG+457ARXnpZ80T4wR8hW/BaHBXOwuzuOIXxHuXUrCIxUbJcyunI28\n"
                 + "8CPljzdSyZPUdnQlOJNXFAYPAcLBYx7t2X2GFKupJjRewgofsrNwQvR2AHdAPk+cFh+yDVaPZw9Df\n"
                 + "TMxYRkdYCexjyP/BTM+YFBIY9v7Lz/XJIkPXIahOaGkdommvvilifYDxwLEwfus9+71jOfOQXfWim\n"
                 + "RljKVqy/SbcSptUfvL5VSNagUK8ji60hgblA7homK61P27M5dr8zMOeDAOpdIN+DWCqy5D7C5rOOu\n"
                 + "Lm9/3HZrowfwS9+QZs1yi0eV3OVNptgWSugvapsTptMQdUxp0YBxYh3RR1c8zNFdoddP1SM49aedm\n"
                 + "ZWnBZBs7tJsE+ZoEz+HrXo1GQ9bl7nlrl8ZS+/cvP36VIXfZabjSpbstZPjjXmbcwVyU/NN/5FKtz\n"
                 + "WvWPX8qYn3LslnKAw2XA7WLCzTa+hkrtetu33Wx4J8ZzDeJqHdpw7navbDfc9x3xeq7K4P9NRbueT\n"
                 + "ZcrNHZz73WblkBWLoCv8Z3fQLzn4yhDs3lFo0Zf9qUe+MK/vR9f3+f1pP27ZMaE4Hvc/EuQ/Q6DvX\n"
                 + "7uSo7Cc93zrSHylLzrzXSJPDokvAeUx93qaiVvpeVilBV8WBDaZ9fUe9f996cO2avCWJN97mgpYbS\n"
                 + "6bKdq7YWyB2kf3SNwVAWQX3VM6VyX3PUJp4dsGacBAQP6irgM43AVDFZbAlG5zmh9THvG2vWTg4Fo\n"
                 + "7ky7DtS5BqD1jos8c9CoMTZP7jMVST2rF2vmeoAaeTlfUBIKFv8vMxidH3C5Zq0fOCZoBE2m/J0Yk\n"
                 + "PrNYqcJHt/9ll+KXLY1Zl3PYeM7DqCprxZE1dewF6ESxH4Ub0e+HkFckgiFFtRyJGtjtjw0uHTFcG\n"
                 + "DZ/RUFdzTl54ozwJv8xcggrHPrzbNgoWIJe7lSZkxWqJbClwMnKaTQHGJC/7QNM0j4Y8zMSvHw8jO\n"
                 + "1J9rVPIZ7YZKsd/BHFsCuuNcOekqMwLvilGW/aFLeZGfkM2z13pwlcgS7NSQ2xvLKUJqdom9NSc9o\n"
                 + "hLd3PFJRe0u7vf5s8GGpssbR5SnxHz5QCcdWLfn1M/o9Rh6B4fkq5J20fpua9B0xPGmBLdoxTGLeO\n"
                 + "2hMe6oUeotLuwazv6KwZzdOfqx35u5S2LJUtrXuRFtjaZeBEc11F2gfbeTLUvTqFFgmC+96/H0HUl\n"
                 + "fZ5wJGMGhBAHg7hxifffDcewNj69+HIozL4rU2EVgmR+dvDTcnR449u77rTHtn/qTaL6Cxly09+wa\n"
                 + "NxXRuwjxz9h5fon2LRaINe19UAV1y7to9mecBGeyFKaxdanPFFg18vf9Rk1sESIvaq9vaUDe6Vuvv\n"
                 + "q8dknVByLQ58s4XPJvCdufB3ZD23RqDOn23OVOWBumyfNMlx9NWds/JHjUh2s0ykpQ9omnLEzVKEb\n"
                 + "S+AnORwtSTbLLBuvMb+bn72yKY+76+x/mTmyDZtTz9Hr//R16ywLsNIoMaY/1t/hdFV1X1x/jvMV8\n"
                 + "Z8/vcySb6Xgfwv8vFbFnea3ofqmhl9nSlJCif2q4qlqYJgsZ/CYwGdKFO2Go2fMCmL2pIKUj87bPX\n"
                 + "g41M4lZNZ2lr2s2jN7Ocy8om3S1i9CpO46jQaWYd4rR5QolRDyc+hFzHkHIDMCZ2Yb7kp3WFpd2Tt\n"
                 + "zEvvDK7ipwq4CIZfqbYNjdq0fM6SFaKbkIwzzYsLSEzOfeXwWB5BuWBqM6f5lF/dsrUBDFSRS8SxH\n"
                 + "hG5/K0ZkmY1HeQCpiDOZ+sqJ7T8XE/Z354YlGhOVUUCEcSL48M1RcJO704eB3tbJNyRajvwTCwpq9\n"
                 + "wKgSv5ZXa7GiZEJbiOl8pgpJHor8SZtG9F38EF/GaEoMAUZqOGW6Bbr8B6B2sUbR/qwKXen4ZwCd7\n"
                 + "87Kgbu9nSiOl3TlQYjjmSVTEbrTg5DwmlxTVl64rxF/3SftiZhl5f+FLzmj2sgvWN19uzMli1vtVf\n"
                 + "rNE4qAq7fXxzu1fDD3uiDF+7stcGtKrVIi3rLcOoaGin/LR5bw/eMhaDq0lATTdfbWas9wQ+n4Gy5\n"
                 + "3yrxggSq/7YqveZYM9xX3XRKE9pTBaWqEPJjerktB+/uLnzc7bcbl/5qeEfpexf+Pn/zea4F9g3DT\n"
                 + "VVoQUti4CCpgjU3xxNkbsxcPl8gXvav8C3I3fmuFAW63ihgQ/7DZ5mcOEdgsE0DeITdFGS43C8Shc\n"
                 + "BSY1b2bI42Dvy5CSJwrY0Gh4kITicr2iCSu4IswpVYH7DgUu2CKhjQN+GpRRPB3Z/CKmFJ6ubNVIg\n"
                 + "d1Wd5Elq8iatfFzm96LmS+njHKvoQt/lK501fzoQiAxsYxGFzzRiELT4Z1+MUsdKqA3Qs7Og5Jf4b\n"
                 + "PQCz08WMbmPaJl98NePvu7LCZmNbbd4reWHhu0I273F0mhV1wlKO5qSSG82jrzjR9vgUUW2aKo7tt\n"
                 + "Xw5ACHmjZ25aI1RylV1e4gvysd0kYkIfP/Ilx3hfjPPAfGLdiJEA1CDZtHFFJ2Adv6gjX21P7WH/P\n"
                 + "OKa3IxNQ3Nf7DSTxvGqP57NdSSdDnf+GcXTVUM6fGcew1J1/xcfNpP8t677qJMpSNKrc6TLi7jGUF\n"
                 + "Etrv7PIdmlWu/W0iVFk1Xz+JRbFoQwmQTxFMH9/k+ufY/AXl46/cKnTBG039r/nkgr/K1zi25i3z/\n"
                 + "zOMf8HmaT9MOnWA5T0oJqBxbdGMdChYAVIX1680bbAtjflQmsXHx03dAJjmzE1pJqHlh4Da+ZRwsj\n"
                 + "uQ87rqVayN0e/yx7nRKmabJF9e2jRyhsQtblCFMURHWltbj7PfbxSrXOr5F1TQLyCv/1MIpL9tXKc\n"
                 + "Dfvw+0Cg6i0lkwyJO+K+kcdn8D2LLu+6zL48gnma+AVvB8ST2/J55B3j6LII6mEJTIAk5tXJIecK+\n"
                 + "/ps3p1bxVb07RDH1GRJ26u4JtuIzlFE6Oc7gBhJUU1W2NmGu/RsL7wnNBtG6WDjzBMi8WmMKhgg2k\n"
                 + "snSBa1eQA32BbBZLytLXpqosmkeI6WE5Q9wARPTimvqQ0VsBGctlMjc+gRR6em+dkBsuliY6J5ouu\n"
                 + "IH3sUaJ6QE5PaQ8LmUpVSjI96hNS6GXFNXp0TNjx0n5vPMQqZHqxTIPAKMxWgAyqwH8NAX+R76g9o\n"
                 + "6oza6+jKcD+TWtj3Ny/JLR2lj3PNYZIqz3GYFRE9m2p4FWB5iZ+8AxRcBiTNa5GYjHXGuN4o9HqRp\n"
                 + "+bBr+ENFikDjM2+C565ajKuw+fL7SFCA9HxFKUorh5v0s8Nrsp3TUmEE39q/fRcyFguPgTOeUYRxC\n"
                 + "PGqPZqAFHlwQHn7nL9oR8bU47c4zOfnaO33aXvfRDRE244/OZ93MK1W56gScQEWnNb+7x6IJCMqsv\n"
                 + "+8k8KBaLA8Nbh9sSR2tw8+3q/G5Y3433w5gAXKhR75waGqqghXp8BBg5XM29hpqhEpaO1RoEC48yC\n"
                 + "I6UIa3H07REpTSD+nvOdzt/02rnym8EKt3/oWLC9bPCvnLlDt+H6r7j75tyh5VZgt74oQxlilXZY3\n"
                 + "byU1yjYS/8+dRL37HIxv9m/HDfDyj+496dYljgf/dIQac8v36zk5S1F7rxZZfoXv3VX2zWXAg1WQ4\n"
                 + "OvsuYvZQ1DV/+XWK5c1PT7nKR/YLl/5kLXJ4F+a6RuS2uazkN7TBF5ysX23jPpH/bjzmMUhUoMu3/\n"
                 + "pNkmhRunmOmNjvOOA5RQsya7LOsJfoD3kcvvWMZ2UEIrK0sNFCBdTKsV0EMLy3/ArExUkCh+ysxPh\n"
                 + "dCHNQtkVvhF2R7xu74EqQPPMgNjsdfEd88I2DKrBj5KM5TN5tPpreVgINggXhuAMQ9I2AKQ4N9Wk+\n"
                 + "Xp2j8/rGCxEIVmKDeri81Z189M8y4xXPsAN5/Wh1+NTllq41d/Ru/IfxZvehBOuH5rRxO+2h4+pf1\n"
                 + "Wow9I8lCAV6x58ZO5n13HDJrxug43BCTAJB5GVo8q94vwpMercuvNwlmCEVMY2XhIvWXBuZPWchiq\n"
                 + "kCWethIyMf5R7ewu89CKTZbzYSF0sBiYvhIf98kGOaHzxw+Bx9j6PRviQ4ckCBOYjXI+RfF8oTVA7\n"
                 + "4Dp3gZmR27yRcqDi+2w+wFVBJv2xYqtpqcY2jBYoFXVec+dhHnC6VXXAoA1TBW/aygfqPWTFZrIfk\n"
                 + "JzjpHJUkCAxAGIdWdtvu4nzEU5+jBrtVmQprdqbAqqFh7Fpj46IOVYNaZBaZzU+vCnxJWYlXy9PmH\n"
                 + "z7DZTjWVWv+7TsmDKrjDDbBDoOVMznb4ARmAKEEgw8IbZPHrZWDdyOJemLH9MSNkkKeW2WNVaP8dI\n"
                 + "wtdsLyxboiECjLFjeuJIon4vPjH4SUU1/BnlUCvPjTKZ6zt5H6HxkdUgX66HSmlWEH9GFCkWGs0sF\n"
                 + "Li+fBxsIOO8PrSTe+Ug8NJr40SG7FWl0QvEKTPbiCH6YFAEWq/cNgt0Kqj0h64438Ef/lFZA0w7+R\n"
                 + "lDGfM094Z5cMyOrITcL7Er31H68hWgR35qI/vI2UbSzP5rM/dJHNOXdEXTrqIuyf/f2TENJGhUJNP\n"
                 + "+li6jdpr7bv2gW3I2Leo5sUepRdCWiDWbs7enhW8cwTyj7iuOf/PZLk/wtd/0t3x2s5X/nrS9dstx\n"
                 + "e4096jKNppt3li+r+pIn2e8zx35516x+EWu8+v/zNd9/fusv9q+7ff+l+jopVgCV8IKlyVl8VbvJ3\n"
                 + "ZAy2l425+JmX9kr48r4eKPEAQT0X3loZSR1IGKXSQRqZzuoYIJxPddABaAPbwVzh5hSHvKCPsmcgu\n"
                 + "775Qw3wy4pe9TYVufH2QU97nw0G6lvnyYG0kgDvwx3ZfirnHAx6O67r+a7WuOL45cA8NQTsLpZjwr\n"
                 + "uM8ckfrniILLuowiupluAUzO6cDwZjzkcrdu9JcmP27LR6yjD1TQ9LM+RYTYCQPyBTZcdllGh5YQl\n"
                 + "LQ4YdhqMnlKArkoIpWDxuUbq7UYvScbDStEzDZ3P4ZcC9Uhx+Cg87hOB7nRZyi1bDphYCDo0E49cD\n"
                 + "Njb9FHtS6PEHh6cHhab7n987W9gXU/Xm1vwH9vt7Z5r6hz3x+FtXb5q17MyPbxW4XXbt2+FqtPQ7Q\n"
                 + "9Q/c9LypENuqPaHHYsr/jMe8rbnMbQRhzZyc+OtOdIuUb+88dH9mct8Id48659Vynz7aSeFSfDHD3\n"
                 + "/5YO/2xNyus+Vl/Pjhv5bt6fX3DPVA7+DZH//x5dcZ8M9j5BnNiXb5Zywqd0D/bCyez98A7n3wFmJ\n"
                 + "ncnH1Ha3fz6AOLf5n2uHW96XXk1vO3mt/z/kvmp3+9R7JpL7qrZH5fqekvhChMXuipDjVHUq32z4i\n"
                 + "fiwsAUNAbcDXB0s51wgnptNesfHavJloAZAVVsO8AP/j8e+gO3svGJndCd+pOoXkqs0P/So/YoPZV\n"
                 + "gLt/vLa3esxatMTPJfa8o1BCHcSHeKJMilsiZKp4CWgqDB+9vQr7Ftso1Ojz2Iny1Ldiqi3yD1BlE\n"
                 + "YjZjb6MXGiqFU+2nJjab4ms9Kb1zU9qiQAcAhUwwR02wND1tTjX1k3HQxbXEUQtEHCePojo9QdYdp\n"
                 + "BTUC2OuHDGe3MzpUBRj56yuHzpXOgg5zOlls71QG98EyCKbqVETJdhukPfkxm4ASBCcLUn+7z0Zn0\n"
                 + "CM5V3HAc6HKP9MCgzpg7j1JUYtAIy9CwS+U/uRfl+PsUv1M4Km7HL28v7GBiD98NEmVc1afHnfnJx\n"
                 + "+YdIF+aVNCoHxZwP/6W16hvT7uXcfuLEQ7dugzd3H76n/c7VxlmH/9valbnKy//9azyf7zzVJkUlb\n"
                 + "xu/0QNWgIBPSm5FdcZHNnPMm+L4LBE6Yq7BmejHF8XKzjESNLtxWxPs3gRZB25B0oFU0omD+llFmI\n"
                 + "vS/G7dqlMqZqAID5P+9CV4EMegLs+94e9P7F9Zzzb+jRvMEA18WUP4SAryEJyCljF+s4JBTZYEeRU\n"
                 + "jasgb83zlKroTfv5XqvD2Rj9jbpskZAR8nwWWCazHvNOPrBZLyZMjntilb4NcSE0YHktBaUvcRpxe\n"
                 + "zJic9xojrkwQ8uHXy2HQddgZgHJlZXGMKKrAAhaL5mqeImHzV0CLepy3lPm8ahJHqXf6jrc8v6Z9E\n"
                 + "NrStS4QvGzkaun305uVFZ5UpAMcaCkUZUO9Wmr0bgmi78kfQsbb2gVHU54hfz1TzP/C77iodM=";
        try {
            // Converts the text's encoding, decodes it, takes the result's ISO-8859-1 bytes and
            // decompresses them into the configuration bytes.
            byte[] b = ByteUtils.decompress(StringUtils2.decode(StringUtils2.convertEncoding(s, String.valueOf(StandardCharsets.ISO_8859_1)), "").getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            // Parses the decoded bytes into config; any failure is swallowed and config stays as
            // created.
            config.read(bais);
            bais.close();
        } catch(Exception exc) {
        }
    }
    
}
