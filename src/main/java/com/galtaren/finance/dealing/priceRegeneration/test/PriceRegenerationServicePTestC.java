/*
 * Provides shared fixtures, builders and checks for tests of the price regeneration service, plus
 * two tests of its own. The constructor loads organizations "FI1" and "FI2", attaches two
 * in-memory legal entities and trading parties to each, registers the facades the service looks
 * up, and builds 25 regeneration parameter sets that it then sorts into overlapping groups. The
 * builders turn plain numbers into quotes, dealing prices, trades, rates and currency pairs. The
 * check methods compare each quote tier amount with a PriceRegeneration result. The event cache is
 * reached through getInstance and outlives a single test, so init must run before any rules are
 * applied. The numberOfTiers field and the isMultiTier hook decide both how quotes are built and
 * how they are checked.
 */
package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationFactory;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacadeC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationService;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationServiceC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTimerTask;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.math.MathUtil;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.test.PTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test base class whose fields are filled once per instance by the constructor and then read by
 * every test and helper; subclasses can change the tier layout through setNumberOfTiers and
 * isMultiTier.
 */
public class PriceRegenerationServicePTestC  extends PTestCaseC {
	static String name = "Price Regen Service Test";
	
	/**
	 * Dealing price names start with these prefixes; prepareQuoteDealingPrice writes them and
	 * getTier parses the tier number back out of them.
	 */
	static final String BID     				= "BID";
	static final String OFFER   				= "OFFER";
	static final String EURUSD  				= "EUR/USD";
	static final String EURGBP  				= "EUR/GBP";
	static final int    TIER_COUNT				= 3;
	
	/**
	 * Each entry is "BASE/VARIABLE" with exactly one slash, which is the form prepareCurrencyPair
	 * needs to split it; the tests use the first two entries as two distinct pairs.
	 */
	protected String[] currencyPairs            = { "EUR/CHF","EUR/CAD","EUR/AUD","EUR/NZD","EUR/JPY",
			                                        "EUR/NOK","EUR/SEK","USD/JPY","USD/CHF","USD/CAD",
			                                        "USD/NOK","USD/SEK","AUD/USD","USD/NZD","GBP/JPY",
			                                        "GBP/CHF","GBP/NOK","GBP/SEK","GBP/AUD","GBP/NZD",
			                                        "GBP/USD","JPY/CAD","JPY/CHF","JPY/NOK","JPY/SEK",
			                                        "CHF/CAD","CHF/SEK","CHF/NZD" };
	/**
	 * Computed once, from the configuration MBean's acceptance tolerance factor passed through
	 * MathUtil.pow10, when the field initializers run ahead of the constructor body.
	 */
	protected double acceptanceToleranceAmount  =  MathUtil.pow10(PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().getAcceptanceToleranceFactor());
	/**
	 * Codes handed to preparePriceRegenerationParameters: noRegen, noReplenish and replenish
	 * become the type; lowest and highest the regeneration model; noNetting, netting and
	 * indepedent the liquidity model. The same numbers are reused across these roles, so lowest
	 * and noReplenish are both 1.
	 */
	protected int    noRegen                    =  0,
			         replenish                  =  2,
			         noReplenish                =  1,
			         lowest                     =  1,
			         highest                    =  2,
			         netting                    =  1,
			         noNetting                  =  0,
			         indepedent                 =  2                       ;
    /**
     * One service instance serves every test on this object, so any state it holds carries from
     * one call to the next.
     */
    protected PriceRegenerationService svc       =  new PriceRegenerationServiceC();
	/**
	 * Captures the last PriceRegeneration it receives and counts calls; nothing in this class
	 * registers it, so a subclass test has to wire it in.
	 */
	protected TestRegenerationHandler handler    =  new TestRegenerationHandler(); 
	/**
	 * Each name spells out type, regeneration model, liquidity model and trigger. "Amt" sets are
	 * built with interval 0, frequency 2 and amount 2,000,000; "Interval" sets with interval 10,
	 * frequency 0 and amount 0.
	 */
	protected PriceRegenerationParameters noPrcRegen,
	                                      noReplenishLowestNoNettingAmt,    noReplenishLowestNoNettingInterval,
	                                      noReplenishLowestNettingAmt,      noReplenishLowestNettingInterval,
	                                      noReplenishLowestIndependentAmt,  noReplenishLowestIndependentInterval,
	                                      noReplenishHighestNoNettingAmt,   noReplenishHighestNoNettingInterval,
	                                      noReplenishHighestNettingAmt,     noReplenishHighestNettingInterval,
	                                      noReplenishHighestIndependentAmt, noReplenishHighestIndependentInterval,
	                                      replenishLowestNoNettingAmt,      replenishLowestNoNettingInterval,
	                                      replenishLowestNettingAmt,        replenishLowestNettingInterval,
	                                      replenishLowestIndependentAmt,    replenishLowestIndependentInterval,
	                                      replenishHighestNoNettingAmt,     replenishHighestNoNettingInterval,   
	                                      replenishHighestNettingAmt,       replenishHighestNettingInterval,
	                                      replenishHighestIndependentAmt,   replenishHighestIndependentInterval ;
	
	/**
	 * The same parameter objects belong to several groups at once, so a change made to one object
	 * through any group is seen through all of them.
	 */
	protected Set<PriceRegenerationParameters> regenParams, replenishRegenParams,noReplenishRegenParams;
	protected List<PriceRegenerationParameters> nettingRegenParams, noNettingRegenParams, independentRegenParams;
	protected List<PriceRegenerationParameters> nettingReplenishParams, noNettingReplenishParams, independentReplenishParams ;
	protected List<PriceRegenerationParameters> nettingNoReplenishParams, noNettingNoReplenishParams, independentNoReplenishParams ;
	protected List<PriceRegenerationParameters> lowestReplenishParams, lowestNoReplenishParams, highestReplenishParams, highestNoReplenishParams;
	protected List<PriceRegenerationParameters> lowestParams, highestParams ;
	protected List<PriceRegenerationParameters> fixedAmountReplenishParams, fixedTimeReplenishParams;
	/**
	 * All eight party references start as null and are replaced by fresh, unsaved objects in the
	 * constructor.
	 */
	protected TradingParty org1Tp1= null, org1Tp2= null, org2Tp1= null, org2Tp2= null;;
	protected LegalEntity org1Le1= null, org1Le2= null, org2Le1= null, org2Le2= null;
	protected Organization org1= null, org2 = null;
	/**
	 * Defaults picked up by the constructor's parameter sets and by prepareQuote; numberOfTiers
	 * stays at 3 unless setNumberOfTiers changes it.
	 */
	protected int interval = 10,amount = 2000000, frequency = 2, numberOfTiers = 3;
	
