/*
 * Concrete classification type that adds nothing beyond its inherited behaviour.
 */
package com.galtaren.finance.statisticalData;

public class StatisticalDataMapClassificationC extends com.galtaren.classification.ClassificationC implements StatisticalDataMapClassification {
}
