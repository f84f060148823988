package com.galtaren.system.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.notification.configuration.NotificationConfiguration;
import com.galtaren.system.notification.configuration.NotificationConfigurationFactory;
import com.galtaren.system.notification.ejb.NotificationService;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workgroup.WorkGroup;
import com.galtaren.workgroup.WorkGroupFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The notification service, the session bean that its factory looks up, for users read from the
 * database behind the licence check: a message sent to a user reaches the handlers subscribed for
 * that user only, until they unsubscribe, and one sent to a work group reaches those of its members.
 */
public class NotificationServiceTest {

    @BeforeClass
    public static void loadUsers() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        Path folder = Files.createTempDirectory("users");
        Files.write(folder.resolve("manifest.txt"), "User\n".getBytes());
        Files.write(folder.resolve("User.csv"), "ShortName,LongName,Description,Organization\ndealer,Dealer,A dealer,MAIN\nother,Other,Another dealer,MAIN\n".getBytes());
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
    }

    @Test
    public void messageReachesTheSubscribersOfItsRecipient() throws Exception {
        NotificationService service = NotificationServiceFactory.getNotificationService();
        QueryService queries = QueryFactory.getQueryService();
        User dealer = (User) queries.find(UserC.class, "dealer");
        User other = (User) queries.find(UserC.class, "other");
        assertEquals("Dealer", dealer.getLongName());
        List<Message> handled = new ArrayList<Message>();
        NotificationSubscription subscription = service.subscribe(NotificationFactory.newUserNotificationEventFilter(dealer), collectInto(handled));

        WorkflowMessage toDealer = MessageFactory.newWorkflowMessage();
        // addressed to the user as read again from the database
        toDealer.setTo((User) PersistenceFactory.newSession().refreshObject(dealer));
        service.sendMessage(toDealer, 0);
        WorkflowMessage toOther = MessageFactory.newWorkflowMessage();
        toOther.setTo(other);
        service.sendMessage(toOther, 0);
        assertEquals(1, handled.size());
        assertSame(toDealer, handled.get(0));

        service.unsubscribe(subscription);
        service.sendMessage(toDealer, 0);
        assertEquals(1, handled.size());
    }

    @Test
    public void messageToAWorkGroupReachesTheSubscribersOfItsMembers() throws Exception {
        NotificationService service = NotificationServiceFactory.getNotificationService();
        QueryService queries = QueryFactory.getQueryService();
        User dealer = (User) queries.find(UserC.class, "dealer");
        User other = (User) queries.find(UserC.class, "other");
        WorkGroup desk = WorkGroupFactory.newWorkGroup();
        desk.setShortName("desk");
        dealer.getCurrentWorkGroups().add(desk);
        List<Message> toDealer = new ArrayList<Message>();
        List<Message> toOther = new ArrayList<Message>();
        NotificationSubscription dealerSubscription = service.subscribe(NotificationFactory.newUserNotificationEventFilter(dealer), collectInto(toDealer));
        NotificationSubscription otherSubscription = service.subscribe(NotificationFactory.newUserNotificationEventFilter(other), collectInto(toOther));

        WorkflowMessage toDesk = MessageFactory.newWorkflowMessage();
        toDesk.setTo(desk);
        service.sendMessage(toDesk, 0);
        service.unsubscribe(dealerSubscription);
        service.unsubscribe(otherSubscription);
        dealer.getCurrentWorkGroups().remove(desk);
        assertEquals(1, toDealer.size());
        assertSame(toDesk, toDealer.get(0));
        assertEquals(0, toOther.size());
    }

    @Test
    public void workflowMessageReachesTheRemoteServicesAfterAnEmptyUrl() throws Exception {
        NotificationService service = NotificationServiceFactory.getNotificationService();
        User dealer = (User) QueryFactory.getQueryService().find(UserC.class, "dealer");
        List<Message> handled = new ArrayList<Message>();
        NotificationSubscription subscription = service.subscribe(NotificationFactory.newUserNotificationEventFilter(dealer), collectInto(handled));
        NotificationConfiguration settings = (NotificationConfiguration) NotificationConfigurationFactory.getNotificationConfigurationMBean();
        // with remote lookups off, each remote url is served by the local service
        settings.setProperty("IDC.REMOTE_NOTIFICATION.SERVICE.PROPERTIES.1", "jboss323|jnp://localhost:1099|NotificationService", ConfigurationProperty.DYNAMIC_SCOPE, null);
        settings.setProperty("IDC.REMOTE_NOTIFICATION.SERVICE.PROPERTIES.2", "", ConfigurationProperty.DYNAMIC_SCOPE, null);
        assertEquals("", settings.getRemoteNotificationServiceUrls().iterator().next());
        settings.setProperty("IDC.REMOTE.EJB.NOTIFICATION.ENABLED", "true", ConfigurationProperty.DYNAMIC_SCOPE, null);
        try {
            WorkflowMessage toDealer = MessageFactory.newWorkflowMessage();
            toDealer.setTo(dealer);
            NotificationSenderC.getInstance().sendNotificationMessage(toDealer, 0);
            assertEquals(1, handled.size());
            assertSame(toDealer, handled.get(0));
        } finally {
            settings.setProperty("IDC.REMOTE.EJB.NOTIFICATION.ENABLED", "false", ConfigurationProperty.DYNAMIC_SCOPE, null);
            service.unsubscribe(subscription);
        }
    }

    private static MessageHandler collectInto(final List<Message> handled) {
        return new MessageHandler() {
            public Message handle(Message msg) {
                handled.add(msg);
                return msg;
            }
        };
    }
}
