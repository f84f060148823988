package com.galtaren.system.configuration;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The Server MBean's system user credentials, read where the database holds no system user.
 */
public class ServerTest {

    @Test
    public void systemUserPasswordIsNotMadeUpWhenNeitherDatabaseNorPropertyGivesOne() {
        assertNull(ConfigurationFactory.getServerMBean().getSystemUserPassword());
    }
}
