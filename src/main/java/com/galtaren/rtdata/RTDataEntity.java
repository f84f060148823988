package com.galtaren.rtdata;

import com.galtaren.persistence.Entity;

/**
 * Represents a logical entity in the Real-Time Data management world.
 *
 *
 */
public interface RTDataEntity extends Entity
{
        /**
         * A concise name for this entity.
         */
	String getName();
	/**
	 * The name is also used in the fully qualified names of contained entities.
	 */
	void setName(String anName);

        /**
         * Fully qualified name. Name properties of all contained entities like Deployment Handlers
         * use this as their name.
         */
        String getFQName();
}
