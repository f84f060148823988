/*
 * Castor external field handler that fills an EntityReferenceC from parsed values. The parameter
 * string given at initialization picks which property a value goes to. Reads go straight to the
 * default handler, while validity checks, resets and new instances do nothing here.
 */
package com.galtaren.xml.handler.helper;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReferenceC;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.mapping.ValidityException;

public class EntityReferenceInitializer extends ExternalFieldHandlerImpl {
	protected Log log = LogFactory.getLog(this.getClass());

	public void checkValidity(Object object) throws ValidityException, IllegalStateException {
	}

	public Object newInstance(Object parent) throws IllegalStateException {
		return null;
	}

	public void resetValue(Object object) throws IllegalArgumentException, IllegalStateException {
	
	}

	public void initialize(Class fieldBelongsToClass, FieldHandler handler, Class returnTypeClass, String param)
		throws MappingException {
		super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);
	}

	public Object getValue(Object target) throws IllegalStateException {
		// Reads are not changed: only setValue is customised.
		return _defaultHandler.getValue(target);
	}

	/**
	 * Any target that is not an EntityReferenceC is silently ignored. The value is cast to the
	 * property's type, so for referenceId it must be a Long and for the name parameters a String,
	 * or a ClassCastException is thrown.
	 */
	public void setValue(Object object, Object value) throws IllegalArgumentException, IllegalStateException {
		if (object instanceof EntityReferenceC) {
			EntityReferenceC entityRef = (EntityReferenceC) object;
			// With no parameter there is no property to pick, so the value is dropped after an
			// optional debug line.
			if (null == _param) {
				if (log.isDebugEnabled()) {
					log.debug(
						"Cannot find the parameter name to set the value in EntityReferenceC object "
							+ " Value is "
							+ value);
				}
				// Just return
				return;
			} 
			// referenceId, shortName and namespace set the object id, short name and namespace
			// path. longName, externalId and any other parameter leave the object as it was.
			if ("referenceId".equals(_param)) {
				entityRef.setObjectID((Long) value);
			}
			else if ("shortName".equals(_param)) {
				entityRef.setShortName((String) value);
			}
			else if ("namespace".equals(_param)) {
				entityRef.setNamespacePath((String) value);
			}
			else if ("longName".equals(_param)
				|| "externalId".equals(_param)) { // Ignore 
			}
		}
	}
}
