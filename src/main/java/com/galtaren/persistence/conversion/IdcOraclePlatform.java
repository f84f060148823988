/*
 * Oracle 11 platform that replaces Idc date types with JDK or SQL dates when values are converted
 * to database types or bound as statement parameters. When native SQL is on, it writes timestamps
 * as to_timestamp calls. Whether batch writing may be combined with optimistic locking is decided
 * by a runtime flag rather than by the call.
 */
package com.galtaren.persistence.conversion;

import com.galtaren.system.runtime.IdcOraclePlatformWrapper;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;
import com.galtaren.time.IdcDateTime;
import com.galtaren.time.IdcDateTimeC;

import java.io.IOException;
import java.io.Writer;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.eclipse.persistence.internal.databaseaccess.DatabaseCall;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.platform.database.oracle.Oracle11Platform;

public class IdcOraclePlatform extends Oracle11Platform {
	
 	/**
 	 * These classes are the exact-class keys for convertToDatabaseType. The interface and the C
 	 * class of each pair are turned into the same JDK date.
 	 */
 	static final public Class IDC_DATE_I = IdcDate.class;
 	static final public Class IDC_DATE_C = IdcDateC.class;
 	static final public Class IDC_DATETIME_I = IdcDateTime.class;
 	static final public Class IDC_DATETIME_C = IdcDateTimeC.class;

 	/**
 	 * A null value returns null at once. Values whose class is not exactly one of the four
 	 * constants pass to super as they are.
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

	// In native SQL mode the timestamp is written as a to_timestamp call built from
	// the date, the seconds of the day and the fractional seconds.
	protected void appendTimestamp(Timestamp timestamp, Writer writer) throws IOException {
		 if(usesNativeSQL()) {
			java.sql.Timestamp ts = timestamp;
			// The time of day becomes seconds past midnight. For example, 13:05:07 gives
			// 46800+300+7 = 47107, and 5000 nanos make the time string "47107.000005000". %09d
			// keeps the leading zeros so the fraction keeps its place value. The date built from
			// the year, month and day fields prints as yyyy-mm-dd, which matches the format mask.
			int i = ts.getHours() * 3600 + ts.getMinutes() * 60 + ts.getSeconds();
			String time = "" + i + "." + String.format("%09d", ts.getNanos());
			Date d = new Date(ts.getYear(), ts.getMonth(), ts.getDate());
			writer.write("to_timestamp('" + d + " " + time + "'," + "'yyyy-mm-dd sssss.FF')");
		 } else {
			super.appendTimestamp(timestamp, writer);
		 }
	}
	/**
	 *  Converts Idc date types to JDBC date values before binding the parameter.
	 */
	public void setParameterValueInDatabaseCall(Object parameter,
			PreparedStatement statement, int index, AbstractSession session) throws SQLException {
			Object databaseValue = parameter;
			// instanceof also matches subclasses, unlike the exact-class checks above. An IdcDate
			// is bound as a java.sql.Date and an IdcDateTime as a java.util.Date; any other
			// parameter is bound unchanged.
			if(parameter instanceof IdcDate)  {
				databaseValue = ((IdcDate)parameter).asSqlDate();
			} else if (parameter instanceof IdcDateTime) {
				databaseValue = ((IdcDateTime)parameter).asJdkDate();
			}
			
			
			super.setParameterValueInDatabaseCall(databaseValue, statement, index, session);
	}
	
	/**
	 * Batch writing with optimistic locking is allowed only when the
	 * exception-with-commit setting is enabled.
	 */
	public boolean canBatchWriteWithOptimisticLocking(DatabaseCall call) {
		// The call argument is not consulted, so the same answer holds for every call.
		return IdcOraclePlatformWrapper.getEnableExceptionWithCommit();
	}

	

}
