package com.galtaren.xml.binding;

import com.galtaren.message.Message;
import com.galtaren.xml.mapping.XMLException;

import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
* Contains declarations for all methods to be used in converting to and from XML
*/
public interface JavaXMLBinder {
   
    /**
     * <b>Converts from a DOM to an object.</b><p>
     *
     * @param node root node of the DOM to be converted to an Object
     * @param mappingName name of the mapping
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Node
     * @see XMLException
     */
    public Object convertFromDOM(Node node, String mappingName)
            throws XMLException;

    /**
     * <b>Converts DOM to Message</b><p>
     *
     * @param node root node of the DOM to be converted to an object
     * @param mappingName name of the mapping
     * @param msg the Message that the DOM is to be populated into
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Node
     * @see XMLException
     */
    public Object convertFromDOM(Node node, String mappingName, Message msg)
            throws XMLException;

    /**
     * <b>Converts from a DOM to an object by means of XSL.</b><p>
     *
     * @param node root node of the DOM to be converted to an Object
     * @param xslFileName stylesheet name
     * @param mappingName name of the mapping
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Node
     * @see XMLException
     */
    public Object convertFromDOM(Node node, String xslFileName, String mappingName)
            throws XMLException;

    /**
     * <b>Converts DOM to an object by means of XSL and other params from the Message</b><p>
     *
     * @param node root node of the DOM to be converted to an object
     * @param xslFileName stylesheet name
     * @param mappingName name of the mapping
     * @param msg the Message that the DOM is to be populated into
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Node
     * @see XMLException
     */
    public Object convertFromDOM(Node node, String xslFileName, String mappingName, Message msg)
            throws XMLException;

    /**
     * <b>Converts an XML in a Reader to an object</b><p>
     *
     * @param reader XML to be converted
     * @param mappingName name of the mapping
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Reader
     * @see XMLException
     */
    public Object convertFromXML(Reader reader, String mappingName)
            throws XMLException;

    /**
     * <b>Converts an XML in a Reader to a Message</b><p>
     *
     * @param reader XML to be converted
     * @param mappingName name of the mapping
     * @param msg the Message the XML is to be populated into
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Reader
     * @see XMLException
     */
    public Object convertFromXML(Reader reader, String mappingName, Message msg)
            throws XMLException;

    /**
     * <b>Converts an XML in an InputSource to an object</b><p>
     *
     * @param is XML to be converted
     * @param mappingName name of the mapping
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see InputSource
     * @see XMLException
     */
    public Object convertFromXML(InputSource is, String mappingName)
            throws XMLException;

    /**
     * <b>Converts an XML in an InputSource to a Message</b><p>
     *
     * @param is XML to be converted
     * @param mappingName name of the mapping
     * @param msg the Message the XML is to be populated into
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see InputSource
     * @see XMLException
     */
    public Object convertFromXML(InputSource is, String mappingName, Message msg)
            throws XMLException;

    /**
     * <b>Converts an XML in a Reader by means of XSL to an object</b><p>
     *
     * @param reader XML
     * @param xslFileName stylesheet name
     * @param mappingName name of the mapping
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Reader
     * @see XMLException
     */
    public Object convertFromXML(Reader reader, String xslFileName, String mappingName)
            throws XMLException;

    /**
     * <b>Converts an XML in a Reader by means of XSL and other parms in the Message to an object</b><p>
     *
     * @param reader XML
     * @param xslFileName stylesheet name
     * @param mappingName name of the mapping
     * @param msg the Message the XML is to be populated into
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Reader
     * @see XMLException
     */
    public Object convertFromXML(Reader reader, String xslFileName, String mappingName, Message msg)
            throws XMLException;

   /**
    * <b>Converts an XML in an InputSource by means of XSL to an object</b><p>
    *
    * @param is XML
    * @param xslFileName stylesheet name
    * @param mappingName name of the mapping
    *
    * @return object that is populated with data from the DOM.
    *
    * @see Message
    * @see InputSource
    * @see XMLException
    */
    public Object convertFromXML(InputSource is, String xslFileName, String mappingName)
            throws XMLException;

    /**
     * <b>Converts an XML in an InputSource by means of XSL and other parms in the Message to an object</b><p>
     *
     * @param is XML
     * @param xslFileName stylesheet name
     * @param mappingName name of the mapping
     * @param msg the Message the XML is to be populated into
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see InputSource
     * @see XMLException
     */
    public Object convertFromXML(InputSource is, String xslFileName, String mappingName, Message msg)
            throws XMLException;

