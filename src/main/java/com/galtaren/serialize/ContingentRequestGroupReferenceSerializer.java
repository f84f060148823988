/*
 * Serializes a reference to a contingent request group, giving the reference base the group
 * interface and concrete class, and building new groups on deserialization.
 */
package com.galtaren.serialize;

import com.galtaren.finance.dealing.ContingentRequestGroup;
import com.galtaren.finance.dealing.ContingentRequestGroupC;

public class ContingentRequestGroupReferenceSerializer extends
		EntityReferenceSerializer {

	public ContingentRequestGroupReferenceSerializer(String[] attributeNames,
			Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
		// Both target classes are fixed here, so callers supply only the names, the source class
		// and the map.
		super(attributeNames, sourceClass, ContingentRequestGroup.class,
				ContingentRequestGroupC.class, sourceSerializerMap);
	}

	@Override
	protected Object createNewInstance() {
		// Returns a group instance, so deserialized references are built as contingent request
		// groups.
		return new ContingentRequestGroupC();
	}

}
