package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.facade.config.DealStateMBean;
import com.galtaren.workflow.State;

/**
 * State checks compare the deal's state with cached State objects; getDeal must hold a Deal or
 * each call fails.
 */
public class DealStateFacadeC extends EntityFacadeC implements DealStateFacade
{
    /**
     * Initialised when the class loads, so the factory's deal state MBean must be available by
     * then.
     */
    protected static DealStateMBean dealStateMBean = DealingFacadeFactory.getDealStateMBean();
    /**
     * These fields are cached copies and stay unchanged until reloadStates runs, even if the
     * MBean's values change.
     */
    protected static State CREATED_STATE = dealStateMBean.getCreatedState();
    protected static State SUBMIT_SUCCESS_STATE = dealStateMBean.getSubmitSuccessState();
    protected static State SUBMIT_ERROR_STATE = dealStateMBean.getSubmitErrorState();
    protected static State SUBMIT_FAILURE_STATE = dealStateMBean.getSubmitFailureState();
    protected static State PENDING_VERIFICATION_STATE = dealStateMBean.getPendingVerificationState();
    protected static State VERIFIED_STATE = dealStateMBean.getVerifiedState();
    protected static State REJECTED_STATE = dealStateMBean.getRejectedState();
    protected static State DELAYED_VERIFICATION_STATE = dealStateMBean.getDelayedVerificationState();
    protected static State FILLED_STATE = dealStateMBean.getFilledState();
    protected static State PARTIAL_FILLED_STATE = dealStateMBean.getPartialFilledState();
    protected static State CANCELLED_STATE = dealStateMBean.getCancelledState();
    /**
     * Public and not final, so other classes can read or replace these two, unlike the protected
     * ones.
     */
    public static State NETTED_STATE = dealStateMBean.getNettedState();
    public static State NET_STATE = dealStateMBean.getNetState();


    /**
     * Returns the deal entity associated with this facade.
     * 
     * @return the deal entity
     */
    public Deal getDeal()
    {
        // The cast fails if the entity set on this facade is not a Deal.
        return (Deal) getEntity();
    }

    /**
     * Sets the deal entity to be used by the facade.
     * 
     * @param aDeal
     *            deal entity to set
     */
    public void setDeal(Deal aDeal)
    {
        setEntity(aDeal);
    }

    /**
     * Checks if the deal is in the created state.
     * 
     * @return true if deal is in created state, else false
     */
    public boolean isCreated()
    {
        // The call is made on the cached state, so a null Deal state gives false rather than an
        // exception, provided the cached state is not null.
        return CREATED_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets the deal to the created state.
     */
    public void setCreated()
    {
        getDeal().setState(CREATED_STATE);
    }

    /**
     * Checks if the deal is in submit success state
     * 
     * @return true if deal is submit success state, else false
     */
    public boolean isSubmitSuccess()
    {
        return SUBMIT_SUCCESS_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets the deal to submit success state
     */
    public void setSubmitSuccess()
    {
        getDeal().setState(SUBMIT_SUCCESS_STATE);
    }

    /**
     * Checks if the deal is in submit error state
     * 
     * @return true if deal is submit error state, else false
     */
    public boolean isSubmitError()
    {
        return SUBMIT_ERROR_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets the deal to submit error state
     */
    public void setSubmitError()
    {
        getDeal().setState(SUBMIT_ERROR_STATE);
    }

    /**
     * Checks if the deal is in submit failure state
     * 
     * @return true if deal is submit failure state, else false
     */
    public boolean isSubmitFailure()
    {
        return SUBMIT_FAILURE_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets deal to submit failure state.
     */
    public void setSubmitFailure()
    {
        getDeal().setState(SUBMIT_FAILURE_STATE);
    }

    /**
     * Checks if the deal is in pending verification state
     * 
     * @return true if deal is in pending verification state, else false
     */
    public boolean isPendingVerification()
    {
        return PENDING_VERIFICATION_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets deal state to pending verification state
     */
    public void setPendingVerification()
    {
        getDeal().setState(PENDING_VERIFICATION_STATE);
    }

    /**
     * Checks if the deal is in verified state
     * 
     * @return true if deal is in verified state, else false
     */
    public boolean isVerified()
    {
        return VERIFIED_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets deal state to Verified
     */
    public void setVerified()
    {
        getDeal().setState(VERIFIED_STATE);
    }

    /**
     * Checks if the deal is in rejected state
     * 
     * @return true if deal is in rejected state, else false
     */
    public boolean isRejected()
    {
        return REJECTED_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets deal state to rejected
     */
    public void setRejected()
    {
        getDeal().setState(REJECTED_STATE);
    }

    /**
     * Checks if the deal state is delayed verification state
     * 
     * @return true if deal state is in delayed verification state, else false
     */
    public boolean isDelayedVerification()
    {
        return DELAYED_VERIFICATION_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Set the deal state to delayed verification
     */
    public void setDelayedVerification()
    {
        getDeal().setState(DELAYED_VERIFICATION_STATE);
    }

    /**
     * Checks if the deal state is filled state
     * 
     * @return true if deal state is in filled state, else false
     */
    public boolean isFilled()
    {
        return FILLED_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets the deal state to filled state
     */
    public void setFilled()
    {
        getDeal().setState(FILLED_STATE);
    }

    /**
     * Checks if the deal state is partial filled state
     * 
     * @return true if deal state is in partial filled state, else false
     */
    public boolean isPartialFilled()
    {
        return PARTIAL_FILLED_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Sets the deal state to partial filled state
     */
    public void setPartialFilled()
    {
        getDeal().setState(PARTIAL_FILLED_STATE);
    }

    /**
     * Sets the deal state to cancelled
     */
    public void setCancelled()
    {
        getDeal().setState(CANCELLED_STATE);
    }
    
    /**
     * Sets the deal state to netted 
     */
   public void setNetted()
   {
       getDeal().setState(NETTED_STATE);
   }
   
   /**
    * Sets the deal state to net
    */
   public void setNet() 
   {
    getDeal().setState(NET_STATE);
}

    /**
     * Checks if the deal state is cancelled
     * 
     * @return true if DealState is cancelled, else false
     */
    public boolean isCancelled()
    {
        return CANCELLED_STATE.isSameAs(getDeal().getState());
    }

    /**
     * Force the cached state objects to be re-loaded from the deal state MBean.
     */
    public static void reloadStates()
    {
        // Reassigns every cached field, including the public NETTED_STATE and NET_STATE; deals
        // that already hold an old State object are not changed.
        CREATED_STATE = dealStateMBean.getCreatedState();
        SUBMIT_SUCCESS_STATE = dealStateMBean.getSubmitSuccessState();
        SUBMIT_ERROR_STATE = dealStateMBean.getSubmitErrorState();
        SUBMIT_FAILURE_STATE = dealStateMBean.getSubmitFailureState();
        PENDING_VERIFICATION_STATE = dealStateMBean.getPendingVerificationState();
        VERIFIED_STATE = dealStateMBean.getVerifiedState();
        REJECTED_STATE = dealStateMBean.getRejectedState();
        DELAYED_VERIFICATION_STATE = dealStateMBean.getDelayedVerificationState();
        FILLED_STATE = dealStateMBean.getFilledState();
        PARTIAL_FILLED_STATE = dealStateMBean.getPartialFilledState();
        CANCELLED_STATE = dealStateMBean.getCancelledState();
        NETTED_STATE = dealStateMBean.getNettedState();
        NET_STATE = dealStateMBean.getNetState();
    }
}