	/**
	 * Builds every fixture in a fixed order: parties first, then the facade registrations, then
	 * the parameter sets, and last the groups that refer to those sets.
	 */
	public PriceRegenerationServicePTestC(String name) {
		 super(name);
		 // Only the two organizations are read by short name; if either entity is absent, the
		 // setter calls below are made on a null reference.
		 org1 = (Organization) new ReadNamedEntityC().execute( OrganizationC.class, "FI1" );
         org2 = (Organization) new ReadNamedEntityC().execute( OrganizationC.class, "FI2" );
         // Each legal entity and trading party is created in memory with a short name and an
         // owning organization; the cache tests later look events up by these short names.
         org1Le1 = new LegalEntityC();
         org1Le1.setShortName("Test1Le1");
         org1Le1.setOrganization(org1);
         org1Le2 = new LegalEntityC();
         org1Le2.setShortName("Test1Le2");
         org1Le2.setOrganization(org1);
         org2Le1 = new LegalEntityC();
         org2Le1.setShortName("Test2Le1");
         org2Le1.setOrganization(org2);
         org2Le2 = new LegalEntityC();
         org2Le2.setShortName("Test2Le2");
         org2Le2.setOrganization(org2);

         org1Tp1 = new TradingPartyC();
         org1Tp1.setShortName("Test1Tp1");
         org1Tp1.setOrganization(org1);
         org1Tp1.setLegalEntity(org1Le1);
         org1Tp2 = new TradingPartyC();
         org1Tp2.setShortName("Test1Tp2");
         org1Tp2.setOrganization(org1);
         org1Tp2.setLegalEntity(org1Le2);

         org2Tp1 = new TradingPartyC();
         org2Tp1.setShortName("Test2Tp1");
         org2Tp1.setOrganization(org2);
         org2Tp1.setLegalEntity(org2Le1);
         org2Tp2 = new TradingPartyC();
         org2Tp2.setShortName("Test2Tp2");
         org2Tp2.setOrganization(org2);
         org2Tp2.setLegalEntity(org2Le2);

      
         // The facade named here must match the name used in getPriceRegenerationParametersFacade;
         // the trade state facade is registered for Trade objects.
         FacadeFactory.setFacade( "PRICE_REGENERATION_PARAMETERS_FACADE", PriceRegenerationParameters.class, PriceRegenerationParametersFacadeC.class );
         FacadeFactory.setFacade( "TradeStateFacade", Trade.class, TradeStateFacadeC.class );
         // noPrcRegen is the only set with type noRegen; it still carries interval 10 and
         // frequency 2, but its amount is 0.
         noPrcRegen                             = preparePriceRegenerationParameters("noPrcRegen",                                noRegen,      lowest,   noNetting, interval, frequency, 0);
         // Amount-triggered variant: interval is 0, while frequency and the 2,000,000 amount are
         // set.
         noReplenishLowestNoNettingAmt          = preparePriceRegenerationParameters("noReplenishLowestNoNettingAmt",             noReplenish,  lowest,   noNetting, 0       , frequency, amount);
         // Time-triggered variant: the 10 interval is set, while frequency and amount are 0; every
         // "Interval" line below follows the same pattern.
         noReplenishLowestNoNettingInterval     = preparePriceRegenerationParameters("noReplenishLowestNoNettingInterval",        noReplenish,  lowest,   noNetting, interval, 0       , 0);
         noReplenishLowestNettingAmt            = preparePriceRegenerationParameters("noReplenishLowestNettingAmt",               noReplenish,  lowest,   netting  , 0       , frequency, amount);
         noReplenishLowestNettingInterval       = preparePriceRegenerationParameters("noReplenishLowestNettingInterval",          noReplenish,  lowest,   netting  , interval, 0       , 0);
         noReplenishLowestIndependentAmt        = preparePriceRegenerationParameters("noReplenishLowestIndependentAmt",           noReplenish,  lowest,   indepedent, 0       , frequency, amount);
         noReplenishLowestIndependentInterval   = preparePriceRegenerationParameters("noReplenishLowestIndependentInterval",      noReplenish,  lowest,   indepedent, interval, 0       , 0);
         noReplenishHighestNoNettingAmt         = preparePriceRegenerationParameters("noReplenishHighestNoNettingAmt",            noReplenish,  highest,  noNetting, 0       , frequency, amount);
         noReplenishHighestNoNettingInterval    = preparePriceRegenerationParameters("noReplenishHighestNoNettingInterval",       noReplenish,  highest,  noNetting, interval, 0       , 0);
         noReplenishHighestNettingAmt           = preparePriceRegenerationParameters("noReplenishHighestNettingAmt",              noReplenish,  highest,  netting  , 0       , frequency, amount);
         noReplenishHighestNettingInterval      = preparePriceRegenerationParameters("noReplenishHighestNettingInterval",         noReplenish,  highest,  netting  , interval, 0       , 0);
         noReplenishHighestIndependentAmt       = preparePriceRegenerationParameters("noReplenishHighestIndependentAmt",          noReplenish,  highest,  indepedent, 0  , frequency, amount);
         noReplenishHighestIndependentInterval  = preparePriceRegenerationParameters("noReplenishHighestIndependentInterval",     noReplenish,  highest,  indepedent, interval, 0     , 0);
         replenishLowestNoNettingAmt            = preparePriceRegenerationParameters("replenishLowestNoNettingAmt",               replenish,  lowest,   noNetting, 0     ,  frequency, amount);
         replenishLowestNoNettingInterval       = preparePriceRegenerationParameters("replenishLowestNoNettingInterval",          replenish,  lowest,   noNetting, interval, 0       , 0);
         replenishLowestNettingAmt              = preparePriceRegenerationParameters("replenishLowestNettingAmt",                 replenish,  lowest,   netting  , 0      , frequency, amount);
         replenishLowestNettingInterval         = preparePriceRegenerationParameters("replenishLowestNettingInterval",            replenish,  lowest,   netting  , interval, 0       , 0);
         replenishLowestIndependentAmt          = preparePriceRegenerationParameters("replenishLowestIndependentAmt",             replenish,  lowest,   indepedent, 0 , frequency, amount);
         replenishLowestIndependentInterval     = preparePriceRegenerationParameters("replenishLowestIndependentInterval",        replenish,  lowest,   indepedent, interval, 0       , 0);
         replenishHighestNoNettingAmt           = preparePriceRegenerationParameters("replenishHighestNoNettingAmt",              replenish,  highest,  noNetting, 0, frequency, amount);
         replenishHighestNoNettingInterval      = preparePriceRegenerationParameters("replenishHighestNoNettingInterval",         replenish,  highest,  noNetting, interval, 0       , 0);
         replenishHighestNettingAmt             = preparePriceRegenerationParameters("replenishHighestNettingAmt",                replenish,  highest,  netting  , 0, frequency, amount);
         replenishHighestNettingInterval        = preparePriceRegenerationParameters("replenishHighestNettingInterval",           replenish,  highest,  netting  , interval, 0       , 0);
         replenishHighestIndependentAmt         = preparePriceRegenerationParameters("replenishHighestIndependentAmt",            replenish,  highest,  indepedent, 0, frequency, amount);
         replenishHighestIndependentInterval    = preparePriceRegenerationParameters("replenishHighestIndependentInterval",       replenish,  highest,  indepedent, interval, 0      , 0);
         
         // The sizes given here are only initial capacities, and the sets and lists grow as
         // needed. regenParams ends up holding noPrcRegen plus the 24 replenish and no-replenish
         // variants.
         regenParams = new HashSet<PriceRegenerationParameters>(20);
         replenishRegenParams = new HashSet<PriceRegenerationParameters>(12);
         noReplenishRegenParams = new HashSet<PriceRegenerationParameters>(12);
         nettingRegenParams = new ArrayList<PriceRegenerationParameters>(8);
         noNettingRegenParams = new ArrayList<PriceRegenerationParameters>(8);
         independentRegenParams = new ArrayList<PriceRegenerationParameters>(8);
         nettingReplenishParams = new ArrayList<PriceRegenerationParameters>(4);
         noNettingReplenishParams = new ArrayList<PriceRegenerationParameters>(4);
         independentReplenishParams = new ArrayList<PriceRegenerationParameters>(4);
         nettingNoReplenishParams = new ArrayList<PriceRegenerationParameters>(4);
         noNettingNoReplenishParams = new ArrayList<PriceRegenerationParameters>(4);
         independentNoReplenishParams = new ArrayList<PriceRegenerationParameters>(4);
         lowestReplenishParams = new ArrayList<PriceRegenerationParameters>(6);
         lowestNoReplenishParams = new ArrayList<PriceRegenerationParameters>(6);
         highestReplenishParams = new ArrayList<PriceRegenerationParameters>(6);
         highestNoReplenishParams = new ArrayList<PriceRegenerationParameters>(6);
         lowestParams = new ArrayList<PriceRegenerationParameters>(12);
         highestParams = new ArrayList<PriceRegenerationParameters>(12);
         fixedAmountReplenishParams = new ArrayList<PriceRegenerationParameters>(6);
         fixedTimeReplenishParams = new ArrayList<PriceRegenerationParameters>(6);
         // Fixed-amount and fixed-time groups hold only replenishing sets, with six in each:
         // lowest and highest, each crossed with netting, no netting and independent.
         fixedAmountReplenishParams.add(replenishLowestNettingAmt);
         fixedAmountReplenishParams.add(replenishLowestNoNettingAmt);
         fixedAmountReplenishParams.add(replenishLowestIndependentAmt);
         fixedAmountReplenishParams.add(replenishHighestNettingAmt);
         fixedAmountReplenishParams.add(replenishHighestNoNettingAmt);
         fixedAmountReplenishParams.add(replenishHighestIndependentAmt);
         fixedTimeReplenishParams.add(replenishLowestNettingInterval);
         fixedTimeReplenishParams.add(replenishLowestNoNettingInterval);
         fixedTimeReplenishParams.add(replenishLowestIndependentInterval);
         fixedTimeReplenishParams.add(replenishHighestNettingInterval);
         fixedTimeReplenishParams.add(replenishHighestNoNettingInterval);
         fixedTimeReplenishParams.add(replenishHighestIndependentInterval);
         
         // Lowest and highest groups are each split by replenish mode first; the combined
         // lowestParams and highestParams lists are built below from these.
         lowestReplenishParams.add(replenishLowestNettingAmt);
         lowestReplenishParams.add(replenishLowestNettingInterval);
         lowestReplenishParams.add(replenishLowestNoNettingAmt);
         lowestReplenishParams.add(replenishLowestNoNettingInterval);
         lowestReplenishParams.add(replenishLowestIndependentAmt);
         lowestReplenishParams.add(replenishLowestIndependentInterval);
         lowestNoReplenishParams.add(noReplenishLowestNettingAmt);
         lowestNoReplenishParams.add(noReplenishLowestNettingInterval);
         lowestNoReplenishParams.add(noReplenishLowestNoNettingAmt);
         lowestNoReplenishParams.add(noReplenishLowestNoNettingInterval);
         lowestNoReplenishParams.add(noReplenishLowestIndependentAmt);
         lowestNoReplenishParams.add(noReplenishLowestIndependentInterval);
         highestReplenishParams.add(replenishHighestNettingAmt);
         highestReplenishParams.add(replenishHighestNettingInterval);
         highestReplenishParams.add(replenishHighestNoNettingAmt);
         highestReplenishParams.add(replenishHighestNoNettingInterval);
         highestReplenishParams.add(replenishHighestIndependentAmt);
         highestReplenishParams.add(replenishHighestIndependentInterval);
         highestNoReplenishParams.add(noReplenishHighestNettingAmt);
         highestNoReplenishParams.add(noReplenishHighestNettingInterval);
         highestNoReplenishParams.add(noReplenishHighestNoNettingAmt);
         highestNoReplenishParams.add(noReplenishHighestNoNettingInterval);
         highestNoReplenishParams.add(noReplenishHighestIndependentAmt);
         highestNoReplenishParams.add(noReplenishHighestIndependentInterval); 
         // Replenishing sets are added before non-replenishing ones, so the first six entries of
         // lowestParams and of highestParams are the replenishing variants.
         lowestParams.addAll(lowestReplenishParams);
         lowestParams.addAll(lowestNoReplenishParams);
         highestParams.addAll(highestReplenishParams);
         highestParams.addAll(highestNoReplenishParams);
         
         noReplenishRegenParams.add(noReplenishLowestNoNettingAmt);
         noReplenishRegenParams.add(noReplenishLowestNoNettingInterval);
         noReplenishRegenParams.add(noReplenishLowestNettingAmt);
         noReplenishRegenParams.add(noReplenishLowestNettingInterval);
         noReplenishRegenParams.add(noReplenishLowestIndependentAmt);
         noReplenishRegenParams.add(noReplenishLowestIndependentInterval);
         noReplenishRegenParams.add(noReplenishHighestNoNettingAmt);
         noReplenishRegenParams.add(noReplenishHighestNoNettingInterval);
         noReplenishRegenParams.add(noReplenishHighestNettingAmt);
         noReplenishRegenParams.add(noReplenishHighestNettingInterval);
         noReplenishRegenParams.add(noReplenishHighestIndependentAmt);
         noReplenishRegenParams.add(noReplenishHighestIndependentInterval);

         replenishRegenParams.add(replenishLowestNoNettingAmt);
         replenishRegenParams.add(replenishLowestNoNettingInterval);
         replenishRegenParams.add(replenishLowestNettingAmt);
         replenishRegenParams.add(replenishLowestNettingInterval);
         replenishRegenParams.add(replenishLowestIndependentAmt);
         replenishRegenParams.add(replenishLowestIndependentInterval);
         replenishRegenParams.add(replenishHighestNoNettingAmt);
         replenishRegenParams.add(replenishHighestNoNettingInterval);
         replenishRegenParams.add(replenishHighestNettingAmt);
         replenishRegenParams.add(replenishHighestNettingInterval);
         replenishRegenParams.add(replenishHighestIndependentAmt);
         replenishRegenParams.add(replenishHighestIndependentInterval);
        
         // noPrcRegen is only ever in regenParams; none of the model-specific groups contain it.
         regenParams.add(noPrcRegen);
         regenParams.addAll(noReplenishRegenParams);
         regenParams.addAll(replenishRegenParams);
        
         // Each liquidity-model group holds four sets, made of lowest and highest crossed with
         // amount and interval triggers.
         nettingReplenishParams.add(replenishLowestNettingAmt);
         nettingReplenishParams.add(replenishLowestNettingInterval);
         nettingReplenishParams.add(replenishHighestNettingAmt);
         nettingReplenishParams.add(replenishHighestNettingInterval);
         noNettingReplenishParams.add(replenishLowestNoNettingAmt);
         noNettingReplenishParams.add(replenishLowestNoNettingInterval);
         noNettingReplenishParams.add(replenishHighestNoNettingAmt);
         noNettingReplenishParams.add(replenishHighestNoNettingInterval);
         independentReplenishParams.add(replenishLowestIndependentAmt);
         independentReplenishParams.add(replenishLowestIndependentInterval);
         independentReplenishParams.add(replenishHighestIndependentAmt);
         independentReplenishParams.add(replenishHighestIndependentInterval);
         nettingNoReplenishParams.add(noReplenishLowestNettingAmt);
         nettingNoReplenishParams.add(noReplenishLowestNettingInterval);
         nettingNoReplenishParams.add(noReplenishHighestNettingAmt);
         nettingNoReplenishParams.add(noReplenishHighestNettingInterval);
         noNettingNoReplenishParams.add(noReplenishLowestNoNettingAmt);
         noNettingNoReplenishParams.add(noReplenishLowestNoNettingInterval);
         noNettingNoReplenishParams.add(noReplenishHighestNoNettingAmt);
         noNettingNoReplenishParams.add(noReplenishHighestNoNettingInterval);
         independentNoReplenishParams.add(noReplenishLowestIndependentAmt);
         independentNoReplenishParams.add(noReplenishLowestIndependentInterval);
         independentNoReplenishParams.add(noReplenishHighestIndependentAmt);
         independentNoReplenishParams.add(noReplenishHighestIndependentInterval);
         
         // Replenishing sets are placed first, then non-replenishing ones, giving eight entries
         // per liquidity model.
         nettingRegenParams.addAll(nettingReplenishParams);
         nettingRegenParams.addAll(nettingNoReplenishParams);
         noNettingRegenParams.addAll(noNettingReplenishParams);
         noNettingRegenParams.addAll(noNettingNoReplenishParams);
         independentRegenParams.addAll(independentReplenishParams);
         independentRegenParams.addAll(independentNoReplenishParams);
         
	}

