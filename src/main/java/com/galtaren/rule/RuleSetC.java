/*
 * Holds an ordered set of rules and a default action, and runs them against a parameter object.
 * Execution either walks every rule and tests each condition, or first narrows the rules through
 * getMatchingRules. That narrowing can use property indexes, which are built lazily on the first
 * indexed match and cleared whenever the rules or indexes change. Flags choose first-rule-only,
 * rechecking conditions after matching, and whether the default action still runs after a rule
 * fired. Persistent references live in value holders, while the wrapped collections and index
 * state are transient and rebuilt after resetTransients.
 */
package com.galtaren.rule;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.util.PropertyComparatorC;
import com.galtaren.util.StopWatchC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class RuleSetC extends NamedEntityC implements RuleSet {
    protected ValueHolderInterface classification;
    /**
     * Only read when matchFirst is on: it makes doExecute test each pre-matched rule's condition
     * again before executing it.
     */
    private boolean recheckCondition = false;
    private boolean matchFirst = false;
    /**
     * Persistent switch that turns on index-based matching; rulesAreIndexed below tracks whether
     * the indexes are currently built.
     */
    private boolean rulesIndexed = false;
    private boolean firstRuleOnly = false;

    private boolean alwaysExecuteDefaultAction = false;
    protected String sortByProperty = null;

    protected ValueHolderInterface defaultAction;
    protected ValueHolderInterface rules;
    private ValueHolderInterface indicies;
    protected ValueHolderInterface sortByCalculator;

    /**
     * Lazily created owning wrappers over the held collections; resetTransients nulls them so the
     * next getter builds them again.
     */
    private transient OwnedEntityCollectionC oRules;
    private transient OwnedEntityCollectionC oIndicies;
    private transient boolean rulesAreIndexed = false;
    /**
     * Rules that no index accepted; indexRules fills it, and every indexed match always keeps them
     * as candidates.
     */
    private transient Collection nonIndexedRules;
    private transient Comparator ruleComparator;

    public RuleSetC() {
        super();
        // A TreeSet keeps rules in the set's sort order, so iteration, getFirstRule and
        // getLastRule all follow how Rule compares.
        rules = new ValueHolder(new TreeSet());
        defaultAction = new ValueHolder();
        indicies = new ValueHolder(new ArrayList());
        classification = new ValueHolder();
        sortByCalculator = new ValueHolder();
    }

    public void resetTransients() {
        super.resetTransients();
        oRules = null;
        oIndicies = null;
        ruleComparator = null;
        resetIndicies();
    }

    public String getSortByProperty() {
        return sortByProperty;
    }

    public void setSortByProperty(String name) {
        sortByProperty = name;
    }

    public Calculator getSortByCalculator() {
        return (Calculator) sortByCalculator.getValue();
    }

    public void setSortByCalculator(Calculator calculator) {
        sortByCalculator.setValue(calculator);
    }

    /**
     * Cached after first use: a sort calculator wins and is cast to Comparator, otherwise a
     * non-empty sortByProperty gives a property comparator, otherwise the result stays null and is
     * recomputed on each call.
     */
    public Comparator getRuleComparator() {
        if (ruleComparator == null) {
            if (getSortByCalculator() != null) {
                ruleComparator = (Comparator) getSortByCalculator();
            } else if (getSortByProperty() != null
                    && getSortByProperty().length() > 0) {
                ruleComparator = new PropertyComparatorC(getSortByProperty());
            }
        }
        return ruleComparator;
    }

    public RuleSetClassification getClassification() {
        return (RuleSetClassification) classification.getValue();
    }

    public void setClassification(RuleSetClassification clsf) {
        classification.setValue(clsf);
    }

    public Collection getIndicies() {
        if (oIndicies == null) {
            oIndicies = new OwnedEntityCollectionC(this, indicies);
        }
        return oIndicies;
    }

    /**
     * Replaces the index list; null leaves it empty, and the reset forces the indexes to be
     * rebuilt on the next indexed match.
     */
    public void setIndicies(Collection c) {
        getIndicies().clear();
        if (c != null) {
            getIndicies().addAll(c);
        }
        resetIndicies();
    }

    public void addIndex(RuleSetIndex index) {
        getIndicies().add(index);
        resetIndicies();
    }

    public RuleAction getDefaultAction() {
        return (RuleAction) defaultAction.getValue();
    }

    public void setDefaultAction(RuleAction action) {
        defaultAction.setValue(action);
    }

    public void setRules(Collection rs) {
        getRules().clear();
        if (rs != null) {
            getRules().addAll(rs);
        }
        resetIndicies();
    }

    protected Rule getFirstRule() {
        if (getRules().isEmpty()) {
            return null;
        }
        // Reads the underlying TreeSet directly because the owning wrapper only exposes
        // Collection.
        return (Rule) ((TreeSet) rules.getValue()).first();
    }

    protected Rule getLastRule() {
        if (getRules().isEmpty()) {
            return null;
        }
        return (Rule) ((TreeSet) rules.getValue()).last();
    }

    public void addRule(Rule r) {
        // A sort order of 0 counts as unassigned and is placed 10 after the current last rule, so
        // a last rule at 30 gives 40; in an empty set it stays 0.
        if (r.getSortOrder() == 0 && getLastRule() != null) {
            r.setSortOrder(getLastRule().getSortOrder() + 10, false);
        }
        getRules().add(r);
        resetIndicies();
    }

    public Collection getRules() {
        if (oRules == null) {
            oRules = new OwnedEntityCollectionC(this, (Collection) rules.getValue());
        }
        return oRules;
    }

    /**
     * Linear scan that returns the first rule whose name equals the argument, or null if none
     * does.
     */
    public Rule getRule(String name) {
        Iterator it = getRules().iterator();
        while (it.hasNext()) {
            Rule r = (Rule) it.next();
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Replaces a rule by name; a null rule only removes, and the new rule gets its sort order from
     * addRule rather than from the old rule.
     */
    public void setRule(String name, Rule rule) {
        Rule oldRule = getRule(name);
        if (oldRule != null) {
            getRules().remove(oldRule);
            resetIndicies();
        }
        if (rule != null) {
            addRule(rule);
        }
    }

    public boolean isAlwaysExecuteDefaultAction() {
        return alwaysExecuteDefaultAction;
    }

    public void setAlwaysExecuteDefaultAction(boolean flag) {
        alwaysExecuteDefaultAction = flag;
    }

    public boolean isRulesIndexed() {
        return rulesIndexed;
    }

    public void setRulesIndexed(boolean flag) {
        rulesIndexed = flag;
    }

    public boolean isMatchFirst() {
        return matchFirst;
    }

    public void setMatchFirst(boolean flag) {
        matchFirst = flag;
    }

    public boolean isRecheckCondition() {
        return recheckCondition;
    }

    public void setRecheckCondition(boolean flag) {
        recheckCondition = flag;
    }

    public boolean isFirstRuleOnly() {
        return firstRuleOnly;
    }

    public void setFirstRuleOnly(boolean flag) {
        firstRuleOnly = flag;
    }

    /**
     * Indexed candidates are the non-indexed rules, plus the intersection of every index's AND
     * matches, plus the union of their OR matches; every candidate is then re-tested by its full
     * condition. For example, AND results {r1,r2} and {r2,r3} leave only r2.
     */
    public Collection getMatchingRules(Object param) {
        if (isRulesIndexed() == false) {
            return getMatchingRules(getRules(), param);
        }
        indexCheck();
        // A TreeSet returns candidates in rule order and drops rules found by more than one route.
        Collection result = new TreeSet(nonIndexedRules);
        Iterator it = getIndicies().iterator();
        Collection andRules = new HashSet(getRules().size());
        Collection orRules = new HashSet(getRules().size());
        // The iterator advances in step with i; the first index seeds the intersection, and with
        // no indexes the AND set stays empty.
        for (int i = 0; i < getIndicies().size(); i++) {
            RuleSetIndex index = (RuleSetIndex) it.next();
            if (i == 0) {
                andRules.addAll(index.getMatchingAndRules(param));
            } else {
                andRules.retainAll(index.getMatchingAndRules(param));
            }
            orRules.addAll(index.getMatchingOrRules(param));
        }
        result.addAll(andRules);
        result.addAll(orRules);
        return getMatchingRules(result, param);
    }

    /**
     * Keeps rules with status 'A' whose isMatch succeeds, in TreeSet order; null input gives an
     * empty set, and firstRuleOnly stops at the first match.
     */
    public Collection getMatchingRules(Collection rules, Object param) {
        Collection result = new TreeSet();
        if (rules == null) {
            return result;
        }
        logDebug("Begin Rule Matching", param, null, null, null);
        Iterator ruleIterator = rules.iterator();
        while (ruleIterator.hasNext()) {
            Rule rule = (Rule) ruleIterator.next();
            if (rule.getStatus() == 'A') {
                logDebug("Match Rule", param, rule, null, null);
                if (rule.isMatch(param)) {
                    logDebug("Take Rule", null, rule, null, null);
                    result.add(rule);
                    if (isFirstRuleOnly()) {
                        logDebug("Skip all other rules", null, null, null, null);
                        return result;
                    }
                } else {
                    logDebug("Skip Rule", null, rule, null, null);
                }
            } else {
                logDebug("Skip Inactivated Rule", null, rule, null, null);
            }
        }
        logDebug("End Rule Matching", param, null, null, null);
        return result;
    }

    /**
     * Marks the indexes as unbuilt and clears each one; every change to the rules or the index
     * list calls it.
     */
    private void resetIndicies() {
        rulesAreIndexed = false;
        Iterator it = getIndicies().iterator();
        while (it.hasNext()) {
            ((RuleSetIndex) it.next()).reset();
        }
    }

    /**
     * Unsynchronized early exit; indexRules repeats both checks under the lock, so only one thread
     * builds the indexes.
     */
    private void indexCheck() {
        if (isRulesIndexed() == false) {
            return;
        }
        if (rulesAreIndexed) {
            return;
        }
        indexRules();
    }

    private synchronized void indexRules() {
        if (isRulesIndexed() == false) {
            return;
        }
        if (rulesAreIndexed) {
            return;
        }
        nonIndexedRules = new ArrayList();
        Iterator rit = getRules().iterator();
        while (rit.hasNext()) {
            // Each rule is offered to every index and may be stored in several; if none accepts
            // it, it becomes a non-indexed rule.
            Rule rule = (Rule) rit.next();
            Iterator it = getIndicies().iterator();
            boolean ruleIsAdded = false;
            while (it.hasNext()) {
                RuleSetIndex index = (RuleSetIndex) it.next();
                if (index.addRule(rule)) {
                    ruleIsAdded = true;
                }
            }
            if (ruleIsAdded == false) {
                nonIndexedRules.add(rule);
            }
        }
        // Set only after the lists are filled, so the early checks never see half-built indexes as
        // ready.
        rulesAreIndexed = true;
    }

    /**
     * main entry point for executing an rule set
     */
    public void execute(Object param) throws RuleExecutionException {
        logDebug("Start RuleSet", param, null, null, null);

        StopWatchC watch = null;
        // The stopwatch is only created when timing is enabled for this class, and it is logged
        // only if doExecute returns normally.
        if (LogFactory.isTimingEnabled(this.getClass()))
            watch = LogFactory.getStopWatch(this.getClass(), "RuleSetC: execute " + getShortName() + " - " + getLongName());

        doExecute(param);

        if (watch != null) {
            watch.stopAndLog();
        }

        logDebug("Finish RuleSet", param, null, null, null);
    }

    protected void doExecute(Object param) throws RuleExecutionException {
        // Records whether any rule ran; this decides whether the default action runs.
        boolean firstExecution = false;
        Collection rules;
        if (isMatchFirst()) {
            rules = getMatchingRules(param);
        } else {
            rules = getRules();
        }
        Iterator it = rules.iterator();
        while (it.hasNext()) {
            Rule r = (Rule) it.next();
            // This check uses isActive, while matching filters on status 'A'; both apply on the
            // match-first path.
            if (!r.isActive()) {
                log.debug("Skip inactive rule: " + r);
                continue;
            }
            // if we're doing explicit match first we would actually
            // skip the condition test
            if (!isMatchFirst() || isRecheckCondition()) {
                logDebug("Match Rule", param, r, null, null);
                if (!RuleExecutionMonitor.executeCondition(r, param)) {
                    logDebug("Skip Rule", null, r, null, null);
                    continue;
                }
            }
            executeRule(r, param);
            firstExecution = true;
            if (isFirstRuleOnly()) {
                logDebug("First Rule Only -- Break", null, null, null, null);
                break;
            }
        }
        // The default action runs when no rule executed, or also after executions when
        // alwaysExecuteDefaultAction is set; a null default action is only logged.
        if (firstExecution && !isAlwaysExecuteDefaultAction()) {
            logDebug("Skip Default Action", null, null, null, null);
        } else if (getDefaultAction() != null) {
            logDebug("Execute Default Action", param, null, null, getDefaultAction());
            RuleExecutionMonitor.executeAction(getDefaultAction(), param);
        } else {
            logDebug("Null Default Action", null, null, null, null);
        }
    }

    protected void executeRule(Rule r, Object param) throws RuleExecutionException {
        logDebug("Execute Rule", param, r, null, null);
        RuleExecutionMonitor.executeRule(r, param);
    }

    protected void logDebug(String label, Object subject, Rule rule, RuleCondition condition, RuleAction action) {
        // Checks the level first so the message string is built only when it would be logged.
        if (!log.isDebugEnabled()) {
            return;
        }
        String str = generateDebugString(label, subject, rule, condition, action);
        log.debug(str);
    }

    protected void logInfo(String label, Object subject, Rule rule, RuleCondition condition, RuleAction action) {
        if (!log.isInfoEnabled()) {
            return;
        }
        String str = generateDebugString(label, subject, rule, condition, action);
        log.info(str);
    }

    /**
     * Shows at most one target: a condition (followed by the rule, or by this rule set), else an
     * action, else a rule, else the rule set itself. For example, "Take Rule" with only a rule
     * gives "Take Rule: " followed by the rule.
     */
    protected String generateDebugString(String label, Object subject, Rule rule, RuleCondition condition, RuleAction action) {
        StringBuilder sb = new StringBuilder(64);
        sb.append(label).append(": ");
        if (subject != null) {
            sb.append("(Subject: ").append(subject).append(") ");
        }
        if (condition != null) {
            sb.append(condition);
            if (rule != null) {
                sb.append(rule);
            } else {
                sb.append(this);
            }
        } else if (action != null) {
            sb.append(action);
        } else if (rule != null) {
            sb.append(rule);
        } else {
            sb.append(this);
        }
        return sb.toString();
    }

    protected boolean isDebug() {
        try {
            // If the level check throws, the method reports true.
            return log.isDebugEnabled();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Turns on custom fields for rule sets; newCustomField builds them through RuleFactory.
     */
    protected boolean supportsCustomFieldFeature()
    {
        return true;
    }

    public CustomField newCustomField(String aKey,
                                      Object aValue)
    {
        return RuleFactory.newRuleSetCustomField(aKey, aValue);
    }
}
