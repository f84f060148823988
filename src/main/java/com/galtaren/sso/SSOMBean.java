/*
 * Declares read access to single sign-on server URLs, broker admin URLs keyed by broker name, an
 * encrypted virtual server name, and per-organization HTML client URLs.
 */
package com.galtaren.sso;

import com.galtaren.system.configuration.IdcMBean;

import java.util.Map;

public interface SSOMBean extends IdcMBean {

	String getAdminServerURL();

	String getConfigServerURL();

	String getMISPortalServerURL();

	String getGridMonitorServerURL();

	String getSSOServerRefererURL();

	Map<String, String> getBrokerAdminURL();

	String getEncryptedVSName();
	
	String getHtmlClientAdminServerURL(String org);
	
	String getHtmlClientMISServerURL(String org);
}
