package com.galtaren.finance.creditLimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.message.MessageStatus;

import org.junit.Test;

/**
 * The credit services that the trade service reaches through CreditLimitRuleServiceFactory: a
 * credit request that names no credit provider or counterparty is refused before any credit is
 * looked up, and adding credit to a trade is not supported.
 */
public class CreditLimitServicesTest {

    @Test
    public void creditLimitServiceRefusesRequestWithoutParties() {
        CreditLimitService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        CreditWorkflowMessage take = service.takeCredit(new FXSingleLegC(), null, null, null);
        assertEquals(MessageStatus.FAILURE, take.getStatus());
        assertEquals("INSUFFICIENT_DATA", CreditUtilC.getErrorCode(take));
        assertEquals("INSUFFICIENT_DATA", CreditUtilC.getErrorCode(service.reserveCredit(null, null, null, null)));
    }

    @Test
    public void creditLimitRuleServiceDoesNotAddCredit() {
        CreditLimitRuleService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        try {
            service.addCredit(new FXSingleLegC(), null, null, null);
            fail("credit added");
        } catch (IdcRuntimeException e) {
            assertTrue(e.getNestedException() instanceof UnsupportedOperationException);
        }
    }
}
