package com.galtaren.rtdata;

/**
 * A reference to an external data source.
 *
 *
 */
public interface ExternalDataSourceRef
extends DataSourceRef
{
	/**
	 * Returns the name of the referenced DataSource to connect to.
	 */
	String getDataSourceName();

	/**
	 * Set the name of the referenced DataSource to connect to.
	 */
	void setDataSourceName(String aName);
}
