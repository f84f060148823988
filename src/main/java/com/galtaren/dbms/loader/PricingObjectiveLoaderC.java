package com.galtaren.dbms.loader;

import com.galtaren.finance.pricing.PricingModelFactory;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.finance.swap.SwapFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * A concrete class responsible for loading reference pricing objectives.
 *
 */
public class PricingObjectiveLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 PricingObjective Loader";

    public PricingObjectiveLoaderC() {
        super(NAME);
    }

    /**
     * Load all pricing objectives.
     *
     * @param aFileName  file to process
     *
     * @return true if successful
     *
     */
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        // No reference data is needed first, so this loader only runs the file step inside the
        // transaction.
        passed &= loadPricingObjective4_0(aFileName);
        endTransaction(passed);
        return passed;
    }

    /**
     * Load a pricing objective from a hash map
     *
     * @param props A list of properties for the pricing objective
     *
     * @return The pricing objective
     *
     */
    public Object loadPricingObjective(HashMap props) {
        /**
		   * Types of resource bundle entries are:
		   * AccrualPO      = Accrual Pricing Objective
		   * DPvOfRatePO      = DPvOfRate Pricing Objective
		   * DiscFactorPO      = Discount Factor Pricing Objective
		   * FixedRatePO      = Fixed Rate Pricing Objective
		   * ResetRatePO      = Reset Rate Pricing Objective
		   * PaymentPO      = Payment Pricing Objective
		   * AddPayPVPO      = Additional Payments PV Pricing Objective
		   * PVPO      = PV Pricing Objective
		   * PV01PO      = PV01 Pricing Objective
		   * DeltaPO      = Delta Pricing Objective
		   * GammaPO      = Gamma Pricing Objective
		   * RhoPO      = Rho Pricing Objective
		   * ThetaPO      = Theta Pricing Objective
		   * VegaPO      = Vega Pricing Objective
		   * BERatePO      = Break-even Rate Pricing Objective
		   * BESpreadPO      = Break-even Spread Pricing Objective
		   * InterestPO      = Interest Objective
		   * SummedInterestPO      = Summed Interest Objective
		   * VolatilityPO      = Volatility Pricing Objective
		   */
        PricingObjective pricingObjective = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String type = (String) props.get("Type");
        // Stays 0 for an unrecognised Type, but no objective is created in that case, so the 0 is
        // never stored.
        int indexForCache = 0;
        try {
            if (shortName != null) {
                // Type matching is exact; a row with a ShortName and no Type throws here and is
                // logged below.
                if (type.equals("AccrualPO")) {
                    // Accrual Pricing Objective
                    pricingObjective = PricingModelFactory.newAccrualObjective();
                    // Each type gets a fixed cache slot from 0 to 18; the numbers must stay
                    // distinct and in step with whatever sizes the pricing result cache.
                    indexForCache = 0;
                } else if (type.equals("DPvOfRatePO")) {
                    // DPvOfRate Pricing Objective
                    pricingObjective = PricingModelFactory.newDPvOfRateObjective();
                    indexForCache = 1;
                } else if (type.equals("DiscFactorPO")) {
                    // Discount Factor Pricing Objective
                    pricingObjective = PricingModelFactory.newDiscountFactorObjective();
                    indexForCache = 2;
                } else if (type.equals("FixedRatePO")) {
                    // Fixed Rate Pricing Objective
                    pricingObjective = PricingModelFactory.newFixedRateObjective();
                    indexForCache = 3;
                } else if (type.equals("ResetRatePO")) {
                    // Reset Rate Pricing Objective
                    pricingObjective = PricingModelFactory.newResetRateObjective();
                    indexForCache = 4;
                } else if (type.equals("PaymentPO")) {
                    // Payment Pricing Objective
                    pricingObjective = PricingModelFactory.newPaymentObjective();
                    indexForCache = 5;
                } else if (type.equals("AddPayPVPO")) {
                    // Additional Payments PV Pricing Objective
                    pricingObjective = PricingModelFactory.newAdditionalPaymentPVObjective();
                    indexForCache = 6;
                } else if (type.equals("PVPO")) {
                    // PV Pricing Objective
                    pricingObjective = PricingModelFactory.newPVObjective();
                    indexForCache = 7;
                } else if (type.equals("PV01PO")) {
                    // PV01 Pricing Objective
                    pricingObjective = PricingModelFactory.newPV01Objective();
                    indexForCache = 8;
                } else if (type.equals("DeltaPO")) {
                    // Delta Pricing Objective
                    pricingObjective = PricingModelFactory.newDeltaObjective();
                    indexForCache = 9;
                } else if (type.equals("GammaPO")) {
                    // Gamma Pricing Objective
                    pricingObjective = PricingModelFactory.newGammaObjective();
                    indexForCache = 10;
                } else if (type.equals("RhoPO")) {
                    // Rho Pricing Objective
                    pricingObjective = PricingModelFactory.newRhoObjective();
                    indexForCache = 11;
                } else if (type.equals("ThetaPO")) {
                    // Theta Pricing Objective
                    pricingObjective = PricingModelFactory.newThetaObjective();
                    indexForCache = 12;
                } else if (type.equals("VegaPO")) {
                    // Vega Pricing Objective
                    pricingObjective = PricingModelFactory.newVegaObjective();
                    indexForCache = 13;
                } else if (type.equals("BERatePO")) {
                    // Break-even Rate Pricing Objective
                    pricingObjective = SwapFactory.newBERateFixedLegObjective();
                    indexForCache = 14;
                } else if (type.equals("BESpreadPO")) {
                    // Break-even Spread Pricing Objective
                    pricingObjective = SwapFactory.newBESpreadFloatLegObjective();
                    indexForCache = 15;
                } else if (type.equals("InterestPO")) {
                    // Interest Pricing Objective
                    pricingObjective = PricingModelFactory.newComputedInterestObjective();
                    indexForCache = 16;
                } else if (type.equals("SummedInterestPO")) {
                    // Summed Interest Pricing Objective
                    pricingObjective = PricingModelFactory.newSummedInterestObjective();
                    indexForCache = 17;
                } else if (type.equals("VolatilityPO")) {
                    // Volatility Pricing Objective
                    pricingObjective = PricingModelFactory.newVolatilityObjective();
                    indexForCache = 18;
                }
                if (pricingObjective != null) {
                    pricingObjective.setShortName(shortName);
                    // Set before registration so the registered copy carries the slot index.
                    pricingObjective.setIndexForPricingResultCache(indexForCache);

                    // Attributes are applied to the registered copy so they are part of the
                    // transaction.
                    pricingObjective =
                            (PricingObjective) getTransaction().registerObject(pricingObjective);
                    setNamedEntityAttributes(pricingObjective, props);
                }
            }
        }

        catch (Exception e) {
            // Failure is per row; the row yields null and loading continues.
            logError("Error processing PricingObjective " + shortName, e);
            pricingObjective = null;
        }

        return pricingObjective;
    }

    public boolean loadPricingObjective4_0(String aFileName) {
        // The per-row method is looked up by this name, so it must match loadPricingObjective.
        return loadNewObjects("PricingObjective", aFileName, "loadPricingObjective");
    }


    public static void main(String[] args) {
        PricingObjectiveLoaderC loader = new PricingObjectiveLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading pricing objectives", e);
        }
    }
}
