package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.util.Factory;

//****************************************************************************
//                             MethodologyConfigurationFactory
//****************************************************************************
/**
 * Creates instances of interface objects related to <b>Methodology Configuration Management</b>.
 * <p>
 */

public class MethodologyConfigurationFactory extends Factory {

    //variables
    /**
     * Singleton for this Factory class.
     */
    protected static MethodologyConfigurationFactory current = new MethodologyConfigurationFactory();

    //constructor
    /**
     * Protected no-argument constructor for this class.
     */
    protected MethodologyConfigurationFactory() {
        super();
    }

    //methods
    /**
     * Returns a new instance of <i>AbsoluteModifierType</i>.
     */
    protected ModifierType _newAbsoluteModifierType() {
        // Each call creates a fresh instance; modifier types are stateless, but callers should not
        // rely on identity.
        return new AbsoluteModifierTypeC();
    }

    /**
     * Returns a new instance of <i>AdditiveModifierType</i>.
     */
    protected ModifierType _newAdditiveModifierType() {
        return new AdditiveModifierTypeC();
    }

    /**
     * Returns a new instance of <i>DriftCurveMap</i>.
     */
    protected DriftCurveMap _newDriftCurveMap() {
        return new DriftCurveMapC();
    }

    /**
     * Returns a new instance of <i>DriftCurveMapElement</i>.
     */
    protected DriftCurveMapElement _newDriftCurveMapElement() {
        return new DriftCurveMapElementC();
    }

    /**
     * Returns a new instance of <i>Horizon</i>.
     */
    protected Horizon _newHorizon() {
        return new HorizonC();
    }

    /**
     * Returns a new instance of <i>Horizon</i>.
     * @param numberOfDays The number of calendar days to the horizon.
     */
    protected Horizon _newHorizon(int numberOfDays) {
        // The day count is passed through unchecked.
        return new HorizonC(numberOfDays);
    }

    /**
     * Returns a new instance of <i>MethodologyConfigurationSet</i>.
     */
    protected MethodologyConfigurationSet _newMethodologyConfigurationSet() {
        return new MethodologyConfigurationSetC();
    }

    /**
     * Returns a new instance of <i>MonteCarloConfiguration</i>.
     */
    protected MonteCarloConfiguration _newMonteCarloConfiguration() {
        return new MonteCarloConfigurationC();
    }

    /**
     * Returns a new instance of <i>MultiplicativeModifierType</i>.
     */
    protected ModifierType _newMultiplicativeModifierType() {
        return new MultiplicativeModifierTypeC();
    }

    /**
     * Returns a new instance of <i>AbsoluteModifierType</i>.
     */
    public static ModifierType newAbsoluteModifierType() {
        // The static methods delegate to the shared instance current, so a subclass assigned to
        // current changes the types these methods create.
        return current._newAbsoluteModifierType();
    }

    /**
     * Returns a new instance of <i>AdditiveModifierType</i>.
     */
    public static ModifierType newAdditiveModifierType() {
        return current._newAdditiveModifierType();
    }

    /**
     * Returns a new instance of <i>DriftCurveMap</i>.
     */
    public static DriftCurveMap newDriftCurveMap() {
        return current._newDriftCurveMap();
    }

    /**
     * Returns a new instance of <i>DriftCurveMapElement</i>.
     */
    public static DriftCurveMapElement newDriftCurveMapElement() {
        return current._newDriftCurveMapElement();
    }

    /**
     * Returns a new instance of <i>Horizon</i>.
     */
    public static Horizon newHorizon() {
        return current._newHorizon();
    }

    /**
     * Returns a new instance of <i>Horizon</i>.
     * @param numberOfDays The number of calendar days between the begining phase and the analysis phase.
     */
    public static Horizon newHorizon(int numberOfDays) {
        return current._newHorizon(numberOfDays);
    }


    /**
     * Returns a new instance of <i>MethodologyConfigurationSet</i>.
     */
    public static MethodologyConfigurationSet newMethodologyConfigurationSet() {
        return current._newMethodologyConfigurationSet();
    }

    /**
     * Returns a new instance of <i>MonteCarloConfiguration</i>.
     */
    public static MonteCarloConfiguration newMonteCarloConfiguration() {
        return current._newMonteCarloConfiguration();
    }

    /**
     * Returns a new instance of <i>MultiplicativeModifierType</i>.
     */
    public static ModifierType newMultiplicativeModifierType() {
        return current._newMultiplicativeModifierType();
    }

}
