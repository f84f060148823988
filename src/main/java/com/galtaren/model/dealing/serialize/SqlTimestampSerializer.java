/*
 * Maps java.sql.Timestamp values to JSON numbers of epoch milliseconds and back; on output it also
 * accepts IdcDateTime values returned by a getter. With FieldInfo, the bean's reflective getter
 * and setter are used and the number is written under a field name. Without FieldInfo, the value
 * is read or written as a bare number. The four-argument serialize forwards to the five-argument
 * one with the field's own name, and every path that writes ends in write.
 */
package com.galtaren.model.dealing.serialize;

import com.galtaren.spaces.serialize.BaseSerializer;
import com.galtaren.spaces.serialize.FieldInfo;
import com.galtaren.spaces.serialize.LongSerializer;
import com.galtaren.spaces.serialize.SerializationView;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;
import com.galtaren.time.IdcDateTime;

import java.io.IOException;
import java.sql.Timestamp;

public class SqlTimestampSerializer extends BaseSerializer
{
    public SqlTimestampSerializer()
    {
        super( LongSerializer.class );
    }

    public Object deserialize( Parser parser, Object target, FieldInfo fi, Class< ? extends SerializationView> serializationView ) throws Exception
    {
        if ( fi != null )
        {
            Number value = parser.getLongValue();

            if ( fi.getWriteMethod() == null )
            {
                logNullSetter( fi );
                return target;
            }

            if ( log.isDebugEnabled() )
                log.info( "Deserialize: " + target.getClass().getName() + "." + fi.getWriteMethod().getName() + "=" + value );
            
            // A null number leaves the field unset. Otherwise 1500 becomes a Timestamp 1.5 seconds
            // after the epoch.
            if ( value != null ) {

                Timestamp timestamp = new Timestamp(value.longValue());
                fi.getWriteMethod().invoke( target, timestamp );
            }

            return target;
        }
        else
        {
            // Without a field, the Timestamp is returned for the caller to place instead of being
            // set.
            return new Timestamp( parser.getNumber().longValue() );
        }
    }

    public void serialize( Object source, Generator target, FieldInfo fi,
                           Class< ? extends SerializationView> serializationView ) throws Exception
    {
        if ( fi != null )
        {
            serialize( source, target, fi, fi.getName(), serializationView );
        }
        else
        {
            // The standalone source must be a Timestamp, or the cast throws ClassCastException.
            Timestamp timestamp = (Timestamp) source;
            Number value = timestamp.getTime();
            write( target, null, value );
        }
    }

    public void serialize( Object source, Generator target, FieldInfo fi,
                           String fieldName, Class< ? extends SerializationView> serializationView )
            throws Exception
    {
        if ( fi != null )
        {
            Timestamp timestamp = null;
            IdcDateTime dateTime = null;
            // for update (header/footer) we assume that the field is always populated in the object
            // and there is no read method
            if ( fi.isForUpdate() && fi.getReadMethod() == null )
            {

                // For an update field without a getter, source is the Timestamp value itself
                // rather than the object that owns it.
                timestamp = (Timestamp) source;
                write( target, fieldName, timestamp.getTime() );
                return;
            }

            if ( fi.getReadMethod() == null )
            {
                logNullGetter( fi );
                return;
            }

            if ( log.isDebugEnabled() )
                log.debug( "Pre-Serialize: " + fi.getReadMethod() + " (" + fieldName + ")" );
            Object obj = fi.getReadMethod().invoke( source );

            // A null getter result fails this instanceof test and so takes the else branch below.
            if ( obj instanceof Timestamp)
            {
                timestamp = (Timestamp) obj;
                if ( timestamp == null )
                    return;
                write( target, fieldName, timestamp.getTime() );
            } else {
                // Any non-Timestamp value must be an IdcDateTime; its moment's milliseconds are
                // written.
                dateTime = (IdcDateTime) obj;
                // Casting null succeeds, so a null getter result arrives here and returns with
                // nothing written, whatever serializeIfNull says. A value that is neither a
                // Timestamp nor an IdcDateTime throws ClassCastException at the cast above.
                if ( dateTime == null )
                    return;
                write( target, fieldName, dateTime.asJdkDate().getTime() );
            }

            // This is reached only after a number was written, because both null cases return
            // first.
            if ( log.isDebugEnabled() )
                log.debug( "Serialize: " + source.getClass().getName() + "." + fi.getReadMethod().getName() + "=" + obj );
        }
        else
        {
            Timestamp timestamp = (Timestamp) source;
            Number value = timestamp.getTime();
            write( target, null, value );
        }
    }

    private void write(Generator target, String fieldName, Number value) throws IOException {
        // A null name writes a bare number, as the standalone paths need; otherwise a named number
        // field is written.
        if ( fieldName == null )
        {
            target.writeNumber( value.longValue() );
        }
        else
        {
            target.writeNumberField( fieldName, value.longValue() );
        }
    }
}