   /**
    * Builds a quote with one bid and one offer dealing price per tier, each carrying its tier
    * limit as the dealt amount. With the default 3 tiers and single-tier mode, a bid tier-one
    * limit of 1000 gives bid amounts 1000, 2000 and 3000.
    */
   protected Quote prepareQuote(Organization org,String ccyPair,double bidTier1Limit,double offerTier1Limit) {
   	  Quote quote = DealingFactory.newQuote();
      quote.setDisplayKey(ccyPair);
      quote.setOrganization(org);
      Collection<FXLegDealingPrice> col = new ArrayList<FXLegDealingPrice>(10);
      // The loop runs over numberOfTiers, so a call to setNumberOfTiers before this changes how
      // many dealing prices are created.
      for(int i = 0; i< this.numberOfTiers ; i++){
    	  // Multi-tier mode gives multipliers 1, 3 and 6 for tiers 0, 1 and 2, because i*3 is 0 at
    	  // tier 0 and falls back to 1; single-tier mode gives 1, 2 and 3. The two branches of the
    	  // bid and offer ternaries below compute the same value.
    	  int multiplier  = isMultiTier() ? ( i*3 !=0 ? i*3 : 1) : i+1;
    	  double bidTierLimit = isMultiTier() ?  bidTier1Limit*multiplier : bidTier1Limit*multiplier;
          // The price's name encodes its tier ("BID", "BID1", "BID2"), and getTier later parses
          // that name back into a number.
          FXLegDealingPrice bidDp = prepareQuoteDealingPrice(true,i,bidTierLimit,ccyPair);
          bidDp.setQuote(quote);
          bidDp.setGroupIndex(0);
          bidDp.setTier(i);
          col.add (bidDp);
	      double offerTierLimit = isMultiTier() ?  offerTier1Limit*multiplier : offerTier1Limit*multiplier;
          FXLegDealingPrice offerDp = prepareQuoteDealingPrice(false,i,offerTierLimit,ccyPair);
          offerDp.setQuote(quote);
          // checkQuoteAfterApplyingRegeneratedLimits tells the sides apart by group index: 0
          // counts as bid and any other value as offer.
          offerDp.setGroupIndex(1);
          offerDp.setTier(i);
          col.add(offerDp);
      }
      
      // Bid and offer prices are interleaved in the collection, one bid then one offer for each
      // tier.
      quote.setQuotePrices(col);
      return quote;
   }
      
