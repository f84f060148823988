package com.galtaren.finance.dealing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The accepted prices of a dealing price, kept in a set sorted by their index.
 */
public class DealingPriceCTest {

    @Test
    public void acceptedPricesSetAsAListAreSortedByTheirNewIndexes() {
        DealingPrice order = new DealingPriceC();
        List<DealingPrice> prices = Arrays.<DealingPrice>asList(new DealingPriceC(), new DealingPriceC(), new DealingPriceC());

        order.setAcceptedPrices(prices);

        List<Integer> indexes = new ArrayList<Integer>();
        for (DealingPrice price : order.getAcceptedPrices()) {
            indexes.add(price.getIndex());
        }
        assertEquals(Arrays.asList(0, 1, 2), indexes);
        assertTrue(order.getAcceptedPrices().containsAll(prices));
    }
}
