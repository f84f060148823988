/*
 * Exposes a persistent Entity as an MBean. Reads go to the entity, and writes go to a working copy
 * registered in an EclipseLink unit of work. The first write goes through getEntityClone, which
 * calls begin to acquire a unit of work and register the clone. Changes stay on the clone until
 * commit writes them or release discards them. uow and clone are set and cleared together, so
 * getEntity returns the clone only while a unit of work is open.
 */
package com.galtaren.system.configuration;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.runtime.IdcRuntimeMBeanC;

import org.eclipse.persistence.sessions.UnitOfWork;

public class IdcEntityMBeanC extends IdcRuntimeMBeanC implements
    IdcEntityMBean {

	public IdcEntityMBeanC(Entity anEntity) {
		entity = anEntity;
	}

	/**
	 * Builds the name from the entity class, its namespace short name or "MAIN", and the object
	 * ID. For example, class a.Foo with no namespace and ID 42 gives "a.Foo.MAIN.42".
	 */
	public String getMBeanName() {
		StringBuilder key = new StringBuilder(entity.getClass().getName());
		key.append('.');
		Namespace ns = entity.getNamespace();
		if (ns != null) key.append(ns.getShortName());
		else key.append("MAIN");
		key.append('.');
		key.append(entity.getObjectID());
		return key.toString();
	}

	public String getMBeanType() {
		return "Data";
	}

	public String getMBeanDescription() {
		return "Management interface of the Integral5 entity " + entity;
	}

	protected Entity getEntity() {
		return clone == null ? entity : clone;
	}

	protected Entity getEntityClone() {
		if (clone == null) begin();
		return clone;
	}

	/**
	 * Repeated calls reuse the open unit of work. If acquiring or registering fails, both fields
	 * are reset to null, so getEntityClone returns null.
	 */
	public void begin() {
		try {
			if (uow == null) {
				uow = PersistenceFactory.newSession().acquireUnitOfWork();
				// Clears the read-only class settings so that the registered clone can be edited
				// and written by commit.
				uow.removeAllReadOnlyClasses();
				clone = (Entity) uow.registerObject(entity);
			}
		}
		catch (Exception e) {
			log.error("EntityMBean: error when starting transaction for entity: " + entity, e);
			uow = null;
			clone = null;
		}
	}

	/**
	 * Does nothing when no unit of work is open.
	 */
	public void commit() {
		try {
			if (uow != null) {
				// If commit throws, the unit of work is released and the failure is passed on to
				// the caller.
				uow.commit();
				uow = null;
				clone = null;
			}
		}
		catch (Exception e) {
			log.error("EntityMBean: error when comitting transaction for entity: " + entity, e);
			release();
			uow = null;
			clone = null;
			throw new IllegalStateException("EntityMBean: error when comitting transaction for entity: " + entity, e);
		}
	}

	/**
	 * Discards any uncommitted changes held by the clone.
	 */
	public void release() {
		try {
			if (uow != null) {
				uow.release();
				uow = null;
				clone = null;
			}
		}
		catch (Exception e) {
			log.error("EntityMBean: error when releasing transaction for entity: " + entity, e);
		}
	}

	/**
	 * Reads the original entity, so a status set but not yet committed is not visible here.
	 */
	public char getStatus() {
		return entity.getStatus();
	}

	public void setStatus(char aStatus) {
		getEntityClone().setStatus(aStatus);
	}

	private UnitOfWork uow;
	private Entity entity, clone;
}
