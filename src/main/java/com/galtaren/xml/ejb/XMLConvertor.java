/*
 * Remote EJB interface of the XML conversion bean, looked up under JNDI_NAME. It converts XML from
 * a DOM node, a file name or a Reader into an object, with optional stylesheet and error-holder
 * arguments. It also converts objects to DOM, XML text or a HashMap, transforms XML with a
 * stylesheet, and removes elements. As a remote interface, each method declares RemoteException.
 */
package com.galtaren.xml.ejb;

import com.galtaren.message.Message;
import com.galtaren.xml.mapping.XMLException;

import java.io.Reader;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote interface of the XML conversion session bean.
 * 
 */

public interface XMLConvertor extends EJBObject
{
    /**
     * Name under which clients look up the bean.
     */
    public final static String JNDI_NAME = "XMLConvertor";

    /**
     * Every convertFrom overload has a form with and without a trailing errorMessageHolder; both
     * forms take the same leading arguments.
     */
    public Object convertFromDOM(org.w3c.dom.Node doc, String mappingFileOrDataBindingClass)
        throws RemoteException, XMLException;

    /**
     * The stylesheet name comes before the mapping name; both are Strings, so a swapped call still
     * compiles.
     */
    public Object convertFromDOM(org.w3c.dom.Node doc, String xslFileName, String mappingFile) throws RemoteException,
        XMLException;

    public Object convertFromXMLFile(String xmlFileToLoad, String mappingFileOrDataBindingClass)
        throws RemoteException, XMLException;

    public Object convertFromXMLFile(String xmlFileToLoad, String xslFileName, String mappingFile)
        throws RemoteException, XMLException;

    public Object convertFromDOM(org.w3c.dom.Node doc, String mappingFileOrDataBindingClass,
        Message errorMessageHolder) throws RemoteException, XMLException;

    public Object convertFromDOM(org.w3c.dom.Node doc, String xslFileName, String mappingFile,
        Message errorMessageHolder) throws RemoteException, XMLException;

    public Object convertFromXMLFile(String xmlFileToLoad, String mappingFileOrDataBindingClass,
        Message errorMessageHolder) throws RemoteException, XMLException;

    public Object convertFromXMLFile(String xmlFileToLoad, String xslFileName, String mappingFile,
        Message errorMessageHolder) throws RemoteException, XMLException;

    /**
     * Only Reader forms are offered here; the bean class's InputSource and raw-String overloads
     * are not reachable through this interface.
     */
    public Object convertFromXML(Reader reader, String mappingFileOrDataBindingClass) throws RemoteException,
        XMLException;

    public Object convertFromXML(Reader reader, String xslFileName, String mappingFile) throws RemoteException,
        XMLException;

    public Object convertFromXML(Reader reader, String mappingFileOrDataBindingClass, Message errorMessageHolder)
        throws RemoteException, XMLException;

    public Object convertFromXML(Reader reader, String xslFileName, String mappingFile, Message errorMessageHolder)
        throws RemoteException, XMLException;

    public org.w3c.dom.Node convertToDOM(Object domainObject, String mappingFile) throws RemoteException,
        XMLException;

    /**
     * Output goes into the caller's Writer instead of being returned.
     */
    public void convertToXML(Writer xmlDataWriter, Object domainObject, String mappingFile) throws RemoteException,
        XMLException;

    /**
     * Unlike the convertFrom overloads, the mapping name precedes the stylesheet name here.
     */
    public void convertToXML(Writer xmlDataWriter, Object domainObject, String mappingFile, String xslFileName)
        throws RemoteException, XMLException;

    /**
     * Results are written into the caller's map; nothing is returned.
     */
    public void convertToHashMap(HashMap map, Object domainObject, String mappingFile) throws RemoteException,
        XMLException;

    public void transformXML(Reader xmlData, Writer xmlDataWriter, String xslFileName) throws RemoteException,
        XMLException;

    /**
     * Declares only RemoteException, not XMLException.
     */
    public String removeElements(String xmlData, String xmlElementName, boolean replaceWith_DELETE_,
        List removedXMLList) throws RemoteException;

}
