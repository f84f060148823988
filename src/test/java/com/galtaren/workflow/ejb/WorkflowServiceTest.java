package com.galtaren.workflow.ejb;

import static org.junit.Assert.assertNull;

import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.util.EjbFactory;

import org.junit.Test;

/**
 * The workflow service bean, reached through EjbFactory: a message is processed by the rule set
 * of its deployment, and the deployment names none, so it passes through untouched.
 */
public class WorkflowServiceTest {

    @Test
    public void beanProcessesAMessageWithoutARuleSet() throws Exception {
        WorkflowService service = (WorkflowService) EjbFactory.getObject("WorkflowService");
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setEventName("verify");

        service.process(message);

        assertNull(message.getErrors());
    }
}
