/*
 * Entity wrapping one arbitrary value as a member of a DataSet, with access to that data set.
 */
package com.galtaren.system.data;

import com.galtaren.persistence.Entity;

public interface DataSetObject extends Entity {
	 
	public Object getObject();
	
	public void setObject(Object obj);
	
	public Object getValue();
	
	public void setValue(Object obj);

	public DataSet getDataSet();
	
	public void setDataSet(DataSet aDataSet);

}
