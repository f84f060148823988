/*
 * Records when each stage of one transaction happened, keyed by a transaction id, as a persistable
 * entity that extends EntityC and implements StagingEventTimes. Each time is held as a nullable
 * java.sql.Timestamp that its setter stores unchanged. Its getter hands it back as an IdcDateTime
 * built by DateTimeFactory on every call, or null when it was never set. The fields do not depend
 * on each other and no call order is required, so any subset of times can be filled in any order.
 * The only state is these fields; nothing else is shared.
 */
package com.galtaren.finance.dw;

import com.galtaren.persistence.EntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.sql.Timestamp;

/**
 *   Event timestamps of a single transaction
 */

public class StagingEventTimesC extends EntityC implements StagingEventTimes
{
    /**
     * The one field that is not a time. It is kept and returned as a plain String with no
     * conversion and no null check, so null is stored if passed.
     */
    private String    transactionId;

    /**
     * Every Timestamp field starts as null and stays null until its setter is called. That null is
     * what the matching getter reports, so a caller can tell an unset stage from a set one without
     * a sentinel value.
     */
    private Timestamp rateEffective;

    /**
     * The fields are declared in groups by the names of the stages. The grouping is only
     * declaration order and affects no behaviour; each field is read and written only by its own
     * getter and setter pair.
     */
    private Timestamp rateRcvdByAdpt;
    private Timestamp rateSentByAdpt;

    private Timestamp rateRcvdByApp;
    private Timestamp quoteCreatedByApp;
    private Timestamp rateSentByApp;
    private Timestamp rateRcvdByProxy;
    
    private Timestamp rateQueriedByUser;
    private Timestamp rateSentByProxy;
    private Timestamp rateRcvdByUser;


    private Timestamp rateDisplayedByUser;
    private Timestamp rateAcceptedByUser;
    private Timestamp acceptanceSentByUser;
    private Timestamp acceptanceSentByApp;

    private Timestamp acceptanceRcvdByAdaptor;
    private Timestamp acceptanceRcvdByApp;
    private Timestamp acceptanceSentByAdaptor;

    private Timestamp verificationRcvdFromProvider;
    private Timestamp verificationRcvdByApp;
    private Timestamp verificationSentByApp;
    
    private Timestamp rejectionRcvdFromProvider;
    private Timestamp rejectionRcvdByApp;
    private Timestamp rejectionSentByApp;
    
    private Timestamp rateAggregatedByApp;

    private Timestamp orderRcvdByApp;
    private Timestamp orderMatchedByApp;

    private Timestamp oaOrderRcvdByAdaptor;
    private Timestamp oaOrderPublishedByAdaptor;
    private Timestamp oaOrderMatchedByAdaptor;

    private Timestamp confirmedByUser;

    private Timestamp nextRateRcvdByApp;

