/*
 * Implements the request state facade on the generic workflow state facade, in the same way as the
 * quote facade. Each named state is read once from the request-state MBean that
 * DealingFacadeFactory supplies and is kept in a shared static field. isX methods hand that state
 * to the inherited isEntityInState, and setX methods hand it to setEntityState. isInFinalState
 * builds on the single checks, so it reflects whatever states those fields hold.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateEntityFacadeC;

public class RequestStateFacadeC extends WorkflowStateEntityFacadeC implements RequestStateFacade {
    /**
     * Declared first because the state fields below are static initializers that read from it in
     * source order.
     */
    protected static RequestStateMBean requestStateMBean =
            DealingFacadeFactory.getRequestStateMBean();

    /**
     * Resolved once at class initialization and shared by every instance, so swapping a state on
     * the MBean later is not seen here.
     */
    protected static State PENDING_STATE = requestStateMBean.getPendingState();

    protected static State EXPIRED_STATE = requestStateMBean.getExpiredState();

    protected static State WITHDRAWN_STATE = requestStateMBean.getWithdrawnState();

    protected static State ACCEPTED_STATE = requestStateMBean.getAcceptedState();

    protected static State RFQ_SENT_STATE = requestStateMBean.getRFQSentState();

    protected static State DRAFT_STATE = requestStateMBean.getDraftState();

    protected static State INITIAL_STATE = requestStateMBean.getInitialState();

    protected static State ACTIVE_STATE = requestStateMBean.getActiveState();

    protected static State DECLINED_STATE = requestStateMBean.getDeclinedState();

    protected static State QUOTE_STATE = requestStateMBean.getQuotedState();

    protected static State ACCEPT_INITIATED_STATE = requestStateMBean.getAcceptedInitiatedState();

    protected static State ACCEPT_VERIFIED_STATE = requestStateMBean.getAcceptedVerifiedState();

    protected static State PARTIAL_STATE = requestStateMBean.getPartialState();

    protected static State EXPIRED_NEW_STATE = requestStateMBean.getExpiredState();

    protected static State CANCELLED_STATE = requestStateMBean.getCancelledState();

    protected static State SUSPENDED_STATE = requestStateMBean.getSuspendedState();

    protected static State EXCEPTION_STATE = requestStateMBean.getExceptionState();

    /**
     * Returns the attached entity cast to Request, or null when nothing is attached. A non-Request
     * entity raises ClassCastException.
     */
    public Request getRequest() {
        if (getEntity() != null) {
            return (Request) getEntity();
        } else {
            return null;
        }
    }

    public void setRequest(Request request) {
        setEntity(request);
    }

    /**
     * Takes states as strings, unlike the quote facade's Object array overload, and forwards them
     * unchanged to the inherited check.
     */
    protected boolean isRequestInState(String[] states) {
        return super.isEntityInState(states);
    }

    protected boolean isRequestInState(State state) {
        return super.isEntityInState(state);
    }

    /**
     * Public, unlike the quote facade's setQuoteState, so outside callers can put the request into
     * any State directly. No transition check is made here.
     */
    public void setRequestState(State state) {
        super.setEntityState(state);
    }

    /**
     * Every query below follows this shape: the matching static state goes to isEntityInState for
     * the bound request.
     */
    public boolean isPending() {
        return isRequestInState(PENDING_STATE);
    }

    /**
     * Each setter hands its one state to setEntityState without this class first looking at the
     * current state.
     */
    public void setPending() {
        setRequestState(PENDING_STATE);
    }

    public boolean isRFQSent() {
        return isRequestInState(RFQ_SENT_STATE);
    }

    public void setRFQSent() {
        setRequestState(RFQ_SENT_STATE);
    }

    public boolean isExpired() {
        return isRequestInState(EXPIRED_STATE);
    }

    public void setExpired() {
        setRequestState(EXPIRED_STATE);
    }

    public boolean isWithdrawn() {
        return isRequestInState(WITHDRAWN_STATE);
    }

    public void setWithdrawn() {
        setRequestState(WITHDRAWN_STATE);
    }

    public boolean isAccepted() {
        return isRequestInState(ACCEPTED_STATE);
    }

    public void setAccepted() {
        setRequestState(ACCEPTED_STATE);
    }

    public boolean isDraft() {
        return isRequestInState(DRAFT_STATE);
    }

    public void setDraft() {
        setRequestState(DRAFT_STATE);
    }

    public boolean isInitial() {
        return isRequestInState(INITIAL_STATE);
    }

    public void setInitial() {
        setRequestState(INITIAL_STATE);
    }

    public boolean isActive() {
        return isRequestInState(ACTIVE_STATE);
    }

    public void setActive() {
        setRequestState(ACTIVE_STATE);
    }

    public boolean isDeclined() {
        return isRequestInState(DECLINED_STATE);
    }

    public void setDeclined() {
        setRequestState(DECLINED_STATE);
    }

    public boolean isQuoted() {
        return isRequestInState(QUOTE_STATE);
    }

    public void setQuoted() {
        setRequestState(QUOTE_STATE);
    }

    public boolean isAcceptInitiated() {
        return isRequestInState(ACCEPT_INITIATED_STATE);
    }

    public void setAcceptInitiated() {
        setRequestState(ACCEPT_INITIATED_STATE);
    }

    public boolean isAcceptVerified() {
        return isRequestInState(ACCEPT_VERIFIED_STATE);
    }

    public void setAcceptVerified() {
        setRequestState(ACCEPT_VERIFIED_STATE);
    }

    public boolean isPartial() {
        return isRequestInState(PARTIAL_STATE);
    }

    public void setPartial() {
        setRequestState(PARTIAL_STATE);
    }

    public boolean isExpiredNew() {
        return isRequestInState(EXPIRED_NEW_STATE);
    }

    public void setExpiredNew() {
        setRequestState(EXPIRED_NEW_STATE);
    }

    public boolean isCancelled() {
        return isRequestInState(CANCELLED_STATE);
    }

    public void setCancelled() {
        setRequestState(CANCELLED_STATE);
    }

    public boolean isSuspended() {
        return isRequestInState(SUSPENDED_STATE);
    }

    public void setSuspended() {
        setRequestState(SUSPENDED_STATE);
    }

    public boolean isException() {
        return isRequestInState(EXCEPTION_STATE);
    }

    public void setException() {
        setRequestState(EXCEPTION_STATE);
    }

    /**
     * The checks run in the order written and stop at the first true one, each doing a separate
     * state lookup. A cancelled request gives true after two checks. A request that is still
     * partial runs all five checks and, matching none, gives false.
     */
    public boolean isInFinalState() {
        return
                isAcceptVerified()
                        || isCancelled()
                        || isExpired()
                        || isException()
                        || isDeclined();
    }

}
