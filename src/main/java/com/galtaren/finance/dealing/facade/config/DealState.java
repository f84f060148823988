/*
 * Exposes a fixed set of deal lifecycle states as management attributes, each configured by name
 * under a Deal.State. property key. Every state has a pair of accessors. The name getter reads its
 * key through the inherited getStringProperty. The State getter passes that name to the inherited
 * findState, so the lookup is repeated on each call and nothing is held in a field here. The
 * cancelled state is the one exception: it resolves a hard-coded name instead of a property. The
 * three getMBean methods supply the bean's name, type and description strings.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateMBeanC;

public class DealState extends WorkflowStateMBeanC
                    implements
                        DealStateMBean
{

    public DealState()
    {
        // The interface name is passed as a plain string, so the compiler does not tie it to
        // DealStateMBean; a rename of either must be mirrored here by hand.
        super("com.galtaren.finance.dealing.facade.DealStateMBean");
    }

    @Override
    public String getMBeanName()
    {
        return "DealState";
    }

    @Override
    public String getMBeanType()
    {
        return "DealStateConfig";
    }

    @Override
    public String getMBeanDescription()
    {
        return "Management interface of the Meridian5 Deal State MBean";
    }

    @Override
    public String getCreatedStateName()
    {
        // The key is read with null as the second argument, so no default state name is hard-coded
        // in this class; what comes back for an unset key is left to the base class.
        return getStringProperty("Deal.State.Created", null);
    }

    @Override
    public State getCreatedState()
    {
        // If Deal.State.Created is set to a name N, this returns findState(N); the property is
        // read again on every call rather than stored here.
        return findState(getCreatedStateName());
    }

    @Override
    public String getSubmitSuccessStateName()
    {
        return getStringProperty("Deal.State.SubmitSuccess", null);
    }

    @Override
    public State getSubmitSuccessState()
    {
        return findState(getSubmitSuccessStateName());
    }

    @Override
    public String getSubmitErrorStateName()
    {
        return getStringProperty("Deal.State.SubmitError", null);
    }

    @Override
    public State getSubmitErrorState()
    {
        return findState(getSubmitErrorStateName());
    }

    @Override
    public String getSubmitFailureStateName()
    {
        return getStringProperty("Deal.State.SubmitFailure", null);
    }

    @Override
    public State getSubmitFailureState()
    {
        return findState(getSubmitFailureStateName());
    }

    @Override
    public String getPendingVerificationStateName()
    {
        return getStringProperty("Deal.State.PendingVerification", null);
    }

    @Override
    public State getPendingVerificationState()
    {
        return findState(getPendingVerificationStateName());
    }

    @Override
    public String getVerifiedStateName()
    {
        return getStringProperty("Deal.State.Verified", null);
    }

    @Override
    public State getVerifiedState()
    {
        return findState(getVerifiedStateName());
    }

    @Override
    public String getRejectedStateName()
    {
        return getStringProperty("Deal.State.Rejected", null);
    }

    @Override
    public State getRejectedState()
    {
        return findState(getRejectedStateName());
    }

    @Override
    public String getDelayedVerificationStateName()
    {
        return getStringProperty("Deal.State.DelayedVerification", null);
    }

    @Override
    public State getDelayedVerificationState()
    {
        return findState(getDelayedVerificationStateName());
    }

    @Override
    public String getFilledStateName()
    {
        return getStringProperty("Deal.State.Filled", null);
    }

    @Override
    public State getFilledState()
    {
        return findState(getFilledStateName());
    }

    @Override
    public String getPartialFilledStateName()
    {
        return getStringProperty("Deal.State.PartialFilled", null);
    }

    @Override
    public State getPartialFilledState()
    {
        return findState(getPartialFilledStateName());
    }
    
    @Override
    public State getCancelledState()
    {
        // Unlike its siblings, this ignores configuration and looks up the literal name CANCELLED;
        // this class has no matching name getter or Deal.State key for it.
        return findState("CANCELLED");
    }

    @Override
    public State getNettedState()
    {
        return findState(getNettedStateName());
    }

    @Override
    public String getNettedStateName()
    {
        return getStringProperty("Deal.State.Netted", null);
    }

    @Override
    public State getNetState()
    {
        return findState(getNetStateName());
    }

    @Override
    public String getNetStateName()
    {
        // This is distinct from the Netted pair above: it reads Deal.State.Net, so the two
        // attributes can name different states even though their names differ by only two letters.
        return getStringProperty("Deal.State.Net", null);
    }
}
