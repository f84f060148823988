/*
 * Sends credit-limit emails in two cases: when a credit check rejects a trade, and when a
 * counterparty's credit utilization crosses its notification, warning or suspension threshold.
 * Rejections are audited and emailed on a shared thread pool that is built on first use. For
 * utilization, each credit utilization is given the single highest level it reaches, and these
 * entries are kept in a set ordered by level, highest first. Inside a transaction, each level's
 * notified date on the counterparty rule is checked and stamped, so that a level is emailed at
 * most once per trade date. The transaction is committed before the email is queued, and an
 * optimistic-lock conflict leads to a retry. Subjects and bodies come from configured templates,
 * with placeholders filled from the rule, the utilizations or the rejected trade.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationMBean;
import com.galtaren.finance.creditLimit.handler.CreditRejectionAuditReleaseHandler;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXPaymentParametersC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.rule.RuleActionC;
import com.galtaren.rule.SendEmailAction;
import com.galtaren.rule.SendEmailActionC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.notification.SendEmailThread;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;
import com.galtaren.util.IdcUtilC;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowStateMapC;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The manager that manages the notification such as notification or rejection occurrences.
 *
 */
public class CreditNotificationManagerC {
    /** Normal utilization level */
    public static final int NORMAL_UTILIZATION_LEVEL = 0;
    /** notification level */
    public static final int NOTIFICATION_LEVEL = 100;
    /** warning level */
    public static final int WARNING_LEVEL = 200;
    /** suspension level */
    public static final int SUSPENSION_LEVEL = 300;

    /**
     * Backslash-escaped dollar sign, because these constants are used as regex patterns in
     * String.replaceAll; without the escape, "$" would be read as an end-of-input anchor and no
     * placeholder would ever match.
     */
    private static final String PARAMETER_PREFIX = "\\$";
    /**
     * Each constant is a regex that matches one literal placeholder, such as $CreditLimitRuleName,
     * in the rule-level email template filled by buildCreditLimitRuleLevelContent.
     */
    private static final String CREDIT_TYPE = PARAMETER_PREFIX + "CreditLimitRuleName";
    private static final String THRESHOLD_TYPE = PARAMETER_PREFIX + "CreditUtilizationThresholdName";
    private static final String THRESHOLD_VALUE = PARAMETER_PREFIX + "CreditUtilizationThresholdValue";
    private static final String UTILIZATION_DATE = PARAMETER_PREFIX + "CreditUtilizationDate";
    private static final String UTILIZATION_PERCENTAGE = PARAMETER_PREFIX + "CreditUtilizationPercentage";
    private static final String UTILIZATION_AMOUNT = PARAMETER_PREFIX + "CreditUtilizationAmount";
    private static final String LIMIT_CURRENCY = PARAMETER_PREFIX + "CreditLimitCurrency";
    private static final String AVAILABLE_AMOUNT = PARAMETER_PREFIX + "CreditAvailableAmount";
    private static final String LIMIT_AMOUNT = PARAMETER_PREFIX + "CreditLimitAmount";

    /** logger */
    protected Log log = LogFactory.getLog(getClass());
    /** configuration */
    private static CreditConfigurationMBean creditConfigMBean = CreditConfigurationFactory.getCreditConfigurationMBean();
    /**
     * Filled once by setReadOnlyClasses during static initialization, then passed to
     * CreditUtilC.startTransaction when sendUtilizationNotification opens its transaction.
     */
    private static Vector<Class> readOnlyClasses = new Vector<Class>(20);
    /**
     * Maps the NOTIFICATION, WARNING and SUSPENSION level constants to display names read from
     * configuration; it fills the threshold-name placeholder. NORMAL_UTILIZATION_LEVEL has no
     * entry.
     */
    private static Map<Integer, String> thresholdMap =  new HashMap<Integer, String>(3);
    /**
     * Shared formatter for every number placed in rule-level content; its only user,
     * buildCreditLimitRuleLevelContent, is synchronized.
     */
    private static DecimalFormat numberFormat = new DecimalFormat("#.########");

    /**
     * Built on the first call to getPooledExecutor; it runs rejection-audit handlers and
     * email-send threads so callers don't block on them.
     */
    private ThreadPoolExecutor notificationExecutor = null;
    private static CreditNotificationManagerC _creditNotificationManager = new CreditNotificationManagerC();

    static {
        // Runs once at class load, after the singleton has been constructed. The constructor is
        // empty, so the order does not matter.
        setReadOnlyClasses();
        thresholdMap.put(NOTIFICATION_LEVEL, creditConfigMBean.getCreditUtilizationThresholdName("CreditNotificationPercentage"));
        thresholdMap.put(WARNING_LEVEL, creditConfigMBean.getCreditUtilizationThresholdName("CreditWarningPercentage"));
        thresholdMap.put(SUSPENSION_LEVEL, creditConfigMBean.getCreditUtilizationThresholdName("CreditSuspensionPercentage"));
        // Setting both the minimum and maximum fraction digits to 2 overrides the eight optional
        // digits in the pattern, so 12.5 formats as "12.50" and 1234567.891 as "1234567.89", with
        // no grouping separators.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
    }

    /**
     * Returns a read-only view, so callers cannot change the level names used in the email
     * content.
     */
    public static Map getThresholdMap() {
        return Collections.unmodifiableMap(thresholdMap);
    }

    /**
     * Private, so the only instance is the one returned by getInstance.
     */
    private CreditNotificationManagerC() {
    }

