package com.galtaren.finance.creditLimit.admin;
import com.galtaren.finance.creditLimit.CreditLimitException;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import java.util.HashMap;
import java.util.Vector;

public class CreditLimitAdminServiceC implements CreditLimitAdminService {
    /**
     * Log output goes under the CreditAdminServiceLoggerC category, not this class's name.
     */
    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /** Transaction readonly classes. */
    private static Vector<Class> readOnlyClasses = new Vector<Class>(16);
    /**
     * Both vectors are static and shared by every instance and call. They are passed to
     * startTransaction to declare which classes a transaction treats as read-only.
     */
    private static Vector<Class> orgFunctionTransactionReadOnlyClasses = new Vector<Class>(15);


    @Override
    public void setDailyExposureHorizon(Organization creditProviderOrg, int days) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setDailyExposureHorizon : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",days=").append(days)
                    .toString());
        if (!validateCreditProvider(creditProviderOrg, "setCounterpartyCreditExposureViewDays")) {
            return;
        }
        // An invalid horizon is only logged at info and the call returns silently. The leverage
        // setter throws instead.
        if (!CreditUtilC.validateDailyExposureHorizon(days)) {
            log.info(new StringBuilder(200)
                    .append("CLAS.setDailyExposureHorizon : Invalid value. org=")
                    .append(creditProviderOrg.getShortName()).append(",days=")
                    .append(days).toString());
            return;
        }
        IdcTransaction tx = null;
        try {
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg);
            // The comparison uses the cached org function outside any transaction, so an unchanged
            // value returns early without an audit entry.
            if (orgFunc.getDailyExposureHorizon() == days) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setDailyExposureHorizon : ")
                        .append("Specified value is same as existing. org=")
                        .append(creditProviderOrg.getShortName()).append(",days=")
                        .append(days).append(",existing=")
                        .append(orgFunc.getDailyExposureHorizon()).toString());
                return;
            }
            // The transaction opens only after the no-op check, so setting an unchanged value
            // never starts or releases a transaction.
            tx = CreditUtilC.startTransaction(orgFunctionTransactionReadOnlyClasses);
            CreditLimitOrgFunction registeredOrgFunc =
                    (CreditLimitOrgFunction) orgFunc.getRegisteredObject();
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDailyExposureHorizon : org=")
                        .append(creditProviderOrg.getShortName()).append(",days=")
                        .append(days).append(",existing=")
                        .append(registeredOrgFunc.getDailyExposureHorizon())
                        .append(",newTx=").append(tx != null).toString());
            registeredOrgFunc.setDailyExposureHorizon(days);
            
            // The old value comes from orgFunc, not registeredOrgFunc. setDailyExposureHorizon was
            // called only on the registered object, so orgFunc's getter gives the value before the
            // change. Moving this read onto the registered object would audit the new value twice.
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelDailyExposureHorizon(creditProviderOrg, orgFunc.getDailyExposureHorizon(), days);
            
            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDailyExposureHorizon : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            // Any failure after validation is logged and swallowed, so callers cannot tell a
            // failed update from a successful one. tx is still null if the lookup or
            // startTransaction failed, and releaseTransaction is called with it anyway.
            log.warn(
                    "CLAS.setDailyExposureHorizon : org=" + creditProviderOrg.getShortName(),
                    e);
            CreditUtilC.releaseTransaction(tx);
        }
        
    }

    @Override
    public void setEnableRejectionEmail(Organization creditProviderOrg, boolean enable) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setEnableRejectionEmail : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",enable=")
                    .append(enable).toString());
        if (!validateCreditProvider(creditProviderOrg, "setEnableRejectionEmail")) {
            return;
        }
        IdcTransaction tx = null;
        try {
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg);
            // Equal values return early without opening a transaction or writing an audit entry.
            if (orgFunc.isEnableRejectionEmail() == enable) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setEnableRejectionEmail : ")
                        .append("Specified value is same as existing. org=")
                        .append(creditProviderOrg.getShortName()).append(",enable=")
                        .append(enable).append(",existing=")
                        .append(orgFunc.isEnableRejectionEmail()).toString());
                return;
            }
            tx = CreditUtilC.startTransaction(orgFunctionTransactionReadOnlyClasses);
            CreditLimitOrgFunction registeredOrgFunc =
                    (CreditLimitOrgFunction) orgFunc.getRegisteredObject();
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setEnableRejectionEmail : org=")
                        .append(creditProviderOrg.getShortName()).append(",enable=")
                        .append(enable).append(",existing=")
                        .append(orgFunc.isEnableRejectionEmail())
                        .append(",newTx=").append(tx!= null).toString());
            registeredOrgFunc.setEnableRejectionEmail(enable);
            
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelRejectionEmailEnable(creditProviderOrg, enable);
            
            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setEnableRejectionEmail : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setEnableRejectionEmail : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
        
    }

    @Override
    public void setSenderEmailAddress(Organization creditProviderOrg, String email) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setSenderEmailAddress : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",email=")
                    .append(email).toString());
        if (!validateCreditProvider(creditProviderOrg, "setSenderEmailAddress")) {
            return;
        }
        // A null email is allowed and clears the sender address. A non-null address that fails
        // validation throws CreditLimitException. This check sits before the try, so that
        // exception reaches the caller instead of being swallowed.
        if (email != null && !CreditUtilC.validateEmailIds(email)) {
            log.debug(new StringBuilder(200)
                    .append("CLAS.setSenderEmailAddress : Invalid email ")
                    .append("address=").append(email)
                    .append(",creditProviderOrg=").append(creditProviderOrg)
                    .toString());
            throw new CreditLimitException(
                    "Credit.Admin.Notification.Email.Validation.Error", email);
        }

        IdcTransaction tx = null;
        try {
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg);
            // This is a null-safe equality check. Both null, or an equal non-null email, counts as
            // unchanged.
            if ((orgFunc.getSenderEmailAddress() == null && email == null) || 
                    (email != null && email.equals(orgFunc.getSenderEmailAddress()))) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setSenderEmailAddress : ")
                        .append("Specified value is same as existing. org=")
                        .append(creditProviderOrg.getShortName()).append(",email=")
                        .append(email).append(",existing=")
                        .append(orgFunc.getSenderEmailAddress()).toString());
                return;
            }
            tx = CreditUtilC.startTransaction(orgFunctionTransactionReadOnlyClasses);
            CreditLimitOrgFunction registeredOrgFunc =
                    (CreditLimitOrgFunction) orgFunc.getRegisteredObject();
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setSenderEmailAddress : org=")
                        .append(creditProviderOrg.getShortName()).append(",email=")
                        .append(email).append(",existing=")
                        .append(registeredOrgFunc.getSenderEmailAddress())
                        .append(",newTx=").append(tx != null).toString());

            registeredOrgFunc.setSenderEmailAddress(email);
            
            // As with the other setters, orgFunc still gives the old sender address here because
            // only the registered copy was changed. The audit therefore receives the before and
            // after values.
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelSenderEmailAddress(creditProviderOrg, orgFunc.getSenderEmailAddress(), email);

            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setSenderEmailAddress : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setSenderEmailAddress : org=" + creditProviderOrg.getShortName(),
                    e);
            CreditUtilC.releaseTransaction(tx);            
        }

    }

    @Override
    public MarginTemplate getDefaultMarginTemplate(Organization creditProviderOrg) {
        // The getters return null both for an invalid provider and for a lookup failure, so
        // callers cannot tell these apart from an unset value.
        if (!validateCreditProvider(creditProviderOrg, "getDefaultMarginTemplate")) {
            return null;
        }
        MarginTemplate retval = null;
        try {
            retval = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getMarginTemplate();
        } catch (Exception e) {
            log.warn(
                    "CLAS.getDefaultMarginTemplate : Error getting default margin template for creditProviderOrg="
                            + creditProviderOrg, e);
        }
        return retval;
    }

    @Override
    public void setDefaultMarginTemplate(Organization creditProviderOrg,
            MarginTemplate marginTemplate) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setDefaultMarginTemplate : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",marginTemplate=")
                    .append(marginTemplate).toString());

        if (!validateCreditProvider(creditProviderOrg, "setDefaultMarginTemplate")) {
            return;
        }
        IdcTransaction tx = null;

        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            MarginTemplate existingMarginTemplate = clrs.getMarginTemplate();

            // This is a null-safe comparison. Two nulls, or templates that are equal under equals,
            // skip the update.
            if ((marginTemplate == null && existingMarginTemplate == null) ||
                    (existingMarginTemplate != null && marginTemplate != null &&
                    marginTemplate.equals(existingMarginTemplate))) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setDefaultMarginTemplate : Same as existing")
                        .append(" margin template=").append(marginTemplate)
                        .append(",creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(",existingMarginTemplate=")
                        .append(existingMarginTemplate).toString());
                return;
            }

            // Rule-set changes start from readOnlyClasses and then mark CreditLimitOrgFunctionC as
            // read-only in this transaction. The org-function setters instead use
            // orgFunctionTransactionReadOnlyClasses, because they need that class writable.
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultMarginTemplate : org=")
                        .append(creditProviderOrg.getShortName()).append(",marginTemplate=")
                        .append(marginTemplate).append(",existingMarginTemplate")
                        .append(existingMarginTemplate).append(",newTx=")
                        .append(tx != null).toString());

            // The template is swapped for its registered counterpart inside this transaction, so
            // the rule set points at the transactional copy and not the caller's instance. A null
            // template clears the default.
            registeredClrs.setMarginTemplate(marginTemplate != null ?
                    (MarginTemplate) marginTemplate.getRegisteredObject() : null);
            
            // Do the utilization recalculation of all rules of this credit provider
            CreditUtilC.getTransaction().addCommitHandler(
                    new CreditUtilizationRecalculationHandlerC(clrs.getRules(), false) );
            
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelMarginTemplate(creditProviderOrg, existingMarginTemplate, marginTemplate);
            
            //Reset utilization cache
            HashMap<String,String> propertiesMap = new HashMap<>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            // Other nodes are told to reset their utilization cache for this provider, keyed by
            // the organization GUID. Unlike the leverage and P&L setters, no "event" entry is sent
            // here.
            CreditUtilC.getTransaction().addRemoteFunctor(
                            CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
                            propertiesMap);
            
            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultMarginTemplate : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setDefaultMarginTemplate : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);            
        }

    }

    @Override
    public Double getDefaultLeverageFactor(Organization creditProviderOrg) {
        if (!validateCreditProvider(creditProviderOrg, "getDefaultLeverageFactor")) {
            return null;
        }
        Double retval = null;
        try {
            retval = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getLeverageFactor();
        } catch (Exception e) {
            log.warn(
                    "CLAS.getDefaultLeverageFactor : Error getting default leverage factor for creditProviderOrg="
                            + creditProviderOrg, e);
        }
        return retval;
    }

    @Override
    public void setDefaultLeverageFactor(Organization creditProviderOrg, Double leverageFactor) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setDefaultLeverageFactor : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",leverageFactor=")
                    .append(leverageFactor).toString());

        if (!validateCreditProvider(creditProviderOrg, "setDefaultLeverageFactor")) {
            return;
        }
        // A validation failure throws before any transaction opens, so nothing needs releasing.
        // Whether a null factor passes depends on validateLeverageFactor.
        if (!CreditUtilC.validateLeverageFactor(leverageFactor)) {
            log.warn("CLAS.setDefaultLeverageFactor : Invalid leverage factor="
                    + leverageFactor);
            throw new CreditLimitException("Credit.Admin.Leverage.Factor.Validation.Error",
                    leverageFactor);
        }
        IdcTransaction tx = null;
        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            Double existingFactor = clrs.getLeverageFactor();

            // This is a null-safe comparison using Double.equals, so the comparison is exact, with
            // no tolerance.
            if ((leverageFactor == null && existingFactor == null)
                    || (existingFactor != null
                    && leverageFactor != null && leverageFactor.equals(existingFactor))) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setDefaultLeverageFactor : Same as existing")
                        .append(" leverage factor=").append(leverageFactor)
                        .append(",creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(",existingLeverageFactor=")
                        .append(existingFactor).toString());
                return;
            }

            tx = CreditUtilC.startTransaction(readOnlyClasses);
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultLeverageFactor : org=")
                        .append(creditProviderOrg.getShortName()).append(",leverageFactor=")
                        .append(leverageFactor).append(",existingLeverageFactor")
                        .append(existingFactor).append(",newTx=")
                        .append(tx != null).toString());

            // Only the registered rule set is changed. clrs still gives existingFactor's value for
            // the audit below.
            registeredClrs.setLeverageFactor(leverageFactor);

            // Do the utilization recalculation of all rules of this credit provider
            CreditUtilC.getTransaction().addCommitHandler(
                    new CreditUtilizationRecalculationHandlerC(clrs.getRules(), false) );
            
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelLeverageFactor(creditProviderOrg, existingFactor, leverageFactor);
            
            //Reset utilization cache
            HashMap<String,String> propertiesMap = new HashMap<>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            // The event tells receivers that the leverage factor changed, in addition to the
            // provider GUID.
            propertiesMap.put("event", CreditMessageEvent.SETLEVERAGEFACTOR.getName());
            CreditUtilC.getTransaction().addRemoteFunctor(
                            CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
                            propertiesMap);

            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultLeverageFactor : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName()).append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setDefaultLeverageFactor : org=" + creditProviderOrg.getShortName(),
                    e);
            CreditUtilC.releaseTransaction(tx);            
        }

    }

    @Override
    public Boolean isDefaultApplyPandL(Organization creditProviderOrg) {
        if (!validateCreditProvider(creditProviderOrg, "isDefaultApplyPandL")) {
            return null;
        }
        Boolean retval = null;
        try {
            retval = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).isApplyPandL();
        } catch (Exception e) {
            log.warn(
                    "CLAS.isDefaultApplyPandL : Error getting default apply P&L flag for creditProviderOrg="
                            + creditProviderOrg, e);
        }
        return retval;
    }

    @Override
    public void setDefaultApplyPandL(Organization creditProviderOrg, Boolean applyPandL) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setDefaultApplyPandL : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",applyPandL=")
                    .append(applyPandL).toString());

        if (!validateCreditProvider(creditProviderOrg, "setDefaultApplyPandL")) {
            return;
        }
        IdcTransaction tx = null;
        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            Boolean existingApplyPandL = clrs.isApplyPandL();

            // This is a null-safe equality check. null against FALSE counts as a change, even
            // though both produce the same event.
            if ((applyPandL == null && existingApplyPandL == null)
                    || (existingApplyPandL != null
                    && applyPandL != null && existingApplyPandL.equals(applyPandL))) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setDefaultApplyPandL : Same as existing")
                        .append(" apply PandL. applyPandL=").append(applyPandL)
                        .append(",creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(",existingApplyPandL=")
                        .append(existingApplyPandL).toString());
                return;
            }

            tx = CreditUtilC.startTransaction(readOnlyClasses);
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultApplyPandL : org=")
                        .append(creditProviderOrg.getShortName()).append(",applyPandL=")
                        .append(applyPandL).append(",existingApplyPandL")
                        .append(existingApplyPandL).append(",newTx=")
                        .append(tx != null).toString());
            
            // A null applyPandL is stored as null, but it is signalled as DISABLEPANDL, the same
            // as false. Only an explicit TRUE produces ENABLEPANDL.
            String messageEvent = (applyPandL != null && applyPandL.booleanValue()) ? 
                    CreditMessageEvent.ENABLEPANDL.getName() : 
                        CreditMessageEvent.DISABLEPANDL.getName(); 

            // The stored flag may be null, which isDefaultApplyPandL then returns as is.
            registeredClrs.setApplyPandL(applyPandL);

            // Do the utilization recalculation of all rules of this credit provider
            CreditUtilC.getTransaction().addCommitHandler(
                    new CreditUtilizationRecalculationHandlerC(clrs.getRules(), false) );
            
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelApplyPandL(creditProviderOrg, applyPandL);

            //Reset utilization cache
            HashMap<String,String> propertiesMap = new HashMap<>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("event", messageEvent);
            // The cache-reset functor and the notification functor below share the same
            // propertiesMap, so both receive the GUID and the event. Anything added to the map
            // after this point also reaches both.
            CreditUtilC.getTransaction().addRemoteFunctor(
                            CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
                            propertiesMap);
            
            //Add remote notification functor
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().
                    getCreditRemoteTransactionFunctor(messageEvent);
            // If no functor is registered for the event, only an info line is logged, and the
            // change and the cache reset still commit.
            if (remoteFunctor != null)
                CreditUtilC.getTransaction().addRemoteFunctor(
                        remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setDefaultApplyPandL : No remote notification functor registered. event=" +
                        messageEvent);
            
            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultApplyPandL : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName()).append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setDefaultApplyPandL : org=" + creditProviderOrg.getShortName(),
                    e);
            CreditUtilC.releaseTransaction(tx);            
        }

    }



}
