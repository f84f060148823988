package com.galtaren.dbms.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.dbms.migration.integral5_2_3__5_2_3_1.DisplayPreferenceMigrationC;
import com.galtaren.dbms.migration.integral5_2_7__5_2_8.UserPasswordMigrationC;
import com.galtaren.dbms.migration.integral5_7_7.VirtualServersJNDIMigrationC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.StarterData;
import com.galtaren.security.CryptC;
import com.galtaren.security.SecurityProperties;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.user.DisplayPreference;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;

import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.Test;

/**
 * The migrations, run as their mains run them (the file loader's options, -standalone), behind the
 * licence check. The cursor migrations' driver reads the migration's query with a cursor and
 * migrates each entity in a unit of work: the user password migration decrypts each user's old DES
 * password digest with the key of the file sample.key (looked up in the server root folder) and
 * sets it as the user's password, leaving a user without a digest as it is; the sample migration
 * marks each active organization updated. The JNDI migration marks the virtual servers that its
 * -vs option names (an unknown name is passed over) for the JNDI migration. The display preference
 * migration sets the country "us" of the English preferences without one, and lists those without
 * one (as read before it commits) for a manual update.
 */
public class MigrationsTest {

    @Test
    public void migrationsChangeTheRowsOfTheirQuery() throws Exception {
        StarterData.beginAsTheStarterUser();
        Path root = Files.createTempDirectory("server");
        SecretKey key = KeyGenerator.getInstance("DES").generateKey();
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(root.resolve("sample.key")))) {
            out.writeObject(key);
        }
        System.setProperty(SecurityProperties.SERVER_ROOT_DIRECTORY, root.toString());
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, key);

        User integral = UserFactory.getUser("Integral@MAIN");
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        for (String name : new String[] {"mig1", "mig2", "mig3"}) {
            UserC user = (UserC) UserFactory.newUser(name);
            user.setOrganization((Organization) uow.registerObject(integral.getOrganization()));
            user.setNamespace((Namespace) uow.registerObject(integral.getNamespace()));
            if (!name.equals("mig3")) {
                user.setDigest(Base64.getEncoder().encodeToString(des.doFinal(("pass-" + name).getBytes("UTF8"))));
            }
            uow.registerObject(user);
        }
        for (String language : new String[] {"en", "de", "en"}) {
            DisplayPreference preference = (DisplayPreference) uow.registerObject(UserFactory.newDisplayPreference());
            preference.setLanguage(language);
        }
        for (String name : new String[] {"vs1", "vs2", "vs3"}) {
            VirtualServerC server = new VirtualServerC();
            server.setShortName(name);
            server.setNamespace((Namespace) uow.registerObject(integral.getNamespace()));
            uow.registerObject(server);
        }
        uow.commit();

        Date organizationModified = readBack(OrganizationC.class, "MAIN").getModifiedDate();

        IdcSessionManager.getInstance().setSessionContext(null);   // run as its own programs, with no user
        UserPasswordMigrationC.main(new String[] {"-standalone", "-v"});
        SampleMigrationC.main(new String[] {"-standalone", "-v"});
        VirtualServersJNDIMigrationC.main(new String[] {"-standalone", "-v", "-vs", "vs1,vs3,vs9"});
        DisplayPreferenceMigrationC.main(new String[] {"-standalone", "-v"});

        assertTrue(readBack(OrganizationC.class, "MAIN").getModifiedDate().after(organizationModified));
        assertTrue(((VirtualServerC) readBack(VirtualServerC.class, "vs1")).isJNDIMigration());
        assertFalse(((VirtualServerC) readBack(VirtualServerC.class, "vs2")).isJNDIMigration());
        assertTrue(((VirtualServerC) readBack(VirtualServerC.class, "vs3")).isJNDIMigration());
        ReadAllQuery preferences = new ReadAllQuery(DisplayPreference.class);
        preferences.refreshIdentityMapResult();
        List<String> locales = new ArrayList<String>();
        for (Object preference : (List) PersistenceFactory.newSession().executeQuery(preferences)) {
            locales.add(((DisplayPreference) preference).getLanguage() + "/" + ((DisplayPreference) preference).getCountry());
        }
        Collections.sort(locales);
        assertEquals("[de/null, en/us, en/us, null/null]", locales.toString());   // null/null: the starter user's

        assertEquals("pass-mig1", CryptC.decrypt(digestOf("mig1")));
        assertEquals("pass-mig2", CryptC.decrypt(digestOf("mig2")));
        assertNull(digestOf("mig3"));
    }

    private static String digestOf(String userName) throws Exception {
        return ((UserC) readBack(UserC.class, userName)).getDigest();
    }

    private static Entity readBack(Class entityClass, String shortName) throws Exception {
        ReadObjectQuery query = new ReadObjectQuery(entityClass, new ExpressionBuilder().get("shortName").equal(shortName));
        query.refreshIdentityMapResult();
        return (Entity) PersistenceFactory.newSession().executeQuery(query);
    }
}
