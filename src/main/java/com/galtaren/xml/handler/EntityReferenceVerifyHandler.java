package com.galtaren.xml.handler;

import com.galtaren.message.EntityReferenceC;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.Entity;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;

/**
 * This custom FieldHandler is responsible for verifying that an
 * EntityReference object maps to a persistent object in the store. If it
 * does, then the call is delegated to the default handler. If not, it adds an
 * appropriate error message to the observer list.
 * <p>
 * Invoke this handler from the mapping file.
 *  
 */

public class EntityReferenceVerifyHandler extends DBLookupHandler {

    /**
     * Mark this handler as not immutable so that Castor expects a "setValue"
     * call upon unmarshalling. Returning false tells Castor that the value the
     * handler generated is suitable for individual instances of the class, i.e
     * a unique value must be used instead of a shared or default value.
     */
    public boolean isImmutable() {
        // Returns false so that Castor calls setValue.
        return false;
    }

    @Override
    public void initialize(Class fieldBelongsToClass, FieldHandler handler,
            Class returnTypeClass, String param) throws MappingException {
        super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);
    }

    /**
     * Gives Castor an empty EntityReferenceC to fill from the XML before setValue verifies it.
     */
    public Object newInstance(Object parent) throws IllegalStateException {

        // Called before unmarshalling.
        EntityReferenceC entityRef = new EntityReferenceC();

        // Set the classname expilicitly if the return type is set. If adding
        // this handler at the ROOT of the mapping file itself, the
        // "_returnType" will not be initialized and will be null.
        if (null != _returnType) {
            entityRef.setClassName(_returnType.getName());
        }
        return entityRef;
    }

    @Override
    public Object getValue(Object target) throws IllegalStateException {
        return _defaultHandler.getValue(target);
    }

    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        // Resolve the referenced object through the EntityReference
        if (value instanceof EntityReferenceC) {
            // A failure in getObject is logged and then handled like a missing entity.
            Object ifsObject = null;
            try {
                ifsObject = ((EntityReferenceC) value).getObject();
            } catch (Exception e) {
                log.error(
                        "Caught exception while getting object from EntityReference.",
                        e);
            }

            // The reference itself, not the resolved entity, is set on the target.
            if (null != ifsObject && ifsObject instanceof Entity) {
                if (log.isDebugEnabled()) {
                    log.debug("Found object of type " + ifsObject);
                }
                _defaultHandler.setValue(object, value);
            } else if (canAddErrorMessage()) {
                EntityReferenceC entityRef = (EntityReferenceC) value;
                // Add error message
                ErrorMessage emsg = MessageFactory.newErrorMessage();
                emsg
                        .setResourceBundleName("com.galtaren.xml.handler.messages");
                emsg.setCode("ENTITY_REFERENCE_LOOKUP_FAILED");
                // The message reports class name, object id, short name and namespace path, in
                // that order.
                Object[] params = {
                        entityRef.getClassName(),
                        new Long(entityRef.getObjectID()),
                        entityRef.getShortName(), entityRef.getNamespacePath() };
                emsg.setParameters(params);
                addErrorMessage(emsg);
            }
        } else {
            // Values that are not references are set unchanged.
            _defaultHandler.setValue(object, value);
        }
    }

}
