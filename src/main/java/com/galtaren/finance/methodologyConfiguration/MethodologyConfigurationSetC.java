package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.util.IdcUtilC;

import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

//****************************************************************************
//                             MethodologyConfigurationSetC
//****************************************************************************
/**
 * Implementation of the <i>MethodologyConfigurationSet</i> interface.
 * <p>
 */


public class MethodologyConfigurationSetC extends NamedEntityC implements MethodologyConfigurationSet {

    //variables
    /**
     * A vector of the methodology configurations in this set.
     */
    protected ValueHolderInterface methodologyConfigurations;

    //constructor
    /**
     * Public no-argument constructor for this class.
     */
    public MethodologyConfigurationSetC() {
        super();
        // Starts with an empty vector so an empty set reports null for its market data set and
        // date rule, and isViable returns false.
        methodologyConfigurations = new ValueHolder(new Vector());
    }

    //methods
    /**
     * Adds the given methodology configuration to this set, provided
     * its market data set and risk factor set match those of the
     * existing configurations in this set.
     * @return Whether it was added or not.
     */
    public boolean addMethodologyConfiguration(MethodologyConfiguration configuration) {
        boolean result = false;
        Vector methodologyVector = getMethodologyConfigurationVector();

        // The first configuration is always accepted and defines the market data set, date rule
        // and risk factor set that later additions must share.
        if (methodologyVector.isEmpty()) {
            // No duplicate check is made; the same configuration can be added more than once.
            methodologyVector.addElement(configuration);
            result = true;
        } else if (getMarketDataSet() == configuration.getMarketDataSet() &&
                   Objects.equals(getMarketDataDateRule(), configuration.getMarketDataSetDateRule()) &&
                   getRiskFactorSet() == configuration.getRiskFactorSet()) {
            methodologyVector.addElement(configuration);
            result = true;
        }

        return result;
    }

    /**
     * Clears this set of the current methodology configuration objects.
     */
    public void clearMethodologyConfigurations() {
        getMethodologyConfigurationVector().removeAllElements();
    }

    /**
     * Returns the set-specific market data rule for the market data sets
     * associated with this scenario set.
     * @return The market data rule value, or null if no configurations in the set.
     */
    public String getMarketDataDateRule() {
        Vector methodologyVector = getMethodologyConfigurationVector();
        // Reads from the first element only, relying on addMethodologyConfiguration keeping all
        // elements consistent.
        return methodologyVector.isEmpty() ? null :
               ((MethodologyConfiguration)methodologyVector.elementAt(0)).getMarketDataSetDateRule();
    }

    /**
     * Returns the set-specific market data set for the methodology configurations in this scenario set.
     * @return The market data set, or null if no configurations in set.
     */
    public MarketDataSet getMarketDataSet() {
        Vector methodologyVector = getMethodologyConfigurationVector();
        return methodologyVector.isEmpty() ? null :
               ((MethodologyConfiguration)methodologyVector.elementAt(0)).getMarketDataSet();
    }

    /**
     * Gets a list iterator on the methodology configurations in this set.
     * @return A list iterator of the methodology configurations in this set.
     */
    public ListIterator getMethodologyConfigurations() {
        return IdcUtilC.getListIteratorFromJUVector((Vector)methodologyConfigurations.getValue());
    }

    /**
     * Gets the value holder for the methodology configurations in this set.
     * @return The value holder of the methodology configurations.
     */
    public ValueHolderInterface getMethodologyConfigurationsHolder() {
        return methodologyConfigurations;
    }

    /**
     * Gets the vector of the methodology configurations in this set.
     */
    private Vector getMethodologyConfigurationVector() {
        return (Vector)methodologyConfigurations.getValue();
    }

    /**
     * Gets the set-specific risk factor set for the methodology configurations in this set.
     * @return The risk factor set.
     */
    public RiskFactorSet getRiskFactorSet() {
        // Unlike getMarketDataSet, this returns the first non-null risk factor set, not simply the
        // value from the first element.
        Enumeration methodologyEnum = getMethodologyConfigurationVector().elements();
        while (methodologyEnum.hasMoreElements()) {
            MethodologyConfiguration configuration = (MethodologyConfiguration)methodologyEnum.nextElement();
            RiskFactorSet aRiskFactorSet = configuration.getRiskFactorSet();
            if (aRiskFactorSet != null) {
                return aRiskFactorSet;
            }
        }
        // Null when the set is empty or every configuration lacks a risk factor set.
        return null;
    }

    /**
     * Returns true if this set contains enough configurations to yield results
     * for a valuation.
     * @return True if the set contains at least one configurations, else false.
     */
    public boolean isViable() {
        // A single configuration is enough to count as viable.
        return getMethodologyConfigurationVector().size() > 0;
    }

    /**
     * Removes the given methodology configuration from this set.
     * @return Whether the remove occured or not.
     */
    public boolean removeMethodologyConfiguration(MethodologyConfiguration configuration) {
        boolean result = false;
        Vector methodologyVector = getMethodologyConfigurationVector();

        // contains and removeElement use equals; only the first occurrence is removed when the
        // same configuration was added twice.
        if (methodologyVector.contains(configuration)) {
            methodologyVector.removeElement(configuration);
            result = true;
        }

        return result;
    }

    /**
     * Sets the value holder for the methodology configurations in this set.
     */
    public void setMethodologyConfigurationsHolder(ValueHolderInterface aValueHolder) {
        methodologyConfigurations = aValueHolder;
    }

}
