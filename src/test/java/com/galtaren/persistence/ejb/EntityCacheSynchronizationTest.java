package com.galtaren.persistence.ejb;

import static org.junit.Assert.assertEquals;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.persistence.ClusterChangeEventAdapterC;
import com.galtaren.persistence.ClusterCommitEventAdapterC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.EntityUpdateHandler;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.persistence.StarterData;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationMBean;
import com.galtaren.persistence.startup.EntityServiceStartupC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.After;
import org.junit.Test;

/**
 * The cache synchronization listeners that the entity service's startup task registers, behind the
 * licence check as the starter user: the commit of a unit of work that changed two cached
 * namespaces is published (as the persistence factory wires it when cache synchronization is on)
 * through the embedded broker, and on a server that subscribes to the cache notifications the
 * listener hands each changed entity, as cached, to the reference data update handlers.
 */
public class EntityCacheSynchronizationTest {

    @After
    public void tearDown() {
        ((IdcMBeanC) PersistenceFactory.getPersistenceMBean()).setProperty("IDC.Persistence.Cache.Subscribe.Mode", "none", ConfigurationProperty.DYNAMIC_SCOPE, null);
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void aCommittedChangeReachesTheUpdateHandlersOfItsClass() throws Exception {
        StarterData.beginAsTheStarterUser();
        IdcMBeanC.setShouldReadFromDB(false);
        // Brings up the JMS manager before anything below publishes through the embedded broker.
        JMSManager.getInstance();
        // This one server both publishes (synchronization on) and subscribes (mode "all"), so its
        // own commit comes back to it.
        PersistenceFactory.getPersistenceMBean().setPersistenceCacheSynchronizationEnabled(true);
        ((IdcMBeanC) PersistenceFactory.getPersistenceMBean()).setProperty("IDC.Persistence.Cache.Subscribe.Mode", "all", ConfigurationProperty.DYNAMIC_SCOPE, null);
        // The settings must be in place before the startup task below reads them and registers its
        // listeners.
        IdcMBeanC entityServiceSettings = (IdcMBeanC) EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();
        entityServiceSettings.setProperty(EntityServiceConfigurationMBean.REFERENCE_DATA_ENTITY_UPDATE_ENABLED, "true", ConfigurationProperty.DYNAMIC_SCOPE, null);
        entityServiceSettings.setProperty(EntityServiceConfigurationMBean.REFERENCE_DATA_UPDATE_NOTIFICATION_ENABLED, "true", ConfigurationProperty.DYNAMIC_SCOPE, null);
        entityServiceSettings.setProperty(EntityServiceConfigurationMBean.REFERENCE_DATA_PERIODIC_UPDATE_NOTIFICATION_ENABLED, "false", ConfigurationProperty.DYNAMIC_SCOPE, null);
        // The listeners are added to this session by hand, as the persistence factory wires them:
        // one on the namespace descriptor for each changed object, one on the session for the
        // commit.
        ServerSession session = PersistenceTestSupport.beginBehindLicenceCheck();
        session.getDescriptor(NamespaceC.class).getEventManager().addListener(new ClusterChangeEventAdapterC());
        session.getEventManager().addListener(new ClusterCommitEventAdapterC());
        new EntityServiceStartupC().startup("EntityServiceStartup", new Hashtable());
        // The namespaces have to exist and be readable by short name before the transaction below
        // can change them.
        for (String name : new String[] {"CS1", "CS2"}) {
            EntityServiceFactory.getEntityService().insertObject(EntityFactory.newNamespace(name));
        }
        final BlockingQueue<String> updated = new LinkedBlockingQueue<String>();
        EntityServiceFactory.getEntityService().subscribeReferenceDataUpdates(NamespaceC.class, new EntityUpdateHandler() {
            public void handleUpdate(Entity entity) {
                updated.add(((Namespace) entity).getShortName() + " " + ((Namespace) entity).getLongName());
            }

            // The collection form hands each entity to the single form, so a batched notification
            // is queued the same way.
            public void handleUpdate(Collection<Entity> entities) {
                for (Entity entity : entities) {
                    handleUpdate(entity);
                }
            }
        });

        IdcTransaction transaction = IdcSessionManager.getInstance().newTransaction();
        for (String name : new String[] {"CS1", "CS2"}) {
            // Only the registered copy is tracked by the transaction; a change made to the object
            // that was read would not be committed.
            Namespace namespace = (Namespace) transaction.getRegisteredObject((Entity) EntityServiceFactory.getEntityService().readObject(NamespaceC.class, name));
            namespace.setLongName("Changed " + name);
        }
        transaction.commit();

        // A sorted set, because the two notifications may arrive in either order. A poll that
        // times out returns null, and adding null to a TreeSet throws, so a missed notification
        // fails there.
        Set<String> received = new TreeSet<String>();
        for (int i = 0; i < 2; i++) {
            received.add(updated.poll(10, TimeUnit.SECONDS));
        }
        assertEquals("[CS1 Changed CS1, CS2 Changed CS2]", received.toString());
    }
}
