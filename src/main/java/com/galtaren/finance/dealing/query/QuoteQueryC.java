package com.galtaren.finance.dealing.query;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuotePortfolio;
import com.galtaren.persistence.Entity;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilder;
import com.galtaren.query.QueryCriteriaC;
import com.galtaren.query.QueryService;
import com.galtaren.user.Organization;
import com.galtaren.workflow.State;
import com.galtaren.workgroup.WorkGroup;

import java.util.List;

import org.eclipse.persistence.expressions.Expression;

/**
 * Named Query to find a {@link Quote} based on the supplied {@link Request} parameters.
 * 
 */
public class QuoteQueryC extends DealingQueryC {

    // parameter keys
    public static final String REQUEST_CLASSIFICATION_IDS = "requestClassificationIds";
    public static final String TRADING_PARTY_ID = "tradingPartyId";
    public static final String STATE_ID = "stateId";
    public static final String QUOTE_PORTFOLIO_ID = "quotePortfolioId";
    public static final String QUOTE_PORTFOLIO_WORKGROUP_ID = "quotePortfolioWorkgroupId";
    public static final String QUOTE_PORTFOLIO_WORKGROUP_ORGANIZATION_ID = "quotePortfolioWorkgroupOrganizationId";
    public static final String QUOTE_PORTFOLIO_WORKGROUP_BUSINESS_CENTER_ID = "quotePortfolioWorkgroupBusinessCenterId";

    // private variables
    private QueryCriteria request = null;
    private QueryCriteria tradeLegs = null;
    private QueryCriteria quotePortfolio = null;
    private QueryCriteria quotePortfolioWorkGroup = null;
    private QueryCriteria quotePortfolioWorkGroupOrganization = null;
    private QueryCriteria quotePortfolioWorkGroupBusinessCenter = null;

    /**
     * Constructor.
     */
    public QuoteQueryC() {

        // Set the type of Object that will be returned from this query
        setDataClass(Quote.class);

    }

    /**
     * @return the query criteria for searching for a {@link Quote}
     */
    @Override
    protected QueryCriteria getQueryCriteria() {

        // Get criteria
        QueryCriteria criteria = null;
        // Each optional criterion is null when its parameter is absent,
        // so only the supplied filters are ANDed. If none apply the query returns all quotes.
        final QueryCriteria requestClassificationCriteria = getRequestClassificationCriteria();
        criteria = addCriteria(criteria, requestClassificationCriteria);

        // Create trading party criteria
        final QueryCriteria tradingPartyCriteria = getTradingPartyCriteria();
        criteria = addCriteria(criteria, tradingPartyCriteria);

        // Create state criteria
        final QueryCriteria stateCriteria = getStateCriteria();
        criteria = addCriteria(criteria, stateCriteria);

        // Create quote portfolio id criteria
        final QueryCriteria quotePortfolioIdCriteria = getQuotePortfolioCriteria();
        criteria = addCriteria(criteria, quotePortfolioIdCriteria);

        // Create work group id criteria
        final QueryCriteria quotePortfolioWorkGroupCriteria = getQuotePortfolioWorkGroupCriteria();
        criteria = addCriteria(criteria, quotePortfolioWorkGroupCriteria);

        // Create organization id criteria
        final QueryCriteria quotePortfolioWorkGroupOrganizationCriteria = getQuotePortfolioWorkGroupOrganizationCriteria();
        criteria = addCriteria(criteria, quotePortfolioWorkGroupOrganizationCriteria);

        // Create business center id criteria
        final QueryCriteria quotePortfolioWorkGroupBusinessCenterCriteria = getQuotePortfolioWorkGroupBusinessCenterCriteria();
        criteria = addCriteria(criteria, quotePortfolioWorkGroupBusinessCenterCriteria);

        return criteria;
    }

    /**
     * @return the request {@link QueryCriteria}
     */
    protected QueryCriteria getRequest() {

        // Lazy create request criteria
        if (this.request == null) {
            final QueryCriteriaBuilder quoteCriteriaBuilder = getQueryCriteriaBuilder();
            // The path nodes below are cached in fields and shared, so the same request or quote
            // portfolio node is reused and each path resolves to a single join.
            this.request = quoteCriteriaBuilder.get("request");
        }

        return this.request;
    }

    /**
     * @return the tradeLeg {@link QueryCriteria}
     */
    protected QueryCriteria getTradeLegs() {

        // Lazy create tradeLeg criteria
        if (this.tradeLegs == null) {

            // Get trade legs from the request's trade
            final QueryCriteria requestCriteria = getRequest();
            // anyOf over a to-many collection matches a request whose trade has at least one such
            // leg. Nothing in this class currently builds criteria on it.
            this.tradeLegs = requestCriteria.get("trade").anyOf("tradeLegs");
        }

        return this.tradeLegs;
    }

