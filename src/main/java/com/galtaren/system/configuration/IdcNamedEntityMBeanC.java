/*
 * Adds short name, long name and description accessors over a NamedEntity. Getters go through
 * getEntity, so they see uncommitted edits while a unit of work is open. Setters write to the
 * clone, opening the unit of work on first use, and nothing persists until commit.
 */
package com.galtaren.system.configuration;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;

public class IdcNamedEntityMBeanC extends IdcEntityMBeanC implements IdcNamedEntityMBean {

	public IdcNamedEntityMBeanC(NamedEntity anEntity) {
		super(anEntity);
	}

	/**
	 * Uses the short name instead of the object ID. For example, class a.Bar in no namespace with
	 * short name "X" gives "a.Bar.MAIN.X".
	 */
	public String getMBeanName() {
		StringBuilder key = new StringBuilder(getEntity().getClass().getName());
		key.append('.');
		Namespace ns = getEntity().getNamespace();
		if (ns != null) key.append(ns.getShortName());
		else key.append("MAIN");
		key.append('.');
		key.append(getNamedEntity().getShortName());
		return key.toString();
	}

	protected NamedEntity getNamedEntity() {
		return (NamedEntity) getEntity();
	}

	protected NamedEntity getNamedEntityClone() {
		return (NamedEntity) getEntityClone();
	}

	public String getShortName() {
		return getNamedEntity().getShortName();
	}

	public void setShortName(String aShortName) {
		getNamedEntityClone().setShortName(aShortName);
	}

	public String getLongName() {
		return getNamedEntity().getLongName();
	}

	public void setLongName(String aLongName) {
		getNamedEntityClone().setLongName(aLongName);
	}

	public String getDescription() {
		return getNamedEntity().getDescription();
	}

	public void setDescription(String aDescription) {
		getNamedEntityClone().setDescription(aDescription);
	}
}
