package com.galtaren.finance.dealing.ejb;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.util.EjbFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dealing price session bean as its callers reach it, by JNDI name through EjbFactory, behind
 * the licence check: it reads the rule sets that its deployment names from the database, and
 * reports the prices of a quote read from the database to the caller's handler.
 */
public class DealingPriceServiceBeanTest {

    /**
     * Instance field: JUnit makes a new instance for each test method, so every test starts with
     * an empty list.
     */
    private final List<String> heard = new ArrayList<String>();
    private final MessageHandler handler = new MessageHandler() {
        public Message handle(Message msg) {
            heard.add(msg.getTopic() + " " + msg.getEventName());
            return null;
        }
    };

    private static long quoteId;

    @BeforeClass
    public static void writeRuleSetsAndQuote() throws Exception {
        DealingTestData.beginWithStarterData();
        RuleSet prices = RuleFactory.newRuleSet();
        prices.setShortName("QuoteDealingPriceCreationRuleSet");
        RuleSet elements = RuleFactory.newRuleSet();
        elements.setShortName("QuoteDealingPriceElementCreationRuleSet");
        Quote quote = DealingFactory.newQuote();
        DealingPrice bid = DealingFactory.newDealingPrice();
        DealingPrice offer = DealingFactory.newDealingPrice();
        // Two prices on the quote, so two DEALING_PRICE events are expected before QUOTE PRICE.
        quote.setQuotePrices(Arrays.asList(bid, offer));
        // The rule sets go to the database, since the bean reads the ones its deployment names
        // from there.
        DealingTestData.write(prices, elements, quote, bid, offer);
        quoteId = quote.getObjectID();
    }

    @Test
    public void quoteFromTheDatabaseIsOpenedAndPriced() throws Exception {
        Quote quote = (Quote) PersistenceFactory.newSession().readObject(QuoteC.class, new ExpressionBuilder().get("objectID").equal(quoteId));
        DealingPriceService service = (DealingPriceService) EjbFactory.getObject("DealingPriceService");

        service.initializeQuote(quote, handler);
        service.computePrice(quote, handler);

        // The quote opens, each of its two prices is priced, and then the quote itself is priced.
        assertEquals("[QUOTE OPEN, DEALING_PRICE PRICE, DEALING_PRICE PRICE, QUOTE PRICE]", heard.toString());
    }
}
