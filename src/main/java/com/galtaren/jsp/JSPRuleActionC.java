package com.galtaren.jsp;

import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.rule.RuleAction;
import com.galtaren.rule.RuleActionC;

/**
 * Implements the generic behavior of a JSP Rule Action.
 * 
 *
 * <p>Note:During execution, instances of this class should execute only one
 * response to an arrived JSP request.
 */
abstract public class JSPRuleActionC
    extends RuleActionC
    implements RuleAction
{
    /**
     * Each call asks the factory again, so the query service is not cached in the action.
     */
    public QueryService getQueryService()
    {
        return QueryFactory.getQueryService();
    }

}
