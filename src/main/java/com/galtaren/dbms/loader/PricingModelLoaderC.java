package com.galtaren.dbms.loader;

import com.galtaren.finance.interestRateOption.InterestRateOptionFactory;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.pricing.PricingModelC;
import com.galtaren.finance.pricing.PricingModelFactory;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.finance.pricing.PricingObjectiveEntry;
import com.galtaren.finance.swap.SwapFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A concrete class responsible for loading pricing models.
 */
public class PricingModelLoaderC extends FileLoaderC implements DataLoader {

    public static final boolean DEBUG = true;
    public static final String NAME = "Integral5 PricingModel Loader";

    private HashMap objectives;

    public PricingModelLoaderC() {
        super(NAME);
    }

    /**
     * Load all pricing models.
     *
     * @param aFileName  file to process
     *
     * @return true if successful
     *
     */
    public boolean load(String aFileName) {

        boolean passed = true;
        // Objectives are read inside the same transaction that later registers the models, so
        // models can reference objectives already present in the database.
        startTransaction();
        // Objectives must be cached before any model row is processed; loadPricingModel looks them
        // up by short name and would fail on a null map otherwise.
        passed &= loadPricingObjectives();
        // The &= keeps running this step even if the objective step failed, but the transaction is
        // then ended with passed false.
        passed &= loadPricingModel4_0(aFileName);
        endTransaction(passed);
        return passed;
    }

