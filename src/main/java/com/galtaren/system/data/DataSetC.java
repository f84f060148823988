/*
 * Keeps a data set's member objects in an EclipseLink ValueHolder and exposes them through an
 * OwnedEntityCollectionC built over the held collection. It also holds a version id, a version
 * time and an application name. Two transient fields cache derived views: the wrapper collection
 * and the list of member values. resetTransients drops both, and each is rebuilt on its next use.
 */
package com.galtaren.system.data;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class DataSetC extends NamedEntityC implements DataSet {
   private ValueHolderInterface dataSetObjects = new ValueHolder(new ArrayList());
   private String versionId;
   private Date versionDateTime;
   private String applicationName;

   private transient OwnedEntityCollectionC dataObjects;
   private transient Collection objectValues;


   public void resetTransients()
   {
      super.resetTransients();
      dataObjects = null;
      objectValues = null;
   }


   public void addObject(DataSetObject aDataSetObject) {
	   // Sets the member's back-reference to this data set; setObjects does not do this itself for
	   // the objects it adds.
	   aDataSetObject.setDataSet(this);
	   getObjects().add(aDataSetObject);
	   // Clearing the cached values keeps getObjectValues in step; additions made straight through
	   // getObjects() do not clear the cache.
	   objectValues = null;
   }
   
   public Collection getObjects() {
	   if (dataObjects == null) {
			dataObjects = new OwnedEntityCollectionC(this, (Collection)dataSetObjects.getValue());
	   }
	   return dataObjects;
   }


   public void setObjects(Collection newDataSetObjects) {
      objectValues = null;
      getObjects().clear();
	  // A null argument leaves the data set empty instead of failing.
	  if (newDataSetObjects != null)
	  {
	      getObjects().addAll(newDataSetObjects);
	  }
      
   }
   
   public Collection getObjectValues()
   {
      // Cached on first call; addObject, setObjects and resetTransients clear it.
      if (objectValues == null)
      {
         // For members whose values are 5 and "x", the list built is [5, x], in the iteration
         // order of getObjects(). That same list object is returned until the cache is cleared.
         objectValues = new ArrayList(getObjects().size());
         for (Iterator it = getObjects().iterator(); it.hasNext();)
         {
            objectValues.add(((DataSetObject)it.next()).getValue());
         }
      }
      return objectValues;
   }

   // accessors

   /**
    * @return Returns the versionId.
    */
   public String getVersionId() {
       return versionId;
   }
   /**
    * @param id the new versionId.
    */
   public void setVersionId(String id) {
	   versionId = id;
   }

   /**
    * @return Returns the applicationName.
    */
   public String getApplicationName() {
       return applicationName;
   }
   /**
    * @param name the new applicationName.
    */
   public void setApplicationName(String name) {
       applicationName = name;
   }

   /**
    * @return Returns the versionDateTime.
    */
   public Date getVersionDateTime() {
       
       return versionDateTime;
   }
   
   /**
    * @param dt the new versionDateTime.
    */
   public void setVersionDateTime(Date dt) {
       versionDateTime = dt;
   }
   
   
}
