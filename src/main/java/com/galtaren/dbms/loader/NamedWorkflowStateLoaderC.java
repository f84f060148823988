package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.workflow.NamedWorkflowState;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateClassification;

import java.util.HashMap;
import java.util.Vector;

/**
 * The NamedWorkflowStateLoaderC class loads named workflow states from
 * a file and inserts them into the database. A named workflow state
 * keeps track of the status of key workflow objects. You can even create
 * your own states by loading them with the NamedWorkflowStateLoaderC.
 */

public class NamedWorkflowStateLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 NamedWorkflowState Loader";
	public static final String NAME_KEY = "Name";

	private HashMap clsfs;

	/**
	 * Constructor.
	 */
	public NamedWorkflowStateLoaderC()
	{
		super( NAME );
	}

	/**
	 * Classifications are cached before the file is read, so rows can refer to them by short name.
	 */
	public boolean load( String aFileName )
	{
		boolean passed = true;

		startTransaction();

		passed &= loadClassifications();
		passed &= loadNamedWorkflowStates4_0(aFileName);

		endTransaction( passed );

		return passed;
	} // load

     public boolean loadNamedWorkflowStates4_0( String aFileName )
     {
	     return loadNewObjects( "NamedWorkflowState", aFileName,
		     "loadNamedWorkflowStates" );
     } // loadNamedWorkflowStates4_0

     /**
      * It returns null when the Name key is absent or when any step throws.
      */
     public Object loadNamedWorkflowStates( HashMap props )
     {
	     NamedWorkflowState stateObj = null;
	     String shortName = (String)props.get( NAME_KEY );
	     String clsf = (String)props.get( "Classification" );
	     
	     try {
		     if( shortName != null ) {
			     stateObj = WorkflowFactory.newNamedWorkflowState();
			     stateObj = (NamedWorkflowState)getTransaction().registerObject( stateObj );

			     setEntityAttributes( stateObj, props );
			     // Set after setEntityAttributes, so the Name key decides the state's name.
			     stateObj.setName(shortName);

			     // A missing or unknown Classification leaves the classification unset without
			     // rejecting the row.
			     WorkflowStateClassification clsfE = (WorkflowStateClassification)clsfs.get(clsf);
			     if (clsfE != null) stateObj.setClassification(clsfE);
		     } // if valid shortName
	     } // try
	     catch( Exception e ) {
		     logError( "Error loading workflow states", e );
		     stateObj = null;
	     } // catch

	     return stateObj;
     } // loadNamedWorkflowStates
     
   protected boolean loadClassifications()
   {
	   // Keyed by short name; a later duplicate short name replaces an earlier one.
	   clsfs = new HashMap();
	   Vector objs = getTransaction().readAllObjects(WorkflowStateClassification.class);
	   for (int i = 0; i < objs.size(); i++) {
		   NamedEntity ne = (NamedEntity)objs.elementAt(i);
		   clsfs.put(ne.getShortName(), ne);
	   } // for
	   return true;
   } // loadClassifications


	/**
	 * Starts the NamedWorkflowStateLoader.
	 */
	public static void main( String[] args )
	{
		NamedWorkflowStateLoaderC loader = new NamedWorkflowStateLoaderC();
		try
		{
			loader.setOptions( args );
			loader.run();
		} // try
		catch( Exception e )
		{
			loader.logError( "Error loading workflow states", e );
		} // catch
	} // main
} // NamedWorkflowStateLoaderC
