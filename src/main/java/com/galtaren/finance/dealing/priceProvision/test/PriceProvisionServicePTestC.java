/*
 * Exercises PriceProvisionServiceC against stored price provision rules between the inherited
 * fiOrg and lpOrg for EUR/USD. insertPriceProvision writes organization custom fields, creates or
 * updates the bid and offer PriceProvision records, and commits them with a PriceProvisionFunctorC
 * remote functor. Each test calls it before applyPriceProvisionRules. One test checks capped dealt
 * amounts and spread rates on a Quote from prepareQuote. The others print limit arrays from
 * prepareTieredQuotes before and after the service call. Later calls in a test overwrite the
 * records the lookup finds.
 */
package com.galtaren.finance.dealing.priceProvision.test;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionFunctorC;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionParameters;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionParametersC;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionServiceC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.PriceProvision;
import com.galtaren.user.UserFactory;
import com.galtaren.util.MathUtilC;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

public
class PriceProvisionServicePTestC extends PriceProvisionPTestC
{

  /**
   * Limits are held as text, the form insertPriceProvision hands to setTradingLimit. TEN_MILLION,
   * for example, caps a leg at 1E7.
   */
  private static String EIGHTY_MILLION = "80000000";
  private static String FORTY_MILLION = "40000000";
  private static String TWENTY_MILLION = "20000000";
  private static String TEN_MILLION = "10000000";
  private static String FIVE_MILLION = "5000000";

  /**
   * Number of rows in each limit array; each row is a [limit, rate] pair.
   */
  private static int TIER_COUNT = 3;
  
  private PriceProvisionServiceC service = new PriceProvisionServiceC();

  Currency eur = CurrencyFactory.getCurrency("EUR");
  Currency gbp = CurrencyFactory.getCurrency("GBP");
  Currency jpy = CurrencyFactory.getCurrency("JPY");
  Currency usd = CurrencyFactory.getCurrency("USD");
  /**
   * Every stored rule in these tests is written for this pair. prepareQuote splits its toString on
   * '/', so that text must contain one.
   */
  CurrencyPair eurusd = CurrencyFactory.newCurrenyPair(eur, usd);

  public PriceProvisionServicePTestC(String aName)
  {

    super(aName);

  }