    /**
     * @return the requested {@link QuotePortfolio} {@link QueryCriteria}
     */
    protected QueryCriteria getQuotePortfolio() {

        // Lazy create quotePortfolio criteria
        if (this.quotePortfolio == null) {
            final QueryCriteriaBuilder quoteCriteriaBuilder = getQueryCriteriaBuilder();
            this.quotePortfolio = quoteCriteriaBuilder.get("quotePortfolio");
        }

        return this.quotePortfolio;
    }

    /**
     * @return get the quote portfolio workGroup {@link QueryCriteria}
     */
    protected QueryCriteria getQuotePortfolioWorkGroup() {

        // Lazy create workGroup criteria
        if (this.quotePortfolioWorkGroup == null) {

            // Get quotePortfolio criteria
            final QueryCriteria quotePortfolioCriteria = getQuotePortfolio();
            // The work group node is derived from the cached quote portfolio node, so the
            // portfolio, work group, organization and business center criteria all refer to the
            // same joined portfolio.
            this.quotePortfolioWorkGroup = quotePortfolioCriteria.get("workGroup");
        }

        return this.quotePortfolioWorkGroup;
    }

    /**
     * @return get the quote portfolio workGroup organization{@link QueryCriteria}
     */
    protected QueryCriteria getQuotePortfolioWorkGroupOrganization() {

        // Lazy create organization criteria
        if (this.quotePortfolioWorkGroupOrganization == null) {

            // Get quotePortfolioWorkGroup criteria
            final QueryCriteria quotePortfolioWorkGroupCriteria = getQuotePortfolioWorkGroup();
            this.quotePortfolioWorkGroupOrganization = quotePortfolioWorkGroupCriteria.get("organization");
        }

        return this.quotePortfolioWorkGroupOrganization;
    }

