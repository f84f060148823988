/*
 * Records one property change, storing a plain value in the inherited value and a collection value
 * as ChangeSetEntityReferenceC objects in a value holder. The inner collection class turns those
 * references back into their entities. setValue keeps the two forms exclusive, and getValue
 * returns the plain value first, then a non-empty entity collection, else null.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.CustomFieldC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
* ChangeSetCustomField keeps track of a change to a single property.
* Collection values are recorded as references to their entities.
*/
public class ChangeSetCustomFieldC extends CustomFieldC implements ChangeSetCustomField{
	/**
	 * Transient and false on a new instance; ChangeSetC.setAllAccepted sets it on every field of a
	 * change set tree.
	 */
	private transient boolean accepted = false;
	private ValueHolderInterface collection;

	/**
	 * Built lazily by getCollection and dropped by resetTransients, so the next call rebuilds it
	 * over the persisted holder.
	 */
	private transient ChangeSetEntityCollectionC oCollection;

	public void resetTransients() {
    	super.resetTransients();
    	oCollection = null;
	}
	
	/**
	 * Owned collection that stores entity references and exposes the referenced entities
	 */
	public class ChangeSetEntityCollectionC extends OwnedEntityCollectionC {

		/**
		 * Cached entities built from the references on first read; add and remove keep it in step,
		 * clear drops it.
		 */
		private Collection entityCollection;
		
		ChangeSetEntityCollectionC(Entity e, Collection c) {
			super(e,c);
		}

		ChangeSetEntityCollectionC(Entity e, ValueHolderInterface vh) {
			super(e,vh);
		}

		public Collection getCollection() {
			if (entityCollection == null) {
				entityCollection = new ArrayList(super.getCollection().size());
				Iterator it = super.getCollection().iterator();
				while (it.hasNext()) {
					entityCollection.add(((ChangeSetEntityReferenceC)it.next()).getEntity());
				}
			}
			return entityCollection;
		}

		/**
		 * Matches by identity, not equals, and returns false for non-entities or when no reference
		 * holds this exact object.
		 */
		public boolean remove(Object o) throws UnsupportedOperationException {
			if (o instanceof Entity) {
				Iterator it = super.getCollection().iterator();
				while (it.hasNext()) {
					ChangeSetEntityReferenceC ref = (ChangeSetEntityReferenceC)it.next();
					if (ref.getEntity() == o) {
						it.remove();
						getCollection().remove(o);
						ref.setOwner(null);
						owner.update();
						return true;		
					}
				}
			}
			return false;
		}

		public boolean add(Object o) throws UnsupportedOperationException, ClassCastException, IllegalArgumentException {
			if (o instanceof Entity) {
				ChangeSetEntityReferenceC ref = new ChangeSetEntityReferenceC();
				ref.setEntity((Entity)o);
				// The cache is built before the new reference is stored so that appending the
				// entity below does not list it twice. If the underlying add refuses, the result
				// is still true.
				Collection entities = getCollection();
				if (super.getCollection().add(ref)) {
					ref.setOwner(owner);
					entities.add(o);
					owner.update();
					return true;
				} else {
					return true;
				}
			} else {
				throw new IllegalArgumentException("Not an entity");
			}
		}

		/**
		 * Detaches each reference's owner before emptying, then drops the cache so it is rebuilt
		 * from an empty list.
		 */
		public void clear() throws UnsupportedOperationException {
			Iterator it = super.getCollection().iterator();
			while (it.hasNext()) 
				((Entity)it.next()).setOwner(null);
			super.getCollection().clear();
			entityCollection = null;
			owner.update();
		}
	}


	public ChangeSetCustomFieldC() {
		collection = new ValueHolder(new ArrayList());
	}
	public ChangeSetCustomFieldC(String aKey, Object aValue) {
		super(aKey, aValue);
		if (collection == null)
			collection = new ValueHolder(new ArrayList());
	}

    public boolean isAccepted() {
    	return accepted;
    }
    public void setAccepted(boolean flag) {
    	accepted = flag;
    }

	protected Collection getCollection() {
		if (oCollection == null) {
			if (collection == null)
				collection = new ValueHolder(new ArrayList());
			oCollection = new ChangeSetEntityCollectionC(this, collection);
		}
		return oCollection;
	}

	public Object getValue() {
		Object val = super.getValue();
		if (val == null) {
			// Example: after setValue of a list of two entities, the plain value is null, so this
			// returns the two entities; an empty list gives null.
			if ((collection.getValue() != null) && (getCollection().size() != 0)) {
				return getCollection();
			} else
				return null;
		} else 
			return val;
	}

	/**
	 * Example: setValue("x") empties the references and stores "x"; setValue(list) nulls the plain
	 * value and replaces all references.
	 */
	public void setValue(Object o) {
		if (o instanceof Collection) {
			super.setValue(null);
			getCollection().clear();
			getCollection().addAll((Collection)o);
		} else {
			getCollection().clear();
			super.setValue(o);
		}
	}
}
