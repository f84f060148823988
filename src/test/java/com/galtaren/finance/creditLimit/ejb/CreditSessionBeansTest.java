package com.galtaren.finance.creditLimit.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.message.MessageStatus;
import com.galtaren.util.EjbFactory;

import org.junit.Test;

/**
 * The credit session beans, looked up by their JNDI names through EjbFactory as their callers do:
 * each call runs in the bean class that answers the remote interface.
 */
public class CreditSessionBeansTest {

    @Test
    public void creditLimitServiceRefusesReserveWithoutParties() throws Exception {
        CreditLimitService service = (CreditLimitService) EjbFactory.getObject("CreditLimitService");
        CreditWorkflowMessage cwm = service.reserveCredit(null, null, null, null);
        assertEquals(MessageStatus.FAILURE, cwm.getStatus());
        assertEquals("INSUFFICIENT_DATA", CreditUtilC.getErrorCode(cwm));
    }

    @Test
    public void creditLimitRuleServiceRefusesUndoWithoutParties() throws Exception {
        CreditLimitRuleService service = (CreditLimitRuleService) EjbFactory.getObject("CreditLimitRuleService");
        assertEquals("INSUFFICIENT_DATA", CreditUtilC.getErrorCode(service.undoCredit(new FXSingleLegC(), null, null, null)));
    }

    @Test
    public void creditUtilizationServiceFailsWithoutDatabase() throws Exception {
        CreditUtilizationService service = (CreditUtilizationService) EjbFactory.getObject(CreditUtilizationService.JNDI_NAME);
        assertFalse(service.createOrUpdateCreditUtilizations(null, null, null, null));
    }
}
