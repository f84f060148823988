package com.galtaren.system.data;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;
import java.util.Date;

/**
 * Named persistent entity holding a collection of DataSetObject members and their plain values,
 * plus a version id, a version timestamp and an application name.
 */
public interface DataSet extends NamedEntity {
 
	public void addObject(DataSetObject aDataSetObject);
	public void setObjects(Collection objects);
	public Collection getObjects();
	public Collection getObjectValues();
	public String getVersionId();
	public void setVersionId(String versionId);
	public String getApplicationName();
	public void setApplicationName(String applicationName);
	public Date getVersionDateTime();
	public void setVersionDateTime(Date versionDateTime);
}
