package com.galtaren.finance.dw;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.State;

import java.sql.Timestamp;

/**
 * Read-only view of one staged order, since only getters are declared. Dates come back in two
 * types. Business, fixing and value dates are java.sql.Timestamp, while submitted, expiration and
 * execution times are IdcDateTime, so convert before comparing across them. Amounts, rates and
 * intervals are primitives and can never be null, so an unset value cannot be told apart from
 * zero.
 */
public interface StagingOrdersCube extends Entity
{
	// ORDER INFO

    /** USER ORDER ID */

    String getOrderId();

    /** CLIENT ORDER ID */

    String getClientOrderId();

    /** CUSTOMER ORG */
    
    Organization getCustomerOrg();    

    /** LEGAL ENTITY */
    
    LegalEntity getCustomerLE();

    /** SUBMITTER USER */

    User getUser();

    /** CREATED BUSINESS DATE */

    Timestamp getCreatedBusDate();

    /** CURRENCY PAIR */

    FXRateBasis getCurrencyPair();

    TradeClassification getTradeClassification();

    /**
     * Channel is a free-form String with no fixed set of values at this type.
     */
    String getChannel();

    RequestClassification getRequestClassification();

    /**
     * Time-in-force is a bare int code rather than an enum, so any int value type-checks.
     */
    int getTimeInForce();
    
    /**
     * Bid/offer mode is likewise a bare int code, with no range enforced by this interface.
     */
    int getBidOfferMode();

    /**
     * The dealt currency is returned separately from the currency pair. Nothing here ties it to
     * either side of that pair.
     */
    Currency getDealtCurrency(); 
    
    /** WORKFLOW STATE: current state of workflow */

    State getWorkflowState();

    /** Submitted time */

    IdcDateTime getSubmittedTime();

    /** last event time */

    IdcDateTime getLastEvent();

    /** Expiration Time */

    IdcDateTime getExpirationTime();

    /** Expiration in seconds */

    long getExpirationTimeInSeconds();

    /** Best Market Price */

    double getBestMarketPrice();

    /** Desired Amount */

    double getAmount();

    /** Filled Amount */

    double getFilledAmount();

    /** Bid */

    double getBidRate();

    /** Offer */

    double getOfferRate();

    /** Avg Rate */

    double getAvgRate();

    /** Market Range */

    double getMarketRange();

    /**
     * Get Stop Loss Trigger Rate
     *
     */
    double getStopLossTriggerRate();

    /**
     * Get Stop Loss Initial Trigger Rate
     *
     */
    double getStopLossInitTriggerRate();


    /**
     * Get Stop Loss Trigger Points
     *
     */
    double getStopLossTriggerPoints();

    /**
     * Get Price Improvement
     *
     */
    double getPriceImprovement();

    /**
     * Get trigger price type
     *
     */
    int getTriggerPriceType();
    
    /**
     * Get Stop Price
     *
     */
    double getStopPrice();

    /**
     * get stop loss triggered status
     *
     */
    boolean isStopLossTriggered();

    /**
     * Get Orig Order Id
     *
     */

    String getOrigOrderId();

    /**
     * Get the request group Id
     *
     */

    int getReqGroupId();

    /**
     * Get the persistent indicator
     *
     */

    boolean isPersistent();

    /**
     * get the virtual server of this order
     */
    String getVirtualServer();

    /**
     * Get Contingency Type
     *
     */

    int getContingencyType();
    
    /**
     * Get Covered Order Id
     *
     */

    String getCoveredOrderId();

    /**
     * Get Max Show Amount
     *
     */
    double getMaxShowAmount();

    /**
     * Get Order Execution Start Time
     *
     */
    IdcDateTime getOrderExecutionStartTime();

    /**
     * Get Order Execution End Time
     *
     */
    IdcDateTime getOrderExecutionEndTime();

    /**
     * Get TWAP Slice Interval
     *
     */
    long getTwapSliceInterval();

    /**
     * Get TWAP Minimum Slice Interval
     *
     */
    long getTwapMinSliceInterval();

    /**
     * Is TWAP Slice Interval Random
     *
     */
    boolean isTwapSliceIntervalRandom();
    /**
     * Get TWAP Slice Size
     *
     */
    double getTwapSliceSize();
    /**
     * get TWAP Slice ToB percent
     *
     */
    double getTwapSliceTobPercent();
    /**
     * get TWAP is Slice Size random
     *
     */
    boolean isTwapSliceSizeRandom();
    /**
     * get TWAP Slice Regular Size
     *
     */
    double getTwapSliceRegularSize();
    /**
     * get Order execution strategy name
     *
     */
    String getOrderExecutionStrategyName();
    /**
     * get matched quotes list vwap
     *
     */
    double getMatchedQuotesVwap();
    /**
     * get peg type
     *
     */
    char getPegType();
    /**
     * get peg offset
     *
     */
    double getPegOffset();
    /**
     * get peg offset increment
     *
     */
    double getPegOffsetIncrement();
    /**
     * get peg offset increment interval
     *
     */
    long getPegOffsetIncrementInterval();
    /**
     * is the peg offset increment random
     */
    boolean isPegOffsetIncrementRandom();
    /**
     *
     * Get Fixing Date
     *
     */
    Timestamp getFixingDate();
    /**
    *
    * Get Fixing Tenor
    *
    */
   String getFixingTenor();

    /**
     *
     * get strategy execution suspension
     *
     */
    boolean isStrategyExecutionSuspended();
    /**
     *
     * get value date
     *
     */
    Timestamp getValueDate();
    /**
     *
     * get broker org Id
     *
     */
    long getBrokerOrgId();
}
