package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Loader that gives every organization without a workflow state map a new
 * one in the "Approved" state.
 */

public class MigrateWorkflowStateMapLoaderC extends FileLoaderC implements
		DataLoader {
	public static final String NAME = "Integral5 WorkflowStateMap Loader";

	public static final String NAME_KEY = "Name";

	private HashMap states;

	private HashMap organizations;

	/**
	 * Creates a new MigrateWorkflowStateMapLoaderC object.
	 */
	public MigrateWorkflowStateMapLoaderC() {
		super(NAME);
	}

	/**
	 * File processing entry point. Migrates the organizations' workflow state
	 * maps and then processes the specified file.
	 *
	 * @param aFileName the file to read.
	 * @return <code>true</code> on successful processing and
	 *         <code>false</code> on failure.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		// Organizations and states must be cached before the migration step, which reads both
		// maps.
		passed &= loadOrganizations();
		passed &= loadStates();
		// The migration does the real work; the file pass afterwards returns null for every
		// record.
		passed &= loadwofkflowstatemapids();
		passed &= loadWorkflowStateMaps4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	protected boolean loadOrganizations() {
		organizations = new HashMap();
		Vector objs = getTransaction().readAllObjects(Organization.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			organizations.put(ne.getShortName(), ne);
		}
		return true;
	}

	protected boolean loadStates() {
		states = new HashMap();
		Vector objs = getTransaction().readAllObjects(State.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			states.put(ne.getShortName(), ne);
		}
		return true;
	}

	protected boolean loadwofkflowstatemapids() {
		log.info("****MigrateWorkflowStateMapsC(): load Workflowstate Maps Ids=");
        try {
            Collection orgs = organizations.values();
			Organization org1;
			for (Iterator orgsIter = orgs.iterator(); orgsIter.hasNext();) {
				org1 = (Organization) orgsIter.next();
				log
						.info("****MigrateWorkflowStateMapsC(): check organization="
								+ org1.getShortName());
				// Only organizations without a map are changed, so running the loader again leaves
				// already-migrated ones alone.
				if (org1.getWorkflowStateMap() == null) {
					// The organization is registered before it is modified, so the new map
					// assignment is tracked by the transaction.
					org1 = (Organization) getTransaction()
							.registerObject(org1);
					WorkflowStateMap stateMap = WorkflowFactory
							.newWorkflowStateMap();
					stateMap = (WorkflowStateMap) getTransaction()
							.registerObject(stateMap);
					stateMap.setNamespace(org1.getNamespace());
					// A state with short name "Approved" must exist; otherwise a null is
					// registered. An error at any step fails the load, so no organization is
					// migrated.
					State state = (State) states.get("Approved");
					state = (State) getTransaction().registerObject(state);
					stateMap.setState(state);
					ChangeSet chgSet = WorkflowFactory.newChangeSet();
					chgSet = (ChangeSet) getTransaction()
							.registerObject(chgSet);
					// The change set and the state map both take the organization's namespace.
					chgSet.setNamespace(org1.getNamespace());
					stateMap.setChangeSet(chgSet);
					org1.setWorkflowStateMap(stateMap);
					log
							.info("****MigrateWorkflowStateMapsC(): migrate organization="
									+ org1.getShortName());
				}
			}
		} catch (Exception exception) {
			logError("Error loading workflow states", exception);
			return false;
		}
		return true;
	}

	public boolean loadWorkflowStateMaps4_0(String aFileName) {
		return loadNewObjects("WorkflowStateMap", aFileName,
				"loadWorkflowStateMaps");
	}

	public Object loadWorkflowStateMaps(HashMap aMap) {
		// Always returns null; records in the file create no objects.
		WorkflowStateMap stateObj = null;
		return stateObj;
	}

	/**
	 * Runs the loader with the given command-line options.
	 *
	 * @param args the database connection arguments
	 */
	public static void main(String[] args) {
		MigrateWorkflowStateMapLoaderC loader = new MigrateWorkflowStateMapLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading workflow states", e);
		}
	}
}
