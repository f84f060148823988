/*
 * Finds an end-of-day market data set by name whose effective date-time falls within a single
 * calendar day. The one-argument find takes that day from the current date-time of the business
 * center named in the market data configuration. The two-argument find builds the window from its
 * date and the following date, then returns the first match. The business center is read from
 * persistence on first use and kept in a field for later calls.
 */
package com.galtaren.finance.marketData.ejb;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationMBean;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.PageQueryService;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilder;
import com.galtaren.query.QueryCriteriaBuilderC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryResult;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.rmi.RemoteException;
import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Implementation class for <code>MarketDataService</code> overridden to find
 * an end of day mds by name whose effective date time falls on the given day.
 * 
 */

public class EODMarketDataServiceC extends MarketDataServiceC {

    /**
     * Taken from the factory when the service object is created, and the factory returns its one
     * cached bean, so all instances share the same configuration.
     */
    private MarketDataConfigurationMBean marketDataMBean = MarketDataConfigurationFactory
            .getMarketDataConfigurationMBean();

    /**
     * Filled on the first successful lookup and reused afterwards, whatever name later calls pass.
     */
    private BusinessCenter businessCenter;

    public static final String EFFECTIVE_DATE_TIME = "effectiveDateTime";

    public MarketDataSet find(String mdsName) throws IdcNoSuchObjectException, RemoteException {

        return find(mdsName, getCurrentDateTime(marketDataMBean.getEndOfDayMarketDataSetBusinessCetner()));
    }

    public MarketDataSet find(String mdsName, IdcDateTime dateTime) throws IdcNoSuchObjectException, RemoteException {

        IdcDate idcDate = dateTime.getDate();
        // The upper bound is one second before the date-time that toIdcDateTime gives for the next
        // date; for a date-time on day D, the window runs from D up to that moment, so a set
        // stamped exactly at the start of D+1 belongs to the next day.
        IdcDateTime nextIdcDateTime = idcDate.nextDate().toIdcDateTime();

        PageQueryService pqs = QueryFactory.getPageQueryService();
        ReadAllQuery query = new ReadAllQuery(MarketDataSet.class);
        QueryCriteriaBuilder builder = new QueryCriteriaBuilderC();
        QueryCriteria search1 = builder.get("shortName").equal(mdsName);
        QueryCriteria search2 = builder.get(EFFECTIVE_DATE_TIME).greaterThanEqual(idcDate);
        QueryCriteria search3 = builder.get(EFFECTIVE_DATE_TIME).lessThanEqual(nextIdcDateTime.subtractSeconds(1));

        QueryCriteria search = search1.and(search2).and(search3);

        // No sort criteria are passed, so when several sets match, the one returned is whichever
        // the query yields first.
        QueryResult result = pqs.find(query, 1, 1, search, null, false);

        Collection mdslist = result.getResultCollection();

        // A null or empty result returns null rather than throwing IdcNoSuchObjectException.
        if ((mdslist != null) && (!mdslist.isEmpty())) {
            return (MarketDataSet) mdslist.iterator().next();
        }      

        return null;

    }
    private IdcDateTime getCurrentDateTime(String businessCenter)
    {
        return getBusinessCenter(businessCenter).getCurrentDateTime();
    }

    private BusinessCenter getBusinessCenter(String name)
    {
        // Only a successful read fills the field; a failed read leaves it null, so the next call
        // tries again.
        if(businessCenter==null)
        {
            try{
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("shortName").equal(name);
            businessCenter = (BusinessCenter) PersistenceFactory.newSession().readObject(BusinessCenter.class, expr);  
            }
            catch(Exception e){
                System.out
                .println("FXEODMarketDataSetUpdateHandlerC.getBusinessCenter.ERROR : Error while getting business center="
                        + name + e);
            }
        }

        return businessCenter;
    }

}
