package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import electric.xml.Document;
import electric.xml.Element;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the XML configuration documents of the MBeans from the class path and resolves the
 * <code>${KEY}</code> references in configuration values.
 * <p>
 * A configuration is named by its resource path without the <code>.xml</code> extension, with
 * slashes ("com/galtaren/script/ScriptManagerMBean") or dots ("com.galtaren.rtdata.Deployment").
 * Each document is read once and then kept.
 * <p>
 * A reference is looked up in the JVM system properties first and then in the configuration
 * properties that the MBeans have read; a key that is found in neither stays as written.
 */
public class XMLConfigLoader {
	protected static Log log = LogFactory.getLog(XMLConfigLoader.class);

	private static final XMLConfigLoader instance = new XMLConfigLoader();

	private final Map<String, Document> configs = new ConcurrentHashMap<String, Document>();

	protected XMLConfigLoader() {
	}

	public static XMLConfigLoader getInstance() {
		return instance;
	}

	/**
	 * Returns the named XML configuration, or null when no such resource is on the class path.
	 *
	 * @param aName resource path of the document without the .xml extension
	 */
	public Document getConfig(String aName) {
		Document document = configs.get(aName);
		if (document == null) {
			// A name with no slash has every dot turned into a slash, so
			// "com.galtaren.rtdata.Deployment" becomes "com/galtaren/rtdata/Deployment.xml". A
			// name that contains a slash is used as written, so any dots in it stay.
			String path = (aName.indexOf('/') < 0 ? aName.replace('.', '/') : aName) + ".xml";
			// The context class loader is tried first and this class's own loader second, so a
			// resource visible to either one is found.
			InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
			if (in == null) {
				in = XMLConfigLoader.class.getClassLoader().getResourceAsStream(path);
			}
			// A missing resource is not cached, so every later call for that name looks it up
			// again and logs the warning again.
			if (in == null) {
				log.warn("XMLConfigLoader.getConfig : no XML configuration " + path + " on the class path");
				return null;
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// The whole resource is buffered and then decoded as UTF-8 before parsing,
				// whatever encoding the XML declaration names.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				document = new Document(new String(out.toByteArray(), StandardCharsets.UTF_8));
				configs.put(aName, document);
			} catch (java.io.IOException e) {
				// A failed read is not cached either, so the next call retries it.
				log.error("XMLConfigLoader.getConfig : error reading " + path, e);
				return null;
			} finally {
				try {
					in.close();
				} catch (java.io.IOException ignore) {
				}
			}
		}
		return document;
	}

	/**
	 * Returns the value of a configuration property: a JVM system property, else the property
	 * that the MBeans have read under that name; null when neither is set.
	 */
	public String getPropertyValue(String key) {
		// A JVM system property wins over a property of the same name that the MBeans have read.
		String value = System.getProperty(key);
		if (value == null) {
			ConfigurationProperty property = IdcMBeanC.getConfigPropertyMap().get(key);
			if (property != null) {
				value = property.getProperty();
			}
		}
		return value;
	}

	/**
	 * Replaces each <code>${KEY}</code> in the value by the property of that name.
	 */
	public String resolveReferences(String value) {
		return resolveReferences(null, null, value, null);
	}

	/**
	 * Replaces each <code>${KEY}</code> in the value by, in this order, the entry of the given
	 * properties, the text of the child element KEY of the given element, or the property of that
	 * name.
	 *
	 * @param document the document of the element
	 * @param element the configuration element whose children may be referenced, or null
	 * @param value the text to resolve
	 * @param properties overriding values, or null
	 */
	public String resolveReferences(Document document, Element element, String value, Map properties) {
		if (value == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(value.length());
		int from = 0;
		int start;
		// Replacement text is not scanned again, so a "${...}" inside a replacement stays as
		// written.
		while ((start = value.indexOf("${", from)) > -1) {
			int end = value.indexOf('}', start + 2);
			// An unclosed "${" ends the scan and the rest is copied unchanged: "a${X}b${Y" with
			// X=1 gives "a1b${Y".
			if (end < 0) {
				break;
			}
			String key = value.substring(start + 2, end);
			String replacement = null;
			// A null entry counts as absent and the lookup falls through. Non-string entries are
			// converted with String.valueOf.
			if (properties != null && properties.get(key) != null) {
				replacement = String.valueOf(properties.get(key));
			}
			if (replacement == null && element != null && element.getElement(key) != null) {
				replacement = element.getElement(key).getTextString();
			}
			if (replacement == null) {
				replacement = getPropertyValue(key);
			}
			result.append(value, from, start);
			// An unresolved key is copied back with its "${" and "}", so "${NOPE}" stays
			// "${NOPE}".
			result.append(replacement != null ? replacement : value.substring(start, end + 1));
			from = end + 1;
		}
		result.append(value.substring(from));
		return result.toString();
	}
}
