/*
 * Maps a MarketSpotPriceC to JSON fields, with one field serializer per attribute. Each field has
 * a long and a short attribute name, and the compaction level picks between them. On
 * deserialization, createNewInstance supplies the empty MarketSpotPriceC that the field
 * serializers fill.
 */
package com.galtaren.serialize;

import com.galtaren.netting.model.MarketSpotPriceC;
import com.galtaren.persistence.Entity;

import org.codehaus.jackson.JsonParser;

public class MarketSpotPriceSerializer extends BaseEntitySerializer {
	public EntitySerializer ENTITY = new EntitySerializer(new String[] { "Entity", "E" }, serializerMap);

	public StringSerializer CCYP = new StringSerializer(new String[] { "currencyPair", "ccyp" }, MarketSpotPriceC.class, serializerMap);

	/**
	 * The tier id is read as an integer, while the rates and limits below are read as doubles.
	 */
	public NumberSerializer TIERID = new NumberSerializer(new String[] { "tierId", "tid" }, MarketSpotPriceC.class, serializerMap, JsonParser.NumberType.INT);

	public NumberSerializer BID_RATE = new NumberSerializer(new String[] { "bidRate", "br" }, MarketSpotPriceC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public NumberSerializer OFFER_RATE = new NumberSerializer(new String[] { "offerRate", "or" }, MarketSpotPriceC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public NumberSerializer MID_RATE = new NumberSerializer(new String[] { "midRate", "mr" }, MarketSpotPriceC.class, serializerMap, JsonParser.NumberType.DOUBLE);

	public NumberSerializer BID_LIMIT = new NumberSerializer(new String[] { "bidLimit", "bl" }, MarketSpotPriceC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	public NumberSerializer OFFER_LIMIT = new NumberSerializer(new String[] { "offerLimit", "ol" }, MarketSpotPriceC.class, serializerMap, JsonParser.NumberType.DOUBLE);

	/**
	 * The constructor is protected, so the collection serializer in the same package can build it.
	 * The field initializers above run after the super call returns and before
	 * generateGetterAndSetter.
	 */
	protected MarketSpotPriceSerializer(String[] attributeNames, Class<? extends Entity> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		super.generateGetterAndSetter(sourceClass, MarketSpotPriceC.class);
	}

	@Override
	protected Object createNewInstance() {
		return new MarketSpotPriceC();
	}
}
