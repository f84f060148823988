package com.galtaren.admin.tradechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventC;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.trade.TradeChannelC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.UserFactory;

import java.util.List;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trade channel service as the property synchronisation reaches it, behind the licence check:
 * a channel is set (written, or its stored copy changed) in a transaction of the session's user,
 * with an audit event, and looked up by its name in the database.
 */
public class TradeChannelServiceTest {

    /**
     * The starter package is loaded once for the class, so the user "Integral@MAIN" exists for
     * every test below.
     */
    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
    }

    @Test
    public void channelsSetAreWrittenAuditedAndLookedUpByName() throws Exception {
        // The service writes in a transaction of the session's user, so each audit event below
        // carries "Integral" as its first string argument.
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(UserFactory.getUser("Integral@MAIN")));
        TradeChannelService service = TradeChannelServiceImpl.getInstance();
        service.set(new TradeChannelC("ESP", "FXInside", "FXI", "ESP", "Trade", "Streaming"));
        service.set(new TradeChannelC("RFS", "FXInside", "FXI", "RFS", "Trade", "Request"));
        // Setting "RFS" a second time changes the stored copy rather than creating a new channel.
        // That gives three audit events, two of them CREATE, and the later display is what get
        // returns.
        service.set(new TradeChannelC("RFS", "FXInside", "FXI", "RFS", "Trade", "Request for stream"));

        assertEquals("Streaming", service.get("ESP").getDisplay());
        assertEquals("Request for stream", service.get("RFS").getDisplay());
        ExpressionBuilder eb = new ExpressionBuilder();
        List audits = PersistenceFactory.newSession().readAllObjects(AuditEventC.class, eb.get("component").equal(TradeChannelService.AUDIT_COMPONENT));
        assertEquals(3, audits.size());
        int created = 0;
        for (Object audit : audits) {
            created += ((AuditEvent) audit).getAction().equals("CREATE") ? 1 : 0;
            assertEquals("Integral", ((AuditEvent) audit).getStringArg1());
        }
        assertEquals(2, created);
    }

    @Test
    public void aChannelCreatedInTheCallersTransactionIsWrittenWhenTheCallerCommits() throws Exception {
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(UserFactory.getUser("Integral@MAIN")));
        // The caller's transaction is opened first. create joins it and leaves it open, and the
        // channel is only read back after the caller commits.
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
        TradeChannelServiceImpl.getInstance().create(new TradeChannelC("ORD", "FXInside", "FXI", "ORD", "Trade", "Order"));

        assertTrue(tx.isActive());
        tx.commit();
        assertEquals("Order", TradeChannelServiceImpl.getInstance().get("ORD").getDisplay());
    }

    @Test
    public void getNeedsANameAndFindsNoUnknownChannel() {
        TradeChannelService service = TradeChannelServiceImpl.getInstance();
        try {
            // A null name is refused with an exception, while an unknown name gives null.
            service.get(null);
            fail("a channel without a name was looked up");
        } catch (IdcIllegalArgumentException expected) {
        }

        assertNull(service.get("UNKNOWN"));
    }
}
