package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfiguration;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-tier variant of the price regeneration tests: every quote is built from two-element bid
 * and offer limit arrays, and isMultiTier() is forced to true so the rules are applied per tier.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer() {
        init();
		// Handlers are kept so their invocation counts can be checked after the loop. The initial
		// capacity is only a sizing hint.
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try{
			for(int index = 0; index < this.noReplenishRegenParams.size()  ; index++){
				// toArray() is called again on every pass. The index only lines up with
				// currencyPairs if the collection iterates in a stable order.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)this.noReplenishRegenParams.toArray()[index];
                // Only parameters whose regeneration model is 2 are exercised here. The
                // low-to-high test covers every other model, and the two filters split the set
                // between them.
                if(prcRegenParam.getRegenerationModel() == 2) {
				    // currencyPairs is indexed in step with noReplenishRegenParams, so it must
				    // hold at least as many entries as there are parameter sets.
				    String ccyPair = this.currencyPairs[index];
					this.org1.setPriceRegenerationParameters(prcRegenParam);
					//fix the quote
					Quote newQuote = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q100";
					newQuote.setRateId(provRateId);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					// The limits arrays are [0] for bid and [1] for offer. The true flag and
					// isMultiTier() select multi-tier rule application for this org and trading
					// party.
					svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
					//regenerate price
					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);
                    double amt = getBidTierLimit();
					Trade trade = this.prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					// Tier indices are zero based: 0 is the first tier and 1 is the second.
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);
					//take the trade (max quantity)
					boolean result = svc.startPriceRegeneration(trade, testHandler);
					this.assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
					//wait for 2 secs
					this.sleepFor(2000L);
					//take the trade
					Trade trade1 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);
					//take the trade
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					// The same offer amount on tier 0 of the same quote must now be refused,
					// because this model does not replenish the tier-level liquidity already
					// taken.
					this.assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, false);

					//take a bid trade
					Trade tradeBid = prepareTrade(amt, true, ccyPair, this.org1, this.org1Tp1);
					tradeBid.setAcceptedQuoteTier(0);
					Request reqBid = DealingFactory.newRequest();
					reqBid.setAcceptedQuote(newQuote);
					tradeBid.setRequest(reqBid);
					//take the trade
					boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
					// The bid side is tracked separately, so taking the offer side does not use up
					// bid liquidity on tier 0.
					this.assertEquals("bid trade should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), resultBid, true);

					//take the trade (max quantity)
					Trade trade2 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);
					//take the trade (max quantity)
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
					//take the trade (more than the second tier holds)
					Trade trade3 = prepareTrade(amt * 3, false, ccyPair, this.org1, this.org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);
					//take the trade
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
					// The amount is refused even though the first tier-1 trade of 5e6 succeeded.
					this.assertEquals("Should fail. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, false);
					//depositNewQuote
					Quote newQuote1 = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q101";
					newQuote1.setRateId(provRateId1);
                    double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					// Rules are applied again for a new quote with a different rate id. Trades
					// against that quote start from fresh tier liquidity, so tier 0 can be taken
					// again.
					svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
					//take the trade (max limit)
					Trade trade4 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);
					//take the trade
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					this.assertEquals("trade success due to a newer quote. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result4, true);
				}
			}
			// wait for 2 sec so that handlers are executed.
			this.sleepFor(2000L);
			for(MessageHandler hndler : handlers){
				TestRegenerationHandler testHandler = (TestRegenerationHandler)hndler;
				log("TestRegenerationHandler invocations : "+testHandler.getHandlerInvocations()+" PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+testHandler.getPriceRegeneration());
				// The "> 0" clause is implied by "> 2". Each handler has to be invoked at least
				// three times across the trades taken with it.
				this.assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey(), (testHandler.getHandlerInvocations() > 0) && (testHandler.getHandlerInvocations() > 2), true);
			}

        }catch(Exception e){
            e.printStackTrace();
            // Any exception is turned into a test failure named after the test, after its stack
            // trace is printed.
            fail("inside " + "testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer");
        }
    }

    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer() {
        init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try{
			for(int index = 0; index < this.noReplenishRegenParams.size()  ; index++){
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)this.noReplenishRegenParams.toArray()[index];
                // This is the complement of the model-2 filter in the high-to-low test. Under
                // these models the same sequence of trades succeeds throughout.
                if(prcRegenParam.getRegenerationModel() != 2) {
				    String ccyPair = this.currencyPairs[index];
					this.org1.setPriceRegenerationParameters(prcRegenParam);
					//fix the quote
					Quote newQuote = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q100";
					newQuote.setRateId(provRateId);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());

					//regenerate price
					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);
                    double amt = getBidTierLimit();
					//take the trade (max quantity)
					Trade trade = this.prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);
					//take the trade
					boolean result = svc.startPriceRegeneration(trade, testHandler);
					this.assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
					//wait for 2 secs
					this.sleepFor(2000L);
					//take the trade
					Trade trade1 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);
					//take the trade
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					// Under these models the repeated tier-0 offer trade succeeds after the pause,
					// unlike model 2.
					this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
					//take a bid trade
					Trade tradeBid = prepareTrade(amt, true, ccyPair, this.org1, this.org1Tp1);
					tradeBid.setAcceptedQuoteTier(0);
					Request reqBid = DealingFactory.newRequest();
					reqBid.setAcceptedQuote(newQuote);
					tradeBid.setRequest(reqBid);
					//take the trade
					boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
					this.assertEquals("bid trade should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), resultBid, true);

					//take the trade (second tier)
					Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, this.org1, this.org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);
					//take the trade (max quantity)
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
					//take the trade (twice the tier limit)
					Trade trade3 = prepareTrade(getBidTierLimit()*2, false, ccyPair, this.org1, this.org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);
					//take the trade
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
					this.assertEquals("should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, true);
					//depositNewQuote
					Quote newQuote1 = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q101";
					newQuote1.setRateId(provRateId1);
                    double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
					//take the trade (max limit)
					Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, this.org1, this.org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);
					//take the trade
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					this.assertEquals("trade success due to a newer quote. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result4, true);
				}
			}
			// wait for 2 sec so that handlers are executed.
			this.sleepFor(2000L);
			for(MessageHandler hndler : handlers){
				TestRegenerationHandler testHandler = (TestRegenerationHandler)hndler;
				log("TestRegenerationHandler invocations : "+testHandler.getHandlerInvocations()+" PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+testHandler.getPriceRegeneration());
				this.assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey(), (testHandler.getHandlerInvocations() > 0) && (testHandler.getHandlerInvocations() > 2), true);
			}

        }catch(Exception e){
            e.printStackTrace();
            fail("inside " + "testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer");
        }
    }

    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled() {
        init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration)PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
        try{
			// Turning this property off makes the service stop rejecting trades on per-tier
			// liquidity. That is why every assertion below expects success, unlike the high-to-low
			// test, where the same sequence fails twice.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);
			for(int index = 0; index < this.noReplenishRegenParams.size()  ; index++){
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)this.noReplenishRegenParams.toArray()[index];
				String ccyPair = this.currencyPairs[index];
				this.org1.setPriceRegenerationParameters(prcRegenParam);
				//fix the quote
				Quote newQuote = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
				//regenerate price
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
                double amt = getBidTierLimit();
				Trade trade = this.prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				//take the trade (max quantity)
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				this.assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
				//wait for 2 secs
				this.sleepFor(2000L);
				//take the trade
				Trade trade1 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				//take the trade
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
				//take a bid trade
				Trade tradeBid = prepareTrade(amt, true, ccyPair, this.org1, this.org1Tp1);
				tradeBid.setAcceptedQuoteTier(0);
				Request reqBid = DealingFactory.newRequest();
				reqBid.setAcceptedQuote(newQuote);
				tradeBid.setRequest(reqBid);
				//take the trade
				boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
				this.assertEquals("bid trade should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), resultBid, true);

				//take the trade (max quantity)
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, this.org1, this.org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				//take the trade (max quantity)
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
				//take the trade (twice the tier limit)
				Trade trade3 = prepareTrade(getBidTierLimit()*2, false, ccyPair, this.org1, this.org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				//take the trade
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				this.assertEquals("should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, true);
				//depositNewQuote
				Quote newQuote1 = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
                double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
				//take the trade (max limit)
				Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, this.org1, this.org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				//take the trade
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				this.assertEquals("trade success due to a newer quote. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result4, true);

			}
			// wait for 2 sec so that handlers are executed.
			this.sleepFor(2000L);
			for(MessageHandler hndler : handlers){
				TestRegenerationHandler testHandler = (TestRegenerationHandler)hndler;
				log("TestRegenerationHandler invocations : "+testHandler.getHandlerInvocations()+" PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+testHandler.getPriceRegeneration());
				this.assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey(), (testHandler.getHandlerInvocations() > 0) && (testHandler.getHandlerInvocations() > 2), true);
			}

        }catch(Exception e){
            e.printStackTrace();
            fail("inside " + "testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled");
        }finally{
			// The property is reset in finally so later tests see tier validation enabled again,
			// even when an assertion or exception ends this test early.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
		}
    }

	@Override
	protected boolean isMultiTier(){
		return true;
	}

	private double getBidTierLimit(){
	    return 5e6;
    }

	private double getOfferTierLimit(){
	    return 6e6;
    }

	private double getBidLimit(){
		// With more than one tier the multiplier is numberOfTiers - 1, otherwise it is 1. Example:
		// 4 tiers gives 5e6 * 3 * 3 = 45e6, and 1 tier gives 5e6 * 1 * 3 = 15e6.
		int tiers = (this.numberOfTiers > 1) ? this.numberOfTiers - 1 : 1;
		return getBidTierLimit() * tiers * 3;
	}

	private double getOfferLimit(){
		int tiers = (this.numberOfTiers > 1) ? this.numberOfTiers - 1 : 1;
		return getOfferTierLimit() * tiers * 3;
	}

	private double getBidLimit(int tier){
		// Uses the same multiplier rule as getBidLimit(), but takes the tier count from the
		// argument. Example: tier 3 gives 5e6 * 2 * 3 = 30e6, and tier 0 or 1 gives 15e6.
		int tiers = (tier > 1) ? tier - 1 : 1;
		return getBidTierLimit() * tiers * 3;
	}

	private double getOfferLimit(int tier){
		int tiers = (tier > 1) ? tier - 1 : 1;
		return getOfferTierLimit() * tiers * 3;
	}

	private double getLimit(double tierLimit){
		int tiers = (this.numberOfTiers > 1) ? this.numberOfTiers - 1 : 1;
		// Computes the same total as getBidLimit() for an arbitrary per-tier amount. Example: 2
		// tiers and 6e6 gives 1 * 3 * 6e6 = 18e6.
		return tiers * 3 * tierLimit;
	}

	private double getTradingLimit(){
		// Returns the smaller of the bid and offer totals. With a 5e6 bid tier and a 6e6 offer
		// tier, the bid total is always the smaller.
		return (getBidLimit() < getOfferLimit()) ? getBidLimit() : getOfferLimit();
	}
}
