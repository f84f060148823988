package com.galtaren.system.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.system.notification.ejb.NotificationService;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The notification service, the session bean that its factory looks up: a message sent to a user
 * reaches the handlers subscribed for that user only, until they unsubscribe.
 */
public class NotificationServiceTest {

    @Test
    public void messageReachesTheSubscribersOfItsRecipient() throws Exception {
        NotificationService service = NotificationServiceFactory.getNotificationService();
        User dealer = UserFactory.newUser("dealer");
        User other = UserFactory.newUser("other");
        final List<Message> handled = new ArrayList<Message>();
        MessageHandler handler = new MessageHandler() {
            public Message handle(Message msg) {
                handled.add(msg);
                return msg;
            }
        };
        NotificationSubscription subscription = service.subscribe(NotificationFactory.newUserNotificationEventFilter(dealer), handler);

        WorkflowMessage toDealer = MessageFactory.newWorkflowMessage();
        toDealer.setTo(dealer);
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
}