   /**
    * Computes the same tier limits as prepareQuote but returns them as arrays, index 0 for bid and
    * 1 for offer, with one entry per tier. In single-tier mode an offer tier-one limit of 5000
    * yields 5000, 10000 and 15000.
    */
   protected double[][] prepareQuoteLimits(double bidTier1Limit,double offerTier1Limit) {
	   double[] bidLimits = new double[this.numberOfTiers];
	   double[] offerLimits = new double[this.numberOfTiers];
	   for (int i=0; i<this.numberOfTiers; i++) {
	      int multiplier  = isMultiTier() ? ( i*3 !=0 ? i*3 : 1) : i+1;
    	  double bidTierLimit = isMultiTier() ?  bidTier1Limit*multiplier : bidTier1Limit*multiplier;
    	  bidLimits[i] = bidTierLimit;
	      double offerTierLimit = isMultiTier() ?  offerTier1Limit*multiplier : offerTier1Limit*multiplier;
          offerLimits[i] =   offerTierLimit;
	   }
	   double[][] limits = new double[2][];
	   limits[0] = bidLimits;
	   limits[1] = offerLimits;
	   return limits;
   }
   
// limits[0] = bid limits, limits[1] = offer limits
protected double[][] prepareQuoteLimits(double[] bidTier1Limits,double[] offerTier1Limits) {
		   // The caller's arrays are stored as they are, without copying, so any later change to
		   // them shows in the returned limits; their lengths set how many tiers
		   // checkQuoteLimitsAfterApplyingRegeneratedLimits compares.
		   double[][] limits = new double[2][];
		   limits[0] = bidTier1Limits;
		   limits[1] = offerTier1Limits;
		   return limits;
	   }

   
   /**
    * Creates one dealing price whose price element carries a bid rate and an offer rate for the
    * pair, each with no rate value set; only the name and the dealt amount vary with the
    * arguments.
    */
   protected FXLegDealingPrice prepareQuoteDealingPrice(boolean isBid,int tier, double amt, String ccyPair) {
   	  FXLegDealingPrice dp = FXDealingFactory.newFXLegDealingPrice();
	  FXDealingPriceElement fxDpe = FXDealingFactory.newFXDealingPriceElement();
	  FXPrice fxPrc = FXPriceFactory.newFXPrice();
	  // Each side gets its own FXRate object from prepareFXRate, so the bid and offer rates do not
	  // share one instance.
	  fxPrc.setBidFXRate( prepareFXRate(ccyPair) );
	  fxPrc.setOfferFXRate( prepareFXRate(ccyPair) );
	  fxDpe.setPrice(fxPrc);
	  dp.setPriceElement(fxDpe);
	  // Tier 0 keeps the bare prefix and higher tiers append the number, so tier 2 on the offer
	  // side becomes "OFFER2".
	  if(tier == 0)
		  dp.setName(isBid?BID:OFFER);
	  else
		  dp.setName((isBid?BID:OFFER)+tier);
	  // The dealt amount is the tier limit that the check methods later compare with the
	  // regenerated limit.
	  dp.setDealtAmount(amt);
	  return dp;
   }
	
