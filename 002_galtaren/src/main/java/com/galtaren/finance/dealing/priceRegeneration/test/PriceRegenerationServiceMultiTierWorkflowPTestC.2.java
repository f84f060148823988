package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/**
 * Multi-tier price regeneration test workflows: netting with replenishment,
 * no netting with replenishment, independent with replenishment, and netting
 * without replenishment. Each test applies trades on both sides and checks the
 * bid and offer limits after regeneration.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {
	public void testMultiTierPriceRegenerationNettingWithReplenishment() {
		init();
		try {
			log("nettingReplenishParams size : "+nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index ++) {
				PriceRegenerationParameters prcRegenParam = 
						nettingReplenishParams.get(index);
				log("prcRegenParam : "+prcRegenParam.getDisplayKey());
				// The currency pair is picked by the same index as the parameter set, so
				// currencyPairs must be at least as long as each parameter list.
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				// Each parameter set gets its own handler, and regeneration state is read back
				// through that handler after every call.
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Multi-tier runs trade a third of the whole bid limit, and single-tier runs trade
				// the tier limit less 3,000,000. For example, a bid limit of 9,000,000 gives a
				// trade of 3,000,000.
				double amt = numberOfTiers > 1 ? (getBidLimit() /3d) : (getBidTierLimit() - 3000000);
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result1, true);
				// The amount comes from a division by 3, so it may not be exact in double
				// arithmetic. The limits are therefore compared within 0.001 instead of with exact
				// equality.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), (Math.abs(prcRegen1.getBidLimit()-(getBidLimit()-amt)) < 0.001),
						true);
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), (Math.abs(prcRegen1.getOfferLimit()-getOfferLimit()) < 0.001),
						true);
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen2);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result2, true);
				// With netting, an offer trade of the same size cancels the earlier bid trade, so
				// both sides are expected back at their full limits.
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), (Math.abs(prcRegen2.getBidLimit()-getBidLimit()) < 0.001),
						true);
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), (Math.abs(prcRegen2.getOfferLimit()-getOfferLimit()) < 0.001),
						true);
				// Bid amt1 and offer amt2 differ by 2,000, so netting should leave the bid side
				// full and take only the 2,000 excess off the offer side. For example, amt
				// 3,000,000 gives amt1 3,001,000 and amt2 3,003,000.
				double amt1 = amt+1000d;
				boolean result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen3);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result3, true);
				assertEquals("Bid limit : "+prcRegen3.getBidLimit(), (Math.abs(prcRegen3.getBidLimit()-(getBidLimit()-amt1)) < 0.001),
						true);
				assertEquals("Offer limit : "+prcRegen3.getOfferLimit(), (Math.abs(prcRegen3.getOfferLimit()-getOfferLimit()) < 0.001),
						true);
				double amt2 = amt1+2000d;
				boolean result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				// The offer limit is captured here so the replenishment step below can be measured
				// against the reduced value.
				double offerLimit = prcRegen4.getOfferLimit();
				log("After offer trade, prcRegen : "+prcRegen4);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result4, true);
				assertEquals("Bid limit : "+prcRegen4.getBidLimit(), (Math.abs(prcRegen4.getBidLimit()-getBidLimit()) < 0.001),
						true);
				assertEquals("Offer limit : "+prcRegen4.getOfferLimit(), (Math.abs(prcRegen4.getOfferLimit()-(getOfferLimit()-(amt2-amt1))) < 0.001),
						true);				
				// After 2.5 seconds the offer side must already have grown, which shows
				// replenishment is running rather than finished or absent.
				sleepFor(2500);
				PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();
				log("Offer limit 2 seconds ago : "+offerLimit+" now : "+prcRegen5.getOfferLimit());
				assertEquals("Offer limit : "+prcRegen5.getOfferLimit(), prcRegen5.getOfferLimit()>offerLimit,
						true);
				// After a further 10 seconds, replenishment is expected to be complete. Exact
				// equality is used here because the limits should be restored to their full
				// values.
				sleepFor(10000);
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				log("After sleeping for all regenerations, prcRegen : "+prcRegen);
				assertEquals("Bid limit : "+prcRegen.getBidLimit(), prcRegen.getBidLimit(), getBidLimit());
				assertEquals("Offer limit : "+prcRegen.getOfferLimit(), prcRegen.getOfferLimit(), getOfferLimit());

			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNettingWithReplenishment");
		}
	}
	
	public void testMultiTierPriceRegenerationNoNettingWithReplenishment() {
		init();
		try {
			log("noNettingReplenishParams size : "+noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = 
						noNettingReplenishParams.get(index);
				log("prcRegenParam : "+prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Without netting, every trade reduces both sides by its full amount. With a
				// trading limit of 10,000,000, the 4,000,000 bid trade leaves both sides at limit
				// minus 4,000,000.
				double amt1 = getTradingLimit()*0.4d;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(),
						getBidLimit()-amt1);
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(),
						getOfferLimit()-amt1);

				// The 5,000,000 offer trade stacks on the first one, so both sides drop by
				// 9,000,000 in total rather than offsetting each other.
				double amt2 = getTradingLimit()*0.5d;
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen2);
				assertEquals("Successful taking trading limit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), prcRegen2.getBidLimit(),
						getBidLimit()-(amt1+amt2));
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(),
						getOfferLimit()-(amt1+amt2));
				sleepFor(3000);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 3 seconds.  "+prcRegen3);
				// During replenishment, both sides must have recovered by the same amount, so the
				// growth in offer and the growth in bid are compared with each other.
				assertEquals("bidLimit : "+prcRegen3.getBidLimit()+" offerLimit : "+prcRegen3.getOfferLimit(),
						(prcRegen3.getOfferLimit()-prcRegen2.getOfferLimit()), (prcRegen3.getBidLimit()-prcRegen2.getBidLimit()));

				// This wait is long enough for both sides to be fully replenished, which the
				// checks below require.
				sleepFor(26000);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 16 seconds.  "+prcRegen4);
				assertEquals("Check bid and offer are equal. bidLimit : "+prcRegen4.getBidLimit()+
						" offerLimit : "+prcRegen4.getOfferLimit(), 
						(prcRegen4.getOfferLimit()-prcRegen3.getOfferLimit()), 
						(prcRegen4.getBidLimit()-prcRegen3.getBidLimit()));
				assertEquals("Check bidLimit is trading limit are equal.", prcRegen4.getBidLimit(), 
						getBidLimit());
				assertEquals("Check offerLimit is trading limit are equal.", prcRegen4.getOfferLimit(), 
						getOfferLimit());
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNoNettingWithReplenishment");
		}
	}

	public void testMultiTierPriceRegenerationIndependentWithReplenishment() {
		init();
		try {
			log("independentReplenishParams size : "+independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = 
						independentReplenishParams.get(index);
				log("prcRegenParam : "+prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// Multi-tier runs trade 3,000,000 more than one tier, so the trade spans more than
				// a single tier. Single-tier runs stay 2,000,000 under the tier limit.
				double amt1 = numberOfTiers > 1 ? getBidTierLimit()+3000000 : getBidTierLimit()-2000000;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result1, true);
				// Independent mode charges only the traded side, so the offer limit stays
				// untouched after a bid trade.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(),
						getBidLimit()-amt1);
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(),
						getOfferLimit());
				
				// The offer trade is 2,000,000 smaller than the bid trade, so each side ends up
				// with a different reduction that is tracked separately.
				double amt2 = amt1-2000000;
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen2);
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), prcRegen2.getBidLimit(),
						getBidLimit()-amt1);
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(),
						getOfferLimit()-amt2);
				
				sleepFor(2500);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After 2 seconds : "+prcRegen3);
				// After 2.5 seconds each side must have started recovering from its own reduced
				// level.
				assertEquals("Bid limit : "+prcRegen3.getBidLimit(), prcRegen3.getBidLimit()>getBidLimit()-amt1,
						true);
				assertEquals("Offer limit : "+prcRegen3.getOfferLimit(), prcRegen3.getOfferLimit()>getOfferLimit()-amt2,
						true);

				sleepFor(12000);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 12 seconds.  "+prcRegen4);
				assertEquals("Check bidLimit is trading limit are equal.", prcRegen4.getBidLimit(), 
						getBidLimit());
				assertEquals("Check offerLimit is trading limit are equal.", prcRegen4.getOfferLimit(), 
						getOfferLimit());
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationIndependentWithReplenishment");
		}
	}
	public void testMultiTierPriceRegenerationNettingWithoutReplenishment() {
		init();

		try {
			log("nettingNoReplenishParams size : "+nettingNoReplenishParams.size());
			for (int index = 0; index < nettingNoReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = 
						nettingNoReplenishParams.get(index);
				log("testPriceRegenerationNettingWithoutReplenishment - prcRegenParam : "+prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// The first pair of trades each uses exactly one bid tier, on opposite sides, so
				// netting restores both limits in full.
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(),
						getBidLimit()-amt);
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(),
						getOfferLimit());
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1),
						testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen2);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), prcRegen2.getBidLimit(),
						getBidLimit());
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(),
						getOfferLimit());

				// amt1 is half the bid limit, and amt2 is seven tenths of it. Netting the two
				// leaves one fifth of the bid limit taken from the offer side.
				double amt1 = getBidLimit() * 0.5d;
				boolean result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1),
						testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen3);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result3, true);
				assertEquals("Bid limit : "+prcRegen3.getBidLimit(), prcRegen3.getBidLimit(),
						getBidLimit()-amt1);
				assertEquals("Offer limit : "+prcRegen3.getOfferLimit(), prcRegen3.getOfferLimit(),
						getOfferLimit());

				double amt2 = amt1+getBidLimit() * 0.2d;
				boolean result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1),
						testHandler);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen4);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result4, true);
				assertEquals("Bid limit : "+prcRegen4.getBidLimit(), prcRegen4.getBidLimit(),
						getBidLimit());
				assertEquals("Offer limit : "+prcRegen4.getOfferLimit(), prcRegen4.getOfferLimit(),
						getOfferLimit()-(amt2-amt1));
				// Stopping regeneration for the first bid trade removes its contribution. Its
				// matching offer trade of amt is then no longer netted, so the offer side is
				// expected to lose amt on top of amt2 minus amt1.
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();
				log("After declining first trade. prcRegen : "+prcRegen5);
				// Without replenishment, these limits reflect only trades and the stop call, so
				// exact equality holds with no wait.
				assertEquals("Bid limit : "+prcRegen5.getBidLimit(), prcRegen5.getBidLimit(),
						getBidLimit());
				assertEquals("Offer limit : "+prcRegen5.getOfferLimit(), prcRegen5.getOfferLimit(),
						getOfferLimit()-(amt+(amt2-amt1)));
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNettingWithoutReplenishment");
		}
	}

}
