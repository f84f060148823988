package com.galtaren.security.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceMBean;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.security.IntegralGroup;
import com.galtaren.security.IntegralUser;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.util.EjbFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The security service bean behind the licence check, over the users and groups that the CSV
 * loaders write: users are found and authenticated by name@namespace, a wrong or no password is
 * refused, a suspended user is no longer found; a group's members are read by user name.
 */
public class SecurityServiceTest {

    private static SecurityService service;

    @BeforeClass
    public static void loadUsers() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        Path folder = Files.createTempDirectory("users");
        // The manifest orders the loads: groups before the users that name them.
        Files.write(folder.resolve("manifest.txt"), "UserGroup\nUser\n".getBytes());
        Files.write(folder.resolve("UserGroup.csv"), "ShortName,LongName,Description,Namespace,Classification\nTraders,Traders,Traders,MAIN,Trading\nSales,Sales,Sales,MAIN,Trading\n".getBytes());
        // dealer2 alone is in Sales; dealer1 and dealer3 are in Traders.
        Files.write(folder.resolve("User.csv"), ("ShortName,LongName,Description,Organization,Password,UserGroup\n"
                + "dealer1,Dealer One,A dealer,MAIN,secret1,Traders\n"
                + "dealer2,Dealer Two,A dealer,MAIN,secret2,Sales\n"
                + "dealer3,Dealer Three,A dealer,MAIN,secret3,Traders\n").getBytes());
        // The loader runs standalone over the folder, writing both CSV files.
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
        service = (SecurityService) EjbFactory.getObject(SecurityService.JNDI_NAME);
    }

    private static Set<String> names(Enumeration e, boolean users) {
        Set<String> names = new TreeSet<String>();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            names.add(users ? ((IntegralUser) o).getUserName() : ((IntegralGroup) o).getGroupName());
        }
        return names;
    }

    @Test
    public void usersAndGroupsAreReadAndAuthenticated() throws Exception {
        IntegralUser dealer = service.getUser("dealer1@MAIN");
        assertNotNull(dealer);
        assertEquals("dealer1@MAIN", service.authenticateUser("dealer1@MAIN", "secret1", false).getUserName());
        // dealer2 with dealer1's password is refused with null, not an exception.
        assertNull(service.authenticateUser("dealer2@MAIN", "secret1", false));
        // Integral@MAIN comes from the starter package; the TreeSet sorts upper case before lower
        // case.
        assertEquals("[Integral@MAIN, dealer1@MAIN, dealer2@MAIN, dealer3@MAIN]", names(service.getUsers(), true).toString());
        assertEquals("[Sales, Traders]", names(service.getGroups(), false).toString());
        assertNotNull(service.getGroup("Traders"));

        // the store's login audit holds one row a check, read back through its own connection
        PersistenceMBean db = PersistenceFactory.getPersistenceMBean();
        try (Connection c = DriverManager.getConnection(db.getDatabaseJDBCURLHeader() + db.getDatabaseJDBCURL(), db.getDatabaseUserName(), db.getDatabaseUserPassword());
             ResultSet rs = c.createStatement().executeQuery("SELECT USERNAME, OBJECTTYPE FROM IDCUSERLOGIN ORDER BY USERNAME")) {
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(';');
            }
            // The two checks above wrote one row each; the getUser lookups wrote none.
            assertEquals("dealer1@MAIN PASSED;dealer2@MAIN FAILED;", rows.toString());
        }
        // without a password nobody is authenticated
        assertNull(service.authenticateUser("dealer3@MAIN", null, false));

        // dealer2 is not in Traders, so suspending it leaves the group test's result the same
        // whichever test runs first.
        service.suspendUser("dealer2@MAIN");
        assertNull(service.getUser("dealer2@MAIN"));
        assertNotNull(service.getUser("dealer1@MAIN"));
    }

    @Test
    public void groupMembersAreReadByUserName() throws Exception {
        // The service and the group key their members by the same user names.
        assertEquals("[dealer1@MAIN, dealer3@MAIN]", new TreeSet(service.getGroupMembers("Traders").keySet()).toString());
        assertEquals("[dealer1@MAIN, dealer3@MAIN]", new TreeSet(service.getGroup("Traders").getMembers().keySet()).toString());
        // An unknown group gives an empty map, not null.
        assertEquals(0, service.getGroupMembers("Nobody").size());
    }

    @Test
    public void unknownOrIncompleteNamesFindNoUser() throws Exception {
        assertNull(service.getUser("nobody@MAIN"));
        // The user exists, but only in MAIN.
        assertNull(service.getUser("dealer1@NOWHERE"));
        // only user@namespace is authenticated
        assertNull(service.authenticateUser("dealer1", "secret1", false));
    }
}
