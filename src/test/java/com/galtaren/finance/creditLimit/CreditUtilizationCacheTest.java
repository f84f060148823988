package com.galtaren.finance.creditLimit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheResetHandlerC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.OrganizationC;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The credit utilization cache of CreditUtilizationManagerC: the end-of-day handler that the credit
 * startup registers marks the cached entries stale, and a credit change of one counterparty drops
 * only that counterparty's entries of the credit provider.
 */
public class CreditUtilizationCacheTest {

    @Test
    public void endOfDayMarksStaleAndCounterpartyChangeDropsItsEntries() {
        // Nothing here is persisted, so the object IDs are set by hand.
        NamespaceC namespace = new NamespaceC();
        namespace.setObjectID(10);
        OrganizationC provider = new OrganizationC();
        provider.setShortName("FI1");
        provider.setNamespace(namespace);
        LegalEntityC providerLe = new LegalEntityC();
        providerLe.setOrganization(provider);
        CreditLimitRuleSet ruleSet = CreditLimitFactory.newCreditLimitRuleSet();
        ruleSet.setNamespace(namespace);
        IdcDate date = DateTimeFactory.newDate();

        // This is the cache of the singleton manager, the same one the rest of the JVM uses.
        CreditUtilizationCache cache = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache();
        TradingParty[] counterparties = new TradingParty[2];
        for (int i = 0; i < 2; i++) {
            TradingPartyC tp = new TradingPartyC();
            tp.setObjectID(21 + i);
            CounterpartyCreditLimitRule cclr = CreditLimitFactory.newCounterpartyCreditLimitRule();
            cclr.setRuleSet(ruleSet);
            cclr.setTradingParty(tp);
            cache.addCreditUtilizationCacheEntry(providerLe, tp, date,
                    new CreditUtilizationCacheEntryC(date, new ArrayList<CreditUtilization>(), cclr, provider, false));
            counterparties[i] = tp;
        }

        // The handler is called directly, with no event.
        new CreditUtilizationCacheResetHandlerC().handle(null);
        assertTrue(cache.getCreditUtilizationCacheEntry(providerLe, counterparties[0], date).isStale());

        // Only counterparties[0]'s entries go. counterparties[1]'s entry stays, even though the
        // handler has marked it stale.
        cache.removeTradingPartyCreditUtilizations(provider, counterparties[0]);
        assertNull(cache.getCreditUtilizationCacheEntry(providerLe, counterparties[0], date));
        assertNotNull(cache.getCreditUtilizationCacheEntry(providerLe, counterparties[1], date));
    }
}
