/*
 * Finds or creates WorkflowStateClassification objects from a data file inside one transaction.
 * load first caches every existing classification by short name. It then hands the file to the
 * inherited loadNewObjects, naming loadWorkflowStateClassification as the step run for each
 * record. That step either reuses a cached match or makes a new object, registers it and copies
 * the named-entity attributes from the record onto it.
 */
package com.galtaren.dbms.loader;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateClassification;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WorkflowStateClassificationLoaderC extends FileLoaderC implements DataLoader {
	public static final String NAME = "Integral5 WorkflowState Classification Loader";

	/**
	 * This field stays null until loadWorkflowStateClassifications runs. If the per-record method
	 * ran before it, the map access would throw, and the catch would log the error and return
	 * null.
	 */
	private Map<String, WorkflowStateClassification> workflowStateClsfMap;

	public WorkflowStateClassificationLoaderC() {
		super(NAME);
	}

	@Override
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		passed = passed & loadWorkflowStateClassifications();
		passed = passed & loadWorkflowStateClassifications4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * Method which will find or create the WorkflowState Classification object identified by the properties passed in.
	 *
	 * @param props
	 *            The properties for the workflowStateClassification to load in
	 */
	public Object loadWorkflowStateClassification(HashMap props) {
		WorkflowStateClassification clsf = null;
		String shortName = (String) props.get("ShortName");
		try {
			// A record without ShortName is skipped and returns null.
			if (shortName != null) {
				// An existing short name is updated in place. New classifications are never put
				// into the map, though, so two records with the same new short name each create
				// their own object.
				if (workflowStateClsfMap.containsKey(shortName)) {
					clsf = workflowStateClsfMap.get(shortName);
				} else {
					clsf = WorkflowFactory.newWorkflowStateClassification();
				}
				clsf = (WorkflowStateClassification) getTransaction().registerObject(clsf);
				setNamedEntityAttributes(clsf, props);
			}
		} catch (Exception e) {
			logError("Error processing WorkflowStateClassification " + shortName, e);
			clsf = null;
		}
		return clsf;
	}

	public boolean loadWorkflowStateClassifications4_0(String aFileName) {
		return loadNewObjects("WorkflowState Classifications", aFileName, "loadWorkflowStateClassification");
	}

	public static void main(String[] args) {
		WorkflowStateClassificationLoaderC loader = new WorkflowStateClassificationLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e) {
			loader.logError("Error loading WorkflowState classifications", e);
		}
	}

	protected boolean loadWorkflowStateClassifications() {
		workflowStateClsfMap = new HashMap<String, WorkflowStateClassification>();
		Vector objs = getTransaction().readAllObjects(WorkflowStateClassification.class);
		for (int i = 0; i < objs.size(); i++) {
			WorkflowStateClassification ne = (WorkflowStateClassification) objs.elementAt(i);
			workflowStateClsfMap.put(ne.getShortName(), ne);
		}
		return true;
	}
}
