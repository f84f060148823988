/*
 * Builds in-memory FX quotes for the price provisioning tests. prepareQuote makes three tiers,
 * each with a bid leg and an offer leg from prepareQuoteDealingPrice, whose prices get their rates
 * from prepareFXRate. Every leg carries the same bid and offer spot rates. Only the dealt amount
 * and the name differ between tiers.
 */
package com.galtaren.finance.dealing.priceProvision.test;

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
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

public
class PriceProvisionPTestC extends DealingPTestCaseC
{
  public PriceProvisionPTestC(String name)
  {
    super(name);
  }

  public void testEmpty()
  {
  }


  /**
   * Returns a quote holding six legs. For tier i there is a bid leg in group 0 and an offer leg in
   * group 1. The bid and offer limits are the tier-one amounts scaled by that tier's multiplier.
   */
  protected Quote prepareQuote(Organization org, String ccyPair, double bidTier1Limit,
                             double offerTier1Limit, double bidRate, double offerRate,
                             boolean isMultiTier)
  {
    Quote quote = DealingFactory.newQuote();
    quote.setDisplayKey(ccyPair);
    quote.setOrganization(org);
    Collection<FXLegDealingPrice> col = new ArrayList<FXLegDealingPrice>(10);
    for (int i = 0; i < 3; i++)
    {
      // With multi-tier on, i*3 is 0 at the first tier, so it falls back to 1. A 2E7 tier-one
      // limit then gives 2E7, 6E7 and 1.2E8. With it off, the same limit gives 2E7, 4E7 and 6E7.
      int multiplier = isMultiTier ? (i*3 != 0 ? i*3 : 1) : i+1;
      
      double bidTierLimit = bidTier1Limit * multiplier;
      FXLegDealingPrice bidDp = prepareQuoteDealingPrice(true, i, bidTierLimit, bidRate, offerRate, ccyPair);
      bidDp.setQuote(quote);
      bidDp.setGroupIndex(0);
      col.add(bidDp);

      double offerTierLimit = offerTier1Limit * multiplier;
      FXLegDealingPrice offerDp = prepareQuoteDealingPrice(false, i, offerTierLimit, bidRate, offerRate, ccyPair);
      offerDp.setQuote(quote);
      offerDp.setGroupIndex(1);
      col.add(offerDp);
    }
    quote.setQuotePrices(col);
    return quote;

  }

  /**
   * The tier only changes the name. Tier 0 is plain "BID" or "OFFER", and later tiers append the
   * number, as in "OFFER2". Those are the strings tests pass to getQuotePrice.
   */
  protected FXLegDealingPrice prepareQuoteDealingPrice(boolean isBid, int tier, 
                                                       double amt,
                                                       double bidRate, 
                                                       double offerRate, 
                                                       String ccyPair)
  {
    FXLegDealingPrice dp = FXDealingFactory.newFXLegDealingPrice();
    FXDealingPriceElement fxDpe = FXDealingFactory.newFXDealingPriceElement();
    FXPrice fxPrc = FXPriceFactory.newFXPrice();
    
    fxPrc.setBidFXRate(prepareFXRate(ccyPair, bidRate));
    fxPrc.setOfferFXRate(prepareFXRate(ccyPair, offerRate));
    fxDpe.setPrice(fxPrc);
    dp.setPriceElement(fxDpe);
      
    // 0 = bid, 2 = offer
    dp.setBidOfferMode(isBid ? 0 : 2);
    if (tier == 0)
      dp.setName(isBid ? "BID" : "OFFER");
    else
      dp.setName((isBid ? "BID" : "OFFER") + tier);
    dp.setDealtAmount(amt);
    return dp;
  }
  
  protected FXRate prepareFXRate(String ccyPair, double rate)
  {
    FXRate fxRate = FXFactory.newFXRate();
    // ccyPair must contain '/'. With none, indexOf gives -1 and substring(0, -1) throws
    // StringIndexOutOfBoundsException. "EUR/USD" splits into EUR as base and USD as variable.
    Currency baseCcy = CurrencyFactory.getCurrency(ccyPair.substring(0 ,ccyPair.indexOf('/')));
    Currency varCcy = CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/')+1));
    CurrencyPair currencyPair = CurrencyFactory.newCurrenyPair(baseCcy, varCcy);
    fxRate.setCurrencyPair(currencyPair);
    fxRate.setSpotRate(rate);
    return fxRate;

  }

}