    /**
     * <b>Converts an XML file to an object.</b><p>
     *
     * Takes a file name rather than a Reader.
     *
     * @param xmlFileName name of the input file
     * @param mappingName name of the mapping
     *
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Element
     * @see Node
     * @see XMLException
     */
    public Object convertFromXMLFile(String xmlFileName, String mappingName)
            throws XMLException;

    /**
     * <b>Converts an XML file to an object.</b><p>
     *
     * Takes a file name rather than a Reader.
     *
     * @param xmlFileName name of the input file
     * @param mappingName name of the mapping
     * @param msg the Message the XML is to be populated into
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Element
     * @see XMLException
     * @see Node
     * @see Message
     */
    public Object convertFromXMLFile(String xmlFileName, String mappingName, Message msg)
            throws XMLException;

    /**
     * <b>Converts an XML file by means of XSL to an object.</b><p>
     *
     * Takes a file name rather than a Reader.
     *
     * @param xmlFileName name of the input XML file
     * @param xslFileName stylesheet name
     * @param mappingName name of the mapping
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Element
     * @see XMLException
     * @see Node
     * @see Message
     */
    public Object convertFromXMLFile(String xmlFileName, String xslFileName,
            String mappingName) throws XMLException;

    /**
     * <b>Converts an XML file by means of XSL to an object.</b><p>
     *
     * Takes a file name rather than a Reader.
     *
     * @param xmlFileName name of the input XML file
     * @param xslFileName stylesheet name
     * @param mappingName name of the mapping
     * @param msg the Message the XML is to be populated into
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Element
     * @see XMLException
     * @see Node
     * @see Message
     */
    public Object convertFromXMLFile(String xmlFileName, String xslFileName,
            String mappingName, Message msg) throws XMLException;

    /**
     * <b>Converts an XML as String to an object.</b><p>
     *
     * Takes a String rather than a Reader.
     *
     * @param xml XML text
     * @param mappingName name of the mapping
     * @return object that is populated with data from the DOM.
     *
     * @see Message
     * @see Element
     * @see XMLException
     * @see Node
     * @see Message
     */
    public Object convertFromXML(String xml, String mappingName)
            throws XMLException;

    /**
     * <b>Converts an object to a DOM.</b><p>
     *
     * @param object the output object
     * @param mappingName name of the mapping
     *
     * @return Node root node of the new DOM
     *
     * @see Message
     * @see Element
     * @see Node
     * @see XMLException
     */
    public Node convertToDOM(Object object, String mappingName) throws XMLException;

    /**
     * <b>Converts an object to an XML</b><p>
     *
     * @param writer XML is written here
     * @param object the input object
     * @param mappingName name of the mapping
     *
     * @see Element
     * @see XMLException
     */
    public void convertToXML(Writer writer, Object object, String mappingName)
            throws XMLException;


    /**
     * <b>Converts an object to an XML by means of XSL</b><p>
     *
     * @param writer XML is written here
     * @param object the input object
     * @param xslFileName stylesheet name
     * @param mappingName name of the mapping
     *
     * @see Element
     * @see XMLException
     */
    public void convertToXML(Writer writer, Object object, String mappingName, String xslFileName)
            throws XMLException;

    /**
     * <b>Converts an object to a HashMap</b><p>
     *
     * @param map is generated here
     * @param object the input object
     * @param mappingName name of the mapping
     *
     * @see Element
     * @see XMLException
     */
    public void convertToHashMap(HashMap map, Object object, String mappingName)
            throws XMLException;

    /**
     * <b>Transform an XML as directed in the XSL style sheet</b><p>
     *
     * @param reader xml to be transformed
     * @param writer result of the transform
     * @param xslFileName name of the xsl
     *
     * @see Element
     * @see XMLException
     */
    public void transformXML(Reader reader, Writer writer, String xslFileName)
            throws XMLException;

    /**
     * <b>To remove one or more elements from an XML</b><p>
     *
     * @param inputXML XML to remove elements from
     * @param nodeName Name of the element to be removed
     * @param checkNextSibling Should elements containing a similar name be tested?
     * @param elementsToRemove Will contain all elements extracted from the XML
     *
     * @return String representation of the XML with the remove element(s) removed
     *
     * @see Element
     */
    public String removeElements(String inputXML, String nodeName, boolean checkNextSibling, List elementsToRemove);
}
