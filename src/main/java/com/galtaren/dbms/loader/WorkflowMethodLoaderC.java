package com.galtaren.dbms.loader;

import com.galtaren.persistence.Entity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.workflow.WorkflowAction;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowMethod;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The WorkflowMethodLoaderC class is a utility used to populate the
 * tables with values for Workflow Methods. See FileLoaderC class for details
 * on the command line arguments used to execute this class.
 *
 * @stereotype objectloader
 */
public class WorkflowMethodLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5 Workflow Method Loader";
    public static final String GUID_KEY = "GUID";
    public static final String ACTION_GUID_KEY = "ActionGUID";
    public static final String OBJECT_NAME_KEY = "ObjectName";
    public static final String METHOD_NAME_KEY = "MethodName";
    public static final String SORT_ORDER_KEY = "SortOrder";
    public static final String IS_EJB_KEY = "IsEjb";
    public static final String RESULT_PROPERTY_KEY = "ResultProperty";

    private Map actions = new HashMap();

    /**
     * Class constructor.
     */
    public WorkflowMethodLoaderC ()
    {
        super(NAME);
    }

    /**
     * Overrides inherited method.  Responsible for loading all workflow methods
	 * found in the specified file.
     * @return boolean
     */
    @Override
    public boolean load(String aFileName){
    	boolean result = true;

    	startTransaction();

		// Actions are cached before the file so each method can find its parent by ActionGUID.
		result &= loadWorkflowActions();
		result &= loadWorkflowMethods(aFileName);

		endTransaction(result);
		return result;
    }

	/**
	 * Actions are keyed by GUID rather than short name because method rows refer to them by
	 * ActionGUID.
	 */
	protected boolean loadWorkflowActions() {
		Vector objs = getTransaction().readAllObjects(WorkflowAction.class);
		for (int i = 0; i < objs.size(); i++) {
			Entity entity = (Entity) objs.elementAt(i);
			actions.put(entity.getGUID(), entity);
		}
		return true;
	}

    public boolean loadWorkflowMethods(String aFileName) {
    	return loadNewObjects("Workflow Method", aFileName, "loadWorkflowMethod");
    }

    /**
     * Method which creates workflow method objects. The input properties correspond
     * to actual WorkflowMethod properties.
     *
     * @param props A list of properties of the Workflow Methods
     */
    public Object loadWorkflowMethod(HashMap props)
    {
        WorkflowMethod method = null;

        String guid = (String) props.get(GUID_KEY);
        String actionGuid = (String) props.get(ACTION_GUID_KEY);
        String objectName = (String) props.get(OBJECT_NAME_KEY);
        String methodName = (String) props.get(METHOD_NAME_KEY);
        String sortOrderString = (String) props.get(SORT_ORDER_KEY);
        String isEjbString = (String) props.get(IS_EJB_KEY);
        String resultProperty = (String) props.get(RESULT_PROPERTY_KEY);

        try {
            // create new method
            method = WorkflowFactory.newWorkflowMethod();
            method = (WorkflowMethod) getTransaction().registerObject(method);

            method.setGUID(guid);
            method.setObjectName(objectName);
            method.setMethodName(methodName);
            method.setResultProperty(resultProperty);

            if (sortOrderString != null && !"".equalsIgnoreCase(sortOrderString)) {
            	int sortOrder = Integer.parseInt(sortOrderString);
            	method.setSortOrder(sortOrder);
            }

            // Boolean.valueOf yields true only for "true" in any case; any other non-empty text
            // sets false.
            if (isEjbString != null && !"".equalsIgnoreCase(isEjbString)) {
            	boolean isEjb = Boolean.valueOf(isEjbString);
            	method.setEjb(isEjb);
            }

            WorkflowAction action = (WorkflowAction) actions.get(actionGuid);
            if (action != null) {
                // The action is registered first so adding to its methods collection is tracked;
                // the link is set on both sides.
                action = (WorkflowAction) getTransaction().registerObject(action);
                Collection methods = action.getWorkflowMethods();
                methods.add(method);
                method.setAction(action);
            }

        }
        catch (Exception e) {
            // Errors, including a bad SortOrder, are logged and the row yields null.
            logError("Error loading workflow method", e);
            method = null;
        }
        return method;
    }

    /**
     * Executes this class to load workflow methods.
     */
    public static void main(String[] args)
    {
    	WorkflowMethodLoaderC loader = new WorkflowMethodLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading workflow methods", e);
        }
    }
}
