/*
 * Creates rule-engine objects and loads rule sets from XML by name. Every public static method
 * delegates to the instance held in `current`, calling a protected hook that returns a concrete
 * implementation, so a subclass instance assigned to `current` can substitute its own classes.
 * Loaded rule sets are cached in a map on that instance, keyed by name. Loading reads a file
 * first, then a class path resource, and detaches the session transaction while the XML is
 * converted.
 */
package com.galtaren.rule;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.rule.CounterpartyRuleCondition;
import com.galtaren.finance.counterparty.rule.CounterpartyRuleConditionC;
import com.galtaren.persistence.CustomField;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.util.Factory;
import com.galtaren.xml.XMLConvertorFactory;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

/**
 * Provides create methods to new instances of classes that implement
 * rule-related interfaces.
 */
public class RuleFactory extends Factory {
    /**
     * Created eagerly when the class loads. The static methods other than getInstance dereference
     * it with no null check.
     */
    protected static RuleFactory current = new RuleFactory();


    /**
     * Protected, so only subclasses and classes in this package can create instances to install as
     * `current`.
     */
    protected RuleFactory() {
    }


    public static RuleFactory getInstance() {
        // This check only matters if `current` has been set to null. The static factory methods do
        // not perform it.
        if (current == null) {
            current = new RuleFactory();
        }
        return current;
    }


    public static RuleSet getRuleSetResource(String name) {
        // Uses the class loader supplied by RuleExecutionMonitor as the default for the class path
        // fallback.
        return current._getRuleSetResource(name, RuleExecutionMonitor.getClassLoader());
    }
    
    public static RuleSet getRuleSetResource(String name, ClassLoader classLoader) {
        return current._getRuleSetResource(name, classLoader);
    }


