/*
 * Declares only getters for one staged trade, so this contract gives callers no way to change it.
 * Parties come back as Organization, LegalEntity, User and Counterparty objects, amounts and rates
 * as doubles, and times in three forms: Date for the trade date, IdcDateTime for execution time
 * and Timestamp for fixing and value dates.
 */
package com.galtaren.finance.dw;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Extends Entity, so every implementation is also a persistence entity.
 */
public interface StagingTradesCube extends Entity {

    Organization getOrganization();

    Organization getCptyOrganization();

    LegalEntity getTradingLegalEntity();

    LegalEntity getCptyLegalEntity();

    User getTradingUser();

    User getCptyUser();

    User getOrgUser();

    Organization getPrimeBroker();

    Organization getPrimeBrokerCpty();

    FXRateBasis getCurrencyPair();

    long getTradeType();

    double getDealtAmount();

    double getSettledAmount();

    String getChannel();

    Date getTradeDate();

    String getStream();

    String getVirtualServer();

    boolean isTaker();

    Currency getDealtCurrency();

    Currency getSettledCurrency();

    boolean isBuyingCurrency1();

    boolean isDealtBase();

    /**
     * Workflow appears only as an int code and two long state ids; no State object is exposed,
     * unlike StagingOrdersCubeC's getWorkflowState.
     */
    int getWorkflowCode();

    long getLastWorkflowStateId();

    long getWorkflowStateId();

    String getTransactionId();

    String getOrderId();

    String getOriginatingTradeId();

    String getTakerRefId();

    String getMakerRefId();

    String getRejectReason();

    IdcDateTime getExecutionTime();

    double getSpotRate();

    double getRate();

    double getCoverSpotRate();

    double getCoverRate();

    int getPriceType();

    /**
     * Spreads come back as one String, so any structure inside it is left to the caller to parse.
     */
    String getSpreads();

    User getOrigniatingUser();

    Counterparty getOriginatingCounterparty();

    Organization getOriginzationOrg();

    String getOriginatingOrderId();

    Organization getCoveredOrg();

    User getSalesDealerUser();

    LegalEntity getSalesDealerLE();

    Tenor getTenor();

    double getAcceptedProviderPrice();

    public Timestamp getFixingDate();

    public Timestamp getValueDate();

    public String getFixingTenor();

    String getClientTag();

    String getMarketSnapshot();

    public String getNetTradeId();
}
