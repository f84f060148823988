/*
 * Startup task that registers four state facades with FacadeFactory, each under a name, for an
 * entity class, with its implementing class. Request and quote use their interfaces' name
 * constants, while deal and order use literal names. The task ignores its context and arguments
 * and returns null.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

@SuppressWarnings({"unchecked"})
public class StateFacadeRegistrationC implements StartupTask {

    public String startup(String context, Hashtable args) {
        FacadeFactory.setFacade(RequestStateFacade.REQUEST_STATE_FACADE,
                Request.class, RequestStateFacadeC.class);
        FacadeFactory.setFacade(QuoteStateFacade.QUOTE_STATE_FACADE,
                Quote.class, QuoteStateFacadeC.class);
        FacadeFactory.setFacade("DealStateFacade",
                Deal.class, DealStateFacadeC.class);
        FacadeFactory.setFacade("OrderStateFacade",
                Order.class, OrderStateFacadeC.class);
        return null;
    }
}
