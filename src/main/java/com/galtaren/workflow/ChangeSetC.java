package com.galtaren.workflow;

import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
* ChangeSetC keeps track of changes to an entity that was in an exception workflow. 
* The changes are stored as changeSetCustomfields in collection.
* The making of a change is mediated by a proxy map
* 
*/
public class ChangeSetC extends EntityC implements ChangeSet {
	/**
	 * Holds the changed entity through a reference instead of directly; it stays null until
	 * setEntity is first called.
	 */
	private EntityReference entityReference;
	private ValueHolderInterface parent;
    private ValueHolderInterface children;
	private transient Collection oChildren;

    /**
     * Proxy returned by getChanges; writes through it become custom fields on this change set.
     */
    private transient ChangeSetPropertyMap csMap = new ChangeSetPropertyMap(this);

	public class ChangeSetPropertyMap {
    	private ChangeSet changeSet;
        
        public ChangeSetPropertyMap(ChangeSet changeSet) {
        	this.changeSet = changeSet;
        }

        public Object getProperty(String key) {
        	CustomField cf = changeSet.getCustomField(key);
        	if (cf == null)
        		return null;
        	return cf.getValue();
        }
        
        /**
         * Records a change only when it differs from the entity's current property value, so
         * setting a property back to what it already is (null to null, or an equal value) adds
         * nothing. Once a field exists, later sets always overwrite it, even back to the original
         * value.
         */
        public void setProperty(String key, Object value) {
        	CustomField cf = changeSet.getCustomField(key);
        	Object old = null;
        	if (cf == null) {
				if (changeSet.getEntity() != null) {
	        		try {
	        			// A missing property is only logged; old stays null, so a non-null value
	        			// is still recorded.
	        			old = PropertyUtils.getProperty(changeSet.getEntity(), key);
	        		} catch(Exception e) {
	        			log.error("ChangeSet: property not found: " + key, e);
	        		}	
        		}
 				if ((old == null) && (value == null))
        			return;
        		if ((old != null) && (old.equals(value)))
        			return;
        		changeSet.putCustomField(key, value);
        	} else {	
     			cf.setValue(value);
           	}
        }
    }

    public ChangeSetC() {
    	parent     = new ValueHolder();
    	// Children start as an empty list so getChildren never wraps a null holder.
    	children   = new ValueHolder(new ArrayList());
    }

    public void resetTransients() {
    	super.resetTransients();
    	// The children wrapper is rebuilt lazily from the holder on the next getChildren call.
    	oChildren     = null;
    }

    public Entity getEntity() {
    	if (entityReference != null) {
        	return entityReference.getEntity();
        } else {
            return null;
        }
    }

    public void setEntity(Entity e) {
    	if (entityReference == null)
        	entityReference = MessageFactory.newEntityReference();
		entityReference.setEntity(e);
    }

 	public EntityReference getEntityReference() {
    	return entityReference;
    }
	public void setEntityReference(EntityReference er) {
		entityReference = er;
    }
    
    public Object getChanges() {
    	return csMap;
    }

    public void setChanges(Object newChanges) {
    	// NOP - changes happen to the ChangeSetCustomFields
    }

	/**
	 * replays this change set against the corresponding entity persisted in database
	 * @param workflowState the workflowState used to report errors that occur during any updates
	 * @param target if not null, the methods uses this object as the target for the updates
	 */
	public void applyChanges(WorkflowState workflowState, Entity target) {
		// target can be specified by caller to apply the change to objects
		// in collections
		if (target == null)
			target = getEntity();

        Iterator it = getCustomFields().values().iterator();
        while (it.hasNext()) {
        	ChangeSetCustomField cf = (ChangeSetCustomField)it.next();
        	if (cf.isAccepted() == true) {
        		try {
        			Object val = cf.getValue(); 
        			// Collection values are mapped to each element's registered object, so the
        			// target is given the copies held by the current unit of work; a non-entity
        			// element throws and is reported like any other failure.
        			if (val instanceof Collection) {
        				// in case of collections, we need to get at registered object
        				Iterator itr = ((Collection)val).iterator();
        				Collection col = new ArrayList(((Collection)val).size());
        				while (itr.hasNext()) {
        					col.add(((Entity)itr.next()).getRegisteredObject());
        				} 
	        			PropertyUtils.setProperty(target, cf.getKey(), col);        				
        			} else
	        			PropertyUtils.setProperty(target, cf.getKey(), cf.getValue());
        		} catch (Exception e) {
					log.error("ChangeSet -- apply changes to property: " + cf.getKey(), e);
					// A failing property is logged and reported to the workflow state, and the
					// loop goes on with the remaining fields, so one bad change does not stop the
					// rest.
					workflowState.getWorkflowErrors().addError(e.getClass().getName(), new String[] {cf.getKey(), String.valueOf(cf.getValue())});
				}
        	}
    	}
        // now for any children
    	it = getChildren().iterator();
		while (it.hasNext()) {
    		ChangeSet cs = (ChangeSet)it.next();
    		// A child without its own entity applies its changes to the parent's target; a child
    		// with one passes null so it falls back to its own entity.
    		cs.applyChanges(workflowState, cs.getEntity() == null ? target : null);
    	}
    }

