package com.galtaren.persistence.project;

import org.eclipse.persistence.platform.database.DB2Platform;
import org.eclipse.persistence.sessions.Login;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The management server's mapping project: a session made from it logs in with the project's DB2
 * login.
 */
public class ManagementServerProjectCTest {

    @Test
    public void sessionUsesTheProjectsLogin() {
        Login login = new ManagementServerProjectC().createDatabaseSession().getDatasourceLogin();
        assertEquals("mgmtuser", login.getUserName());
        assertTrue(login.getDatasourcePlatform() instanceof DB2Platform);
    }
}
