/*
 * Loads XML files into the persistence store, first trying each file as a DataSet descriptor that
 * lists further files and otherwise converting it directly with the "IFS" mapping. Command-line
 * flags choose insert or update mode, whether the DataSet path is skipped in update mode, and
 * whether the rewritten DOM is printed. load preloads the XML mappings, then loadXMLFile reads the
 * update configuration from a properties resource and hands each file to getObject, which converts
 * XML to an object through the binder and commits it in a session transaction. In update mode the
 * file is first parsed to a DOM and, for every configured element type, the matching stored entity
 * is found by a lookup value and its object ID is written as a referenceId attribute before
 * conversion. loadProperties fills the four configuration collections that
 * getDOMWithUpdateAttributes later reads, so it must run first.
 */
package com.galtaren.dbms.loader;

import com.galtaren.message.ErrorMessage;
import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.NamespaceReferenceC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryCriteriaC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.data.DataSetFileInfo;
import com.galtaren.system.data.DataSetFiles;
import com.galtaren.system.data.DataSetObject;
import com.galtaren.xml.binding.JavaXMLBinder;
import com.galtaren.xml.binding.JavaXMLBinderFactory;
import com.galtaren.xml.mapping.FileCacheC;
import com.galtaren.xml.mapping.XMLException;
import com.galtaren.xml.mapping.XMLMappingLoaderC;

