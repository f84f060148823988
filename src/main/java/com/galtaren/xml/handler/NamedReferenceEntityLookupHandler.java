package com.galtaren.xml.handler;

import com.galtaren.message.EntityReference;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.util.IteratorEnumeration;

/**
 * This class is somewhat similar to the EntityReferenceFieldHandler.  The main difference being that
 * this handler is intended to be used to handle one object or a collection of entities. However in each
 * of the fields involved the entity reference is to be stored with a name.  This handler takes as second parameter,
 * an EntityReference implementation, if no second parameter is specified, then an instance of EntityReferenceC is used.
 * If additional information need to be captured, then that should be captured by implementing the basic EntityReference
 * interface.  This handler is meant to be used only for Entities.
 */
public class NamedReferenceEntityLookupHandler extends DBLookupHandler {
    
    /**
     * If no second parameter is specified, then an instance of the class EntityReferenceC is used.
     * If a second parameter is specified then this has to implement EntityReference.
     */
    private Class lookupClass = EntityReferenceC.class;
    
    /**
     * This method creates a new instance of the lookupClass and sets the class name on this
     * class.
     */
    private EntityReference getLookupClassInstance()
    throws IllegalStateException {
        EntityReference entityRef = null;
        try {
            entityRef = (EntityReference) lookupClass.newInstance();
            // A class name already set by the reference implementation is kept; otherwise the
            // field's return type is used.
            if (null != _returnType && null == entityRef.getClassName()) {
                entityRef.setClassName(_returnType.getName());
            }
        }
        catch (Exception ie) {
            // The cause is dropped; only the class name appears in the message.
            throw new IllegalStateException("Cannot create entity reference lookup class " + lookupClass.getName());
        }
        return entityRef;
    }
    
    /**
     * Create a new instance of the requested field.
     * 
     * @param parent Optional parent
     * @return java.lang.Object the ObjectReference
     * @exception java.lang.IllegalStateException A new instance cannot be created
     */
    public Object newInstance(Object parent)
    throws IllegalStateException {
        return getLookupClassInstance();
    }

    /**
     * Return the entity reference created by looking-up the collection or the entity.
     * 
     * @param target The target object
     * @return target
     * @exception java.lang.IllegalStateException
     */
    public Object getValue(Object target)
    throws IllegalStateException {
        Object defaultHandlerReturnedObject = _defaultHandler.getValue(target);
        if (null == defaultHandlerReturnedObject) {
            return defaultHandlerReturnedObject;
        }
        
        // Collections arrive as an Enumeration; each entity in it is wrapped in its own reference.
        if (defaultHandlerReturnedObject instanceof Enumeration) {
            
            Collection theCollection = new ArrayList();
            
            Enumeration enumeration = (Enumeration) defaultHandlerReturnedObject;
            
            while (enumeration.hasMoreElements()) {
                Object item = enumeration.nextElement();
                // Null items and items that are not entities are skipped, so the result can be
                // shorter than the source.
                if (null == item) {
                    continue;
                }
                if (item instanceof Entity) {
                    EntityReference eRef = getLookupClassInstance();
                    eRef.setObject(item);
                    theCollection.add(eRef);
                }
            }
            
            // An Enumeration is returned again so callers see the same shape they passed in.
            return new IteratorEnumeration(theCollection.iterator());
            
        }

        if (defaultHandlerReturnedObject instanceof Entity) {
            EntityReference eRef = getLookupClassInstance();
            eRef.setObject(defaultHandlerReturnedObject);
            
            return eRef;
        }
        
        // Values that are neither entities nor enumerations pass through unwrapped.
        return defaultHandlerReturnedObject;
    }
    
    /**
     * Initialize the handler for the fieldType and the declaring class.
     * 
     * @param fieldBelongsToClass The class to which this field belongs
     * @param handler  A field handler
     * @param returnTypeClass A class for the new return value
     * @param param Optional parameter for a return value
     * @exception org.exolab.castor.mapping.MappingException
     */
    public void initialize(Class fieldBelongsToClass, FieldHandler handler, Class returnTypeClass, String param)
    throws MappingException {
        super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);
        
