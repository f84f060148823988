/*
 * The static entry point delegates to the shared instance held in current, so a subclass stored
 * there can override _newManagementObjectCustomField and change the type every caller receives.
 */
package com.galtaren.management;

import com.galtaren.util.Factory;

/**
 * Factory for the creation of management object custom fields.
 */
public class ManagementFactory extends Factory
{
    protected static ManagementFactory current = new ManagementFactory();

    public ManagementFactory()
    {
        super();
    }

    protected ManagementObjectCustomField _newManagementObjectCustomField()
    {
        return new ManagementObjectCustomFieldC();
    }

    public static ManagementObjectCustomField newManagementObjectCustomField()
    {
        return current._newManagementObjectCustomField();
    }

}