    /**
     * Load a pricing model from a hash map
     *
     * @param props A list of properties for the pricing model
     *
     * @return The pricing model
     *
     */
    public Object loadPricingModel(HashMap props) {
        /**
		   * Types of resource bundle entries are:
		   * PaymentEPM      = Payment Event Pricing Model
		   * PrincipalPaymentEPM      = Principal Payment Event Pricing Model
		   * InterestPaymentEPM      = Interest Payment Event Pricing Model
		   * InterestCalculationEPM      = Interest Calculation Event Pricing Model
		   * FRAInterestCalculationEPM      = FRA Interest Calculation Event Pricing Model
		   * InterestRateResetEPM      = Interest Rate Reset Event Pricing Model
		   * CcyOptionEPM      = Currency Option Event Pricing Model
		   * IROptionEPM      = Interest Rate Option Event Pricing Model
		   * ProducerPM      = Financial Event Producer Pricing Model
		   * CapFloorTPM      = Interest Rate Cap Floor Pricing Model
		   * SwapPM      = Swap Pricing Model
		   */
        PricingModel pricingModel = null;
        // Declared but never assigned or read in this method.
        PricingObjectiveEntry entry = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String type = (String) props.get("Type");
        try {
            // Rows without a ShortName are skipped and yield null; a row with a ShortName but no
            // Type throws on type.equals and is logged below.
            if (shortName != null) {
                /**
				   * Note that these pricing objectives should have already been loaded
				   * prior to building the pricing model
				   */
                List objectiveList = new ArrayList();
                // Reused for each lookup within a branch; tempSize is never read.
                Object tempObjective = null;
                int tempSize = 0;
                // Matching is exact and case-sensitive; an unrecognised Type leaves pricingModel
                // null and nothing is registered.
                if (type.equals("PaymentEPM")) {
                    // Payment Event Pricing Model
                    pricingModel = PricingModelFactory.newPaymentEventPricingModel();
                    // add appropriate pricing objectives
                    // Discount Factor
                    tempObjective = objectives.get("DiscFactor");
                    // The order of adds sets the order of the dependent objectives list given to
                    // the model.
                    objectiveList.add(tempObjective);
                    // Payment
                    tempObjective = objectives.get("Payment");
                    objectiveList.add(tempObjective);
                } else if (type.equals("PrincipalPaymentEPM")) {
                    // Principal Payment Event Pricing Model
                    pricingModel = PricingModelFactory.newPrincipalPaymentEventPricingModel();
                    // add appropriate pricing objectives
                    // Discount Factor
                    tempObjective = objectives.get("DiscFactor");
                    objectiveList.add(tempObjective);
                    // Payment
                    tempObjective = objectives.get("Payment");
                    objectiveList.add(tempObjective);
                } else if (type.equals("InterestPaymentEPM")) {
                    // Interest Payment Event Pricing Model
                    pricingModel = PricingModelFactory.newInterestPaymentEventPricingModel();
                    // add appropriate pricing objectives
                    // Discount Factor
                    tempObjective = objectives.get("DiscFactor");
                    objectiveList.add(tempObjective);
                    // Payment
                    tempObjective = objectives.get("Payment");
                    objectiveList.add(tempObjective);
                    // Interest
                    tempObjective = objectives.get("Interest");
                    objectiveList.add(tempObjective);
                    // Fixed Rate
                    tempObjective = objectives.get("FixedRate");
                    objectiveList.add(tempObjective);
                } else if (type.equals("InterestCalculationEPM")) {
                    // Interest Calculation Event Pricing Model
                    pricingModel = PricingModelFactory.newInterestCalculationEventPricingModel();
                    // add appropriate pricing objectives
                    // Fixed Rate
                    tempObjective = objectives.get("FixedRate");
                    objectiveList.add(tempObjective);
                    // Reset Rate
                    tempObjective = objectives.get("ResetRate");
                    objectiveList.add(tempObjective);
                    // Summed Interest
                    tempObjective = objectives.get("SumIntr");
                    objectiveList.add(tempObjective);
                } else if (type.equals("FRAInterestCalculationEPM")) {
                    // FRA Interest Calculation Event Pricing Model
                    pricingModel = PricingModelFactory.newFRAInterestCalculationEventPricingModel();
                    // add appropriate pricing objectives
                    // Fixed Rate
                    tempObjective = objectives.get("FixedRate");
                    objectiveList.add(tempObjective);
                    // Reset Rate
                    tempObjective = objectives.get("ResetRate");
                    objectiveList.add(tempObjective);
                    // Summed Interest
                    tempObjective = objectives.get("SumIntr");
                    objectiveList.add(tempObjective);
                } else if (type.equals("InterestRateResetEPM")) {
                    // Interest Rate Reset Event Pricing Model
                    pricingModel = PricingModelFactory.newInterestRateResetEventPricingModel();
                    // Note that there have been no pricing objectives for this model
                } else if (type.equals("CcyOptionEPM")) {
                    // Currency Option Event Pricing Model
                    pricingModel = PricingModelFactory.newCurrencyOptionEventPricingModel();
                    // add appropriate pricing objectives
                    // Discount Factor
                    tempObjective = objectives.get("DiscFactor");
                    objectiveList.add(tempObjective);
                    // Payment
                    tempObjective = objectives.get("Payment");
                    objectiveList.add(tempObjective);
                    // Interest
                    tempObjective = objectives.get("Interest");
                    objectiveList.add(tempObjective);
                    // Fixed Rate
                    tempObjective = objectives.get("FixedRate");
                    objectiveList.add(tempObjective);
                    // Reset Rate
                    tempObjective = objectives.get("ResetRate");
                    objectiveList.add(tempObjective);
                    // Summed Interest
                    tempObjective = objectives.get("SumIntr");
                    objectiveList.add(tempObjective);
                } else if (type.equals("IROptionEPM")) {
                    // Interest Rate Option Event Pricing Model
                    pricingModel = PricingModelFactory.newInterestRateOptionEventPricingModel();
                    // add appropriate pricing objectives
                    // Discount Factor
                    tempObjective = objectives.get("DiscFactor");
                    objectiveList.add(tempObjective);
                    // Payment
                    tempObjective = objectives.get("Payment");
                    objectiveList.add(tempObjective);
                    // Interest
                    tempObjective = objectives.get("Interest");
                    objectiveList.add(tempObjective);
                    // Fixed Rate
                    tempObjective = objectives.get("FixedRate");
                    objectiveList.add(tempObjective);
                    // Reset Rate
                    tempObjective = objectives.get("ResetRate");
                    objectiveList.add(tempObjective);
                    // Summed Interest
                    tempObjective = objectives.get("SumIntr");
                    objectiveList.add(tempObjective);
                } else if (type.equals("ProducerPM")) {
                    // Financial Event Producer Pricing Model
                    pricingModel = PricingModelFactory.newFinancialEventProducerPricingModel();
                    // add appropriate pricing objectives
                    // PV
                    tempObjective = objectives.get("PV");
                    objectiveList.add(tempObjective);
                } else if (type.equals("CapFloorTPM")) {
                    // Interest Rate Cap Floor Pricing Model
                    pricingModel = InterestRateOptionFactory.newInterestRateCapFloorTradePricingModel();
                    // add appropriate pricing objectives
                    // PV
                    tempObjective = objectives.get("PV");
                    objectiveList.add(tempObjective);
                } else if (type.equals("SwapPM")) {
                    // Swap Pricing Model
                    pricingModel = SwapFactory.newSwapPricingModel();
                    // add appropriate pricing objectives
                    // PV
                    tempObjective = objectives.get("PV");
                    objectiveList.add(tempObjective);
                    // DPvOfRate
                    tempObjective = objectives.get("DPvOfRate");
                    objectiveList.add(tempObjective);
                }

                // Logged for every row, including unknown types, where the size is 0.
                log("\tvector size = " + objectiveList.size());

                if (pricingModel != null) {
                    // Objectives and short name are set before registration so the registered copy
                    // carries them.
                    pricingModel.setDependentPricingObjectives(objectiveList);
                    pricingModel.setShortName(shortName);
                    // The registered copy replaces the local one; later attribute setting must act
                    // on that copy to take part in the transaction. The cast assumes every factory
                    // above returns a PricingModelC.
                    pricingModel = (PricingModelC) getTransaction().registerObject(pricingModel);
                    setNamedEntityAttributes(pricingModel, props);
                }
            }
        }

        catch (Exception e) {
            // Any failure in one row is logged and returns null for that row instead of stopping
            // the whole file.
            logError("Error loading pricing model", e);
            pricingModel = null;
        }

        return pricingModel;
    }

    public boolean loadPricingModel4_0(String aFileName) {
        // The last argument names the per-row method, which is looked up by name, so renaming
        // loadPricingModel breaks loading.
        return loadNewObjects("PricingModel", aFileName, "loadPricingModel");
    }

    /**
     * Load main pricing objectives.
     *
     * @return true if successful
     *
     */
    protected boolean loadPricingObjectives() {

        // Rebuilt on every load so the cache reflects what the current transaction can see.
        objectives = new HashMap();
        Vector objs = getTransaction().readAllObjects(PricingObjective.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // Keys are short names; if two objectives share one, the later read wins.
            objectives.put(ne.getShortName(), ne);
        }
        // Always reports success, even when no objectives exist.
        return true;
    }


    public static void main(String[] args) {
        PricingModelLoaderC loader = new PricingModelLoaderC();
        try {
            loader.setOptions(args);
            // Errors in option parsing or the run are logged, not rethrown, so the process does
            // not exit with an exception.
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading pricing models", e);
        }
    }
}
