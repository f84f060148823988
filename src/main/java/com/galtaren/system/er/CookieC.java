package com.galtaren.system.er;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.StringTokenizer;

/**
 * The Cookie structure as defined in Netscape's seminal cookie specification
 * page
 * 
 */
public class CookieC {

    /**
     * Every field starts unset (null, and secure false) until a setter or parse fills it.
     */
    private String cookieName = null;

    private String cookieValue = null;

    private String expiration = null;

    private String domain = null;

    private String path = null;

    private boolean secure = false;

    private String version = null;

    /** Logger inited */
    protected Log log = LogFactory.getLog(getClass());

    public CookieC() {
    }

    /**
     * dumps the information about a cookie
     * 
     * @return a String representation of the Cookie's data
     */
    public String toString() {
        StringBuilder buf = new StringBuilder(64);
        // Null fields print as "null". The version is not included.
        buf.append("name=").append(this.cookieName).append(';');
        buf.append("value=").append(this.cookieValue).append(';');

        buf.append("expiration=").append(this.expiration).append(';');
        buf.append("domain=").append(this.domain).append(';');
        buf.append("path=").append(this.path).append(';');
        buf.append("secure=").append(this.secure);
        return buf.toString();
    }

    /**
     * dumps the cookie in the Netscape's cookie specification format e.g.
     * Set-Cookie: NAME=sushi; expires=Fri, 31-Dec-87 12:00:00 GMT
     * 
     * @return a (syntactically correct) internal cookie specification
     */
    public String toCookieString() {
        StringBuilder buff = new StringBuilder(64);
        // The name and value are always written, even when null ("null=null;"). The version is
        // never written. Name "sushi", value "1" and path "/" give "sushi=1; path=/;".
        buff.append(this.cookieName).append('=').append(this.cookieValue).append(';');
        if (this.expiration != null)
            buff.append(" expires=").append(this.expiration).append(';');
        if (this.domain != null)
            buff.append(" domain=").append(this.domain).append(';');
        if (this.path != null)
            buff.append(" path=").append(this.path).append(';');
        if (this.secure)
            buff.append(" secure;");
        return buff.toString();
    }

    /**
     * Parses a cookie-string.
     * 
     * @param cookieString
     *            the cookie-string
     * @return <b>true </b> if the parsing was successful (the cookie-string is
     *         valid), <b>false </b> otherwise.
     */
    public boolean parse(String cookieString) {
        // Tokens are split on ';' and trimmed. An empty string sets nothing and returns true. A
        // null string throws NullPointerException.
        StringTokenizer tok = new StringTokenizer(cookieString, ";");
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken().trim();
            int equalsIndex = token.indexOf('=');
            // A bare word is accepted only as "secure" or "Secure", and only the first time. Any
            // other bare word, or a second secure, resets the fields and fails. The version is
            // kept.
            if (equalsIndex == -1) {
                if (!this.secure) {
                    if ((token.equals("secure"))
                            || (token.equals("Secure"))) {
                        this.secure = true;
                        continue;
                    }
                }
                reset();
                return false;
            }

            String value;
            try {
                value = token.substring(equalsIndex + 1).trim();
            } catch (IndexOutOfBoundsException ex) {
                reset();
                return false;
            }

            // Plain attribute names are matched by prefix and only in the two shown cases, so
            // "pathX=1" sets the path. The "$" forms are compared case-insensitively against the
            // whole name.
            if ((token.startsWith("expires"))
                    || (token.startsWith("Expires"))
                    || (token.substring(0, equalsIndex).trim().equalsIgnoreCase("$expires")))
                this.expiration = value;
            else if ((token.startsWith("path"))
                    || (token.startsWith("Path"))
                    || (token.substring(0, equalsIndex).trim().equalsIgnoreCase("$path")))
                this.path = value;
            else if ((token.startsWith("domain"))
                    || (token.startsWith("Domain"))
                    || (token.substring(0, equalsIndex).trim().equalsIgnoreCase("$domain")))
                this.domain = value;
            else if ((token.startsWith("version"))
                    || (token.startsWith("Version"))
                    || (token.substring(0, equalsIndex).trim().equalsIgnoreCase("$version")))
                this.version = value;
            else {
                // Any other pair becomes the name and value, and a later pair replaces an earlier
                // one: "a=1; b=2" keeps b=2.
                this.cookieName = token.substring(0, equalsIndex).trim();
                this.cookieValue = value;
            }
        }
        return true;
    }

    /**
     * Host matching is not implemented; always returns <b>false </b>.
     * 
     * @param urlString
     *            the host the URL pointing to
     * @return <b>false </b>
     */
    public boolean matches(String urlString) {
        return false;
    }

    /**
     * Clears everything except the version.
     */
    private void reset() {
        this.cookieName = null;
        this.cookieValue = null;
        this.expiration = null;
        this.domain = null;
        this.path = null;
        this.secure = false;
    }

    /**
     * Sets the cookieName.
     * 
     * @param cookieName
     *            The cookieName to set
     */
    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    /**
     * Gets the cookieName.
     * 
     * @return Returns a String
     */
    public String getCookieName() {
        return cookieName;
    }

    /**
     * Sets the cookieValue.
     * 
     * @param cookieValue
     *            The cookieValue to set
     */
    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    /**
     * Gets the cookieValue.
     * 
     * @return Returns a String
     */
    public String getCookieValue() {
        return cookieValue;
    }

    /**
     * Sets the expiration.
     * 
     * @param expiration
     *            The expiration to set
     */
    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Gets the expiration.
     * 
     * @return Returns a String
     */
    public String getExpiration() {
        return expiration;
    }

    /**
     * Sets the domain.
     * 
     * @param domain
     *            The domain to set
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Gets the domain.
     * 
     * @return Returns a String
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Sets the path.
     * 
     * @param path
     *            The path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gets the path.
     * 
     * @return Returns a String
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the version.
     * 
     * @param version
     *            The version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the version.
     * 
     * @return Returns a String
     */
    public String getVersion() {
        return version;
    }

}
