/*
 * Implements the XML conversion interface by handing each call, with its arguments unchanged, to a
 * binder obtained from JavaXMLBinderFactory, then returning whatever that binder returns or
 * throws. The class declares no fields, so it keeps no state between calls; XMLConvertorFactory
 * holds a single instance of it. Beyond the interface, it adds overloads for XML arriving as an
 * InputSource or held in a String, matching those on the binder interface.
 */
package com.galtaren.xml;

import com.galtaren.message.Message;
import com.galtaren.xml.binding.JavaXMLBinderFactory;
import com.galtaren.xml.mapping.XMLException;

import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Every method asks the factory for a binder at call time rather than caching one, so each
 * conversion uses whatever binder the factory supplies at that moment.
 */
public class XMLConvertorC implements XMLConvertor {

    @Override
    public Object convertFromDOM(Node node, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromDOM(node, mappingName);
    }

    @Override
    public Object convertFromDOM(Node node, String mappingName, Message msg) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromDOM(node, mappingName, msg);
    }

    @Override
    public Object convertFromDOM(Node node, String xslFileName, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromDOM(node, xslFileName, mappingName);
    }

    @Override
    public Object convertFromDOM(Node node, String xslFileName, String mappingName, Message msg) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromDOM(node, xslFileName, mappingName, msg);
    }

    @Override
    public Object convertFromXML(Reader reader, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(reader, mappingName);
    }

    @Override
    public Object convertFromXML(Reader reader, String mappingName, Message msg) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(reader, mappingName, msg);
    }
    /**
     * This method is not declared on XMLConvertor. Callers holding the XMLConvertor returned by
     * XMLConvertorFactory can reach it, and the other InputSource and String overloads, only
     * through the XMLConvertorC type.
     */
    public Object convertFromXML(InputSource is, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(is,mappingName);
    }
    public Object convertFromXML(InputSource is, String mappingName, Message msg) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(is, mappingName, msg);
    }

    @Override
    public Object convertFromXML(Reader reader, String xslFileName, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(reader, xslFileName, mappingName);
    }

    @Override
    public Object convertFromXML(Reader reader, String xslFileName, String mappingName, Message msg) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(reader, xslFileName, mappingName, msg);
    }

    /**
     * As in the Reader forms, the stylesheet name comes before the mapping name; both are Strings,
     * so swapping them still compiles and is passed on unnoticed.
     */
    public Object convertFromXML(InputSource is, String xslFileName, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(is, xslFileName, mappingName);
    }
    public Object convertFromXML(InputSource is, String xslFileName, String mappingName, Message msg) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(is, xslFileName, mappingName, msg);
    }

    @Override
    public Object convertFromXMLFile(String xmlFileName, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXMLFile(xmlFileName, mappingName);
    }

    @Override
    public Object convertFromXMLFile(String xmlFileName, String mappingName, Message msg) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXMLFile(xmlFileName, mappingName, msg);
    }

    @Override
    public Object convertFromXMLFile(String xmlFileName, String xslFileName, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXMLFile(xmlFileName, xslFileName, mappingName);
    }

    @Override
    public Object convertFromXMLFile(String xmlFileName, String xslFileName, String mappingName, Message msg) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXMLFile(xmlFileName, xslFileName, mappingName, msg);
    }

    /**
     * A String first argument selects this overload rather than convertFromXMLFile, which also
     * takes a String but treats it as a file name; here the string is forwarded as XML text.
     */
    public Object convertFromXML(String xmlText, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(xmlText, mappingName);
    }

    @Override
    public Node convertToDOM(Object object, String mappingName) throws XMLException {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertToDOM(object, mappingName);
    }

    @Override
    public void convertToXML(Writer writer, Object object, String mappingName) throws XMLException {
        JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(writer, object, mappingName);
    }

    /**
     * Unlike the reading methods, this one takes the mapping name before the stylesheet name, and
     * that order is forwarded as is, so callers must not reuse the convertFromXML argument order.
     */
    @Override
    public void convertToXML(Writer writer, Object object, String mappingName, String xslFileName) throws XMLException {
        JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(writer, object, mappingName, xslFileName);
    }

    /**
     * The output goes into the caller's map, which is passed straight through; nothing is
     * returned.
     */
    @Override
    public void convertToHashMap(HashMap map, Object object, String mappingName) throws XMLException {
        JavaXMLBinderFactory.newJavaXMLBinder().convertToHashMap(map, object, mappingName);
    }

    /**
     * No mapping name is involved: the reader, writer and stylesheet name go to the binder as a
     * plain transformation.
     */
    @Override
    public void transformXML(Reader reader, Writer writer, String xslFileName) throws XMLException {
        JavaXMLBinderFactory.newJavaXMLBinder().transformXML(reader, writer, xslFileName);
    }

    /**
     * This is the only method here that declares no XMLException. The caller's list is handed on
     * unchanged so the binder can fill it, while the edited XML comes back as the return value.
     */
    @Override
    public String removeElements(String inputXML, String nodeName, boolean checkNextSibling, List elementsToRemove) {
        return JavaXMLBinderFactory.newJavaXMLBinder().removeElements(inputXML, nodeName, checkNextSibling, elementsToRemove);
    }
}
