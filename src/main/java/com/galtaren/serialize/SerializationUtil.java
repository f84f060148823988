/*
 * Holds one shared date-time field handler and one shared date field handler, created at class
 * load and reached through static access.
 */
package com.galtaren.serialize;

import com.galtaren.xml.handler.IdcDateFieldHandler;
import com.galtaren.xml.handler.IdcDateTimeFieldHandler;

public class SerializationUtil {
    public static IdcDateTimeFieldHandler dateTimeFieldHandler= new IdcDateTimeFieldHandler();
    public static IdcDateFieldHandler dateFieldHandler= new IdcDateFieldHandler();
}
