package com.galtaren.rule.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface of rule engine service.
 *
 *
 * @see RuleEngine
 *
 */
public interface RuleEngineHome extends EJBHome {

    /**
     * Creates a reference to the rule engine session bean.
     */
    public RuleEngine create()
                      throws CreateException, RemoteException;

}
