/*
 * Reads single sign-on settings from configuration properties into fields and serves them through
 * the SSOMBean getters. A shared instance is built and loaded during class initialization, and
 * initialize() reloads the same properties. The HTML client URLs and the encrypted virtual server
 * name are looked up on each call instead of being cached.
 */
package com.galtaren.sso;

import com.galtaren.security.CryptC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class SSOMBeanC extends IdcMBeanC implements SSOMBean {
	private static final String IDC_SSO_ADMIN_SERVER_URL = "Idc.SSO.AdminServer.Url";
	private static final String IDC_SSO_CONFIG_SERVER_URL = "Idc.SSO.ConfigServer.Url";
	private static final String IDC_SSO_MISPORTAL_SERVER_URL = "Idc.SSO.MISPortalServer.Url";
	private static final String IDC_SSO_GRID_MONITOR_SERVER_URL = "Idc.SSO.GridMonitorServer.Url";
	private static final String IDC_SSO_SSOSERVER_REFERER_URL = "Idc.SSO.SSOServer.Referer.Url";
	private static final String IDC_SSO_BROKER_ADMIN_URL = "Idc.SSO.BrokerAdmin.Url";
	private static final String IDC_SSO_OPEN_IN_NEW_WINDOW = "Idc.SSO.NewWindow";
	private static final String IDC_SSO_HTML_ADMIN_URL = "Idc.SSO.HTML.Admin.Url";
	private static final String IDC_SSO_HTML_MIS_URL = "Idc.SSO.HTML.MIS.Url";

	private String adminServerUrl;
	private String configServerUrl;
	private String misPortalServerUrl;
	private String gridMonitorServerUrl; 
	private String ssoRefererUrl;

	private Map<String, String> brokerAdminUrl;

	/**
	 * Built eagerly during static initialization, so properties are already loaded before
	 * getInstance can return it.
	 */
	private static SSOMBeanC instance = createInstanceAndLoadProperties();

	private static SSOMBeanC createInstanceAndLoadProperties() {
		SSOMBeanC result = new SSOMBeanC();
		result.loadProperties();
		return result;
	}

	/**
	 * <p>
	 * The <code>Idc.SSO.NewWindow</code> property determines if thin client will be opened in new browser window
	 * </p>
	 */
	private boolean openInNewWindow = false;

	public static SSOMBeanC getInstance() {
		return instance;
	}

	public SSOMBeanC() {
		super("com.galtaren.sso.SSOMBean");
	}

	@Override
	public void initialize() {
		super.initialize();
		// Each reload assigns a new broker map, so a map returned earlier keeps its old entries.
		loadProperties();
	}

	private void loadProperties() {
		adminServerUrl = getStringProperty(IDC_SSO_ADMIN_SERVER_URL, null);
		configServerUrl = getStringProperty(IDC_SSO_CONFIG_SERVER_URL, null);
		misPortalServerUrl = getStringProperty(IDC_SSO_MISPORTAL_SERVER_URL, null);
		gridMonitorServerUrl = getStringProperty(IDC_SSO_GRID_MONITOR_SERVER_URL, null);
		openInNewWindow = getBooleanProperty(IDC_SSO_OPEN_IN_NEW_WINDOW, false);
		// Unlike the other URLs, the referer falls back to a built-in default when the property is
		// absent.
		ssoRefererUrl = getStringProperty(IDC_SSO_SSOSERVER_REFERER_URL,
				"http://10.10.212.207:8080/SSO/config/chkUser.jsp");
		brokerAdminUrl = new TreeMap<String, String>();
		// Reads the base key, then numbered keys .1, .2 and so on, stopping at the first missing
		// number; with .1 and .3 set, .3 is never read.
		String brokerAdminUrls = getStringProperty(IDC_SSO_BROKER_ADMIN_URL, null);
		try {
			int i = 1;
			updateBrokerAdminUrlMap(brokerAdminUrls);
			while((brokerAdminUrls = getStringProperty(IDC_SSO_BROKER_ADMIN_URL + "." + (i++), null))!=null){
				updateBrokerAdminUrlMap(brokerAdminUrls);
			}
		} catch (Exception e) {
			// Entries parsed before the failure stay in the map, and the value logged is the last
			// one read.
			log.error("Unable to parse Broker Admin Urls from property - " + brokerAdminUrls, e);
		}
	}

	/**
	 * Entries are name,url pairs separated by '|', so "B1,u1|B2,u2" gives {B1=u1, B2=u2}. An entry
	 * without exactly one comma is skipped, and a repeated name overwrites the earlier URL.
	 */
	private void updateBrokerAdminUrlMap(String brokerAdminUrls) {
		if(brokerAdminUrls == null || brokerAdminUrls.length() <= 0) return;
		StringTokenizer brokerTokenizer = new StringTokenizer(brokerAdminUrls);
		while (brokerTokenizer.hasMoreTokens()) {
			String broker = brokerTokenizer.nextToken("|");
			String[] brokerDetails = broker.split(",");
			if (brokerDetails.length == 2)
				brokerAdminUrl.put(brokerDetails[0], brokerDetails[1]);
		}
	}
	
	@Override
	public String getHtmlClientAdminServerURL(String org) {
		// Tries the key with the organization appended, e.g. Idc.SSO.HTML.Admin.Url.ORG1, then
		// falls back to the unsuffixed key.
		String serverUrl = getStringProperty(IDC_SSO_HTML_ADMIN_URL + (org!=null?"."+org:""), null);
		if(serverUrl==null) {
			serverUrl = getStringProperty(IDC_SSO_HTML_ADMIN_URL, null);
		}
		return serverUrl;
	}

	@Override
	public String getHtmlClientMISServerURL(String org) {
		String serverUrl = getStringProperty(IDC_SSO_HTML_MIS_URL+ (org!=null?"."+org:""), null);
		if(serverUrl==null) {
			serverUrl = getStringProperty(IDC_SSO_HTML_MIS_URL, null);
		}
		return serverUrl;
	}
	
	@Override
	public String getAdminServerURL() {
		return adminServerUrl;
	}

	@Override
	public String getConfigServerURL() {
		return configServerUrl;
	}

	@Override
	public String getMISPortalServerURL() {
		return misPortalServerUrl;
	}

	@Override
	public String getGridMonitorServerURL() {
		return gridMonitorServerUrl;
	}

	@Override
	public Map<String, String> getBrokerAdminURL() {
		// Returns the live map, so a caller's changes are seen by other callers until the next
		// reload.
		return brokerAdminUrl;
	}

	@Override
	public String getSSOServerRefererURL() {
		return ssoRefererUrl;
	}
	
	public boolean getOpenInNewWindow() {
		return openInNewWindow;
	}
	
	@Override
	public String getEncryptedVSName() {
		String vsStr = ConfigurationFactory.getServerMBean().getVirtualServerName();
		// A null virtual server name is returned as null without encryption.
		if (vsStr != null) {
			vsStr = CryptC.encryptURLSafeString(vsStr);
		}
		return vsStr;
	}

}
