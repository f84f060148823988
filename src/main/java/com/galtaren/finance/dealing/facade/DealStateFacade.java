package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.dealing.Deal;

/**
 * This facade describes a Deal. A facade must be implemented so that it can be used by a generic
 * service such as DealingServer.
 */
public interface DealStateFacade extends EntityFacade
{
    /**
     * Name under which this facade is registered and looked up.
     */
    String FACADE_NAME = "DealStateFacade";

    /**
     * This method returns the Deal entity associated with the facade.
     * 
     * @return Deal Entity
     */
    Deal getDeal();

    /**
     * This method sets the Deal entity to be used.
     * 
     * @param aDeal
     *            Deal Entity to be used
     */
    void setDeal(Deal aDeal);

    /**
     * This method returns true if the status of Deal is created
     * 
     * @return boolean, true if Deal is created
     */
    boolean isCreated();

    /**
     * This method sets the status of Deal to Created
     */
    void setCreated();

    /**
     * This method returns true if the status of Deal is submitSuccess
     * 
     * @return boolean, true if status of the deal is success
     */
    boolean isSubmitSuccess();

    /**
     * This method sets the status of Deal to SubmitSuccess
     */
    void setSubmitSuccess();

    /**
     * This method returns true if the status of Deal is Error
     * 
     * @return true if status of the deal is error
     */
    boolean isSubmitError();

    /**
     * This method sets the status of Deal to Error
     */
    void setSubmitError();

    /**
     * This method returns true if the status of Deal is SubmitFailure
     * 
     * @return true if the status of the deal is submit failure
     */
    boolean isSubmitFailure();

    /**
     * This method sets the status of Deal to SubmitFailure
     */
    void setSubmitFailure();

    /**
     * This method returns true if the status of Deal is PendingVerification
     * 
     * @return true if the status of the deal is pending verification
     */
    boolean isPendingVerification();

    /**
     * This method sets the status of Deal to PendingVerification
     */
    void setPendingVerification();

    /**
     * This method returns true if the status of Deal is Verified
     * 
     * @return true if the status of the deal is verified
     */
    boolean isVerified();

    /**
     * This method sets the status of Deal to Verified
     */
    void setVerified();

    /**
     * This method returns true if the status of Deal is Rejected
     * 
     * @return true if the status of the deal is rejected
     */
    boolean isRejected();

    /**
     * This method sets the status of Deal to Rejected
     */
    void setRejected();

    /**
     * This method returns true if the status of Deal is DelayedVerification
     * 
     * @return true if the status of the deal is delayed verification
     */
    boolean isDelayedVerification();

    /**
     * This method sets the status of Deal to DelayedVerification
     */
    void setDelayedVerification();

    /**
     * This method returns true if the status of Deal is Filled
     * 
     * @return true if the status of the deal is filled
     */
    boolean isFilled();

    /**
     * This method sets the status of Deal to Filled
     */
    void setFilled();

    /**
     * This method returns true if the status of Deal is PartialFilled
     * 
     * @return true if the status of the deal is partially filled
     */
    boolean isPartialFilled();

    /**
     * This method sets the status of Deal to PartialFilled
     */
    void setPartialFilled();

    /**
     * This method returns true if the status of Deal is Cancelled
     * 
     * @return boolean, true of the Deal is Cancelled
     */
    boolean isCancelled();

    /**
     * This method sets the status of Deal to Cancelled
     */
    void setCancelled();

    /**
     * This method sets the status of Deal to Netted
     */
    void setNetted();

     /**
      * This method sets the status of Deal to Net
      */ 
    void setNet();
}
