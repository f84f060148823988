package com.galtaren.ecn;

import com.galtaren.provider.ProviderOrgFunction;

/**
 * ECN organization function.
 */
public interface ECNOrganizationFunction extends ProviderOrgFunction {
    /**
     * This organization's function name.
     */
    public static final String ORG_FUNC_NAME = "ECN";
}
