package com.galtaren.ecn;

import com.galtaren.provider.ProviderOrgFunctionC;

/**
 * Implementation of {@link ECNOrganizationFunction}.
 */
public class ECNOrganizationFunctionC extends ProviderOrgFunctionC implements ECNOrganizationFunction {
    /**
     * Creates a new instance.
     */
    public ECNOrganizationFunctionC() {
        // The no-argument form always takes the fixed function name "ECN"; the naming constructor
        // below overrides it afterwards.
        super(ECNOrganizationFunction.ORG_FUNC_NAME);
    }

    /**
     * Creates a new instance.
     * 
     * @param name
     *            unique identifying name.
     */
    public ECNOrganizationFunctionC(String name) {
        // The default constructor runs first so the superclass is set up, then the given name
        // replaces the fixed one.
        this();
        this.name = name;
    }
}