   /**
    * Copies the arguments one by one into a new parameter object. The key becomes its display key,
    * which is what the handler prints when it logs.
    */
   protected PriceRegenerationParameters preparePriceRegenerationParameters(String key,int type, int regenModel, int liqModel, int interval, int frequency,double amt) {
	  PriceRegenerationParameters priceRegenParam = PriceRegenerationFactory.newPriceRegenerationParameters();
	  priceRegenParam.setAmount(amt);
	  priceRegenParam.setInterval(interval);
	  priceRegenParam.setFrequency(frequency);
	  priceRegenParam.setLiquidityModel(liqModel);
	  priceRegenParam.setRegenerationModel(regenModel);
	  priceRegenParam.setType(type);
	  priceRegenParam.setDisplayKey(key);
	  return priceRegenParam;
   }
	
   /**
    * Builds an in-memory single-leg trade in which the same trading party is set as both
    * counterparties. Its rate carries only the currency pair, and currency1 is the base currency.
    */
   protected FXSingleLeg prepareTrade(double amt, boolean isBid,String ccyPair, Organization org, TradingParty tp) {
       FXSingleLeg singleLeg = FXFactory.newFXSingleLeg () ; 
       singleLeg.setOrganization(org);
       singleLeg.setCounterpartyB ( tp ) ;
       // Counterparty A and counterparty B are deliberately set to the same trading party.
       singleLeg.setCounterpartyA ( tp );
       FXLeg fxLeg = singleLeg.getFXLeg ();
       FXPaymentParameters fxPmt = FXFactory.newFXPaymentParameters () ;
       fxPmt.setCurrency1Amount (amt) ;
       // The flag is inverted, so a trade on the bid side has buyingCurrency1 false and a trade on
       // the offer side has it true.
       fxPmt.setBuyingCurrency1( !isBid ) ;
       fxLeg.setFXPayment ( fxPmt ) ;
       fxPmt.setFXRate(prepareFXRate(ccyPair));

   
       // Currency1 and currency2 are read from the rate, so this must come after setFXRate; called
       // earlier, getFXRate would not yet return this pair's rate.
       fxPmt.setCurrency1( fxPmt.getFXRate().getBaseCurrency() ) ;
       fxPmt.setCurrency2( fxPmt.getFXRate().getVariableCurrency() ) ;
       WorkflowStateMap wm = WorkflowFactory.newWorkflowStateMap();
       singleLeg.setWorkflowStateMap(wm);
       return singleLeg;
   }   
   /**
    * Same as the shorter overload, but lets the caller choose which currency is dealt and fixes
    * the rate at acceptedRate. When isDealtCcy1 is false, currency1 is the variable currency and
    * currency2 is the base.
    */
   protected FXSingleLeg prepareTrade(double amt, boolean isBid,String ccyPair, Organization org, TradingParty tp,boolean isDealtCcy1,double acceptedRate) {
       FXSingleLeg singleLeg = FXFactory.newFXSingleLeg () ; 
       singleLeg.setOrganization(org);
       singleLeg.setCounterpartyB ( tp ) ;
       singleLeg.setCounterpartyA ( tp );
       FXLeg fxLeg = singleLeg.getFXLeg ();
       FXPaymentParameters fxPmt = FXFactory.newFXPaymentParameters () ;
       fxPmt.setCurrency1Amount (amt) ;
       fxPmt.setBuyingCurrency1( !isBid ) ;
       fxLeg.setFXPayment ( fxPmt ) ;
       fxPmt.setFXRate(prepareFXRate(ccyPair));
       // The swap follows isDealtCcy1: with "EUR/USD" and false, currency1 is USD and currency2 is
       // EUR.
       fxPmt.setCurrency1(isDealtCcy1 ? fxPmt.getFXRate().getBaseCurrency():fxPmt.getFXRate().getVariableCurrency()) ;
       fxPmt.setCurrency2(isDealtCcy1 ? fxPmt.getFXRate().getVariableCurrency():fxPmt.getFXRate().getBaseCurrency()) ;
       // This overload is the only place that writes a rate value; every other rate built here has
       // only its currency pair set.
       fxPmt.getFXRate().setRate(acceptedRate);
       fxPmt.setDealtCurrency1(isDealtCcy1);
       WorkflowStateMap wm = WorkflowFactory.newWorkflowStateMap();
       singleLeg.setWorkflowStateMap(wm);
       return singleLeg;
   }
    
 

