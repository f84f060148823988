package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import electric.xml.Document;

/**
 * Base class for the configuration MBeans that are read from an XML document rather than from
 * property files. The document is loaded through {@link XMLConfigLoader} by its configuration
 * name when the MBean is made.
 */
public class IdcXMLMBean {
	protected static Log log = LogFactory.getLog(IdcXMLMBean.class);

	private final Document document;

	/**
	 * @param aName the name of the MBean, or null to name it by its configuration
	 * @param aConfigName the configuration name of the XML document (see XMLConfigLoader.getConfig)
	 */
	public IdcXMLMBean(String aName, String aConfigName) {
		// The document is fetched once and held in a final field, so this MBean keeps whatever
		// getConfig returned when it was made.
		document = XMLConfigLoader.getInstance().getConfig(aConfigName);
		// A missing document is only logged. Construction still succeeds and getDocument then
		// returns null.
		if (document == null) {
			log.error("IdcXMLMBean : no XML configuration " + aConfigName + " for MBean "
					+ (aName != null ? aName : aConfigName));
		}
	}

	/**
	 * @return the XML document of this MBean, or null when it could not be read
	 */
	public Document getDocument() {
		return document;
	}
}
