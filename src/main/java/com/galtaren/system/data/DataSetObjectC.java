/*
 * Holds one arbitrary value as a DataSet member, readable through both getObject and getValue. Its
 * data set is kept in an EclipseLink ValueHolder that also backs getOwner. buildValue rebuilds an
 * entity value from a row's objectClass and objectGUID through ReferenceDataCacheC, and
 * getObjectClass and getObjectGUID give those strings only for Entity values. postClone swaps the
 * value for the copy registered in the event's unit of work, and postMerge swaps it back to that
 * unit of work's original.
 */
package com.galtaren.system.data;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class DataSetObjectC extends EntityC implements DataSetObject {
	private Object value;
	private ValueHolderInterface dataSet = new ValueHolder();
	
	public Object getObject() {
		return value;
	}

	public void setObject(Object obj) {
		value = obj;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object obj) {
		value = obj;
	}

   /**
    * The owner is passed to EntityC.setOwner and, when it is a DataSet, also stored in dataSet.
    * getOwner reads only dataSet, so for any other owner it returns whatever dataSet held before.
    */
   public void setOwner(Entity owner)
   {
      super.setOwner(owner);
      if (owner instanceof DataSet)
      {
         setDataSet((DataSet)owner);
      }
   }

   public Entity getOwner()
   {
      return (Entity)getDataSet();
   }

   public void setDataSet(DataSet aDataSet)
   {
	dataSet.setValue(aDataSet);
   }

   public DataSet getDataSet()
   {
   	return (DataSet)dataSet.getValue();
   }

	public Object buildValue(Record row, Session aSession)
	{
  		Object objClass = row.get("objectClass");
  		Object objGUID = row.get("objectGUID");
  		// Both fields must be present. A missing field, a class name that Class.forName cannot
  		// load, or any other exception gives null, and an exception is logged.
  		if (null != objClass && null != objGUID) {
  			try {
  				Class aClass = Class.forName((String)objClass);
  				String guid = (String)objGUID;
  				return ReferenceDataCacheC.getInstance().getEntityByGuid(guid, aClass);
  			}
  			catch (Exception e) {
  				log.error("DataSetObject: exception when building value: "+e);
  			}
  		}
  		return null;
	}
	
	public String getObjectClass() {
  		if (value instanceof Entity) {
  			return value.getClass().getName();
  		}
  		else {
  			return null;
  		}
	}

	public String getObjectGUID() {
  		if (value instanceof Entity) {
  			return ((Entity)value).getGUID();
  		}
  		else {
  			return null;
  		}
	}
	
	public void postClone(DescriptorEvent event) {
		if (getValue() instanceof Entity) {
 			// register the value with the clone's unit of work
  			try {	
				UnitOfWork uow = (UnitOfWork) event.getSession();
				setValue(uow.registerObject(getValue()));

			} catch (Exception e) {
				log.error("DataSetObjectC: postClone() on "+this+" raised exception "+e, e);
			}
  		} 
	}

	public void postMerge(DescriptorEvent event) {
		if (getValue() instanceof Entity) {
 			// set original instead of clone after merge
  			Entity entity = (Entity) getValue();
  			try {	
				UnitOfWork uow = (UnitOfWork) event.getSession();
				Object orig = uow.getOriginalVersionOfObject(entity);
				// If the unit of work has no original for the value, the value stays as it was and
				// only a debug line is written.
				if (orig != null) {
					setValue(orig);
				} else {
					log.debug("DataSetObjectC: postMerge() cannot find original version of "+getValue()+" #"+getValue().hashCode());
				}
			} catch (Exception e) {
				log.error("DataSetObjectC: postMerge() on "+this+" raised exception "+e, e);
			}
		}
	}

}
