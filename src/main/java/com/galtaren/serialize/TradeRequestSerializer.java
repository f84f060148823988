/*
 * Reads and writes a single trade request leg, creating TradeRequestLegC instances on input. Each
 * field serializer is built with a full JSON name, a short one and the inherited serializerMap.
 * Field initializers run after the parent constructor, so that map already exists when they run.
 * The constructor then binds the getter and setter that move the leg in and out of the object
 * named by sourceClass.
 */
package com.galtaren.serialize;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.netting.model.TradeRequestLegC;
import com.galtaren.persistence.Entity;

import org.codehaus.jackson.JsonParser;

public class TradeRequestSerializer extends BaseEntitySerializer {

    
    
    // Trade Request 
    public EntitySerializer ENTITY = new EntitySerializer(
            new String[] { "Entity", "E" }, 
            serializerMap
            );
    /**
     * Text attributes of the leg. In each name array the full key comes first and the abbreviated
     * key second.
     */
    public StringSerializer CURRENCYPAIR = new StringSerializer(
            new String[] { "currencyPair", "ccyp" }, 
            TradeRequestLegC.class,
            serializerMap
            );
    public StringSerializer EXTERNALLEGID = new StringSerializer(
            new String[] { "externalLegId", "eLI" }, 
            TradeRequestLegC.class,
            serializerMap
            );
    public StringSerializer LEGID = new StringSerializer(
            new String[] { "legId", "lI" }, 
            TradeRequestLegC.class,
            serializerMap
            );
    public StringSerializer TENOR = new StringSerializer(
            new String[] { "tenor", "t" }, 
            TradeRequestLegC.class,
            serializerMap
            );
    /**
     * Buying direction is held as two separate flags, one for the base currency and one for the
     * dealt currency.
     */
    public BooleanSerializer BUYINGBASE = new BooleanSerializer(
            new String[] { "buyingBase", "bB" },
            TradeRequestLegC.class,
            serializerMap
            );

    public BooleanSerializer BUYINGDEALT = new BooleanSerializer(
            new String[] { "buyingDealt", "bD" },
            TradeRequestLegC.class,
            serializerMap
            );
    
    /**
     * Currency references use a ShortnameSerializer with Currency as the interface and CurrencyC
     * as the concrete class. The base, term and dealt currencies are configured the same way.
     */
    protected ShortnameSerializer BASECURRENCY = new ShortnameSerializer(
            new String[] { "baseCurrency", "bC" }, 
            TradeRequestLegC.class,
            Currency.class,
            CurrencyC.class,
            serializerMap
            );
    protected ShortnameSerializer TERMCURRENCY = new ShortnameSerializer(
            new String[] { "termCurrency", "tC" }, 
            TradeRequestLegC.class,
            Currency.class,
            CurrencyC.class,
            serializerMap
            );
    
    protected ShortnameSerializer DEALTCURRENCY = new ShortnameSerializer(
            new String[] { "dealtCurrency", "dC" }, 
            TradeRequestLegC.class,
            Currency.class,
            CurrencyC.class,
            serializerMap
            );

    /**
     * The short key qC does not follow the initials pattern of the other fields. Changing either
     * key changes the JSON that is written and the keys that are accepted.
     */
    protected ShortnameSerializer FXRATECONVENTION = new ShortnameSerializer(
            new String[] { "fXRateConvention", "qC" }, 
            TradeRequestLegC.class,
            FXRateConvention.class,
            FXRateConventionC.class,
            serializerMap
            );
            

    /**
     * Rates, forward points and amounts are all declared with NumberType DOUBLE.
     */
    public NumberSerializer MARKETSPOTRATE = new NumberSerializer(
            new String[] { "marketSpotRate", "mSR" }, 
            TradeRequestLegC.class,
            serializerMap,
            JsonParser.NumberType.DOUBLE
            );
    public NumberSerializer MARKETFORWARDPOINTS = new NumberSerializer(
            new String[] { "marketForwardPoints", "mFP" }, 
            TradeRequestLegC.class,
            serializerMap,
            JsonParser.NumberType.DOUBLE
            );
    public NumberSerializer MARKETRATE = new NumberSerializer(
            new String[] { "marketRate", "mR" }, 
            TradeRequestLegC.class,
            serializerMap,
            JsonParser.NumberType.DOUBLE
            );
    public NumberSerializer DEALTAMOUNT = new NumberSerializer(
            new String[] { "dealtAmount", "dA" },
            TradeRequestLegC.class,
            serializerMap,
            JsonParser.NumberType.DOUBLE
            );
    
    public NumberSerializer BASEAMOUNT = new NumberSerializer(
            new String[] { "baseAmount", "bA" },
            TradeRequestLegC.class,
            serializerMap,
            JsonParser.NumberType.DOUBLE
            );

    public NumberSerializer TERMAMOUNT = new NumberSerializer(
            new String[] { "termAmount", "tA" },
            TradeRequestLegC.class,
            serializerMap,
            JsonParser.NumberType.DOUBLE
            );

    /**
     * The value date and fixing date use the date serializer. The fixing tenor below is kept as
     * plain text.
     */
    public DateSerializer VALUEDATE = new DateSerializer(
            new String[] { "valueDate", "vD" },
            TradeRequestLegC.class,
            serializerMap
            );
    public DateSerializer FIXINGDATE = new DateSerializer(
            new String[] { "fixingDate", "fD" },
            TradeRequestLegC.class,
            serializerMap
            );
    public StringSerializer FIXINGTENOR = new StringSerializer(
            new String[] { "fixingTenor", "ft" }, 
            TradeRequestLegC.class,
            serializerMap
            );
    
    /**
     * The sourceClass parameter is the object that owns the leg, not the leg type itself.
     */
    public TradeRequestSerializer(String[] attributeNames,
            Class<? extends Entity> sourceClass,
            SerializerMap sourceSerializerMap
    ) {
        // The parent receives only the names and the map. The class pair is bound separately
        // below.
        super(
                attributeNames, 
                sourceSerializerMap
                );
        
        // Runs after super(...) with sourceClass as the owner and TradeRequestLegC as the value
        // type. This binds the accessors used to read the leg from its owner and to set it back.
        super.generateGetterAndSetter(sourceClass, TradeRequestLegC.class);
    }

    /**
     * Every deserialized leg starts as an empty TradeRequestLegC.
     */
    @Override
    protected Object createNewInstance() {
        return new TradeRequestLegC();
    }
}