    /**
     * Unlike the time getters, this returns the stored reference directly with no wrapping or null
     * handling.
     */
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId( String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Every time getter uses this pattern: it checks the field for null before calling
     * DateTimeFactory.newDateTime, so the factory is never handed null. For example, an unset
     * field returns null. A field set to some Timestamp makes one factory call each time the
     * getter runs, so two calls make two conversions from the same stored value.
     */
    public IdcDateTime getRateEffective() {
        return rateEffective != null ? DateTimeFactory.newDateTime( rateEffective) : null;
    }

    /**
     * Every time setter keeps the caller's Timestamp reference, not a copy. Timestamp is mutable,
     * so if the caller later changes that object with setTime, the next get converts the changed
     * value. Passing null clears the stage, and the getter then returns null again.
     */
    public void setRateEffective( Timestamp rateEffective) {
        this.rateEffective = rateEffective;
    }

    public IdcDateTime getRateRcvdByAdpt() {
        return rateRcvdByAdpt != null ? DateTimeFactory.newDateTime( rateRcvdByAdpt) : null;
    }

    public void setRateRcvdByAdpt( Timestamp rateRcvdByAdpt) {
        this.rateRcvdByAdpt = rateRcvdByAdpt;
    }

    public IdcDateTime getRateSentByAdpt() {
        return rateSentByAdpt != null ? DateTimeFactory.newDateTime( rateSentByAdpt) : null;
    }

    public void setRateSentByAdpt( Timestamp rateSentByAdpt) {
        this.rateSentByAdpt = rateSentByAdpt;
    }

    public IdcDateTime getRateRcvdByApp() {
        return rateRcvdByApp != null ? DateTimeFactory.newDateTime( rateRcvdByApp) : null;
    }

    public void setRateRcvdByApp( Timestamp rateRcvdByApp) {
        this.rateRcvdByApp = rateRcvdByApp;
    }


    public IdcDateTime getQuoteCreatedByApp() {
        return quoteCreatedByApp != null ? DateTimeFactory.newDateTime( quoteCreatedByApp) : null;
    }

    public void setQuoteCreatedByApp( Timestamp quoteCreatedByApp) {
        this.quoteCreatedByApp = quoteCreatedByApp;
    }

    public IdcDateTime getRateSentByApp() {
        return rateSentByApp != null ? DateTimeFactory.newDateTime( rateSentByApp) : null;
    }

    public void setRateSentByApp( Timestamp rateSentByApp) {
        this.rateSentByApp = rateSentByApp;
    }


    /**
     * The proxy and user rate getters follow the same null-guarded conversion as the ones above;
     * only the indentation differs.
     */
    public IdcDateTime getRateRcvdByProxy() {
    	return rateRcvdByProxy != null ? DateTimeFactory.newDateTime( rateRcvdByProxy) : null;
    }

    public void setRateRcvdByProxy( Timestamp rateRcvdByProxy) {
        this.rateRcvdByProxy = rateRcvdByProxy;
    }

    public IdcDateTime getRateQueriedByUser() {
    	return rateQueriedByUser != null ? DateTimeFactory.newDateTime( rateQueriedByUser) : null;
    }

    public void setRateQueriedByUser( Timestamp rateQueriedByUser) {
        this.rateQueriedByUser = rateQueriedByUser;
    }

    public IdcDateTime getRateSentByProxy() {
    	return rateSentByProxy != null ? DateTimeFactory.newDateTime( rateSentByProxy) : null;
    }

    public void setRateSentByProxy( Timestamp rateSentByProxy) {
        this.rateSentByProxy = rateSentByProxy;
    }

    public IdcDateTime getRateRcvdByUser() {
    	return rateRcvdByUser != null ? DateTimeFactory.newDateTime( rateRcvdByUser) : null;
    }

    public void setRateRcvdByUser( Timestamp rateRcvdByUser) {
        this.rateRcvdByUser = rateRcvdByUser;
    }


    public IdcDateTime getRateDisplayedByUser() {
        return rateDisplayedByUser != null ? DateTimeFactory.newDateTime( rateDisplayedByUser) : null;
    }

    public void setRateDisplayedByUser( Timestamp rateDisplayedByUser) {
        this.rateDisplayedByUser = rateDisplayedByUser;
    }

    public IdcDateTime getRateAcceptedByUser() {
        return rateAcceptedByUser != null ? DateTimeFactory.newDateTime( rateAcceptedByUser) : null;
    }

    public void setRateAcceptedByUser( Timestamp rateAcceptedByUser) {
        this.rateAcceptedByUser = rateAcceptedByUser;
    }

    /**
     * Getters and setters are not always placed side by side. This getter's setter comes after the
     * acceptanceRcvdByApp getter, so look each member up by name rather than by position.
     */
    public IdcDateTime getAcceptanceSentByUser() {
        return acceptanceSentByUser != null ? DateTimeFactory.newDateTime( acceptanceSentByUser) : null;
    }

    public IdcDateTime getAcceptanceRcvdByApp() {
        return acceptanceRcvdByApp != null ? DateTimeFactory.newDateTime( acceptanceRcvdByApp) : null;
    }

    public void setAcceptanceSentByUser( Timestamp acceptanceSentByUser) {
        this.acceptanceSentByUser = acceptanceSentByUser;
    }

    public IdcDateTime getAcceptanceSentByApp() {
        return acceptanceSentByApp != null ? DateTimeFactory.newDateTime( acceptanceSentByApp) : null;
    }

    public void setAcceptanceSentByApp( Timestamp acceptanceSentByApp) {
        this.acceptanceSentByApp = acceptanceSentByApp;
    }


    public IdcDateTime getAcceptanceRcvdByAdaptor() {
        return acceptanceRcvdByAdaptor != null ? DateTimeFactory.newDateTime( acceptanceRcvdByAdaptor) : null;
    }

    public void setAcceptanceRcvdByAdaptor( Timestamp acceptanceRcvdByAdaptor) {
        this.acceptanceRcvdByAdaptor = acceptanceRcvdByAdaptor;
    }

   public IdcDateTime getAcceptanceSentByAdaptor() {
        return acceptanceSentByAdaptor != null ? DateTimeFactory.newDateTime( acceptanceSentByAdaptor) : null;
    }

    public void setAcceptanceSentByAdaptor( Timestamp acceptanceSentByAdaptor) {
        this.acceptanceSentByAdaptor = acceptanceSentByAdaptor;
    }

    public IdcDateTime getVerificationRcvdFromProvider() {
        return verificationRcvdFromProvider != null ? DateTimeFactory.newDateTime( verificationRcvdFromProvider) : null;
    }

    public void setVerificationRcvdFromProvider( Timestamp verificationRcvdFromProvider) {
        this.verificationRcvdFromProvider = verificationRcvdFromProvider;
    }


    public IdcDateTime getVerificationRcvdByApp() {
        return verificationRcvdByApp != null ? DateTimeFactory.newDateTime( verificationRcvdByApp) : null;
    }

    public void setVerificationRcvdByApp( Timestamp verificationRcvdByApp) {
        this.verificationRcvdByApp = verificationRcvdByApp;
    }

    public IdcDateTime getVerificationSentByApp() {
        return verificationSentByApp != null ? DateTimeFactory.newDateTime( verificationSentByApp) : null;
    }

    public void setVerificationSentByApp( Timestamp verificationSentByApp) {
        this.verificationSentByApp = verificationSentByApp;
    }
    
    /**
     * The rejection times follow the same store-as-given, convert-on-read rule as the verification
     * times above. They are independent fields, so a transaction can carry both verification and
     * rejection times if both setters are called.
     */
    public IdcDateTime getRejectionRcvdFromProvider() {
        return rejectionRcvdFromProvider != null ? DateTimeFactory.newDateTime( rejectionRcvdFromProvider) : null;
    }

    public void setRejectionRcvdFromProvider( Timestamp rejectionRcvdFromProvider) {
        this.rejectionRcvdFromProvider = rejectionRcvdFromProvider;
    }

    public IdcDateTime getRejectionRcvdByApp() {
         return rejectionRcvdByApp != null ? DateTimeFactory.newDateTime( rejectionRcvdByApp) : null;
     }

     public void setRejectionRcvdByApp( Timestamp rejectionRcvdByApp) {
         this.rejectionRcvdByApp = rejectionRcvdByApp;
     }

     public IdcDateTime getRejectionSentByApp() {
         return rejectionSentByApp != null ? DateTimeFactory.newDateTime( rejectionSentByApp) : null;
     }

     public void setRejectionSentByApp( Timestamp rejectionSentByApp) {
         this.rejectionSentByApp = rejectionSentByApp;
     }
     
    public IdcDateTime getRateAggregatedByApp() {
        return rateAggregatedByApp != null ? DateTimeFactory.newDateTime( rateAggregatedByApp) : null;
    }

    public void setRateAggregatedByApp( Timestamp rateAggregatedByApp) {
        this.rateAggregatedByApp = rateAggregatedByApp;
    }


    public IdcDateTime getOrderRcvdByApp() {
        return orderRcvdByApp != null ? DateTimeFactory.newDateTime( orderRcvdByApp) : null;
    }

    public void setOrderRcvdByApp( Timestamp orderRcvdByApp) {
        this.orderRcvdByApp = orderRcvdByApp;
    }

    public IdcDateTime getOrderMatchedByApp() {
        return orderMatchedByApp != null ? DateTimeFactory.newDateTime( orderMatchedByApp) : null;
    }

    public void setOrderMatchedByApp( Timestamp orderMatchedByApp) {
        this.orderMatchedByApp = orderMatchedByApp;
    }

    /**
     * The three order methods below capitalise the prefix as OA, while their fields use lowercase
     * oa. Standard JavaBeans introspection keeps two leading capitals as they are, so it derives
     * the property name OAOrderRcvdByAdaptor, which differs from the field name. Anything that
     * matches properties to fields by name will see the two spellings.
     */
    public IdcDateTime getOAOrderRcvdByAdaptor() {
        return oaOrderRcvdByAdaptor != null ? DateTimeFactory.newDateTime( oaOrderRcvdByAdaptor) : null;
    }

    /**
     * The parameter is spelled oAOrderRcvdByAdaptor and the field oaOrderRcvdByAdaptor. Renaming
     * either side must keep the assignment aimed at the field.
     */
    public void setOAOrderRcvdByAdaptor( Timestamp oAOrderRcvdByAdaptor) {
        this.oaOrderRcvdByAdaptor = oAOrderRcvdByAdaptor;
    }

    public IdcDateTime getOAOrderPublishedByAdaptor() {
        return oaOrderPublishedByAdaptor != null ? DateTimeFactory.newDateTime( oaOrderPublishedByAdaptor) : null;
    }

    public void setOAOrderPublishedByAdaptor( Timestamp oAOrderPublishedByAdaptor) {
        this.oaOrderPublishedByAdaptor = oAOrderPublishedByAdaptor;
    }

    public IdcDateTime getOAOrderMatchedByAdaptor() {
        return oaOrderMatchedByAdaptor != null ? DateTimeFactory.newDateTime( oaOrderMatchedByAdaptor) : null;
    }

    /**
     * Here the parameter spelling matches the field, so the this qualifier is what makes the
     * assignment reach the field instead of the parameter.
     */
    public void setOAOrderMatchedByAdaptor( Timestamp oaOrderMatchedByAdaptor) {
        this.oaOrderMatchedByAdaptor = oaOrderMatchedByAdaptor;
    }

    /**
     * Same null-guarded conversion as the other getters: an unset value yields null and a set
     * value yields a new factory call.
     */
    public IdcDateTime getConfirmedByUser() {
        return confirmedByUser != null ? DateTimeFactory.newDateTime( confirmedByUser) : null;
    }

    public void setConfirmedByUser( Timestamp confirmedByUser) {
        this.confirmedByUser = confirmedByUser;
    }

    /**
     * The last time getter behaves like the rest. It has no link to rateRcvdByApp; the two are
     * stored and converted separately.
     */
    public IdcDateTime getNextRateRcvdByApp() {
        return nextRateRcvdByApp != null ? DateTimeFactory.newDateTime( nextRateRcvdByApp) : null;
    }

    /**
     * As with every setter, the value is stored without checking it against any other stage time.
     * Ordering between times, such as this one coming after rateRcvdByApp, is not enforced here.
     */
    public void setNextRateRcvdByApp( Timestamp nextRateRcvdByApp) {
        this.nextRateRcvdByApp = nextRateRcvdByApp;
    }

}
