/*
 * Replaces the condition list of an execution rule and attaches that rule to one of three slots of
 * a configuration: ESP, RFS or auto-cover. Each setter renders the rule's current conditions and
 * the proposed ones to strings with the matching translator, and does nothing when the two strings
 * are equal. Otherwise, inside one transaction, it swaps the configuration, rule and conditions
 * for their registered objects, sets the conditions, assigns the rule to the slot, logs the change
 * and commits. On failure the transaction is released, and only the ESP setter rethrows.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.ExecutionRuleCondition;
import com.galtaren.broker.notify.Action;
import com.galtaren.broker.util.ObjectToStringTranslator;
import com.galtaren.broker.util.PriceMakingChangeLogger;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyGroupC;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.OrganizationRelationshipC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class ExecutionRuleServiceC implements ExecutionRuleService {

    /**
     * Logger
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Built once per instance by getReadOnlyClasses when the field initialiser runs.
     */
    private final Vector<Class> readOnlyClasses = getReadOnlyClasses();


    //-------------------------------------------------------------
    private Vector<Class> getReadOnlyClasses() {

        Vector<Class> v = new Vector<Class>(16);

        v.add( OrganizationC.class );
        v.add( CalculatorC.class );
        v.add( FXRateBasisC.class );
        v.add( OrganizationRelationshipC.class );

        v.add( NamespaceGroupC.class );

        v.add( CurrencyC.class );
        v.add( CurrencyGroupC.class );

        v.add( FXRateConventionC.class );

        return v;
    } // end getReadOnlyClasses method

    public void setEspExecutionRuleConditions(ExecutionRule executionRule, Collection<ExecutionRuleCondition> executionRuleConditions, Configuration config ) {
        // The argument dump is built only when debug logging is on, so the StringBuilder costs
        // nothing otherwise.
        if ( log.isDebugEnabled() ) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setEspExecutionRuleConditions ")
                    .append("{ executionRule = ").append(executionRule)
                    .append(", executionRuleConditions = ").append(executionRuleConditions)
                    .append(", config = ").append(config)
                    .append('}');
            log.debug(s.toString());
        }
        // Both strings are rendered against the rule's own configuration, not the config argument,
        // so the change check compares text: if the two lists produce the same string, nothing is
        // written even when the objects differ.
        String oldValue = ObjectToStringTranslator.translateESPExecutionRuleConditions( executionRule.getExecutionRuleConditions(), executionRule, executionRule.getConfiguration() );
        String newValue = ObjectToStringTranslator.translateESPExecutionRuleConditions( executionRuleConditions, executionRule, executionRule.getConfiguration() );

        // Skipping the transaction when the text is unchanged also means no change-log entry is
        // written for a no-op edit.
        if ( ! newValue.equals(oldValue) ) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                // The edits are applied to the objects returned by getRegisteredObject inside the
                // open transaction, not to the arguments themselves; these reassignments also
                // change what the error message below prints.
                config = (Configuration) config.getRegisteredObject();
                executionRule = (ExecutionRule) executionRule.getRegisteredObject();
                // register keeps order and size; a null collection stays null and is passed on to
                // setExecutionRuleConditions.
                executionRuleConditions = register(executionRuleConditions);
                executionRule.setExecutionRuleConditions( executionRuleConditions);
                config.setESPExecutionRule(executionRule);

                // The change is logged before commit, with action code "U" and the before and
                // after strings computed above.
                PriceMakingChangeLogger.logChange("U", config, Action.ESP_EXECUTION_RULE_CONDITIONS, oldValue, newValue );
                txService.commit(tx);

            } catch ( Exception e ) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setEspExecutionRuleConditions ")
                        .append("{ executionRule = ").append(executionRule)
                        .append(", executionRuleConditions = ").append(executionRuleConditions)
                        .append(", config = ").append(config)
                        .append('}');
                log.error(s.toString(), e);
                // Any exception from the steps above, commit included, lands here and releases the
                // transaction.
                txService.release(tx);
                // The ESP setter rethrows, wrapping the cause with the same message text; the RFS
                // and auto-cover setters below log and release but return normally.
                throw new RuntimeException(s.toString(), e);
            }
        }
    }

    public void setRfsExecutionRuleConditions(ExecutionRule executionRule, Collection<ExecutionRuleCondition> executionRuleConditions, Configuration config ) {
        if ( log.isDebugEnabled() ) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setRfsExecutionRuleConditions ")
                    .append("{ executionRule = ").append(executionRule)
                    .append(", executionRuleConditions = ").append(executionRuleConditions)
                    .append(", config = ").append(config)
                    .append('}');
            log.debug(s.toString());
        }
        String oldValue = ObjectToStringTranslator.translateRFSExecutionRuleConditions( executionRule.getExecutionRuleConditions(), executionRule, executionRule.getConfiguration() );
        String newValue = ObjectToStringTranslator.translateRFSExecutionRuleConditions( executionRuleConditions, executionRule, executionRule.getConfiguration() );

        if ( ! newValue.equals(oldValue) ) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                config = (Configuration) config.getRegisteredObject();
                executionRule = (ExecutionRule) executionRule.getRegisteredObject();
                executionRuleConditions = register(executionRuleConditions);
                executionRule.setExecutionRuleConditions( executionRuleConditions);
                config.setRFSExecutionRule(executionRule);

                PriceMakingChangeLogger.logChange("U", config, Action.RFS_EXECUTION_RULE_CONDITIONS, oldValue, newValue );
                txService.commit(tx);

            } catch ( Exception e ) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setRfsExecutionRuleConditions ")
                        .append("{ executionRule = ").append(executionRule)
                        .append(", executionRuleConditions = ").append(executionRuleConditions)
                        .append(", config = ").append(config)
                        .append('}');
                log.error(s.toString(), e);
                // No rethrow here: a failed RFS update returns normally, so callers learn of it
                // only from the error log.
                txService.release(tx);
            }
        }
    }

    public void setAutoCoverExecutionRuleConditions(ExecutionRule executionRule, Collection<ExecutionRuleCondition> executionRuleConditions, Configuration config ) {
        if ( log.isDebugEnabled() ) {
            StringBuilder s = new StringBuilder(200);
            // The debug and error labels in this method read setAutoExecutionRuleConditions, which
            // is the text to search for in logs.
            s.append(this).append(".setAutoExecutionRuleConditions ")
                    .append("{ executionRule = ").append(executionRule)
                    .append(", executionRuleConditions = ").append(executionRuleConditions)
                    .append(", config = ").append(config)
                    .append('}');
            log.debug(s.toString());
        }
        String oldValue = ObjectToStringTranslator.translateAutoExecutionRuleConditions( executionRule.getExecutionRuleConditions(), executionRule, executionRule.getConfiguration() );
        String newValue = ObjectToStringTranslator.translateAutoExecutionRuleConditions( executionRuleConditions, executionRule, executionRule.getConfiguration() );

        if ( ! newValue.equals(oldValue) ) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try{
                config = (Configuration) config.getRegisteredObject();
                executionRule = (ExecutionRule) executionRule.getRegisteredObject();
                executionRuleConditions = register(executionRuleConditions);
                executionRule.setExecutionRuleConditions( executionRuleConditions);
                // Same sequence as the ESP and RFS setters, but the rule goes into the auto-cover
                // slot and the change is logged under the auto-cover action.
                config.setAutoCoverExecutionRule( executionRule );

                PriceMakingChangeLogger.logChange( "U", config, Action.AUTOCOVER_EXECUTION_RULE_CONDITIONS, oldValue, newValue );
                txService.commit(tx);

            } catch ( Exception e ) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setAutoExecutionRuleConditions ")
                        .append("{ executionRule = ").append(executionRule)
                        .append(", executionRuleConditions = ").append(executionRuleConditions)
                        .append(", config = ").append(config)
                        .append('}');
                log.error(s.toString(), e );
                // As with RFS, the exception is swallowed after the release.
                txService.release(tx);
            }
        }
    }


    /**
     * Maps each entity to its getRegisteredObject result, keeping order and count; for example
     * three conditions give a new three-element list, and an empty input gives an empty list. The
     * unchecked cast assumes the registered object has the same type as the original.
     */
    private <E extends Entity> List<E> register(Collection<E> originals) {

        if ( originals == null ) { return null; }

        List<E> clones = new ArrayList<E>( originals.size() );
        for ( Entity entity : originals ) {
            @SuppressWarnings({ "unchecked" })
            E clone = (E) entity.getRegisteredObject();
            clones.add( clone );
        }
        return clones;
    }
}