    /**
     *
     * @return CreditNotificationManagerC
     */
    public static CreditNotificationManagerC getInstance() {
        // Returns the instance created during static initialization; every caller shares its
        // executor.
        return _creditNotificationManager;
    }

    /**
     *
     * @return ThreadPoolExecutor
     */
    public ThreadPoolExecutor getPooledExecutor() {
        // The first call builds the pool through initNotificationExcecutor and stores it; later
        // calls return the same pool.
        if(notificationExecutor == null) {
            notificationExecutor = initNotificationExcecutor();
        }
        return notificationExecutor;
    }

    /**
     * Send the credit reject email
     * @param cwm the message that contains the entity that was rejected.
     */
    public void sendCreditRejectEmail(CreditWorkflowMessage cwm) {
          // The message is built only when debug logging is enabled, which avoids string work on
          // the rejection path.
          if(log.isDebugEnabled()) {
             log.debug(new StringBuilder(200).append("CNM.sendCreditRejectEmail : creditProviderOrg=").
                                              append(cwm.getOrganization()).append(",creditCpty=").append(cwm.getTradingParty()).
                                              append(",txId=").append(CreditUtilC.getTransactionId((Entity)cwm.getObject())).toString());
          }

        try{
            Organization creditProvider = cwm.getOrganization();
            // Only failed messages that carry at least one error go on. A success status, or a
            // null or empty error list, is logged as a warning and the method returns.
            if(MessageStatus.SUCCESS.equals(cwm.getEventName()) || cwm.getErrors() == null || cwm.getErrors().isEmpty()){
                log.warn(new StringBuilder(150).
                         append("CNM.sendCreditRejectEmail : Either message status is success or errors are empty. org=").
                         append(creditProvider).append(",creditCpty=").append(cwm.getTradingParty()).toString());
                return;
            } else if ("TRADING_SUSPENDED".equals(cwm.getErrorCode())) {
            	// don't notify if trading suspension failure
            	return;
            }

            // The recipient list and the sender address both come from the active counterparty
            // rule, so without one nothing can be addressed, and the method logs an error and
            // returns.
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProvider, cwm.getTradingParty(), true);
            if(cclr == null) {
               log.error(new StringBuilder(150).
                         append("CNM.sendCreditRejectEmail : No active cpty rule for provider org=").
                         append(creditProvider).append(",creditCpty=").append(cwm.getTradingParty()).toString());
               return;
            }

            // Warmup mode?
            boolean warmupMode = (IdcUtilC.isWarmUpObject(cwm.getObject()) || RuntimeFactory.getServerRuntimeMBean().isServerWarmingUp());

            // No rejection audit is recorded for warm-up objects or while the server is warming
            // up.
            if (!warmupMode) {
                // audit the rejection reason
                CreditRejectionAuditReleaseHandler rejectAuditThread = new CreditRejectionAuditReleaseHandler(creditProvider, cwm.getTradingParty(), cwm.getTradingPartyOrganization(), getTradeDescription(cwm),IdcUtilC.getSessionContextUser());
                // The audit runs on the notification pool, so the rejecting workflow is not held
                // up by audit persistence.
                getPooledExecutor().execute(rejectAuditThread);
            }

            // The email goes out only when the provider organization enables rejection emails and
            // the rule yields a non-null address collection.
            Collection<String> emailAddress = CreditUtilC.getNotificationEmailAddress(cclr);
            boolean enableRejectionEmail = CreditUtilC.getCreditLimitOrgFunction(creditProvider).isEnableRejectionEmail();
            if(enableRejectionEmail && emailAddress != null) {
               // The addresses are copied into a new list before the action is built. The builder
               // returns null when the subject or body template is not configured, and in that
               // case nothing is sent.
               SendEmailAction emailAction = buildRejectNotificationEmail(cwm, cclr, new ArrayList<String>(emailAddress));
               // The email is built even in warm-up mode, but it is queued only outside warm-up
               // and only when building succeeded.
               if(emailAction != null && !warmupMode) {
                  if (!warmupMode) {
                      log.info(new StringBuilder(200).append("CNM.sendCreditRejectEmail : sending utilization email. cclr=").
                            append(cclr).append(",tos=").append(emailAction.getTos()).toString());
                      // Delivery happens on a pool thread, so this method returns before the mail
                      // is sent.
                      getPooledExecutor().execute(new SendEmailThread(emailAction));
                  } else {
                      log.info(new StringBuilder(150).append("CNM.sendCreditRejectEmail : Skipping email sending due to server warming up. Provider org=").
                          append(creditProvider).append(",creditCpty=").append(cwm.getTradingParty()).
                          append(",emailAddress=").append(emailAddress).append(",enableRejection=").append(enableRejectionEmail).toString());
                  }
                }
            } else if(log.isInfoEnabled()) {
               log.info(new StringBuilder(150).
                     append("CNM.sendCreditRejectEmail : Either email is not enabled or Email not specified for provider org=").
                     append(creditProvider).append(",creditCpty=").append(cwm.getTradingParty()).
                     append(",emailAddress=").append(emailAddress).append(",enableRejection=").append(enableRejectionEmail).toString());
            }
        } catch(Exception e){
           // Every exception is logged here and not rethrown, so a notification failure never
           // reaches the credit workflow that called this method.
           log.error("CNM.sendCreditRejectEmail : Error sending the credit rejection mail.", e);
        } 
    }

    /**
     * Send the utilization notification email
     * @param creditUtils a collection of credit utilizations that need to apply for the notification.
     */
    public void sendUtilizationLevelNotification(Collection<CreditUtilization> creditUtils) {
            // Assigns each utilization the highest threshold level it reaches, collects those
            // entries, and hands them to sendUtilizationNotification in a single email.
            try {
                Collection<CreditLimitUtilization> utilInfo = null;
                Collection<String> email = null;

                for(CreditUtilization cu : creditUtils) {
                     // The address list is resolved from the first utilization only and then
                     // reused for the rest of the collection.
                     if(email == null) {
                        email = CreditUtilC.getNotificationEmailAddress(cu);
                     }

                     // If the first utilization yields no addresses, the method returns at once
                     // and none of the utilizations are notified.
                     if(email == null) {
                        return;
                     }

                     // The utilized amount counts both used and reserved credit; for example,
                     // 600,000 used plus 100,000 reserved gives 700,000.
                     double utilizedAmt = cu.getUsedAmount() + cu.getReservedAmount();
                     double availableAmt = cu.getAvailableReserveAmount();
                     // This raw value is only logged; it is recomputed and rounded before any
                     // threshold comparison.
                     double utilizationPercent = cu.getUtilizedPercentage();
                     if (log.isDebugEnabled()) {
                        log.debug("CNM.sendUtilizationLevelNotification : utilization percentage=" + utilizationPercent + ",cu=" + cu);
                     }
                     Double suspension = CreditUtilC.getSuspensionPercentage(cu);
                     // The rounded percentage is the value compared against the thresholds, stored
                     // in the entry and printed in the email.
                     utilizationPercent = MathUtil.round(cu.getUtilizedPercentage(), .01, 4); // limit percentage to 2 decimal places
                     // Levels are tested from highest to lowest, so each utilization yields at
                     // most one entry. With thresholds of 70, 85 and 100 and a usage of 90, only a
                     // WARNING entry is made. A null threshold means that level is not configured
                     // and is skipped.
                     if(suspension != null && utilizationPercent >= suspension) {
                        if(utilInfo == null) {
                           // The set is created only when a threshold is crossed. Its order comes
                           // from CreditLimitUtilization.compareTo: higher level first, then lower
                           // percentage first within a level.
                           utilInfo = new TreeSet<CreditLimitUtilization>();
                        }
                        utilInfo.add(new CreditLimitUtilization(utilizedAmt, availableAmt, utilizationPercent, suspension, SUSPENSION_LEVEL, cu));
                     } else {
                        Double warning = CreditUtilC.getWarningPercentage(cu);
                        if(warning != null && utilizationPercent >= warning) {
                           if(utilInfo == null) {
                              utilInfo = new TreeSet<CreditLimitUtilization>();
                           }
                           utilInfo.add(new CreditLimitUtilization(utilizedAmt, availableAmt, utilizationPercent, warning, WARNING_LEVEL, cu));
                        } else {
                           Double notification = CreditUtilC.getNotificationPercentage(cu);
                           if(notification != null && utilizationPercent >= notification) {
                              if(utilInfo == null) {
                                 utilInfo = new TreeSet<CreditLimitUtilization>();
                              }
                              utilInfo.add(new CreditLimitUtilization(utilizedAmt, availableAmt, utilizationPercent, notification, NOTIFICATION_LEVEL, cu));
                           }
                        }
                     }
                }

                 if(log.isDebugEnabled()){
                    log.debug(new StringBuilder(200).append("CNM.sendUtilizationLevelNotification : utilization info=").
                              append(utilInfo).append(",creditUtils=").append(creditUtils).toString());
                 }

                // When no utilization crosses any threshold, no email is attempted. Otherwise the
                // first attempt starts with a retry count of zero.
                if(utilInfo != null) {
                    sendUtilizationNotification(email, utilInfo, 0);
                }
        } catch (Exception e) {
            // Exceptions are logged together with the input collection and not propagated to the
            // caller.
            log.error("CNM.sendUtilizationLevelNotification : Exception. creditUtils=" + creditUtils, e);
        }
    }

    /**
     * Builds the utilization email from the configured subject and body templates, and returns
     * null when either template is absent. cclr is the last rule seen in the
     * sendUtilizationNotification loop; it supplies the sender address and the organization and
     * counterparty names.
     */
    private SendEmailAction buildUtilizationNotificationEmail(CounterpartyCreditLimitRule cclr, 
                                                              Collection<CreditLimitUtilization> limitUtils, 
                                                              Collection<String> email) {
        SendEmailAction emailAction = null;
        try {
           String subject = creditConfigMBean.getCreditNotificationEmailSubject();
           String body = creditConfigMBean.getCreditNotificationEmailContent();

           if(subject != null && body != null) {
              emailAction = new SendEmailActionC();
              emailAction.setTos(email);
              Collection<String> ccs = creditConfigMBean.getCreditNotificationCCEmailAddress();
              if(ccs != null) {
                 emailAction.setCCs(ccs);
              }
              emailAction.setFrom(CreditUtilC.getSenderEmailAddress(cclr));
              emailAction.setSubject(subject);
              // The provider organization is read from the rule set that owns the counterparty
              // rule.
              emailAction.putCustomField("CreditProviderOrganization", ((CreditLimitRuleSet)cclr.getRuleSet()).getOrganization().getShortName());
              emailAction.putCustomField("CreditCounterpartyOrganization", cclr.getTradingPartyOrganization().getShortName());
              TradingParty creditCpty = cclr.getTradingParty();
              // When the rule has no trading party, both the counterparty name and the delimiter
              // become a single space.
              emailAction.putCustomField("CreditCounterparty", creditCpty != null ? creditCpty.getShortName() : " ");
              emailAction.putCustomField("Delimiter", (creditCpty != null) ? ":" : " ");
              // The three organization and counterparty name keys are registered through
              // setNonDisplayFormaterKeyList, as the method name suggests, to keep display
              // formatting off those values.
              ArrayList<String> doNotFormatCustomFields = new ArrayList<String>();
              doNotFormatCustomFields.add("CreditProviderOrganization");
              doNotFormatCustomFields.add("CreditCounterpartyOrganization");
              doNotFormatCustomFields.add("CreditCounterparty");
              emailAction.setNonDisplayFormaterKeyList(doNotFormatCustomFields);

              // One rule-level block is appended per entry, each after a blank line, in the set's
              // order, so suspension blocks come before warning blocks and warning blocks before
              // notification blocks.
              for(CreditLimitUtilization clu : limitUtils) {
                 body += "\n\n" + buildCreditLimitRuleLevelContent(clu);
              }
              // The body is set only after every block has been appended; the template string
              // alone would leave the email without its per-rule details.
              emailAction.setBody(body);

              if(log.isDebugEnabled()) {
                 log.debug(new StringBuilder(300).
                           append("CNM.CreditNotificationManagerC : email details. subject=").
                           append(subject).append(",body=").append(body).toString());
              }
           }
        } catch(Exception e) {
           log.error("CNM.buildUtilizationNotificationEmail : Exception. limitUtils=" + limitUtils, e);
        }

        return emailAction;
    }

    /**
     * Builds the rejection email. The body template is used as it is, and the trade details go
     * into custom fields. Returns null when the subject or body template is not configured.
     */
    private SendEmailAction buildRejectNotificationEmail(CreditWorkflowMessage cwm, 
                                                         CounterpartyCreditLimitRule cclr, 
                                                         Collection<String> email) {
        SendEmailAction emailAction = null;
        try {
           String subject = creditConfigMBean.getCreditRejectNotificationEmailSubject();
           String body = creditConfigMBean.getCreditRejectNotificationEmailContent();

           if(subject != null && body != null) {
              emailAction = new SendEmailActionC();
              emailAction.setTos(email);
              Collection<String> ccs = creditConfigMBean.getCreditNotificationCCEmailAddress();
              if(ccs != null) {
                 emailAction.setCCs(ccs);
              }
              emailAction.setFrom(CreditUtilC.getSenderEmailAddress(cclr));
              emailAction.setSubject(subject);
              emailAction.setBody(body);
              // The names come from the message, not from the rule, so they reflect the
              // organization and counterparty that were actually rejected.
              emailAction.putCustomField("CreditProviderOrganization", cwm.getOrganization().getShortName());
              emailAction.putCustomField("CreditCounterpartyOrganization", cwm.getTradingPartyOrganization().getShortName());
              emailAction.putCustomField("CreditCounterparty", cwm.getTradingParty().getShortName());
              // The description is " " whenever it cannot be built, because
              // getTradeDescription(cwm) catches its own errors.
              emailAction.putCustomField("TradeDescription", getTradeDescription(cwm));
              emailAction.putCustomField("TradeDate", getTradeDate(cwm));
              emailAction.putCustomField("TradeExecutionDate", getTradeExecutionDate(cwm));
              // Holds the configured failure messages for the error codes on the message,
              // comma-separated.
              emailAction.putCustomField("RejectReason", getRejectReason(cwm));
              emailAction.putCustomField("ValueDates", getValueDates(cwm));
              ArrayList<String> doNotFormatCustomFields = new ArrayList<String>();
              doNotFormatCustomFields.add("CreditProviderOrganization");
              doNotFormatCustomFields.add("CreditCounterpartyOrganization");
              doNotFormatCustomFields.add("CreditCounterparty");
              emailAction.setNonDisplayFormaterKeyList(doNotFormatCustomFields);

              if(log.isDebugEnabled()) {
                 log.debug(new StringBuilder(300).
                      append("CNM.buildRejectNotificationEmail : email details. subject=").
                      append(subject).append(",body=").append(body).toString());
              }
           }
        } catch(Exception e) {
           log.error("CNM.buildRejectNotificationEmail : Exception. cclr=" + cclr, e);
        }

        return emailAction;
    }

    /**
     * Each level is notified at most once per trade date. An IdcOptimisticLockException releases
     * the transaction and calls this method again with retryNum plus one. Attempts run with
     * retryNum 0, 1 and 2; after the third conflict, retryNum reaches 3 and the call does nothing.
     */
    protected void sendUtilizationNotification(Collection<String> email, 
                                               Collection<CreditLimitUtilization> limitUtils,
                                               int retryNum) {
        // The current trade date is read once per attempt and is used both for the already-sent
        // check and for the new stamp.
        IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
        // A null address list, or a spent retry budget, makes this call a no-op.
        if(email != null && retryNum < 3) {
           IdcTransaction tx = null;
           boolean sendNotification = false;

           try {
               CounterpartyCreditLimitRule cclr = null;
               // The read-only class list is passed when the transaction starts; the same
               // transaction is later committed or released, depending on whether anything was
               // stamped.
               tx = CreditUtilC.startTransaction(getReadOnlyClasses());
               for(CreditLimitUtilization clu : limitUtils) {
                    // The counterparty rule is the parent of the utilization's limit rule. After
                    // the loop, cclr holds the last entry's rule, and that rule is passed to the
                    // email builder.
                    cclr = (CounterpartyCreditLimitRule)clu.getCreditUtilization().getCreditLimitRule().getParentRule();
                    // On a retry, the rule is refreshed in the unit of work, so the notified dates
                    // changed by the conflicting writer are read again before deciding.
                    if(retryNum > 0) {
                        CreditUtilC.getTransaction().getUOW().refreshObject(cclr);
                    }

                    if(log.isDebugEnabled()) {
                        log.debug("CNM.sendUtilizationNotification : credit utilization details=" + clu);
                    }
                    
                     Date notifiedDate = getNotifiedDate(cclr, clu.getUtilizationLevel());
                     // A level is skipped when its stored date is on or after the current trade
                     // date. For example, a warning date equal to today's trade date skips, while
                     // yesterday's date leads to a send and a new stamp of today.
                     if(notifiedDate != null && DateTimeFactory.newDate(notifiedDate).isLaterThanOrEqualTo(currentTradeDate)) {
                        log.info(new StringBuilder(200).append("CNM.sendUtilizationNotification : Notification already sent for clu=").
                                 append(clu).append(",notifiedDate=").append(notifiedDate).toString());
                     } else {
                        // One unsent level is enough to send the email, and the email then lists
                        // every entry in limitUtils, including those already notified today.
                        sendNotification = true;

                        // The stamp is written on the registered copy of the rule, so it is saved
                        // when endTransaction commits.
                        CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule)cclr.getRegisteredObject();
                        // The stamp is recorded only for the level of this entry; the other levels
                        // keep their own dates.
                        setNotifiedDate(registeredCclr, clu.getUtilizationLevel(), currentTradeDate.asJdkDate());
                        // Log amount and used percentage levels
                        CreditLimitAdminAuditManagerC.getInstance().
                                            auditUtilizationPercentageBreach(CreditUtilC.getCreditProviderOrganization((CreditLimitRuleSet)registeredCclr.getRuleSet()),
                                                                             registeredCclr.getTradingParty(),
                                                                             registeredCclr.getTradingPartyOrganization(),
                                                                             clu.getUtilizedPercentage(),
                                                                             clu.getUtilizationLevel(),
                                                                             clu.getUtilizationThreshold());
                     }
                }

                // The transaction is committed before the email is built and queued. A lock
                // conflict during the commit therefore goes to the retry branch before any mail is
                // sent.
                if(sendNotification) {
                   CreditUtilC.endTransaction(tx);
                    SendEmailAction emailAction = buildUtilizationNotificationEmail(cclr, limitUtils, new ArrayList<String>(email));
                    if(emailAction != null) {
                        log.info(new StringBuilder(200).append("CNM.sendUtilizationNotification : sending utilization email. cclr=").
                                append(cclr).append(",tos=").append(emailAction.getTos()).toString());
                        getPooledExecutor().execute(new SendEmailThread(emailAction));
                    }
                 } else {
                     // Nothing was stamped, so the transaction is released without being
                     // committed.
                     CreditUtilC.releaseTransaction(tx);
                 } 
            } catch (IdcOptimisticLockException e) {
                CreditUtilC.releaseTransaction(tx);
                retryNum++;
                sendUtilizationNotification(email, limitUtils, retryNum);
            }catch (Exception e) {
                 // Other failures are logged and the transaction is released; no retry is made for
                 // them.
                 log.error("CNM.sendUtilizationNotification : exception while sending credit notification email. utils=" + limitUtils, e);
                 CreditUtilC.releaseTransaction(tx);
            }
         }   
    }

    /**
     * Method to return the date value for the credit rule at a given level
     * @param cclr the CCLR to check 
     * @param utilizationLevel 100, 200, 300 for notification, warning or suspension
     * @return date the notified date
     */
    protected Date getNotifiedDate(CounterpartyCreditLimitRule cclr, int utilizationLevel) {
        // Levels are compared with >=, so any value at or above a constant maps to that constant's
        // date, and a value below NOTIFICATION_LEVEL returns null.
        if(utilizationLevel >= SUSPENSION_LEVEL) {
            return cclr.getSuspensionDate();
        } else if(utilizationLevel >= WARNING_LEVEL) {
            return cclr.getWarningDate();
        } else if(utilizationLevel >= NOTIFICATION_LEVEL) {
            return cclr.getNotificationDate();
        } else {
            return null;
        }
    }

    /**
     * Uses the same level ranges as getNotifiedDate; a level below NOTIFICATION_LEVEL changes
     * nothing.
     */
    protected void setNotifiedDate(CounterpartyCreditLimitRule cclr, int utilizationLevel, Date date) {
        if(utilizationLevel >= SUSPENSION_LEVEL) {
            cclr.setSuspensionDate(date);
        } else if(utilizationLevel >= WARNING_LEVEL) {
           cclr.setWarningDate(date);   
        } else if(utilizationLevel >= NOTIFICATION_LEVEL) {
           cclr.setNotificationDate(date);    
        }
    }

     /**
      * Called only from the static initializer, so the list is filled once per class load.
      */
     private static void setReadOnlyClasses() {
         readOnlyClasses.add(CreditLimitRuleSetC.class);
         readOnlyClasses.add(CreditLimitClassificationC.class);
         readOnlyClasses.add(CreditLimitWorkflowStateC.class);
         readOnlyClasses.add(UserC.class);
         readOnlyClasses.add(OrganizationC.class);
         readOnlyClasses.add(NamespaceC.class);
         readOnlyClasses.add(StateC.class);
         readOnlyClasses.add(TradingPartyC.class);
         readOnlyClasses.add(LegalEntityC.class);
         readOnlyClasses.add(FXPaymentParametersC.class);
         readOnlyClasses.add(FXLegC.class);
         readOnlyClasses.add(WorkflowStateMapC.class);
         readOnlyClasses.add(FXMarketDataSetC.class);
         readOnlyClasses.add(RuleActionC.class);
         readOnlyClasses.add(SendEmailActionC.class);
      }

     /**
      * Returns the shared vector itself, not a copy.
      */
     private static Vector getReadOnlyClasses()  {
         return readOnlyClasses;
     }

    /**
     * Fills the configured rule-level template for one entry and returns null when that template
     * is not configured. The method is synchronized, and with a single instance, calls that use
     * the shared numberFormat run one at a time.
     */
    private synchronized String buildCreditLimitRuleLevelContent(CreditLimitUtilization clu) {
        CreditUtilization cu = clu.getCreditUtilization();
        String content = creditConfigMBean.getCreditNotificationRuleEmailContent();
        if(content != null) {
           CreditUtilizationCalculator calc = cu.getCreditLimitRule().getCreditUtilizationCalculator();
           // When the rule has no utilization calculator, the credit-type placeholder is replaced
           // with an empty string.
           content = content.replaceAll(CREDIT_TYPE, (calc != null) ? calc.getLongName() : "");
           // The threshold name is looked up by the entry's level in thresholdMap, for example
           // WARNING_LEVEL returns the configured warning name.
           content = content.replaceAll(THRESHOLD_TYPE, thresholdMap.get(clu.getUtilizationLevel()));
           content = content.replaceAll(THRESHOLD_VALUE, numberFormat.format(clu.getUtilizationThreshold()));
           content = content.replaceAll(UTILIZATION_DATE, getCreditUtilizationDateString(cu));
           content = content.replaceAll(UTILIZATION_PERCENTAGE, numberFormat.format(clu.getUtilizedPercentage()));
           // Amounts are first rounded by the limit currency and then formatted with exactly two
           // decimals by numberFormat.
           content = content.replaceAll(UTILIZATION_AMOUNT, numberFormat.format(cu.getCurrency().round(clu.getUtilizedAmount())));
           content = content.replaceAll(LIMIT_CURRENCY, cu.getCurrency().getShortName());
           content = content.replaceAll(AVAILABLE_AMOUNT, numberFormat.format(cu.getCurrency().round(clu.getAvailableAmount())));
           // The limit amount is taken from the credit utilization itself, not from the entry.
           content = content.replaceAll(LIMIT_AMOUNT, numberFormat.format(cu.getCurrency().round(cu.getLimit())));
        }

        return content;
    }

    /**
     * Returns a single space when CreditUtilC finds no utilization date.
     */
    private String getCreditUtilizationDateString(CreditUtilization cu) {
        IdcDate cuDate = CreditUtilC.getCreditUtilizationDate(cu);
        return cuDate != null ? cuDate.getFormattedDate(2) : " ";
    }

    /**
     * The trade's entry date is used as the execution time and is formatted with a new
     * SimpleDateFormat on each call; the result is a single space when there is no entry date.
     */
    private String getTradeExecutionDate(CreditWorkflowMessage cwm) {
        Trade trade = getTrade(cwm);
        Date executionDate = trade.getEntryDate();
        return (executionDate != null) ? new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS zzz").format(executionDate) : " ";
    }

    /**
     * Returns a single space when the trade has no trade date.
     */
    private String getTradeDate(CreditWorkflowMessage cwm) {
        Trade trade = getTrade(cwm);
        return trade.getTradeDate() != null ? trade.getTradeDate().getFormattedDate(2) : " ";
    }

    /**
     * Finds the trade behind the message object: a Trade is used directly, a Quote goes through
     * its request, and a Request gives its own trade. Any other type yields null.
     */
    private Trade getTrade(CreditWorkflowMessage cwm) {
        Trade trade = null;
        Entity creditEntity = (Entity)cwm.getObject();
        if(creditEntity instanceof Trade) {
           trade = (Trade) creditEntity;
        } else if(creditEntity instanceof Quote) {
           trade = ((Quote)creditEntity).getRequest().getTrade();
        } else if(creditEntity instanceof Request) {
           trade = ((Request)creditEntity).getTrade();
        }
        return trade;
    }

    /**
     * Any failure while building the description is logged and turned into a single space, so that
     * the audit and the email can still be produced.
     */
    private String getTradeDescription(CreditWorkflowMessage cwm) {
        String desc = " ";
        try {
            desc = getTradeDescription(getTrade(cwm));
        } catch(Exception e) {
            log.error("CNM.getTradeDescription : Error generating trade description. entity=" + cwm.getObject(), e);
        }

        return desc;
    }

    /**
     * Builds "<txId> <cptyA> BUY|SELL <amount> <ccy> <pair> <cptyB>" for single-leg trades and
     * "<txId> <cptyA> BUY|SELL/BUY|SELL <nearAmt> <ccy>/<farAmt> <ccy> <pair> <cptyB>" for swaps.
     * Any other trade type returns an empty string.
     */
    private String getTradeDescription(Trade trade) {
       StringBuilder sb = new StringBuilder(80);

       String cptyA = trade.getCounterpartyA() != null ? trade.getCounterpartyA().getShortName() : "";
       String cptyB = trade.getCounterpartyB() != null ? trade.getCounterpartyB().getShortName() : "";

       if (trade instanceof FXSingleLeg) {
           FXSingleLeg fxSingleLeg = (FXSingleLeg)trade;
           FXPaymentParameters fxPmt = fxSingleLeg.getFXLeg().getFXPayment();
           String ccyPair = fxPmt.getFXRate().getCurrencyPair().getName();
           // The dealt currency and amount are taken from whichever side the payment marks as
           // dealt.
           Currency dealtCcy = fxPmt.isDealtCurrency1() ? fxPmt.getCurrency1() : fxPmt.getCurrency2();
           double dealtAmt = fxPmt.isDealtCurrency1() ? fxPmt.getCurrency1Amount() : fxPmt.getCurrency2Amount();
           // The side is BUY when the dealt currency is the currency that counterpartyA buys, and
           // SELL otherwise.
           boolean isBuyDealt = dealtCcy.isSameAs(fxPmt.getBuyingCurrency("counterpartyA"));
           // The amount is formatted with the dealt currency's own decimal format, using the
           // "#.########" pattern.
           String dealtAmtStr = dealtCcy.getDecimalFormat("#.########").format(dealtAmt);
           sb.append(trade.getTransactionID()).append(' ').append(cptyA).append(isBuyDealt ? " BUY " : " SELL ").append(dealtAmtStr).
           append(' ').append(dealtCcy).append(' ').append(ccyPair).append(' ').append(cptyB);
       } else if(trade instanceof FXSwap) {

           FXSwap fxSwap = (FXSwap) trade;
           FXPaymentParameters nearFXPmt = fxSwap.getNearLeg().getFXPayment();
           FXPaymentParameters farFXPmt = fxSwap.getFarLeg().getFXPayment();
           // The currency pair is taken from the near leg only.
           String ccyPair = nearFXPmt.getFXRate().getCurrencyPair().getName();

            Currency nearDealtCcy = nearFXPmt.isDealtCurrency1() ? nearFXPmt.getCurrency1() : nearFXPmt.getCurrency2();
            // Each leg gets its own side, so a swap description reads, for example, "BUY/SELL"
            // with the near leg first.
            boolean isNearBuyDealt = nearDealtCcy.isSameAs(nearFXPmt.getBuyingCurrency("counterpartyA"));
            double nearDealtAmt = (nearFXPmt.isDealtCurrency1()) ? nearFXPmt.getCurrency1Amount() : nearFXPmt.getCurrency2Amount();
            String nearDealtAmtStr = nearDealtCcy.getDecimalFormat("#.########").format(nearDealtAmt);

            Currency farDealtCcy = farFXPmt.isDealtCurrency1() ? farFXPmt.getCurrency1() : farFXPmt.getCurrency2();
            boolean isFarBuyDealt = farDealtCcy.isSameAs(farFXPmt.getBuyingCurrency("counterpartyA"));
            double farDealtAmt = (farFXPmt.isDealtCurrency1()) ? farFXPmt.getCurrency1Amount() : farFXPmt.getCurrency2Amount();
            String farDealtAmtStr = farDealtCcy.getDecimalFormat("#.########").format(farDealtAmt);

            sb.append(trade.getTransactionID()).
            		append(' ').append(cptyA).append(isNearBuyDealt ? " BUY/" : " SELL/").append(isFarBuyDealt ? "BUY " : "SELL ").append(nearDealtAmtStr).
            		append(' ').append(nearDealtCcy).append('/').append(farDealtAmtStr).append(' ').append(farDealtCcy).append(' ').append(ccyPair).
            		append(' ').append(cptyB);
       }

       return sb.toString();
   }

    /**
     * Single-leg trades give one value date, and swaps give "near, far". Any other trade returns a
     * single space.
     */
    private String getValueDates(CreditWorkflowMessage cwm) {
        String desc = " ";
        Trade trade = getTrade(cwm);
        if(trade instanceof FXSingleLeg) {
           FXSingleLeg fxSingleLeg = (FXSingleLeg)trade;
           desc = fxSingleLeg.getFXLeg().getFXPayment().getValueDate().getFormattedDate(2);
        }

        if(trade instanceof FXSwap) {
           FXSwap fxSwap = (FXSwap) trade;
           desc = new StringBuilder(50).append(fxSwap.getNearLeg().getFXPayment().getValueDate().getFormattedDate(2)).
                                        append(", ").append(fxSwap.getFarLeg().getFXPayment().getValueDate().getFormattedDate(2)).toString();
        }

        return desc;
    }

    /**
     * Turns the message errors into configured failure messages. An error code with no configured
     * message falls back to the message configured for "SYSTEM_RUNTIME_ERROR".
     */
    private String getRejectReason(CreditWorkflowMessage cwm) {
        StringBuilder sb = new StringBuilder(50);
        if(cwm.getErrors() != null) {
           for(Object o:cwm.getErrors()) {
              ErrorMessage errorMsg = (ErrorMessage)o;
              String errorCode = errorMsg.getCode();
              if(errorCode != null) {
                 String msg = creditConfigMBean.getCreditFailureMessage(errorCode);
                 if(msg == null) {
                    msg = creditConfigMBean.getCreditFailureMessage("SYSTEM_RUNTIME_ERROR");
                 }

                 // A message already in the buffer, even as part of a longer one, is skipped, so
                 // repeated error codes appear only once. Codes with no message and no fallback
                 // add nothing.
                 if(msg != null && sb.indexOf(msg) == -1) {
                    if(sb.length() > 0) {
                       sb.append(',');
                    }

                    sb.append(msg);
                 }
              }
           }
        } else {
            // A null error list gives a single space, while a list that produces no messages gives
            // an empty string.
            sb.append(' ');
        }

        return sb.toString();
    }

    /**
     * Records one utilization's crossing: its level, the threshold that was met, the rounded
     * percentage, and the utilized and available amounts at the time of the check.
     */
    private class CreditLimitUtilization implements Comparable {
       private double utilizedPercentage;
       private double utilizationThreshold;
       private int utilizationLevel;
       private CreditUtilization creditUtil;
       private double utilizedAmount;
       private double availableAmount;

       public CreditLimitUtilization(double usedAmt, double available, double percent, double threshold, int level, CreditUtilization cu) {
          utilizedPercentage = percent;
          utilizationThreshold = threshold;
          utilizationLevel = level;
          creditUtil = cu;
          utilizedAmount = usedAmt;
          availableAmount = available;
       }

       public double getUtilizedAmount() {
          return utilizedAmount;
       }

       public void setUtilizedAmount(double amt) {
          utilizedAmount = amt;
       }

       public double getAvailableAmount() {
          return availableAmount;
       }

       public void setAvailableAmount(double amt) {
          availableAmount = amt;
       }

       public double getUtilizedPercentage() {
          return utilizedPercentage;
       }

       public void setUtilizedPercentage(double percent) {
          utilizedPercentage = percent;
       }

       public double getUtilizationThreshold() {
          return utilizationThreshold;
       }

       public void setUtilizationThreshold(double threshold) {
          utilizationThreshold = threshold;
       }

       public int getUtilizationLevel() {
          return utilizationLevel;
       }

       public void setUtilizationLevel(int level) {
          utilizationLevel = level;
       }

       public CreditUtilization getCreditUtilization() {
          return creditUtil;
       }

       public void setCreditUtilization(CreditUtilization cu) {
          creditUtil = cu;
       }

      /**
       * Ordering used by the TreeSet. Entries with different levels sort in descending order, so
       * 300 comes before 200. Within the same level, the lower percentage comes first. Two
       * distinct objects never compare as 0, even with equal percentages, so the set keeps every
       * entry.
       */
      public int compareTo(Object other) {
          if(other instanceof CreditLimitUtilization) {
             CreditLimitUtilization utilInfo = (CreditLimitUtilization)other;
             // equals is not overridden in this class, so only the same object compares as 0.
             if(equals(utilInfo)) {
                return 0;
             } else if(utilInfo.getUtilizationLevel() != this.getUtilizationLevel()) { 
                // print in descending order
                return utilInfo.getUtilizationLevel() - this.getUtilizationLevel();
             } else {
                return (utilInfo.getUtilizedPercentage() > this.getUtilizedPercentage()) ? -1 : 1;
             }
          } else {
             // A non-entry argument compares as 0.
             return 0;
          }
      }

      /**
       * Used by the debug and info logs that print the entries.
       */
      public String toString() {
          return new StringBuilder(200).append("cu=").append(creditUtil).append(",level=").append(utilizationLevel).
                                        append(",threshold=").append(utilizationThreshold).append(",utilizedAmt=").
                                        append(utilizedAmount).append(",utilizedPercent=").append(utilizedPercentage).
                                        append(",availableAmt=").append(availableAmount).toString();
                   
      }
    } 

    /**
     * Gives the pool's threads names such as CreditNotifierThread-1, CreditNotifierThread-2 and so
     * on, all in one named thread group.
     */
    private static class CreditNotificationThreadFactory implements ThreadFactory {
      final AtomicInteger threadNumber = new AtomicInteger(1); 
      ThreadGroup tg = null;

       public CreditNotificationThreadFactory(String name) {
          tg = new ThreadGroup(name);
       }

       public Thread newThread(Runnable runnable) {
          // getAndIncrement keeps the numbering unique across threads created at the same time.
          return new Thread(tg, runnable, "CreditNotifierThread-" + threadNumber.getAndIncrement());
       }
    }

    /**
     * Builds a fixed-size pool whose core and maximum sizes are both the configured email pool
     * size. The queue is unbounded, so tasks beyond the pool size wait rather than being rejected.
     * The method returns the existing pool when one is already set.
     */
    private synchronized ThreadPoolExecutor initNotificationExcecutor() {
        if(notificationExecutor == null) {
           ThreadPoolExecutor executor = new ThreadPoolExecutor(creditConfigMBean.getCreditEmailPoolsize(), creditConfigMBean.getCreditEmailPoolsize(), 120L, TimeUnit.SECONDS,
                                                                new LinkedBlockingQueue(), new CreditNotificationThreadFactory("CreditNotificationThreadGroup"));
           // All core threads are started at once, so the first notification does not pay for
           // thread creation.
           executor.prestartAllCoreThreads();
           return executor;
        } else {
           return notificationExecutor;
        }
   }
}
