package com.galtaren.xml.handler;

import com.galtaren.finance.trade.Trade;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.dealing.TradeReference;
import com.galtaren.message.dealing.TradeReferenceC;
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
 * a TradeReference implementation.  If no second parameter is specified, then an instance of TradeReferenceC is used.
 * If additional information need to be captured, then that should be captured by implementing the basic TradeReference
 * interface.  This handler is meant to be used only for Trades.
 */
public class TradeReferenceEntityLookupHandler extends DBLookupHandler {
    /**
     * If no second parameter is specified, then an instance of the class TradeReferenceC is used.
     * If a second parameter is specified then this has to implement TradeReference.
     */
    private Class lookupClass = TradeReferenceC.class;
    
    /**
     * This method creates a new instance of the lookupClass and sets the class name on this
     * class.
     */
    private TradeReference getLookupClassInstance()
    throws IllegalStateException {
        TradeReference tradeRef = null;
        try {
            tradeRef = (TradeReference) lookupClass.newInstance();
            if (null != _returnType && null == tradeRef.getClassName()) {
                tradeRef.setClassName(_returnType.getName());
            }
        }
        catch (Exception ie) {
            throw new IllegalStateException("Cannot create entity reference lookup class " + lookupClass.getName());
        }
        return tradeRef;
    }

    /**
     * Create a new instance of the requested field.
     * 
     * @param parent Optional parent
     * @return java.lang.Object the TradeReference
     * @exception java.lang.IllegalStateException A new instance cannot be created
     */
    public Object newInstance(Object parent)
    throws IllegalStateException {
        return getLookupClassInstance();
    }

    /**
     * Return the trade reference created by looking-up the collection or the entity.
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
        
        if (defaultHandlerReturnedObject instanceof Enumeration) {
            
            Collection theCollection = new ArrayList();
            
            Enumeration enumeration = (Enumeration) defaultHandlerReturnedObject;
            
            while (enumeration.hasMoreElements()) {
                Object item = enumeration.nextElement();
                if (null == item) {
                    continue;
                }
                // Only trades are wrapped, each carrying its transaction ID alongside the object.
                if (item instanceof Trade) {
                    TradeReference tRef = getLookupClassInstance();
                    tRef.setObject(item);
                    tRef.setTransactionId(((Trade)item).getTransactionID());
                    theCollection.add(tRef);
                }
            }
            
            // The wrapped references are returned as an Enumeration, matching the input shape.
            return new IteratorEnumeration(theCollection.iterator());
            
        }

        // A single trade is wrapped the same way as the items in a collection.
        if (defaultHandlerReturnedObject instanceof Trade) {
            TradeReference tRef = getLookupClassInstance();
            tRef.setObject(defaultHandlerReturnedObject);
            tRef.setTransactionId(((Trade)defaultHandlerReturnedObject).getTransactionID());
            return tRef;
        }
        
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
        
        if (null != param) {
            try {
                // With a parameter, the named class must load and implement TradeReference or
                // mapping fails.
                lookupClass = Class.forName(param);
            }
            catch (ClassNotFoundException cnde) {
                lookupClass = TradeReferenceC.class;
                MappingException me = new MappingException("TradeReferenceEntityLookupHandler: mapping exception: cannot find entity reference lookup class - " + param);
                if (log.isDebugEnabled()) { log.debug("TradeReferenceEntityLookupHandler: mapping exception: cannot find entity reference lookup class - " + param, me); }
                throw me;
            }
            
            if (!TradeReference.class.isAssignableFrom(lookupClass)) {
                MappingException me = new MappingException("Trade reference lookup class should implement the interface com.galtaren.message.TradeReference");
                if (log.isDebugEnabled()) { log.debug("TradeReferenceEntityLookupHandler: mapping exception: trade reference lookup class " + lookupClass + " should implement the interface com.galtaren.message.TradeReference", me); }
                throw me;
            }
        }
        else {
            lookupClass = TradeReferenceC.class;
        }
    }
    
    /**
     * Returns false, marking the field value as mutable.
     */
    public boolean isImmutable() {
        return false;
    }
    
    /**
     * Store this value in the object. This retrieves the referenced object from the message
     * and registers it before storing it in the object.
     * 
     * @param object The target object
     * @param value  The value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
        // Unlike the entity handler, no namespace check is made before resolving the object.
        if (value instanceof TradeReference) {
            Object ifsObject = null;
            try {
                ifsObject = ((TradeReference)value).getObject();
            }
            catch (Exception e) {
                log.error("Caught exception while getting object from TradeReference.", e);
            }
            
            // Only entities are registered and stored; anything else counts as not found.
            if (null != ifsObject && ifsObject instanceof Entity) {
                if (log.isDebugEnabled()) {
                    log.debug("Found object of type " + ifsObject);
                }
                _defaultHandler.setValue(object, registerObject(ifsObject));
            }
            
            //OBJECT NOT FOUND 
            else if (canAddErrorMessage()) {
                TradeReference tradeRef = (TradeReference) value;
                ErrorMessage emsg = MessageFactory.newErrorMessage();
                emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
                emsg.setCode("ENTITY_REFERENCE_LOOKUP_FAILED");
                Object[] params = new Object[4];
                params[0] = tradeRef.getClassName();
                params[1] = new Long(tradeRef.getObjectID());
                params[2] = tradeRef.getShortName();
                params[3] = tradeRef.getNamespacePath();
                emsg.setParameters(params);
                addErrorMessage(emsg);
            }
        } //OBJECT NOT OF CORRECT TYPE
        else {
            // Values that are not trade references are stored as given.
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
