/*
 * Stores a RiskMetrics covariance matrix as a Hashtable from keys of the form "A*B" to two-element
 * double arrays, with index 0 holding the price covariance and index 1 the yield covariance.
 * Covariances are added directly or computed from a correlation and two volatilities. Reads try
 * the key in both orders, so a pair stored once serves both directions. Variance is the covariance
 * of a series with itself and volatility is its square root, while correlation is rebuilt from the
 * covariance and the two variances. The whole table is persisted as a byte array by a matching
 * write and read pair.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class RiskMetricsStatisticalDataC extends StatisticalDataC implements RiskMetricsStatisticalData {

    /**
     * These are indexes into each two-element value array, and the byte format relies on the same
     * order.
     */
    private static final int Price_Data_Position = 0;
    private static final int Yield_Data_Position = 1;
    private ValueHolderInterface baseCurrency;

    //  Number of days per year used for volatility; defaults to 252.
    private int volatilityDaysPerYear = 252;
    private IdcDate effectiveDate;
    private Hashtable statisticalData;
    private String statisticalHorizon;
    /**
     * Written first in the byte array, and replaced by whatever value the loaded byte array holds.
     */
    private int version = 1;

    public RiskMetricsStatisticalDataC() {
        super();

        statisticalData = new Hashtable();
        baseCurrency = new ValueHolder();

    }

    private boolean addCalculatedCovariance(String seriesNameA, String seriesNameB, double correlation,
            double seriesNameAVolatility, double seriesNameBVolatility, int dataPosition)
    {
        String key = newMatrixKey(seriesNameA, seriesNameB);
        // Example: correlation 0.5 with volatilities 0.2 and 0.3 gives 0.5 * sqrt(0.04 * 0.09) =
        // 0.03.
        double covariance = correlation * Math.sqrt(seriesNameAVolatility * seriesNameAVolatility
                * (seriesNameBVolatility * seriesNameBVolatility));

        // The reversed key is checked too, so an entry added as B*A is updated rather than
        // duplicated under A*B.
        Object objValue = statisticalData.get(key);
        if (objValue == null)
            objValue = statisticalData.get(newMatrixKey(seriesNameB, seriesNameA));

        // The array is changed in place, so the other slot keeps its earlier value and no put is
        // needed.
        if (objValue != null) {
            double[] values = (double[])objValue;
            values[dataPosition] = covariance;
        }
        else {
            // A new entry leaves the other slot at 0.0 until it is set.
            double[] values = { 0.0, 0.0 };

            values[dataPosition] = covariance;
            statisticalData.put(key, values);
        }

        return (true);

    }

    public boolean addCalculatedPriceCovariance(String seriesNameA, String seriesNameB, double correlation,
            double seriesNameAVolatility, double seriesNameBVolatility)
    {
        return (addCalculatedCovariance(seriesNameA, seriesNameB, correlation, seriesNameAVolatility,
                seriesNameBVolatility, Price_Data_Position));
    }

    public boolean addCalculatedYieldCovariance(String seriesNameA, String seriesNameB, double correlation,
            double seriesNameAVolatility, double seriesNameBVolatility) {
        return (addCalculatedCovariance(seriesNameA, seriesNameB, correlation, seriesNameAVolatility,
                seriesNameBVolatility, Yield_Data_Position));
    }

    /**
     * Stores under the key in the given order only, replacing both values there; an entry under
     * the reversed key stays in place, and reads find this key first.
     */
    public boolean addCovarianceData(String seriesName, String withSeriesName, double priceCovariance,
            double yieldCovariance)
    {

        double[] values = new double[2];

        values[Price_Data_Position] = priceCovariance;
        values[Yield_Data_Position] = yieldCovariance;

        String key = newMatrixKey(seriesName, withSeriesName);

        statisticalData.put(key, values);

        return (true);

    }

    /**
     * Example: covariance 0.03 with variances 0.04 and 0.09 gives 0.03 / 0.06 = 0.5. Zero
     * variances give infinity or NaN rather than an exception.
     */
    private double calculateCorrelation(double covariance, double varianceA, double varianceB) {
        return (covariance / Math.sqrt(varianceA * varianceB));
    }

    public Currency getBaseCurrency() {
        return ((Currency) baseCurrency.getValue());
    }

    private double getCovariance(String seriesName, String withSeriesName, int dataPosition) throws StatisticalDataKeyNotFoundException {

        String key = newMatrixKey(seriesName, withSeriesName);
        Object objValue = statisticalData.get(key);

        if (objValue != null) {

            double[] values = (double[])objValue;
            return (values[dataPosition]);

        } else {

            // Falls back to the reversed key, so getCovariance("A", "B") finds an entry stored as
            // "B*A".
            String inverseKey = newMatrixKey(withSeriesName, seriesName);
            objValue = statisticalData.get(inverseKey);

            if (objValue != null) {

                double[] values = (double[])objValue;
                return (values[dataPosition]);

            } else {

                throw new StatisticalDataKeyNotFoundException(seriesName, withSeriesName);

            }

        }

    }

    public IdcDate getEffectiveDate() {
        return (effectiveDate);
    }

    public double getPriceCorrelation(String seriesName, String withSeriesName) throws StatisticalDataKeyNotFoundException {
        return (calculateCorrelation(getPriceCovariance(seriesName, withSeriesName), getPriceVariance(seriesName),
                getPriceVariance(withSeriesName)));
    }

    public double getPriceCovariance(String seriesName, String withSeriesName) throws StatisticalDataKeyNotFoundException {
        return (getCovariance(seriesName, withSeriesName, Price_Data_Position));
    }

    /**
     * Looks up the diagonal key, which for series A is "A*A".
     */
    public double getPriceVariance(String seriesName) throws StatisticalDataKeyNotFoundException {
        return (getPriceCovariance(seriesName, seriesName));
    }

    public double getPriceVolatility(String seriesName) throws StatisticalDataKeyNotFoundException {
        return (Math.sqrt(getPriceVariance(seriesName)));
    }

    /**
     * Layout: an int version, an int entry count, then for each entry its key in modified UTF-8
     * followed by its doubles. Entries follow Hashtable iteration order, which is not fixed.
     */
    public byte[] getStatisticalDataByteArray() {

        try {

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            dout.writeInt(version);
            dout.writeInt(statisticalData.size()); // Number of statistical data entries.

            Iterator allEntries = statisticalData.entrySet().iterator();

            while (allEntries.hasNext()) {

                Map.Entry anEntry = (Map.Entry) allEntries.next();

                dout.writeUTF((String) anEntry.getKey());

                double[] value = (double[]) anEntry.getValue();

                // Each entry's values follow its key: price covariance, then yield covariance.
                for (int index = 0; index < value.length; index++)
                    dout.writeDouble(value[index]);

            }

            return (bout.toByteArray());

        } catch (IOException exc) {
            // The in-memory stream does not fail by itself, but writeUTF throws for a key whose
            // encoding exceeds 65535 bytes, and that error lands here.
            throw new IdcRuntimeException(exc);
        }

    }

    public String getStatisticalHorizon() {
        return (statisticalHorizon);
    }

    public int getVolatilityDaysPerYear() {
        return (volatilityDaysPerYear);
    }

    public double getYieldCorrelation(String seriesName, String withSeriesName) throws StatisticalDataKeyNotFoundException {
        return (calculateCorrelation(getYieldCovariance(seriesName, withSeriesName), getYieldVariance(seriesName),
                getYieldVariance(withSeriesName)));
    }

    public double getYieldCovariance(String seriesName, String withSeriesName) throws StatisticalDataKeyNotFoundException {
        return (getCovariance(seriesName, withSeriesName, Yield_Data_Position));
    }

    public double getYieldVariance(String seriesName) throws StatisticalDataKeyNotFoundException {
        return (getYieldCovariance(seriesName, seriesName));
    }

    public double getYieldVolatility(String seriesName) throws StatisticalDataKeyNotFoundException {
        return (Math.sqrt(getYieldVariance(seriesName)));
    }

    /**
     * Sizes the table so the expected count fits under a 0.8 load factor; 100 entries give an
     * initial capacity of 126.
     */
    protected void initialize(int numberOfEntries) {

        statisticalData = new Hashtable((int) (numberOfEntries / 0.8F) + 1, 0.8F);

    }

    /**
     * The column comes first, so newMatrixKey("A", "B") is "A*B", and swapping the arguments gives
     * a different key.
     */
    private String newMatrixKey(String column, String row) {
        return (column + MATRIX_DELIMITER + row);
    }

    public void setBaseCurrency(Currency ccy) {
        baseCurrency.setValue(ccy);
    }

    public void setEffectiveDate(IdcDate aDate) {
        effectiveDate = aDate;
    }

    /**
     * Must read the layout written by getStatisticalDataByteArray. The loaded version replaces the
     * current one, and the table is rebuilt from scratch.
     */
    public void setStatisticalDataByteArray(byte[] statisticalData) {

        try {

            ByteArrayInputStream bin = new ByteArrayInputStream(statisticalData);
            DataInputStream din = new DataInputStream(bin);

            this.statisticalData.clear();

            version = din.readInt();

            int numberOfEntries = din.readInt();

            // Replaces the table just cleared with one sized for the incoming count, so no entry
            // from before the load survives.
            initialize(numberOfEntries);

            for (int index = 0; index < numberOfEntries; index++) {

                String key = din.readUTF();
                // Reading exactly two doubles matches the writer only while every stored array has
                // length two, as each array built in this class does.
                int numberOfDataItems = 2; // Only two possible items: price covariance & yield covariance.
                double[] value = new double[numberOfDataItems];

                for (int valueIndex = 0; valueIndex < numberOfDataItems; valueIndex++)
                    value[valueIndex] = din.readDouble();

                this.statisticalData.put(key,value);

            }

        } catch (IOException exc) {
            // A truncated array ends in an EOFException, which is wrapped here; entries read
            // before the failure remain in the new table.
            throw new IdcRuntimeException(exc);
        }

    }

    public void setStatisticalHorizon(String aStatisticalHorizon) {
        statisticalHorizon = aStatisticalHorizon;
    }

    public void setVolatilityDaysPerYear(int daysPerYear) {
        volatilityDaysPerYear = daysPerYear;
    }

}
