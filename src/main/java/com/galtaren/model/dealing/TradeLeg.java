/*
 * Holds the priced amounts, rates and value date of one leg of a trade, plus a nested
 * CoverRateDescriptor of cover rate and spread figures, all as plain mutable state behind getters
 * and setters. Every field of the leg, and every field of the descriptor except owner and
 * coverRateUpdated, carries a @FieldSerializer annotation giving a short key and a serializer
 * class, and many also name TradeResponseView in their views. The leg creates one descriptor when
 * it is built, and that descriptor can only be changed through the object that
 * getCoverRateDescriptor returns. reset on the leg clears its own fields and then calls the
 * descriptor's reset, so both return to the values a freshly built instance has.
 */
package com.galtaren.model.dealing;

import com.galtaren.model.dealing.views.TradeResponseView;
import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.DoubleSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.Organization;

/**
 * equals and hashCode are not overridden, so two legs with identical values are unequal unless
 * they are the same instance; no setter validates or cross-checks its argument, so a negative
 * amount or a zero rate is stored exactly as given.
 */
@ClassSerializer(name = "tl")
public class TradeLeg {

	/**
	 * Every primitive field starts at zero or false and classification at null; the descriptor's
	 * field initializer runs right after the super() call, so the descriptor exists once
	 * construction returns.
	 */
	public TradeLeg() {
		super();
	}

	/**
	 * Among the leg's fields, this one, buyingBaseCurrency, forwardPoints and the two accepted
	 * amounts give no views attribute, while the others name TradeResponseView; what that
	 * difference does is up to the serializer classes.
	 */
	@FieldSerializer(shortName = "cls", serializeUsing = StringSerializer.class)
	private String classification;

	/**
	 * A primitive, so it can never be absent: false is the default, the reset value and an
	 * explicit false all at once.
	 */
	@FieldSerializer(shortName = "ibc", serializeUsing = BooleanSerializer.class)
	private boolean buyingBaseCurrency;

