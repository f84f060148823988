package com.galtaren.client;

import static org.junit.Assert.assertEquals;

import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.util.EjbFactory;
import com.galtaren.xml.mapping.XMLMappingLoaderC;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client service behind the licence check: the session bean looked up through EjbFactory
 * loads the client SDK rule set that it names (ClientSDKRuleSet.xml, through the mapping IFS that
 * the start preloads) into the shared service of ClientServiceFactory, which runs it on each call
 * and answers with a reply carrying the request's id and status.
 */
public class ClientServiceTest {

    @BeforeClass
    public static void start() throws Exception {
        // The starter package and the XML mappings are loaded before the bean, whose rule set is
        // read through these mappings.
        PersistenceTestSupport.loadStarterPackage();
        new XMLMappingLoaderC().preload();
    }

    @Test
    public void beanAnswersThroughTheSharedServiceAndItsRuleSet() throws Exception {
        // Looking up the bean loads the rule set into the shared service; the next line checks
        // that the shared service holds ClientSDK.
        com.galtaren.client.ejb.ClientService bean = (com.galtaren.client.ejb.ClientService) EjbFactory.getObject("ClientService");
        assertEquals("ClientSDK", ((ClientServiceC) ClientServiceFactory.getClientService()).getRuleSet().getShortName());

        WorkflowMessage login = MessageFactory.newWorkflowMessage();
        login.setEvent(MessageFactory.newMessageEvent("LOGIN"));
        WorkflowMessage reply = bean.login(login);
        assertEquals("SUCCESS", reply.getStatusName());
        // The reply's reference id is the request's message id as a string.
        assertEquals(String.valueOf(login.getMessageId()), reply.getReferenceId());
        WorkflowMessage logout = MessageFactory.newWorkflowMessage();
        logout.setEvent(MessageFactory.newMessageEvent("LOGOUT"));
        assertEquals(String.valueOf(logout.getMessageId()), bean.logout(logout).getReferenceId());

        // a query without a name is refused
        QueryMessage unnamed = bean.executeQuery(QueryMessageFactory.newQueryMessage());
        // A query message without a name fails with QUERY_NAME_NOT_SPECIFIED.
        assertEquals("FAILURE", unnamed.getStatusName());
        assertEquals("QUERY_NAME_NOT_SPECIFIED", ((ErrorMessage) unnamed.getErrors().iterator().next()).getCode());
    }
}
