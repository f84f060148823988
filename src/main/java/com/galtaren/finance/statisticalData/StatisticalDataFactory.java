/*
 * Creates statistical data objects through static methods that each delegate to an instance method
 * on the shared current factory. Because current is protected, a subclass can override the _new
 * methods and assign its own instance. After that, every static creator returns the subclass's
 * products. Each _new method builds a fresh object from the matching C class on every call.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.util.Factory;

public class StatisticalDataFactory extends Factory {

    /**
     * Built once when the class loads. Every static creator reads it at call time, so replacing it
     * affects later calls only.
     */
    protected static StatisticalDataFactory current = new StatisticalDataFactory();

    protected StatisticalDataFactory() {
        super();
    }

    protected RiskMetricsStatisticalData _newRiskMetricsStatisticalData() {
        return (new RiskMetricsStatisticalDataC());
    }

    protected RiskMetricsStatisticalDataMapElement _newRiskMetricsStatisticalDataMapElement() {
        return (new RiskMetricsStatisticalDataMapElementC());
    }

    protected StatisticalDataMap _newStatisticalDataMap() {
        return ((StatisticalDataMap) new StatisticalDataMapC());
    }

    protected StatisticalDataMapClassification _newStatisticalDataMapClassification() {
        return ((StatisticalDataMapClassification) new StatisticalDataMapClassificationC());
    }

    protected StatisticalDataSet _newStatisticalDataSet() {
        return ((StatisticalDataSet) new StatisticalDataSetC());
    }

    /**
     * Unlike the protected builders above, the matrix builders are public, so callers can also
     * reach them through an instance.
     */
    public VcvMatrix _newVcvMatrix() {
        return ((VcvMatrix) new VcvMatrixC());
    }

    /**
     * Passes the risk factor count straight to the VcvMatrixC constructor.
     */
    public VcvMatrix _newVcvMatrix(int numberOfRiskFactors) {
        return ((VcvMatrix) new VcvMatrixC(numberOfRiskFactors));
    }

    public VcvMatrixGenerator _newVcvMatrixGenerator() {
        return ((VcvMatrixGenerator) new VcvMatrixGeneratorC());
    }

    public static RiskMetricsStatisticalData newRiskMetricsStatisticalData() {
        return (current._newRiskMetricsStatisticalData());
    }

    public static RiskMetricsStatisticalDataMapElement newRiskMetricsStatisticalDataMapElement() {
        return (current._newRiskMetricsStatisticalDataMapElement());
    }

    public static StatisticalDataMap newStatisticalDataMap() {
        return current._newStatisticalDataMap();
    }

    public static StatisticalDataMapClassification newStatisticalDataMapClassification() {
        return current._newStatisticalDataMapClassification();
    }

    public static StatisticalDataSet newStatisticalDataSet() {
        return current._newStatisticalDataSet();
    }

    public static VcvMatrix newVcvMatrix() {
        return current._newVcvMatrix();
    }

    public static VcvMatrix newVcvMatrix(int numberOfRiskFactors) {
        return current._newVcvMatrix(numberOfRiskFactors);
    }

    public static VcvMatrixGenerator newVcvMatrixGenerator() {
        return current._newVcvMatrixGenerator();
    }

}
