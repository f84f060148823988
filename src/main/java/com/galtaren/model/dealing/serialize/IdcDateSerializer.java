/*
 * Maps IdcDate values to JSON numbers that hold milliseconds since the epoch, and back. With
 * FieldInfo, values move through the bean's reflective getter and setter and are written as named
 * number fields. Without FieldInfo, the value itself is read or written as a bare number. The
 * four-argument serialize forwards to the five-argument one with the field's own name, and every
 * output path ends in write.
 */
package com.galtaren.model.dealing.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.serialize.BaseSerializer;
import com.galtaren.spaces.serialize.FieldInfo;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.SerializationView;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Converts between IdcDate objects and epoch-millisecond numbers in JSON.
 */
public class IdcDateSerializer extends BaseSerializer {
    Log log = LogFactory.getLog(IdcDateSerializer.class);

    public IdcDateSerializer() {
        super(NumberSerializer.class);
    }


    @Override
    public Object deserialize(Parser parser, Object target, FieldInfo fi, Class<? extends SerializationView> serializationView) throws Exception {
        if (fi != null) {
            Number value = parser.getLongValue();

            if (fi.getWriteMethod() == null) {
                logNullSetter(fi);
                return target;
            }

            if (log.isDebugEnabled()) log.debug("Deserialize: " + target.getClass().getName() + "." + fi.getWriteMethod().getName() + "=" + value);

            // A null number leaves the setter uncalled. Otherwise the milliseconds become a Date,
            // so 1000 gives a moment one second after the epoch, and DateTimeFactory wraps that
            // Date as an IdcDate.
            if (value != null) {
                IdcDate date = DateTimeFactory.newDate(new Date(value.longValue()));

                if (date == null) {
                    date = DateTimeFactory.newDate(new Date(value.longValue()));
                }

                fi.getWriteMethod().invoke(target, date);
            }

            return target;
        } else {
            // With no field to set, the decoded date is returned for the caller to place, and it
            // is built with IdcDateC rather than DateTimeFactory.
            return IdcDateC.newDate(new Date(parser.getNumber().longValue()));
        }
    }

    @Override
    public void serialize(Object source, Generator target, FieldInfo fi, Class<? extends SerializationView> serializationView) throws Exception {
        if (fi != null) {
            serialize(source, target, fi, fi.getName(), serializationView);
        } else {
            // The standalone source must be an IdcDateC, or the cast throws ClassCastException.
            IdcDate date = (IdcDateC)source;
            Number value = date.asJdkDate().getTime();
            write(target, null, value);
        }
    }

    public void serialize(Object source, Generator target, FieldInfo fi, String fieldName, Class<? extends SerializationView> serializationView) throws Exception {
        if (fi != null) {
            // for update (header/footer) we assume that the field is always populated in the object
            // and there is no read method
            if (fi.isForUpdate() && fi.getReadMethod() == null) {
                // Here source is the date itself, not the object that holds it.
                IdcDate date = (IdcDateC)source;
                write(target, fieldName, date.asJdkDate().getTime());
                return;
            }

            if (fi.getReadMethod() == null) {
                logNullGetter(fi);
                return;
            }

            if (log.isDebugEnabled()) log.debug("Pre-Serialize: " + fi.getReadMethod() + " ("+fieldName+")");
            IdcDate date = (IdcDateC)fi.getReadMethod().invoke(source);

            // A null date writes nothing, even when the field has serializeIfNull set, because
            // that flag is never read here.
            if (date == null) return;

            write(target, fieldName, date.asJdkDate().getTime());


            if (log.isDebugEnabled()) log.debug("Serialize: " + source.getClass().getName() + "." + fi.getReadMethod().getName() + "=" + date.toString());
        } else {
            // In this overload the standalone source is cast to Timestamp, while the four-argument
            // overload expects an IdcDateC.
            Timestamp timestamp = (Timestamp)source;
            Number value = timestamp.getTime();
            write(target, null, value);
        }
    }

    private void write(Generator target, String fieldName, Number value) throws IOException {
        // A null name writes a bare number for the standalone paths; otherwise a named number
        // field is written.
        if (fieldName == null) {
            target.writeNumber(value.longValue());
        } else {
            target.writeNumberField(fieldName, value.longValue());
        }
    }
}