   /**
    * Returns a rate that holds just the currency pair parsed from the string.
    */
   protected FXRate prepareFXRate(String ccyPair) {
      FXRate fxRate = FXFactory.newFXRate();
      CurrencyPair currencyPair = prepareCurrencyPair(ccyPair);
      fxRate.setCurrencyPair(currencyPair);
      return fxRate;
   }
	
   /**
    * Splits the pair string at its first slash and looks up each side, so "EUR/GBP" gives EUR as
    * the base and GBP as the variable currency.
    */
   protected CurrencyPair prepareCurrencyPair(String ccyPair) {
	  // A string with no slash makes indexOf return -1, and substring(0, -1) then throws
	  // StringIndexOutOfBoundsException.
	  Currency baseCcy = CurrencyFactory.getCurrency(ccyPair.substring(0, ccyPair.indexOf('/')));
	  Currency varCcy =  CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/') + 1));
	  return CurrencyFactory.newCurrenyPair(baseCcy,varCcy);
   }
   
   
    /**
     * Blocks the calling thread for the given number of milliseconds and logs before and after the
     * sleep.
     */
    protected void sleepFor(long interval) {
    	try {
    		log("Sleeping for "+interval);
    		Thread.sleep(interval);
    		log("Finished Sleeping for "+interval);
    	} catch (Exception e) {
    		// An exception, including an interruption, is printed and not rethrown, so the caller
    		// carries on as if the full interval had passed.
    		e.printStackTrace();
    	}
    }
    /**
     * Works only because the constructor registered this facade name for
     * PriceRegenerationParameters; the cast assumes the registered class implements
     * PriceRegenerationParametersFacade.
     */
    protected PriceRegenerationParametersFacade getPriceRegenerationParametersFacade(PriceRegenerationParameters prcRegenParam) {
    	PriceRegenerationParametersFacade prcRegenParamFacade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade( "PRICE_REGENERATION_PARAMETERS_FACADE" );
		return prcRegenParamFacade;
	}
    
    /**
     * Cancels the bid, offer and rapid-fire timer tasks of every cached event and then empties the
     * cache. The cache comes from getInstance and is shared by every test, so each test should
     * call this first to avoid finding events left behind by an earlier one.
     */
    protected void init() {
		Collection<PriceRegenerationEvent> allEvents = PriceRegenerationEventCacheC.getInstance().getAllPriceRegenerationEvents();
		// A null or empty collection skips the cancelling loop, but the cache is still cleared
		// below.
		if (allEvents != null && !allEvents.isEmpty()) {
			for (PriceRegenerationEvent event : allEvents) {
				PriceRegenerationTimerTask bidTimer = event.getBidPriceRegenerationTimerTask();
				if (bidTimer != null)
					bidTimer.cancel();
				
				PriceRegenerationTimerTask offerTimer = event.getOfferPriceRegenerationTimerTask();
				if (offerTimer != null)
					offerTimer.cancel();
				
				PriceRegenerationTimerTask rapidFireTimer = event.getRapidFireTimerTask();
				if (rapidFireTimer != null)
					rapidFireTimer.cancel();
			}
		}
		// Removal happens only after every timer has been cancelled, while the events and their
		// tasks can still be reached through the cache.
		PriceRegenerationEventCacheC.getInstance().removeAllEvents();
	}
    /**
     * Takes effect only for quotes and limit arrays built after the call.
     */
    protected void setNumberOfTiers(int tiers) {
    	this.numberOfTiers = tiers;
    }
    
    /**
     * Returns false here. A subclass that returns true switches prepareQuote to the 1, 3, 6
     * multipliers and makes both check methods compare the overall limit with the last tier amount
     * instead of the total.
     */
    protected boolean isMultiTier() {
		return false;
	}
    
    /**
     * Returns true only when every dealing price's amount is within 0.001 of the regenerated limit
     * for its tier and side, and the overall bid and offer limits match as well. A mismatch sets
     * result to false but does not stop the loop, so every price is still examined.
     */
    protected boolean checkQuoteAfterApplyingRegeneratedLimits(Quote quote,PriceRegeneration prcRegen) {
    	boolean result = true;
    	Collection quotePrices = quote.getQuotePrices();
    	double bidQuoteLimit=0;
    	double totalBidQuoteLimit=0;
    	double offerQuoteLimit=0,totalOfferQuoteLimit=0;
    	for (int index =0 ;index<quotePrices.size();index++) {
			// Relies on the collection returning its elements in the same order on each toArray
			// call, because the array is rebuilt for each index.
			FXLegDealingPrice fxDp = (FXLegDealingPrice)quotePrices.toArray()[index];
			// Only group index 0 counts as bid; every other index is treated as offer.
			boolean isBid = fxDp.getGroupIndex() == 0 ? true:false;
			// Derives the tier from the price's name, not from its stored tier field.
			int tier = getTier(fxDp,isBid);
			double tierLimit = isBid ? prcRegen.getBidTierLimit(tier) : prcRegen.getOfferTierLimit(tier);
			if (isBid) {
				bidQuoteLimit = fxDp.getDealtAmount();
				totalBidQuoteLimit+=bidQuoteLimit;
			} else {
				offerQuoteLimit = fxDp.getDealtAmount();
				totalOfferQuoteLimit +=offerQuoteLimit;
			}
			
			// Limits are doubles, so an absolute tolerance of 0.001 is used instead of exact
			// equality.
			if (Math.abs(tierLimit-fxDp.getDealtAmount()) >0.001) {
				result = false;
			}
		}
    	// In multi-tier mode the overall limit is compared with the last amount seen on each side.
    	// That matches when the regeneration holds cumulative tier limits, as
    	// preparePriceRegeneration builds them, and the last price visited is the top tier.
    	if (isMultiTier()) {
			if (Math.abs(prcRegen.getBidLimit()-bidQuoteLimit) >0.001 || Math.abs(prcRegen.getOfferLimit() - offerQuoteLimit)>0.001) {
				result=false;
			}
    	} else {
			// In single-tier mode the overall limit must equal the sum over tiers, so bid tiers of
			// 1000, 2000 and 3000 need a bid limit of 6000.
			if (Math.abs(prcRegen.getBidLimit()-totalBidQuoteLimit) >0.001 || Math.abs(prcRegen.getOfferLimit() - totalOfferQuoteLimit)>0.001) {
				result=false;
			}
    	}
    	// Returns false if any tier or any total failed, even when later comparisons passed.
    	return result;
	
    }