	/**
	 * Removes duplicates found in the change set. In some cases where the 
	 * involved entity has been changed simultaneously by someone else, 
	 * it is both convenient and meaningful to remove the duplicates
	 */
	public void removeDuplicates(Entity target) {
		if (target == null)
			target = getEntity();
        // clearChange removes entries from the same map while this iterator walks it, so whether
        // the loop survives depends on how getCustomFields handles that.
        Iterator it = getCustomFields().values().iterator();
        while (it.hasNext()) {
        	ChangeSetCustomField cf = (ChangeSetCustomField)it.next();
    		try {
    			Object current = PropertyUtils.getProperty(target, cf.getKey());
    			if ((current == null) && (cf.getValue() == null)) {
    				clearChange(cf.getKey());
    			} else if ((current != null) && current.equals(cf.getValue())) {
    				clearChange(cf.getKey());
    			} 
    		} catch (Exception e) {
				log.error("ChangeSet -- remove duplicate changes to property: " + cf.getKey(), e);
			}
    	}
 
         // now for any children
    	it = getChildren().iterator();
		while (it.hasNext()) {
    		ChangeSet cs = (ChangeSet)it.next();
    		cs.removeDuplicates(cs.getEntity() == null ? target : null);
    	}
   }

    public void setAllAccepted(boolean flag) {
        Iterator it = getCustomFields().values().iterator();
        while (it.hasNext()) {
        	ChangeSetCustomField cf = (ChangeSetCustomField)it.next();
        	cf.setAccepted(flag);
        }
        // now for any children
    	it = getChildren().iterator();
		while (it.hasNext()) {
    		ChangeSet cs = (ChangeSet)it.next();
    		cs.setAllAccepted(flag);
    	}
    }

    public ChangeSetCustomField getChange(String key) {
    	return (ChangeSetCustomField)getCustomField(key);
    }

    public void addPropertyChange(String key, Object newValue) {
    	putCustomField(key, newValue);
    }

    /**
     * Also clears every child change set, recursively.
     */
    public void clearChanges() {
       	getCustomFields().clear();
       	// now for any children
    	Iterator it = getChildren().iterator();
		while (it.hasNext()) {
    		ChangeSet cs = (ChangeSet)it.next();
    		cs.clearChanges();
    	}
    }
    
    // removes a specific change
    public void clearChange(String key) {
       	ChangeSetCustomField cf = getChange(key);
    	if (cf != null) {
    		// Removes by key only when a change for that key exists.
    		getCustomFields().remove(key);
    	}
    }

	protected boolean supportsCustomFieldFeature() {
		return true;
	}
	
	public CustomField newCustomField(String aKey, Object aValue) {
		return WorkflowFactory.newChangeSetCustomField(aKey, aValue);
	}

	public ChangeSet getParent() {
		return (ChangeSet) parent.getValue();
	}
	public void setParent(ChangeSet parent) {
		// Moving to a different parent first detaches this change set from the old parent's
		// children.
		if (getParent() != null && parent != getParent())
			getParent().getChildren().remove(this);
        this.parent.setValue(parent);
    }
	public Collection getChildren() {
        if (oChildren == null) 
			oChildren = new OwnedEntityCollectionC(this, children);
        return oChildren;
    }
    public void setChildren(Collection changeSets) {
        getChildren().clear();
        if (changeSets != null)
			getChildren().addAll(changeSets);
    }
    public Entity getOwner() {
        return getParent();
    }
    public void setOwner(Entity e) {
        // The parent is kept in sync with the owner; e must be a ChangeSet or the cast fails.
        setParent((ChangeSet) e);
        super.setOwner(e);
    }
}
