package com.galtaren.finance.trade.calculator.fpml;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/**
 * Marshals JAXB elements to XML, validating them against a schema. Building a JAXBContext and
 * loading a schema are costly, so each context (one per package of the element's class) and each
 * schema (one per classpath resource) is built once and kept; marshallers are not thread-safe and
 * are created per call.
 */
public class CachedJaxbHelper {

    protected static Log log = LogFactory.getLog(CachedJaxbHelper.class);

    /**
     * Keyed by package name, so all generated classes in one package share one context; a built
     * JAXBContext may be shared across threads.
     */
    private final Map<String, JAXBContext> contexts = new ConcurrentHashMap<String, JAXBContext>();

    private final Map<String, Schema> schemas = new ConcurrentHashMap<String, Schema>();

    /**
     * Marshals the element, validated against the schema at the given classpath resource.
     * @param element the element to marshal
     * @param schemaResource classpath resource of the schema, e.g. "/schema/fpml-main.xsd"
     * @return the XML text of the element
     * @throws Exception when the schema can't be loaded or the element isn't valid against it
     */
    public String marshal(JAXBElement<?> element, String schemaResource) throws Exception {
        Marshaller marshaller = getContext(element.getDeclaredType()).createMarshaller();
        // With a schema set, marshal throws on content that is invalid against it instead of
        // writing it.
        marshaller.setSchema(getSchema(schemaResource));
        StringWriter writer = new StringWriter();
        marshaller.marshal(element, writer);
        return writer.toString();
    }

    private JAXBContext getContext(Class<?> type) throws JAXBException {
        String contextPath = type.getPackage().getName();
        JAXBContext context = contexts.get(contextPath);
        // Concurrent first calls for one package may each build a context; the one stored last is
        // kept, and either one works.
        if (context == null) {
            context = JAXBContext.newInstance(contextPath, type.getClassLoader());
            contexts.put(contextPath, context);
        }
        return context;
    }

    private Schema getSchema(String schemaResource) throws Exception {
        Schema schema = schemas.get(schemaResource);
        if (schema == null) {
            // Resolved relative to this class; only a name starting with "/" is read from the
            // classpath root.
            java.net.URL url = CachedJaxbHelper.class.getResource(schemaResource);
            if (url == null) {
                throw new IllegalArgumentException("Schema not found on the classpath: " + schemaResource);
            }
            schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(url);
            schemas.put(schemaResource, schema);
            log.info("CachedJaxbHelper.getSchema: loaded schema " + schemaResource);
        }
        return schema;
    }
}
