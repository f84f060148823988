/*
 * Declares the state facade for a quote. A caller binds a Quote with setQuote, then uses paired
 * methods: each isX asks whether the quote is in one named workflow state, and each setX moves it
 * there. QUOTE_STATE_FACADE is the key under which an implementation is registered with the facade
 * factory.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.dealing.Quote;

public interface QuoteStateFacade extends EntityFacade {
    public static final String QUOTE_STATE_FACADE = "QuoteStateFacade";

    public Quote getQuote();

    public void setQuote(Quote quote);

    boolean isPending();

    void setPending();

    boolean isExpired();

    void setExpired();

    boolean isWithdrawn();

    void setWithdrawn();

    boolean isDeclined();

    void setDeclined();

    boolean isAccepted();

    void setAccepted();

    boolean isActive();

    void setActive();

    boolean isTransferred();

    void setTransferred();

    boolean isSuspended();

    void setSuspended();

    boolean isSent();

    void setSent();

    boolean isManual();

    void setManual();

    boolean isVerified();

    void setVerified();

    boolean isVerificationFailed();

    void setVerificationFailed();

    boolean isInitial();

    void setInitial();

    boolean isDealtAway();

    void setDealtAway();

    boolean isException();

    void setException();

    boolean isCancelled();

    void setCancelled();

    boolean isExecuted();

    void setExecuted();

    boolean isExecutionFailed();

    void setExecutionFailed();

    boolean isRejected();

    void setRejected();
}
