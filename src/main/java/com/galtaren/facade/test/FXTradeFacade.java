/*
 * Holds one Entity reference for the EntityFacade contract: setEntity stores it, getEntity returns
 * it, and resetTransients does nothing.
 */
package com.galtaren.facade.test;

import com.galtaren.facade.EntityFacade;
import com.galtaren.persistence.Entity;

public class FXTradeFacade implements EntityFacade{
	Entity entity;

	@Override
	public Entity getEntity() {
		return entity;
	}

	@Override
	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	@Override
	public void resetTransients() {
	}

}
