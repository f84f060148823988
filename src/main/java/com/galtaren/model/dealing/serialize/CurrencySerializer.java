/*
 * Converts a Currency field to and from a JSON string through the reflective getter and setter
 * held in FieldInfo. The getter's value is written as its name. Incoming text is resolved with
 * CurrencyFactory.getCurrency and passed to the setter. Serialization time is logged to the
 * metrics category when it reaches a millisecond.
 */
package com.galtaren.model.dealing.serialize;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.serialize.FieldInfo;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.SerializationView;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

public class CurrencySerializer extends ObjectSerializer
{

    private static final String METRICS_CATEGORY = "com.galtaren.metrics";
    private Log metricsLog = LogFactory.getLog( METRICS_CATEGORY );

    public Object deserialize( Parser parser, Object target, FieldInfo fi, Class< ? extends SerializationView> serializationView ) throws Exception
    {
        if ( fi.getWriteMethod() == null )
        {
            logNullSetter( fi );
            return target;
        }

        if ( fi != null )
        {
            String ccy = parser.getText();
            // A null text leaves the setter uncalled, so the field keeps whatever value the target
            // already had.
            if ( ccy != null )
            {
                fi.getWriteMethod().invoke( target, CurrencyFactory.getCurrency( ccy ) );
            }
        }

        return target;
    }

    public void serialize( Object source, Generator generator, FieldInfo fi, String fieldName, Class< ? extends SerializationView> serializationView ) throws Exception
    {
      // Timing starts before the getter check, but the early return for a missing getter skips the
      // metrics log.
      long startTime = System.currentTimeMillis();
        if ( fi.getReadMethod() == null )
        {
            logNullGetter( fi );
            return;
        }

        Object value = fi.getReadMethod().invoke( source );
        if ( value != null )
        {
            generator.writeFieldName( fieldName );
            Currency ccy = (Currency)value;
            generator.writeString( ccy.getName() );
        }
        else
        if ( fi.isSerializeIfNull() )
        {
            // With no value and no serializeIfNull flag, nothing is written for this field, not
            // even its name.
            generator.writeNullField( fieldName );
        }

      long endTime=System.currentTimeMillis();
      if((endTime-startTime) > 0) {
        metricsLog.info("CurrencySerializer took: " + (endTime - startTime) + " ms");
      }
    }
}
