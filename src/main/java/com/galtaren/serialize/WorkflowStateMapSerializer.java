package com.galtaren.serialize;

import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowState;
import com.galtaren.workflow.WorkflowStateMap;
import com.galtaren.workflow.WorkflowStateMapC;

import org.codehaus.jackson.JsonParser;

/**
 * A WorkflowStateMap is a non entity based DTO, and as such, 
 *  does not extend BaseEntity and its coresponding serialization classes.
 * 
 *
 */
public class WorkflowStateMapSerializer extends BaseEntitySerializer implements Serializer {

    /*
     * This class handles "code controled" parameters.
     * 
     * WorkflowStateMap is a bit of a special case, because it uses the "setter" methods from the
     * class that this is a "field" of. 
     * One may think about WorkflowStateMap as "storage" in an OOP sense for the 2 following
     * Key Value pairs: 
     *  STATE --> WORKFLOW_STATE
     *  WORKFLOW_CODE --> WORKFLOW_CODE_ARG
     *  TODO: (4) -- use <key, value> pair serialization scheme instead
     * Since this is the only case like this, we handle this special case by passing a Class into
     *  this constructor, which lets us decide the correct "Factory" method to run to create
     *  a new WorkflowStateMap.
     * 
     */

    private Class sourceClass;

    /**
     * State is written as a named entity reference under "state" or "s".
     */
    protected NamedEntitySerializer STATE = new NamedEntitySerializer(new String[]{"state", "s"}, WorkflowState.class, State.class, StateC.class, serializerMap);

    // TODO: (4) use <key, value> pair serialization scheme instead.
    private NumberSerializer WORKFLOW_CODE = new NumberSerializer(new String[]{"workflowCode", "wc"}, WorkflowStateMapC.class, serializerMap, JsonParser.NumberType.INT);
    /**
     * The workflow code and its argument are stored as fields of WorkflowStateMapC itself.
     */
    private StringSerializer WORKFLOW_CODE_ARG = new StringSerializer(new String[]{"workflowCodeArgument", "wa"}, WorkflowStateMapC.class ,serializerMap);

    public WorkflowStateMapSerializer(String[] attributeNames, Class sourceClass, SerializerMap serializerMap){

        super(attributeNames, serializerMap);
        // Getter and setter are looked up on the owning class for a WorkflowStateMap-typed
        // property.
        super.generateGetterAndSetter(sourceClass, WorkflowStateMap.class);
        this.sourceClass = sourceClass;
    }
    /**
     * The concrete map depends on the owning class: request and quote owners get their own
     * dependent factory method, all others a plain map.
     */
    protected Object createNewInstance() {
        // The match is on the exact class, so a subclass of RequestC or QuoteC gets the plain map.
        if(RequestC.class.equals(sourceClass)){
            return WorkflowFactory.newRequestWorkflowStateMapDependent();
        }
        if(QuoteC.class.equals(sourceClass)){
            return WorkflowFactory.newQuoteWorkflowStateMapDependent();
        }
        return WorkflowFactory.newWorkflowStateMap();
    }
}
