/*
 * Marker type for classifications attached to a statistical data map.
 */
package com.galtaren.finance.statisticalData;

public interface StatisticalDataMapClassification extends com.galtaren.classification.Classification {
}