    /**
     * Returns the cached RuleSet when one exists, without touching the session transaction. On a
     * miss it opens a Reader on the file or resource, converts the XML, caches the result and
     * restores the transaction. Any failure is logged and rethrown as IdcRuntimeException wrapping
     * the cause.
     */
    protected RuleSet _getRuleSetResource(String name, ClassLoader classLoader) {
        RuleSet rs;
        IdcTransaction tx = null;

        // The cache key is the name exactly as given, so the same resource requested under two
        // different spellings is parsed and cached twice.
        if ((rs = (RuleSet) getRuleSetResources().get(name)) == null) {
            if (RuleExecutionMonitor.log().isDebugEnabled()) {
                StringBuilder sb = new StringBuilder(32);
                sb.append("RuleFactory.getRuleSetResource -- ClassLoader: ");
                ClassLoader ldr;
                // Walks the parent chain from the given loader and stops before the system loader.
                // For example, app -> ext -> system logs "app->ext->" and then the system entry.
                for (ldr = classLoader; ldr != null && ldr != ClassLoader
                        .getSystemClassLoader(); ldr = ldr.getParent()) {
                    sb.append(ldr).append("->");
                }
                // True only when the walk reached the system loader. If the chain ended at null
                // first, no system entry is appended.
                if (ldr == ClassLoader.getSystemClassLoader()) {
                    sb.append("System loader(").append(ldr).append(')');
                }
                RuleExecutionMonitor.log().debug(sb.toString());
            }
            try {
                // Saves the caller's transaction and clears it so the XML conversion runs with no
                // transaction. It is restored on both the failure path and the success path below.
                tx = IdcSessionManager.getInstance().getTransaction();
                IdcSessionManager.getInstance().setTransaction(null);
                Reader reader = null;
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("RuleFactory: trying to read file " + name);
                    }
                    // A file path is tried first, relative to the working directory, so a file on
                    // disk takes precedence over a class path resource with the same name.
                    reader = new FileReader(name);
                    if (log.isDebugEnabled()) {
                        log.debug("RuleFactory: read file " + name);
                    }
                } catch (FileNotFoundException fnfe) {
                    // A missing file is not an error here. `reader` stays null and the class path
                    // lookup follows.
                    ;
                }
                if (reader == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("RuleFactory: trying to read resource " + name);
                    }
                    // Requires a non-null classLoader. A null loader raises NullPointerException,
                    // which the outer catch wraps like any other failure.
                    InputStream istrm = classLoader.getResourceAsStream(name);
                    if (istrm == null) {
                        // Thrown into the outer catch, so a name found neither as a file nor as a
                        // resource ends up as IdcRuntimeException.
                        throw new FileNotFoundException(name);
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("RuleFactory: read resource " + name);
                    }
                    // No charset is given, so the stream is decoded with the platform default
                    // charset.
                    reader = new InputStreamReader(istrm);
                }
                rs = (RuleSet) XMLConvertorFactory.getXMLConvertor().convertFromXML(reader, "IFS");
                // The result is cached only after a conversion that did not throw, so a failed
                // load is retried on the next request.
                getRuleSetResources().put(name, rs);
            } catch (Exception e) {
                // The transaction must be restored before rethrowing, otherwise the caller would
                // be left with no transaction after a failed load.
                IdcSessionManager.getInstance().setTransaction(tx);
                log.error("RuleFactory -- Error loading XML Resource " + name, e);
                throw new IdcRuntimeException("RuleFactory -- Error loading XML Resource " + name, e);
            }
            IdcSessionManager.getInstance().setTransaction(tx);
        }

        return rs;
    }


    /**
     * Maps resource name to loaded RuleSet. It is created lazily by getRuleSetResources and
     * discarded by clearRuleSetResources.
     */
    protected HashMap ruleSetResources;


    /**
     * Returns the live map rather than a copy. Entries a caller adds or removes change what
     * _getRuleSetResource finds.
     */
    public HashMap getRuleSetResources() {
        if (ruleSetResources == null) {
            ruleSetResources = new HashMap();
        }
        return ruleSetResources;
    }


    public static void clearRuleSetResources() {
        // Dropping the map forces every rule set to be reloaded on its next request, because
        // getRuleSetResources then creates a new empty map. Only the instance in `current` is
        // affected.
        current.ruleSetResources = null;
    }


    /**
     * Each public static creator below follows this pattern: it calls a protected hook on
     * `current`, and that hook returns a new concrete instance.
     */
    public static RuleSet newRuleSet() {
        return current.newRuleSet_();
    }


    protected RuleSet newRuleSet_() {
        return new RuleSetC();
    }


    public static Rule newRule() {
        return current.newRule_();
    }


    protected Rule newRule_() {
        return new RuleC();
    }


    public static AttributeRuleCondition newAttributeRuleCondition() {
        return current.newAttributeRuleCondition_();
    }


    protected AttributeRuleCondition newAttributeRuleCondition_() {
        return new AttributeRuleConditionC();
    }


    /**
     * The public name differs from its hook. It delegates to newConditionAttribute_, which the
     * keyed variant below overloads.
     */
    public static ConditionAttribute newRuleConditionAttribute() {
        return current.newConditionAttribute_();
    }


    protected ConditionAttribute newConditionAttribute_() {
        return new ConditionAttributeC();
    }


    public static ConditionAttribute newConditionAttribute(String aKey, Object aValue) {
        return current.newConditionAttribute_(aKey, aValue);
    }


    /**
     * Hands the key and value straight to the ConditionAttributeC constructor. No validation or
     * null check is done here.
     */
    protected ConditionAttribute newConditionAttribute_(String aKey, Object aValue) {
        return new ConditionAttributeC(aKey, aValue);
    }


    public static AttributeConstant newAttributeConstant() {
        return current.newAttributeConstant_();
    }


    protected AttributeConstant newAttributeConstant_() {
        return new AttributeConstantC();
    }


    /**
     * Returned as the general RuleCondition type, with a TrueConditionC implementation behind it.
     */
    public static RuleCondition newTrueCondition() {
        return current.newTrueCondition_();
    }


    protected RuleCondition newTrueCondition_() {
        return new TrueConditionC();
    }


    public static ClassificationCondition newClassificationCondition() {
        return current.newClassificationCondition_();
    }


    protected ClassificationCondition newClassificationCondition_() {
        return new ClassificationConditionC();
    }
    
    
    public static DateCondition newDateCondition() {
        return current.newDateCondition_();
    }


    protected DateCondition newDateCondition_() {
        return new DateConditionC();
    }

    public static DateTimeCondition newDateTimeCondition() {
        return current.newDateTimeCondition_();
    }


    protected DateTimeCondition newDateTimeCondition_() {
        return new DateTimeConditionC();
    }

    public static InstanceOfCondition newInstanceOfCondition() {
        return current.newInstanceOfCondition_();
    }


    protected InstanceOfCondition newInstanceOfCondition_() {
        return new InstanceOfConditionC();
    }    
    

    public static PropertyMagnitudeCondition newPropertyMagnitudeCondition() {
        return current.newPropertyMagnitudeCondition_();
    }


    protected PropertyMagnitudeCondition newPropertyMagnitudeCondition_() {
        return new PropertyMagnitudeConditionC();
    }


    public static NumberCondition newNumberCondition() {
        return current.newNumberCondition_();
    }


    protected NumberCondition newNumberCondition_() {
        return new NumberConditionC();
    }


    public static TimeCondition newTimeCondition() {
        return current.newTimeCondition_();
    }


    protected TimeCondition newTimeCondition_() {
        return new TimeConditionC();
    }


    public static ObjectCondition newObjectCondition() {
        return current.newObjectCondition_();
    }


    protected ObjectCondition newObjectCondition_() {
        return new ObjectConditionC();
    }


    public static DatePeriodCondition newDatePeriodCondition() {
        return current.newDatePeriodCondition_();
    }


    protected DatePeriodCondition newDatePeriodCondition_() {
        return new DatePeriodConditionC();
    }


    public static PredicateCondition newPredicateCondition() {
        return current.newPredicateCondition_();
    }


    protected PredicateCondition newPredicateCondition_() {
        return new PredicateConditionC();
    }


    public static CounterpartyRuleCondition newCounterpartyRuleCondition() {
        return current.newCounterpartyRuleCondition_();
    }


    protected CounterpartyRuleCondition newCounterpartyRuleCondition_() {
        return new CounterpartyRuleConditionC();
    }


    /**
     * The custom-field hooks use a leading underscore rather than a trailing one. Subclasses must
     * override these names to change the field classes.
     */
    protected CustomField _newRuleCustomField() {
        return new RuleCustomFieldC();
    }


    public static CustomField newRuleCustomField() {
        return current._newRuleCustomField();
    }


    /**
     * Keyed overload. It passes the key and value to the RuleCustomFieldC constructor unchanged.
     */
    protected CustomField _newRuleCustomField(String aKey, Object aValue) {
        return new RuleCustomFieldC(aKey, aValue);
    }


    public static CustomField newRuleCustomField(String aKey, Object aValue) {
        return current._newRuleCustomField(aKey, aValue);
    }


    protected CustomField _newRuleConditionCustomField() {
        return new RuleConditionCustomFieldC();
    }


    public static CustomField newRuleConditionCustomField() {
        return current._newRuleConditionCustomField();
    }


    protected CustomField _newRuleConditionCustomField(String aKey, Object aValue) {
        return new RuleConditionCustomFieldC(aKey, aValue);
    }


    public static CustomField newRuleConditionCustomField(String aKey, Object aValue) {
        return current._newRuleConditionCustomField(aKey, aValue);
    }


    protected CustomField _newRuleActionCustomField() {
        return new RuleActionCustomFieldC();
    }


    public static CustomField newRuleActionCustomField() {
        return current._newRuleActionCustomField();
    }


    protected CustomField _newRuleActionCustomField(String aKey, Object aValue) {
        return new RuleActionCustomFieldC(aKey, aValue);
    }


    public static CustomField newRuleActionCustomField(String aKey, Object aValue) {
        return current._newRuleActionCustomField(aKey, aValue);
    }


    protected CustomField _newRuleSetCustomField() {
        return new RuleSetCustomFieldC();
    }


    public static CustomField newRuleSetCustomField() {
        return current._newRuleSetCustomField();
    }


    protected CustomField _newRuleSetCustomField(String aKey, Object aValue) {
        return new RuleSetCustomFieldC(aKey, aValue);
    }


    public static CustomField newRuleSetCustomField(String aKey, Object aValue) {
        return current._newRuleSetCustomField(aKey, aValue);
    }


    public static WorkflowAction newWorkflowAction() {
        return current.newWorkflowAction_();
    }


    protected WorkflowAction newWorkflowAction_() {
        return new WorkflowActionC();
    }


    public static MethodAction newMethodAction() {
        return current.newMethodAction_();
    }


    protected MethodAction newMethodAction_() {
        return new MethodActionC();
    }


    public static MethodParameter newMethodParameter() {
        return current.newMethodParameter_();
    }


    protected MethodParameter newMethodParameter_() {
        return new MethodParameterC();
    }


    public static SendMessageAction newSendMessageAction() {
        return current.newSendMessageAction_();
    }


    protected SendMessageAction newSendMessageAction_() {
        return new SendMessageActionC();
    }


    /**
     * Returned as the general RuleAction type, because no specific interface for set-properties
     * actions is used here.
     */
    public static RuleAction newSetPropertiesAction() {
        return current.newSetPropertiesAction_();
    }


    protected RuleAction newSetPropertiesAction_() {
        return new SetPropertiesActionC();
    }


    /**
     * RuleSetActionC resolves its rule set in this order: owned, then shared, then a resource
     * loaded through getRuleSetResource, then a property of the subject.
     */
    public static RuleSetAction newRuleSetAction() {
        return current._newRuleSetAction();
    }


    protected RuleSetAction _newRuleSetAction() {
        return new RuleSetActionC();
    }


    /**
     * Creates an empty index object. Rule sets hold a collection of these through setIndicies.
     */
    public static RuleSetIndex newRuleSetIndex() {
        return current._newRuleSetIndex();
    }


    protected RuleSetIndex _newRuleSetIndex() {
        return new RuleSetIndexC();
    }

}
