package com.galtaren.xml.compact;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/**
 * A compact message that the creator writes from a bean is turned back into the template's text
 * by the consumer, each value in the place of its own tag. A bean that cannot be compacted gives
 * no message.
 */
public class MessageConsumerTest {

    public static class Deal {
        public String getAccount() { return ""; }
        public String getCurrencyPair() { return "EUR/USD"; }
        public String getAmount() { return "1000000"; }
    }

    @Test
    public void anEmptyValueKeepsTheOthersInTheirPlaces() {
        Properties properties = new Properties();
        properties.setProperty("Deal_PROPERTIES", "account,currencyPair,amount");
        properties.setProperty("Deal_TAGS", "ACCOUNT,CCYPAIR,AMOUNT");
        properties.setProperty("Deal_TEMPLATE", "<deal account=\"ACCOUNT\" ccyPair=\"CCYPAIR\" amount=\"AMOUNT\"/>");

        String message = new MessageCreator("Deal", properties).createMessage(new Deal());

        assertEquals("<deal account=\"\" ccyPair=\"EUR/USD\" amount=\"1000000\"/>",
                new MessageConsumer("Deal", properties).consumeMessage(message));
    }

    public static class DealWithoutAmount extends Deal {
        public String getAmount() { return null; }
    }

    @Test(expected = IllegalStateException.class)
    public void aBeanThatCannotBeCompactedGivesNoPartialMessage() {
        Properties properties = new Properties();
        properties.setProperty("Deal_PROPERTIES", "account,currencyPair,amount");

        new MessageCreator("Deal", properties).createMessage(new DealWithoutAmount());
    }
}
