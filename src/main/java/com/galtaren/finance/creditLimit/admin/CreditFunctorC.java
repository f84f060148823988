package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * This class provides base functionality and utility methods for specific credit functors.
 *
 *
 */
public abstract class CreditFunctorC implements CreditFunctor {

    protected static final String EXTERNAL_LP_CUSTOM_FIELD_NAME = "DirectFX_ExternalLP";
    protected static final String CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME = "DirectFX_CreditLimitRuleSet";
    protected static final String DEFAULT_LEGAL_ENTITY_CUSTOM_FIELD_NAME = "DirectFX_DefaultDealingEntity";

    private String name;
    private boolean enabled=true;
    /**
     * Batch size for cursor paging and for releasing rows already read in subclasses; the default
     * is 10.
     */
    protected int commitBatchSize =10;
    protected CreditAdminConfigurationMBean creditAdminConfigMBean =
            CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean();
    protected IdcDateTime startTime;
    protected IdcDateTime endTime;
    protected User user;
    protected boolean running;
    protected boolean suspended;
    protected boolean suspensionInitiated;
    /**
     * Logs under the credit admin service logger's category instead of this class's own.
     */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /**.
     * {@inheritDoc}
     */
    public String getName() {
        return this.name;
    }

    /**.
     * {@inheritDoc}
     */
    public void setName(String aName){
        this.name = aName;
    }

    /**.
     * {@inheritDoc}
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**.
     * {@inheritDoc}
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**.
     * {@inheritDoc}
     */
    public IdcDateTime getStartTime() {
        return startTime;
    }

    /**.
     * {@inheritDoc}
     */
    public IdcDateTime getEndTime() {
        return endTime;
    }

    /**.
     * {@inheritDoc}
     */
    public User getUser() {
        return user;
    }

    /**.
     * {@inheritDoc}
     */
    public boolean isRunning() {
        return running;
    }

    /**.
     * {@inheritDoc}
     */
    public boolean isSuspended() {
        return suspended;
    }

    /**.
     * {@inheritDoc}
     */
    public void suspend() {
        running = false;
        // Suspension only takes effect when the running execute() checks isEnabled or reaches its
        // end; this flag marks that a request was made.
        suspensionInitiated = true;
        // The end time is set only if a run actually started, so a never-started functor keeps
        // both times null.
        if (startTime != null) {
            endTime = DateTimeFactory.newDateTime();
        }
    }

    /**.
     * {@inheritDoc}
     */
    public void reset() {
        running = false;
        suspended = false;
        suspensionInitiated = false;
        startTime = null;
        endTime = null;
        user = null;
    }

    /**.
     * {@inheritDoc}
     */
    public String toString() {
        return new StringBuilder(100).append(name).append(",enabled=").append(isEnabled()).
                append(",startTime=").append(startTime).append(",endTime=").append(endTime).append(",running=").
                append(running).append(",suspended=").append(suspended).append(",user=").append(user).
                toString();
    }

    /**
     * Sets state of the functor at the start of the execution
     *
     */
    protected void start() {
        running = true;
        startTime = DateTimeFactory.newDateTime();
        endTime = null;
        // The user comes from the current session context, so start() needs a session to be in
        // place.
        user = (User)IdcSessionManager.getInstance().getSessionContext().getUser();
    }

    /**
     * Sets state of the functor at the end of the execution
     *
     */
    protected void finish() {
        running = false;
        if (startTime != null) {
            endTime = DateTimeFactory.newDateTime();
        }
    }

    /**
     * Returns expression for determining valid organizations for the credit functor.
     *
     * @param orgType Type of the organization.
     * @param allOrgs When true all organizations are returned regardless of orgType
     * @return an Expression to get all organizations
     */
    protected Expression getOrganizationExpression(String orgType, boolean allOrgs) {
        final ExpressionBuilder eb = new ExpressionBuilder();
        // Only organizations with status 'A' are selected; the type filter is added only when a
        // type is given and allOrgs is false.
        Expression expr = eb.get("status").equal('A');
        if (orgType != null && ! allOrgs) {
            // The type "LP" is matched through the external LP custom field, not the namespace
            // description as other types are.
            if ("LP".equals(orgType)) {
                expr = expr.and(getExternalLiquidityProviderExpression(eb));
            } else {
                expr = expr.and(eb.get("namespace").get("description").equal(orgType));
            }
        }
        return expr;
    }

    /**
     * Returns external liquidity provider expression.
     *
     * @return external liquidity provider expression.
     */
    protected Expression getExternalLiquidityProviderExpression(final ExpressionBuilder eb) {
        Expression lpExpr;
        // anyOf matches an organization when any one of its custom fields has the LP key with
        // value true.
        Expression cfExpr = eb.anyOf("customFields");
        Expression cfKeyExpr = cfExpr.get("key").equal(EXTERNAL_LP_CUSTOM_FIELD_NAME);
        Expression cfValExpr = cfExpr.get("booleanValue").equal(Boolean.TRUE);
        lpExpr = cfKeyExpr.and(cfValExpr);
        return lpExpr;
     }

    /**
     * Returns expression for getting trading parties for the organization.
     *
     * @param org the organization owning the trading parties
     * @return expression for getting trading parties.
     */
    protected Expression getTradingPartyExpression(Organization org) {
        final ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.get("status").equal('A').and(
                            eb.get("organization").get("objectID").equal(org.getObjectId()));
        return expr;
    }

    /**
     * True when the organization is a liquidity provider
     *
     * @param org specified organization
     * @return true when the organization is a liquidity provider
     */
    protected boolean isLiquidityProvider(Organization org) {
        Boolean externalLP = (Boolean) org.getCustomFieldValue(EXTERNAL_LP_CUSTOM_FIELD_NAME);
        // A missing custom field counts as not a liquidity provider.
        return externalLP != null ? externalLP.booleanValue() : false;
    }

    /**
     * Default validation of the organization. This method needs to be
     * overridden by the subclasses which require specific validation rules.
     *
     * @param org specified organization
     * @return true when the organization meets requirements for the functor
     */
    protected boolean validate(Organization org, String orgType) {
        // The default check ignores orgType and only requires the organization to be active.
        return org.isActive();
    }

}
