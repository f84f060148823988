/*
 * Declares a data warehouse staging entity holding, for one transaction, the times of each stage a
 * rate, an acceptance or an order passes through. These run from the rate taking effect, through
 * user acceptance and provider verification or rejection, to confirmation. All getters other than
 * getTransactionId return IdcDateTime, and the interface declares no setters.
 */
package com.galtaren.finance.dw;

import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDateTime;

/**
 * StagingEventTimes module for the data warehouse
 */
public interface StagingEventTimes extends Entity
{
  /**
   * Identifies the transaction whose event times this record carries; it is the only getter that
   * does not return IdcDateTime.
   */
  public String getTransactionId();

  //Rate Fields
  public IdcDateTime getRateEffective();
  public IdcDateTime getRateRcvdByAdpt();
  public IdcDateTime getRateSentByAdpt();
  public IdcDateTime getRateRcvdByApp();
  public IdcDateTime getQuoteCreatedByApp();
  public IdcDateTime getRateSentByApp();
  public IdcDateTime getRateRcvdByProxy();
  public IdcDateTime getRateQueriedByUser();
  public IdcDateTime getRateSentByProxy();
  public IdcDateTime getRateRcvdByUser();
  public IdcDateTime getRateDisplayedByUser();
  public IdcDateTime getRateAcceptedByUser();
  public IdcDateTime getAcceptanceSentByUser();
  public IdcDateTime getAcceptanceRcvdByApp();
  public IdcDateTime getAcceptanceSentByApp();
  public IdcDateTime getAcceptanceRcvdByAdaptor();
  public IdcDateTime getAcceptanceSentByAdaptor();
  public IdcDateTime getVerificationRcvdFromProvider();
  public IdcDateTime getVerificationRcvdByApp();
  public IdcDateTime getVerificationSentByApp();
  public IdcDateTime getRejectionRcvdFromProvider();
  public IdcDateTime getRejectionRcvdByApp();
  public IdcDateTime getRejectionSentByApp();
  /**
   * The rate getters run in message order, from effective time through acceptance to provider
   * verification or rejection.
   */
  public IdcDateTime getRateAggregatedByApp();
  //Order fields
  public IdcDateTime getOrderRcvdByApp();
  public IdcDateTime getOrderMatchedByApp();
  public IdcDateTime getOAOrderRcvdByAdaptor();
  public IdcDateTime getOAOrderPublishedByAdaptor();
  public IdcDateTime getOAOrderMatchedByAdaptor();
  //Miscellaneous fields
  public IdcDateTime getConfirmedByUser();

  /**
   * Grouped with the miscellaneous fields after getConfirmedByUser rather than with the rate
   * fields above.
   */
  public IdcDateTime getNextRateRcvdByApp();
}
