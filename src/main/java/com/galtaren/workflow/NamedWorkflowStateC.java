package com.galtaren.workflow;

import org.eclipse.persistence.descriptors.DescriptorEvent;

/**
 *
 * NamedWorkflowStateC the implementation of NamedWorkflowState
 *
 */
public class NamedWorkflowStateC extends WorkflowStateC implements NamedWorkflowState {

	// attributes
	private String name;
	private transient NamedWorkflowState originalObject = null;


	/**
	 * If this copy was cloned from an unnamed, unpersisted original, the name is copied onto that
	 * original too, so both carry it.
	 */
	public void setName(String name) {
		this.name = name;
		//
		// nasty, but at times a preexisting copy of the object is lacking name
		// and even though we need the name of the object we cannot look for its
		// origin until it is (should be, need to verify) persisted as a named wf state, then
		// we need to get its name from the original object.
		//
		if(originalObject != null && originalObject.getName() == null) {
			log.debug("NamedWorkflowStateC() #" 
							+ this.hashCode() + " .setName(" + name + ") "
							+ "fixup orig object's name " + originalObject.getName());
			originalObject.setName(name);
		}
	}

	public String getName() {
		return this.name;
	}

	public void postClone(DescriptorEvent event) {
		super.postClone(event);
		try {
			// Only objects still without an ID (value 0) keep a pointer to their clone source;
			// persisted objects never do.
			if(getObjectID() == 0) 
				originalObject = (NamedWorkflowState) event.getOriginalObject();
		}
		catch(Exception e) {
			log.error("NamedWorkflowStateC: postClone() on " 
					+ this + " raised exception " + e, e);
		}
	}

}
