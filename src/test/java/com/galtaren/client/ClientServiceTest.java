package com.galtaren.client;

import static org.junit.Assert.assertEquals;

import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.util.EjbFactory;

import org.junit.Test;

/**
 * The client service: the session bean looked up through EjbFactory hands each call to the
 * shared service of ClientServiceFactory, which answers with a reply carrying the request's id
 * and status.
 */
public class ClientServiceTest {

    @Test
    public void beanAnswersThroughTheSharedService() throws Exception {
        com.galtaren.client.ejb.ClientService bean = (com.galtaren.client.ejb.ClientService) EjbFactory.getObject("ClientService");

        WorkflowMessage login = MessageFactory.newWorkflowMessage();
        login.setEvent(MessageFactory.newMessageEvent("LOGIN"));
        WorkflowMessage reply = bean.login(login);
        assertEquals("SUCCESS", reply.getStatusName());
        assertEquals(String.valueOf(login.getMessageId()), reply.getReferenceId());

        // a query without a name is refused
        QueryMessage unnamed = bean.executeQuery(QueryMessageFactory.newQueryMessage());
        assertEquals("FAILURE", unnamed.getStatusName());
        assertEquals("QUERY_NAME_NOT_SPECIFIED", ((ErrorMessage) unnamed.getErrors().iterator().next()).getCode());
    }
}
