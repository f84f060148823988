package com.galtaren.finance.varAnalysis;

import static org.junit.Assert.assertSame;

import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;
import com.galtaren.finance.aggregationRule.AggregationBucketIdentifierC;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.pricing.PricingFactory;
import com.galtaren.finance.pricing.PricingResultSet;
import com.galtaren.finance.pricing.ScenarioBatchPricingResult;

import org.junit.Test;

public class VaRAnalysisTest {

    @Test
    public void theResultForABucketOfTwoContributorsIsForThatBucket() {
        PricingResultSet results = PricingFactory.newPricingResultSet();
        results.add(resultInOwnCurrencyBucket());
        results.add(resultInOwnCurrencyBucket());
        AggregationBucketIdentifier allCurrencies = new AggregationBucketIdentifierC();
        VaRAnalysis analysis = new VaRAnalysisC(results);
        analysis.setConfidenceLevel(0.99);

        assertSame(allCurrencies, analysis.getResultForBucket(allCurrencies).getAggregationBucketIdentifier());
    }

    private static ScenarioBatchPricingResult resultInOwnCurrencyBucket() {
        AggregationBucketIdentifierC bucket = new AggregationBucketIdentifierC();
        bucket.setCurrency(new CurrencyC());
        ScenarioBatchPricingResult result = PricingFactory.newScenarioBatchPricingResult(1);
        result.setAggregationBucketIdentifier(bucket);
        return result;
    }
}
