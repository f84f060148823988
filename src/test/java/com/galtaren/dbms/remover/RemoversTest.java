package com.galtaren.dbms.remover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.StarterData;
import com.galtaren.query.QueryFactory;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserGroupC;
import com.galtaren.user.UserPermission;
import com.galtaren.user.UserPermissionC;
import com.galtaren.user.UserRole;
import com.galtaren.user.UserRoleC;
import com.galtaren.user.UserFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The removers of permissions, roles and groups, run as their mains run them (the file loader's options: -standalone, -f the CSV
 * file of the entities to remove), behind the licence check: each deletes the listed entities
 * that exist, after taking them out of their relations, and logs a listed name that does not.
 */
public class RemoversTest {

    @BeforeClass
    public static void beginWithPermissionsRolesAndGroups() throws Exception {
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        // TRADER holds all three permissions, so removing TRADE and CANCEL has to take them out of
        // this role first. VIEWER holds none.
        UserRole trader = (UserRole) uow.registerObject(UserFactory.newUserRole("TRADER"));
        uow.registerObject(UserFactory.newUserRole("VIEWER"));
        for (String name : new String[] {"TRADE", "CANCEL", "VIEW"}) {
            trader.addUserPermission((UserPermission) uow.registerObject(UserFactory.newUserPermission(name)));
        }
        // The namespace is registered in this unit of work so that the new groups can refer to it.
        Namespace main = (Namespace) uow.registerObject(QueryFactory.getQueryService().find(NamespaceC.class, "MAIN"));
        for (String name : new String[] {"DESK", "OPS"}) {
            UserGroup group = (UserGroup) uow.registerObject(UserFactory.newUserGroup(name));
            group.setNamespace(main);
        }
        uow.commit();
    }

    @Test
    public void removersDeleteTheListedEntitiesThatExist() throws Exception {
        Path permissions = Files.createTempFile("permissions", ".csv");
        // There is a header row, then one short name per row. AUDIT does not exist, so it is
        // logged rather than deleted.
        Files.write(permissions, "ShortName,LongName,Description\nTRADE,,\nCANCEL,,\nAUDIT,,\n".getBytes());
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        // Only the permission remover's log is captured; the other removers' output is not
        // checked.
        Logger removersLog = (Logger) LoggerFactory.getLogger(UserPermissionRemoverC.class);
        removersLog.addAppender(logged);
        try {
            UserPermissionRemoverC.main(new String[] {"-standalone", "-v", "-f", permissions.toString()});
        } finally {
            removersLog.detachAppender(logged);
        }
        boolean reported = false;
        for (ILoggingEvent event : logged.list) {
            // The message is trimmed, so surrounding spaces in the logged text do not affect the
            // match.
            reported |= event.getFormattedMessage().trim().equals("User Permission : AUDIT doesnot exist");
        }
        assertTrue(reported);
        Path roles = Files.createTempFile("roles", ".csv");
        Files.write(roles, "ShortName,LongName,Description,UserPermissions\nVIEWER,,,\n".getBytes());
        UserRoleRemoverC.main(new String[] {"-standalone", "-v", "-f", roles.toString()});
        Path groups = Files.createTempFile("groups", ".csv");
        Files.write(groups, "ShortName,LongName,Description,Namespace,UserRole\nDESK,,,MAIN,\n".getBytes());
        UserGroupRemoverC.main(new String[] {"-standalone", "-v", "-f", groups.toString()});

        // {TRADE, CANCEL, VIEW} less TRADE and CANCEL leaves VIEW; {TRADER, VIEWER} less VIEWER
        // leaves TRADER; {DESK, OPS} less DESK leaves OPS.
        assertEquals("[VIEW]", names(UserPermissionC.class).toString());
        assertEquals("[TRADER]", names(UserRoleC.class).toString());
        assertEquals("[OPS]", names(UserGroupC.class).toString());
    }

    private static Set<String> names(Class entityClass) throws Exception {
        ReadAllQuery query = new ReadAllQuery(entityClass);
        // The identity map is refreshed so the removers' committed deletes are seen instead of
        // cached objects.
        query.refreshIdentityMapResult();
        Set<String> names = new TreeSet<String>();
        for (Object entity : (Vector) PersistenceFactory.newSession().executeQuery(query)) {
            names.add(((NamedEntity) entity).getShortName());
        }
        return names;
    }
}
