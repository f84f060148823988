package com.galtaren.persistence.conversion;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;
import com.galtaren.time.IdcDateTime;
import com.galtaren.time.IdcDateTimeC;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import oracle.sql.TIMESTAMP;

import org.eclipse.persistence.exceptions.ConversionException;
import org.eclipse.persistence.internal.helper.ConversionManager;

/**
 * This class intercepts conversion calls and performs Integral as well as
 * TOplink conversion by delegating TOplink convert functionality to its super-class.
 */
public class IdcConversionManager extends ConversionManager {

	static final public Class IDC_DATE_I = IdcDate.class;
	static final public Class IDC_DATE_C = IdcDateC.class;
	static final public Class IDC_DATETIME_I = IdcDateTime.class;
	static final public Class IDC_DATETIME_C = IdcDateTimeC.class;


    
    private Log log = LogFactory.getLog(getClass());

    /**
     * Null input returns null. Idc compressed values (IdcDateC, IdcDateTimeC) are returned
     * unchanged whatever the target class, so they are never converted to another type here.
     */
    public Object convertObject(Object sourceObject, Class javaClass)
	    throws ConversionException {

		// STEP 1: null
		if (sourceObject == null)
			return null;
		
		// STEP 2: either in compressed format so return it
		if ( sourceObject.getClass() == IDC_DATE_C || sourceObject.getClass() == IDC_DATETIME_C)			
			return sourceObject;
		
		// STEP 3: IdcDate object
		if (javaClass == IDC_DATE_C || javaClass == IDC_DATE_I) {
			// An oracle.sql.TIMESTAMP is unwrapped first. If unwrapping fails, the original object
			// goes to the superclass conversion unchanged.
			Object valueToConvert = sourceObject;
			if (sourceObject != null && sourceObject.getClass() == TIMESTAMP.class) {
					// An oracle.sql.TIMESTAMP is first turned into a JDK timestamp
					// before it is converted to the date passed to the IdcDate factory.
				try {
					valueToConvert = ((TIMESTAMP) sourceObject).timestampValue();
				} catch (Exception e) {
					// Ignore
				}
			}
			// Target IdcDate types are built from a java.sql.Date, so any time of day is dropped
			// before the factory call.
			java.sql.Date convertedDate = (java.sql.Date)super.convertObject(valueToConvert, java.sql.Date.class);
			return DateTimeFactory.newDate(convertedDate);
		}
	
		// STEP 4: IdcDateTime object
		if (javaClass == IDC_DATETIME_C || javaClass == IDC_DATETIME_I) {
			Object valueToConvert = sourceObject;
			if (sourceObject != null && sourceObject.getClass() == TIMESTAMP.class) {
					// An oracle.sql.TIMESTAMP is first turned into a JDK timestamp
					// before it is converted to the date passed to the IdcDateTime factory.
				try {
					valueToConvert = ((TIMESTAMP) sourceObject).timestampValue();
				} catch (Exception e) {
					// Ignore
				}
			}
			// Target IdcDateTime types are built from a java.util.Date, which keeps the time of
			// day.
			Date convertedDate = (Date) super.convertObject(valueToConvert,java.util.Date.class);
			return DateTimeFactory.newDateTime(convertedDate);
		}
		
		

		// An Oracle TIMESTAMP requested as java.sql.Timestamp is unwrapped directly. The
		// superclass conversion is used only when unwrapping throws.
		if ( javaClass == java.sql.Timestamp.class && sourceObject != null && sourceObject.getClass() == TIMESTAMP.class) {
			try {
				return	((TIMESTAMP) sourceObject).timestampValue();
			} catch (SQLException e1) {
				// fall back to the default conversion
				return super.convertObject(sourceObject, javaClass);
			}
		}
		
		// An Oracle TIMESTAMP requested as java.util.Date is unwrapped first, then converted by
		// the superclass.
		if ( javaClass == java.util.Date.class && sourceObject != null && sourceObject.getClass() == TIMESTAMP.class) {
			try {
				return	super.convertObject(((TIMESTAMP) sourceObject).timestampValue(), javaClass);
			} catch (SQLException e1) {
				// fall back to the default conversion
				return super.convertObject(sourceObject, javaClass);
			}
		}
		
		// STEP 6: any other use
		try {
			// All remaining source and target pairs go to the superclass conversion, and its
			// ConversionException is rethrown unchanged.
			return super.convertObject(sourceObject, javaClass);
		} catch (ConversionException e) {
			throw e;
		}
	}
   
}
