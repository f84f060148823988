package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This loader is used to load all rule objects in the in the specified file into the database.
 */
public class RuleLoaderC extends FileLoaderC implements DataLoader {
    //////////////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////////////
    /**
     * The name of the loader
     */
    public final static String NAME = "Integral5 Rule Loader";

    /**
     * The key into the rule properties map that holds the value of the 
     * class name to use to instantiate the rule object.
     */
    public final static String CLASS_NAME_KEY = "Class";
    
    /**
     * The key into the rule properties map that holds the rule set name.
     */
    public static final String RULE_SET_KEY = "RuleSet";

    //////////////////////////////////////////////////////////////////////////////
    // Member variables
    //////////////////////////////////////////////////////////////////////////////
    /**
     * The map of rule sets keyed by their short names.
     */
    private Map ruleSets = new HashMap();


    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Instantiate a new loader with the default name and no file specified.
     */
    public RuleLoaderC() {
        super(NAME);
    }

    //////////////////////////////////////////////////////////////////////////////
    //	Public methods
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Load all the rule objects into the database as specified in the specified file.
     *
     * @param aLoadFileName - The file contains the rule properties.
     *
     * @return true if the rules are loaded or false if there is any error.
     *
     * @see #loadRule
     */
    @Override
    public boolean load(String aLoadFileName) {
        boolean passed = true;

        startTransaction();
        // Rule sets must be in the map before the rules are read, since loadRule resolves set
        // names from it.
        passed &= loadRuleSets();
        passed &= loadRules(aLoadFileName);
        endTransaction(passed);

        return passed;
    }

    //////////////////////////////////////////////////////////////////////////////
    //	Protected methods
    //////////////////////////////////////////////////////////////////////////////
    /**
     * This method loads all the rule sets from the database.
     *
     * @return This method returns true always.
     */
    protected boolean loadRuleSets() {
        Vector objs = getTransaction().readAllObjects(RuleSet.class);
        
        for(int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            ruleSets.put(ne.getShortName(), ne);
        }
    
        return true;
    }
    
    /**
     * Load all the rules objects from the specified file.
     *
     * @param  aFileName - The file contains the rule properties.
     *
     * @return true if the rules are loaded or false if there is any error.
     */
    public boolean loadRules(String aFileName) {
        return loadNewObjects("Rule", aFileName, "loadRule");
    }

    /**
     * This method creates the rule object of the class named in the properties using
     * java reflection, registers it and links it to the named rule set.
     *
     * @param  props - hold the rule properties.
     *
     * @return the rule.
     */
    public Object loadRule(HashMap props) {
        Rule rule = null;
        String className = (String)props.get(CLASS_NAME_KEY);
        String ruleSetName = (String)props.get(RULE_SET_KEY);

        try {
            // A missing or null class name throws and is caught below, so that record becomes null
            // and is logged.
            Class c = Class.forName(className);
            rule = (Rule)c.newInstance();
            rule = (Rule) getTransaction().registerObject(rule);
            setNamedEntityAttributes(rule, props);
            // An unknown or missing RuleSet name leaves the rule with a null rule set and raises
            // no error.
            RuleSet ruleSet = (RuleSet)ruleSets.get(ruleSetName);
            rule.setRuleSet(ruleSet);
        }catch(Exception e) {
            logError("Error loading rules", e);
            rule = null;
        }        
        return rule;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Main method
    //////////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
        RuleLoaderC loader = new RuleLoaderC();

        try {
            loader.setOptions(args);
            loader.run();
        } catch(Exception e) {
            loader.logError("Error loading rules", e);
        }
    }
}
