/*
 * Contract for a converter between one source class and one target class.
 */
package com.galtaren.persistence.conversion;

public interface ClassConversion {
	public Class getFromClass();
	public Class getToClass();
	public boolean isConvertionFromClass(Class c);
	public boolean isConvertionToClass(Class c);
	public Object convert(Object o);
}
