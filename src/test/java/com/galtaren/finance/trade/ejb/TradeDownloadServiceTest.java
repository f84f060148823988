package com.galtaren.finance.trade.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;

import java.util.HashMap;

import org.junit.Test;

/**
 * The STP trade download: a download that can't be sent is reported as failed, and a trade whose
 * covered trade id is swapped for its net trade id while its message is built gets it back.
 */
public class TradeDownloadServiceTest {

    @Test
    public void aDownloadThatCannotBeSentIsReportedAsFailed() {
        // A send to a queue that doesn't exist returns false rather than throwing.
        assertFalse(TradeDownloadServiceC.getInstance().sendMessage("QUEUE.NO.SUCH.STP", "<trade/>", new HashMap<String, String>(), "FXI1", "FI1", null));
    }

    @Test
    public void theCoveredTradeIdIsRestoredWhenNoBuilderIsFound() throws Exception {
        UserC user = new UserC();
        user.setShortName("Integral");
        // The current session context is saved and restored in the finally block, so later tests
        // don't run as this user.
        IdcSessionContext context = IdcSessionManager.getInstance().getSessionContext();
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(user));
        Organization fi1 = new OrganizationC();
        fi1.setShortName("FI1");
        FXSingleLeg trade = FXFactory.newFXSingleLeg();
        trade.setTransactionID("FXI1");
        trade.setTradeClassification(TradeFactory.newTradeClassification());
        trade.setRequest(DealingFactory.newRequest());
        // The covered trade id is set on both the trade and its request attributes, and the net
        // trade id differs, so a swap that isn't undone shows on either.
        trade.setCoveredTradeTxId("FXI0");
        trade.getRequest().getRequestAttributes().setCoveredTradeId("FXI0");
        trade.setCoveredTradesNetTradeId("FXINET");
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setObject(trade);
        msg.setProperty("organization", fi1);
        msg.setEventName("TEST");

        try {
            // No builder exists for this format, so the send fails with IdcNoSuchObjectException
            // after the ids were swapped.
            new TradeDownloadServiceC() {
                protected String getDownloadFormat(Organization organization, Trade trd) {
                    return "NoSuchFormat";
                }
            }.sendDownloadMessage(msg);
            fail();
        } catch (IdcNoSuchObjectException e) {
            // Both ids must be back to FXI0 even though the message was never built.
            assertEquals("FXI0", trade.getCoveredTradeTxId());
            assertEquals("FXI0", trade.getRequest().getRequestAttributes().getCoveredTradeId());
        } finally {
            IdcSessionManager.getInstance().setSessionContext(context);
        }
    }
}
