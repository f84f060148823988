package com.galtaren.serialize;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.netting.model.NettingTradeRequestC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import org.codehaus.jackson.JsonParser;

/**
 * Field serializers for a NettingTradeRequestC (an input request of a netting portfolio), each
 * with a full name and a short name picked by compaction level. The portfolio itself is not
 * written: it is the owner that the request is read into.
 */
public class NettingTradeRequestSerializer extends BaseEntitySerializer {

	/**
	 * Each name array holds the full name at index 0 and the short name at index 1.
	 * compactionLevel picks one, so only levels 0 and 1 are valid for these fields; level 1 writes
	 * sequenceId as "sId".
	 */
	public EntitySerializer ENTITY = new EntitySerializer(new String[] { "Entity", "E" }, serializerMap);
	/**
	 * INT values are read with getIntValue, so a sequenceId above Integer.MAX_VALUE fails to
	 * parse.
	 */
	public NumberSerializer SEQUENCE_ID = new NumberSerializer(new String[] { "sequenceId", "sId" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.INT);
	public StringSerializer SEQUENCE_NUMBER = new StringSerializer(new String[] { "sequenceNumber", "sN" }, NettingTradeRequestC.class, serializerMap);
	public CounterpartySerializer FUND = new CounterpartySerializer(new String[] { "fund", "f" }, NettingTradeRequestC.class, serializerMap);

	/**
	 * The currencies come before the amounts, because setting an amount rounds it to its
	 * currency.
	 */
	public ShortnameSerializer BASE_CCY = new ShortnameSerializer(new String[] { "baseCcy", "bC" }, NettingTradeRequestC.class, Currency.class, CurrencyC.class, serializerMap);
	public ShortnameSerializer TERM_CCY = new ShortnameSerializer(new String[] { "termCcy", "tC" }, NettingTradeRequestC.class, Currency.class, CurrencyC.class, serializerMap);
	public ShortnameSerializer DEALT_CCY = new ShortnameSerializer(new String[] { "dealtCcy", "dC" }, NettingTradeRequestC.class, Currency.class, CurrencyC.class, serializerMap);
	public ShortnameSerializer SETTLED_CCY = new ShortnameSerializer(new String[] { "settledCcy", "sC" }, NettingTradeRequestC.class, Currency.class, CurrencyC.class, serializerMap);
	public ShortnameSerializer VEHICLE_CCY = new ShortnameSerializer(new String[] { "vehicleCcy", "vC" }, NettingTradeRequestC.class, Currency.class, CurrencyC.class, serializerMap);
	public ShortnameSerializer REPORTING_CCY = new ShortnameSerializer(new String[] { "reportingCurrency", "rC" }, NettingTradeRequestC.class, Currency.class, CurrencyC.class, serializerMap);
	/**
	 * The amounts must stay after every currency field above, per the ordering rule on BASE_CCY.
	 */
	public NumberSerializer BASE_AMT = new NumberSerializer(new String[] { "baseAmt", "bA" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public NumberSerializer TERM_AMT = new NumberSerializer(new String[] { "termAmt", "tA" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public BooleanSerializer BUYING_BASE = new BooleanSerializer(new String[] { "buyingBase", "bB" }, NettingTradeRequestC.class, serializerMap);
	public BooleanSerializer BUYING_DEALT = new BooleanSerializer(new String[] { "buyingDealt", "bD" }, NettingTradeRequestC.class, serializerMap);
	/**
	 * LONG keeps the full 64-bit value. With INT, any value beyond the int range would fail to
	 * read.
	 */
	public NumberSerializer VALUE_DATE = new NumberSerializer(new String[] { "valueDate", "vD" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.LONG);
	/**
	 * Written as the organization's objectId and read back by a ReferenceDataCacheC lookup under
	 * OrganizationC. An id that is not in the cache sets null.
	 */
	public NamedEntitySerializer GIVE_UP_CREDIT_COUNTERPARTY = new NamedEntitySerializer(new String[] { "giveUpCreditCounterparty", "gCc" }, NettingTradeRequestC.class, Organization.class, OrganizationC.class, serializerMap);
	public NumberSerializer AVAILABLE_CREDIT_LIMIT = new NumberSerializer(new String[] { "availableCreditLimit", "aCL" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public BooleanSerializer CREDIT_AVAILABLE = new BooleanSerializer(new String[] { "creditAvailable", "cA" }, NettingTradeRequestC.class, serializerMap);
	public NumberSerializer EXECUTION_RATE = new NumberSerializer(new String[] { "executionRate", "eR" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public NumberSerializer NETTED_RATE = new NumberSerializer(new String[] { "nettedRate", "nR" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public NumberSerializer TRADE_RATE = new NumberSerializer(new String[] { "tradeRate", "tR" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public NumberSerializer SPOT_RATE = new NumberSerializer(new String[] { "spotRate", "sR" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public BooleanSerializer EXCLUDED = new BooleanSerializer(new String[] { "excluded", "x" }, NettingTradeRequestC.class, serializerMap);
	public BooleanSerializer RATE_AVAILABLE = new BooleanSerializer(new String[] { "rateAvailable", "rA" }, NettingTradeRequestC.class, serializerMap);
	public StringSerializer EXT_REQ_ID = new StringSerializer(new String[] { "externalRequestId", "extId" }, NettingTradeRequestC.class, serializerMap);
	public StringSerializer TRADE_ID = new StringSerializer(new String[] { "tradeId", "tId" }, NettingTradeRequestC.class, serializerMap);
	public NumberSerializer SOURCE_TYPE = new NumberSerializer(new String[] { "sourceType", "sT" }, NettingTradeRequestC.class, serializerMap, JsonParser.NumberType.INT);
	public ShortnameSerializer TRADE_CLASSIFICATION = new ShortnameSerializer(new String[] { "tradeClassification", "tClsf" }, NettingTradeRequestC.class, TradeClassification.class, TradeClassificationC.class, serializerMap);
	public TradeRequestLegCollectionSerializer TRADE_LEGS = new TradeRequestLegCollectionSerializer(new String[] { "tradeLegs", "tLs" }, NettingTradeRequestC.class, serializerMap);

	public NettingTradeRequestSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		// Binds a NettingTradeRequestC-typed property on the owner class sourceClass. The field
		// serializers above bind the request's own properties.
		super.generateGetterAndSetter(sourceClass, NettingTradeRequestC.class);
	}

	@Override
	protected Object createNewInstance() {
		// Each read starts from a new NettingTradeRequestC, which the field serializers then fill.
		return new NettingTradeRequestC();
	}
}
