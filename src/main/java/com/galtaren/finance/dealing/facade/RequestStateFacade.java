/*
 * Declares the state facade for a request. A caller binds a Request with setRequest, then uses
 * paired isX and setX methods, each pair tied to one named workflow state. REQUEST_STATE_FACADE is
 * the key used to register an implementation with the facade factory.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.dealing.Request;

public interface RequestStateFacade extends EntityFacade {

    public static final String REQUEST_STATE_FACADE = "RequestStateFacade";

    public Request getRequest();

    public void setRequest(Request request);

    boolean isPending();

    void setPending();

    boolean isRFQSent();

    void setRFQSent();

    boolean isExpired();

    void setExpired();

    boolean isWithdrawn();

    void setWithdrawn();

    boolean isAccepted();

    void setAccepted();

    boolean isDraft();

    void setDraft();

    boolean isInitial();

    void setInitial();

    boolean isActive();

    void setActive();

    boolean isDeclined();

    void setDeclined();

    boolean isQuoted();

    void setQuoted();

    boolean isAcceptInitiated();

    void setAcceptInitiated();

    boolean isAcceptVerified();

    void setAcceptVerified();

    boolean isPartial();

    void setPartial();

    boolean isExpiredNew();

    void setExpiredNew();

    boolean isCancelled();

    void setCancelled();

    boolean isSuspended();

    void setSuspended();

    boolean isException();

    void setException();

    /**
     * Combines several of the single-state checks above into one answer about whether the request
     * has reached a final state.
     */
    boolean isInFinalState();
}
