/*
 * Describes the quotes behind a match event: the matched quote and the quote used for the trade
 * request. Each is a QuoteDescriptor created once with its owner and cleared in place by reset
 * rather than replaced. A QuoteDescriptor holds quote and price ids, bid and offer rates with base
 * rates and limits, side, type, organizations, stream, selector, legal entity and event
 * timestamps. setNextQuoteDetailsfromNextQuote attaches details built from a later quote and
 * compares the descriptor's own rate with a given top-of-book rate on its side. Some fields also
 * name MatchEventUpdateView in their annotation's views.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.lp.quote.RateEventTimes;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.views.MatchEventUpdateView;
import com.galtaren.spaces.serialize.CharacterSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

@ClassSerializer(name = "mepq")
public class MatchEventPQ
{
	/**
	 * Final and created with the owner, so the quote is filled through getMatchedQuote and cleared
	 * by reset, never replaced.
	 */
	@FieldSerializer ( shortName = "mq", serializeUsing = ObjectSerializer.class)
	private final QuoteDescriptor matchedQuote = new QuoteDescriptor();

	public QuoteDescriptor getMatchedQuote()
	{
		return matchedQuote;
	}

	/**
	 * Always throws UnsupportedOperationException; it exists only so the serializer finds a
	 * setter, and writers must fill the object returned by getMatchedQuote instead.
	 */
	public void setMatchedQuote(QuoteDescriptor matchedQuote)
	{
		throw new UnsupportedOperationException("matchedQuote is final. Method added as serializer needs it");
	}

	/**
	 * Unlike matchedQuote, this field names MatchEventUpdateView in its views.
	 */
	@FieldSerializer ( shortName = "qftr", serializeUsing = ObjectSerializer.class, views = MatchEventUpdateView.class )
	private final QuoteDescriptor quoteForTradeRequest = new QuoteDescriptor();

	public QuoteDescriptor getQuoteForTradeRequest()
	{
		return quoteForTradeRequest;
	}

	/**
	 * Throws for the same reason as setMatchedQuote; fill the instance from
	 * getQuoteForTradeRequest.
	 */
	public void setQuoteForTradeRequest(QuoteDescriptor quoteForTradeRequest)
	{
		throw new UnsupportedOperationException("quoteForTradeRequest is final. Method added as serializer needs it");
	}

	public void reset()
	{
		// Both quotes are final and assigned at construction, so reset clears their contents in
		// place.
		if (matchedQuote != null)
			matchedQuote.reset();
		if (quoteForTradeRequest != null)
			quoteForTradeRequest.reset();
	}

	/**
	 * Snapshot of one quote: identifiers, two-sided rates, side, source organization and timing,
	 * each field annotated for the spaces serializer under a short key.
	 */
	@ClassSerializer(name = "qtd")
	public static class QuoteDescriptor
	{

		@FieldSerializer (shortName = "qid", serializeUsing = StringSerializer.class)
		private String quoteId;
		@FieldSerializer ( shortName = "eqid", serializeUsing = StringSerializer.class)
		private String externalQuoteId;
		@FieldSerializer (shortName = "pid", serializeUsing = StringSerializer.class)
		private String priceId;
		@FieldSerializer ( shortName = "epid", serializeUsing = StringSerializer.class)
		private String externalPriceId;
		@FieldSerializer ( shortName = "pn", serializeUsing = NumberSerializer.class)
		private int priceNumber;
		@FieldSerializer ( shortName = "br", serializeUsing = NumberSerializer.class)
		private double bidRate;
		@FieldSerializer ( shortName = "bbr", serializeUsing = NumberSerializer.class)
		private double baseBidRate;
		@FieldSerializer ( shortName = "bl", serializeUsing = NumberSerializer.class)
		private double bidLimit;
		@FieldSerializer ( shortName = "or", serializeUsing = NumberSerializer.class)
		private double offerRate;
		@FieldSerializer ( shortName = "bor", serializeUsing = NumberSerializer.class)
		private double baseOfferRate;
		@FieldSerializer ( shortName = "ol", serializeUsing = NumberSerializer.class)
		private double offerLimit;
		@FieldSerializer (shortName = "bom", serializeUsing = EnumSerializer.class)
		private BidOfferMode bidOfferMode;

		@FieldSerializer (shortName = "type", serializeUsing = EnumSerializer.class)
		private Type type;

		/**
		 * Kind of quote this descriptor came from: multi-quote, multi-tier or order. reset sets it
		 * back to null.
		 */
		public enum Type
		{
			MULTI_QUOTE, MULTI_TIER, ORDER
		}

		@FieldSerializer (shortName = "orgN", serializeUsing = StringSerializer.class)
		private String orgName;
		/**
		 * Written through NamedEntitySerializer, with OrganizationC given as the implementation
		 * class for the declared Organization type.
		 */
		@FieldSerializer (shortName = "org", serializeUsing =
				NamedEntitySerializer.class, implementationClass = OrganizationC.class)
		private Organization organization;
		@FieldSerializer (shortName = "mn", serializeUsing = StringSerializer.class)
		private String maskedName;
		@FieldSerializer (shortName = "mo", serializeUsing =
				NamedEntitySerializer.class, implementationClass = OrganizationC.class)
		private Organization maskedOrganization;
		@FieldSerializer (shortName = "sid", serializeUsing = StringSerializer.class)
		private String streamId;
		@FieldSerializer (shortName = "sel", serializeUsing = StringSerializer.class)
		private String selector;
		@FieldSerializer (shortName = "le", serializeUsing =
				NamedEntitySerializer.class, implementationClass = LegalEntityC.class)
		private LegalEntity legalEntity;
		/**
		 * Final like the outer quotes; its setter throws, so timestamps are written through
		 * getQuoteEventTimes and cleared by reset.
		 */
		@FieldSerializer (shortName = "et", serializeUsing = ObjectSerializer.class, views = MatchEventUpdateView.class  )
		private final QuoteEventTimes quoteEventTimes = new QuoteEventTimes();
		/**
		 * Null until setNextQuoteDetails or setNextQuoteDetailsfromNextQuote assigns it, and set
		 * back to null by reset.
		 */
		@FieldSerializer ( shortName = "nqd", serializeUsing = ObjectSerializer.class, views = MatchEventUpdateView.class )
		private NextQuoteDetails nextQuoteDetails;

		public String getQuoteId()
		{
			return quoteId;
		}

		public void setQuoteId(String quoteId)
		{
			this.quoteId = quoteId;
		}

		public String getExternalQuoteId()
		{
			return externalQuoteId;
		}

		public void setExternalQuoteId(String externalQuoteId)
		{
			this.externalQuoteId = externalQuoteId;
		}

		public String getPriceId()
		{
			return priceId;
		}

		public void setPriceId(String priceId)
		{
			this.priceId = priceId;
		}

		public String getExternalPriceId()
		{
			return externalPriceId;
		}

		public void setExternalPriceId(String externalPriceId)
		{
			this.externalPriceId = externalPriceId;
		}

		public QuoteDescriptor.Type getType()
		{
			return type;
		}

		public void setType(QuoteDescriptor.Type type)
		{
			this.type = type;
		}

		public String getOrgName()
		{
			return orgName;
		}

		public void setOrgName(String orgName)
		{
			this.orgName = orgName;
		}

		public Organization getOrganization()
		{
			return organization;
		}

		/**
		 * Also copies the organization's short name into orgName so the two match. A null argument
		 * sets organization to null and then throws NullPointerException, leaving orgName
		 * unchanged.
		 */
		public void setOrganization(Organization organization)
		{
			this.organization = organization;
			this.orgName = organization.getShortName();
		}

		public String getMaskedName()
		{
			return maskedName;
		}

		public void setMaskedName(String maskedName)
		{
			this.maskedName = maskedName;
		}
		
		/**
		 * Same pattern as setOrganization: maskedName takes the masked organization's short name,
		 * and a null argument fails the same way.
		 */
		public void  setMaskedOrganization(Organization organization)
		{
			this.maskedOrganization = organization;
			maskedName = organization.getShortName();
		}
		
		public Organization  getMaskedOrganization()
		{
			return this.maskedOrganization;
		}

		public LegalEntity getLegalEntity()
		{
			return legalEntity;
		}

		public void setLegalEntity(LegalEntity legalEntity)
		{
			this.legalEntity = legalEntity;
		}

		public String getStreamId()
		{
			return streamId;
		}

		public void setStreamId(String streamId)
		{
			this.streamId = streamId;
		}

		public String getSelector()
		{
			return selector;
		}

		public void setSelector(String selector)
		{
			this.selector = selector;
		}

		public int getPriceNumber()
		{
			return priceNumber;
		}

		public void setPriceNumber(int priceNumber)
		{
			this.priceNumber = priceNumber;
		}

		public double getBidRate()
		{
			return bidRate;
		}

		public void setBidRate(double bidRate)
		{
			this.bidRate = bidRate;
		}

		public double getBaseBidRate()
		{
			return baseBidRate;
		}

		public void setBaseBidRate(double baseBidRate)
		{
			this.baseBidRate = baseBidRate;
		}

		public double getBidLimit()
		{
			return bidLimit;
		}

		public void setBidLimit(double bidLimit)
		{
			this.bidLimit = bidLimit;
		}

		public double getOfferRate()
		{
			return offerRate;
		}

		public void setOfferRate(double offerRate)
		{
			this.offerRate = offerRate;
		}

		public double getBaseOfferRate()
		{
			return baseOfferRate;
		}

		public void setBaseOfferRate(double baseOfferRate)
		{
			this.baseOfferRate = baseOfferRate;
		}

		public double getOfferLimit()
		{
			return offerLimit;
		}

		public void setOfferLimit(double offerLimit)
		{
			this.offerLimit = offerLimit;
		}

		public BidOfferMode getBidOfferMode()
		{
			return bidOfferMode;
		}

		public void setBidOfferMode(BidOfferMode bidOfferMode)
		{
			this.bidOfferMode = bidOfferMode;
		}

		public QuoteEventTimes getQuoteEventTimes()
		{
			return quoteEventTimes;
		}

		/**
		 * Always throws; quoteEventTimes is final, so callers fill the instance returned by
		 * getQuoteEventTimes.
		 */
		public void setQuoteEventTimes(QuoteEventTimes quoteEventTimes)
		{
			throw new UnsupportedOperationException("quoteEventTimes is final. Method added as serializer needs it");
		}

		public NextQuoteDetails getNextQuoteDetails()
		{
			return nextQuoteDetails;
		}

		public void setNextQuoteDetails(NextQuoteDetails nextQuoteDetails)
		{
			this.nextQuoteDetails = nextQuoteDetails;
		}

		/**
		 * Replaces any earlier next-quote details with a fresh object, so repeated calls keep only
		 * the latest quote. Four timestamps are copied from rateEventTimes, which must not be
		 * null: rateSentByAdpt becomes rateSentByAdapter, rateSentByApp becomes rateSentByIS and
		 * rateRecvdByApp becomes rateReceivedByIS. The top-of-book rate for this descriptor's side
		 * is then compared with its own rate.
		 */
		public void setNextQuoteDetailsfromNextQuote(String quoteId, double bidRateTOB, double offerRateTOB, String eventReceivedAt,
													 String nextQuoteSnapShot, RateEventTimes rateEventTimes)
		{
			this.nextQuoteDetails = new NextQuoteDetails();
			this.nextQuoteDetails.setQuoteGUID(quoteId);
			this.nextQuoteDetails.setReceivedEvent(eventReceivedAt);
			this.nextQuoteDetails.getQuoteEventTimes().setRateEffective(rateEventTimes.rateEffective);
			this.nextQuoteDetails.getQuoteEventTimes().setRateSentByAdapter(rateEventTimes.rateSentByAdpt);
			this.nextQuoteDetails.getQuoteEventTimes().setRateSentByIS(rateEventTimes.rateSentByApp);
			this.nextQuoteDetails.getQuoteEventTimes().setRateReceivedByIS(rateEventTimes.rateRecvdByApp);
			this.nextQuoteDetails.setNextQuoteSnapShot(nextQuoteSnapShot);

			// On the offer side, a higher own offer rate gives 'B' and a lower one gives 'W':
			// offerRate 1.1050 against offerRateTOB 1.1048 sets 'B'. Equal rates, or a mode other
			// than OFFER or BID (null included), leave the default 'S'.
			if (bidOfferMode == BidOfferMode.OFFER)
			{
				if (this.offerRate > offerRateTOB)
					this.nextQuoteDetails.setComparedToPrev('B');

				else if (this.offerRate < offerRateTOB)
					this.nextQuoteDetails.setComparedToPrev('W');
			}
			else if (bidOfferMode == BidOfferMode.BID)
			{
				// The bid side is inverted: bidRate 1.1040 against bidRateTOB 1.1042 is lower and
				// sets 'B', while a higher bid rate sets 'W'.
				if (this.bidRate > bidRateTOB)
					this.nextQuoteDetails.setComparedToPrev('W');

				else if (this.bidRate < bidRateTOB)
					this.nextQuoteDetails.setComparedToPrev('B');
			}
		}

		/**
		 * Returns the descriptor to an empty state for reuse. orgName and maskedName are nulled,
		 * but organization and maskedOrganization keep their references. quoteEventTimes is final
		 * and cleared in place, while nextQuoteDetails is dropped.
		 */
		public void reset()
		{
			quoteId = null;
			externalQuoteId = null;
			priceId = null;
			externalPriceId = null;
			priceNumber = 0;
			bidOfferMode = null;
			type = null;
			orgName = null;
			maskedName = null;
			streamId = null;
			selector = null;
			legalEntity = null;
			if (quoteEventTimes != null)
				quoteEventTimes.reset();
			this.nextQuoteDetails = null;
			bidRate = 0;
			baseBidRate = 0;
			bidLimit = 0;
			offerRate = 0;
			baseOfferRate = 0;
			offerLimit = 0;
		}

		/**
		 * Leaves out externalPriceId, both organizations and nextQuoteDetails, and prints the
		 * numeric rates inside quotes.
		 */
		@Override
		public String toString()
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("QuoteDescriptor");
			sb.append("{quoteId='").append(quoteId).append('\'');
			sb.append(", externalQuoteId='").append(externalQuoteId).append('\'');
			sb.append(", priceId='").append(priceId).append('\'');
			sb.append(", priceNumber=").append(priceNumber);
			sb.append(", bidOfferMode=").append(bidOfferMode);
			sb.append(", type=").append(type);
			sb.append(", orgName='").append(orgName).append('\'');
			sb.append(", maskedName='").append(maskedName).append('\'');
			sb.append(", streamId='").append(streamId).append('\'');
			sb.append(", selector='").append(selector).append('\'');
			sb.append(", legalEntity=").append(legalEntity);
			sb.append(", quoteEventTimes=").append(quoteEventTimes);
			sb.append(", bidRate='").append(bidRate).append('\'');
			sb.append(", baseBidRate='").append(baseBidRate).append('\'');
			sb.append(", bidLimit='").append(bidLimit).append('\'');
			sb.append(", offerRate='").append(offerRate).append('\'');
			sb.append(", baseOfferRate='").append(baseOfferRate).append('\'');
			sb.append(", offerLimit='").append(offerLimit).append('\'');
			sb.append('}');
			return sb.toString();
		}

		/**
		 * Details of a later quote recorded against this one: its id, when the event was received,
		 * a snapshot string, a comparison flag and a minified set of timestamps. Every field
		 * except nextQuoteSnapShot names MatchEventUpdateView in its views.
		 */
		@ClassSerializer(name = "nqd")
		public static class NextQuoteDetails
		{
			@FieldSerializer ( shortName = "rcvEv", serializeUsing = StringSerializer.class, views = MatchEventUpdateView.class)
			private String receivedEvent;

			/**
			 * Starts as 'S' and changes only when setNextQuoteDetailsfromNextQuote finds unequal
			 * rates on a BID or OFFER quote.
			 */
			@FieldSerializer ( shortName = "ctop", serializeUsing = CharacterSerializer.class, views = MatchEventUpdateView.class)
			private char comparedToPrev = 'S';

			@FieldSerializer ( shortName = "nqid", serializeUsing = StringSerializer.class, views = MatchEventUpdateView.class)
			private String quoteGUID;

			@FieldSerializer (shortName = "nqs", serializeUsing = StringSerializer.class)
			private String nextQuoteSnapShot;

			@FieldSerializer ( shortName = "nqet", serializeUsing = ObjectSerializer.class, views = MatchEventUpdateView.class)
			private MinifiedQuoteEventTimes quoteEventTimes = new MinifiedQuoteEventTimes();

			public String getQuoteGUID()
			{
				return quoteGUID;
			}

			public void setQuoteGUID(String quoteGUID)
			{
				this.quoteGUID = quoteGUID;
			}

			public MinifiedQuoteEventTimes getQuoteEventTimes()
			{
				return quoteEventTimes;
			}

			public void setQuoteEventTimes(MinifiedQuoteEventTimes quoteEventTimes)
			{
				this.quoteEventTimes = quoteEventTimes;
			}

			public String getNextQuoteSnapShot()
			{
				return nextQuoteSnapShot;
			}

			public void setNextQuoteSnapShot(String nextQuoteSnapShot)
			{
				this.nextQuoteSnapShot = nextQuoteSnapShot;
			}

			public String getReceivedEvent()
			{
				return receivedEvent;
			}

			public void setReceivedEvent(String receivedEvent)
			{
				this.receivedEvent = receivedEvent;
			}

			public char getComparedToPrev()
			{
				return comparedToPrev;
			}

			public void setComparedToPrev(char comparedToPrev)
			{
				this.comparedToPrev = comparedToPrev;
			}

			/**
			 * Nulls quoteEventTimes, so getQuoteEventTimes returns null until a new instance is
			 * set; comparedToPrev keeps its last value.
			 */
			public void reset()
			{
				receivedEvent = null;
				quoteGUID = null;
				nextQuoteSnapShot = null;
				quoteEventTimes = null;
			}

			@Override
			public String toString()
			{
				// Prints only quoteGUID and the timestamps.
				return "NextQuoteDetails{" +
						"quoteGUID='" + quoteGUID + '\'' +
						", quoteEventTimes=" + quoteEventTimes +
						'}';
			}
		}

		/**
		 * Full timestamp set for a quote: the four minified times plus when the adapter received
		 * the rate and when the quote was created.
		 */
		@ClassSerializer(name = "qet")
		public static class QuoteEventTimes extends MinifiedQuoteEventTimes
		{
			@FieldSerializer ( shortName = "rra", serializeUsing = NumberSerializer.class)
			private long rateReceivedByAdapter;

			// Quote created time
			@FieldSerializer ( shortName = "qtc", serializeUsing = NumberSerializer.class)
			protected long quoteCreated;

			public long getRateReceivedByAdapter()
			{
				return rateReceivedByAdapter;
			}

			public void setRateReceivedByAdapter(long rateReceivedByAdapter)
			{
				this.rateReceivedByAdapter = rateReceivedByAdapter;
			}

			public long getQuoteCreated()
			{
				return quoteCreated;
			}

			public void setQuoteCreated(long quoteCreated)
			{
				this.quoteCreated = quoteCreated;
			}

			/**
			 * Zeroes the inherited times through super.reset and also zeroes
			 * rateReceivedByAdapter; quoteCreated keeps its value.
			 */
			@Override
			public void reset()
			{
				super.reset();
				rateEffective = 0;
				rateReceivedByAdapter = 0;
			}

			@Override
			public String toString()
			{
				final StringBuilder sb = new StringBuilder();
				sb.append("QuoteEventTimes");
				sb.append("{rateEffective=").append(rateEffective);
				sb.append(", rateReceivedByAdapter=").append(rateReceivedByAdapter);
				sb.append(", rateSentByAdapter=").append(rateSentByAdapter);
				sb.append(", rateReceivedByIS=").append(rateReceivedByIS);
				sb.append(", quoteCreated=").append(quoteCreated);
				sb.append(", rateSentByIS=").append(rateSentByIS);
				sb.append('}');
				return sb.toString();
			}
		}

		/**
		 * Four timestamps along the rate's path: effective, sent by the adapter, received by IS
		 * and sent by IS. They are protected, and QuoteEventTimes reads them directly in reset and
		 * toString.
		 */
		@ClassSerializer(name = "mqet")
		public static class MinifiedQuoteEventTimes
		{
			@FieldSerializer ( shortName = "ref", serializeUsing = NumberSerializer.class)
			protected long rateEffective;
			@FieldSerializer ( shortName = "rsa", serializeUsing = NumberSerializer.class)
			protected long rateSentByAdapter;
			@FieldSerializer ( shortName = "rris", serializeUsing = NumberSerializer.class)
			protected long rateReceivedByIS;
			@FieldSerializer ( shortName = "rsis", serializeUsing = NumberSerializer.class)
			protected long rateSentByIS;

			public long getRateEffective()
			{
				return rateEffective;
			}

			public void setRateEffective(long rateEffective)
			{
				this.rateEffective = rateEffective;
			}

			public long getRateSentByAdapter()
			{
				return rateSentByAdapter;
			}

			public void setRateSentByAdapter(long rateSentByAdapter)
			{
				this.rateSentByAdapter = rateSentByAdapter;
			}

			public long getRateReceivedByIS()
			{
				return rateReceivedByIS;
			}

			public void setRateReceivedByIS(long rateReceivedByIS)
			{
				this.rateReceivedByIS = rateReceivedByIS;
			}

			public long getRateSentByIS()
			{
				return rateSentByIS;
			}

			public void setRateSentByIS(long rateSentByIS)
			{
				this.rateSentByIS = rateSentByIS;
			}

			public void reset()
			{
				rateEffective = 0;
				rateSentByAdapter = 0;
				rateReceivedByIS = 0;
				rateSentByIS = 0;
			}

			/**
			 * Labels its output QuoteEventTimes, as the subclass does, so in logs the two differ
			 * only by their field lists.
			 */
			@Override
			public String toString()
			{
				final StringBuilder sb = new StringBuilder();
				sb.append("QuoteEventTimes");
				sb.append("{rateEffective=").append(rateEffective);
				sb.append(", rateSentByAdapter=").append(rateSentByAdapter);
				sb.append(", rateReceivedByIS=").append(rateReceivedByIS);
				sb.append(", rateSentByIS=").append(rateSentByIS);
				sb.append('}');
				return sb.toString();
			}
		}
	}

	/**
	 * Delegates to each descriptor's toString, so fields that descriptor leaves out, next-quote
	 * details among them, do not appear here either.
	 */
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("MatchEventPQ");
		sb.append("{matchedQuote=").append(matchedQuote);
		sb.append(", quoteForTradeRequest=").append(quoteForTradeRequest);
		sb.append('}');
		return sb.toString();
	}
}
