/*
 * Finds class mappings by class name and database tables by name, and prints both.
 */
package com.galtaren.persistence.schema;

public interface TopLinkProject {
	public ClassMapping getClassMapping(String mappedClassName);
	public DatabaseTable getDatabaseTable(String tableName);
	public void printClasses();
	public void printTables();
}
