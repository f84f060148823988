package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.priceRegeneration.fx.CombinedLiquidityNettingRegenerationCalculatorC;
import com.galtaren.finance.dealing.priceRegeneration.fx.CombinedLiquidityNoNettingRegenerationCalculatorC;
import com.galtaren.finance.dealing.priceRegeneration.fx.IndependentLiquidityRegenerationCalculatorC;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationCalculatorC;
import com.galtaren.finance.fx.FXTradeC;
import com.galtaren.user.Organization;
import com.galtaren.util.Factory;

/**
 * The PriceRegenerationCalculatorFactory creates a calculator that can be used to take liquidity for a Quote.  The specific
 * PriceRegenerationCalculator that is returned is based on the implementation logic for the calculator. If the liquidity is netted
 * across bids and offers, then the objects netting calculator will be returned.
 *
 */
public class PriceRegenerationCalculatorFactory extends Factory {

    protected static PriceRegenerationCalculatorFactory current;
     protected static PriceRegenerationCalculator
    nettingCalc = new CombinedLiquidityNettingRegenerationCalculatorC();
    protected static PriceRegenerationCalculator
    noNettingCalc = new CombinedLiquidityNoNettingRegenerationCalculatorC();

    protected static PriceRegenerationCalculator
    independentCalc = new IndependentLiquidityRegenerationCalculatorC();

    static {
        // The static entry points delegate to this instance, so protected overrides in a subclass
        // take effect only when current refers to that subclass.
        current = new PriceRegenerationCalculatorFactory();
        // Registers each liquidity mode name against FXTradeC with CalculatorFactory when this
        // class is loaded.
        CalculatorFactory.putCalculator("Combined Liquidity With Netting", FXTradeC.class, CombinedLiquidityNettingRegenerationCalculatorC.class);
        CalculatorFactory.putCalculator("Combined Liquidity No Netting", FXTradeC.class, CombinedLiquidityNoNettingRegenerationCalculatorC.class);
        CalculatorFactory.putCalculator("Independent Bid/Offer Liquidity", FXTradeC.class, IndependentLiquidityRegenerationCalculatorC.class);
    }

    /**
     * Gets the PriceRegenerationCalculator for the Organization, TradingParty and Trade Type.
     *
     * @param org          Organization to which the calculator will apply
     * @param tp           TradingParty to which the calculator will apply
     * @param tradeCls    Trade class to use.
     *
     * @return PriceRegenerationCalculator that can limit liquidity.  Returns null if the parameters specify no known liquidity mode
     */
   public static PriceRegenerationCalculator getPriceRegenerationCalculator(Organization org, TradingParty tp, Class tradeCls) {



       return current._getPriceRegenerationCalculator(org,  tp,  tradeCls);
    }

    protected PriceRegenerationCalculator _getPriceRegenerationCalculator(Organization org, TradingParty tp, Class tradeCls) {
        return _getPriceRegenerationCalculator(PriceRegenerationCalculatorC.getPriceRegenerationParameters(org,  tp), tradeCls);
    }



    /**
     * Gets the calculator specified by the PriceRegenerationParameters.
     *
     * @param priceRegenParam PriceRegenerationParameters that indicate specific calculator.
     * @param tradeCls Trade type to use in calculation.
     *
     * @return PriceRegenerationCalculator that can limit liquidity.  Returns null if the parameters specify no known liquidity mode
     */
   public static PriceRegenerationCalculator getPriceRegenerationCalculator(PriceRegenerationParameters priceRegenParam, Class tradeCls ) {



       return current._getPriceRegenerationCalculator(priceRegenParam, tradeCls);
    }


    protected PriceRegenerationCalculator _getPriceRegenerationCalculator(PriceRegenerationParameters priceRegenParam,
                                                                                            Class tradeCls) {



           // The parameters must provide a facade under this key. The cast fails if the object
           // found there is not a PriceRegenerationParametersFacade.
           PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) priceRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
           PriceRegenerationCalculator calc = null;

           // The checks are tried in this order, and the first match wins. If no liquidity mode
           // matches, null is returned.
           if (facade.isCombinedLiquidityWithNetting()) {
               // The same calculator instance is returned for every organization and trading party
               // that uses this mode.
               calc = nettingCalc;
           }
           else if (facade.isCombinedLiquidityWithoutNetting()) {
               calc = noNettingCalc;
           }
           else if (facade.isIndependentBidOfferLiquidity()) {
               calc = independentCalc;
           }

       return calc;

    }
}