import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLLoaderC  extends com.galtaren.system.io.FileLoaderC implements com.galtaren.system.io.DataLoader
{
    String mode = null;
    /**
     * Defaults to update mode, so the file is parsed to a DOM and referenceId attributes are added
     * before conversion unless -i or -insert is given.
     */
    boolean isUpdate = true;	// overwritten by -i|-insert or -u|-update
    boolean showXML = false;
    /**
     * Set by -DataSet; only consulted together with isUpdate, where both being true skips the
     * DataSet attempt.
     */
    boolean isDataSetLoad = false;   // just check for DataSet file

    /**
     * Element tag names to enrich with referenceId in update mode, in the order the properties
     * keys were enumerated; each entry has a key in all three maps below.
     */
    private ArrayList updateElements;
    /**
     * Element tag name to the entity class that is queried for it.
     */
    private HashMap updateElementClass;
    /**
     * Element tag name to the name of its child element whose text is the lookup value.
     */
    private HashMap lookupElementNames;
    /**
     * Element tag name to the query attribute compared against the lookup value; it may differ
     * from the child element name.
     */
    private HashMap lookupColumnNames;

    public static void main(String[] args)
    {
        XMLLoaderC loader = new XMLLoaderC();
        try {
            // Options are parsed before run so that the mode flags are in place when files are
            // loaded.
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading users", e);
        }
    }

    public XMLLoaderC()
    {
        super("XMLLoaderC");
    }

    protected void setOptions(String args[])
    {
        // The superclass handles its own arguments; this loop only picks out the flags known here
        // and ignores the rest.
        super.setOptions(args);
        for (int i = 0; i < args.length; i++) {
            // Matching is case-insensitive, and when both -i and -u appear the later one wins
            // because each assignment overwrites the flag.
            if (args[i].equalsIgnoreCase("-i")||
                args[i].equalsIgnoreCase("-insert")) {
                isUpdate = false;
            } else if (args[i].equalsIgnoreCase("-u")||
                args[i].equalsIgnoreCase("-update")) {
                isUpdate = true;
            } else if (args[i].equalsIgnoreCase("-s")||
                args[i].equalsIgnoreCase("-show")) {
                showXML = true;
            } else if (args[i].equalsIgnoreCase("-DataSet")) {
                isDataSetLoad = true;
            }
        }
    }

    public boolean load(String aFileName)
    {
        boolean passed = false;
        try {
            XMLMappingLoaderC mloader =
                new XMLMappingLoaderC();
            // A failed mapping preload is only logged, and loading still goes ahead with whatever
            // mappings the binder can find.
            mloader.preload();
        } catch (Exception e) {
            log.error("XMLoaderC: couldn't load xml mapping file", e);
        }

        try {

            // Any exception escaping the load is logged at info level and leaves passed false, so
            // the caller sees a plain failure.
            passed = loadXMLFile(aFileName);
        } catch (Exception e) {
            log.info("XMLoaderC: finished loading XML file "
                + aFileName + " using user " + getUserName(), e);
        }

        return passed;
    }

    private boolean loadXMLFile(String aFileName)
    {
        boolean result = true;

        log.info("XMLoaderC: start loading XML file "
                 + aFileName + " as user " + getUserName()
                 + " using " + (isUpdate?"update":"insert") + " mode");

        // load properties file
        loadProperties();

        // if empty, report it
        if (updateElements.size() == 0) {
            log.error("XMLoaderC: no entries in properties file found");
	    result = false;
	}

        if (getUserName() == null) {
            log.error("XMLoaderC: user name is not specified.");
	    result = false;
	} else if (aFileName == null) {
            log.error("XMLoaderC: file name is not specified.");
	    result = false;
	} else {
	    // result is reassigned here, so the empty-properties check above only decides the return
	    // value when the user or file name is missing.
	    result = false;
            try {

	        if (!isUpdate || !isDataSetLoad) { // don't bother for DataSet update
	            // The descriptor is converted with the "DataSet" mapping without saving and
	            // without logging conversion errors, so a file that is not a DataSet falls through
	            // quietly to the IFS attempt below.
	            DataSetFiles dsFiles = getDataSetFiles(aFileName, getUserName());
	            if (dsFiles != null) {
	                // Member files are converted and saved; result becomes true even if some of
	                // them came back null, because those are only logged.
	                processDataSetFiles(getUserName(), dsFiles, true);
		        result = true;
                    }
	        }

            } catch (Exception e) {
		result = false;
		if (log.isDebugEnabled()) {
                    log.info("XMLoaderC: unable to load XML file "
                        + aFileName + " as a DataSet file", e);
		} else {
                    log.info("XMLoaderC: unable to load XML file "
                        + aFileName + " as a DataSet file");
		}
            }

            if (!result) {
              try {
                log.info("XMLoaderC: processing IFS file " + aFileName);
                // Fallback path: the whole file is converted with the "IFS" mapping, honouring the
                // update flag, saved, and with errors logged. A null object still counts as
                // success here; only an exception sets result to false.
                Object object = getObject(getUserName(), aFileName, "IFS", null, isUpdate, true, true);
		result = true;
                if (object == null) {
                    log.info("XMLoaderC: error processing IFS file " + aFileName + " with NULL result");
                } else {
                    log.info("XMLoaderC: successfully processed IFS file " + aFileName);
                }
              } catch (Exception e) {
		result = false;
		if (log.isDebugEnabled()) {
                    log.info("XMLoaderC: unable to load XML file "
                        + aFileName + " as a IFS file", e);
		} else {
                    log.info("XMLoaderC: unable to load XML file "
                        + aFileName + " as a IFS file");
		}
              }
            }

        }

        log.info("XMLoaderC: finished loading XML file "
                 + aFileName + " as user " + getUserName());
	return result;
    }

    private DataSetFiles getDataSetFiles(String dataSetFile, String aUserName) {
        // printError is false, so conversion errors are not logged and a null return simply means
        // the file is not a usable DataSet descriptor.
        DataSetFiles dsFiles = (DataSetFiles)getObject(aUserName, dataSetFile, "DataSet", null, false, false, false);

        if (null == dsFiles) {
            log.info("XMLoaderC: failed to process data set file - " + dataSetFile);
        }
        return dsFiles;
    }

    /**
     * Each listed file is converted with its own mapping and optional stylesheet, always in insert
     * mode, so no referenceId lookup is done for DataSet members. A null result for one file is
     * logged and the loop moves on to the next.
     */
    private void processDataSetFiles(String aUserName, DataSetFiles dsFiles, boolean saveToDB) {

        //
        // file info list stores file names, object types, stylesheets used, etc
        //
        Collection fileInfoList = dsFiles.getFileInfos();
        final Iterator iter = fileInfoList.iterator();

        while (iter.hasNext()) {
            DataSetFileInfo fileInfo = (DataSetFileInfo)iter.next();
            log.info("XMLoaderC: processing data set file " + fileInfo.getFileName());
            Object object = getObject(aUserName, fileInfo.getFileName(), fileInfo.getMappingName(), fileInfo.getStylesheetName(), false, saveToDB, false);

            if (object == null) {
                log.info("XMLoaderC: error processing data set file " + fileInfo.getFileName() + " with NULL result");
            } else {
                log.info("XMLoaderC: successfully processed data set file " + fileInfo.getFileName());
            }
        }
    }

    /**
     * The isUpdate parameter shadows the field, so callers choose the mode per call. The
     * transaction is committed only when a non-null object is produced and saveToDB is true; when
     * conversion yields null or any exception is thrown, it is released instead.
     */
    private Object getObject(String userName, String xmlFileName, String mapName, String unmarshallssName, boolean isUpdate, boolean saveToDB, boolean printError) {
        Object result = null;
        IdcTransaction tx = null;
        try {
            final IdcSessionContext ctx =
                IdcSessionManager.getInstance().getSessionContext(userName);
            tx = IdcSessionManager.getInstance().newTransaction(ctx);
            final Reader r =
                FileCacheC.getReaderForFile(xmlFileName, this.getClass().getClassLoader());
            final Message msg =
                MessageFactory.newMessage();
            final JavaXMLBinder conv =
                JavaXMLBinderFactory.newJavaXMLBinder();

            if (isUpdate) {

                // Update mode converts from the enriched DOM rather than from the raw reader, so
                // the referenceId attributes added there reach the binder.
                Document doc = getDOMWithUpdateAttributes(xmlFileName);

                // A null DOM, from an unreadable or unparsable file, leaves result null, which
                // leads to the NULL-object log and a released transaction below.
                if (null != doc) {
                    if (unmarshallssName == null||
                        unmarshallssName.length()==0) { // use default DTD
                        result = conv.convertFromDOM(doc, mapName, msg);
                    } else { // use custom stylesheet
                        result = conv.convertFromDOM(doc, unmarshallssName, mapName, msg);
                    }
                }
            } else {
                if (unmarshallssName == null||
                    unmarshallssName.length()==0) { // use default DTD
                    result = conv.convertFromXML(r, mapName, msg);
                } else {
                    result = conv.convertFromXML(r, unmarshallssName, mapName, msg);
                }

            }

            // Binder errors collected in msg are logged whether or not printError is set;
            // printError only controls logging of thrown exceptions.
            printErrorMessages(msg);

            if (null != result) {
                if (saveToDB && tx != null) {
                    // Registering with the unit of work before commit is what makes the converted
                    // object persistent.
                    tx.getUOW().registerObject(result);
                    tx.commit();
                }
                if (log.isInfoEnabled()) {
                    log.info("XMLoaderC: converted XML to " + result + " of type " + result.getClass().getName());
                }

            } else {
                log.error("XMLoaderC: converted XML into NULL object");
                if (tx != null) {
                    tx.release();
                }
            }

        } catch (XMLException xe) {
            if (printError) {
                // result is only non-null here if the failure came after conversion, for example
                // during commit, so the log can name the converted type.
                if (result != null) {
                    log.error("XMLoaderC: xml error when converting XML to "
                        + result.getClass().getName() + ": " + xe.getDetailMessage(), xe);
                } else {
                    log.error("XMLoaderC: xml error when converting XML to object: "
                        + xe.getDetailMessage(), xe);
                }
            }
            if (tx != null) {
                tx.release();
            }
        } catch (Exception e) {
            if (printError) {
                if (result != null) {
                    log.error("XMLoaderC: error when converting XML to "
                        + result.getClass().getName() + ": " + e.getMessage(), e);
                } else {
                    log.error("XMLoaderC: error when converting XML to object: "
                        + e.getMessage(), e);
                }
            }
            if (tx != null) {
                tx.release();
            }
        }
        return result;
    }

    /**
     * A null error collection is treated as no errors; each error is logged with its user-facing
     * text.
     */
    private void printErrorMessages(Message msg)
    {
        final Collection emsgs = msg.getErrors();
        if (null == emsgs) {
            return;
        }
        final Iterator iter = emsgs.iterator();
        while (iter.hasNext()) {
            final ErrorMessage em =
                (ErrorMessage)iter.next();
            log.error("XMLoaderC: error when converting XML to object: " + em.getUserMessage());
        }
    }

    private Document getDOMWithUpdateAttributes(String fileName)
    {
        Document doc = getDOM(fileName);

        if (null == doc) {
            return null;
        }

        log.info("XMLoaderC: start adding referenceId attributes");

        // Elements are enriched one configured type at a time, so a nested element of another
        // configured type is handled in its own pass.
        for (int i=0; i<updateElements.size(); i++) {
            String elementName = (String)updateElements.get(i);
	    Class elementClass = (Class)updateElementClass.get(elementName);
            String lookupElementName;
	    if (lookupElementNames.containsKey(elementName)) {
                lookupElementName = (String)lookupElementNames.get(elementName);
            } else {
	        // When no lookup child name is configured for the element, the child named shortName
	        // is used.
	        lookupElementName = "shortName";
	    }
            String lookupColumnName;
	    if (lookupColumnNames.containsKey(elementName)) {
                lookupColumnName = (String)lookupColumnNames.get(elementName);
            } else {
	        // Without an explicit column, the query attribute is assumed to share the lookup
	        // element's name.
	        lookupColumnName = lookupElementName;
	    }

            addReferenceId(doc, elementName, elementClass, lookupElementName, lookupColumnName);
        }

        log.info("XMLoaderC: finished adding referenceId attributes");

        // Printing happens after all attributes are added, so the output shows the DOM exactly as
        // it is passed to the binder.
        printXML(doc);

        return doc;
    }

    private void addReferenceId(Document root, String elementName, Class entityClass, String lookupElementName, String lookupColumnName) {

        // getElementsByTagName returns every matching descendant of the document in document
        // order, not only direct children.
        NodeList nodeList = root.getElementsByTagName(elementName);

        Namespace ns;
        for (int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                String lookupValue = getLookupValue((Element)node, lookupElementName);
                // Elements without a lookup value, or with an empty lookup child, are left
                // unchanged.
                if (null != lookupValue) {
                    ns = getNamespace((Element)node);
                    Entity ifsEntity = getIFSObject(entityClass, lookupColumnName, lookupValue, ns);
                    if (null != ifsEntity) {
                        // The object ID is written as a decimal string, for example ID 4711
                        // becomes referenceId="4711".
                        String objId = Long.toString(ifsEntity.getObjectID());
                        ((Element)node).setAttribute("referenceId", objId);
                        log.info("XMLLoaderC: found object of type " + entityClass.getName()
                                        + ", lookup-element-name=" + lookupElementName
                                        + ", lookup-value=" + lookupValue
                                        + ", namespace=" + ns
                                        + ", objectId=" + ifsEntity.getObjectID());
                        // The enclosing dataSetObject element, if any, gets its own referenceId as
                        // well, so its row is matched too.
                        addReferenceIdForDataSetObject((Element)node, ifsEntity, ns);
                    }
                }
            }
        }
    }

    private Entity getIFSObject(Class entityClass, String lookupColumnName, String lookupValue, Namespace ns) {
        try {

            QueryService qs = QueryFactory.getQueryService();
            ExpressionBuilder eb = new ExpressionBuilder();
            // get names a mapped attribute of the entity, so lookupColumnName must be an attribute
            // name; the query is lookupColumnName == lookupValue.
            Expression expr = eb.get(lookupColumnName).equal(lookupValue);
            QueryCriteriaC qc = new QueryCriteriaC();
            qc.setExpression(expr);

            Collection col = null;
            // A namespace from the element's namespace attribute narrows the search; without one
            // the search runs across all namespaces.
            if (null != ns) {
                col = qs.findAll(ns, entityClass, qc);
            } else {
                col = qs.findAll(entityClass, qc);
            }
            if (col.size() == 1) {
                Iterator iter = col.iterator();
                return (Entity)iter.next();
            } else if (col.size() > 1) {

                log.warn("XMLLoaderC: found more than one object of type " + entityClass.getName()
                                + ", lookup-value=" + lookupValue
                                + ", namespace=" + ns);

                // With several matches every ID is logged and the last one in the collection's
                // iteration order is returned, for example IDs 10, 12 and 15 give 15.
                Iterator iter = col.iterator();
                Entity ifsEntity = null;
                while (iter.hasNext()) {
                    ifsEntity = (Entity)iter.next();
                    log.warn("XMLLoaderC:   object-id=" + ifsEntity.getObjectID());
                }

                log.warn("XMLLoaderC:   returning last entity with object-id=" + ifsEntity.getObjectID());

                return ifsEntity;
            } else {
                log.warn("XMLLoaderC: cannot find object of type " + entityClass.getName()
                                + ", lookup-value=" + lookupValue
                                + ", namespace=" + ns);
            }
        } catch (Exception e) {}

        return null;
    }

    private void  loadProperties() {

        //
        // load properties to determine elements that are editable during updates
        //

        updateElements = new ArrayList();
        updateElementClass = new HashMap();
        lookupElementNames = new HashMap();
        lookupColumnNames = new HashMap();

        // Each key is an element tag name and its value is "entityClass,lookupElement,column"
        // separated by commas; for example the value "a.b.Item,code,itemCode" maps to class
        // a.b.Item, child element code and attribute itemCode. Tokens after the third are ignored.
        java.util.Properties properties = new java.util.Properties();
        try {

            properties.load(getClass().getResourceAsStream("/com/galtaren/dbms/loader/XMLLoader.properties"));

        } catch (Exception except){
            log.error("XMLLoaderC: could not load property file com.galtaren.dbms.loader.XMLLoader.properties");
            // A missing or unreadable resource leaves all four collections empty, so no
            // referenceId attributes are added.
            return;
        }

        // Properties enumerates keys in hash order, so the order of updateElements is not the file
        // order.
        Enumeration keyEnum = properties.keys();
        while (keyEnum.hasMoreElements()){

            String updateElementName = (String)keyEnum.nextElement();
            String elementClassName = null;
            String lookupElementName = null;
	    String dbColumnName = null;
            Class elementClass = null;

            StringTokenizer tokenizer = new StringTokenizer((String)properties.get(updateElementName), ",");
            if (tokenizer.hasMoreTokens()) {
                elementClassName = tokenizer.nextToken();
                try {
                    elementClass = Class.forName(elementClassName);
                } catch (ClassNotFoundException cnfe) {
                    log.error("XMLLoaderC: cannot find class - " + elementClassName);
                    // An entry whose class cannot be loaded is skipped after logging, without
                    // reaching the completeness check below.
                    continue;
                }
            }

            if (tokenizer.hasMoreTokens()) {
                lookupElementName = tokenizer.nextToken();
            }

            if (tokenizer.hasMoreTokens()) {
                dbColumnName = tokenizer.nextToken();
	    }

            // Only entries with all three parts are registered, so every name in updateElements
            // has a value in each of the three maps.
            if (null == elementClass||null == lookupElementName||null == dbColumnName) {
                log.error("XMLLoaderC: cannot update elements " + updateElementName);
                log.error("XMLLoaderC: \t element class name is " + elementClassName);
                log.error("XMLLoaderC: \t lookup element name is " + lookupElementName);
                log.error("XMLLoaderC:   db column name is " + dbColumnName);
            } else {
                updateElements.add(updateElementName);
                updateElementClass.put(updateElementName, elementClass);
                lookupElementNames.put(updateElementName, lookupElementName);
                lookupColumnNames.put(updateElementName, dbColumnName);
            }
        }

        if (updateElements.size() == 0) {
            log.warn("XMLoaderC: No elements specified for updates. please check the file com.galtaren.dbms.loader.XMLoader.properties is available in the class path.");
        } else {
            log.info("XMLLoaderC: loaded property file "
                + "com.galtaren.dbms.loader.XMLLoader.properties with "
                + updateElements.size() + " entries");
        }
    }

    private Namespace getNamespace(Element element) {
        // DOM getAttribute returns an empty string when the attribute is absent, so both absent
        // and empty attributes lead to a null namespace.
        String nsStr = element.getAttribute("namespace");
	Namespace ns;
        if (null != nsStr && nsStr.length() > 0) {
            // The namespace path string is resolved through a reference object rather than parsed
            // here.
            NamespaceReferenceC nsRef = (NamespaceReferenceC)MessageFactory.newNamespaceReference();
     	    nsRef.setNamespacePath(nsStr);
	    ns = nsRef.getNamespace();
	    return ns;
	}
	return null;
    }

    private String getLookupValue(Element element, String lookupElementName){
        // Only direct children are searched, and the first child whose tag matches wins; deeper
        // descendants with the same name are ignored.
        NodeList nodeList = element.getChildNodes();
        if (null == nodeList) {
            return null;
        }

        for (int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (lookupElementName.equals(node.getNodeName()))
            {
                // an empty lookup element has no text child
                if (node.getFirstChild() == null) {
                    return null;
                }
                // The value is taken from the first child node as is, for example
                // <code>AB-1</code> gives "AB-1"; surrounding whitespace is kept.
                return node.getFirstChild().getNodeValue();
            }
        }

        return null;
    }

    private Document getDOM(String fileName)
    {
	org.xml.sax.InputSource is = null;
	try {
            // The name is first tried as a file system path.
            java.io.FileReader reader = new java.io.FileReader(fileName);
            is = new org.xml.sax.InputSource(reader);
            if (is != null) {
                log.info("XMLoaderC: successfully opened XML file " + fileName
                    + " via FileReader");
            }
        } catch (FileNotFoundException fnfe) {
            log.info("XMLoaderC: cannot find file " + fileName);
        }

        if (is == null) {
           try {
               // If no file was found, the name is looked up as a resource on the system class
               // path.
               java.io.InputStream istrm =
                   ClassLoader.getSystemResourceAsStream(fileName);

               is = new org.xml.sax.InputSource(istrm);
               if (is != null) {
                   log.info("XMLoaderC: successfully opened XML file " + fileName
                       + " via SystemResource");
               }
           } catch (Exception e) {
               log.warn("XMLoaderC: unable to open xml file "
                  + fileName);
	       return null;
           }
        }

        if (is == null) {
            log.info("XMLoaderC: unable to open XML file " + fileName);
        }

        try {
	    if (is == null) {
		return null;
	    }
	    org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

	    try {
                // External DTDs and external general and parameter entities are switched off, so
                // parsing does not fetch outside resources; if the parser rejects a feature this
                // is only logged and parsing continues.
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception except) {
                log.warn("XMLoaderC: unable to set parser feature(s) " + except.getMessage());
            }

	    parser.parse(is);
	    // Parse failures of any kind are caught below and turn into a null DOM.
	    return parser.getDocument();
        } catch (Exception e) {
	    log.error("XMLoaderC: caught exception while reading the xml file " + fileName + ": "+e.getMessage());
            return null;
        }
    }

    //
    // referenceId from the lookup ifs object also should be added to DataSetObject
    //
    private void addReferenceIdForDataSetObject(Element elem, Entity ifsEntity, Namespace ns) {

        // we don't know the original structure, just lookup upwards from the object element
        Node parent = elem.getParentNode();

        // Only the direct parent is checked, and it must be an element named dataSetObject; any
        // other parent leaves the DOM unchanged.
        if (!(parent instanceof Element)) {
            return;
        }
        String parentName = parent.getNodeName();
        if (!"dataSetObject".equals(parentName)) {
            return;
        }
        String objectGUID = ifsEntity.getGUID();
        String objectClass = ifsEntity.getClass().getName();
        // The DataSetObject row is matched by the found entity's GUID and concrete class name,
        // within the same namespace when one is given.
        long dsoId = getDataSetObjectId(objectClass, objectGUID, ns);

        // Non-positive values come back when no single match exists, so the parent gets no
        // attribute in that case.
        if (dsoId > 0) {
            String dsoIdStr = Long.toString(dsoId);
            ((Element)parent).setAttribute("referenceId", dsoIdStr);
        }
    }

    private long getDataSetObjectId(String objectClass, String objectGUID, Namespace ns) {
        try {

            QueryService qs = QueryFactory.getQueryService();
            ExpressionBuilder eb = new ExpressionBuilder();
            // getField refers to raw database fields rather than mapped attributes, so these are
            // column names of the DataSetObject table.
            Expression expr1 = eb.getField("objectGUID").equal(objectGUID);
            Expression expr2 = eb.getField("objectClass").equal(objectClass);
            QueryCriteriaC qc = new QueryCriteriaC();
            qc.setExpression(expr1.and(expr2));

            Collection col = null;
            if (null != ns) {
                col = qs.findAll(ns, DataSetObject.class, qc);
            } else {
                col = qs.findAll(DataSetObject.class, qc);
            }
            if (col.size() == 1) {
                Iterator iter = col.iterator();
                Entity ifsEntity = (Entity)iter.next();

                log.warn("XMLLoaderC: found object of type " + DataSetObject.class.getName()
                                + ", lookup object GUID=" + objectGUID
                                + ", lookup object class=" + objectClass
                                + ", dataSetObject id=" + ifsEntity.getObjectID());

                return ifsEntity.getObjectID();
            } else if (col.size() > 1) {

                log.warn("XMLLoaderC: found more than one object of type " + DataSetObject.class.getName()
                                + ", lookup object GUID is " + objectGUID
                                + ", lookup object class is " + objectClass);

                // An ambiguous match is treated like no match and returns -1, so no referenceId is
                // set on the parent.
                return -1;
            }
        } catch (Exception e) {}

        log.warn("XMLLoaderC: could not find object of type " + DataSetObject.class.getName()
                        + ",l ookup object GUID is " + objectGUID
                        + ", lookup object class is " + objectClass);

        // -1 is returned for no match and after any swallowed query exception.
        return -1;
    }

    private void printXML(Document root)
    {
        // Printing only happens with the -s or -show option.
        if (!showXML) {
            return;
        }

        OutputFormat of=new OutputFormat();
        of.setIndenting(true);
        // The DOM is written indented to standard output; a serialization failure is only logged
        // and does not affect the load.
        XMLSerializer ser=new XMLSerializer(new OutputStreamWriter(System.out),of);

        try {
          ser.serialize(root);
        } catch (Exception e) {
            log.warn("XMLLoaderC: caught exception while serializing XML for display", e);
        }
    }
}
