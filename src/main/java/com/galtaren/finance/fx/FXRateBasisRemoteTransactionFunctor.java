/*
 * Resets the trade-date cache of persisted FXRateBasis records when a remote transaction commit is
 * announced. onCommit reads optional selectors from the property map and picks one selection mode.
 * getFXRateBasis then queries the persistence layer with a matching expression, and each returned
 * basis has resetTradeDateCache called on it. Exceptions are logged rather than rethrown to the
 * notifier.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class FXRateBasisRemoteTransactionFunctor implements RemoteTransactionNotification {
	private Log log = LogFactory.getLog(FXRateBasisRemoteTransactionFunctor.class);
	public static String FXRATECONV = "fxRateConvName";
	public static String CCYPAIR = "ccyPair";
	public static String CCY = "ccy";
	/**
	 * Only a value equal to RESET_ALL_FXRATEBASIS_TRUE, ignoring case, selects every basis; any
	 * other value, including FALSE, falls through to the narrower selectors.
	 */
	public static String RESET_ALL_FXRATEBASIS = "resetAllFXRateBasis";
	public static String RESET_ALL_FXRATEBASIS_TRUE = "TRUE";
	public static String RESET_ALL_FXRATEBASIS_FALSE = "FALSE";

	public FXRateBasisRemoteTransactionFunctor() {
	}

	public void onCommit(HashMap props) {
		try {
			log.warn("FXRateBasisRemoteTransactionFunctor.INFO : Resetting FXRateBasis Value Date Cache. props=" + props);
			String fxRateConventionName = (String) props.get(FXRATECONV);
			String currencyPair = (String) props.get(CCYPAIR);
			String currency = (String) props.get(CCY);
			String resetAllRateBasis = (String)props.get(RESET_ALL_FXRATEBASIS);
			Collection<FXRateBasis> fxRateBasisCol = new ArrayList<FXRateBasis>();
			// Selectors are tried in a fixed order: reset-all, currency, currency pair, then
			// convention alone. The convention name also narrows the currency and pair branches.
			// If no selector is present, the empty list stays and nothing is reset.
			if (null != resetAllRateBasis && resetAllRateBasis.equalsIgnoreCase(RESET_ALL_FXRATEBASIS_TRUE)) {
				fxRateBasisCol = getAllFXRateBasis();
			} else if (null != currency) {
				// Example: ccy "EUR" with fxRateConvName "STD" selects bases whose base or
				// variable currency is EUR and whose convention short name matches STD, ignoring
				// case.
				fxRateBasisCol = getFXRateBasis(null, currency, fxRateConventionName);
			} else if (null != currencyPair) {
				fxRateBasisCol = getFXRateBasis(currencyPair, null, fxRateConventionName);
			} else if (null != fxRateConventionName) {
				fxRateBasisCol = getFXRateBasis(null, null, fxRateConventionName);
			}
			Iterator<FXRateBasis> iter = fxRateBasisCol.iterator();
			while (iter.hasNext()) {
				FXRateBasis fxBasis = iter.next();
				fxBasis.resetTradeDateCache();
			}
			if (log.isInfoEnabled()) {
				log.info("FXRateBasisRemoteTransactionFunctor.INFO : Done FXRateBasis Value Date Cache Reset.");				
			}
		} catch (Exception e) {
			log.error("FXRateBasisRemoteTransactionFunctor.onCommit() : Exception ", e);
		}
	}

	private Collection<FXRateBasis> getAllFXRateBasis () {
		// With no filters the query gets no selection criteria, so it reads every FXRateBasis.
		return (Collection) getFXRateBasis(null, null, null);
	}
	
	/**
	 * Each call builds a ReadAllQuery on a fresh session. ccyPair takes precedence over currency
	 * when both are given, and a failure is logged and yields null.
	 */
	private Collection<FXRateBasis> getFXRateBasis (String ccyPair, String currency, String fxConv) {
		try {
			Session uow = PersistenceFactory.newSession();	
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(com.galtaren.finance.fx.FXRateBasis.class);
			ExpressionBuilder exprBuilder = new ExpressionBuilder();
			
			Expression fxConveExp = null;
			Expression expr = null;
			if (null != fxConv) {
				fxConveExp = exprBuilder.get("fxRateConvention").get("shortName").equalsIgnoreCase(fxConv);
			}			
			if (null != ccyPair) {
				expr = exprBuilder.get("currencyPairString").equal(ccyPair);
				if (null != fxConv) {
					expr = expr.and(fxConveExp);
				}				
			} else if (null != currency) {
				Currency ccy = CurrencyFactory.getCurrency(currency);
				// The OR is built first and the convention filter is ANDed afterwards, giving
				// (base = ccy OR variable = ccy) AND convention.
				expr = exprBuilder.get("baseCurrency").equal(ccy).or(
						exprBuilder.get("variableCurrency").equal(ccy));				
				if (null != fxConv) {
					expr = expr.and(fxConveExp);
				}				
			} else if (null != fxConv) {
				expr = fxConveExp;
			}
			
			if (null != expr) {
				raq.setSelectionCriteria(expr);				
			}
			@SuppressWarnings("unchecked")
			Vector<FXRateBasis> entities = (Vector<FXRateBasis>) uow.executeQuery(raq);
			return entities;
		} catch (Exception exc) {
			log.error("FXRateBasisRemoteTransactionFunctor.getFXRateBasis() Error " + exc);
			return null;
		}
	}
}
