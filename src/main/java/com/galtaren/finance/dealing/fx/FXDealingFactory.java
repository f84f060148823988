/*
 * Creates the FX dealing objects (deals, requests, orders, legs, quote legs and price elements)
 * through paired methods: each public static method forwards to an instance method on the shared
 * current factory, which constructs the concrete class. Because the static entry points go through
 * current instead of calling constructors directly, a subclass installed as current can override
 * the instance methods and supply other implementations without callers changing.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.util.Factory;

public class FXDealingFactory extends Factory{

    //--- Singleton methods
    protected static FXDealingFactory current = new FXDealingFactory();

    //--- FXDealingPriceElement methods
    public static FXDealingPriceElement newFXDealingPriceElement() {
        return current._newFXDealingPriceElement();
    }
    /**
     * The hooks for the two price elements and FXLegDealingPrice are public, while the deal,
     * request, order and leg hooks are protected, so only these three can be called on a factory
     * instance from any class.
     */
    public FXDealingPriceElement _newFXDealingPriceElement() {
        return new FXDealingPriceElementC();
    }

    //--- FXDealingPriceElementDependent methods
    public static FXDealingPriceElement newFXDealingPriceElementDependent() {
        return current._newFXDealingPriceElementDependent();
    }
    /**
     * The dependent variant is returned through the plain FXDealingPriceElement type, so callers
     * see no separate interface for it.
     */
    public FXDealingPriceElement _newFXDealingPriceElementDependent() {
        return new FXDealingPriceElementDependentC();
    }

    //--- FXLegDealingPrice methods
    public static FXLegDealingPrice newFXLegDealingPrice() {
        return current._newFXLegDealingPrice();
    }
    public FXLegDealingPrice _newFXLegDealingPrice() {
        return new FXLegDealingPriceC();
    }

    //--- FXSingleLegDeal methods
    public static FXSingleLegDeal newFXSingleLegDeal() {
        return current._newFXSingleLegDeal();
    }
    protected FXSingleLegDeal _newFXSingleLegDeal() {
        return new FXSingleLegDealC();
    }

    //--- FXSwapDeal methods
    public static FXSwapDeal newFXSwapDeal() {
        return current._newFXSwapDeal();
    }
    protected FXSwapDeal _newFXSwapDeal() {
        return new FXSwapDealC();
    }

    //--- FXSingleLegDealRequest methods
    public static FXSingleLegDealRequest newFXSingleLegDealRequest() {
        return current._newFXSingleLegDealRequest();
    }
    protected FXSingleLegDealRequest _newFXSingleLegDealRequest() {
        return new FXSingleLegDealRequestC();
    }

    //--- FXSwapDealRequest methods
    public static FXSwapDealRequest newFXSwapDealRequest() {
        return current._newFXSwapDealRequest();
    }
    protected FXSwapDealRequest _newFXSwapDealRequest() {
        return new FXSwapDealRequestC();
    }

    //--- FXSingleLegOrder methods
    public static FXSingleLegOrder newFXSingleLegOrder() {
        return current._newFXSingleLegOrder();
    }
    protected FXSingleLegOrder _newFXSingleLegOrder() {
        return new FXSingleLegOrderC();
    }

    //--- FXSwapOrder methods
    public static FXSwapOrder newFXSwapOrder() {
        return current._newFXSwapOrder();
    }
    protected FXSwapOrder _newFXSwapOrder() {
        return new FXSwapOrderC();
    }

    //--- FXDealLeg methods
    public static FXDealLeg newFXDealLeg() {
        return current._newFXDealLeg();
    }
    /**
     * Returns an FXDealLegC, whose currencies and rate convention start empty.
     */
    protected FXDealLeg _newFXDealLeg() {
        return new FXDealLegC();
    }

    //--- FXQuoteLeg methods
    public static FXQuoteLeg newFXQuoteLeg() {
        return current._newFXQuoteLeg();
    }
    protected FXQuoteLeg _newFXQuoteLeg() {
        return new FXQuoteLegC();
    }
}