	/**
	 * As with every double here, 0 means both "never set" and a real zero, because construction
	 * and reset both leave it at 0d.
	 */
	@FieldSerializer(shortName = "sr", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
	private double spotRate;

	@FieldSerializer(shortName = "fps", serializeUsing = NumberSerializer.class)
	private double forwardPoints;

	/**
	 * The accepted amounts are stored apart from dealtAmount and settledAmount, and nothing in
	 * this class keeps the four consistent.
	 */
	@FieldSerializer(shortName = "ada", serializeUsing = NumberSerializer.class)
	private double acceptedDealtCurrencyAmount;

	@FieldSerializer(shortName = "asa", serializeUsing = NumberSerializer.class)
	private double acceptedSettledCurrencyAmount;

	@FieldSerializer(shortName = "da", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
	private double dealtAmount;

	@FieldSerializer(shortName = "sa", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
	private double settledAmount;

	/**
	 * Set only through its own setter or reset; this class never derives it from settledAmount.
	 */
	@FieldSerializer(shortName = "saiu", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
	private double settledAmountInUSD;

	/**
	 * A plain long whose unit this class does not fix; 0 is both its starting and its reset value.
	 */
	@FieldSerializer(shortName = "vd", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
	private long valueDate;

	/**
	 * Final and created eagerly, so it is never null and callers of getCoverRateDescriptor need no
	 * null check.
	 */
	@FieldSerializer(shortName = "crd", serializeUsing = ObjectSerializer.class, views = TradeResponseView.class)
	private final CoverRateDescriptor coverRateDescriptor = new CoverRateDescriptor();

	public boolean isBuyingBaseCurrency() {
		return buyingBaseCurrency;
	}

	public void setBuyingBaseCurrency(boolean buyingBaseCurrency) {
		this.buyingBaseCurrency = buyingBaseCurrency;
	}

	public double getSpotRate() {
		return spotRate;
	}

	public void setSpotRate(double spotRate) {
		this.spotRate = spotRate;
	}

	public double getAcceptedDealtCurrencyAmount() {
		return acceptedDealtCurrencyAmount;
	}

	public void setAcceptedDealtCurrencyAmount(
			double acceptedDealtCurrencyAmount) {
		this.acceptedDealtCurrencyAmount = acceptedDealtCurrencyAmount;
	}

	public double getAcceptedSettledCurrencyAmount() {
		return acceptedSettledCurrencyAmount;
	}

	public void setAcceptedSettledCurrencyAmount(
			double acceptedSettledCurrencyAmount) {
		this.acceptedSettledCurrencyAmount = acceptedSettledCurrencyAmount;
	}

	/**
	 * Returns the dealt amount of this leg.
	 */
	public double getDealtAmount() {
		return dealtAmount;
	}

	public void setDealtAmount(double dealtAmount) {
		this.dealtAmount = dealtAmount;
	}

	public double getSettledAmount() {
		return settledAmount;
	}

	public void setSettledAmount(double settledAmount) {
		this.settledAmount = settledAmount;
	}

	/**
	 * @return the valueDate
	 */
	public long getValueDate() {
		return valueDate;
	}

	/**
	 * @param valueDate
	 *            the valueDate to set
	 */
	public void setValueDate(long valueDate) {
		this.valueDate = valueDate;
	}

	public double getSettledAmountInUSD() {
		return settledAmountInUSD;
	}

	public void setSettledAmountInUSD(double settledAmountInUSD) {
		this.settledAmountInUSD = settledAmountInUSD;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public double getForwardPoints() {
		return forwardPoints;
	}

	public void setForwardPoints(double forwardPoints) {
		this.forwardPoints = forwardPoints;
	}

	/**
	 * Returns the live nested instance itself, so setters called on the result change this leg
	 * directly.
	 */
	public CoverRateDescriptor getCoverRateDescriptor() {
		return coverRateDescriptor;
	}

	/**
	 * Throws UnsupportedOperationException for every argument, null included; to change cover
	 * data, call setters on getCoverRateDescriptor() instead, and to clear it, call reset.
	 */
	public void setCoverRateDescriptor(CoverRateDescriptor coverRateDescriptor) {
		throw new UnsupportedOperationException(
				"coverRateDescriptor is final. Method added as serializer needs it");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// 300 is only the starting capacity; the builder grows if the text runs longer, for
		// example with a long classification.
		final StringBuilder sb = new StringBuilder(300);
		sb.append("TradeLeg");
		// The classification is wrapped in quotes, so a null value prints as 'null'.
		sb.append("{classification='").append(classification).append('\'');
		sb.append(", buyingBaseCurrency=").append(buyingBaseCurrency);
		sb.append(", spotRate=").append(spotRate);
		sb.append(", forwardPoints=").append(forwardPoints);
		sb.append(", acceptedDealtCurrencyAmount=")
				.append(acceptedDealtCurrencyAmount);
		sb.append(", acceptedSettledCurrencyAmount=")
				.append(acceptedSettledCurrencyAmount);
		sb.append(", dealtAmount=").append(dealtAmount);
		sb.append(", settledAmount=").append(settledAmount);
		sb.append(", settledAmountInUSD=").append(settledAmountInUSD);
		sb.append(", valueDate=").append(valueDate);
		// Appends the descriptor's own toString, so its braces nest inside this one.
		sb.append(", coverRateDescriptor=").append(coverRateDescriptor);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Restores every field to the value a new TradeLeg has. The descriptor is reset in place
	 * rather than replaced because the field is final, so a reference taken earlier from
	 * getCoverRateDescriptor also sees the cleared values.
	 */
	public void reset() {
		classification = null;
		buyingBaseCurrency = false;
		spotRate = 0d;
		forwardPoints = 0d;
		acceptedDealtCurrencyAmount = 0d;
		acceptedSettledCurrencyAmount = 0d;
		dealtAmount = 0d;
		settledAmount = 0d;
		settledAmountInUSD = 0d;
		valueDate = 0;
		coverRateDescriptor.reset();
	}

	/**
	 * Static, so it holds no reference to an enclosing TradeLeg and can be built on its own; apart
	 * from the leg's final field, nothing ties one descriptor to one leg.
	 */
	@ClassSerializer(name = "crd")
	public static class CoverRateDescriptor {

		private Organization owner;

		@FieldSerializer(shortName = "cvrt", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
		private double coverRate;

		@FieldSerializer(shortName = "cexrt", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		private double coverExecutionRate;

		/**
		 * The PP and PM groups each keep a spot, pre-trade and post-trade spread as independent
		 * doubles, and this class does no arithmetic between them.
		 */
		@FieldSerializer(shortName = "ppss", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		private double PPSpotSpread;

		@FieldSerializer(shortName = "ppsp", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		// Pre Trade Spread
		private double PPPreTradeSpread;

		@FieldSerializer(shortName = "ppptsp", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		// Post Trade Spread
		private double PPPostTradeSpread;

		@FieldSerializer(shortName = "pmss", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		private double PMSpotSpread;

		@FieldSerializer(shortName = "pmsp", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		// Pre Trade Spread
		private double PMPreTradeSpread;

		@FieldSerializer(shortName = "pmptsp", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		// Post Trade Spread
		private double PMPostTradeSpread;

		/**
		 * Paired with minSpreadEnabled, as PMMaxSpread is with maxSpreadEnabled; the values and
		 * flags are stored separately, and nothing here checks that PMMinSpread is at most
		 * PMMaxSpread or reads the flags.
		 */
		@FieldSerializer(shortName = "pmmins", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		private double PMMinSpread;

		@FieldSerializer(shortName = "pmmaxs", serializeUsing = DoubleSerializer.class, views = TradeResponseView.class)
		private double PMMaxSpread;

		@FieldSerializer(shortName = "mspen", serializeUsing = BooleanSerializer.class, views = TradeResponseView.class)
		private boolean minSpreadEnabled;

		@FieldSerializer(shortName = "mxspen", serializeUsing = BooleanSerializer.class, views = TradeResponseView.class)
		private boolean maxSpreadEnabled;

		// Not serialized
		private transient boolean coverRateUpdated;

		public Organization getOwner() {
			return owner;
		}

		public void setOwner(Organization owner) {
			this.owner = owner;
		}

		public double getCoverRate() {
			return coverRate;
		}

		public void setCoverRate(double coverRate) {
			this.coverRate = coverRate;
		}

		public double getCoverExecutionRate() {
			return coverExecutionRate;
		}

		public void setCoverExecutionRate(double coverExecutionRate) {
			this.coverExecutionRate = coverExecutionRate;
		}

		public double getPPSpotSpread() {
			return PPSpotSpread;
		}

		public void setPPSpotSpread(double PPSpotSpread) {
			this.PPSpotSpread = PPSpotSpread;
		}

		public double getPPPreTradeSpread() {
			return PPPreTradeSpread;
		}

		public void setPPPreTradeSpread(double PPPreTradeSpread) {
			this.PPPreTradeSpread = PPPreTradeSpread;
		}

		public double getPPPostTradeSpread() {
			return PPPostTradeSpread;
		}

		public void setPPPostTradeSpread(double PPPostTradeSpread) {
			this.PPPostTradeSpread = PPPostTradeSpread;
		}

		public double getPMPreTradeSpread() {
			return PMPreTradeSpread;
		}

		public void setPMPreTradeSpread(double PMPreTradeSpread) {
			this.PMPreTradeSpread = PMPreTradeSpread;
		}

		public double getPMPostTradeSpread() {
			return PMPostTradeSpread;
		}

		public void setPMPostTradeSpread(double PMPostTradeSpread) {
			this.PMPostTradeSpread = PMPostTradeSpread;
		}

		public double getPMSpotSpread() {
			return PMSpotSpread;
		}

		public void setPMSpotSpread(double PMSpotSpread) {
			this.PMSpotSpread = PMSpotSpread;
		}

		/**
		 * @return the minSpread
		 */
		public double getPMMinSpread() {
			return PMMinSpread;
		}

		/**
		 * @param minSpread
		 *            the minSpread to set
		 */
		public void setPMMinSpread(double minSpread) {
			this.PMMinSpread = minSpread;
		}

		/**
		 * @return the maxSpread
		 */
		public double getPMMaxSpread() {
			return PMMaxSpread;
		}

		/**
		 * @param maxSpread
		 *            the maxSpread to set
		 */
		public void setPMMaxSpread(double maxSpread) {
			this.PMMaxSpread = maxSpread;
		}

		/**
		 * @return the minSpreadEnabled
		 */
		public boolean isMinSpreadEnabled() {
			return minSpreadEnabled;
		}

		/**
		 * @param minSpreadEnabled
		 *            the minSpreadEnabled to set
		 */
		public void setMinSpreadEnabled(boolean minSpreadEnabled) {
			this.minSpreadEnabled = minSpreadEnabled;
		}

		/**
		 * @return the maxSpreadEnabled
		 */
		public boolean isMaxSpreadEnabled() {
			return maxSpreadEnabled;
		}

		/**
		 * @param maxSpreadEnabled
		 *            the maxSpreadEnabled to set
		 */
		public void setMaxSpreadEnabled(boolean maxSpreadEnabled) {
			this.maxSpreadEnabled = maxSpreadEnabled;
		}

		/**
		 * @return the coverRateUpdated
		 */
		public boolean isCoverRateUpdated() {
			// Changes only through setCoverRateUpdated or reset; setCoverRate does not touch it,
			// so it shows whatever a caller last recorded.
			return coverRateUpdated;
		}

		/**
		 * @param coverRateUpdated
		 *            the coverRateUpdated to set
		 */
		public void setCoverRateUpdated(boolean coverRateUpdated) {
			this.coverRateUpdated = coverRateUpdated;
		}

		/**
		 * Clears the owner reference and returns every rate, spread and flag, coverRateUpdated
		 * included, to its default, which matches a newly built descriptor.
		 */
		public void reset() {
			owner = null;
			coverRate = 0d;
			coverExecutionRate = 0d;
			PPSpotSpread = 0d;
			PPPreTradeSpread = 0d;
			PPPostTradeSpread = 0d;
			PMSpotSpread = 0d;
			PMPreTradeSpread = 0d;
			PMPostTradeSpread = 0d;
			PMMinSpread = 0d;
			PMMaxSpread = 0d;
			minSpreadEnabled = false;
			maxSpreadEnabled = false;
			coverRateUpdated = false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// Fields appear in a different order from their declarations, with each enabled flag
			// printed just before its spread value; owner prints through its own toString, or as
			// null.
			final StringBuilder sb = new StringBuilder(100);
			sb.append("CoverRateDescriptor");
			sb.append("{owner=").append(owner);
			sb.append(", coverRate=").append(coverRate);
			sb.append(", PPSpotSpread=").append(PPSpotSpread);
			sb.append(", PPPreTradeSpread=").append(PPPreTradeSpread);
			sb.append(", PPPostTradeSpread=").append(PPPostTradeSpread);
			sb.append(", PMSpotSpread=").append(PMSpotSpread);
			sb.append(", PMPreTradeSpread=").append(PMPreTradeSpread);
			sb.append(", PMPostTradeSpread=").append(PMPostTradeSpread);
			sb.append(", PMMinSpreadEnabled=").append(minSpreadEnabled);
			sb.append(", PMMinSpread=").append(PMMinSpread);
			sb.append(", PMMaxSpreadEnabled=").append(maxSpreadEnabled);
			sb.append(", PMMaxSpread=").append(PMMaxSpread);
			sb.append(", coverRateUpdated=").append(coverRateUpdated);
			sb.append('}');
			return sb.toString();
		}
	}
}
