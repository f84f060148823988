package com.galtaren.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.system.io.PackageLoaderC;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user factory's look-ups behind the licence check: a user is read by its name and namespace,
 * with its organization, its groups and the permissions of their roles. The starter package and
 * two permissions, a role, a group and two users are loaded by the package loader.
 */
public class UserFactoryTest {

    @BeforeClass
    public static void loadUsers() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        Path folder = Files.createTempDirectory("users");
        // Each file is listed after the files its rows name, e.g. UserRole after UserPermission
        // and User after UserGroup and Organization.
        Files.write(folder.resolve("manifest.txt"), "Namespace\nUserPermission\nUserRole\nUserGroup\nOrganization\nUser\n".getBytes());
        Files.write(folder.resolve("Namespace.csv"), "ShortName,LongName,Description\nFI1,Bank One,A customer's namespace\n".getBytes());
        Files.write(folder.resolve("UserPermission.csv"), "ShortName,LongName,Description\nTrade,Trade,May trade\nViewTrades,View Trades,May see trades\n".getBytes());
        Files.write(folder.resolve("UserRole.csv"), "ShortName,LongName,Description,UserPermissions\nTrader,Trader,A trader,Trade\n".getBytes());
        // The group lives in MAIN while its users are in FI1; its Classification is left empty.
        Files.write(folder.resolve("UserGroup.csv"), "ShortName,LongName,Description,Namespace,UserRole,Classification\nTraders,Traders,The traders,MAIN,Trader,\n".getBytes());
        Files.write(folder.resolve("Organization.csv"), "ShortName,LongName,Description,Namespace\nFI1,Bank One,A customer,FI1\n".getBytes());
        // viewer1's UserGroup column is empty, so it belongs to no group.
        Files.write(folder.resolve("User.csv"), "ShortName,LongName,Description,Namespace,Organization,UserGroup\ntrader1,Trader One,A trader,FI1,FI1,Traders\nviewer1,Viewer One,A viewer,FI1,FI1,\n".getBytes());
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
        // read as a server that starts on these rows reads them
        PersistenceTestSupport.beginBehindLicenceCheck().getIdentityMapAccessor().initializeAllIdentityMaps();
    }

    @Test
    public void userIsFoundByNameAndNamespaceWithItsOrganizationGroupsAndPermissions() {
        // A name is given as "name@namespace".
        User trader = UserFactory.getUser("trader1@FI1");
        assertEquals("trader1", trader.getShortName());
        assertEquals("FI1", trader.getOrganization().getShortName());
        assertEquals(1, trader.getUserGroups().size());
        assertEquals("Traders", ((UserGroup) trader.getUserGroups().iterator().next()).getShortName());
        assertTrue(trader.hasPermission("Trade"));
        // ViewTrades exists but is not in the Trader role, so the trader lacks it.
        assertFalse(trader.hasPermission("ViewTrades"));

        User viewer = UserFactory.getUser("viewer1@FI1");
        assertEquals("FI1", viewer.getOrganization().getShortName());
        assertTrue(viewer.getUserGroups().isEmpty());
        // With no group the viewer gets no role and so no permission.
        assertFalse(viewer.hasPermission("Trade"));
    }

    @Test
    public void anUnknownUserOrNamespaceOrNoNameFindsNoUser() {
        assertNull(UserFactory.getUser("nobody@FI1"));
        // no namespace: MAIN
        assertNull(UserFactory.getUser("trader1"));
        // An unknown namespace finds nothing even though the name exists elsewhere.
        assertNull(UserFactory.getUser("trader1@NOWHERE"));
        // A null name gives null rather than an exception.
        assertNull(UserFactory.getUser(null));
    }

    @Test
    public void aNamespacePathWithAnUnknownLevelFindsNoUser() {
        // FI1 exists, but not under a namespace NOWHERE
        assertNull(UserFactory.getUser("trader1@NOWHERE.FI1"));
    }

    /** A user's own role stays when its cached values are reset, as they are when it is cached. */
    @Test
    public void aUsersRoleOutlivesTheResetOfItsCachedValues() {
        // Plain objects, with no database read.
        UserC user = new UserC();
        UserPermissionClassification role = new UserPermissionClassificationC();
        user.setDirectFXRole(role);

        user.resetTransients();

        assertSame(role, user.getDirectFXRole());
    }

    /** A user taken out of an organization is no longer found in it by name. */
    @Test
    public void aUserRemovedFromItsOrganizationIsNoLongerFoundInIt() {
        OrganizationC org = new OrganizationC();
        User user = new UserC();
        user.setShortName("trader2");
        org.addUser(user);
        // Lookup by name is built after the reset, from the users added.
        org.resetTransients();
        assertSame(user, org.getUser("trader2"));

        // Removal must also clear the name lookup that the getUser above has already used.
        org.removeUser(user);

        assertNull(org.getUser("trader2"));
    }
}
