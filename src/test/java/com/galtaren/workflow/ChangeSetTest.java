package com.galtaren.workflow;

import static org.junit.Assert.assertEquals;

import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserGroupC;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

/**
 * A change set records the new value of each changed property; a collection property changed
 * again holds the latest collection, which is what the change set applies when it is accepted.
 * The user who started the workflow may not apply its changes: the state records that error.
 */
public class ChangeSetTest {

    @Test
    public void aCollectionChangedAgainHoldsOnlyTheLatestEntities() {
        UserGroup traders = new UserGroupC();
        traders.setShortName("Traders");
        UserGroup viewers = new UserGroupC();
        viewers.setShortName("Viewers");
        ChangeSet changes = WorkflowFactory.newChangeSet();

        changes.addPropertyChange("userGroups", Arrays.asList(traders, viewers));
        changes.addPropertyChange("userGroups", Arrays.asList(viewers));

        Collection groups = (Collection) changes.getChange("userGroups").getValue();
        assertEquals(Arrays.asList(viewers), Arrays.asList(groups.toArray()));
    }

    @Test
    public void theFirstActorApplyingItsOwnChangesGetsAConflictError() {
        User maker = new UserC();
        WorkflowState state = WorkflowFactory.newNamedWorkflowState();
        state.transitionState(WorkflowFactory.newState(), maker);

        state.applyChanges(new UserGroupC(), maker);

        WorkflowError error = (WorkflowError) state.getWorkflowErrors().getErrors().iterator().next();
        assertEquals("USER_CONFLICT", error.getErrorCode());
    }
}
