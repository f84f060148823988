package com.galtaren.dbms.loader;

import com.galtaren.finance.settlement.PaymentSystem;
import com.galtaren.finance.settlement.SettlementsFactory;
import com.galtaren.persistence.ExternalSystemClassification;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * The PaymentSystemLoaderC loads payment system objects and related data into the database from a file.
 */
public class PaymentSystemLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Payment System Loader";
    public static final String ISIN_SHORT_NAME = "ISIN";
    public static final String CUSIP_SHORT_NAME = "CUSIP";

    // I/O keys
    public static final String ENTITY_TYPE_KEY = "EntityType";
    public static final String IN_DEST_KEY = "InDestination";
    public static final String OUT_DEST_KEY = "OutDestination";
    public static final String CLSF_KEY = "Classification";

    private HashMap paymentSystems;
    private HashMap types;
    private HashMap clsfs;

    /**
     * PaymentSystemLoaderC default constructor.
     */
    public PaymentSystemLoaderC() {
        super(NAME);
    }

    /**
     * Loads the system objects.
     * 
     * @param aFileName java.lang.String input file path and name.
     * @return boolean true if loaded else false.
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        // The lookup maps must be filled before the file is read, since each entry resolves names
        // against them; all three steps run even after a failure, and the transaction is kept only
        // if every one passed.
        passed &= loadPaymentSystems();
        passed &= loadClassifications();
        passed &= loadPaymentSystems(aFileName);
        endTransaction(passed);
        return passed;
    }

    /**
     * Loads a single PaymentSystem writes it to the database.
     * 
     * @param props java.util.HashMap the beans attribute map.
     * @return java.lang.Object the newly created object.
     */
    public Object loadPaymentSystems(HashMap props) {

        // Get attubute values
        PaymentSystem paySys = null;
        String shortName = (String) props.get("ShortName");
        String entityType = (String) props.get(ENTITY_TYPE_KEY);
        String inDest = (String) props.get(IN_DEST_KEY);
        String outDest = (String) props.get(OUT_DEST_KEY);
        String clsf = (String) props.get(CLSF_KEY);

        try {
            // Create and register the PaymentSystem
            if (shortName != null) {
                String ns = "MAIN";
                try {
                    String nsValue = (String) props.get("Namespace");
                    if (nsValue != null) {
                        ns = nsValue;
                    }
                } catch (Exception e) {
                }

                // Existing systems are keyed as namespace + '_' + short name, matching the keys
                // built by loadPaymentSystems(); an entry with no Namespace falls back to "MAIN",
                // e.g. MAIN_FED.
                paySys = (PaymentSystem) paymentSystems.get(ns + '_' + shortName);
                // A known system is registered again rather than recreated, so a repeated short
                // name updates the existing object instead of adding a duplicate.
                if (paySys == null) {
                    paySys = SettlementsFactory.newPaymentSystem();
                    paySys.setShortName(shortName);
                    paySys = (PaymentSystem) getTransaction().registerObject(paySys);
                } else {
                    paySys = (PaymentSystem) getTransaction().registerObject(paySys);
                }

                // Storing the registered copy means a later entry with the same key in the same
                // file reuses this object.
                paymentSystems.put(ns + '_' + shortName, paySys);
                setNamedEntityAttributes(paySys, props);
            }

            // With no ShortName, paySys stays null and any destination or classification set here
            // throws; the catch logs it and the entry yields null.
            if (inDest != null && inDest.length() > 0) {
                paySys.setInDestination(inDest);
            }
            if (outDest != null && outDest.length() > 0) {
                paySys.setOutDestination(outDest);
            }
            // A classification name that is absent or unknown leaves the current classification
            // unchanged.
            ExternalSystemClassification clsfE = (ExternalSystemClassification) clsfs.get(clsf);
            if (clsfE != null) {
                paySys.setClassification(clsfE);
            }

        } catch (Exception e) {
            logError("Error processing PaymentSystem " + shortName, e);
            paySys = null;
        }

        return paySys;
    }

    /**
     * Read the payment systems into the HashMap.
     * 
     * @return boolean true if loaded else false.
     */
    protected boolean loadPaymentSystems() {

        paymentSystems = new HashMap();
        Vector objs = getTransaction().readAllObjects(PaymentSystem.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // Entities whose namespace cannot be read are keyed under "MAIN", the same default an
            // entry without Namespace uses.
            String ns = "MAIN";
            try {
                ns = ne.getNamespace().getShortName();
            } catch (Exception e) {
            }
            paymentSystems.put(ns + '_' + ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Read the payment systems classifications into the HashMap.
     * 
     * @return boolean true if loaded else false.
     */
    protected boolean loadClassifications() {

        clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(ExternalSystemClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // Keyed by short name only, so classifications sharing a short name overwrite each
            // other and the last one read wins.
            clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Loads a payment systems from file to the database.
     * <p>
     * Each entry of the file is passed by name to {@code loadPaymentSystems(HashMap)}.
     * 
     * @param aFileName java.lang.String input data file name.
     * @return boolean true if loaded else false.
     */
    public boolean loadPaymentSystems(String aFileName) {
        // The method is named as a string, so renaming loadPaymentSystems(HashMap) breaks loading
        // without a compile error.
        return loadNewObjects("Payment Systems", aFileName, "loadPaymentSystems");
    }

    /**
     * main - accepts the program arguments outlined in {@link FileLoaderC#setOptions}.
     * 
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {
        PaymentSystemLoaderC loader = new PaymentSystemLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading payment systems", e);
        }
    }

}
