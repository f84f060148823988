/*
 * Adds the columns, relationships and entity callbacks that entity descriptors share, so that
 * project setup makes one call per descriptor. addNamedEntityMappings adds four name columns and
 * then delegates to addEntityMappings. addEntityMappings maps version, dates, status, display key,
 * GUID, namespace and last-modifying user, names callback methods, and tags the descriptor with a
 * property.
 */
package com.galtaren.persistence.project;

import com.galtaren.persistence.NamespaceC;
import com.galtaren.user.UserC;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class Integral5ProjectUtil{

	public static void addEntityMappings(ClassDescriptor descriptor) {

		// The table must already be set on the descriptor, because its name qualifies the guid
		// column below.
		String tableName = descriptor.getTableName();
		//
		// Version - object in transaction write lock 
		//
		descriptor.addDirectMapping("version","version");

		// Dates
		descriptor.addDirectMapping("createdDateTime","createdDate");
		// Attribute and column names differ here: modifiedDateTime is stored in modifiedDate.
		descriptor.addDirectMapping("modifiedDateTime","modifiedDate");

		// Entity Status
		descriptor.addDirectMapping("status","status");
		descriptor.addDirectMapping("statusLastDateTimeModified","statusLastModified");

		//
		// DISPLAYKEY direct to field mapping
		//
		descriptor.addDirectMapping(
				"displayKey", "displayKey");

		//
		// GUID direct to field mapping
		//
		DirectToFieldMapping directtofieldmapping = new DirectToFieldMapping();
		directtofieldmapping.setAttributeName("guid");
		directtofieldmapping.setIsReadOnly(false);
		// GUID is reached through the getGUID and setGUID accessors, which is why this mapping is
		// built by hand rather than with addDirectMapping.
		directtofieldmapping.setGetMethodName("getGUID");
		directtofieldmapping.setSetMethodName("setGUID");
		directtofieldmapping.setFieldName(tableName + ".guid");
		descriptor.addMapping(directtofieldmapping);
		
		// Namespace relationship
		OneToOneMapping otom1 = new OneToOneMapping();
		otom1.setForeignKeyFieldName("namespaceId");
		otom1.setAttributeName("namespace");
		otom1.setReferenceClass(NamespaceC.class);
		// Namespace is read eagerly, while lastModifiedBy below uses indirection and is loaded on
		// first access.
		otom1.dontUseIndirection();
		descriptor.addMapping(otom1);
		
		// LastModifiedBy User relationship
		OneToOneMapping otom2 = new OneToOneMapping();
		otom2.setForeignKeyFieldName("lastModifiedById");
		otom2.setAttributeName("lastModifiedBy");
		otom2.setReferenceClass(UserC.class);
		otom2.setUsesIndirection(true);
		descriptor.addMapping(otom2);

		// Callbacks invoked on the entity itself
		descriptor.getEventManager().setPostBuildSelector("postBuild");
		// Each selector names a method that the entity class must declare; the event manager calls
		// it on the entity for the matching event.
		descriptor.getEventManager().setPostMergeSelector("postMerge");
		descriptor.getEventManager().setPostRefreshSelector("postRefresh");		
		descriptor.getEventManager().setAboutToUpdateSelector("aboutToUpdate");
		descriptor.getEventManager().setAboutToInsertSelector("aboutToInsert");

		//
		// Tag class descriptor with property
		//
		descriptor.setProperty("Entity",Boolean.TRUE);
	}

	public static void addNamedEntityMappings(ClassDescriptor descriptor) {

		descriptor.addDirectMapping("shortName", "shortName");
		descriptor.addDirectMapping("longName", "longName");
		descriptor.addDirectMapping("readingsName", "readingsName");
		descriptor.addDirectMapping("description", "description");

		// A named entity descriptor ends up carrying both the NamedEntity and the Entity tags.
		descriptor.setProperty("NamedEntity",Boolean.TRUE);

		addEntityMappings(descriptor);
	}

}
