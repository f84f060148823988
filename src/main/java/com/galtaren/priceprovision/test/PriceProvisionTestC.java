/*
 * Test case on DealingPTestCaseC that subscribes to the price provision service and provisions a
 * tiered spot quote. Helper methods assemble a four-tier quote with named bid and offer dealing
 * prices. spotDate, fiLe, makerLe, takerLe and stdQuoteConv come from the base class.
 */
package com.galtaren.priceprovision.test;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.priceprovision.PriceProvisionCallback;
import com.galtaren.priceprovision.PriceProvisionServiceProviderC;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Unit test for price provision service specification through DealingPTestCaseC.
 * 
 */
public class PriceProvisionTestC extends DealingPTestCaseC {

	private static final String testName = "priceprovision";

	public PriceProvisionTestC() {
		super(testName);
	}
	public void testSubscription()
	{
		
	}

	/**
	 * Subscribes with a callback that ignores changes, then provisions a quote with three bid
	 * tiers and two offer tiers.
	 */
	public void createTestSubscription() {
		final PriceProvisionServiceProviderC provider;
		final Currency EUR;
		final Currency USD;
		final CurrencyPair ccyPair;

		provider = PriceProvisionServiceProviderC.getInstance();

		EUR = CurrencyFactory.getCurrency("EUR");
		USD = CurrencyFactory.getCurrency("USD");
		// The pair is built with USD as base and EUR as variable, while the quote below is created
		// with EUR first and USD second.
		ccyPair = CurrencyFactory.newCurrencyPair();
		ccyPair.setBaseCurrency(USD);
		ccyPair.setVariableCurrency(EUR);

		// The subscription names fiLe, but the later provisionQuote call names takerLe.
		provider.subscribe(new PriceProvisionCallback() {

			@Override
			public void OnChange(Quote quote) {
			}
		}, spotDate, fiLe, makerLe, ccyPair, stdQuoteConv);

		Currency ccy1 = CurrencyFactory.getCurrency("EUR");
		Currency ccy2 = CurrencyFactory.getCurrency("USD");

		// Each side's limit array has the same length as its rate array: three entries for bids
		// and two for offers.
		double[] bidRates = new double[] { 1.2345, 1.2346, 1.2347 };
		double[] offerRates = new double[] { 1.2355, 1.2356 };
		double[] bidLimits = new double[] { 1000.00, 2000.00, 3000.00 };
		double[] offerLimits = new double[] { 1000.00, 2000.00 };

		Quote quote = DealingTestUtilC.createTestMultipleTierSpotQuote(
				makerLe.getOrganization(), ccy1, ccy2, bidRates, offerRates,
				bidLimits, offerLimits, true);

		provider.provisionQuote(quote, takerLe, ccyPair, spotDate, makerLe,
				stdQuoteConv, true);
	}

	protected Quote prepareQuote(Organization org, String ccyPair,
			double bidTier1Limit, double offerTier1Limit) {
		Quote quote = DealingFactory.newQuote();

		quote.setDisplayKey(ccyPair);
		quote.setOrganization(org);

		Collection<FXLegDealingPrice> col = new ArrayList<FXLegDealingPrice>(10);
		int numberOfTiers = 4;

		// create the bid and offer quote prices for each tier
		for (int i = 0; i < numberOfTiers; i++) {
			// With isMultiTier true, tier 0 gets 1 and tier i gets 3*i, so tiers 0 to 3 give 1, 3,
			// 6, 9; a bidTier1Limit of 1000 yields 1000, 3000, 6000 and 9000.
			int multiplier = (isMultiTier() ? ((i * 3) != 0 ? (i * 3) : 1) : i + 1);
			// Both branches of this conditional compute the same product.
			double bidTierLimit = isMultiTier() ? (bidTier1Limit * multiplier)
					: (bidTier1Limit * multiplier);
			FXLegDealingPrice bidDp = prepareQuoteDealingPrice(true, i,
					bidTierLimit, ccyPair);
			bidDp.setQuote(quote);
			// Bids use group index 0 and offers 1; each tier adds a bid then an offer, so the
			// collection ends with eight alternating prices.
			bidDp.setGroupIndex(0);
			col.add(bidDp);

			double offerTierLimit = isMultiTier() ? (offerTier1Limit * multiplier)
					: offerTier1Limit * multiplier;
			FXLegDealingPrice offerDp = prepareQuoteDealingPrice(false, i,
					offerTierLimit, ccyPair);
			offerDp.setQuote(quote);
			offerDp.setGroupIndex(1);
			col.add(offerDp);
		}

		quote.setQuotePrices(col);

		return quote;
	}

	/**
	 * Always true, so prepareQuote always takes the multi-tier multiplier branch.
	 */
	private boolean isMultiTier() {
		return true;
	}

	protected FXLegDealingPrice prepareQuoteDealingPrice(boolean isBid,
			int tier, double amt, String ccyPair) {
		FXLegDealingPrice dp = FXDealingFactory.newFXLegDealingPrice();

		FXDealingPriceElement fxDpe = FXDealingFactory
				.newFXDealingPriceElement();
		FXPrice fxPrc = FXPriceFactory.newFXPrice();
		// Bid and offer get separate FXRate objects that carry only the currency pair, with no
		// rate value set.
		fxPrc.setBidFXRate(prepareFXRate(ccyPair));
		fxPrc.setOfferFXRate(prepareFXRate(ccyPair));

		fxDpe.setPrice(fxPrc);
		dp.setPriceElement(fxDpe);
		// Tier 0 is named BID or OFFER, later tiers append their index, as BID1 or OFFER3.
		if (tier == 0)
			dp.setName(isBid ? "BID" : "OFFER");
		else
			dp.setName((isBid ? "BID" : "OFFER") + tier);
		dp.setDealtAmount(amt);
		return dp;
	}

	protected FXRate prepareFXRate(String ccyPair) {
		FXRate fxRate = FXFactory.newFXRate();

		// ccyPair must contain a slash: "EUR/USD" splits into EUR and USD, but with none indexOf
		// returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
		Currency baseCcy = CurrencyFactory.getCurrency(ccyPair.substring(0,
				ccyPair.indexOf('/')));
		Currency varCcy = CurrencyFactory.getCurrency(ccyPair
				.substring(ccyPair.indexOf('/') + 1));

		CurrencyPair currencyPair = CurrencyFactory.newCurrenyPair(baseCcy,
				varCcy);
		fxRate.setCurrencyPair(currencyPair);
		return fxRate;
	}
	
}
