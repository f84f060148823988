package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.RuleConditionClassification;
import com.galtaren.rule.RuleConditionClassificationC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This loader is used to load all rule condition classifications to the database.
 */
public class RuleConditionClassificationLoaderC extends FileLoaderC implements DataLoader {

    //////////////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////////////
    public final static String NAME = "Integral5 RuleCondition Classification Loader";

    //////////////////////////////////////////////////////////////////////////////
    // Member variables
    //////////////////////////////////////////////////////////////////////////////
    private Map clsfs;


    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Instantiate a new loader with the default name and no file specified.
     */
    public RuleConditionClassificationLoaderC() {
        super(NAME);
    }

    //////////////////////////////////////////////////////////////////////////////
    //	Public methods
    //////////////////////////////////////////////////////////////////////////////
    /* (non-Javadoc)
     * @see com.galtaren.system.io.DataLoader#load(java.lang.String)
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;

        startTransaction();
        // The existing classifications must be read before the file so records can reuse them and
        // resolve parents already in the database.
        passed &= loadRuleConditionClassifications();
        passed &= loadRuleConditionClassifications4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    /**
     * This method loads the specified RuleCondition Classification into the database.
     *
     * @param  props - hold the RuleCondition Classification properties.
     *
     * @return The RuleCondition Classification.
     */
    public Object loadRuleConditionClassification(HashMap props) {
        RuleConditionClassification clsf = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");
        String parent = (String) props.get("Parent");

        try {
            if(shortName != null) {
                // An existing short name is updated in place, not duplicated; its attributes are
                // overwritten by setNamedEntityAttributes.
                if(clsfs.containsKey(shortName)) {
                    clsf = (RuleConditionClassification) clsfs.get(shortName);
                } else {
                    clsf = new RuleConditionClassificationC();
                    clsf.setShortName(shortName);
                    clsf.setLongName(longName);
                    clsf.setDescription(description);
                    clsf = (RuleConditionClassification) getTransaction().registerObject(clsf);
                    clsfs.put(shortName, clsf);
                }
                setNamedEntityAttributes(clsf, props);
                
                if(parent != null) {
                    // A parent resolves only if it was in the database or appeared earlier in the
                    // file; an unknown parent is silently left unset.
                    RuleConditionClassification parentE = (RuleConditionClassification) clsfs.get(parent);
                    if(parentE != null) clsf.setParent(parentE);
                }
            }
        } catch(Exception e) {
            logError("Error processing RuleConditionClassification " + shortName, e);
            clsf = null;
        }
        return clsf;
    }

    //////////////////////////////////////////////////////////////////////////////
    //	Protected methods
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Loads the RuleCondition Classifications from the database.
     *
     * @return This method returns true always.
     */
    protected boolean loadRuleConditionClassifications() {
        // The map is rebuilt on every call, so it holds only the database contents plus what this
        // load adds.
        clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(RuleConditionClassification.class);

        for(int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Loads the RuleCondition Classifications specified in the specified file into the database.
     *
     * @param  aFileName - The file contains the RuleCondition Classifications.
     *
     * @return true if the RuleCondition Classifications are loaded or false if there is any error.
     */
    public boolean loadRuleConditionClassifications4_0(String aFileName) {
        return loadNewObjects("RuleCondition Classifications", aFileName, "loadRuleConditionClassification");
    }

    //////////////////////////////////////////////////////////////////////////////
    //	Main method
    /////////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
        RuleConditionClassificationLoaderC loader = new RuleConditionClassificationLoaderC();

        try {
            loader.setOptions(args);
            loader.run();
        } catch(Exception e) {
            loader.logError("Error loading rule condition classifications", e);
        }
    }
}
