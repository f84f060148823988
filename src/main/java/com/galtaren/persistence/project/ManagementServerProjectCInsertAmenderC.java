/*
 * Meets the InsertAmender contract with no behavior: registering descriptor events adds no
 * listener, so inserted objects pass through unchanged.
 */
package com.galtaren.persistence.project;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.InsertAmender;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.sessions.Session;

public class ManagementServerProjectCInsertAmenderC
	implements InsertAmender {

	protected Log log = LogFactory.getLog(this.getClass());

	public ManagementServerProjectCInsertAmenderC() {
		super();
	}
	
	
	private void handlePreInsert(DescriptorEvent event) {
	}

	
	/**
	 * Receives the session but attaches nothing to any descriptor.
	 */
	public void registerDescriptorEvents(Session session) {
		
	}

}
