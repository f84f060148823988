/*
 * Ranks quotes for one user. getSortedBestPriceList copies the quote list. When a best-price
 * preference is found, it combines that preference's prioritized rules into a single comparator
 * and sorts the copy with it. getBestPrice takes the head of that sorted copy. The one-argument
 * overloads return null for an empty list and otherwise pass the flag from isBidRateRequested, and
 * the caller's list is never reordered.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.BestPriceCalculator;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BestRuleServiceC {
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Returns null here, so getSortedBestPriceList takes its no-preference path and returns the
     * copy in input order.
     */
    private BestPricePref getBestPriceRulePreference(User user) {
        return null;
    }


    FXRateConvention fxRateConvention = null;
    User user = null;




    public BestRuleServiceC(User aUser, FXRateConvention aFxRateConvention ) {
        user = aUser;
        fxRateConvention = aFxRateConvention;
    }


   static String FASTEST_CURRENT_PRICE = "fastestCurrentPrice";
   static String FASTEST_INITIAL_PRICE = "fastestInitialPrice";
   static String HIGHEST_BID_AND_LOWEST_OFFER = "highestBidAndLowestOffer";
   static String SPECIFIED_BANK = "specifiedBank";
   static String TIGHTEST_BID_OFFER_SPREAD = "tightestBid";



    public Quote getBestPrice(java.util.List quoteList)
    {
        if (quoteList.size() < 1) {
            return null;
        }
        return getBestPrice(quoteList, isBidRateRequested(quoteList));
    }

    public java.util.List getSortedBestPriceList(java.util.List quoteList)
    {
        if (quoteList.size() < 1) {
            return null;
        }
        return getSortedBestPriceList(quoteList, isBidRateRequested(quoteList));
    }





    public Quote getBestPrice(java.util.List quoteList, boolean isBidRequested)
    {
        // Both a null result from the sort step (empty input) and an empty list give null.
        java.util.List sortedBestPriceList = getSortedBestPriceList(quoteList,isBidRequested);
        return((sortedBestPriceList != null && sortedBestPriceList.size() > 0)?(Quote)sortedBestPriceList.get(0):null);
    }

    /**
     * Description : Method to get the best prices in sorted order as per the rules specified by
     * organization
     *
     */
    public java.util.List getSortedBestPriceList(java.util.List quoteList, boolean isBidRateRequested)
    {
        if (quoteList.isEmpty())
        {
            return null;
        }
        Quote quote = (Quote)quoteList.get(0);
        quote.getRequest();
        // Sorting a copy leaves quoteList in the caller's order, and a single quote needs no
        // ranking.
        java.util.List bestPriceList = new java.util.ArrayList<Object>(quoteList);

        if (quoteList.size() == 1)
        {
            return bestPriceList;
        }
        BestPricePref orgPref = getBestPriceRulePreference(user);
        if (orgPref == null)
        {
            return bestPriceList;
        }


        java.util.List bestPriceRulesToApply = orgPref.getPrioritizedList();
        Comparator  cp = null;

        // Rules are walked from last to first, and each calculator is handed the comparator built
        // from the rules after it. The first rule's comparator is therefore the one the sort
        // finally uses. For rules [spread, bank], the bank rule's comparator is built first, from
        // null, and is then passed to the spread rule.
        for (int i=bestPriceRulesToApply.size()-1; i>=0 && quoteList.size() > 1; i--)
        {
            BestPriceRule bru = (BestPriceRule)bestPriceRulesToApply.get(i);
            BestPriceCalculator ruleToApply = bru.getCalculator();
            ruleToApply.setBestPricePref(orgPref);
            cp = ruleToApply.getComparator(cp, isBidRateRequested);
       }

        Collections.sort(bestPriceList, cp);
        return bestPriceList;

    }


     /**
      * Reads the first quote's request and returns true, so the one-argument overloads always pass
      * true as isBidRateRequested.
      */
     private boolean isBidRateRequested(List quoteList)
    {
        Quote quote = (Quote)quoteList.get(0);
        quote.getRequest();
        return true;
    }
}
