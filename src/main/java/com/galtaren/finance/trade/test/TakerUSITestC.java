package com.galtaren.finance.trade.test;

import com.galtaren.SEF.SEFUtilC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Test class for setting Taker USI on a trade confirmed trade
 */

public class TakerUSITestC extends TradeServiceTestC
{
	/**
	 * Creates a new <code>TakerUSITestC</code> object.
	 * 
	 * @param name
	 *            the name of the test case
	 */
	public TakerUSITestC(String name)
	{
		super(name);
	}

	/**
	 * Tests that the taker USI set on the request becomes the USI of the trade
	 */
	public void testTakerUSI() {
		IdcTransaction tx = null;
		try {
			// create a transaction for this test
			tx = initTransaction();
			final UnitOfWork uow = tx.getUOW();
			// The read-only classes are registered on the unit of work before any trade is built
			// in it, so the dealing reference data stays read-only for the whole test.
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			final IdcDate fixingDate = spotDate.addDays(2);
			final FXSingleLeg trade = prepareSingleLegTrade(100, true, true,
					"EUR/USD", this.makerOrg, this.makerTpForTaker, 1.23340,
					spotDate, fixingDate, Tenor.SPOT_TENOR);

			prepareSingleLegRequest(trade);

			final WorkflowMessage msg = MessageFactory.newWorkflowMessage();
			msg.setEventName("NEW");
			msg.setTopic("TRADE");
			msg.setProperty("WORKFLOW_CODE", "2");
			msg.setObject(trade);
			msg.setProperty("WORKFLOW_CODE_ARG", "TEST");

			LegalEntity counterpartyB = (LegalEntity) trade.getCounterpartyB();
			TradingParty tp = CounterpartyUtilC.getTradingParty(counterpartyB,
					trade.getOrganization());
			// Sets the USI generator of counterparty B's trading party to 2 before the trade is
			// processed, so that trade processing sees this setting.
			tp.setUSIGenerator(2);

			final String TESTUSI = "FXTAKERUSI12345";
			msg.setParameterValue("FIXTakerUSI",TESTUSI);
			Request request = trade.getRequest(); 
			// The same USI goes on both the message parameter and the request, and the assertion
			// expects the trade's USI to equal it after processing.
			request.setTakerUSI(TESTUSI);
		
			this.ts.newTrade(trade, msg);
			this.ts.process(msg);
			String USI = SEFUtilC.getUSI(trade);
			assertTrue(TESTUSI.equals(USI));	
		} catch (Exception ex) {
			fail("testTakerUSI failed ", ex);
		} finally {
			// tx is still null here if initTransaction throws, and this call would then raise a
			// NullPointerException that hides the original failure.
			tx.release();
		}
	}
}
