package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.dealing.AcceptedDealingPriceReference;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import java.util.Iterator;

/**
 * Class contains Helper methods required for performing actions betweeen accepted quote and request and quote
 */
public class DealingServiceHelperC {
      protected static Log log = LogFactory.getLog(DealingServiceHelperC.class);
    /*
	 *  Copies Quote which an AcceptedQuote Refereces to
	 *  so that there are independant copies of quotes.
	 *  @param aqf AcceptedQuoteReference
	 */
    public static void cloneAcceptedQuote(AcceptedQuoteReference aqf) {
		// With no active transaction, the copy is made in a new session instead of the current
		// unit of work.
		IdcTransaction tx = null;
		tx = IdcSessionManager.getInstance().getTransaction();
		Quote quote = aqf.getQuote();
		Quote newQuote;
		try {
			newQuote = (Quote)EntityFactory.newEntity(tx == null ? PersistenceFactory.newSession() : tx.getUOW(), quote, tx != null);
		} catch (Exception e) {
			// 'Should not happen'
			throw new IdcRuntimeException(e);
		}
		// The reference is switched to the copy first. Each accepted price reference is then
		// pointed at the copy's price with the same name.
		aqf.setQuote(newQuote);
		Iterator it = aqf.getAcceptedDealingPriceReferences().iterator();
		while (it.hasNext()) {
			AcceptedDealingPriceReference dpref = (AcceptedDealingPriceReference)it.next();
			DealingPrice quoteDP = (DealingPrice)dpref.getAcceptedQuotePriceReference().getEntity();
			DealingPrice newDP = newQuote.getQuotePrice(quoteDP.getName());
			dpref.getAcceptedQuotePriceReference().setEntity(newDP);
		}
    }
    
    
	/*
	 *  Copies Quote so that there are two separate instances of the Quote.
	 *  @param request
	 */
    public static void cloneAcceptedQuote(Request request) {
		IdcTransaction tx = null;
		boolean newTX = false;
		try {
			// A transaction is started here only when none is active and the request has been
			// persisted (object id not 0). Only a transaction started here is committed or
			// released below.
			if ((tx = IdcSessionManager.getInstance().getTransaction()) == null && request.getObjectId() != 0) {
				// no active transaction for a persisted request: start one here
					newTX = true;
					tx = IdcSessionManager.getInstance().newTransaction();
			}
			try {
				Quote quote = request.getAcceptedQuote();
				Quote newQuote = (Quote)EntityFactory.newEntity(tx == null ? PersistenceFactory.newSession() : tx.getUOW(), quote, tx != null);
				if (tx != null)
					request = (Request)request.getRegisteredObject();
				request.setAcceptedQuote(newQuote);
				request.getQuotes().add(newQuote);
				newQuote.setRequest(request);
				Iterator it = request.getRequestPrices().iterator();
				while (it.hasNext()) {
					DealingPrice dp = (DealingPrice)it.next();
					if (dp.getAcceptedPrice() != null) {
						DealingPrice quoteDP = dp.getAcceptedDealingPrice();
						DealingPrice newDP = newQuote.getQuotePrice(quoteDP.getName());
						dp.setAcceptedDealingPrice(newDP);
					}
				}
				if (newTX) {
					tx.commit();
				}
			} catch (Exception e) {
				// 'Should not happen'
				log.error("QuoteService exception", e);
				//TODO this should issue a proper error, not be rethrown as runtime
				if (newTX && tx != null) {
					tx.release();
				}
				throw new IdcRuntimeException(e);
			}
		} catch (IdcNoSuchObjectException noe) {
            log.error("Exception while starting transaction - Problems getting unit of work", noe);
		}
	}
}
