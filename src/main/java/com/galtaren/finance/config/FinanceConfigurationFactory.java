package com.galtaren.finance.config;

import com.galtaren.util.Factory;

/** A factory for creating FinanceMBean objects. */
public class FinanceConfigurationFactory extends Factory {
    /** The static pointer to the "current" instance. */
    protected static FinanceConfigurationFactory current = new FinanceConfigurationFactory();
    /** A cached reference to the financeMBean. */
    protected FinanceMBean financeMBean = null;

    //Constructors
    protected FinanceConfigurationFactory() {
        super();
    }

    /** Instantiate a new financeMBean. */
    protected FinanceMBean _newFinanceMBean() {
        return new Finance();
    }

    /** Instantiate a new financeMBean. */
    protected static FinanceMBean newFinanceMBean() {
        return current._newFinanceMBean();
    }

    /** Retrieve the financeMBean for this instance of FinanceConfigurationFactory */
    protected FinanceMBean _getFinanceMBean() {
        // Lazy and unsynchronized, so two threads calling at the same time can each create a
        // Finance instance.
        if (financeMBean == null) {
            financeMBean = newFinanceMBean();
        }
        return financeMBean;
    }

    /** Retrieve the financeMBean for the current instance of FinanceConfigurationFactory */
    public static FinanceMBean getFinanceMBean() {
        // Delegating to the static current instance lets a subclass installed as current supply a
        // different FinanceMBean.
        return current._getFinanceMBean();
    }
}
