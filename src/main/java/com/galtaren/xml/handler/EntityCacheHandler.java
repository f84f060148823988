package com.galtaren.xml.handler;

import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.CacheFactory;
import com.galtaren.persistence.CacheManager;

/**
 * A base Castor FieldHandler that searches the entity cache. It is extended by
 * FieldHandlers as well as ClassDescriptorResolvers in the marshling
 * infrastructure of the persistence layer. The FieldHandlers and
 * ClassDescriptorResolvers in the persistence layer are used to lookup
 * persistent objects after unmarshalling.
 */

public abstract class EntityCacheHandler extends BaseLookupHandler {

    /**
     * Returns the cached object, or null after recording an error if error messages are allowed.
     */
    protected Object lookupObject(Object value)
            throws IllegalArgumentException {

        Object lookedupObject = null;

        if (value instanceof String) {

            // Only String keys can be looked up; any other type falls to the INVALID_LOOKUP_KEY
            // branch.
            String key = (String) value;

            // Check only if key starts with "G".
            if (key.startsWith("G")) {

                // Cache failures are swallowed, so they look the same as a cache miss.
                try {
                    CacheManager cm = CacheFactory.getCacheManager();
                    lookedupObject = cm.get(key);
                } catch (Exception e) {
                    // ignored
                }

            }

            // Keys not starting with "G" skip the cache and always end in
            // ENTITYCACHE_LOOKUP_FAILED.
            if (null != lookedupObject) {
                // done
                return lookedupObject;

            }

            // Nope. Add an error message & return.
            if (canAddErrorMessage()) {
                ErrorMessage emsg = MessageFactory.newErrorMessage();
                emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
                emsg.setCode("ENTITYCACHE_LOOKUP_FAILED");
                // _returnType must be set before this point, or building the message fails.
                Object[] params = { _returnType.getName(), key };
                emsg.setParameters(params);
                addErrorMessage(emsg);
            }

        } else {

            // Duh!!! garbage in ... Add an error & return null
            if (canAddErrorMessage()) {
                ErrorMessage emsg = MessageFactory.newErrorMessage();
                emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
                emsg.setCode("INVALID_LOOKUP_KEY");
                // String.valueOf means a null key is reported as "null" rather than failing.
                Object[] params = { String.valueOf(value) };
                emsg.setParameters(params);
                addErrorMessage(emsg);
            }
        }
        return null;
    }

}
