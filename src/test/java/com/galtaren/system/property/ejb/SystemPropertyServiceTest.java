package com.galtaren.system.property.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.property.PropertyFactory;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.util.EjbFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system property bean behind the licence check, over the virtual servers of the starter
 * package: servers are found by name and by id, and the properties that it adds for a server are
 * read back by that server's name.
 */
public class SystemPropertyServiceTest {

    private static SystemPropertyService service;

    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        String starter = new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent();
        PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
        service = (SystemPropertyService) EjbFactory.getObject(SystemPropertyService.JNDI_NAME);
    }

    private static SystemPropertyC property(VirtualServer server, String name, String value) {
        SystemPropertyC property = new SystemPropertyC();
        property.setShortName(name);
        property.setVirtualServer(server);
        property.setScope("SERVER");
        property.setValue(value);
        return property;
    }

    @Test
    public void propertiesAddedForAServerAreReadBack() throws Exception {
        VirtualServer server = service.getVirtualServerForShortName("galtaren1");
        assertEquals("galtaren1", service.getVirtualServerForID(server.getObjectID()).getShortName());
        assertEquals("GLOBALVS", service.getVirtualServerForShortName("GLOBALVS").getShortName());

        service.addProperties(Arrays.asList(property(server, "IDC.Test.Currency", "EUR"), property(server, "IDC.Test.Amount", "1000000")));
        service.addProperty(property(service.getVirtualServerForShortName("GLOBALVS"), "IDC.Test.Currency", "USD"));

        assertEquals("EUR", SystemPropertyC.getSystemPropertyForVirtualServer("galtaren1", "IDC.Test.Currency").getValue());
        assertEquals("1000000", SystemPropertyC.getSystemPropertyForVirtualServer("galtaren1", "IDC.Test.Amount").getValue());
        assertEquals("USD", SystemPropertyC.getSystemPropertyForVirtualServer("GLOBALVS", "IDC.Test.Currency").getValue());
        assertNull(SystemPropertyC.getSystemPropertyForVirtualServer("GLOBALVS", "IDC.Test.Amount"));
    }

    @Test
    public void aPropertySetTwiceByNameIsOneRow() throws Exception {
        PropertyFactory.setProperty("IDC.Test.Factory", "1");
        PropertyFactory.setProperty("IDC.Test.Factory", "2");
        Vector rows = PersistenceFactory.newSession().readAllObjects(SystemPropertyC.class, new ExpressionBuilder().get("longName").equal("IDC.Test.Factory"));
        assertEquals(1, rows.size());
        assertEquals("2", ((SystemPropertyC) rows.get(0)).getValue());
    }

    @Test
    public void anUnknownServerIsNotFound() throws Exception {
        assertNull(service.getVirtualServerForShortName("nosuchserver"));
        assertNull(service.getVirtualServerForID(-1));
    }
}
