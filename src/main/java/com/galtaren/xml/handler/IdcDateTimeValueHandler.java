package com.galtaren.xml.handler;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.util.Date;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * A date time as one value: the field of type IdcDateTime that the mapping names with this handler
 * and type="date" is written and read as its moment, a java.util.Date, so Castor walks none of the
 * date time's properties. Castor 1.0 hands this handler its field's own handler.
 */
public class IdcDateTimeValueHandler extends GeneralizedFieldHandler {

    /**
     * Castor calls this when writing, so the date time goes out as its java.util.Date moment. A
     * null field stays null.
     */
    public Object convertUponGet(Object value) {
        return value == null ? null : ((IdcDateTime) value).asJdkDate();
    }

    public Object convertUponSet(Object value) {
        // Castor calls this when reading. The parsed Date is turned back into a date time through
        // the factory, and null stays null.
        return value == null ? null : DateTimeFactory.newDateTime((Date) value);
    }

    public Class getFieldType() {
        return IdcDateTime.class;
    }
}
