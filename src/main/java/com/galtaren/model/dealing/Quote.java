/*
 * Holds a quote as plain data: identifiers, a type, organisation and masked names, a stream id, a
 * legal entity and a list of legs. Each leg carries a tenor, a value date and separate bid and
 * offer price lists. Every field, including those of the nested QuoteLeg and Price classes,
 * carries a FieldSerializer annotation with a short key and a serializer class. Each class carries
 * a ClassSerializer name, so the annotations describe the whole tree from Quote down to its Price
 * entries. No method here checks or links values; getters and setters only read and write fields.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ListSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

import java.util.List;

/**
 * The annotations hand the serializer the name "qt" and the short keys below, not the Java names,
 * so each short key must stay distinct within its class.
 */
@ClassSerializer(name = "qt")
public class Quote {
	
	@FieldSerializer(shortName="qid", serializeUsing=StringSerializer.class)
	private String quoteId;
	
	@FieldSerializer(shortName="eqid", serializeUsing=StringSerializer.class)
	private String externalQuoteId;
	
	@FieldSerializer(shortName="typ", serializeUsing=EnumSerializer.class)
	private Quote.Type type;
	
	@FieldSerializer(shortName="on", serializeUsing=StringSerializer.class)
	private String orgName;
	
	@FieldSerializer(shortName="mn", serializeUsing=StringSerializer.class)
	private String maskedName;
	
	@FieldSerializer(shortName="sid", serializeUsing=StringSerializer.class)
	private String streamId;
	
	/**
	 * The field is typed as the LegalEntity interface, while the annotation names LegalEntityC as
	 * the implementation class and picks NamedEntitySerializer instead of a generic serializer.
	 */
	@FieldSerializer(shortName="le", serializeUsing=NamedEntitySerializer.class, implementationClass=LegalEntityC.class)
	private LegalEntity legalEntity;
	
	/**
	 * quoteLegs starts as null because nothing in this class creates a list, so a caller must set
	 * one before legs can be read.
	 */
	@FieldSerializer(shortName="ql", serializeUsing=ListSerializer.class)
	private List<QuoteLeg> quoteLegs;

	public String getQuoteId() {
		return quoteId;
	}

	public void setQuoteId(String quoteId) {
		this.quoteId = quoteId;
	}

	public String getExternalQuoteId() {
		return externalQuoteId;
	}

	public void setExternalQuoteId(String externalQuoteId) {
		this.externalQuoteId = externalQuoteId;
	}

	public Quote.Type getType() {
		return type;
	}

	public void setType(Quote.Type type) {
		this.type = type;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getMaskedName() {
		return maskedName;
	}

	public void setMaskedName(String maskedName) {
		this.maskedName = maskedName;
	}

	public LegalEntity getLegalEntity() {
		return legalEntity;
	}

	public void setLegalEntity(LegalEntity legalEntity) {
		this.legalEntity = legalEntity;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public List<QuoteLeg> getQuoteLegs() {
		return quoteLegs;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show up in this
	 * quote, and getQuoteLegs hands back that same reference.
	 */
	public void setQuoteLegs(List<QuoteLeg> quoteLegs) {
		this.quoteLegs = quoteLegs;
	}

	/**
	 * One leg of a quote, held in the quoteLegs list; its ClassSerializer name "ql" is the same
	 * string as the short key of that list field in Quote.
	 */
	@ClassSerializer(name="ql")
	public static class QuoteLeg {
		
		@FieldSerializer(shortName="tnr", serializeUsing=StringSerializer.class)
		private String tenor;
		
		/**
		 * valueDate is a primitive long written with NumberSerializer, and it reads 0 until it is
		 * set.
		 */
		@FieldSerializer(shortName="vd", serializeUsing=NumberSerializer.class)
		private long valueDate;
		
		/**
		 * Bid and offer prices use two lists of the same Price type; each Price also records its
		 * own BidOfferMode, which nothing here checks against the list holding it.
		 */
		@FieldSerializer(shortName="bp", serializeUsing=ListSerializer.class)
		private List<Price> bidPrices;
		
		@FieldSerializer(shortName="op", serializeUsing=ListSerializer.class)
		private List<Price> offerPrices;

		public String getTenor() {
			return tenor;
		}

		public void setTenor(String tenor) {
			this.tenor = tenor;
		}

		public long getValueDate() {
			return valueDate;
		}

		public void setValueDate(long valueDate) {
			this.valueDate = valueDate;
		}

		public List<Price> getBidPrices() {
			return bidPrices;
		}

		public void setBidPrices(List<Price> bidPrices) {
			this.bidPrices = bidPrices;
		}

		public List<Price> getOfferPrices() {
			return offerPrices;
		}

		public void setOfferPrices(List<Price> offerPrices) {
			this.offerPrices = offerPrices;
		}		
	}
	
	@ClassSerializer(name="prc")
	public static class Price {
		
		@FieldSerializer(shortName="bom", serializeUsing=EnumSerializer.class)
		private BidOfferMode bidOfferMode;
		
		@FieldSerializer(shortName="rt", serializeUsing=NumberSerializer.class)
		private double rate;
		
		@FieldSerializer(shortName="amt", serializeUsing=NumberSerializer.class)
		private double amount;
		
		/**
		 * originalRate and originalAmount sit beside rate and amount as independent fields, and no
		 * setter here copies one pair into the other, so callers decide when each is written.
		 */
		@FieldSerializer(shortName="or", serializeUsing=NumberSerializer.class)
		private double originalRate;
		
		@FieldSerializer(shortName="oa", serializeUsing=NumberSerializer.class)
		private double originalAmount;
		
		/**
		 * active defaults to false, so a Price built with the no-argument constructor counts as
		 * inactive until setActive(true) is called.
		 */
		@FieldSerializer(shortName="act", serializeUsing=BooleanSerializer.class)
		private boolean active;
		
		@FieldSerializer(shortName="pId", serializeUsing=StringSerializer.class)
		private String priceId;
		
		public static enum BidOfferMode {
			BID, OFFER
		}
		
		public BidOfferMode getBidOfferMode() {
			return bidOfferMode;
		}
		
		public void setBidOfferMode(BidOfferMode bidOfferMode) {
			this.bidOfferMode = bidOfferMode;
		}

		public double getRate() {
			return rate;
		}

		public void setRate(double rate) {
			this.rate = rate;
		}

		public double getAmount() {
			return amount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

		public double getOriginalRate() {
			return originalRate;
		}

		public void setOriginalRate(double originalRate) {
			this.originalRate = originalRate;
		}

		public double getOriginalAmount() {
			return originalAmount;
		}

		public void setOriginalAmount(double originalAmount) {
			this.originalAmount = originalAmount;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public String getPriceId() {
			return priceId;
		}

		public void setPriceId(String priceId) {
			this.priceId = priceId;
		}		
	}
	
	/**
	 * The typ field holds these constants through EnumSerializer, so adding or renaming one
	 * changes the set of values that field can carry.
	 */
	public static enum Type {
		MULTI_QUOTE, MULTI_TIER, ORDER
	}
}