    /**
     * Performs the same checks as checkQuoteAfterApplyingRegeneratedLimits, but on plain arrays in
     * which the array index is the tier number. Bid and offer arrays are walked separately, so
     * they may differ in length.
     */
    protected boolean checkQuoteLimitsAfterApplyingRegeneratedLimits(double[][] limits,PriceRegeneration prcRegen) {
    	boolean result = true;
    	double[] bidLimits = limits[0];
    	double[] offerLimits = limits[1];
    	double bidQuoteLimit=0;
    	double totalBidQuoteLimit=0;
    	double offerQuoteLimit=0,totalOfferQuoteLimit=0,tierLimit=0;
    	// Tier limits are requested for every index, so the regeneration must hold at least as
    	// many bid tiers as the array.
    	for (int i=0;i<bidLimits.length;i++) {
			bidQuoteLimit = bidLimits[i];
			totalBidQuoteLimit+=bidQuoteLimit;
			tierLimit = prcRegen.getBidTierLimit(i);
			if (Math.abs(tierLimit-bidLimits[i]) >0.001) {
				result = false;
			}
		}
    	for (int i=0;i<offerLimits.length;i++) {
			offerQuoteLimit = offerLimits[i];
			totalOfferQuoteLimit+=offerQuoteLimit;
			tierLimit = prcRegen.getOfferTierLimit(i);
			if (Math.abs(tierLimit-offerLimits[i]) >0.001) {
				result = false;
			}
		}
    	// In multi-tier mode the value compared is the last element of each array; in single-tier
    	// mode it is the sum of all elements.
    	if (isMultiTier()) {
			if (Math.abs(prcRegen.getBidLimit()-bidQuoteLimit) >0.001 || Math.abs(prcRegen.getOfferLimit() - offerQuoteLimit)>0.001) {
				result=false;
			}
    	} else {
			if (Math.abs(prcRegen.getBidLimit()-totalBidQuoteLimit) >0.001 || Math.abs(prcRegen.getOfferLimit() - totalOfferQuoteLimit)>0.001) {
				result=false;
			}
    	}
    	return result;
	
    }

   
    /**
     * Reverses the naming used by prepareQuoteDealingPrice: "BID" or "OFFER" gives 0, and "BID2"
     * gives 2.
     */
    protected int getTier(FXLegDealingPrice dp,boolean isBid) {
    	int tier = 0;
    	String dpName = dp.getName();
    	if (isBid) {
    		if (dpName.equals(BID)) {
    			tier  = 0;
    		} else {
    			// Everything after the prefix must be an integer, otherwise Integer.parseInt
    			// throws NumberFormatException. A null name makes the equals call above throw
    			// before this point.
    			tier = Integer.parseInt(dpName.substring(BID.length()));
    		}
    	} else {
    		if (dpName.equals(OFFER)) {
    			tier = 0;
    		} else {
    			tier = Integer.parseInt(dpName.substring(OFFER.length()));
    		}
    	}
    	return tier;
    }
	// ################# HELPER INNER CLASS ##################

	protected class TestRegenerationHandler implements MessageHandler {
		/**
		 * Set by the test before messages arrive; handle reads its display key when info logging
		 * is on.
		 */
		private PriceRegenerationParameters prcRegenParam = null; 
		private PriceRegeneration prcRegen = null;
		/**
		 * Only ever increases, so a test compares it before and after an action to count how many
		 * messages were handled.
		 */
		private int invocations = 0;
		
		public PriceRegeneration getPriceRegeneration() {
			return prcRegen;
		}
		
		public int getHandlerInvocations() {
			return invocations;
		}
		
		public void setPriceRegenerationParameters(PriceRegenerationParameters aPrcRegenParam) {
			prcRegenParam = aPrcRegenParam;
		}
		
		public PriceRegenerationParameters getPriceRegenerationParameters() {
			return prcRegenParam;
		}
		
