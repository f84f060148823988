package com.galtaren.rule.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetAction;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The remote interface rule engine service.
 *
 *
 * @see RuleEngineC
 *
 */
public interface RuleEngine extends EJBObject {

    /**
     * JNDI name used by callers to look up this engine.
     */
    public final static String JNDI_NAME = "RuleEngine";

    /**
     * Perform execution for the specified subject
     * from the list of rule set.
     *
     * @param ruleSet a rule set instance
     * @param subject a context object
     */
    public void execute(RuleSet ruleSet, Object subject)
                 throws RemoteException, IdcException;

    /**
     * Perform execution for the specified subject
     * from the list of rule set.
     *
     * @param ruleSetAction a rule set action instance
     * @param subject a context object
     */
    public void execute(RuleSetAction ruleSetAction, Object subject)
                 throws RemoteException, IdcException;


    /**
        * Perform execution for the specified subject
        * from the list of rule set.
        *
        * @param ruleSetName a name (identifier) of rule set
        * @param subject a context object
        */
    public void execute(String ruleSetName, Object subject)
                 throws RemoteException, IdcException;

}
