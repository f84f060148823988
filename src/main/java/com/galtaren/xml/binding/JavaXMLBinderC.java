/*
 * Converts between Java objects and XML using Castor mappings that MappingCacheC finds by name,
 * with optional XSLT stylesheets taken from TemplatesCacheC. The unmarshalling paths first turn
 * their input into a DOM, either by parsing it or by transforming it into a DOMResult, and then
 * hand that node to a Castor Unmarshaller. The marshalling paths use IfsMarshaller to write an
 * object to a Writer, a DOM node or a HashMap, and one of them then transforms the DOM.
 * Marshallers and unmarshallers are built on first use of a mapping name and kept in two
 * per-instance maps, each guarded by its own lock. Each overload that takes a Message sets it on
 * DBLookupHandler before delegating and clears it in a finally block.
 */
package com.galtaren.xml.binding;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.util.StopWatchC;
import com.galtaren.xml.handler.DBLookupHandler;
import com.galtaren.xml.mapping.FileCacheC;
import com.galtaren.xml.mapping.IfsMarshaller;
import com.galtaren.xml.mapping.MappingCacheC;
import com.galtaren.xml.mapping.TemplatesCacheC;
import com.galtaren.xml.mapping.XMLException;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.dom.DocumentImpl;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Sharable implementation of {@link com.galtaren.xml.binding.JavaXMLBinder JavaXMLBinder}. The
 * implementation caches the marshallers/unmarshallers for each mapping.
 */
public class JavaXMLBinderC implements JavaXMLBinder {
    private static String HASHMAP_HANDLER = "hashmap";

    private static String XML_HANDLER = "xml";

    /**
     * Created with the runtime class, so a subclass logs under its own name; the timing checks
     * below also key on getClass().
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Cache for marshallers. The key is the mapping name.
     */
    private HashMap marshallers = new HashMap();

    /**
     * Cache for unmarshallers. The key is the mapping name.
     */
    private HashMap unmarshallers = new HashMap();

    /**
     * Clears the marshaller and unmarshaller caches.
     */
    protected void clearCache() {
        // Each map is cleared under the same lock its getter holds, so a lookup that is already
        // building an entry finishes first; the next lookup for any name rebuilds from
        // MappingCacheC. The two clears are separate steps, not one atomic one.
        synchronized (marshallers) {
            marshallers.clear();
        }
        synchronized (unmarshallers) {
            unmarshallers.clear();
        }
    }