        // With a parameter, the named class must load and implement EntityReference or mapping
        // fails.
        if (null != param) {
            try {
                lookupClass = Class.forName(param);
            }
            catch (ClassNotFoundException cnde) {
                // The default is restored before throwing so the field never holds an unloaded
                // class.
                lookupClass = EntityReferenceC.class;
                MappingException me = new MappingException("Cannot find entity reference lookup class - " + param);
                if (log.isDebugEnabled()) { log.debug("NamedRederenceEntityLookupHandler: mapping exception: cannot find entity reference lookup class - " + param, me); }
                throw me;
            }
            
            if (!EntityReference.class.isAssignableFrom(lookupClass)) {
                MappingException me = new MappingException("Entity reference lookup class should implement the interface com.galtaren.message.EntityReference");
                if (log.isDebugEnabled()) { log.debug("NamedRederenceEntityLookupHandler: mapping exception: entity reference lookup class " + lookupClass + " should implement the interface com.galtaren.message.EntityReference", me); }
                throw me;
            }
        }
        else {
            lookupClass = EntityReferenceC.class;
        }
    }
    
    /**
     * Returns false, marking the field value as mutable.
     */
    public boolean isImmutable() {
        return false;
    }
    
    /**
     * Store this value in the object. This retrieves the value form the message and verifies the
     * namespace information and then does a lookup before storing this in the object.
     * 
     * @param object The target object
     * @param value  The value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
        if (value instanceof EntityReference) {
            Object ifsObject = null;
            try {
                // The object is resolved only when no namespace path is given or a namespace is
                // already set.
                if (((EntityReference)value).getNamespacePath() == null
                ||  ((EntityReference)value).getNamespace() != null) {
                    ifsObject = ((EntityReference)value).getObject();
                }
                //NAMESPACE LOOKUP NOT CURRENTLY SUPPORTED
                else {
                    // When no error message can be added, nothing is returned here and the code
                    // falls through to the not-found branch.
                    if (canAddErrorMessage()) {
                        EntityReference entityRef = (EntityReference) value;
                        ErrorMessage emsg = MessageFactory.newErrorMessage();
                        emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
                        emsg.setCode("NAMESPACE_LOOKUP_FAILED");
                        Object[] params = new Object[4];
                        params[0] = entityRef.getClassName();
                        params[1] = new Long(entityRef.getObjectID());
                        params[2] = entityRef.getShortName();
                        params[3] = entityRef.getNamespacePath();
                        emsg.setParameters(params);
                        addErrorMessage(emsg);
                        return;
                    }
                }
            }
            catch (Exception e) {
                log.error("Caught exception while getting object from EntityReference.", e);
            }
            
            // Only entities are stored, after being registered; any other resolved object counts
            // as not found.
            if (null != ifsObject && ifsObject instanceof Entity) {
                if (log.isDebugEnabled()) {
                    log.debug("Found object of type " + ifsObject);
                }
                _defaultHandler.setValue(object, registerObject(ifsObject));
            }
            
            //OBJECT NOT FOUND 
            else if (canAddErrorMessage()) {
                EntityReference entityRef = (EntityReference) value;
                ErrorMessage emsg = MessageFactory.newErrorMessage();
                emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
                emsg.setCode("ENTITY_REFERENCE_LOOKUP_FAILED");
                Object[] params = new Object[4];
                params[0] = entityRef.getClassName();
                params[1] = new Long(entityRef.getObjectID());
                params[2] = entityRef.getShortName();
                params[3] = entityRef.getNamespacePath();
                emsg.setParameters(params);
                addErrorMessage(emsg);
            }
            
        }
        
        //OBJECT NOT OF CORRECT TYPE
        else {
            // Values that are not references are stored as given.
            _defaultHandler.setValue(object, value);
        }
    }
    
    /**
     * Returns whether the type attribute is necessary; it is not.
     *
     * @return boolean
     */
    public boolean needTypeAttribute() {
        return false;
    }
}
