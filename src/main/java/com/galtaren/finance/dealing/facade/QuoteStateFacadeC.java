/*
 * Implements the quote state facade on top of the generic workflow state facade. Each named state
 * is fetched once, at class load, from the quote-state MBean that DealingFacadeFactory supplies,
 * and is held in a static field shared by all instances. Each isX method passes its state to the
 * inherited isEntityInState and each setX method passes it to setEntityState, through thin
 * wrappers. The quote itself is the facade's entity, attached with setQuote.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.facade.config.QuoteStateMBean;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateEntityFacadeC;

public class QuoteStateFacadeC extends WorkflowStateEntityFacadeC implements QuoteStateFacade {

    /**
     * This field must stay declared before the state fields. Static initializers run in source
     * order and each state field below reads from this MBean, so moving it later would leave it
     * null when they run.
     */
    protected static QuoteStateMBean quoteStateMBean =
            DealingFacadeFactory.getQuoteStateMBean();

    /**
     * These references are taken once when the class initializes. Replacing a state on the MBean
     * afterwards does not change what this class compares against or sets.
     */
    protected static State PENDING_STATE = quoteStateMBean.getPendingState();

    protected static State EXPIRED_STATE =
            quoteStateMBean.getExpiredState();

    protected static State WITHDRAWN_STATE =
            quoteStateMBean.getWithdrawnState();

    protected static State ACCEPTED_STATE =
            quoteStateMBean.getAcceptedState();

    protected static State ACTIVE_STATE =
            quoteStateMBean.getActiveState();

    protected static State TRANSFERRED_STATE =
            quoteStateMBean.getTransferredState();

    protected static State SUSPENDED_STATE =
            quoteStateMBean.getSuspendedState();

    protected static State SENT_STATE =
            quoteStateMBean.getSentState();

    protected static State MANUAL_STATE =
            quoteStateMBean.getManualState();

    protected static State VERIFIED_STATE =
            quoteStateMBean.getVerifiedState();

    protected static State VERIFICATION_FAILED_STATE =
            quoteStateMBean.getVerificationFailedState();

    protected static State DECLINED_STATE =
            quoteStateMBean.getDeclinedState();

    protected static State INITIAL_STATE =
            quoteStateMBean.getInitialState();

    protected static State DEALTAWAY_STATE =
            quoteStateMBean.getDealtAwayState();

    protected static State EXCEPTION_STATE =
            quoteStateMBean.getExceptionState();

    protected static State CANCELLED_STATE =
            quoteStateMBean.getCancelledState();

    protected static State EXECUTED_STATE =
            quoteStateMBean.getExecutedState();

    protected static State EXECUTIONFAILED_STATE =
            quoteStateMBean.getExecutionFailedState();

    protected static State REJECTED_STATE =
            quoteStateMBean.getRejectedState();

    /**
     * Casts the attached entity to Quote and returns null when no entity is attached. An entity of
     * another type raises ClassCastException.
     */
    public Quote getQuote() {
        if (getEntity() != null) {
            return (Quote) getEntity();
        } else {
            return null;
        }
    }

    /**
     * Stores the quote as the facade's entity, which every state query and setter below then acts
     * on.
     */
    public void setQuote(Quote quote) {
        setEntity(quote);
    }

    /**
     * Passes an array of states unchanged to the inherited multi-state check. Unlike the request
     * facade's overload, it accepts plain objects rather than strings.
     */
    protected boolean isQuoteInState(Object[] states) {
        return super.isEntityInState(states);
    }

    protected boolean isQuoteInState(State state) {
        return super.isEntityInState(state);
    }

    /**
     * Every setX method funnels through here, so the quote's state changes only via
     * setEntityState. This class makes no transition check of its own: setPending, for example, is
     * issued whatever the current state is.
     */
    protected void setQuoteState(State state) {
        super.setEntityState(state);
    }

    /**
     * Every query below has this shape: it passes the one matching static state to the inherited
     * check. With a quote set to SENT_STATE, isSent answers true, while isPending asks about a
     * different state object.
     */
    public boolean isPending() {
        return isQuoteInState(PENDING_STATE);
    }

    public void setPending() {
        setQuoteState(PENDING_STATE);
    }

    public boolean isExpired() {
        return isQuoteInState(EXPIRED_STATE);
    }

    public void setExpired() {
        setQuoteState(EXPIRED_STATE);
    }

    public boolean isWithdrawn() {
        return isQuoteInState(WITHDRAWN_STATE);
    }

    public void setWithdrawn() {
        setQuoteState(WITHDRAWN_STATE);
    }

    public boolean isDeclined() {
        return isQuoteInState(DECLINED_STATE);
    }

    public void setDeclined() {
        setQuoteState(DECLINED_STATE);
    }

    public boolean isAccepted() {
        return isQuoteInState(ACCEPTED_STATE);
    }

    public void setAccepted() {
        setQuoteState(ACCEPTED_STATE);
    }

    public boolean isActive() {
        return isQuoteInState(ACTIVE_STATE);
    }

    public void setActive() {
        setQuoteState(ACTIVE_STATE);
    }

    public boolean isTransferred() {
        return isQuoteInState(TRANSFERRED_STATE);
    }

    public void setTransferred() {
        setQuoteState(TRANSFERRED_STATE);
    }

    public boolean isSuspended() {
        return isQuoteInState(SUSPENDED_STATE);
    }

    public void setSuspended() {
        setQuoteState(SUSPENDED_STATE);
    }

    public boolean isSent() {
        return isQuoteInState(SENT_STATE);
    }

    public void setSent() {
        setQuoteState(SENT_STATE);
    }

    public boolean isManual() {
        return isQuoteInState(MANUAL_STATE);
    }

    public void setManual() {
        setQuoteState(MANUAL_STATE);
    }

    public boolean isVerified() {
        return isQuoteInState(VERIFIED_STATE);
    }

    public void setVerified() {
        setQuoteState(VERIFIED_STATE);
    }

    public boolean isVerificationFailed() {
        return isQuoteInState(VERIFICATION_FAILED_STATE);
    }

    public void setVerificationFailed() {
        setQuoteState(VERIFICATION_FAILED_STATE);
    }

    public boolean isInitial() {
        return isQuoteInState(INITIAL_STATE);
    }

    public void setInitial() {
        setQuoteState(INITIAL_STATE);
    }

    public boolean isDealtAway() {
        return isQuoteInState(DEALTAWAY_STATE);
    }

    public void setDealtAway() {
        setQuoteState(DEALTAWAY_STATE);
    }

    public boolean isException() {
        return isQuoteInState(EXCEPTION_STATE);
    }

    public void setException() {
        setQuoteState(EXCEPTION_STATE);
    }

    public boolean isCancelled() {
        return isQuoteInState(CANCELLED_STATE);
    }

    public void setCancelled() {
        setQuoteState(CANCELLED_STATE);
    }

    public boolean isExecuted() {
        return isQuoteInState(EXECUTED_STATE);
    }

    public void setExecuted() {
        setQuoteState(EXECUTED_STATE);
    }

    public boolean isExecutionFailed() {
        return isQuoteInState(EXECUTIONFAILED_STATE);
    }

    public void setExecutionFailed() {
        setQuoteState(EXECUTIONFAILED_STATE);
    }

    public boolean isRejected() {
        return isQuoteInState(REJECTED_STATE);
    }

    public void setRejected() {
        setQuoteState(REJECTED_STATE);
    }
}
