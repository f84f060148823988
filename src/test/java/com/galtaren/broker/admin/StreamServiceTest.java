package com.galtaren.broker.admin;

import static org.junit.Assert.assertEquals;

import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserPermissionClassificationC;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The users a stream may be given are the organization's liquidity provider and market maker
 * users, by their DirectFX role.
 */
public class StreamServiceTest {

    /**
     * A null role leaves the DirectFX_Role custom field unset.
     */
    private static User user(Organization org, String name, String role) {
        User user = UserFactory.newUser(name);
        if (role != null) {
            UserPermissionClassificationC classification = new UserPermissionClassificationC();
            // The role is matched by the classification's short name.
            classification.setShortName(role);
            user.putCustomField("DirectFX_Role", classification);
        }
        org.getUsers().add(user);
        return user;
    }

    @Test
    public void onlyLiquidityProviderAndMarketMakerUsersQualify() {
        Organization org = UserFactory.newOrganization();
        User lp = user(org, "lp", "LPUser");
        User maker = user(org, "maker", "MARKETMAKER");
        user(org, "trader", "Trader");
        user(org, "norole", null);

        // Compared as sets so the order from getUsers does not matter; the "Trader" user and the
        // user without a role are left out.
        assertEquals(new HashSet<User>(Arrays.asList(lp, maker)),
                new HashSet<User>(AdminFactory.getInstance().getStreamService().getUsers(org)));
    }
}
