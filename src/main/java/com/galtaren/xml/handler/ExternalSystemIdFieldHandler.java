package com.galtaren.xml.handler;

import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.ExternalSystemClassification;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;

/**
 * The field handler for ExternalSystemIDs.
 *  
 */

public class ExternalSystemIdFieldHandler extends DBLookupHandler {
    // extSystemNamespace field to handle namespace
    private String extSystemNamespace = null;

    /**
     * Gets the ExternalSystemID object, dropping those whose external system
     * classification matches the handler param.
     * 
     * @param target
     *            -- the object from which the external system ID attribute is
     *            to be retrieved
     * 
     * @return The value of the external system ID attribute of the target
     *         object
     * 
     * @exception IllegalStateException
     *                When the object is invalid
     */
    @Override
    public Object getValue(Object target) throws IllegalStateException {

        // Call the default handler to retrieve the object
        Object defaultHandlerReturnedObject = _defaultHandler.getValue(target);

        // A null field is written as null.
        if (null == defaultHandlerReturnedObject) {
            return defaultHandlerReturnedObject;

        } else if (defaultHandlerReturnedObject instanceof Enumeration) {

            Collection theCollection = new ArrayList();

            Enumeration elements = (Enumeration) defaultHandlerReturnedObject;

            while (elements.hasMoreElements()) {

                // Check the param to see if this external system
                // classification should be dropped from the list
                Object item = elements.nextElement();
                // Null entries and other types are dropped along with the filtered ones.
                if (null != item && item instanceof ExternalSystemId) {

                    ExternalSystemId extSysId = (ExternalSystemId) item;
                    // An id with no external system has no classification.
                    ExternalSystem extSys = extSysId.getExternalSystem();
                    ExternalSystemClassification extSysClsf = null == extSys ? null
                            : extSys.getClassification();

                    // An id is left out when its classification short name equals the mapping
                    // param; with a null param nothing matches.
                    if (null != extSysClsf
                            && extSysClsf.getShortName().equals(_param)) {
                        continue;
                    } else {
                        theCollection.add(extSysId);
                    }
                }
            }

            return new IteratorEnumeration(theCollection.iterator());
        } else if (defaultHandlerReturnedObject instanceof ExternalSystemId) {

            // The handler has returned an external system id object.

            ExternalSystemId extSysId = (ExternalSystemId) defaultHandlerReturnedObject;

            // Check the param to see if this external system classification
            // should be
            // dropped instead of returned.
            ExternalSystem extSys = extSysId.getExternalSystem();
            ExternalSystemClassification extSysClsf = null == extSys ? null
                    : extSys.getClassification();

            if (null != extSysClsf
                    && extSysClsf.getShortName().equals(_param)) {
                // A single id in the excluded classification is written as absent.
                return null;
            } else {
                return extSysId;
            }

        } else {
            return defaultHandlerReturnedObject;
        }

    }

    /**
     * Sets the ExternalSystemId object.
     * 
     * @param object
     *            -- the object on which the external system ID needs to be
     *            set.
     * @param value
     *            -- a String containing the external system ID value
     * 
     * @exception IllegalArgumentException
     *                When the supplied value is invalid.
     * 
     * @exception IllegalStateException
     *                When the object is in an invalid state.
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        if (value instanceof String) {
            ExternalSystemIdC newExtSysId = new ExternalSystemIdC();

            // The element text becomes the id's name; the system comes from a separate attribute.
            newExtSysId.setName((String) value);

            /*
             * Handling of the Namespace in the String
             */

            // The external system string is read from the "system" attribute
            // among the unprocessed attributes of the UnmarshalState. It may
            // be prefixed with the namespace of the external system.
            String extSysStr = (String) _state.getUnprocessedAttributes().get(
                    "system");

            String shortName = null;

            int idx = extSysStr.lastIndexOf('.');

            // Splits at the final dot, the same way ExternalSystemFieldHandler does, e.g. "A.B.X"
            // gives namespace "A.B".
            if (idx > 0) {
                extSystemNamespace = extSysStr.substring(0, idx);
                shortName = extSysStr.substring(idx + 1);
            } else {
                extSystemNamespace = null;
                shortName = extSysStr;
            }

            /*
             * Obtain from the persistence store the external system object
             * specified by the name String retrieved from the XML. Then assign
             * the retrieved ExternalSystem object to the new ExternalSystemId
             * object.
             */

            // The lookup is done on the "shortName" field of the external
            // system, so need to temporarily set this value.
            // This is bit of a hack.
            String tmpParam = _param;
            // _param and _returnType are swapped so the inherited lookup searches ExternalSystemC
            // by shortName. They are restored afterwards, but not if the lookup throws.
            _param = "shortName";

            // The return type is currently ExternalSystemID, needs to be
            // swapped in to be ExternalSystem
            Class tmpReturnType = _returnType;
            _returnType = ExternalSystemC.class;

            // The lookup reads extSystemNamespace through getNamespaceString, so it must be set
            // before this call.
            Object extSysObject = lookupAndRegisterObject(shortName);

            _param = tmpParam;
            _returnType = tmpReturnType;

            // A failed lookup still sets an id, with a null external system.
            newExtSysId.setExternalSystem((ExternalSystem) extSysObject);
            _defaultHandler.setValue(object, newExtSysId);

        } else {
            // Values that are not Strings are set unchanged.
            _defaultHandler.setValue(object, value);
        }
    }

    @Override
    protected String getNamespaceString() {
        return extSystemNamespace;
    }
}
