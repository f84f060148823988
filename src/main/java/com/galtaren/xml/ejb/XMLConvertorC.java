/*
 * Session bean that carries out XML conversions by delegation: each business method gets a binder
 * from JavaXMLBinderFactory.newJavaXMLBinder() and passes its arguments through in the same order,
 * returning the binder's result. The bean holds no fields and its lifecycle callbacks are empty,
 * so nothing carries over from one call to the next. Binder exceptions propagate unchanged to the
 * caller. Beyond the remote interface's methods it adds InputSource and raw-String input
 * overloads. As is usual for EJB 2 beans, it does not implement XMLConvertor in Java, so a
 * mismatch against the interface signatures is not caught by the compiler.
 */
package com.galtaren.xml.ejb;

import com.galtaren.message.Message;
import com.galtaren.xml.binding.JavaXMLBinderFactory;
import com.galtaren.xml.mapping.XMLException;

import java.io.Reader;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.xml.sax.InputSource;

/**
 * Helper class to perform transformations between XML and Java Objects
 * 
 */

public class XMLConvertorC implements SessionBean
{

    /**
     * Lifecycle callbacks are empty because the bean holds no resources to acquire or release.
     */
    public void ejbActivate()
    {
    }

    public void ejbCreate()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbRemove()
    {
    }

    /**
     * The context is not stored; no method uses it.
     */
    public void setSessionContext(SessionContext ctx)
    {
    }

