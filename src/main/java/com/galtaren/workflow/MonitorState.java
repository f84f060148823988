/*
 * Entity type for monitor state, adding no members to Entity.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.Entity;

public interface MonitorState extends Entity {
	

	

}