  public
  void testProvisionedQuote()
  {
    PriceProvisionParameters priceProvParams = new PriceProvisionParametersC();

    Quote quote;

    try
    {
      preparePriceProvisionParams(priceProvParams, 0.0001, 0.0002, TEN_MILLION, TEN_MILLION, eur, eur, eur);
      // Stores 1E7 bid and offer caps in EUR, with a bid spread of 0.0001 and an offer spread of
      // 0.0002.
      insertPriceProvision(0.0001, 0.0002, TEN_MILLION, TEN_MILLION, eurusd, eur, eur);
      // The tier-one bid of 2E7 and offer of 2.5E7 both exceed the 1E7 cap. Every leg is quoted at
      // bid 1.56 and offer 1.58.
      quote = prepareQuote(lpOrg, eurusd.toString(), 2E7, 2.5E7, 1.56, 1.58, true);
      service.applyPriceProvisionRules(quote, fiOrg, eurusd, false);
      // Both amounts are expected to be cut from 2E7 and 2.5E7 to 1E7.
      assertEquals("the trading bid limit should be provisioned",
                   ((FXLegDealingPrice)quote.getQuotePrice("BID")).getDealtAmount(), 1E7);
      assertEquals("the trading offer limit should be provisioned",
                   ((FXLegDealingPrice)quote.getQuotePrice("OFFER")).getDealtAmount(), 1E7);
      
      // Spreads widen the price: bid 1.56 - 0.0001 = 1.5599 and offer 1.58 + 0.0002 = 1.5802.
      assertEquals("the trading bid rate should be spreaded",
                   ((FXLegDealingPrice)quote.getQuotePrice("BID")).getFXRate().getSpotRate(), MathUtilC.subtract(1.56, 0.0001));
      assertEquals("the trading offer rate should be spreaded",
                   ((FXLegDealingPrice)quote.getQuotePrice("OFFER")).getFXRate().getSpotRate(), MathUtilC.add(1.58, 0.0002));

      
      // Only the bid cap changes, to 5E6. The same quote, whose legs are already at 1E7, is
      // provisioned again. The bid drops to 5E6 and the offer stays at 1E7.
      insertPriceProvision(0.0001, 0.0002, FIVE_MILLION, TEN_MILLION, eurusd, eur, eur);
      service.applyPriceProvisionRules(quote, fiOrg, eurusd, false);
      
      assertEquals("the trading bid limit should be provisioned",
                   ((FXLegDealingPrice)quote.getQuotePrice("BID")).getDealtAmount(), 5E6);
      assertEquals("the trading offer limit should be provisioned",
                   ((FXLegDealingPrice)quote.getQuotePrice("OFFER")).getDealtAmount(), 1E7);

    }
    catch (Exception e)
    {
      // Any exception prints its stack trace and fails the test.
      e.printStackTrace();
      fail();
    }
  }
    
  
  /**
   * Fills both arrays in place with [limit, rate] rows. Each array needs at least TIER_COUNT rows
   * of two columns, or the indexing throws.
   */
  private void prepareTieredQuotes(double[][] bidLimits, double[][] offerLimits, 
                                           double bidTierLimit, double offerTierLimit, boolean isMultiTier)
  {
  
    for (int i = 0; i < TIER_COUNT; i++)
    {
      // * 1, * 3, * 6 for multitier  1, 2, 3 for multi quote
      int multiplier = isMultiTier ? (i*3 != 0 ? i*3 : 1) : i+1;
      bidLimits[i][0] = bidTierLimit * multiplier; 
      // Rates step by 0.01 per tier, giving 1.56, 1.57 and 1.58. They are identical on the bid and
      // offer sides.
      bidLimits[i][1] = 1.56 + (i * 0.01);
      offerLimits[i][0] = offerTierLimit * multiplier;
      offerLimits[i][1] = 1.56 + (i * 0.01);
    }
  }
  
  
  /**
   * Multi-tier limits of 1E7, 3E7 and 6E7 (1E8 in total) are provisioned against caps of 80M, 20M
   * and 5M in turn. Results are only printed; nothing is asserted.
   */
  public
  void testProvisionedMultiTierLimits()
  {
    double[][] bidLimits = new double[TIER_COUNT][2];
    double[][] offerLimits = new double[TIER_COUNT][2];
    
    prepareTieredQuotes(bidLimits, offerLimits, 1E7, 1E7, true);
    insertPriceProvision(0.0001, 0.0002, EIGHTY_MILLION, EIGHTY_MILLION, eurusd, eur, eur);

    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("BEFORE bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    

    // The final flag is true here and false in the multi-quote test, matching how
    // prepareTieredQuotes scaled the limits.
    service.applyPriceProvisionRules(lpOrg, fiOrg, eurusd, bidLimits, offerLimits, stdQuoteConv, true);
 
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("AFTER bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    

    // The arrays are refilled before each round so every cap starts from the original tiers rather
    // than whatever the previous call left in them.
    prepareTieredQuotes(bidLimits, offerLimits, 1E7, 1E7, true);
    insertPriceProvision(0.0001, 0.0002, TWENTY_MILLION, TWENTY_MILLION, eurusd, eur, eur);
    
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("BEFORE bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    
    
    service.applyPriceProvisionRules(lpOrg, fiOrg, eurusd, bidLimits, offerLimits, stdQuoteConv, true);
 
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("AFTER bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    
    
    prepareTieredQuotes(bidLimits, offerLimits, 1E7, 1E7, true);
    insertPriceProvision(0.0001, 0.0002, FIVE_MILLION, FIVE_MILLION, eurusd, eur, eur);
    
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("BEFORE bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    
    
    service.applyPriceProvisionRules(lpOrg, fiOrg, eurusd, bidLimits, offerLimits, stdQuoteConv, true);
 
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("AFTER bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    
  }

  /**
   * Multi-quote limits of 1E7, 2E7 and 3E7 (6E7 in total) are run against caps of 40M, 20M and 5M.
   * As in the multi-tier test, values are printed only.
   */
  public
  void testProvisionedMultiQuoteLimits()
  {
    double[][] bidLimits = new double[TIER_COUNT][2];
    double[][] offerLimits = new double[TIER_COUNT][2];

    // 40 million
    prepareTieredQuotes(bidLimits, offerLimits, 1E7, 1E7, false);
    insertPriceProvision(0.0001, 0.0002, FORTY_MILLION, FORTY_MILLION, eurusd, eur, eur);

    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("BEFORE bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    
    
    service.applyPriceProvisionRules(lpOrg, fiOrg, eurusd, bidLimits, offerLimits, stdQuoteConv, false);
    
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("AFTER bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    

    prepareTieredQuotes(bidLimits, offerLimits, 1E7, 1E7, false);
    insertPriceProvision(0.0001, 0.0002, TWENTY_MILLION, TWENTY_MILLION, eurusd, eur, eur);
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("BEFORE bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    
    
    service.applyPriceProvisionRules(lpOrg, fiOrg, eurusd, bidLimits, offerLimits, stdQuoteConv, false);
 
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("AFTER bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    

    prepareTieredQuotes(bidLimits, offerLimits, 1E7, 1E7, false);
    insertPriceProvision(0.0001, 0.0002, FIVE_MILLION, FIVE_MILLION, eurusd, eur, eur);
    
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("BEFORE bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    
    
    service.applyPriceProvisionRules(lpOrg, fiOrg, eurusd, bidLimits, offerLimits, stdQuoteConv, false);
 
    for (int i = 0; i < TIER_COUNT; i++)
    {
      System.out.println("AFTER bidLimits=" + bidLimits[i][0] + "  : offerLimits=" +  offerLimits[i][0]);
    }    
  }

  
  
  private void testConvertedQuote(double origTierLimit, double origRate,  PriceProvisionParameters priceProvParams,
                                  Quote modifiedQuote)
  {
  }

  /**
   * Sets base limit and base spread off on a PriceProvisionParametersC and copies in the spreads,
   * the limit strings and the three currencies.
   */
  private
  void preparePriceProvisionParams(PriceProvisionParameters priceProvParams, double bidSpread, 
                                   double offerSpread, String bidLimit, 
                                   String offerLimit, Currency baseCcy, 
                                   Currency bidCcy, Currency offerCcy)
  {
    priceProvParams = new PriceProvisionParametersC();

    priceProvParams.setBaseLimit(false);

    priceProvParams.setBaseSpread(false);

    priceProvParams.setBidSpread(bidSpread);

    priceProvParams.setOfferSpread(offerSpread);

    priceProvParams.setBidLimit(bidLimit);

    priceProvParams.setOfferLimit(offerLimit);

    priceProvParams.setBaseCcy(baseCcy);

    priceProvParams.setBidLimitCcy(bidCcy);

    priceProvParams.setOfferLimitCcy(offerCcy);

  }



  public
  void insertPriceProvision(double bidSpread, double offerSpread, String bidLimit, String offerLimit, CurrencyPair ccyPair, Currency bidCcy, Currency offerCcy)
  {
    // Each key is suffixed with lpOrg's short name, so the settings stored on the FI organization
    // are specific to this provider.
    String customFieldTrdPrefix = "TRADING-LIMIT-" + lpOrg.getShortName();
    String customFieldSprdPrefix = "TRADING-SPREAD-" + lpOrg.getShortName();
    String customFieldOverrideTrdPrefix = "OVERRIDEBASETRD-LIMIT-" + lpOrg.getShortName();
    String customFieldspreadingSequencePrefix = "SPREAD-SEQUENCE" + lpOrg.getShortName();

    try
    {
      // Add organization level defaults
      UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
      // Read-only classes are not written by an EclipseLink unit of work. Removing OrganizationC
      // lets the custom field changes on the registered copy be saved at commit.
      uow.removeReadOnlyClass(OrganizationC.class);

      Organization fiOrganization = (Organization) uow.registerObject(fiOrg);
      // The trading-limit and spread flags are set to 1 and the base trading-limit override to
      // false. These are committed before the rules are touched.
      fiOrganization.putCustomField(customFieldTrdPrefix, new Integer(1));
      fiOrganization.putCustomField(customFieldSprdPrefix, new Integer(1));
      fiOrganization.putCustomField(customFieldOverrideTrdPrefix, Boolean.FALSE);

      uow.commit();

      // Set the Price provisioning parameters - new limit, new spread
      IdcSessionManager.getInstance().setTransaction(null);
      IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();

      IdcSessionManager.getInstance().setTransaction(tx);
      tx = IdcSessionManager.getInstance().getTransaction();
      // The inherited read-only class list is applied to this transaction's unit of work.
      tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

      ExpressionBuilder eb = new ExpressionBuilder();
      // The lookup matches fiOrg as organization and lpOrg as owner. It always filters on the eur
      // and usd currency IDs, whatever ccyPair is passed.
      Expression expr = eb.get("organization").equal(fiOrg).
                        and(eb.get("owner").equal(lpOrg)).
                        and(eb.getField("baseCrncId").equal(eur.getObjectID()).
                            and(eb.getField("varCrncId").equal(usd.getObjectID())));
      ReadAllQuery raq = new ReadAllQuery(PriceProvision.class, expr);
      Collection result = (Collection)tx.getUOW().executeQuery(raq);

      // A null or empty result goes to the create branch; otherwise every record found is updated.
      if (result != null && result.size() > 0)
      {
        // Update the existing price provision object
        log("Update the existing price provision object.");
        Iterator i = result.iterator();
        
        while (i.hasNext())
        {
          PriceProvision provision = (PriceProvision)i.next();
          // Edits are made on the object returned by getRegisteredObject, not on the query result
          // itself.
          provision = (PriceProvision)provision.getRegisteredObject();
          // bid/offer mode 0 = bid
          if (provision.getBidOfferMode() == 0)
          {
            // Mode 0 records take the bid limit and bid spread. Any other mode takes the offer
            // limit and offer spread in the else branch.
            provision.setCurrencyPair(ccyPair);
            provision.setCurrency(bidCcy);
            provision.setTradingLimit(bidLimit);            
            provision.setSpreadValue(bidSpread);
            provision.setFXRateConvention(stdQuoteConv);
            provision.setOwner(lpOrg);
            provision.setOrganization(fiOrganization);
            provision.setNamespace(lpOrg.getNamespace());
            provision.setRateSpreadOnOff(1);
          }
          else
          {
            provision.setCurrencyPair(ccyPair);
            provision.setCurrency(bidCcy);
            provision.setTradingLimit(offerLimit);            
            provision.setSpreadValue(offerSpread);
            provision.setFXRateConvention(stdQuoteConv);
            provision.setOwner(lpOrg);
            provision.setOrganization(fiOrganization);
            provision.setNamespace(lpOrg.getNamespace());
            provision.setRateSpreadOnOff(1);
          }
        }
        
      }
      else
      {
        log("Create a new PriceProvision object  for bid and offer both");
        // Each new record is registered with the transaction's unit of work before its fields are
        // set. The settings are then made on the registered copy that the commit writes.
        PriceProvision priceProvBid = UserFactory.newPriceProvision();
        priceProvBid = (PriceProvision)tx.getUOW().registerObject(priceProvBid);

 
        PriceProvision priceProvOffer = UserFactory.newPriceProvision();
        priceProvOffer = (PriceProvision)tx.getUOW().registerObject(priceProvOffer);

        // Mode 0 marks the bid record and mode 2 the offer record, the same codes
        // prepareQuoteDealingPrice puts on bid and offer legs.
        priceProvBid.setBidOfferMode(0);
        priceProvBid.setCurrencyPair(ccyPair);
        priceProvBid.setCurrency(bidCcy);
        priceProvBid.setTradingLimit(bidLimit);
        priceProvBid.setSpreadValue(bidSpread);
        priceProvBid.setFXRateConvention(stdQuoteConv);
        priceProvBid.setOwner(lpOrg);
        priceProvBid.setOrganization(fiOrganization);
        priceProvBid.setNamespace(lpOrg.getNamespace());
        priceProvBid.setRateSpreadOnOff(1);

        priceProvOffer.setBidOfferMode(2);
        priceProvOffer.setCurrencyPair(ccyPair);
        priceProvOffer.setCurrency(offerCcy);
        priceProvOffer.setTradingLimit(offerLimit);
        priceProvOffer.setSpreadValue(offerSpread);
        priceProvOffer.setFXRateConvention(stdQuoteConv);
        priceProvOffer.setOwner(lpOrg);
        priceProvOffer.setOrganization(fiOrganization);
        priceProvOffer.setNamespace(lpOrg.getNamespace());
        priceProvOffer.setRateSpreadOnOff(1);
      }

      // Modify and add some attributes, and add the remote functor to start the
      // price provisioning calculation

      HashMap<String, Object> propertiesMap = new HashMap<String, Object>(4);
      // The functor receives both organizations by GUID and the pair's two currencies as strings.
      // It is added to the transaction before tx.commit.
      propertiesMap.put("PROVIDER_ORGANIZATION", lpOrg.getGUID());
      propertiesMap.put("FI_ORGANIZATION", fiOrganization.getGUID());
      propertiesMap.put("BASE_CURRENCY", ccyPair.getBaseCurrency().toString());
      propertiesMap.put("VARIABLE_CURRENCY", ccyPair.getVariableCurrency().toString());

      tx.addRemoteFunctor(PriceProvisionFunctorC.class.getName(), propertiesMap);
      tx.commit();

    }
    catch (Exception e)
    {
      // Any failure prints its stack trace and fails with the message "insertPriceProvision",
      // which ends the calling test.
      e.printStackTrace();
      fail("insertPriceProvision");
    }
  }

}
