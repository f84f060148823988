package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.admin.CreditFunctorServerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

/**
 * Executes the <code>RevaluateAggregateCreditUtilization</code> stand-alone credit
 * functor to revaluate the aggregate credit utilizations.
 */
public class RevaluateAggregateCreditUtilizationHandler implements MessageHandler {

	protected Log log = LogFactory.getLog(this.getClass());
	
	//
	// The functor is guaranteed to be invoked one at a time to 
	// do the refresh
	//
	private static Integer lockObject = new Integer(0);
	
	public Message handle(Message msg) {

		try {

			synchronized(lockObject) {
				CreditFunctorServerC.getInstance().getStandAloneCreditFunctor("RevaluateAggregateCreditUtilization").execute();				
			}

			
		} catch (Exception e) {
			log.error(
					"RevaluateAggregateCreditUtilizationHandler.handle.ERROR : exception",
					e);
		}

		// The handler returns null instead of the incoming message.
		return null;
	}
	

}