		/**
		 * Expects a WorkflowMessage whose object is a PriceRegeneration, and any other message
		 * fails with ClassCastException. Each call replaces the stored regeneration, so only the
		 * latest one is kept.
		 */
		public Message handle(Message msg) {
			WorkflowMessage wm = (WorkflowMessage) msg;
			PriceRegeneration priceRegen = (PriceRegeneration) wm.getObject();
			prcRegen = priceRegen;
			invocations++;
			// With info logging enabled, setPriceRegenerationParameters must have been called
			// first, because the display key is read from prcRegenParam.
			if(log.isInfoEnabled()){
				log.info("TestRegenerationHandler.handle.INFO : handler invocation. Invocation No : " + invocations + " PriceRegeneration : " + priceRegen + " PrcRegenParam : " + prcRegenParam.getDisplayKey() );
			}
			
			// Returns no reply message to the sender.
			return null;
		}

	}
	/**
	 * Checks that each removal call on the event cache affects only its own scope: all events of
	 * one provider, all events of one trading party under one provider, or a single currency pair.
	 * Events are looked up by provider short name, trading party short name and currency pair.
	 */
	public void testRemovePriceRegenerationEvent() {
		try {
			init();
			String ccyPair = currencyPairs[0], ccyPair1 = currencyPairs[1];
			
			// The two organizations get different trigger types, org1 by amount and org2 by
			// interval, both with highest regeneration and independent liquidity.
			org1.setPriceRegenerationParameters(noReplenishHighestIndependentAmt);
			org2.setPriceRegenerationParameters(noReplenishHighestIndependentInterval);
			
			// The four quotes cover both organizations and both pairs, and each is applied for
			// org1Tp1 and org2Tp1, so the cache can hold up to eight events before any removal.
			Quote newQuote0 = prepareQuote(org1, ccyPair, 1000.00, 5000.00);
			// Passes this class's isMultiTier flag, so a subclass switches the service to
			// multi-tier mode simply by overriding it.
			svc.applyPriceRegenerationRules(newQuote0, org1Tp1,isMultiTier());
			svc.applyPriceRegenerationRules(newQuote0, org2Tp1,isMultiTier());
			
			Quote newQuote1 = prepareQuote(org1, ccyPair1, 1000.00, 5000.00);
			svc.applyPriceRegenerationRules(newQuote1, org1Tp1,isMultiTier());
			svc.applyPriceRegenerationRules(newQuote1, org2Tp1,isMultiTier());
			
			// Quotes from org2 use equal bid and offer tier-one limits of 1000, unlike org1's 1000
			// and 5000.
			Quote newQuote2 = prepareQuote(org2, ccyPair, 1000.00, 1000.00);
			svc.applyPriceRegenerationRules(newQuote2, org1Tp1,isMultiTier());
			svc.applyPriceRegenerationRules(newQuote2, org2Tp1,isMultiTier());
			
			Quote newQuote3 = prepareQuote(org2, ccyPair1, 1000.00, 1000.00);
			svc.applyPriceRegenerationRules(newQuote3, org1Tp1,isMultiTier());
			svc.applyPriceRegenerationRules(newQuote3, org2Tp1,isMultiTier());
		
			// Events are read back using the quote's organization as the provider key together
			// with the trading party's short name.
			PriceRegenerationEvent event1 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
			PriceRegenerationEvent event2 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org2.getShortName(), org2Tp1.getShortName(), ccyPair1);
			
			assertNotNull(event1);
			assertNotNull(event2);
			
			// Removing org1's provider events must leave org2's events in place.
			PriceRegenerationEventCacheC.getInstance().removeAllProviderEvents(org1.getShortName());
			event1 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
			event2 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org2.getShortName(), org2Tp1.getShortName(), ccyPair1);
			
			assertNull(event1);
			assertNotNull(event2);
			
			// Removes org2's events for trading party org1Tp1 only, so org2's events for org2Tp1
			// must survive.
			PriceRegenerationEventCacheC.getInstance().removeAllTradingPartyEvents(org2.getShortName(), org1Tp1.getShortName());
			event1 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org2.getShortName(), org2Tp1.getShortName(), ccyPair);
			event2 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org2.getShortName(), org1Tp1.getShortName(), ccyPair1);
			
			assertNotNull(event1);
			assertNull(event2);
			
			// Removes just one pair under org2 and org2Tp1, so the same provider and party still
			// have an event for the other pair.
			PriceRegenerationEventCacheC.getInstance().removeCurrencyPairEvent(org2.getShortName(), org2Tp1.getShortName(), ccyPair);
			event1 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org2.getShortName(), org2Tp1.getShortName(), ccyPair1);
			event2 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org2.getShortName(), org2Tp1.getShortName(), ccyPair);
			
			assertNotNull(event1);
			assertNull(event2);
		
		} catch (Exception e) {
			// Any exception fails the test after its stack trace is printed, and the assertions
			// above are not retried.
			e.printStackTrace();
			fail();
		}
	}
    /**
     * Builds a snapshot from an event that can be compared with a quote by the check methods. For
     * multi-tier events each tier limit becomes a running total, so bid tiers 1000, 3000 and 6000
     * are stored as 1000, 4000 and 10000.
     */
    protected PriceRegeneration preparePriceRegeneration(PriceRegenerationEvent event) {
    	// The copy is edited below, while the event's own available limits stay as they were.
    	PriceRegeneration prcRegen = event.getAvailableTradingLimits().copy();
    	
    	// for multi tier events, store accumulated tier limits
		if (event.isMultiTier()) {
			// The running totals are built from the event's original tier arrays, not from the
			// copy being overwritten.
			double bidLimit = 0;
			double[] bidTiers = event.getAvailableTradingLimits().getBidTiers();
			for (int index=0;index<bidTiers.length;index++) {
				bidLimit+=bidTiers[index];
				prcRegen.setTierLimit(index, bidLimit, true);
			}
			
			double offerLimit = 0;
			double[] offerTiers = event.getAvailableTradingLimits().getOfferTiers();
			for (int index=0;index<offerTiers.length;index++) {
				offerLimit+=offerTiers[index];
				prcRegen.setTierLimit(index, offerLimit, false);
			}
			
		}
    	// The pending regeneration count is the larger of the bid side's and the offer side's, so
    	// 2 bid and 3 offer pending gives 3.
    	prcRegen.setPendingRegenerations(Math.max(event.getBidPriceRegenerationEventParameters().getPendingRegenerations(), event.getOfferPriceRegenerationEventParameters().getPendingRegenerations()));
    	// The rapid-fire flag is copied as it stands at the moment of the call.
    	prcRegen.setRapidFirePeriod(event.isRapidFirePeriod());
    	
    	return prcRegen;
    }
    /**
     * Writes the message to standard output with a fixed marker prefix, so the test's own lines
     * stand out in the console.
     */
    public void log(String str) {
    	System.out.println("################### "+str);
    }
    
    /**
     * Checks splitting a key of the form provider:pair:party at its first and last colon.
     */
    public void testPriceRegenerationKeyExtraction() {
    	String lp  = "LP1",
    	       cp  = "EUR/USD",
    	       tp  = "FI2-le1",
    	       key = lp+':'+cp+':'+tp;
    	// For "LP1:EUR/USD:FI2-le1" the first colon is at index 3 and the last at index 11.
    	int delim1  = key.indexOf(':'), 
	        delim2  = key.lastIndexOf(':');
    	// This gives "LP1", then "EUR/USD", then "FI2-le1". The split holds only while the pair
    	// and the party contain no colon; a colon in the party would move the last cut inside it.
    	String org         = key.substring(0, delim1), 
               ccyPair     = key.substring(delim1+1, delim2),
               tradingParty= key.substring(delim2+1, key.length());

    	
    	log("org="+org+",ccyPair="+ccyPair+",tp="+tradingParty);
    	assertEquals(lp,org);
    	assertEquals(cp,ccyPair);
    	assertEquals(tp,tradingParty);
    	
    }
}
