package com.galtaren.system.er;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements some cookie behaviour as described in Netscape's page
 * (the seminal Cookie specification).<br>
 * These routines allow saving the cookie values from a URLConnection into a
 * table and setting the Cookie values in a URLConnection from a table.<br>
 * 
 * 
 */
public class CookieGoodiesC {

    protected static final String HEADER_COOKIE = "Cookie";

    protected static final String HEADER_SET_COOKIE = "Set-Cookie";

    /** The logger for this class */
    protected static Log log = LogFactory.getLog(CookieGoodiesC.class);

    /**
     * Returns a string representation in the Netscape's format of the cookies
     * cookie string, [NULL] if empty
     */
    public static String cookiesToString(Hashtable cookies) {
        // An empty table gives null so setCookiesFor adds no header; a null table throws
        // NullPointerException.
        if (cookies.size() == 0) {
            return null;
        }

        StringBuilder buf = new StringBuilder(64);
        // Order follows the Hashtable enumeration. Every pair ends with "; ", including the last,
        // e.g. {a=1} gives "a=1; ".
        for (Enumeration keys = cookies.keys(); keys.hasMoreElements();) {
            String cookieName = (String) keys.nextElement();
            String cookieValue = (String) cookies.get(cookieName);
            buf.append(cookieName).append('=').append(cookieValue);
            buf.append("; ");
        }

        return buf.toString();

    }

    /** read cookies from the connection and update the table */
    public static void saveCookiesFrom(URLConnection connection, Hashtable cookies) {
        String headerName = null;
        String headerValue = null;

        // save the Set-Cookie headers from the connection header into the table
        for (int index = 1; (headerValue = connection.getHeaderField(index)) != null; index++) {
            headerName = connection.getHeaderFieldKey(index);

            log.debug("CookieGoodies: read cookie " + headerName
                    + " with value " + headerValue);
            if (headerName == null) {
                break;
            }
            // The match is case-sensitive, so a header named "set-cookie" is treated as another
            // header and skipped.
            if (headerName.equals(HEADER_SET_COOKIE) == true) {
                CookieC cookie = new CookieC();

                // Headers that CookieC cannot parse are ignored and leave the table unchanged.
                if (cookie.parse(headerValue)) {
                    String cookieName = cookie.getCookieName();
                    String cookieValue = cookie.getCookieValue();
                    if (cookieValue.length() > 0) {
                        log.debug("CookieGoodies: saving cookie " + cookieName
                                + " with value " + cookieValue + ": " + cookie);

                        cookies.put(cookieName, cookieValue);
                    } else {
                        // an empty value removes the cookie
                        log.debug("CookieGoodies: removing cookie " + cookieName);
                        cookies.remove(cookieName);
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("CookieGoodies: skipping per-call cookie "
                            + headerName);
                }
            }

        }

    }

    /** set the Cookie headers in the connection object from the table */
    public static void setCookiesFor(URLConnection connection, Hashtable cookies) {
        String cookieString = cookiesToString(cookies);

        log.debug("CookieGoodies: setting connection cookies to " + cookieString);

        if (cookieString == null) {
            return;
        }

        connection.setRequestProperty(HEADER_COOKIE, cookieString);
    }

}