    /**
     * @return get the quote portfolio workGroup businessCenter {@link QueryCriteria}
     */
    protected QueryCriteria getQuotePortfolioWorkGroupBusinessCenter() {

        // Lazy create businessCenter criteria
        if (this.quotePortfolioWorkGroupBusinessCenter == null) {

            // Get quotePortfolioWorkGroup criteria
            final QueryCriteria quotePortfolioWorkGroupCriteria = getQuotePortfolioWorkGroup();
            this.quotePortfolioWorkGroupBusinessCenter = quotePortfolioWorkGroupCriteria.get("businessCenter");
        }

        return this.quotePortfolioWorkGroupBusinessCenter;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a {@link Request}'s classification.
     */
    protected QueryCriteria getRequestClassificationCriteria() {

        QueryCriteria criteria = null;

        // The parameter must be a List when set; another type throws ClassCastException here.
        final List classificationIds = (List)getParameter(REQUEST_CLASSIFICATION_IDS);
        if (classificationIds != null) {

            final QueryCriteria requestCriteria = getRequest();
            final Expression requestExpression = requestCriteria.getExpression();

            // IN over the request classification objectIDs. An empty list yields an IN with no
            // values, not an absent filter.
            final Expression exp = requestExpression.get("requestClassification").get("objectID")
                    .in(classificationIds.toArray());

            // The expression was built from the raw Expression, not through the builder, so it is
            // wrapped in a new QueryCriteriaC by hand.
            criteria = new QueryCriteriaC();
            criteria.setExpression(exp);
        }

        return criteria;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a specified {@link TradingParty}
     */
    protected QueryCriteria getTradingPartyCriteria() {

        QueryCriteria criteria = null;

        // The parameter must be a Long when set; an Integer or String throws ClassCastException.
        final Long tradingPartyId = (Long)getParameter(TRADING_PARTY_ID);
        if (tradingPartyId != null) {

            try {

                final QueryService qs = getQueryService();
                final Entity tradingParty = qs.find(TradingParty.class, tradingPartyId.longValue());
                final QueryCriteriaBuilder criteriaBuilder = getQueryCriteriaBuilder();
                // anyOf matches a quote whose legal entity has the given trading party among any
                // of its trading parties.
                criteria = criteriaBuilder.get("legalEntity").anyOf("tradingParties").equal(tradingParty);
            } catch (final IdcNoSuchObjectException e) {
                // An unknown id is logged and matched by objectID, so the query returns nothing.
                log.error("Cannot find TradingParty", e);
                criteria = getObjectIdCriteria(getQueryCriteriaBuilder().get("legalEntity").anyOf("tradingParties"), tradingPartyId);
            }
        }

        return criteria;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a quote with a specified {@link State} id
     */
    protected QueryCriteria getStateCriteria() {

        QueryCriteria criteria = null;

        final Long stateId = (Long)getParameter(STATE_ID);
        if (stateId != null) {

            try {

                final QueryService qs = getQueryService();
                final Entity state = qs.find(State.class, stateId.longValue());
                final QueryCriteriaBuilder criteriaBuilder = getQueryCriteriaBuilder();
                criteria = criteriaBuilder.get("workflowStateMap").get("state").equal(state);
            } catch (final IdcNoSuchObjectException e) {
                // An unknown state id matches no quote instead of failing the query.
                log.error("Cannot find State", e);
                criteria = getObjectIdCriteria(getQueryCriteriaBuilder().get("workflowStateMap").get("state"), stateId);
            }
        }

        return criteria;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a specified {@link QuotePortfolio}
     */
    protected QueryCriteria getQuotePortfolioCriteria() {

        QueryCriteria criteria = null;

        final Long quotePortfolioId = (Long)getParameter(QUOTE_PORTFOLIO_ID);
        if (quotePortfolioId != null) {

            try {

                final QueryService qs = getQueryService();
                final Entity quotePortfolio = qs.find(QuotePortfolio.class, quotePortfolioId.longValue());
                final QueryCriteria quotePortfolioCriteria = getQuotePortfolio();
                // Equality against the loaded entity compares by the portfolio's identity.
                criteria = quotePortfolioCriteria.equal(quotePortfolio);
            } catch (final IdcNoSuchObjectException e) {
                // An unknown portfolio id matches no quote.
                log.error("Cannot find QuotePortfolio", e);
                criteria = getObjectIdCriteria(getQuotePortfolio(), quotePortfolioId);
            }
        }

        return criteria;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a specified {@link WorkGroup}
     */
    protected QueryCriteria getQuotePortfolioWorkGroupCriteria() {

        QueryCriteria criteria = null;

        final Long workGroupId = (Long)getParameter(QUOTE_PORTFOLIO_WORKGROUP_ID);
        if (workGroupId != null) {

            try {

                final QueryService qs = getQueryService();
                final Entity workGroup = qs.find(WorkGroup.class, workGroupId.longValue());
                final QueryCriteria workGroupCriteria = getQuotePortfolioWorkGroup();
                // An unknown work group id is logged and matches no quote.
                criteria = workGroupCriteria.equal(workGroup);
            } catch (final IdcNoSuchObjectException e) {
                log.error("Cannot find WorkGroup", e);
                criteria = getObjectIdCriteria(getQuotePortfolioWorkGroup(), workGroupId);
            }
        }

        return criteria;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a specified {@link Organization}
     */
    protected QueryCriteria getQuotePortfolioWorkGroupOrganizationCriteria() {

        QueryCriteria criteria = null;

        final Long organizationId = (Long)getParameter(QUOTE_PORTFOLIO_WORKGROUP_ORGANIZATION_ID);
        if (organizationId != null) {

            try {

                final QueryService qs = getQueryService();
                final Entity organization = qs.find(Organization.class, organizationId.longValue());
                final QueryCriteria organizationCriteria = getQuotePortfolioWorkGroupOrganization();
                // Matches quotes whose portfolio's work group belongs to the given organization.
                // An unknown id matches no quote.
                criteria = organizationCriteria.equal(organization);
            } catch (final IdcNoSuchObjectException e) {
                log.error("Cannot find Organization", e);
                criteria = getObjectIdCriteria(getQuotePortfolioWorkGroupOrganization(), organizationId);
            }
        }

        return criteria;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a specified {@link BusinessCenter}
     */
    protected QueryCriteria getQuotePortfolioWorkGroupBusinessCenterCriteria() {

        QueryCriteria criteria = null;

        final Long businessCenterId = (Long)getParameter(QUOTE_PORTFOLIO_WORKGROUP_BUSINESS_CENTER_ID);
        if (businessCenterId != null) {

            try {

                final QueryService qs = getQueryService();
                final Entity businessCenter = qs.find(BusinessCenter.class, businessCenterId.longValue());
                final QueryCriteria businessCenterCriteria = getQuotePortfolioWorkGroupBusinessCenter();
                // Matches quotes whose portfolio's work group has the given business center. An
                // unknown id matches no quote.
                criteria = businessCenterCriteria.equal(businessCenter);
            } catch (final IdcNoSuchObjectException e) {
                log.error("Cannot find BusinessCenter", e);
                criteria = getObjectIdCriteria(getQuotePortfolioWorkGroupBusinessCenter(), businessCenterId);
            }
        }

        return criteria;
    }

    private QueryCriteria getObjectIdCriteria(final QueryCriteria path, final Long id) {
        final QueryCriteria criteria = new QueryCriteriaC();
        criteria.setExpression(path.getExpression().get("objectID").equal(id));
        return criteria;
    }
}
