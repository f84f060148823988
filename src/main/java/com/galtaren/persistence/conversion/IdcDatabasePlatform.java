/*
 * Database platform that swaps the four Idc date and date-time classes for JDK dates before
 * handing values to the inherited conversion to database types.
 */
package com.galtaren.persistence.conversion;

import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;
import com.galtaren.time.IdcDateTime;
import com.galtaren.time.IdcDateTimeC;

import org.eclipse.persistence.internal.databaseaccess.DatabasePlatform;

public class IdcDatabasePlatform extends DatabasePlatform {

 	static final public Class IDC_DATE_I = IdcDate.class;
 	static final public Class IDC_DATE_C = IdcDateC.class;
 	static final public Class IDC_DATETIME_I = IdcDateTime.class;
 	static final public Class IDC_DATETIME_C = IdcDateTimeC.class;

	/**
	 * The match is on the exact class, so any other type, including a subclass of these four, goes
	 * to super unchanged. A null value returns null without reaching super.
	 */
	public Object convertToDatabaseType(Object value) {
	
		if (value == null) return null;
		
		if (value.getClass() == IDC_DATE_C) {
			IdcDate dt = (IdcDate) value;
			value = dt.asJdkDate();
		}
		else if (value.getClass() == IDC_DATE_I) {
			IdcDate dt = (IdcDate) value;
			value = dt.asJdkDate();
		}
		else if (value.getClass() == IDC_DATETIME_C) {
			IdcDateTime dt = (IdcDateTime) value;
			value = dt.asJdkDate();
		}
		else if (value.getClass() == IDC_DATETIME_I) {
			IdcDateTime dt = (IdcDateTime) value;
			value = dt.asJdkDate();
		}
		
		return super.convertToDatabaseType(value);
	
	}
	

}