    /**
     * A binder is fetched from the factory on every call, and no reference to it is kept in the
     * bean.
     */
    public Object convertFromDOM(org.w3c.dom.Node doc, String mappingFileOrDataBindingClass) throws RemoteException,
            XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromDOM(doc, mappingFileOrDataBindingClass);
    }

    /**
     * The error holder is passed to the binder unchanged.
     */
    public Object convertFromDOM(org.w3c.dom.Node doc, String mappingFileOrDataBindingClass,
            Message errorMessageHolder) throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromDOM(doc, mappingFileOrDataBindingClass,
                errorMessageHolder);
    }

    /**
     * Parameter order, stylesheet before mapping, must match XMLConvertor; both are Strings, so a
     * swap would still compile.
     */
    public Object convertFromDOM(org.w3c.dom.Node doc, String xslFileName, String mappingFile) throws RemoteException,
            XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromDOM(doc, xslFileName, mappingFile);
    }

    public Object convertFromDOM(org.w3c.dom.Node doc, String xslFileName, String mappingFile,
            Message errorMessageHolder) throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromDOM(doc, xslFileName, mappingFile, errorMessageHolder);
    }

    /**
     * Reader input, bound by mapping or data-binding class alone.
     */
    public Object convertFromXML(Reader reader, String mappingFileOrDataBindingClass) throws RemoteException,
            XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(reader, mappingFileOrDataBindingClass);
    }

    public Object convertFromXML(Reader reader, String mappingFileOrDataBindingClass, Message errorMessageHolder)
            throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder()
                .convertFromXML(reader, mappingFileOrDataBindingClass, errorMessageHolder);
    }

    /**
     * InputSource overloads have no counterpart in XMLConvertor, so remote clients cannot reach
     * them.
     */
    public Object convertFromXML(InputSource reader, String mappingFileOrDataBindingClass) throws RemoteException,
            XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(reader, mappingFileOrDataBindingClass);
    }

    public Object convertFromXML(InputSource reader, String mappingFileOrDataBindingClass, Message errorMessageHolder)
            throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder()
                .convertFromXML(reader, mappingFileOrDataBindingClass, errorMessageHolder);
    }

    /**
     * Reader input with a stylesheet name ahead of the mapping name.
     */
    public Object convertFromXML(Reader reader, String xslFileName, String mappingFile) throws RemoteException,
            XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(reader, xslFileName, mappingFile);
    }

    public Object convertFromXML(Reader reader, String xslFileName, String mappingFile, Message errorMessageHolder)
            throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder()
                .convertFromXML(reader, xslFileName, mappingFile, errorMessageHolder);
    }

    /**
     * InputSource form of the stylesheet overload, also absent from the remote interface.
     */
    public Object convertFromXML(InputSource reader, String xslFileName, String mappingFile) throws RemoteException,
            XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(reader, xslFileName, mappingFile);
    }

    public Object convertFromXML(InputSource reader, String xslFileName, String mappingFile, Message errorMessageHolder)
            throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder()
                .convertFromXML(reader, xslFileName, mappingFile, errorMessageHolder);
    }

    /**
     * The first argument is a file name to load, unlike the raw-String convertFromXML below, which
     * takes XML text.
     */
    public Object convertFromXMLFile(String xmlFileToLoad, String mappingFileOrDataBindingClass)
            throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXMLFile(xmlFileToLoad, mappingFileOrDataBindingClass);
    }

    public Object convertFromXMLFile(String xmlFileToLoad, String mappingFileOrDataBindingClass,
            Message errorMessageHolder) throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXMLFile(xmlFileToLoad, mappingFileOrDataBindingClass,
                errorMessageHolder);
    }

    /**
     * File input with a stylesheet, in the same stylesheet-then-mapping order.
     */
    public Object convertFromXMLFile(String xmlFileToLoad, String xslFileName, String mappingFile)
            throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXMLFile(xmlFileToLoad, xslFileName, mappingFile);
    }

    public Object convertFromXMLFile(String xmlFileToLoad, String xslFileName, String mappingFile,
            Message errorMessageHolder) throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXMLFile(xmlFileToLoad, xslFileName, mappingFile,
                errorMessageHolder);
    }

    /**
     * Takes the XML itself as a String; this overload is not declared in XMLConvertor.
     */
    public Object convertFromXML(String xmlData, String mappingFileOrDataBindingClass) throws RemoteException,
            XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(xmlData, mappingFileOrDataBindingClass);
    }

    /**
     * Returns the DOM node produced by the binder for the object and mapping.
     */
    public org.w3c.dom.Node convertToDOM(Object domainObject, String mappingFile) throws RemoteException, XMLException
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().convertToDOM(domainObject, mappingFile);
    }

    /**
     * Writes into the caller's Writer; the bean itself neither flushes nor closes it.
     */
    public void convertToXML(Writer xmlDataWriter, Object domainObject, String mappingFile) throws RemoteException,
            XMLException
    {
        JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(xmlDataWriter, domainObject, mappingFile);
    }

    /**
     * Here the mapping name comes before the stylesheet name, the reverse of the convertFrom
     * overloads.
     */
    public void convertToXML(Writer xmlDataWriter, Object domainObject, String mappingFile, String xslFileName)
            throws RemoteException, XMLException
    {
        JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(xmlDataWriter, domainObject, mappingFile, xslFileName);
    }

    /**
     * Fills the caller's map in place; nothing is returned.
     */
    public void convertToHashMap(HashMap map, Object domainObject, String mappingFile) throws RemoteException,
            XMLException
    {
        JavaXMLBinderFactory.newJavaXMLBinder().convertToHashMap(map, domainObject, mappingFile);
    }

    /**
     * Reads from one stream and writes the transformed result to the other, with no object binding
     * involved.
     */
    public void transformXML(Reader xmlData, Writer xmlDataWriter, String xslFileName) throws RemoteException,
            XMLException
    {
        JavaXMLBinderFactory.newJavaXMLBinder().transformXML(xmlData, xmlDataWriter, xslFileName);
    }

    /**
     * Declares no checked exceptions, so the binder's removeElements can throw none, even though
     * the remote interface declares RemoteException.
     */
    public String removeElements(String xmlData, String xmlElementName, boolean replaceWith_DELETE_,
            List removedXMLList)
    {
        return JavaXMLBinderFactory.newJavaXMLBinder().removeElements(xmlData, xmlElementName, replaceWith_DELETE_,
                removedXMLList);
    }

}
