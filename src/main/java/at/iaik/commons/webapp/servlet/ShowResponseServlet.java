/*
 * Echoes the request body back to the client as HTML-escaped text, for GET and POST alike. The
 * body is read fully into memory and decoded as UTF-8 then URL-decoded. It is logged at debug
 * level and escaped before WebAppUtil.sendToBrowser writes it.
 */
package at.iaik.commons.webapp.servlet;

import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.WebAppUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * This servlet will send any received input stream data back to the browser.
 */
public class ShowResponseServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static Logger log = Logger.getLogger(ShowResponseServlet.class);

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET takes the same path, so a GET without a body gets the fixed "no response" message.
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // reading request data from request.getInputStream
        InputStream in = request.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.writeInputStreamToOutputStream(in, out);
        byte[] read = out.toByteArray();

        // URLDecoder turns "+" into a space and "%41" into "A"; a malformed percent escape makes
        // it throw IllegalArgumentException before any reply is written.
        String beautifiedRead = URLDecoder.decode(new String(read, "UTF-8"), "UTF-8");
        // Emptiness is tested on the raw bytes, not on the decoded string.
        if (read.length == 0) {
            WebAppUtil.sendToBrowser(response, "There was no response.");
        } else {
            log.debug(this.getClass().getSimpleName() + " received the following response: \"" + beautifiedRead + "\"");
            // Escaping makes the browser show the body as text instead of interpreting it as
            // markup.
            WebAppUtil.sendToBrowser(response, StringEscapeUtils.escapeHtml(beautifiedRead));
        }

    }
}
