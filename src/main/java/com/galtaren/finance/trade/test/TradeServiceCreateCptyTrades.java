/*
 * Checks that linking a cover trade's counterparty trade to an existing counterparty trade does
 * not write that existing record. A first unit of work stores a single-leg trade with one
 * counterparty trade. A second unit of work, from a new session, registers that trade and commits
 * a cover single-leg whose counterparty trade points at the original one. The original is then
 * refreshed through the first session, and its version must still be 1.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.test.PTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class TradeServiceCreateCptyTrades extends PTestCaseC {

    public TradeServiceCreateCptyTrades(String name) {
        super(name);
    }

    // Test that setting the covered cpty trade on a cover trade's cpty trade
    // does not update the original cpty trade
    public void testCptyTradeCoveredTradeAspect() throws Exception {
        Session sess = PersistenceFactory.newSession();
        UnitOfWork uow = sess.acquireUnitOfWork();
        // Legal entities, namespaces and organizations are marked read-only, so these commits do
        // not write changes to the FI1 reference data the trades link to.
        uow.addReadOnlyClass(LegalEntityC.class);
        uow.addReadOnlyClass(NamespaceC.class);
        uow.addReadOnlyClass(OrganizationC.class);

        FXSingleLeg singleLeg = FXFactory.newFXSingleLeg();
        CptyTrade cptyTrd = TradeFactory.newCptyTrade();

        // Only the registered copies returned here are tracked by the unit of work, so the local
        // variables are replaced and all later edits go through them.
        singleLeg = (FXSingleLeg) uow.registerObject(singleLeg);
        cptyTrd = (CptyTrade) uow.registerObject(cptyTrd);
        singleLeg.getCptyTrades().add(cptyTrd);

        ReadNamedEntityC namedEntityReader = new ReadNamedEntityC();
        // Read FI1
        Organization org1 = (Organization) namedEntityReader.execute(Organization.class, "FI1");
        singleLeg.setOrganization(org1);
        cptyTrd.setNamespace(org1.getNamespace());
        singleLeg.setNamespace(org1.getNamespace());
        // Both counterparties are the default dealing entity read from FI1's custom field, and the
        // owner reference names counterpartyB as the owning side.
        singleLeg.setCounterpartyB((LegalEntity) org1.getCustomFieldValue("DirectFX_DefaultDealingEntity"));
        singleLeg.setCounterpartyA((LegalEntity) org1.getCustomFieldValue("DirectFX_DefaultDealingEntity"));
        singleLeg.setOwnerCounterpartyReference("counterpartyB");
        uow.commit();

        // Cover trade
        uow = PersistenceFactory.newSession().acquireUnitOfWork();
        uow.addReadOnlyClass(LegalEntityC.class);
        uow.addReadOnlyClass(NamespaceC.class);
        uow.addReadOnlyClass(OrganizationC.class);
        FXSingleLeg origTrade = (FXSingleLeg) uow.registerObject(singleLeg);
        // The original trade holds the single cpty trade added above, so the iterator's first
        // element is that cpty trade.
        CptyTrade origCptyTrd = (CptyTrade) uow.registerObject(origTrade.getCptyTrades().iterator()
                .next());

        // Create one cptyTrade for one orig CptyTrade
        FXSingleLeg coverSingleLeg = FXFactory.newFXSingleLeg();
        CptyTrade cptyTrd2 = (CptyTrade) uow.registerObject(TradeFactory.newCptyTrade());
        coverSingleLeg = (FXSingleLeg) uow.registerObject(coverSingleLeg);
        coverSingleLeg.getCptyTrades().add(cptyTrd2);
        // The link is set only on the cover's cpty trade; origCptyTrd itself is not edited.
        cptyTrd2.setCoveredCptyTrade(origCptyTrd);
        coverSingleLeg.setOrganization(org1);
        coverSingleLeg.setNamespace(org1.getNamespace());
        coverSingleLeg.setCounterpartyB((LegalEntity) org1.getCustomFieldValue("DirectFX_DefaultDealingEntity"));
        coverSingleLeg.setCounterpartyA((LegalEntity) org1.getCustomFieldValue("DirectFX_DefaultDealingEntity"));
        coverSingleLeg.setOwnerCounterpartyReference("counterpartyB");
        uow.commit();

        // Refresh the original cpty trade from the first session.
        PersistenceFactory.refreshObject(sess, origCptyTrd);
        // Version unchanged
        assertEquals("Parent cpty trade should not be updated. ", origCptyTrd.getVersion(), 1L);
    }
}
