package com.galtaren.user;

import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.StarterData;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import org.junit.Test;

/**
 * A user's own password change in the caller's transaction, as the starter user Integral@MAIN.
 */
public class PasswordValidationTest {

    @Test
    public void thePasswordChangesOnlyWithTheOldPasswordAndAMatchingConfirmation() throws Exception {
        StarterData.beginAsTheStarterUser();
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
        try {
            UserC user = (UserC) QueryFactory.getQueryService().find(UserC.class, "Integral").getRegisteredObject();
            user.setPassword("Old1pass");
            WorkflowMessage msg = MessageFactory.newWorkflowMessage();

            PasswordValidation.updatePassword(msg, "Integral", "wrong", "New1pass", "New1pass");
            PasswordValidation.updatePassword(msg, "Integral", "Old1pass", "New1pass", "Other1pass");
            UserC.verifyPassword("Old1pass", user.getDigest());

            PasswordValidation.updatePassword(msg, "Integral", "Old1pass", "New1pass", "New1pass");
            UserC.verifyPassword("New1pass", user.getDigest());
        } finally {
            tx.release();
        }
    }
}
