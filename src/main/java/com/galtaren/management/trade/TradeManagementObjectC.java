/*
 * Keeps one trade's attributes (identifiers, parties and their organisations, near and far leg
 * amounts and rates, dates and tenors, mid rates, latency and processing figures, clearing and
 * reporting ids, netting links and trade legs) in a mutable object whose accessors mostly just
 * store and return one field. Alongside the accessors sits a text codec. serialize appends the
 * superclass's text, then each field in a fixed order, each ending in '&', with the trade legs
 * ending in '~' and the record closed by '^'. deserialize lets the superclass consume its part
 * first, reads the fields back in the same order and returns whatever follows the '^'. reset
 * returns the fields to their defaults for reuse, toString builds a labelled dump for logs, and
 * the factory hooks point at TradeFactory.
 */
package com.galtaren.management.trade;

import com.galtaren.management.ManagementObjectC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Trade-specific subclass of ManagementObjectC: the inherited name serves as the deal id (see
 * getDealID), and the text form is the superclass's text followed by this class's fields. Most
 * accessors are plain reads and writes of one field. The exceptions are the sent and received time
 * accessors, which convert between IdcDateTime, Date and the stored Timestamp.
 */
public class TradeManagementObjectC extends ManagementObjectC implements
        TradeManagementObject {
    /**
     * Java serialization compares this id when reading an instance back, so changing it makes
     * previously serialized instances incompatible with this class.
     */
    private final static long serialVersionUID = -7203182114630148944L;

    /**
     * Written first among this class's fields by serialize and read first by deserialize, directly
     * after whatever the superclass consumes.
     */
    private String orderID;

    /**
     * Set through setExternalDealID and written as this class's fourth serialized field. It is a
     * separate field from externalDealId further down, with its own accessors and its own slot in
     * the text form, and both pass through escape and unescape.
     */
    private String externalDealID;

    /**
     * Held as a java.sql.Timestamp built from epoch milliseconds. getSentTime wraps it in an
     * IdcDateTime, getSentDate hands out this object itself, and serialize writes its getTime()
     * value, or an empty field when it is null.
     */
    private Timestamp sentTime;

    private Timestamp receivedTime;

    /**
     * Stored exactly as given by setResponseTime; serialize writes it as a decimal long and
     * deserialize parses it back with Long.parseLong.
     */
    private long responseTime;

    /**
     * serialize writes orgName before userName, the reverse of their declaration order, and
     * deserialize reads them in that written order.
     */
    private String userName;

    private String orgName;

    private String providerName;

    private String ccyPair;

    /**
     * Amounts are doubles written through Double.toString, so a value of ten million or more comes
     * out in exponent form, for example 1.0E7, which Double.parseDouble reads back unchanged.
     */
    private double dealtAmount;

    private double settlementAmountAsUSD;

    private double settlementAmount;

    /**
     * Kept as text, so serialize writes the rate exactly as it was set instead of passing it
     * through Double.toString as it does for the amount fields; the same holds for the other rate
     * strings in this class.
     */
    private String rate;

    /**
     * Written as true or false. On reading, Boolean.parseBoolean gives true only for the text true
     * in any letter case, so any other non-empty token yields false.
     */
    private boolean isBuy;

    private String status;

    private String description;

    private String dealType;

    /**
     * Serialized as the epoch milliseconds of asJdkDate(), or as an empty field when null, and
     * rebuilt on reading through DateTimeFactory.newDate from a java.util.Date holding those
     * milliseconds.
     */
    private IdcDate valueDate;

    private String counterparty;

    private String tradingParty;

    /**
     * Distinct from externalDealID above despite the near-identical name. Each has its own getter
     * and setter and its own slot in serialize: externalDealID is the fourth field of this class
     * and externalDealId the twenty-first.
     */
    private String externalDealId;

    /**
     * farRate through farFwdPoint are serialized right after externalDealId, in the same order as
     * they are declared here, and reset returns each to null or 0.
     */
    private String farRate;

    private IdcDate farValueDate;

    private double farDealtAmount;

    private double farSettlementAmount;

    private double farSettlementAmountAsUSD;

    private String nearSpotRate;

    private String farSpotRate;

    private double nearFwdPoint;

    private double farFwdPoint;

    // Mid rates for the near and far legs
    private String midNearRate;
    private String midFarRate;
    private String midNearSpotRate;
    private String midFarSpotRate;
    /**
     * The mid forward points are doubles written through Double.toString, while the mid rates are
     * strings. All six are written directly after farUSI, the near values before the far ones.
     */
    private double midNearFwdPoint;
    private double midFarFwdPoint;

    private String nearTenor;

    private String farTenor;

    private String tradeclassification;

    /**
     * Exposed through isCptyABuyingDealtCurrency and setCptyABuyingDealtCurrency. The field and
     * the getter share a name, which Java allows because one is a method and the other a field.
     */
    private boolean isCptyABuyingDealtCurrency;

    /**
     * Held by reference: setSspTradeLegs stores the caller's list and getSspTradeLegs returns it,
     * so changes made on either side are seen by the other. In the text form the legs are
     * comma-separated and end in '~'. deserialize replaces this list with a new ArrayList only
     * when that section is non-empty.
     */
    private List<SSPTradeLeg> sspTradeLegs;
    private String stdRejectReason;

    private String internalRejectReason;

    private String tradeTxnId;

    private String orderTxnId;

    private String tradeChannel;

    /**
     * The only field that changes serialize's starting buffer size: when it is non-null, 6000
     * characters are reserved instead of 3000. It passes through escape when written and unescape
     * when read.
     */
    private String marketSnapshot;

    private String auditTrail;

    private String fiCounterparty;

    private String originatingUser;

    private String originatingCpty;

    private String externalRequestId;

    private String clientVersion;

    private String fresherQuoteUsed;

    private String clientName;

    private String acceptedTier;

    private String coveredDealId;

    private String makerOrderId;

    private IdcDate tradeDate;

    private long executionTime;

    private String cpuUsage;

    /**
     * Capitalised as it stands. It is accessed through getAttempts and setAttempts and written
     * between cpuUsage and memoryUsage in the text form.
     */
    private String Attempts;

    private String memoryUsage;

    private String bestQuoteStrategy;

    private String lastPollLatency;

    private String cancelledByUser;

    private String applicationName;

    private String rateProvider;

    /**
     * Unlike the other doubles, deserialize guards this one by comparing with the text null rather
     * than with isEmptyString before parsing it.
     */
    private double requestDealtAmount;

    private String streamId;

    private String cptyAOrg;

    private String brokerForCptyA;

    private String cptyBOrg;

    private String cptyCOrg;

    private String cptyDOrg;

    private String salesDealerOrg;

    private String exceptionStatus;

    private String exceptionDescription;

    private String cptyC;

    private String cptyD;

    private String salesDealerLegalEntity;

    private String adaptorName;

    private String originatingDealId;

    private String coveredTradeLE;

    private String coveredTradeUser;

    /**
     * An int, written in decimal and read back with Integer.parseInt; a token outside the int
     * range or not an integer makes that parse throw NumberFormatException.
     */
    private int riskPositionsCount;

    private double riskPositionsAvgRate;

    private double riskPositionTotalAmount;

    private String userAcceptedGuid;

    private String rateTakenGuid;

    private String nextRateGuid;

    private String providerRoundTrip;

    private String providerSystemRoundTrip;

    private String roundTrip;

    private String systemRoundTrip;

    private String rateProcessing;

    private String executionProcessing;

    private String customerExecutionResponse;

    private String providerExecutionResponse;

    private String providerNetworkLatency;

    private String customerNetworkLatency;

    /**
     * Set through setRFS and read through isRFS; serialize writes it directly after
     * customerNetworkLatency.
     */
    private boolean isRFS;

    private double orderAverageRate;

    /**
     * Starts as false, the same as Java's default, and toString labels it isLiftOrder rather than
     * liftOrder.
     */
    private boolean liftOrder = false;

    private String fixingTenor;

    private IdcDate fixingDate;

    private String clientTag;

    /**
     * Upper-case names as they stand. setUPI and setUSI assign without this. because their
     * parameters are spelt uPI and uSI, which differ from the field names.
     */
    private String UPI;

    private String USI;

    private String cptyALEI;

    private String cptyBLEI;

    private String farUSI;

    private boolean SEF;

    /**
     * Has a slot in serialize between SEF and portfolioId but no entry in toString. deserialize
     * reads it behind a check on the position of its terminating '&'.
     */
    private String corelationId;

    /**
     * toString prints this field under the label portfolioTID.
     */
    private String portfolioId;

    private String chAckId;

    private String chStatus;

    private String sdrAckId;

    private String sdrStatus;

    private String netTradeId;

    /**
     * Serialized as one field holding the ids joined by commas. A null or an empty list both
     * produce an empty field, and reading an empty field leaves this list as it was before the
     * call.
     */
    private List<String> nettedTradeIds;

    /**
     * Set by setExcludeInBlotter (no d) and read by isExcludedInBlotter; toString prints it as
     * excludedInBlotter.
     */
    private boolean isExcludedInBlotter = false;

    /**
     * Set by setNextRateReceivedAt and read by getNextRateReceivedEvent. Together with
     * nextRateCompare and isHistoricalMatch, it is one of the three fields serialized after the
     * '~' that ends the trade legs.
     */
    private String nextRateEvent;

    private String nextRateCompare;

    /**
     * Last field in the text form before the closing '^'. reset returns it to false.
     */
    private boolean isHistoricalMatch;

    /** {@inheritDoc} */
    @Override
    public String getMidNearRate() {
        // The mid accessors only store and return their fields. The values reach other code
        // through serialize, toString and reset, which all cover the six mid fields together.
        return midNearRate;
    }

    /** {@inheritDoc} */
    @Override
    public void setMidNearRate(String midNearRate) {
        this.midNearRate = midNearRate;
    }

    /** {@inheritDoc} */
    @Override
    public String getMidFarRate() {
        return midFarRate;
    }

    /** {@inheritDoc} */
    @Override
    public void setMidFarRate(String midFarRate) {
        this.midFarRate = midFarRate;
    }

    @Override
    public String getMidNearSpotRate() {
        return midNearSpotRate;
    }

    @Override
    public void setMidNearSpotRate(String midNearSpotRate) {
        this.midNearSpotRate = midNearSpotRate;
    }

    @Override
    public String getMidFarSpotRate() {
        return midFarSpotRate;
    }

    @Override
    public void setMidFarSpotRate(String midFarSpotRate) {
        this.midFarSpotRate = midFarSpotRate;
    }

    @Override
    public double getMidNearFwdPoint() {
        return midNearFwdPoint;
    }

    @Override
    public void setMidNearFwdPoint(double midNearFwdPoint) {
        this.midNearFwdPoint = midNearFwdPoint;
    }

    @Override
    public double getMidFarFwdPoint() {
        return midFarFwdPoint;
    }

    @Override
    public void setMidFarFwdPoint(double midFarFwdPoint) {
        this.midFarFwdPoint = midFarFwdPoint;
    }

    /** {@inheritDoc} */
    @Override
    public String getFarRate() {
        // Far-leg rate as text, written right after externalDealId and before farValueDate in the
        // text form.
        return farRate;
    }

    /** {@inheritDoc} */
    @Override
    public void setFarRate(String farRate) {
        this.farRate = farRate;
    }

    /** {@inheritDoc} */
    @Override
    public IdcDate getFarValueDate() {
        // May be null; serialize then writes an empty field, and deserialize leaves the current
        // value in place.
        return farValueDate;
    }

    /** {@inheritDoc} */
    @Override
    public void setFarValueDate(IdcDate farValueDate) {
        this.farValueDate = farValueDate;
    }

    /** {@inheritDoc} */
    @Override
    public double getFarDealtAmount() {
        return farDealtAmount;
    }

    /** {@inheritDoc} */
    @Override
    public void setFarDealtAmount(double farDealtAmount) {
        this.farDealtAmount = farDealtAmount;
    }

    /** {@inheritDoc} */
    @Override
    public double getFarSettlementAmount() {
        return farSettlementAmount;
    }

    /** {@inheritDoc} */
    @Override
    public void setFarSettlementAmount(double farSettlementAmount) {
        this.farSettlementAmount = farSettlementAmount;
    }

    /** {@inheritDoc} */
    @Override
    public double getFarSettlementAmountAsUSD() {
        return farSettlementAmountAsUSD;
    }

    /** {@inheritDoc} */
    @Override
    public void setFarSettlementAmountAsUSD(double farSettlementAmountAsUSD) {
        this.farSettlementAmountAsUSD = farSettlementAmountAsUSD;
    }

    /** {@inheritDoc} */
    @Override
    public String getNearSpotRate() {
        return nearSpotRate;
    }

    /** {@inheritDoc} */
    @Override
    public void setNearSpotRate(String nearSpotRate) {
        this.nearSpotRate = nearSpotRate;
    }

    /** {@inheritDoc} */
    @Override
    public String getFarSpotRate() {
        return farSpotRate;
    }

    /** {@inheritDoc} */
    @Override
    public void setFarSpotRate(String farSpotRate) {
        this.farSpotRate = farSpotRate;
    }

    /** {@inheritDoc} */
    @Override
    public double getNearFwdPoint() {
        return nearFwdPoint;
    }

    /** {@inheritDoc} */
    @Override
    public void setNearFwdPoint(double nearFwdPoint) {
        this.nearFwdPoint = nearFwdPoint;
    }

    /** {@inheritDoc} */
    @Override
    public double getFarFwdPoint() {
        return farFwdPoint;
    }

    /** {@inheritDoc} */
    @Override
    public void setFarFwdPoint(double farFwdPoint) {
        this.farFwdPoint = farFwdPoint;
    }

    /** {@inheritDoc} */
    @Override
    public String getTradeclassification() {
        // Spelt with a lower-case c as it stands; written between farTenor and
        // isCptyABuyingDealtCurrency in the text form.
        return tradeclassification;
    }

    /** {@inheritDoc} */
    @Override
    public void setTradeclassification(String tradeclassification) {
        this.tradeclassification = tradeclassification;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCptyABuyingDealtCurrency() {
        return isCptyABuyingDealtCurrency;
    }

    /** {@inheritDoc} */
    @Override
    public void setCptyABuyingDealtCurrency(boolean cptyABuyingDealtCurrency) {
        // Assigns without this. because the parameter name differs from the field name.
        isCptyABuyingDealtCurrency = cptyABuyingDealtCurrency;
    }

    /** {@inheritDoc} */
    @Override
    public IdcDate getValueDate() {
        return valueDate;
    }

    /**
     * Stores the IdcDate reference as given; null is accepted and serializes as an empty field.
     */
    @Override
    public void setValueDate(IdcDate valueDate) {
        this.valueDate = valueDate;
    }

    /** {@inheritDoc} */
    @Override
    public String getCounterparty() {
        // counterparty and tradingParty are plain strings written one after the other directly
        // after valueDate.
        return counterparty;
    }

    @Override
    public void setCounterparty(String counterparty) {
        this.counterparty = counterparty;
    }

    /** {@inheritDoc} */
    @Override
    public String getTradingParty() {
        return tradingParty;
    }

    @Override
    public void setTradingParty(String tradingParty) {
        this.tradingParty = tradingParty;
    }

    /** {@inheritDoc} */
    @Override
    public String getExternalDealId() {
        return externalDealId;
    }

    @Override
    public void setExternalDealId(String externalDealId) {
        this.externalDealId = externalDealId;
    }

    /**
     * Returns the shared TradeFactory instance as this object's factory, whatever the state of
     * this instance.
     */
    @Override
    public ManagementObjectFactory getObjectFactory() {
        return TradeFactory.instance();
    }

    /** {@inheritDoc} */
    @Override
    public ObjectIdentifier anonymousObjectIdentifier() {
        // Delegates to TradeFactory's static anonymousObjectIdentifier instead of deriving an
        // identifier from this instance's fields.
        return TradeFactory.anonymousObjectIdentifier();
    }

    /**
     * Leaves every field of this class at its default. The superclass's no-argument constructor
     * runs implicitly, so an object later filled by deserialize starts from these defaults for any
     * field the text marks as absent.
     */
    public TradeManagementObjectC() {
    }

    /**
     * Passes dealID and the type label TRADE to the superclass; getDealID later returns the
     * inherited name field.
     */
    public TradeManagementObjectC(String dealID) {
        super(dealID, "TRADE");
    }

    /**
     * This class has no setter for the deal id; the value comes from the inherited name.
     */
    public String getDealID() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public String getOrderID() {
        return orderID;
    }

    /** {@inheritDoc} */
    @Override
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /** {@inheritDoc} */
    @Override
    public String getExternalDealID() {
        return externalDealID;
    }

    /** {@inheritDoc} */
    @Override
    public void setExternalDealID(String externalDealID) {
        this.externalDealID = externalDealID;
    }

    /** {@inheritDoc} */
    @Override
    public IdcDateTime getSentTime() {
        // Wraps the stored Timestamp through DateTimeFactory.newDateTime, and returns null when no
        // sent time has been set or read.
        if (sentTime == null)
            return null;
        return DateTimeFactory.newDateTime(sentTime);
    }

    /** {@inheritDoc} */
    @Override
    public void setSentTime(IdcDateTime sentTime) {
        // Keeps only the millisecond value of asJdkDate(), so the argument must be non-null: a
        // null throws NullPointerException and cannot clear the time, which only reset() or a
        // fresh instance does.
        this.sentTime = new Timestamp(sentTime.asJdkDate().getTime());
    }

    @Override
    public Date getSentDate() {
        // Returns the stored Timestamp itself, a Date subclass, not a copy, so mutating the
        // returned object changes this trade's sent time. Returns null when the time is unset.
        return sentTime;
    }

    @Override
    public void setSentDate(Date sentTime) {
        // Copies the millisecond value into a new Timestamp, so later changes to the caller's Date
        // do not reach this object; a null argument throws NullPointerException.
        this.sentTime = new Timestamp(sentTime.getTime());
    }

    /** {@inheritDoc} */
    @Override
    public IdcDateTime getReceivedTime() {
        // Same conversion as getSentTime, applied to receivedTime.
        if (receivedTime == null)
            return null;
        return DateTimeFactory.newDateTime(receivedTime);
    }

    /** {@inheritDoc} */
    @Override
    public void setReceivedTime(IdcDateTime receivedTime) {
        // Like setSentTime, this needs a non-null argument and stores only its milliseconds.
        this.receivedTime = new Timestamp(receivedTime.asJdkDate().getTime());
    }

    @Override
    public Date getReceivedDate() {
        // Like getSentDate, this returns the stored Timestamp object itself.
        return receivedTime;
    }

    @Override
    public void setReceivedDate(Date receivedTime) {
        // Copies milliseconds into a new Timestamp; a null argument throws NullPointerException.
        this.receivedTime = new Timestamp(receivedTime.getTime());
    }

    /** {@inheritDoc} */
    @Override
    public long getResponseTime() {
        // Plain long, set elsewhere; this class does not compute it from sentTime and
        // receivedTime.
        return responseTime;
    }

    /** {@inheritDoc} */
    @Override
    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    /** {@inheritDoc} */
    @Override
    public String getUserName() {
        return userName;
    }

    /** {@inheritDoc} */
    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** {@inheritDoc} */
    @Override
    public String getOrgName() {
        return orgName;
    }

    /** {@inheritDoc} */
    @Override
    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /** {@inheritDoc} */
    @Override
    public String getProviderName() {
        return providerName;
    }

    /** {@inheritDoc} */
    @Override
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /** {@inheritDoc} */
    @Override
    public String getCcyPair() {
        // Written as plain text without escape, so the value must not contain '&' or '^'.
        return ccyPair;
    }

    /** {@inheritDoc} */
    @Override
    public void setCcyPair(String ccyPair) {
        this.ccyPair = ccyPair;
    }

    /** {@inheritDoc} */
    @Override
    public double getDealtAmount() {
        return dealtAmount;
    }

    /** {@inheritDoc} */
    @Override
    public void setDealtAmount(double dealtAmount) {
        this.dealtAmount = dealtAmount;
    }

    /** {@inheritDoc} */
    @Override
    public double getSettlementAmountAsUSD() {
        return settlementAmountAsUSD;
    }

    /** {@inheritDoc} */
    @Override
    public void setSettlementAmountAsUSD(double settlementAmountAsUSD) {
        this.settlementAmountAsUSD = settlementAmountAsUSD;
    }

    /** {@inheritDoc} */
    @Override
    public double getSettlementAmount() {
        return settlementAmount;
    }

    /** {@inheritDoc} */
    @Override
    public void setSettlementAmount(double settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    /** {@inheritDoc} */
    @Override
    public String getRate() {
        return rate;
    }

    /** {@inheritDoc} */
    @Override
    public void setRate(String rate) {
        this.rate = rate;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isBuy() {
        return isBuy;
    }

    /** {@inheritDoc} */
    @Override
    public void setBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    /** {@inheritDoc} */
    @Override
    public String getStatus() {
        // Status text is written unescaped, after isBuy and before the escaped description.
        return status;
    }

    /** {@inheritDoc} */
    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return description;
    }

    /** {@inheritDoc} */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /** {@inheritDoc} */
    @Override
    public String getDealType() {
        return dealType;
    }

    /** {@inheritDoc} */
    @Override
    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    /** {@inheritDoc} */
    @Override
    public String getNearTenor() {
        return nearTenor;
    }

    /** {@inheritDoc} */
    @Override
    public void setNearTenor(String tenor) {
        // The parameter is named tenor; it stores nearTenor, and setFarTenor below stores farTenor
        // the same way.
        this.nearTenor = tenor;
    }

    /** {@inheritDoc} */
    @Override
    public String getFarTenor() {
        return farTenor;
    }

    /** {@inheritDoc} */
    @Override
    public void setFarTenor(String tenor) {
        this.farTenor = tenor;
    }

    /** {@inheritDoc} */
    @Override
    public String getStdRejectReason() {
        // stdRejectReason is escaped in the text form. internalRejectReason is escaped too but
        // sits much later in the field order, after salesDealerLegalEntity.
        return stdRejectReason;
    }

    /** {@inheritDoc} */
    @Override
    public void setStdRejectReason(String reason) {
        this.stdRejectReason = reason;
    }

    /** {@inheritDoc} */
    @Override
    public String getInternalRejectReason() {
        return internalRejectReason;
    }

    /** {@inheritDoc} */
    @Override
    public void setInternalRejectReason(String reason) {
        this.internalRejectReason = reason;
    }

    /** {@inheritDoc} */
    @Override
    public String getTradeTxnId() {
        return tradeTxnId;
    }

    /** {@inheritDoc} */
    @Override
    public void setTradeTxnId(String id) {
        this.tradeTxnId = id;
    }

    /** {@inheritDoc} */
    @Override
    public String getOrderTxnId() {
        return orderTxnId;
    }

    /** {@inheritDoc} */
    @Override
    public void setOrderTxnId(String id) {
        this.orderTxnId = id;
    }

    /** {@inheritDoc} */
    @Override
    public String getTradeChannel() {
        return tradeChannel;
    }

    /** {@inheritDoc} */
    @Override
    public void setTradeChannel(String chan) {
        this.tradeChannel = chan;
    }

    /** {@inheritDoc} */
    @Override
    public String getMarketSnapshot() {
        // Can be long, which is why serialize reserves a larger buffer when it is set; it passes
        // through escape and unescape.
        return marketSnapshot;
    }

    /** {@inheritDoc} */
    @Override
    public void setMarketSnapshot(String snapshot) {
        this.marketSnapshot = snapshot;
    }

    /** {@inheritDoc} */
    @Override
    public String getAuditTrail() {
        return auditTrail;
    }

    /** {@inheritDoc} */
    @Override
    public void setAuditTrail(String atrail) {
        this.auditTrail = atrail;
    }

    /** {@inheritDoc} */
    @Override
    public String getFiCounterparty() {
        return fiCounterparty;
    }

    /** {@inheritDoc} */
    @Override
    public void setFiCounterparty(String ficpty) {
        this.fiCounterparty = ficpty;
    }

    /** {@inheritDoc} */
    @Override
    public String getOriginatingUser() {
        return originatingUser;
    }

    /** {@inheritDoc} */
    @Override
    public void setOriginatingUser(String origUser) {
        this.originatingUser = origUser;
    }

    /**
     * Written after adaptorName in the text form; toString prints it among the counterparty
     * fields.
     */
    @Override
    public String getOriginatingDealId() {
        return originatingDealId;
    }

    @Override
    public void setOriginatingDealId(String dealId) {
        this.originatingDealId = dealId;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Reserves 3000 characters up front because the labelled dump of all fields runs long; the
        // builder grows if the text needs more.
        StringBuilder sb = new StringBuilder(3000);

        sb.append("TradeManagementObjectC");
        // Nests the superclass's toString inside the braces, before this class's fields.
        sb.append("{").append(super.toString());

        sb.append(" # orderID=").append(orderID);
        sb.append(" # externalDealID=").append(externalDealID);
        sb.append(" # netTradeId=").append(netTradeId);
        sb.append(" # nettedTradeIds=").append(nettedTradeIds);
        // Timestamps print through Timestamp.toString as a date, time and fraction, not as the
        // epoch milliseconds that serialize writes.
        sb.append(" # sentTime=").append(sentTime);
        sb.append(" # receivedTime=").append(receivedTime);
        sb.append(" # responseTime=").append(responseTime);
        sb.append(" # userName=").append(userName);
        sb.append(" # orgName=").append(orgName);
        sb.append(" # providerName=").append(providerName);
        sb.append(" # ccyPair=").append(ccyPair);
        sb.append(" # dealtAmount=").append(dealtAmount);
        sb.append(" # requestDealtAmount=").append(requestDealtAmount);
        sb.append(" # settlementAmountAsUSD=").append(settlementAmountAsUSD);
        sb.append(" # settlementAmount=").append(settlementAmount);
        sb.append(" # rate=").append(rate);
        sb.append(" # isBuy=").append(isBuy);
        sb.append(" # status=").append(status);
        sb.append(" # description=").append(description);
        sb.append(" # dealType=").append(dealType);
        // Dates print through their own toString; a null value prints as null, as for every object
        // appended here.
        sb.append(" # valueDate=").append(valueDate);
        sb.append(" # counterparty=").append(counterparty);
        sb.append(" # tradingParty=").append(tradingParty);
        sb.append(" # externalDealId=").append(externalDealId);
        sb.append(" # farRate=").append(farRate);
        sb.append(" # farValueDate=").append(farValueDate);
        sb.append(" # farDealtAmount=").append(farDealtAmount);
        sb.append(" # farSettlementAmount=").append(farSettlementAmount);
        sb.append(" # farSettlementAmountAsUSD=").append(
                farSettlementAmountAsUSD);
        sb.append(" # nearSpotRate=").append(nearSpotRate);
        sb.append(" # farSpotRate=").append(farSpotRate);
        sb.append(" # nearFwdPoint=").append(nearFwdPoint);
        sb.append(" # farFwdPoint=").append(farFwdPoint);
        sb.append(" # nearTenor=").append(nearTenor);
        sb.append(" # farTenor=").append(farTenor);
        sb.append(" # tradeclassification=").append(tradeclassification);
        sb.append(" # isCptyABuyingDealtCurrency=").append(
                isCptyABuyingDealtCurrency);
        sb.append(" # stdRejectReason=").append(stdRejectReason);
        sb.append(" # internalRejectReason=").append(internalRejectReason);
        sb.append(" # tradeTxnId=").append(tradeTxnId);
        sb.append(" # orderTxnId=").append(orderTxnId);
        sb.append(" # tradeChannel=").append(tradeChannel);
        sb.append(" # marketSnapshot=").append(marketSnapshot);
        sb.append(" # auditTrail=").append(auditTrail);
        sb.append(" # fiCounterparty=").append(fiCounterparty);
        sb.append(" # originatingUser=").append(originatingUser);
        sb.append(" # originatingCpty=").append(originatingCpty);
        sb.append(" # externalRequestId=").append(externalRequestId);
        sb.append(" # clientVersion=").append(clientVersion);
        sb.append(" # fresherQuoteUsed=").append(fresherQuoteUsed);
        sb.append(" # clientName=").append(clientName);
        sb.append(" # acceptedTier=").append(acceptedTier);
        sb.append(" # coveredDealId=").append(coveredDealId);
        sb.append(" # makerOrderId=").append(makerOrderId);
        sb.append(" # tradeDate=").append(tradeDate);
        sb.append(" # executionTime=").append(executionTime);
        sb.append(" # cpuUsage=").append(cpuUsage);
        sb.append(" # Attempts=").append(Attempts);
        sb.append(" # memoryUsage=").append(memoryUsage);
        sb.append(" # lastPollLatency=").append(lastPollLatency);
        sb.append(" # cancelledByUser=").append(cancelledByUser);
        sb.append(" # applicationName=").append(applicationName);
        sb.append(" # bestQuoteStrategy=").append(bestQuoteStrategy);
        sb.append(" # rateProvider=").append(rateProvider);
        sb.append(" # streamId=").append(streamId);
        sb.append(" # cptyAOrg=").append(cptyAOrg);
        sb.append(" # brokerForCptyA=").append(brokerForCptyA);
        sb.append(" # cptyBOrg=").append(cptyBOrg);
        sb.append(" # cptyCOrg=").append(cptyCOrg);
        sb.append(" # cptyDOrg=").append(cptyDOrg);
        sb.append(" # salesDealerOrg=").append(salesDealerOrg);
        sb.append(" # exceptionStatus=").append(exceptionStatus);
        sb.append(" # exceptionDescription=").append(exceptionDescription);
        sb.append(" # cptyC=").append(cptyC);
        sb.append(" # cptyD=").append(cptyD);
        sb.append(" # salesDealerLegalEntity=").append(salesDealerLegalEntity);
        sb.append(" # adaptorName=").append(adaptorName);
        sb.append(" # originatingDealId=").append(originatingDealId);
        sb.append(" # coveredTradeLE=").append(coveredTradeLE);
        sb.append(" # coveredTradeUser=").append(coveredTradeUser);
        sb.append(" # riskPositionsCount=").append(riskPositionsCount);
        sb.append(" # riskPositionTotalAmount=").append(
                riskPositionTotalAmount);
        sb.append(" # riskPositionsAvgRate=").append(riskPositionsAvgRate);
        sb.append(" # userAcceptedGuid=").append(userAcceptedGuid);
        sb.append(" # rateTakenGuid=").append(rateTakenGuid);
        sb.append(" # nextRateGuid=").append(nextRateGuid);
        sb.append(" # providerRoundTrip=").append(providerRoundTrip);
        sb.append(" # providerSystemRoundTrip=")
                .append(providerSystemRoundTrip);
        sb.append(" # roundTrip=").append(roundTrip);
        sb.append(" # systemRoundTrip=").append(systemRoundTrip);
        sb.append(" # rateProcessing=").append(rateProcessing);
        sb.append(" # executionProcessing=").append(executionProcessing);
        sb.append(" # customerExecutionResponse=").append(
                customerExecutionResponse);
        sb.append(" # providerExecutionResponse=").append(
                providerExecutionResponse);
        sb.append(" # providerNetworkLatency=").append(providerNetworkLatency);
        sb.append(" # customerNetworkLatency=").append(customerNetworkLatency);
        sb.append(" # isRFS=").append(isRFS);
        sb.append(" # orderAverageRate=").append(orderAverageRate);
        sb.append(" # isLiftOrder=").append(liftOrder);
        sb.append(" # fixingTenor=").append(fixingTenor);
        sb.append(" # fixingDate=").append(fixingDate);
        // Some labels differ from the field names: clientTag prints as clientTags, portfolioId as
        // portfolioTID and liftOrder as isLiftOrder. Search logs by these labels.
        sb.append(" # clientTags=").append(clientTag);
        sb.append(" # cptyALEI=").append(cptyALEI);
        sb.append(" # cptyBLEI=").append(cptyBLEI);
        sb.append(" # UPI=").append(UPI);
        sb.append(" # USI=").append(USI);
        sb.append(" # SEF=").append(SEF);
        sb.append(" # portfolioTID=").append(portfolioId);
        sb.append(" # farUSI=").append(farUSI);
        sb.append(" # midNearRate=").append(midNearRate);
        sb.append(" # midNearSpotRate=").append(midNearSpotRate);
        sb.append(" # midNearFwdPoint=").append(midNearFwdPoint);
        sb.append(" # midFarRate=").append(midFarRate);
        sb.append(" # midFarSpotRate=").append(midFarSpotRate);
        sb.append(" # midFarFwdPoint=").append(midFarFwdPoint);

        sb.append(" # chAckId=").append(chAckId);
        sb.append(" # chStatus=").append(chStatus);
        sb.append(" # sdrAckId=").append(sdrAckId);
        sb.append(" # sdrStatus=").append(sdrStatus);
        sb.append(" # excludedInBlotter=").append(isExcludedInBlotter);

        sb.append(" # netTradeId=").append(netTradeId);
        sb.append(" # nettedTradeIds=").append(nettedTradeIds);
        // The list prints through its own toString, and a null list prints as null.
        sb.append(" # sspTradeLegs=").append(sspTradeLegs);
        sb.append("}");

        return sb.toString();
    }

    /**
     * Written unescaped after originatingUser in the text form.
     */
    @Override
    public String getOriginatingCpty() {
        return originatingCpty;
    }

    @Override
    public void setOriginatingCpty(String originatingCpty) {
        this.originatingCpty = originatingCpty;
    }

    /**
     * Escaped when serialized and unescaped when read.
     */
    @Override
    public String getExternalRequestId() {
        return externalRequestId;
    }

    @Override
    public void setExternalRequestId(String externalRequestId) {
        this.externalRequestId = externalRequestId;
    }

    @Override
    public String getClientVersion() {
        return clientVersion;
    }

    @Override
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * The setter comes before the getter here; both work on the fresherQuoteUsed string, which is
     * written after clientVersion.
     */
    @Override
    public void setFresherQuoteUsed(String fresherQuoteUsed) {
        this.fresherQuoteUsed = fresherQuoteUsed;
    }

    @Override
    public String getFresherQuoteUsed() {
        return fresherQuoteUsed;
    }

    @Override
    public String getClientName() {
        return clientName;
    }

    /**
     * The parameter is named name but sets clientName, which is escaped in the text form; the
     * inherited name that holds the deal id is untouched.
     */
    @Override
    public void setClientName(String name) {
        this.clientName = name;
    }

    @Override
    public String getAcceptedTier() {
        return acceptedTier;
    }

    @Override
    public void setAcceptedTier(String tier) {
        this.acceptedTier = tier;
    }

    @Override
    public String getCoveredDealId() {
        return coveredDealId;
    }

    @Override
    public void setCoveredDealId(String dealId) {
        this.coveredDealId = dealId;
    }

    @Override
    public String getMakerOrderId() {
        return makerOrderId;
    }

    @Override
    public void setMakerOrderId(String orderId) {
        this.makerOrderId = orderId;
    }

    /**
     * Serialized as epoch milliseconds like valueDate, between makerOrderId and executionTime.
     */
    @Override
    public IdcDate getTradeDate() {
        return tradeDate;
    }

    @Override
    public void setTradeDate(IdcDate tradeDate1) {
        this.tradeDate = tradeDate1;
    }

    /**
     * A long written in decimal and read with Long.parseLong behind an isEmptyString check.
     */
    @Override
    public long getExecutionTime() {
        return executionTime;
    }

    @Override
    public void setExecutionTime(long executionTime1) {
        this.executionTime = executionTime1;
    }

    @Override
    public String getCpuUsage() {
        return cpuUsage;
    }

    @Override
    public void setCpuUsage(String cpuUsage1) {
        this.cpuUsage = cpuUsage1;
    }

    /**
     * Returns the capitalised Attempts field; the value is kept as text, not as a number.
     */
    @Override
    public String getAttempts() {
        return Attempts;
    }

    @Override
    public void setAttempts(String attempts) {
        Attempts = attempts;
    }

    @Override
    public String getMemoryUsage() {
        return memoryUsage;
    }

    @Override
    public void setMemoryUsage(String memoryUsage1) {
        this.memoryUsage = memoryUsage1;
    }

    @Override
    public String getLastPollLatency() {
        return lastPollLatency;
    }

    @Override
    public void setLastPollLatency(String lastPollLatency1) {
        this.lastPollLatency = lastPollLatency1;
    }

    @Override
    public String getCancelledByUser() {
        return cancelledByUser;
    }

    @Override
    public void setCancelledByUser(String cancelledByUser1) {
        this.cancelledByUser = cancelledByUser1;
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    @Override
    public void setApplicationName(String applicationName1) {
        this.applicationName = applicationName1;
    }

    @Override
    public String getBestQuoteStrategy() {
        return bestQuoteStrategy;
    }

    @Override
    public void setBestQuoteStrategy(String bestQuoteStrategy1) {
        this.bestQuoteStrategy = bestQuoteStrategy1;
    }

    @Override
    public String getRateProvider() {
        return rateProvider;
    }

    @Override
    public void setRateProvider(String rateProvider1) {
        this.rateProvider = rateProvider1;
    }

    @Override
    public double getRequestDealtAmount() {
        return requestDealtAmount;
    }

    /**
     * The parameter is named requestedAmount; it stores requestDealtAmount, which toString prints
     * right after dealtAmount.
     */
    @Override
    public void setRequestDealtAmount(double requestedAmount) {
        this.requestDealtAmount = requestedAmount;
    }

    @Override
    public void setStreamId(String sId) {
        this.streamId = sId;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    /**
     * The cptyA..D and sales dealer organisation fields are written as a block in the order A,
     * broker for A, B, C, D, then sales dealer.
     */
    @Override
    public String getCptyAOrg() {
        return cptyAOrg;
    }

    @Override
    public void setCptyAOrg(String cptyAOrg) {
        this.cptyAOrg = cptyAOrg;
    }

    @Override
    public String getBrokerForCptyA() {
        return brokerForCptyA;
    }

    @Override
    public void setBrokerForCptyA(String brokerForCptyA1) {
        this.brokerForCptyA = brokerForCptyA1;
    }

    @Override
    public String getCptyBOrg() {
        return cptyBOrg;
    }

    @Override
    public void setCptyBOrg(String cptyBOrg) {
        this.cptyBOrg = cptyBOrg;
    }

    @Override
    public String getCptyCOrg() {
        return cptyCOrg;
    }

    @Override
    public void setCptyCOrg(String cptyCOrg) {
        this.cptyCOrg = cptyCOrg;
    }

    @Override
    public String getCptyDOrg() {
        return cptyDOrg;
    }

    @Override
    public void setCptyDOrg(String cptyDOrg) {
        this.cptyDOrg = cptyDOrg;
    }

    @Override
    public String getSalesDealerOrg() {
        return salesDealerOrg;
    }

    @Override
    public void setSalesDealerOrg(String salesDealerOrg) {
        this.salesDealerOrg = salesDealerOrg;
    }

    @Override
    public String getSalesDealerLegalEntity() {
        return salesDealerLegalEntity;
    }

    @Override
    public void setSalesDealerLegalEntity(String salesDealerLegalEntity) {
        this.salesDealerLegalEntity = salesDealerLegalEntity;
    }

    @Override
    public String getExceptionStatus() {
        return exceptionStatus;
    }

    @Override
    public void setExceptionStatus(String exceptionStatus) {
        this.exceptionStatus = exceptionStatus;
    }

    @Override
    public String getExceptionDescription() {
        return exceptionDescription;
    }

    /**
     * Escaped in the text form, unlike exceptionStatus just before it.
     */
    @Override
    public void setExceptionDescription(String exceptionDescription) {
        this.exceptionDescription = exceptionDescription;
    }

    /**
     * cptyC and cptyD are separate from cptyCOrg and cptyDOrg and sit after exceptionDescription
     * in the text form.
     */
    @Override
    public void setCptyC(String cptyC) {
        this.cptyC = cptyC;
    }

    @Override
    public String getCptyC() {
        return cptyC;
    }

    @Override
    public void setCptyD(String cptyD) {
        this.cptyD = cptyD;
    }

    @Override
    public String getCptyD() {
        return cptyD;
    }

    @Override
    public String getAdaptorName() {
        return adaptorName;
    }

    @Override
    public void setAdaptorName(String name) {
        this.adaptorName = name;
    }

    /**
     * Builds the text form by appending this class's fields after super.serialize(), each followed
     * by '&', in an order that deserialize reads back position by position. Inserting, removing or
     * reordering any field here needs the same change in deserialize, or every later field shifts
     * into the wrong member.
     */
    @Override
    public String serialize() {
        StringBuilder sb;
        // Only the starting capacity differs: a market snapshot makes the text much longer, so
        // 6000 characters are reserved instead of 3000 to avoid regrowing. The content is the same
        // either way.
        if (marketSnapshot == null)
            sb = new StringBuilder(3000).append(super.serialize());
        else
            sb = new StringBuilder(6000).append(super.serialize());
        // String fields go in through append(String), which writes the four letters null for a
        // null value; deserialize treats that token as absent and leaves the field unchanged.
        sb.append(orderID).append('&');
        sb.append(orgName).append('&');
        sb.append(userName).append('&');
        // Free-text fields pass through escape here and unescape when read, and the same ten
        // fields are escaped on both sides. Fields written without escape must not contain '&' or
        // '^', because the reader cuts fields at those characters.
        sb.append(escape(externalDealID)).append('&');
        // Times are written as epoch milliseconds, or as an empty field when null, which is why
        // the reader tests these with isEmptyString instead of comparing with null. Example: a
        // sent time 1000 ms after the epoch gives 1000&.
        sb.append((sentTime == null) ? "" : sentTime.getTime()).append('&');
        sb.append((receivedTime == null) ? "" : receivedTime.getTime())
                .append('&');
        // Primitive numbers and booleans are never null, so they always produce a token: a long as
        // digits, a double through Double.toString (1000000.0, or 1.0E7 from ten million on), a
        // boolean as true or false.
        sb.append(responseTime).append('&');
        sb.append(providerName).append('&');
        sb.append(ccyPair).append('&');
        sb.append(dealtAmount).append('&');
        sb.append(settlementAmountAsUSD).append('&');
        sb.append(settlementAmount).append('&');
        sb.append(rate).append('&');
        sb.append(isBuy).append('&');
        sb.append(status).append('&');
        sb.append(escape(description)).append('&');
        sb.append(dealType).append('&');
        // Dates go through asJdkDate() to epoch milliseconds; the reader rebuilds an IdcDate from
        // that number with DateTimeFactory.newDate.
        sb.append((valueDate == null) ? "" : valueDate.asJdkDate().getTime())
                .append('&');
        sb.append(counterparty).append('&');
        sb.append(tradingParty).append('&');
        // This is the twenty-first field, the second external deal id, separate from the escaped
        // externalDealID written fourth.
        sb.append(escape(externalDealId)).append('&');
        sb.append(farRate).append('&');
        sb.append((farValueDate == null) ? "" : farValueDate.asJdkDate()
                .getTime()).append('&');
        sb.append(farDealtAmount).append('&');
        sb.append(farSettlementAmount).append('&');
        sb.append(farSettlementAmountAsUSD).append('&');
        sb.append(nearSpotRate).append('&');
        sb.append(farSpotRate).append('&');
        sb.append(nearFwdPoint).append('&');
        sb.append(farFwdPoint).append('&');
        sb.append(nearTenor).append('&');
        sb.append(farTenor).append('&');
        sb.append(tradeclassification).append('&');
        sb.append(isCptyABuyingDealtCurrency).append('&');
        sb.append(escape(stdRejectReason)).append('&');
        sb.append(tradeTxnId).append('&');
        sb.append(orderTxnId).append('&');
        sb.append(tradeChannel).append('&');
        // The market snapshot is escaped like the other free-text fields and is usually the
        // longest token in the record.
        sb.append(escape(marketSnapshot)).append('&');
        sb.append(escape(auditTrail)).append('&');
        sb.append(fiCounterparty).append('&');
        sb.append(originatingUser).append('&');
        sb.append(originatingCpty).append('&');
        sb.append(escape(externalRequestId)).append('&');
        sb.append(clientVersion).append('&');
        sb.append(fresherQuoteUsed).append('&');
        sb.append(escape(clientName)).append('&');
        sb.append(acceptedTier).append('&');
        sb.append(coveredDealId).append('&');

        sb.append(makerOrderId).append('&');
        sb.append((tradeDate == null) ? "" : tradeDate.asJdkDate().getTime())
                .append('&');
        sb.append(executionTime).append('&');

        sb.append(cpuUsage).append('&');
        sb.append(Attempts).append('&');

        sb.append(memoryUsage).append('&');
        sb.append(bestQuoteStrategy).append('&');

        sb.append(lastPollLatency).append('&');
        sb.append(cancelledByUser).append('&');

        sb.append(applicationName).append('&');
        sb.append(rateProvider).append('&');
        // Written as a double, but the reader guards it with a null comparison rather than
        // isEmptyString.
        sb.append(requestDealtAmount).append('&');
        sb.append(streamId).append('&');

        sb.append(cptyAOrg).append('&');
        sb.append(brokerForCptyA).append('&');
        sb.append(cptyBOrg).append('&');
        sb.append(cptyCOrg).append('&');
        sb.append(cptyDOrg).append('&');
        sb.append(salesDealerOrg).append('&');

        sb.append(exceptionStatus).append('&');
        sb.append(escape(exceptionDescription)).append('&');

        sb.append(cptyC).append('&');
        sb.append(cptyD).append('&');
        sb.append(salesDealerLegalEntity).append('&');

        sb.append(escape(internalRejectReason)).append('&');
        sb.append(adaptorName).append('&');
        sb.append(originatingDealId).append('&');
        sb.append(coveredTradeLE).append('&');
        sb.append(coveredTradeUser).append('&');

        // The count comes first, then riskPositionTotalAmount and riskPositionsAvgRate, which
        // reverses the declaration order of the last two; the reader follows this written order.
        sb.append(riskPositionsCount).append('&');
        sb.append(riskPositionTotalAmount).append('&');
        sb.append(riskPositionsAvgRate).append('&');

        sb.append(userAcceptedGuid).append('&');
        sb.append(rateTakenGuid).append('&');
        sb.append(nextRateGuid).append('&');
        sb.append(providerRoundTrip).append('&');
        sb.append(providerSystemRoundTrip).append('&');
        sb.append(roundTrip).append('&');
        sb.append(systemRoundTrip).append('&');
        sb.append(rateProcessing).append('&');
        sb.append(executionProcessing).append('&');
        sb.append(customerExecutionResponse).append('&');
        sb.append(providerExecutionResponse).append('&');
        sb.append(providerNetworkLatency).append('&');
        sb.append(customerNetworkLatency).append('&');
        sb.append(isRFS).append('&');
        sb.append(orderAverageRate).append('&');
        sb.append(liftOrder).append('&');
        // fixingTenor and fixingDate write the text null explicitly when unset, instead of relying
        // on append. A set fixingDate is written as epoch milliseconds.
        sb.append(fixingTenor == null ? "null" : fixingTenor).append('&');
        sb.append(
                fixingDate == null ? "null" : fixingDate.asJdkDate().getTime())
                .append('&');
        sb.append(clientTag).append('&');
        sb.append(cptyALEI).append('&');
        sb.append(cptyBLEI).append('&');
        sb.append(UPI).append('&');
        sb.append(USI).append('&');
        sb.append(SEF).append('&');
        // corelationId has a slot here, between SEF and portfolioId, though toString omits it.
        sb.append(corelationId).append('&');
        sb.append(portfolioId).append('&');
        sb.append(farUSI).append('&');
        sb.append(midNearRate).append('&');
        sb.append(midNearSpotRate).append('&');
        sb.append(midNearFwdPoint).append('&');
        sb.append(midFarRate).append('&');
        sb.append(midFarSpotRate).append('&');
        sb.append(midFarFwdPoint).append('&');

        sb.append(chAckId).append('&');
        sb.append(chStatus).append('&');
        sb.append(sdrAckId).append('&');
        sb.append(sdrStatus).append('&');
        sb.append(isExcludedInBlotter).append('&');
        sb.append(netTradeId).append('&');
        // The netted ids form one field: for the list [T1, T2] this appends T1,T2 followed by the
        // '&'. A null or empty list leaves the field empty, giving two '&' in a row.
        serializeNettedTradeIds(sb).append('&');
        // trade legs are terminated by '~' rather than '&'
        serializeSSPTradeLegs(sb);
        
        // These three fields follow the legs' '~'. With no netted ids and no legs the text reads
        // ...&&~ and then these fields, because serializeSSPTradeLegs writes the '~' even for an
        // empty list.
        sb.append(nextRateEvent).append('&');
        sb.append(nextRateCompare).append('&');
        sb.append(isHistoricalMatch).append('&');
        
        // The '^' closes this object's record. deserialize splits at the first '^' and returns
        // what follows it, so text for another object can follow in the same string.
        sb.append('^');
        return sb.toString();
    }

    /**
     * Reads back what serialize wrote. The superclass first consumes its own part and returns the
     * rest; this method cuts that rest at the first '^' into the record's fields and the remainder
     * it returns. Fields are taken strictly by position, each ending at the next '&', except the
     * leg list, which ends at '~'. A field written as null or left empty keeps its current value
     * rather than being cleared, so reading into a reused instance relies on reset() for defaults.
     */
    @Override
    public String deserialize(String data) {
        data = super.deserialize(data);

        // idxStart and idxEnd walk through fields: each step reads the slice from idxStart up to
        // the next delimiter, then moves idxStart one past that delimiter.
        int idxStart = 0;
        int idxEnd = 0;
        int idx2 = 0;

        // A missing '^' makes indexOf return -1, and the substring below then throws
        // StringIndexOutOfBoundsException, so the input must contain this record's terminator.
        idxEnd = data.indexOf('^');

        // Example: with A1&ORG&...&^NEXT remaining, fields becomes A1&ORG&...& (still ending in
        // '&', so the last field has a delimiter) and returnStr becomes NEXT.
        String fields = data.substring(idxStart, idxEnd);
        String returnStr = data.substring(idxEnd + 1);

        // First field: indexOf('&', 0) on A1&ORG& is 2, so the token is A1, and idxStart then
        // moves to 3 for orgName. If the text holds fewer fields than this code expects, indexOf
        // returns -1 at the first missing one and substring throws.
        idxEnd = fields.indexOf('&', idxStart);
        String tempStr = fields.substring(idxStart, idxEnd);
        // The literal text null marks a string that was null when written; comparing against it
        // keeps orderID unchanged in that case, so a stored value spelt null reads back as absent.
        if (!"null".equals(tempStr))
            orderID = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            orgName = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            userName = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // unescape reverses the escape that serialize applied to this field; the escaped fields
        // must stay paired one to one between the two methods.
        if (!"null".equals(tempStr))
            externalDealID = unescape(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // Time fields use isEmptyString rather than the null comparison because serialize writes
        // an empty token for a null time; a non-numeric token makes Long.parseLong throw
        // NumberFormatException.
        if (!isEmptyString(tempStr))
            sentTime = new Timestamp(Long.parseLong(tempStr));
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            receivedTime = new Timestamp(Long.parseLong(tempStr));
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            responseTime = Long.parseLong(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            providerName = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            ccyPair = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // Double.parseDouble accepts both the plain and the exponent forms that Double.toString
        // produces, such as 1000000.0 and 1.0E7.
        if (!isEmptyString(tempStr))
            dealtAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            settlementAmountAsUSD = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            settlementAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            rate = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // Boolean.parseBoolean never throws: any token other than true, in any letter case, gives
        // false.
        if (!isEmptyString(tempStr))
            isBuy = Boolean.parseBoolean(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            status = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            description = unescape(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            dealType = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // The date is rebuilt from epoch milliseconds through a java.util.Date and
        // DateTimeFactory.newDate.
        if (!isEmptyString(tempStr))
            valueDate = DateTimeFactory.newDate(new Date(Long
                    .parseLong(tempStr)));
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            counterparty = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            tradingParty = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            externalDealId = unescape(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            farRate = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            farValueDate = DateTimeFactory
                    .newDate(new Date(Long.parseLong(tempStr)));
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            farDealtAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            farSettlementAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            farSettlementAmountAsUSD = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            nearSpotRate = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            farSpotRate = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            nearFwdPoint = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            farFwdPoint = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            nearTenor = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            farTenor = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            tradeclassification = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            isCptyABuyingDealtCurrency = Boolean.parseBoolean(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            stdRejectReason = unescape(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            tradeTxnId = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            orderTxnId = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            tradeChannel = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // The market snapshot is unescaped like the other free-text fields.
        if (!"null".equals(tempStr))
            marketSnapshot = unescape(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            auditTrail = unescape(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            fiCounterparty = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            originatingUser = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            originatingCpty = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            externalRequestId = unescape(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            clientVersion = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            fresherQuoteUsed = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            clientName = unescape(tempStr);
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            acceptedTier = tempStr;
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            coveredDealId = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            makerOrderId = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            tradeDate = DateTimeFactory
                    .newDate(new Date(Long.parseLong(tempStr)));

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            executionTime = Long.parseLong(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            cpuUsage = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            Attempts = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            memoryUsage = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            bestQuoteStrategy = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            lastPollLatency = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            cancelledByUser = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            applicationName = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            rateProvider = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // Here the token is compared with null rather than tested with isEmptyString; an empty
        // token would reach Double.parseDouble and throw NumberFormatException.
        if (!"null".equals(tempStr))
            requestDealtAmount = Double.parseDouble(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            streamId = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            cptyAOrg = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            brokerForCptyA = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            cptyBOrg = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            cptyCOrg = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            cptyDOrg = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            salesDealerOrg = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            exceptionStatus = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            exceptionDescription = unescape(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            cptyC = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            cptyD = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            salesDealerLegalEntity = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            internalRejectReason = unescape(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            adaptorName = tempStr;
        idxStart = idxEnd + 1;

        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            originatingDealId = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            coveredTradeLE = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            coveredTradeUser = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // Integer.parseInt throws NumberFormatException for any token that is not a decimal int.
        if (!"null".equals(tempStr))
            riskPositionsCount = Integer.parseInt(tempStr);

        // Read in written order: the total amount first, then the average rate.
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            riskPositionTotalAmount = Double.parseDouble(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            riskPositionsAvgRate = Double.parseDouble(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            userAcceptedGuid = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            rateTakenGuid = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            nextRateGuid = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            providerRoundTrip = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            providerSystemRoundTrip = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            roundTrip = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            systemRoundTrip = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            rateProcessing = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            executionProcessing = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            customerExecutionResponse = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            providerExecutionResponse = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            providerNetworkLatency = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            customerNetworkLatency = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            isRFS = Boolean.parseBoolean(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            orderAverageRate = Double.parseDouble(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
            liftOrder = Boolean.parseBoolean(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // From here on, the scalar fields are tested with isEmptyString instead of being compared
        // with the text null.
        if (!isEmptyString(tempStr))
            fixingTenor = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            fixingDate = DateTimeFactory.newDate(new Date(Long
                    .parseLong(tempStr)));

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            clientTag = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            cptyALEI = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            cptyBLEI = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            UPI = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            USI = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            SEF = Boolean.parseBoolean(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        // corelationId is read behind a check that indexOf found its terminating '&' at a positive
        // index.
        if (idxEnd > 0) {
            tempStr = fields.substring(idxStart, idxEnd);
            if (!isEmptyString(tempStr))
                corelationId = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            portfolioId = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            farUSI = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            midNearRate = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            midNearSpotRate = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            midNearFwdPoint = Double.parseDouble(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            midFarRate = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            midFarSpotRate = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            midFarFwdPoint = Double.parseDouble(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            chAckId = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            chStatus = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            sdrAckId = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            sdrStatus = tempStr;

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            isExcludedInBlotter = Boolean.parseBoolean(tempStr);
 
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            netTradeId = tempStr;
        
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        // idxEnd > idxStart means the field has at least one character. An empty field, two '&' in
        // a row, skips parsing and leaves nettedTradeIds unchanged. Example: T1,T2& puts the '&'
        // five characters past idxStart and yields [T1, T2].
        if (idxEnd > idxStart){
            tempStr = fields.substring(idxStart, idxEnd);
            deserializeNettedTradeIds(tempStr);
        }
        
        idxStart = idxEnd + 1;
        // The legs end at '~' rather than '&', so this search uses '~'. With no legs the '~' sits
        // at idxStart and nothing is parsed; idxStart then moves past the '~' to the three
        // trailing fields.
        idxEnd = fields.indexOf('~', idxStart);
        if (idxEnd > idxStart){
            tempStr = fields.substring(idxStart, idxEnd);
            deSerializeSSPTradeLegs(tempStr);
        }
        
        // nextRateEvent, nextRateCompare and isHistoricalMatch are the last three '&'-terminated
        // fields before the '^'.
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            nextRateEvent = tempStr;
        
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            nextRateCompare = tempStr;
        
        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            isHistoricalMatch = Boolean.parseBoolean(tempStr);
        
        // Returns the text after this record's '^', for whatever object's text follows it.
        return returnStr;
    }

    /**
     * Appends the netted ids joined by commas, with no trailing comma, and nothing at all for a
     * null or empty list. It returns the same builder so serialize can chain the closing '&'.
     * Example: [T1, T2, T3] appends T1,T2,T3. A null element appends the text null, and an id
     * containing a comma comes back as two ids when read.
     */
    private StringBuilder serializeNettedTradeIds(StringBuilder stringBuilder){
     
        if (nettedTradeIds != null && nettedTradeIds.size() >0){
            for (int i=0;i< nettedTradeIds.size();i++){
                String nettedTradeId = nettedTradeIds.get(i);
                stringBuilder.append(nettedTradeId);
                // The comma goes only between elements, so the last one is not followed by a
                // separator.
                if(i != nettedTradeIds.size()-1){
                    stringBuilder.append(COMMA);
                }
            }
        }
        
        return stringBuilder;
    }

    /**
     * Shared separator for netted ids and trade legs. String.split treats its argument as a
     * regular expression, but a comma has no special meaning there, so the split is on literal
     * commas.
     */
    private static String COMMA=",";
    /**
     * Always replaces the list with a new ArrayList built from the comma-separated tokens.
     * String.split drops trailing empty tokens, so T1,T2, gives [T1, T2], while an empty token
     * between two commas is kept as an empty id.
     */
    private void deserializeNettedTradeIds(String ids){
        
        nettedTradeIds = new ArrayList<String>();
        String[] tokens = ids.split(COMMA);
        for (String token : tokens){
            nettedTradeIds.add(token);
        }
    }
    
    /**
     * Writes each leg through SSPTradeLeg.serialize into the same builder, with commas between
     * legs, and always ends with '~', even for a null or empty list, so the reader can find the
     * end of the legs section. The leg text is split on commas when read, so a single leg's text
     * must not contain one.
     */
    private void serializeSSPTradeLegs(StringBuilder stringBuilder){
    
        if (sspTradeLegs!= null && sspTradeLegs.size() >0){
            for (int i=0;i< sspTradeLegs.size();i++){
                SSPTradeLeg sspTradeLeg = sspTradeLegs.get(i);
                sspTradeLeg.serialize(stringBuilder);
                if(i != sspTradeLegs.size()-1){
                    stringBuilder.append(COMMA);
                }
            }
        }
        stringBuilder.append('~');
    
    }
    
    /**
     * Builds a new list with one SSPTradeLeg per comma-separated token, each filled by
     * SSPTradeLeg.deserialize, in the written order.
     */
    private void deSerializeSSPTradeLegs(String legs){
        
        sspTradeLegs = new ArrayList<SSPTradeLeg>();
        String[] tokens = legs.split(COMMA);
        for (String token : tokens){
            SSPTradeLeg sspTradeLeg = new SSPTradeLeg();
            sspTradeLeg.deserialize(token);
            sspTradeLegs.add(sspTradeLeg);
        }
    
    }
    
    

    @Override
    public void setCoveredTradeLE(String coveredTradeLE) {
        this.coveredTradeLE = coveredTradeLE;
    }

    @Override
    public String getCoveredTradeLE() {
        return coveredTradeLE;
    }

    @Override
    public void setCoveredTradeUser(String coveredTradeUser) {
        this.coveredTradeUser = coveredTradeUser;
    }

    @Override
    public String getCoveredTradeUser() {
        return coveredTradeUser;
    }

    /**
     * An int that serialize writes first in the risk-position group.
     */
    @Override
    public int getRiskPositionsCount() {
        return riskPositionsCount;
    }

    @Override
    public void setRiskPositionsCount(int riskPositionsCount) {
        this.riskPositionsCount = riskPositionsCount;

    }

    @Override
    public double getRiskPositionsAvgRate() {
        return riskPositionsAvgRate;
    }

    @Override
    public void setRiskPositionsAvgRate(double riskPositionsAvgRate) {
        this.riskPositionsAvgRate = riskPositionsAvgRate;

    }

    @Override
    public double getRiskPositionTotalAmount() {
        return riskPositionTotalAmount;
    }

    @Override
    public void setRiskPositionTotalAmount(double riskPositionTotalAmount) {
        this.riskPositionTotalAmount = riskPositionTotalAmount;

    }

    @Override
    public String getUserAcceptedGuid() {
        return userAcceptedGuid;
    }

    @Override
    public void setUserAcceptedGuid(String userAcceptedGuid) {
        this.userAcceptedGuid = userAcceptedGuid;

    }

    @Override
    public String getRateTakenGuid() {
        return rateTakenGuid;
    }

    @Override
    public void setRateTakenGuid(String rateTakenGuid) {
        this.rateTakenGuid = rateTakenGuid;

    }

    @Override
    public String getNextRateGuid() {
        return nextRateGuid;
    }

    @Override
    public void setNextRateGuid(String nextRateGuid) {
        this.nextRateGuid = nextRateGuid;

    }

    @Override
    public String getProviderRoundTrip() {
        return providerRoundTrip;
    }

    @Override
    public void setProviderRoundTrip(String providerRoundTrip) {
        this.providerRoundTrip = providerRoundTrip;

    }

    @Override
    public String getProviderSystemRoundTrip() {
        return providerSystemRoundTrip;
    }

    @Override
    public void setProviderSystemRoundTrip(String providerSystemRoundTrip) {
        this.providerSystemRoundTrip = providerSystemRoundTrip;

    }

    @Override
    public String getRoundTrip() {
        return roundTrip;
    }

    @Override
    public void setRoundTrip(String roundTrip) {
        this.roundTrip = roundTrip;

    }

    @Override
    public String getSystemRoundTrip() {
        return systemRoundTrip;
    }

    @Override
    public void setSystemRoundTrip(String systemRoundTrip) {
        this.systemRoundTrip = systemRoundTrip;

    }

    @Override
    public String getRateProcessing() {
        return rateProcessing;
    }

    @Override
    public void setRateProcessing(String rateProcessing) {
        this.rateProcessing = rateProcessing;

    }

    @Override
    public String getExecutionProcessing() {
        return executionProcessing;
    }

    @Override
    public void setExecutionProcessing(String executionProcessing) {
        this.executionProcessing = executionProcessing;

    }

    @Override
    public String getCustomerExecutionResponse() {
        return customerExecutionResponse;
    }

    @Override
    public void setCustomerExecutionResponse(String customerExecutionResponse) {
        this.customerExecutionResponse = customerExecutionResponse;

    }

    @Override
    public String getProviderExecutionResponse() {
        return providerExecutionResponse;
    }

    @Override
    public void setProviderExecutionResponse(String providerExecutionResponse) {
        this.providerExecutionResponse = providerExecutionResponse;

    }

    @Override
    public String getProviderNetworkLatency() {
        return providerNetworkLatency;
    }

    @Override
    public void setProviderNetworkLatency(String providerNetworkLatency) {
        this.providerNetworkLatency = providerNetworkLatency;

    }

    @Override
    public String getCustomerNetworkLatency() {
        return customerNetworkLatency;
    }

    @Override
    public void setCustomerNetworkLatency(String customerNetworkLatency) {
        this.customerNetworkLatency = customerNetworkLatency;

    }

    /**
     * Stores the flag that isRFS returns; serialize writes it after customerNetworkLatency.
     */
    @Override
    public void setRFS(boolean isRFS) {
        this.isRFS = isRFS;

    }

    @Override
    public boolean isRFS() {
        return isRFS;
    }

    @Override
    public void setOrderAverageRate(double averageRate) {
        orderAverageRate = averageRate;

    }

    @Override
    public double getOrderAverageRate() {
        return orderAverageRate;
    }

    @Override
    public boolean isLiftOrder() {
        return liftOrder;
    }

    @Override
    public void setLiftOrder(boolean liftOrder) {
        this.liftOrder = liftOrder;

    }

    @Override
    public String getFixingTenor() {
        return fixingTenor;
    }

    @Override

    public void setFixingTenor(String fixingTenor) {
        this.fixingTenor = fixingTenor;
    }

    @Override
    public IdcDate getFixingDate() {
        return fixingDate;
    }

    @Override
    public void setFixingDate(IdcDate fixingDate) {
        this.fixingDate = fixingDate;
    }

    @Override
    public String getClientTag() {
        return clientTag;
    }

    @Override
    public void setClientTag(String clientTags) {
        this.clientTag = clientTags;
    }

    @Override
    public String getCptyALEI() {
        return cptyALEI;
    }

    @Override
    public void setCptyALEI(String cptyALEI) {
        this.cptyALEI = cptyALEI;
    }

    @Override
    public String getCptyBLEI() {
        return cptyBLEI;
    }

    @Override
    public void setCptyBLEI(String cptyBLEI) {
        this.cptyBLEI = cptyBLEI;
    }

    @Override
    public String getUPI() {
        return UPI;
    }

    @Override
    public void setUPI(String uPI) {
        UPI = uPI;
    }

    @Override
    public String getUSI() {
        return USI;
    }

    @Override
    public void setUSI(String uSI) {
        USI = uSI;
    }

    @Override
    public boolean isSEF() {
        return SEF;
    }

    @Override
    public void setSEF(boolean sEF) {
        SEF = sEF;
    }

    @Override
    public String getCorelationId() {
        return corelationId;
    }

    @Override
    public void setCorelationId(String corelationId) {
        this.corelationId = corelationId;
    }

    /**
     * Returns the stored list itself, or null when no legs were set or read.
     */
    @Override
    public List<SSPTradeLeg> getSspTradeLegs() {
        return sspTradeLegs;
    }

    /**
     * Stores the caller's list without copying it; later changes to that list show up in serialize
     * and toString.
     */
    @Override
    public void setSspTradeLegs(List<SSPTradeLeg> sspTradeLegs) {
        this.sspTradeLegs = sspTradeLegs;
    }

    @Override
    public void reset() {
        // Calls super.reset() first, then returns each field of this class to the default a new
        // instance has (null, 0, 0D or false), so the instance can be reused with deserialize,
        // which leaves absent fields untouched.
        super.reset();
        this.orderID = null;
        this.externalDealID = null;
        this.sentTime = null;
        this.receivedTime = null;
        // 0L, 0D and 0 match the Java defaults for these primitives, so a reset object matches one
        // from the no-argument constructor in this class's fields.
        this.responseTime = 0L;
        this.userName = null;
        this.orgName = null;
        this.providerName = null;
        this.ccyPair = null;
        this.dealtAmount = 0D;
        this.settlementAmountAsUSD = 0D;
        this.settlementAmount = 0D;
        this.rate = null;
        this.isBuy = false;
        this.status = null;
        this.description = null;
        this.dealType = null;
        this.valueDate = null;
        this.counterparty = null;
        this.tradingParty = null;
        this.externalDealId = null;
        this.farRate = null;
        this.farValueDate = null;
        this.farDealtAmount = 0D;
        this.farSettlementAmount = 0D;
        this.farSettlementAmountAsUSD = 0D;
        this.nearSpotRate = null;
        this.farSpotRate = null;
        this.nearFwdPoint = 0D;
        this.farFwdPoint = 0D;
        this.nearTenor = null;
        this.farTenor = null;
        this.tradeclassification = null;
        this.isCptyABuyingDealtCurrency = false;
        this.stdRejectReason = null;
        this.internalRejectReason = null;
        this.tradeTxnId = null;
        this.orderTxnId = null;
        this.tradeChannel = null;
        this.marketSnapshot = null;
        this.auditTrail = null;
        this.fiCounterparty = null;
        this.originatingUser = null;
        this.originatingCpty = null;
        this.externalRequestId = null;
        this.clientVersion = null;
        this.fresherQuoteUsed = null;
        this.clientName = null;
        this.acceptedTier = null;
        this.coveredDealId = null;
        this.makerOrderId = null;
        this.tradeDate = null;
        this.executionTime = 0;
        this.cpuUsage = null;
        this.Attempts = null;
        this.memoryUsage = null;
        this.bestQuoteStrategy = null;
        this.lastPollLatency = null;
        this.cancelledByUser = null;
        this.applicationName = null;
        this.rateProvider = null;
        this.requestDealtAmount = 0D;
        this.streamId = null;
        this.cptyAOrg = null;
        this.brokerForCptyA = null;
        this.cptyBOrg = null;
        this.cptyCOrg = null;
        this.cptyDOrg = null;
        this.salesDealerOrg = null;
        this.exceptionStatus = null;
        this.exceptionDescription = null;
        this.cptyC = null;
        this.cptyD = null;
        this.salesDealerLegalEntity = null;
        this.adaptorName = null;
        this.originatingDealId = null;
        this.coveredTradeLE = null;
        this.coveredTradeUser = null;
        this.riskPositionsCount = 0;
        this.riskPositionsAvgRate = 0D;
        this.riskPositionTotalAmount = 0D;
        this.userAcceptedGuid = null;
        this.rateTakenGuid = null;
        this.nextRateGuid = null;
        this.providerRoundTrip = null;
        this.providerSystemRoundTrip = null;
        this.roundTrip = null;
        this.systemRoundTrip = null;
        this.rateProcessing = null;
        this.executionProcessing = null;
        this.customerExecutionResponse = null;
        this.providerExecutionResponse = null;
        this.providerNetworkLatency = null;
        this.customerNetworkLatency = null;
        this.isRFS = false;
        this.orderAverageRate = 0D;
        this.liftOrder = false;
        this.fixingTenor=null;
        this.fixingDate=null;
        this.clientTag=null;
        this.UPI=null;
        this.USI=null;
        this.cptyALEI=null;
        this.cptyBLEI=null;
        this.SEF=false;
        this.corelationId=null;
        this.portfolioId=null;
        this.farUSI=null;
        // mid rates
        this.midNearRate=null;
        this.midNearSpotRate=null;
        this.midNearFwdPoint=0D;
        this.midFarRate=null;
        this.midFarSpotRate=null;
        this.midFarFwdPoint=0D;
        
        this.netTradeId = null;
        // The lists are dropped, not cleared, so a list handed out earlier through
        // getNettedTradeIds or getSspTradeLegs keeps its contents.
        this.nettedTradeIds = null;
        this.isExcludedInBlotter = false;
        this.sspTradeLegs = null;
        this.chAckId = null;
        this.chStatus = null;
        this.sdrAckId = null;
        this.sdrStatus = null;
        this.nextRateEvent = null;
        this.nextRateCompare = null;
        this.isHistoricalMatch = false;
    }

    @Override
    public String getPortfolioId() {
        return portfolioId;
    }

    @Override
    public void setPortfolioId(String portfolioId) {
        this.portfolioId = portfolioId;
    }

    @Override
    public String getFarUSI() {
        return farUSI;
    }

    @Override
    public void setFarUSI(String farUSI) {
        this.farUSI = farUSI;
    }

    /**
     * The CH and SDR accessors use upper-case prefixes while the fields are chAckId, chStatus,
     * sdrAckId and sdrStatus; the status setters take a parameter named tradeStatus.
     */
    @Override
    public void setCHAckId(String chAckId) {
        this.chAckId = chAckId;
    }

    @Override
    public String getCHAckId() {
        return this.chAckId;
    }

    @Override
    public void setCHStatus(String tradeStatus) {
        this.chStatus = tradeStatus;
    }

    @Override
    public String getCHStatus() {
        return this.chStatus;
    }

    @Override
    public void setSDRStatus(String tradeStatus) {
        this.sdrStatus = tradeStatus;
    }

    @Override
    public String getSDRStatus() {
        return this.sdrStatus;
    }

    @Override
    public void setSDRAckId(String sdrAckId) {
        this.sdrAckId = sdrAckId;
    }

    @Override
    public String getSDRAckId() {
        return this.sdrAckId;
    }

    @Override
    public String getNetTradeId() {
        return netTradeId;
    }

    @Override
    public void setNetTradeId(String netTradeId) {
        this.netTradeId = netTradeId;
    }

    /**
     * Returns the stored list itself; after deserialize it is the ArrayList built from the
     * comma-separated field.
     */
    @Override
    public List<String> getNettedTradeIds() {
        return nettedTradeIds;
    }

    @Override
    public void setNettedTradeIds(List<String> nettedTradeIds) {
        this.nettedTradeIds = nettedTradeIds;
    }

    @Override
    public boolean isExcludedInBlotter() {

        return this.isExcludedInBlotter;
    }

    /**
     * Named setExcludeInBlotter while the getter is isExcludedInBlotter; both work on the
     * isExcludedInBlotter field.
     */
    @Override
    public void setExcludeInBlotter(boolean isExcludedInBlotter) {
        this.isExcludedInBlotter = isExcludedInBlotter;
    }

    /**
     * Stores into nextRateEvent; the matching getter is getNextRateReceivedEvent.
     */
    @Override
    public void setNextRateReceivedAt(String nextRateReceivedEvent) {
        this.nextRateEvent = nextRateReceivedEvent;
        
    }

    @Override
    public void setNextRateCompare(String nextRateComparedToPrev) {
       this.nextRateCompare = nextRateComparedToPrev;
        
    }
    
    @Override
    public String getNextRateReceivedEvent() {
        return this.nextRateEvent;
    }

    @Override
    public String getNextRateCompare() {
        return this.nextRateCompare;
    }

    @Override
    public boolean isHistoricalMatch() {
        return this.isHistoricalMatch;
    }

    /**
     * The parameter is named isHistoricMatch; it sets the flag written last before the record's
     * '^'.
     */
    @Override
    public void setHistoricalMatch(boolean isHistoricMatch) {
        this.isHistoricalMatch = isHistoricMatch;
    }
    
}
