package com.galtaren.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.audit.SystemPropertyAuditC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.startup.VirtualServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start's tasks that read and write this server's rows, behind the licence check, on the
 * starter package's virtual servers: VirtualServerUtil finds this server, ServerStartupLogC records
 * its start (status, address, audit event, server control properties), and
 * RefreshMBeansWithDBValues sets the MBeans' properties from the system property rows, a LOCAL row
 * before a GLOBAL one.
 */
public class ServerStartupTasksTest {

    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        // The starter package is the folder that holds its manifest, found on the class path.
        String starter = new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent();
        PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
    }

    private static void property(UnitOfWork uow, String server, String scope, String group, String name, String value) throws Exception {
        // registerObject returns the unit of work's working copy. The setters must go on that
        // copy, which is the one written on commit.
        SystemPropertyC property = (SystemPropertyC) uow.registerObject(new SystemPropertyC());
        property.setShortName(name);
        // The server is registered in the same unit of work so the property refers to that unit's
        // copy.
        property.setVirtualServer((VirtualServer) uow.registerObject(QueryFactory.getQueryService().find(VirtualServerC.class, server)));
        property.setScope(scope);
        property.setServerGroup(group);
        property.setValue(value);
    }

    @Test
    public void theStartRecordsThisServerAndReadsItsProperties() throws Exception {
        // The task returns its name followed by " : " and nothing more.
        assertEquals("VirtualServerUtil : ", new VirtualServerUtil().startup("VirtualServerUtil", new Hashtable()));
        assertEquals("galtaren1", VirtualServerUtil.createVirtualServer(false).getShortName());

        String logged = new ServerStartupLogC().startup("ServerStartupLogC", new Hashtable());
        assertTrue(logged, logged.contains("Virtual Server galtaren1 START audit done"));
        // Refreshed so that the status is the one the start wrote to the row, not a copy read
        // before it.
        VirtualServer server = (VirtualServer) PersistenceFactory.newSession().refreshObject(QueryFactory.getQueryService().find(VirtualServerC.class, "galtaren1"));
        assertEquals("ServerStart", server.getServerStatus());
        assertTrue(server.getIpAddress(), server.getIpAddress().endsWith(":" + ConfigurationFactory.getServerMBean().getServerURL().substring(ConfigurationFactory.getServerMBean().getServerURL().indexOf(':', 8) + 1)));
        assertEquals("true", SystemPropertyC.getSystemPropertyForVirtualServer("galtaren1", "IDC.SERVER.LOGINSENABLED").getValue());
        assertEquals("true", SystemPropertyC.getSystemPropertyForVirtualServer("galtaren1", "IDC.SERVER.TRADESENABLED").getValue());
        // one audit event for the start, one for each control property that it creates
        List<String> audited = new ArrayList<String>();
        for (Object audit : QueryFactory.getQueryService().findAll(SystemPropertyAuditC.class)) {
            audited.add(((SystemPropertyAuditC) audit).getTypeOfChange() + " " + ((SystemPropertyAuditC) audit).getServerName());
        }
        // Sorted so that the check does not depend on the order the query returns.
        Collections.sort(audited);
        assertEquals("[AddProperty galtaren1, AddProperty galtaren1, AddProperty galtaren1, ServerStart galtaren1]", audited.toString());

        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        property(uow, "GLOBALVS", "GLOBAL", "GLOBAL", "Idc.Metrics.Manager.Timer", "20000");
        property(uow, "GLOBALVS", "GLOBAL", "GLOBAL", "IDC.SERVER.ENV.NAME", "QA");
        property(uow, "galtaren1", "LOCAL", "galtaren", "Idc.Metrics.Manager.Timer", "5000");
        // a LOCAL row of another server is not this server's
        property(uow, "GLOBALVS", "LOCAL", "galtaren", "IDC.SERVER.ENV.NAME", "DEMO");
        // Committed before the task runs, since the task reads the rows from the database.
        uow.commit();
        new RefreshMBeansWithDBValues().startup("RefreshMBeansWithDBValues", new Hashtable());
        // This server's LOCAL 5000 wins over the GLOBAL 20000.
        assertEquals(5000, ConfigurationFactory.getServerMBean().getMetricsManagerTimer());
        // Comes from the GLOBAL row, because the LOCAL "DEMO" row belongs to another server.
        assertEquals("QA", ConfigurationFactory.getServerMBean().getServerEnvName());
    }
}