    /**
     * @see JavaXMLBinder#convertFromDOM(Node, String)
     */
    @Override
    public Object convertFromDOM(Node node, String mapping)
        throws XMLException {
        StopWatchC watch = null;
        // Looks up or builds the unmarshaller for this mapping name; see getUnmarshaller for how a
        // missing mapping is reported.
        Unmarshaller unmar = getUnmarshaller(mapping);
        if (null != unmar) {
            try {
                // A stopwatch is created only when timing is enabled, so watch otherwise stays
                // null and stopAndLog is skipped; when unmarshalling throws, the watch is not
                // stopped.
                if (LogFactory.isTimingEnabled(getClass())) {
                    watch = LogFactory.getStopWatch(
                        getClass(),
                        "JavaXMLBinder: converting the DOM node into object");
                }
                // The node goes to Castor as it is; nothing is parsed in this overload.
                Object obj = unmar.unmarshal(node);
                if (watch != null) {
                    watch.stopAndLog();
                }
                return obj;
            } catch (MarshalException me) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC.convertFromDOM: mapping=" + mapping, me);
                }
                // Castor's marshal and validation failures are unwrapped to their underlying cause
                // where one exists, so callers only ever see XMLException.
                throw convertToXMLException(me);
            } catch (ValidationException ve) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC.convertFromDOM: mapping=" + mapping, ve);
                }
                throw convertToXMLException(ve);
            }
        } else {
            // Unmarshaller is null
            throw new XMLException(
                "XML_EXCEPTION_MESSAGE_NULL_UNMARSHALLER", mapping);
        }
    }

    /**
     * This is equivalent to: {@link #convertFromDOM(Node, String)}, with the message
     * handed to {@link com.galtaren.xml.handler.DBLookupHandler DBLookupHandler} for the
     * duration of the conversion.
     * 
     * @param msg the message object handed to {@link
     *        com.galtaren.xml.handler.DBLookupHandler DBLookupHandler}
     */
    @Override
    public Object convertFromDOM(Node node, String mapping, Message msg)
        throws XMLException {
        // The message is set before delegating and cleared in finally, so DBLookupHandler can see
        // it during the conversion and it is reset even when the conversion throws.
        DBLookupHandler.setMessage(msg);
        try {
            return convertFromDOM(node, mapping);
        } finally {
            DBLookupHandler.setMessage(null);
        }
    }

    /**
     * @see JavaXMLBinder#convertFromDOM(Node, String, String)
     */
    @Override
    public Object convertFromDOM(Node node, String stylesheet, String mapping)
        throws XMLException {
        StopWatchC watch = null;
        // An empty DOMResult lets the transformer create a new Document as its output, which
        // result.getNode() returns after the transform.
        DOMResult result = new DOMResult();
        try {
            if (LogFactory.isTimingEnabled(getClass())) {
                watch = LogFactory.getStopWatch(
                    getClass(),
                    "javaXMLBinder: getting the stylesheet root object");
            }
            // The compiled Templates comes from TemplatesCacheC, and a new Transformer is made on
            // each call because a JAXP Transformer, unlike Templates, is not meant to be shared
            // between threads.
            Templates template = TemplatesCacheC.getTemplate(stylesheet);
            Transformer transformer = template.newTransformer();
            transformer.transform(new DOMSource(node), result);
            if (watch != null) {
                watch.stopAndLog();
            }
        } catch (Exception e) {
            // Any failure while loading the stylesheet or transforming is logged at error level
            // and wrapped in XMLException; unmarshalling runs only after a successful transform.
            log.error(
                "JavaXMLBinderC.convertFromDOM: stylesheet=" + stylesheet + " mapping=" + mapping);
            throw new XMLException(e);
        }

        // The transformed tree, not the input node, is unmarshalled, so the mapping has to
        // describe the stylesheet's output.
        return convertFromDOM(result.getNode(), mapping);
    }

    /**
     * This is equivalent to: {@link #convertFromDOM(Node, String, String)}, with the message
     * handed to {@link com.galtaren.xml.handler.DBLookupHandler DBLookupHandler} for the
     * duration of the conversion.
     * 
     * @param msg the message object handed to {@link
     *        com.galtaren.xml.handler.DBLookupHandler DBLookupHandler}
     */
    @Override
    public Object convertFromDOM(
        Node node,
        String stylesheet,
        String mapping,
        Message msg)
        throws XMLException {
        // Same set-then-clear pattern as the other Message overloads, wrapped around the
        // stylesheet variant.
        DBLookupHandler.setMessage(msg);
        try {
            return convertFromDOM(node, stylesheet, mapping);
        } finally {
            DBLookupHandler.setMessage(null);
        }
    }

    /**
     * @see JavaXMLBinder#convertFromXML(Reader, String)
     */
    @Override
    public Object convertFromXML(Reader input, String mapping)
        throws XMLException {
        StopWatchC watch = null;
        Unmarshaller unmar = getUnmarshaller(mapping);
        if (null != unmar) {
            try {
                if (LogFactory.isTimingEnabled(getClass())) {
                    watch =
                        LogFactory.getStopWatch(
                            getClass(),
                            "JavaXMLBinder: converting the XML from the reader into object");
                }
                // The reader is parsed into a DOM by parseDocument instead of going straight to
                // Castor, so the parser features set there apply; a parse failure arrives as
                // MarshalException and is handled by the catch below.
                Object obj = unmar.unmarshal(parseDocument(new InputSource(input)));
                if (watch != null) {
                    watch.stopAndLog();
                }
                return obj;
            } catch (MarshalException me) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC.convertFromXML: mapping=" + mapping, me);
                }
                throw convertToXMLException(me);
            } catch (ValidationException ve) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC.convertFromXML: mapping=" + mapping, ve);
                }
                throw convertToXMLException(ve);
            }
        } else {
            // Unmarshaller is null
            log.error("JavaXMLBinderC.convertFromXML: Unmarshaller is NULL for mappping=" + mapping);
            // Unlike the DOM overload, this case is logged at error level before throwing.
            throw new XMLException(
                "XML_EXCEPTION_MESSAGE_NULL_UNMARSHALLER", mapping);
        }
    }

    /**
     * This is equivalent to: {@link #convertFromXML(Reader, String)}, with the message
     * handed to {@link com.galtaren.xml.handler.DBLookupHandler DBLookupHandler} for the
     * duration of the conversion.
     * 
     * @param msg the message object handed to {@link
     *        com.galtaren.xml.handler.DBLookupHandler DBLookupHandler}
     */
    @Override
    public Object convertFromXML(Reader input, String mapping, Message msg)
        throws XMLException {
        DBLookupHandler.setMessage(msg);
        try {
            return convertFromXML(input, mapping);
        } finally {
            DBLookupHandler.setMessage(null);
        }
    }


    /**
     * @see JavaXMLBinder#convertFromXML(InputSource, String)
     */
    @Override
    public Object convertFromXML(InputSource is, String mapping)
        throws XMLException {
        StopWatchC watch = null;
        Unmarshaller unmar = getUnmarshaller(mapping);
        if (null != unmar) {
            try {
                if (LogFactory.isTimingEnabled(getClass())) {
                    watch =
                        LogFactory.getStopWatch(
                            getClass(),
                            "JavaXMLBinder: converting the XML from the reader into object");
                }
                // Same as the Reader variant, but the caller's InputSource is used unchanged, so
                // any system ID or encoding set on it reaches the parser.
                Object obj = unmar.unmarshal(parseDocument(is));
                if (watch != null) {
                    watch.stopAndLog();
                }
                return obj;
            } catch (MarshalException me) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC.convertFromXML: mapping=" + mapping, me);
                }
                throw convertToXMLException(me);
            } catch (ValidationException ve) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC.convertFromXML: mapping=" + mapping, ve);
                }
                throw convertToXMLException(ve);
            }
        } else {
            log.error("JavaXMLBinderC.convertFromXML: Unmarshaller is NULL for mapping=" + mapping);
            throw new XMLException(
                "XML_EXCEPTION_MESSAGE_NULL_UNMARSHALLER", mapping);
        }
    }

    /**
     * This is equivalent to: {@link #convertFromXML(InputSource, String)}, with the message
     * handed to {@link com.galtaren.xml.handler.DBLookupHandler DBLookupHandler} for the
     * duration of the conversion.
     * 
     * @param msg the message object handed to {@link
     *        com.galtaren.xml.handler.DBLookupHandler DBLookupHandler}
     */
    @Override
    public Object convertFromXML(
        InputSource is,
        String mapping,
        Message msg)
        throws XMLException {
        DBLookupHandler.setMessage(msg);
        try {
            return convertFromXML(is, mapping);
        } finally {
            DBLookupHandler.setMessage(null);
        }
    }

    /**
     * @see JavaXMLBinder#convertFromXML(Reader, String, String)
     */
    @Override
    public Object convertFromXML(
        Reader input,
        String stylesheet,
        String mapping)
        throws XMLException {
        StopWatchC watch = null;
        DOMResult result = new DOMResult();
        try {
            if (LogFactory.isTimingEnabled(getClass())) {
                watch = LogFactory.getStopWatch(
                        getClass(),
                        "JavaXMLBinder: getting the stylesheet root object");
            }
            Templates template = TemplatesCacheC.getTemplate(stylesheet);
            Transformer transformer = template.newTransformer();

            // do the transformation
            transformer.transform(newSAXSource(new InputSource(input)), result);

            if (watch != null) {
                watch.stopAndLog();
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("JavaXMLBinderC.convertFromXML: stylesheet=" + stylesheet + " mapping=" + mapping, e);
            }
            throw new XMLException(e);
        }
        // The transform output is unmarshalled through convertFromDOM, so the unmarshaller lookup
        // and the error conversion match the DOM path.
        return convertFromDOM(result.getNode(), mapping);
    }

    /**
     * This is equivalent to: {@link #convertFromXML(Reader, String, String)}, with the message
     * handed to {@link com.galtaren.xml.handler.DBLookupHandler DBLookupHandler} for the
     * duration of the conversion.
     * 
     * @param msg the message object handed to {@link
     *        com.galtaren.xml.handler.DBLookupHandler DBLookupHandler}
     */
    @Override
    public Object convertFromXML(
        Reader input,
        String stylesheet,
        String mapping,
        Message msg)
        throws XMLException {
        DBLookupHandler.setMessage(msg);
        try {
            return convertFromXML(input, stylesheet, mapping);
        } finally {
            DBLookupHandler.setMessage(null);
        }
    }


    /**
     * @see JavaXMLBinder#convertFromXML(InputSource, String, String)
     */
    @Override
    public Object convertFromXML(
        InputSource input,
        String stylesheet,
        String mapping)
        throws XMLException {
        StopWatchC watch = null;
        DOMResult result = new DOMResult();
        try {
            if (LogFactory.isTimingEnabled(getClass())) {
                watch = LogFactory.getStopWatch(
                    getClass(),
                    "javaXMLBinder: getting the stylesheet root object");
            }
            Templates template = TemplatesCacheC.getTemplate(stylesheet);
            Transformer transformer = template.newTransformer();

            // do the transformation
            transformer.transform(newSAXSource(input), result);

            if (watch != null) {
                watch.stopAndLog();
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("JavaXMLBinderC.convertFromXML: stylesheet=" + stylesheet + " mapping=" + mapping, e);
            }
            throw new XMLException(e);
        }
        return convertFromDOM(result.getNode(), mapping);
    }

    /**
     * This is equivalent to: {@link #convertFromXML(InputSource, String, String)}, with the
     * message handed to {@link com.galtaren.xml.handler.DBLookupHandler DBLookupHandler} for the
     * duration of the conversion.
     * 
     * @param msg the message object handed to {@link
     *        com.galtaren.xml.handler.DBLookupHandler DBLookupHandler}
     */
    @Override
    public Object convertFromXML(
        InputSource is,
        String stylesheet,
        String mapping,
        Message msg)
        throws XMLException {
        DBLookupHandler.setMessage(msg);
        try {
            return convertFromXML(is, stylesheet, mapping);
        } finally {
            DBLookupHandler.setMessage(null);
        }
    }

    /**
     * @see JavaXMLBinder#convertFromXMLFile(String, String)
     */
    @Override
    public Object convertFromXMLFile(String fileName, String mapping)
        throws XMLException {
        // The reader is obtained from FileCacheC by file name and passed unchanged to the Reader
        // overload.
        Reader reader = FileCacheC.getReaderForFile(fileName);
        return convertFromXML(reader, mapping);
    }

    /**
     * This is equivalent to: {@link #convertFromXMLFile(String, String)}, with the message
     * handed to {@link com.galtaren.xml.handler.DBLookupHandler DBLookupHandler} for the
     * duration of the conversion.
     * 
     * @param msg the message object handed to {@link
     *        com.galtaren.xml.handler.DBLookupHandler DBLookupHandler}
     */
    @Override
    public Object convertFromXMLFile(
        String fileName,
        String mapping,
        Message msg)
        throws XMLException {
        DBLookupHandler.setMessage(msg);
        try {
            return convertFromXMLFile(fileName, mapping);
        } finally {
            DBLookupHandler.setMessage(null);
        }
    }


    /**
     * @see JavaXMLBinder#convertFromXMLFile(String, String, String)
     */
    @Override
    public Object convertFromXMLFile(
        String fileName,
        String stylesheet,
        String mapping)
        throws XMLException {
        Reader reader = FileCacheC.getReaderForFile(fileName);
        return convertFromXML(reader, stylesheet, mapping);
    }

    /**
     * This is equivalent to: {@link #convertFromXMLFile(String, String, String)}, with the
     * message handed to {@link com.galtaren.xml.handler.DBLookupHandler DBLookupHandler} for the
     * duration of the conversion.
     * 
     * @param msg the message object handed to {@link
     *        com.galtaren.xml.handler.DBLookupHandler DBLookupHandler}
     */
    @Override
    public Object convertFromXMLFile(
        String fileName,
        String stylesheet,
        String mapping,
        Message msg)
        throws XMLException {
        DBLookupHandler.setMessage(msg);
        try {
            return convertFromXMLFile(fileName, stylesheet, mapping);
        } finally {
            DBLookupHandler.setMessage(null);
        }
    }

    /**
     * @see JavaXMLBinder#convertFromXML(String, String)
     */
    @Override
    public Object convertFromXML(String xml, String mapping)
        throws XMLException {
        // Wraps the string in a StringReader, whose constructor throws NullPointerException when
        // xml is null.
        return convertFromXML(new StringReader(xml), mapping);
    }
    /**
     * @see JavaXMLBinder#convertToDOM(Object, String)
     */
    @Override
    public Node convertToDOM(Object obj, String mapping) throws XMLException {
        // A fresh Xerces DocumentImpl is the marshal target, so the returned node is the document
        // itself, and its root is whatever the marshaller appends.
        DocumentImpl doc = new DocumentImpl();
        convertToDOM(doc, obj, mapping);
        return doc;
    }

    private void convertToDOM(Node node, Object obj, String name)
        throws XMLException {
        StopWatchC watch = null;
        // The marshalled XML is added under the given node; name is a mapping name and is looked
        // up the same way as in the public methods.
        IfsMarshaller mar = getMarshaller(name);
        if (null != mar) {
            if (LogFactory.isTimingEnabled(getClass())) {
                watch =
                    LogFactory.getStopWatch(
                        getClass(),
                        "JavaXMLBinder: converting the DOM node into XML");
            }
            mar.marshalToDOM(obj, node);
            if (watch != null) {
                watch.stopAndLog();
            }
            return;
        }
        throw new XMLException(
            "XML_EXCEPTION_MESSAGE_NULL_MARSHALLER",
            name);
    }

    /**
     * @see JavaXMLBinder#convertToXML(Writer, Object, String)
     */
    @Override
    public void convertToXML(Writer output, Object obj, String mapping)
        throws XMLException {

        StopWatchC watch = null;
        IfsMarshaller mar = getMarshaller(mapping);
        if (null != mar) {
            if (LogFactory.isTimingEnabled(getClass())) {
                watch =
                    LogFactory.getStopWatch(
                        getClass(),
                        "JavaXMLBinder: converting the given object into XML");
            }
            // Output goes straight to the caller's writer, with no stylesheet step.
            mar.marshalToWriter(obj, output);
            if (watch != null) {
                watch.stopAndLog();
            }
            return;
        }
        throw new XMLException(
            "XML_EXCEPTION_MESSAGE_NULL_MARSHALLER",
            mapping);
    }

    /**
     * @see JavaXMLBinder#convertToXML(Writer, Object, String, String)
     */
    @Override
    public void convertToXML(Writer output, Object obj, String mapping, String stylesheet)
        throws XMLException {

        StopWatchC watch = null;
        // The object is first marshalled into a standalone DOM document, and that document then
        // becomes the transform source, so the stylesheet sees the mapped XML and not the object.
        DocumentImpl doc = new DocumentImpl();
        IfsMarshaller mar = getMarshaller(mapping);
        if (null != mar) {
            if (LogFactory.isTimingEnabled(getClass())) {
                watch =
                    LogFactory.getStopWatch(
                        getClass(),
                        "JavaXMLBinder: converting the given object into DOM node");
            }
            mar.marshalToDOM(obj, doc);
            if (watch != null) {
                watch.stopAndLog();
            }
            try {
                if (watch != null) {
                    // The same stopwatch is started again for the transform, so the two phases are
                    // logged separately.
                    watch.start("javaXMLBinder: applying the stylesheet to the DOM");
                }
                Templates template = TemplatesCacheC.getTemplate(stylesheet);
                Transformer transformer = template.newTransformer();

                // do the transformation
                transformer.transform(new DOMSource(doc), new StreamResult(output));
                if (watch != null) {
                    watch.stopAndLog();
                }
            } catch (Exception e) {
                if(log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC.convertToXML: stylesheet=" + stylesheet + " mapping=" + mapping + " object=" + obj, e);
                }
                // Only stylesheet loading and the transform are inside this try, because
                // marshalToDOM has already run before it.
                throw new XMLException(e);
            }
            return;
        }
        throw new XMLException(
            "XML_EXCEPTION_MESSAGE_NULL_MARSHALLER",
            mapping);
    }

    /**
     * @see JavaXMLBinder#convertToHashMap(HashMap, Object, String)
     */
    @Override
    public void convertToHashMap(HashMap output, Object obj, String mapping) throws XMLException {
        StopWatchC watch = null;
        IfsMarshaller mar = getMarshaller(mapping);
        if (null != mar) {
            if (LogFactory.isTimingEnabled(getClass())) {
                watch = LogFactory.getStopWatch(getClass(), "JavaXMLBinder: converting the given object into XML");
            }
            // IfsMarshaller fills the caller's map in place, and nothing is returned.
            mar.marshalToHashMap(obj, output);
            if (watch != null) {
                watch.stopAndLog();
            }
            return;
        }
        throw new XMLException("XML_EXCEPTION_MESSAGE_NULL_MARSHALLER", mapping);
    }

    /**
     * @see JavaXMLBinder#transformXML(Reader, Writer, String)
     */
    @Override
    public void transformXML(Reader input, Writer output, String stylesheet) throws XMLException {
        StopWatchC watch = null;

        try {
            if (LogFactory.isTimingEnabled(getClass())) {
                watch = LogFactory.getStopWatch(getClass(), "javaXMLBinder: applying the stylesheet to the input xml");
            }
            Templates template = TemplatesCacheC.getTemplate(stylesheet);
            Transformer transformer = template.newTransformer();

            // do the transformation
            transformer.transform(newSAXSource(new InputSource(input)), new StreamResult(output));

            if (watch != null) {
                watch.stopAndLog();
            }

        } catch (Exception e) {
            throw new XMLException(e);
        }
    }

    private IfsMarshaller getMarshaller(String mappingName)
        throws XMLException {
        // The cache check and the build happen under one lock, so two threads asking for a new
        // mapping name at the same time create only one marshaller; the lock also serialises every
        // marshaller lookup on this instance.
        synchronized (marshallers) {
            // Only non-null values are ever stored, so a missing key falls through to creation and
            // the null check is only a guard.
            if (marshallers.containsKey(mappingName)) {
                IfsMarshaller mar =
                    (IfsMarshaller) marshallers.get(mappingName);
                if (null != mar) {
                    return mar;
                }
            }
            try {
                Mapping mapping = MappingCacheC.getMapping(mappingName);
                if (null == mapping) {
                    // mapping is null
                    log.error("JavaXMLBinderC.getMarshaller: Marshaller is NULL for mapping=" + mappingName);
                    throw new XMLException(
                        "XML_EXCEPTION_MESSAGE_NULL_MAPPING",
                        mappingName);
                }
                IfsMarshaller mar = new IfsMarshaller();
                mar.setMapping(mapping);
                // Validation is off, so objects are marshalled without Castor checking them
                // against the mapping's constraints.
                mar.setValidation(false);
                // An entry is cached only after the mapping was found and configured; a failure
                // leaves no entry, so the next call tries again.
                marshallers.put(mappingName, mar);
                return mar;
            } catch (MappingException me) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC: mapping exception when getting marshaller for mapping " + mappingName, me);
                }
                // The MappingException is replaced by its nested exception when it has one.
                throw convertToXMLException(me);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC: exception when getting marshaller for mapping " + mappingName, e);
                }
                throw new XMLException(e);
            }
        }
    }

    private Unmarshaller getUnmarshaller(String mappingName)
        throws XMLException {
        // Built lazily under a lock like getMarshaller, except that a Castor Unmarshaller is
        // constructed directly from the mapping.
        synchronized (unmarshallers) {
            if (unmarshallers.containsKey(mappingName)) {
                Unmarshaller unmar =
                    (Unmarshaller) unmarshallers.get(mappingName);
                if (null != unmar) {
                    return unmar;
                }
            }
            try {
                // MappingCacheC resolves the name; a null result means no mapping exists under
                // that name and leads to an XMLException that carries the name.
                Mapping mapping = MappingCacheC.getMapping(mappingName);
                if (null == mapping) {
                    log.error("JavaXMLBinderC.getUnmarshaller: Unmarshaller is NULL for mapping=" + mappingName);
                    throw new XMLException(
                        "XML_EXCEPTION_MESSAGE_NULL_MAPPING",
                        mappingName);
                }
                Unmarshaller unmar = new Unmarshaller(mapping);
                // With validation off, unmarshalled objects are returned without Castor's
                // validation step.
                unmar.setValidation(false);
                unmarshallers.put(mappingName, unmar);
                return unmar;
            } catch (MappingException me) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC: mapping exception when getting unmarshaller for mapping " + mappingName, me);
                }
                throw convertToXMLException(me);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("JavaXMLBinderC: exception when getting marshaller for mapping " + mappingName, e);
                }
                throw new XMLException(e);
            }
        }
    }

    private static Document parseDocument(InputSource is) throws MarshalException {
        try {
            // A new factory is made on each call, so the settings below apply to every parse.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness keeps element namespaces in the parsed tree that Castor reads.
            dbf.setNamespaceAware(true);
            // Secure processing is turned on, and external general entities, external parameter
            // entities and external DTD loading are turned off, so the parser does not fetch
            // outside resources that the document references.
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return dbf.newDocumentBuilder().parse(is);
        } catch (Exception e) {
            // Every failure, including factory setup, is rethrown as MarshalException, so callers
            // handle it with their existing Castor catch.
            throw new MarshalException(e);
        }
    }

    private static SAXSource newSAXSource(InputSource is) throws Exception {
        // Uses the same parser settings as parseDocument for the SAX path, with a new factory and
        // XMLReader on each call.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        // Pairing the reader with the InputSource makes the transformer parse through this
        // configured reader instead of its default one.
        return new SAXSource(reader, is);
    }

    private XMLException convertToXMLException(MappingException me) {
        // Returns the nested exception when there is one, and otherwise the MappingException
        // itself.
        return new XMLException(
            (null == me.getException() ? me : me.getException()));
    }

    private XMLException convertToXMLException(MarshalException me) {
        // The cause is used only when it is an Exception; when the cause is an Error or missing,
        // the Castor exception itself is wrapped.
        return new XMLException(
            (me.getCause() instanceof Exception ? (Exception) me.getCause() : me));
    }

    private XMLException convertToXMLException(ValidationException ve) {
        return new XMLException(
            (ve.getCause() instanceof Exception ? (Exception) ve.getCause() : ve));
    }

    /**
     * @see JavaXMLBinder#removeElements
     */
    @Override
    public String removeElements(String xml, String elementName, boolean includeRemovedElement, List removedXMLList) {
        // Tags are matched as exact text, so a start tag with attributes or whitespace, such as <a
        // id="1">, is not found and stays in the output.
        String startElement = '<' + elementName + '>';
        String endElement = "</" + elementName + '>';
        int lastIndex = 0;
        int startIdx = xml.indexOf(startElement, lastIndex);
        int endIdx = -1;
        // A capacity of xml.length() plus one covers the case where nothing is removed.
        StringBuilder outBuffer = new StringBuilder(xml.length() + 1);

        // Each pass finds the matching end tag, copies the text between the previous removal and
        // this start tag, records the removed part if asked to, and moves past the end tag.
        // Example with element a on r<a><a>x</a></a>z: the start is at 1 and the first end at 8,
        // adjusted to 12; the output is r then z, giving rz, and the removed text is
        // <a><a>x</a></a> with the element kept, or <a>x</a> without it.
        while(startIdx > 0) {
            endIdx = xml.indexOf(endElement, startIdx + startElement.length());
            // An unclosed start tag stops the scan, and the final append keeps the rest of the
            // string, including that tag.
            if(endIdx <= 0) {
                break;
            }
            // adjust endIdx for nested elements
            endIdx = adjustForNestedElement(xml, startElement, endElement, startIdx, endIdx);
            // A result of -1 from the nesting adjustment means there are too few end tags for the
            // nested starts, and the scan stops here too.
            if(endIdx <= 0) {
                break;
            }
            // keep the text before the matched start tag
            outBuffer.append(xml.substring(lastIndex, startIdx));

            // if we have a removedXML list, grab all of the elements that
            // will be removed
            if(null != removedXMLList) {
                String removedXML;
                if(includeRemovedElement) {
                    removedXML = xml.substring(
                        startIdx, endIdx + endElement.length());
                } else {
                    removedXML = xml.substring(
                        startIdx + startElement.length(), endIdx);
                }
                removedXMLList.add(removedXML);
            }
            // The search resumes after the end tag, so elements inside a removed one are never
            // visited on their own.
            lastIndex = endIdx + endElement.length();
            startIdx = xml.indexOf(startElement, lastIndex);
        }
        // we are done, grab the rest of the string
        outBuffer.append(xml.substring(lastIndex));

        return outBuffer.toString();
    }

    /**
     * Counts the extra start tags between startIdx and the first end tag, then skips that many
     * further end tags and returns the index of the last one. Only starts found before the first
     * end tag are counted. Example: r<a><a>x</a></a>z with startIdx 1 and endIdx 8 finds one
     * nested start at 4, and the next end tag after 8 is at 12, which is returned.
     */
    private int adjustForNestedElement(String xml, String startElement, String endElement, int startIdx, int endIdx) {
        int x=-1, y=-1, count = 0;
        // x begins one past startIdx so the outer start tag itself is not counted, and each start
        // tag found becomes the next search point.
        for(x = startIdx + 1; x < endIdx; x = y) {
            y = xml.indexOf(startElement, x + 1);
            if(y > 0 && y < endIdx) {
                count++;
            }
            else {
                break;
            }
        }
        if( 0 == count) {
            return endIdx;
        }
        x = endIdx;
        for(int i=0; i < count; i++) {
            y = xml.indexOf(endElement, x + 1);
            if(y > 0) {
                x = y;
                continue;
            }
            else {
                // Returns -1 when any nested start has no end tag of its own.
                return -1;
            }
        }
        return y;
    }

}
