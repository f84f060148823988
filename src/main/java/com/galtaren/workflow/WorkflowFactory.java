/*
 * Creates workflow entities through static methods that each forward to a protected instance
 * method on the shared current factory, which by default builds the concrete C classes. A subclass
 * changes what gets built by overriding those protected methods and installing an instance of
 * itself in current, while callers of the static methods stay unchanged. The protected methods use
 * either a leading or a trailing underscore in their names, so an override must match the exact
 * name it replaces.
 */
package com.galtaren.workflow;

import com.galtaren.util.Factory;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitC;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.DealingLimitCollectionC;

public class WorkflowFactory extends Factory
{

    /**
     * The instance every static creator delegates to. It is protected and static, so this package
     * or a subclass can replace it, and all later calls then use the replacement.
     */
    protected static WorkflowFactory current = new WorkflowFactory();

    /**
     * Protected, so only subclasses and this package can create factories.
     */
    protected WorkflowFactory()
    {
    }

    public static State newState()
    {
        return current._newState();
    }

    protected State _newState()
    {
        return new StateC();
    }

    public static NamedWorkflowState newNamedWorkflowState()
    {
        return current._newNamedWorkflowState();
    }

    protected NamedWorkflowState _newNamedWorkflowState()
    {
        return new NamedWorkflowStateC();
    }

    public static WorkflowStateClassification newWorkflowStateClassification()
    {
        return current._newWorkflowStateClassification();
    }

    protected WorkflowStateClassification _newWorkflowStateClassification()
    {
        return new WorkflowStateClassificationC();
    }

    public static WorkflowStateMap newWorkflowStateMap()
    {
        return current._newWorkflowStateMap();
    }

    protected WorkflowStateMap _newWorkflowStateMap()
    {
        return new WorkflowStateMapC();
    }

    /**
     * Returns the concrete class rather than an interface, so an override must return
     * RequestWorkflowStateMapDependentC or a subclass of it; the quote variant below has the same
     * constraint.
     */
    public static RequestWorkflowStateMapDependentC newRequestWorkflowStateMapDependent()
    {
        return current._newRequestWorkflowStateMapDependent();
    }

    protected RequestWorkflowStateMapDependentC _newRequestWorkflowStateMapDependent()
    {
        return new RequestWorkflowStateMapDependentC();
    }

    public static QuoteWorkflowStateMapDependentC newQuoteWorkflowStateMapDependent()
    {
        return current._newQuoteWorkflowStateMapDependent();
    }

    protected QuoteWorkflowStateMapDependentC _newQuoteWorkflowStateMapDependent()
    {
        return new QuoteWorkflowStateMapDependentC();
    }

    public static WorkflowAction newWorkflowAction()
    {
        return current.newWorkflowAction_();
    }

    protected WorkflowAction newWorkflowAction_()
    {
        return new WorkflowActionC();
    }

    public static WorkflowMethod newWorkflowMethod()
    {
        return current.newWorkflowMethod_();
    }

    protected WorkflowMethod newWorkflowMethod_()
    {
        return new WorkflowMethodC();
    }

    public static WorkflowParameter newWorkflowParameter()
    {
        return current.newWorkflowParameter_();
    }

    protected WorkflowParameter newWorkflowParameter_()
    {
        return new WorkflowParameterC();
    }

    public static WorkflowErrors newWorkflowErrors()
    {
        return current.newWorkflowErrors_();
    }

    protected WorkflowErrors newWorkflowErrors_()
    {
        return new WorkflowErrorsC();
    }

    public static WorkflowError newWorkflowError()
    {
        return current.newWorkflowError_();
    }

    /**
     * WorkflowErrorsC.addError obtains its error objects here, so overriding this changes what
     * error lists hold.
     */
    protected WorkflowError newWorkflowError_()
    {
        return new WorkflowErrorC();
    }

    public static ChangeSet newChangeSet()
    {
        return current._newChangeSet();
    }

    protected ChangeSet _newChangeSet()
    {
        return new ChangeSetC();
    }

    public static ChangeSetCustomField newChangeSetCustomField(String register, Object aValue)
    {
        return current._newChangeSetCustomField(register, aValue);
    }

    /**
     * Passes both arguments unchanged to the ChangeSetCustomFieldC constructor.
     */
    protected ChangeSetCustomField _newChangeSetCustomField(String register, Object aValue)
    {
        return new ChangeSetCustomFieldC(register, aValue);
    }

    public static DealingLimit newDealingLimit()
    {
        return current._newDealingLimit();
    }

    protected DealingLimit _newDealingLimit()
    {
        return new DealingLimitC();
    }

    public static DealingLimitCollection newDealingLimitCollection()
    {
        return current._newDealingLimitCollection();
    }

    protected DealingLimitCollection _newDealingLimitCollection()
    {
        return new DealingLimitCollectionC();
    }
}
