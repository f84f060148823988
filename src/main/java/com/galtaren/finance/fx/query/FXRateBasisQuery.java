/*
 * Looks up the FX rate basis for a currency pair under a named rate convention. The two currency
 * names and the convention name are kept both in fields and as named query parameters: the setters
 * write both, and the getters prefer the field and fall back to the parameter. createQuery
 * describes the lookup as a ReadAllQuery that matches the convention and the pair in either
 * base/variable order. findAll instead fetches the convention through the query service, asks it
 * for the basis, and returns a collection of zero or one element.
 */
package com.galtaren.finance.fx.query;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

public class FXRateBasisQuery extends NamedQueryC{

    /**
     * Parameter keys used by setParameter, getParameter, setParameterKeys and the query arguments.
     * They are instance fields, set once super() returns, so the no-arg constructor can already
     * read them.
     */
    private String CURRENCY1_PARAM =  "currency1";
    private String CURRENCY2_PARAM =  "currency2";
    private String FXRATE_CONVENTION_PARAM =  "fxRateConvention";

    /**
     * Attribute paths on FXRateBasis; createQuery follows each one to its shortName.
     */
    private String FXRATE_CONVENTION_PROPERTY = "fxRateConvention";
    private String BASE_CURRENCY_PROPERTY = "baseCurrency";
    private String VARIABLE_CURRENCY_PROPERTY = "variableCurrency";

    protected String currency1Name;
    protected String currency2Name;
    protected String fxRateConventionName;

    protected Log log = LogFactory.getLog(getClass());


    /**
     * this() runs first so the data class and parameter keys are in place before the setters store
     * the three values.
     */
    public FXRateBasisQuery(String ccy1, String ccy2, String conv){
        this();
        setCurrency1Name(ccy1);
        setCurrency2Name(ccy2);
        setFXRateConventionName(conv);
    }

    public FXRateBasisQuery() {
        super();
        this.dataClass = FXRateBasis.class;
        String[] params = {CURRENCY1_PARAM, CURRENCY2_PARAM, FXRATE_CONVENTION_PARAM};
        setParameterKeys(params);
    }

    public String getCurrency1Name() {
        // Returns null only when neither the field nor the stored parameter holds a value.
        return currency1Name != null ? currency1Name : (String)getParameter(CURRENCY1_PARAM);
    }

    public void setCurrency1Name(String ccy1) {
        currency1Name = ccy1;
        setParameter(CURRENCY1_PARAM, ccy1);
    }

    public String getCurrency2Name() {
        return currency2Name != null ? currency2Name : (String)getParameter(CURRENCY2_PARAM);
    }

    public void setCurrency2Name(String ccy2) {
        this.currency2Name = ccy2;
        setParameter(CURRENCY2_PARAM, ccy2);
    }

    public String getFXRateConventionName() {
        return fxRateConventionName != null ? fxRateConventionName : (String)getParameter(FXRATE_CONVENTION_PARAM);
    }

    public void setFXRateConventionName(String conv) {
        this.fxRateConventionName = conv;
        setParameter(FXRATE_CONVENTION_PARAM, conv);
    }

    @Override
    protected DatabaseQuery createQuery() {
        // Criteria to find the row from Base and variable currency
        // Base		Variable
        //-------------------
        // CAD		CHF				Criteria 1
        // CHF 		CAD				Criteria 2


        ExpressionBuilder eb = new ExpressionBuilder();

        Expression ccyPairExp1 = eb.get(BASE_CURRENCY_PROPERTY).get("shortName").equal(eb.getParameter(CURRENCY1_PARAM))
                        .and(eb.get(VARIABLE_CURRENCY_PROPERTY).get("shortName").equal(eb.getParameter(CURRENCY2_PARAM)));

        Expression ccyPairExp2 = eb.get(BASE_CURRENCY_PROPERTY).get("shortName").equal(eb.getParameter(CURRENCY2_PARAM))
                        .and(eb.get(VARIABLE_CURRENCY_PROPERTY).get("shortName").equal(eb.getParameter(CURRENCY1_PARAM)));

        Expression convExp = eb.get(FXRATE_CONVENTION_PROPERTY).get("shortName").equal(eb.getParameter(FXRATE_CONVENTION_PARAM));

        // The convention must match, and the pair may match either way round, so currency1 CHF
        // with currency2 CAD finds the same row as CAD with CHF.
        Expression exp = (convExp).and(ccyPairExp1.or(ccyPairExp2));

    	ReadAllQuery raq = new ReadAllQuery();
    	raq.setReferenceClass(this.getDataClass());

        raq.setSelectionCriteria(exp);

        // Arguments are registered under the same names that eb.getParameter used in the criteria,
        // so values bound to those names fill the expression.
        raq.addArgument(CURRENCY1_PARAM);
        raq.addArgument(CURRENCY2_PARAM);
        raq.addArgument(FXRATE_CONVENTION_PARAM);

        return raq;
	 }

	@Override
	public Collection findAll() {
		 Collection result = new ArrayList();

		 try{
             QueryService qs = QueryFactory.getQueryService();

             // A missing convention comes back either as null, handled below with a warning, or as
             // IdcNoSuchObjectException, caught at the end; in both cases the result stays empty.
             FXRateConvention fxConv = (FXRateConvention)qs.find(FXRateConventionC.class, getFXRateConventionName());

			 if(fxConv != null){
				 // The basis is taken from the convention object itself, so findAll does not run
				 // the ReadAllQuery built in createQuery.
				 FXRateBasis fxRateBasis = fxConv.getFXRateBasis(getCurrency1Name(), getCurrency2Name());
				 if(fxRateBasis != null){
					 result.add(fxRateBasis);
				 }
				 else{
					 log.warn(
							 	"FXRateBasisQuery.findAll.WARN: No FXRateBasis for currency1 : "
								+ getCurrency1Name()
								+ " and currency2 : "
								+ getCurrency2Name());
				 }
			 }
			 else{
				 log.warn(
						 "FXRateBasisQuery.findAll.WARN: No FXRateConvention with shortname : "
						 + getFXRateConventionName());
			 }

			 if (log.isDebugEnabled()) {
                 log.debug("FXRateBasisQuery.findAll.DEBUG: The result size is : " + result.size());
             }


		 }catch (IdcNoSuchObjectException nsoe){
			 log.error("FXRateBasisQuery.findAll.ERROR: While retrieving the FXRateConvention", nsoe);
		 }

		 // Holds at most one FXRateBasis and is empty, not null, after a missing convention, a
		 // missing basis or IdcNoSuchObjectException.
		 return result;
	}




}
