package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.AttributeRuleCondition;
import com.galtaren.rule.ConditionAttribute;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Loads conditions for attribute-based rules.
 *
 *
 */
public class AttributeRuleConditionLoaderC extends FileLoaderC implements DataLoader {
    /**
     * Loader name
     */
    public static final String NAME = "Integral5 Attribute Rule Condition Loader";
    /**
     * Rule name key
     */
    public static final String RULE_KEY = "Rule";
    /**
     * Attribute name fragment
     */
    public static final String KEY_KEY = "Key";
    /**
     * Attribute value fragment
     */
    public static final String VALUE_KEY = "Value";
    private Map rules = new HashMap();

    /**
     * Creates a new AttributeRuleConditionLoaderC object.
     */
    public AttributeRuleConditionLoaderC() {
        super(NAME);
    }

    /**
     * Main method for attribute rule condition loading.
     *
     * @param aFileName name of input file
     *
     * @return true on success, false otherwise
     */
    @Override
    public boolean load(String aFileName) {
        // The non-short-circuit &= still runs the file load when loadRules fails.
        boolean passed = true;

        startTransaction();

        // Rules must be cached first, because conditions attach to rules looked up by short name.
        passed &= loadRules();
        passed &= loadAttributeRuleConditions(aFileName);

        endTransaction(passed);

        return passed;
    }

    /**
     * Loads all rules from the database in order to set conditions
     *
     * @return true if all OK
     */
    protected boolean loadRules() {
        // The map is never cleared, so repeated loads on one instance accumulate rules. A later
        // rule with the same short name replaces the earlier one.
        Vector objs = getTransaction().readAllObjects(Rule.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            rules.put(ne.getShortName(), ne);
        }

        return true;
    }

    /**
     * Loads all attribute rule conditions in a file
     *
     * @param aFileName the file to open
     *
     * @return true if all OK
     */
    public boolean loadAttributeRuleConditions(String aFileName) {
        return loadNewObjects("Attribute Rule Condition", aFileName, "loadAttributeRuleCondition");
    }

    /**
     * Constructs an attribute rule condition
     *
     * @param props set of properties
     *
     * @return an attribute rule condition with all attributes
     */
    public Object loadAttributeRuleCondition(HashMap props) {
        // Returns null on any failure, since every exception is logged and swallowed.
        AttributeRuleCondition condition = null;
        String ruleName = (String) props.get(RULE_KEY);
        // Key and Value may each be a single value or a List, for rows with several attributes.
        Object keyObj = props.get(KEY_KEY);
        Object valueObj = props.get(VALUE_KEY);

        try {
            condition = RuleFactory.newAttributeRuleCondition();
            condition = (AttributeRuleCondition) getTransaction().registerObject(condition);

            // The rule must already exist in the database before this load starts. The lookup uses
            // the Rule column's short name.
            Rule rule = (Rule) rules.get(ruleName);
            rule = (Rule) getTransaction().registerObject(rule);
            // This replaces whatever condition the rule had before with the new one.
            rule.setCondition(condition);

            List attributes = new ArrayList();

            List keys = convertToList(keyObj);
            List values = convertToList(valueObj);

            Iterator keyIterator = keys.iterator();
            Iterator valueIterator = values.iterator();

            // Keys and values are paired by position. Extra values are ignored. Fewer values than
            // keys makes next() throw, and the whole condition yields null.
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                Object value = valueIterator.next();
                ConditionAttribute attribute = RuleFactory.newConditionAttribute(key, value);
                attribute = (ConditionAttribute) getTransaction().registerObject(attribute);
                attributes.add(attribute);
            }

            condition.setAttributes(attributes);
        } catch (Exception e) {
            logError("Error loading attribute rule condition", e);
            condition = null;
        }

        return condition;
    }

    /**
     * Wraps a single value in a list; a list is returned as is
     *
     * @param subject a single value or a list of values
     *
     * @return the values as a list
     */
    protected List convertToList(Object subject) {
        List result = null;

        // A List is returned as is, not copied. A null subject becomes a one-element list holding
        // null.
        if (subject instanceof List) {
            result = (List) subject;
        } else {
            result = new ArrayList();
            result.add(subject);
        }

        return result;
    }

    /**
     * Basic run loop for stand-alone instantiation
     *
     * @param args collection of strings passed in from command line
     */
    public static void main(String[] args) {
        AttributeRuleConditionLoaderC loader = new AttributeRuleConditionLoaderC();

        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading attribute rule condition", e);
        }
    }
}
