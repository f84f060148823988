/*
 * Supplies CreditLimitAdminService through a replaceable static factory; each call builds a new
 * CreditLimitAdminServiceC with credit utilization updates switched off on its workflow manager.
 */
package com.galtaren.finance.creditLimit.admin;

import com.galtaren.util.Factory;

public class CreditLimitAdminServiceFactory extends Factory {

    /**
     * Protected and not final, so a subclass can install itself here and its
     * _getCreditLimitAdminService override is then used.
     */
    protected static CreditLimitAdminServiceFactory current = new CreditLimitAdminServiceFactory();

    public static CreditLimitAdminService getCreditLimitAdminService() {
        return current._getCreditLimitAdminService();
    }

    protected CreditLimitAdminService _getCreditLimitAdminService() {
        CreditLimitAdminServiceC service = new CreditLimitAdminServiceC();
        service.creditWorkflowManager.setSendCreditUtilizationUpdates(false);
        return service;
    }
}
