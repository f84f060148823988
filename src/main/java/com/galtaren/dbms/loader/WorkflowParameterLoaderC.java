/*
 * Creates WorkflowParameter rows from a data file in one transaction. load first maps every
 * WorkflowMethod by GUID and every Calculator by short name, then passes the file to the inherited
 * loadNewObjects, naming loadWorkflowParameter as the step run for each record. Each record gets a
 * new parameter that holds a new AttributeConstant built from the ConstantValue and ConstantClass
 * strings. The parameter is added to its parent method's parameter collection and points at a
 * second method chosen by ParameterMethodGUID. Methods created in the same run are not in the GUID
 * map, so both GUIDs only resolve to methods that existed when the transaction started.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.AttributeConstant;
import com.galtaren.rule.RuleFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowMethod;
import com.galtaren.workflow.WorkflowParameter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The WorkflowParameterLoaderC class is a utility used to populate the
 * tables with values for Workflow Parameters. See FileLoaderC class for details
 * on the command line arguments used to execute this class.
 *
 * @stereotype objectloader
 */
public class WorkflowParameterLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5 Workflow Parameter Loader";
    public static final String PARENT_METHOD_GUID_KEY = "ParentMethodGUID";
    public static final String PARAMETER_METHOD_GUID_KEY = "ParameterMethodGUID";
    public static final String PARAMETER_NAME_KEY = "ParameterName";
    public static final String SORT_ORDER_KEY = "SortOrder";
    public static final String PARAMETER_CALCULATOR_KEY = "ParameterCalculator";
    public static final String CONSTANT_VALUE_KEY = "ConstantValue";
    public static final String CONSTANT_CLASS_KEY = "ConstantClass";

    /**
     * Maps GUID to WorkflowMethod and serves both the parent lookup and the parameter-method
     * lookup. When GUIDs are duplicated, the last entry read wins.
     */
    private Map methods = new HashMap();
    private Map calculators = new HashMap();

    /**
     * Class constructor.
     */
    public WorkflowParameterLoaderC ()
    {
        super(NAME);
    }

    /**
     * Overrides inherited method.  Responsible for loading all workflow parameters
	 * found in the specified file.
     * @return boolean
     */
    @Override
    public boolean load(String aFileName){
    	boolean result = true;

    	startTransaction();

		// &= runs all three steps even after one fails. The two map builders return true on every
		// path shown, so the combined result passed to endTransaction depends on the file step.
		result &= loadWorkflowMethods();
		result &= loadCalculators();
		result &= loadWorkflowParameters(aFileName);

		endTransaction(result);
		return result;
    }

	protected boolean loadWorkflowMethods() {
		Vector objs = getTransaction().readAllObjects(WorkflowMethod.class);
		for (int i = 0; i < objs.size(); i++) {
			Entity entity = (Entity) objs.elementAt(i);
			methods.put(entity.getGUID(), entity);
		}
		return true;
	}

	protected boolean loadCalculators() {
		Vector objs = getTransaction().readAllObjects(Calculator.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			calculators.put(ne.getShortName(), ne);
		}
		return true;
	}

    public boolean loadWorkflowParameters(String aFileName) {
    	return loadNewObjects("Workflow Parameter", aFileName, "loadWorkflowParameter");
    }

    /**
     * Method which creates workflow parameter objects. The input properties correspond
     * to actual WorkflowParameter properties.
     *
     * @param props A list of properties of the Workflow Parameters
     */
    public Object loadWorkflowParameter(HashMap props)
    {
        WorkflowParameter parameter = null;

        String parentMethodGuid = (String) props.get(PARENT_METHOD_GUID_KEY);
        String parameterMethodGuid = (String) props.get(PARAMETER_METHOD_GUID_KEY);
        String parameterName = (String) props.get(PARAMETER_NAME_KEY);
        String parameterCalculatorName = (String) props.get(PARAMETER_CALCULATOR_KEY);
        String constantValueName = (String) props.get(CONSTANT_VALUE_KEY);
        String constantClassName = (String) props.get(CONSTANT_CLASS_KEY);
        String sortOrderString = (String) props.get(SORT_ORDER_KEY);

        try {
        	parameter = WorkflowFactory.newWorkflowParameter();
        	parameter = (WorkflowParameter) getTransaction().registerObject(parameter);

        	parameter.setParameterName(parameterName);

            // For example, "2" sets sort order 2 and an empty string leaves it unset. A value such
            // as "2.5" makes parseInt throw, and the catch logs the error and returns null for the
            // record.
            if (sortOrderString != null && !"".equalsIgnoreCase(sortOrderString)) {
            	int sortOrder = Integer.parseInt(sortOrderString);
            	parameter.setSortOrder(sortOrder);
            }

            // A constant is built for every record. When ConstantValue and ConstantClass are
            // absent, both of its fields are set to null.
            AttributeConstant constant = RuleFactory.newAttributeConstant();
            constant.setStringValue(constantValueName);
            constant.setValueClassName(constantClassName);
            parameter.setConstant(constant);

            WorkflowMethod parentMethod = (WorkflowMethod) methods.get(parentMethodGuid);
            // Only a known parent GUID links the parameter. The parent is registered before its
            // parameter collection is changed, and the link is then set on both sides.
            if(parentMethod != null) {
            	parentMethod = (WorkflowMethod) getTransaction().registerObject(parentMethod);
            	Collection parameters = parentMethod.getWorkflowParameters();
            	parameters.add(parameter);
            	parameter.setWorkflowMethod(parentMethod);
            }

            // Unlike the parent lookup, this has no null check, so a missing or unknown
            // ParameterMethodGUID calls setParameterMethod with null. This method is also assigned
            // without first being registered with the transaction.
            WorkflowMethod parameterMethod = (WorkflowMethod) methods.get(parameterMethodGuid);
            parameter.setParameterMethod(parameterMethod);
        }
        catch (Exception e) {
            // Any exception, including a NumberFormatException from SortOrder, ends this record
            // with a logged error and a null result.
            logError("Error loading workflow parameter", e);
            parameter = null;
        }
        return parameter;
    }

    /**
     * Executes this class to load workflow parameters.
     */
    public static void main(String[] args)
    {
    	WorkflowParameterLoaderC loader = new WorkflowParameterLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading workflow parameters", e);
        }
    }
}
