/*
 * Converts a CurrencyPair field to and from a JSON string through the reflective getter and setter
 * held in FieldInfo. Serialization writes the pair's name under the field name and logs the
 * elapsed time to the metrics category. Deserialization splits the text into two currency codes
 * and resolves the pair through CurrencyFactory.
 */
package com.galtaren.model.dealing.serialize;

import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.serialize.FieldInfo;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.SerializationView;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

public class CurrencyPairSerializer extends ObjectSerializer
{
    private static final String METRICS_CATEGORY = "com.galtaren.metrics";
    private Log metricsLog = LogFactory.getLog( METRICS_CATEGORY );

    public Object deserialize( Parser parser, Object target, FieldInfo fi, Class< ? extends SerializationView> serializationView ) throws Exception
    {

        // Without a setter the value cannot be stored, so the target is returned unchanged after
        // logging.
        if ( fi.getWriteMethod() == null )
        {
            logNullSetter( fi );
            return target;
        }

        if ( fi != null )
        {
            String ccyPair = parser.getText();
            if ( ccyPair != null )
            {
                // The first three characters are the base code and everything after index 3 is the
                // term code, so "EUR/USD" gives "EUR" and "USD". Text shorter than four characters
                // makes substring throw.
                fi.getWriteMethod().invoke( target, CurrencyFactory.getCurrencyPair( ccyPair.substring( 0, 3 ), ccyPair.substring( 4 ) ) );
            }
        }

        return target;
    }

    public void serialize( Object source, Generator generator, FieldInfo fi, String fieldName, Class< ? extends SerializationView> serializationView ) throws Exception
    {

        if ( fi.getReadMethod() == null )
        {
            logNullGetter( fi );
            return;
        }

      long startTime=System.currentTimeMillis() ;
        Object value = fi.getReadMethod().invoke( source );
        if ( value != null )
        {
            generator.writeFieldName( fieldName );
            CurrencyPair ccyPair = (CurrencyPair)value;
            generator.writeString( ccyPair.getName() );
        }
        else if ( fi.isSerializeIfNull() )
        {
            // A null pair becomes an explicit JSON null only when the field asks for it; otherwise
            // nothing is written, not even the name.
            generator.writeNullField( fieldName );
        }

      long endTime=System.currentTimeMillis();
      // Only calls that take at least one millisecond are logged, so fast calls add nothing to the
      // metrics log.
      if((endTime-startTime) > 0) {
        metricsLog.info("CurrencyPairSerializer took: " + (endTime - startTime) + " ms");
      }
    }
}
