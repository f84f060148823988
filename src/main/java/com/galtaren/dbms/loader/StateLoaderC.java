package com.galtaren.dbms.loader;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateClassification;

import java.util.HashMap;
import java.util.Vector;

public class StateLoaderC extends FileLoaderC implements DataLoader {

	/**
	 * The name of this loader. Value is <b>"Integral5 State Loader"</b>.
	 **/
	public final static String NAME = "Integral5 State Loader";

	/**
	 * The HashMap used to hold persisted classifications so that they can be easily linked to the properties loaded from the file.
	 **/
	private HashMap<String, WorkflowStateClassification> clsfs;

	/**
	 * The HashMap used to hold persisted states so that they can be easily linked to the properties loaded from the file.
	 **/
	private HashMap<String, State> states;

	/**
	 * Constructs a new loader.
	 **/
	public StateLoaderC() {
		super(NAME);
	}

	/**
	 * Classifications and existing states are cached before the file is read, because each entry
	 * looks up both.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		passed &= loadClassifications();
		passed &= loadStates();
		passed &= loadStates4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	public boolean loadStates4_0(String aFileName) {
		// The per-entry method is found by the name "loadStates", so the overload that takes a
		// HashMap must keep that name.
		return loadNewObjects("State", aFileName, "loadStates");
	}

	public Object loadStates(HashMap props) {
		State stateObj = null;
		String shortName = (String) props.get("ShortName");
		String clsf = (String) props.get("Classification");

		try {
			// Entries without a ShortName return null without any error being logged.
			if (shortName != null) {
				// A state found by short name is updated; an unknown name creates a new state.
				stateObj = states.get(shortName);
				if (stateObj == null) {
					stateObj = WorkflowFactory.newState();
				}
				// New and existing states are both registered so that the changes below belong to
				// this transaction.
				stateObj = (State) getTransaction().registerObject(stateObj);
				setNamedEntityAttributes(stateObj, props);
				WorkflowStateClassification clsfE = clsfs.get(clsf);

				// An unknown or missing classification keeps the state's current classification.
				if (clsfE != null) {
					stateObj.setClassification(clsfE);
				}
			}
		} catch (Exception e) {
			logError("StateLoaderC.loadStates.ERROR : Error loading states", e);
			stateObj = null;
		}
		return stateObj;
	}

	protected boolean loadStates() {
		states = new HashMap();
		// read all objects from the database
		Vector objs = getTransaction().readAllObjects(State.class);

		for (int i = 0; i < objs.size(); i++) {
			State state = (State) objs.elementAt(i);
			states.put(state.getShortName(), state);
		}

		return true;
	}

	protected boolean loadClassifications() {
		clsfs = new HashMap();
		// read all objects from the database
		Vector objs = getTransaction().readAllObjects(WorkflowStateClassification.class);

		for (int i = 0; i < objs.size(); i++) {
			WorkflowStateClassification wsf = (WorkflowStateClassification) objs.elementAt(i);
			clsfs.put(wsf.getShortName(), wsf);
		}

		return true;
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 * 
	 */
	public static void main(String[] args) {
		StateLoaderC loader = new StateLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("StateLoaderC.main.ERROR : Error loading states", e);
		}
	}
}
