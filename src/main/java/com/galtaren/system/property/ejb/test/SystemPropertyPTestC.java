/*
 * Drives EclipseLink sessions and units of work to add, change and deactivate one system property
 * named SingleAddTest, and to add, rename and deactivate one virtual server type. Most outcomes
 * are logged rather than asserted. The tests depend on order: modify and delete look up the
 * property that the add test created, the modify-type test looks up the short name the add-type
 * test used, and the inactivate test looks up the renamed short name. The print helpers run read
 * queries and log each row's fields, and getDBSession caches one session in the sess field for the
 * methods that call it.
 */
package com.galtaren.system.property.ejb.test;

import com.galtaren.audit.AuditFactory;
import com.galtaren.finance.config.Finance;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.property.PropertyFactory;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.SystemPropertyMetaDataC;
import com.galtaren.system.property.audit.SystemPropertyAudit;
import com.galtaren.system.property.ejb.SystemPropertyServiceC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerType;
import com.galtaren.system.server.VirtualServerTypeC;
import com.galtaren.test.PTestCaseC;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class SystemPropertyPTestC extends PTestCaseC {
public SystemPropertyPTestC(String aName) {
	super(aName);
}
/**
 * The logger is obtained for SystemPropertyC, not for this class, so this test's output appears
 * under that logger's category.
 */
Log log = LogFactory.getLog(SystemPropertyC.class);
/**
 * Starts null and is filled lazily by getDBSession.
 */
Session sess = null;

/**
 * Returns the cached session when there is one. If PersistenceException is thrown, the trace is
 * printed, sess stays null and null is returned, so the next call tries to create a session again.
 */
private Session getDBSession(){
	if(sess != null){
		return sess;
	}
	try {		
		sess = PersistenceFactory.newSession();
	} catch (PersistenceException e) {
		e.printStackTrace();
	}
	return sess;
}

public void testIDCMBeanDBPropertyLoading(){
	log.info("SystemPropertyPTestC:testIDCMBeanDBPropertyLoading: START");		
	try{	
		// No assertion is made on the loaded values. This test fails only if one of these calls
		// throws.
		Finance finProp = new Finance();
		finProp.readProperties();
		finProp.printProperties();
		log.info("PRINTING ALL COLLECTED DB PROPERTIES VALID FOR THIS VIRTUAL SERVER");
	}catch (Exception e) {
		log.error("Exception in SystemPropertyPTestC:testIDCMBeanDBPropertyLoading", e);
		e.printStackTrace();	
		fail();	
	}			
	log.info("SystemPropertyPTestC:testIDCMBeanDBPropertyLoading: END");			
}

public void testFindAllProperties(){
	log.info("SystemPropertyPTestC:testFindAllProperties - START");		
	try{	
		// The instance is built and dropped at once, so only its constructor's effects matter
		// here.
		new SystemPropertyServiceC();
		
		// Three separate reads are logged in turn: global-only, server-group and local virtual
		// server properties, each as its own block.
		Collection coll = IdcMBeanC.getGlobalOnlyDBProperties();
		log.info("SystemPropertyPTestC:testFindAllProperties: LIST GLOBAL ONLY Props-");		
		printCollectionValues(coll);	
		
		
		coll = IdcMBeanC.getGlobalserverGroupDBProperties();
		log.info("SystemPropertyPTestC:testFindAllProperties: LIST VIRTUAL SERVER GROUP PROPs -");		
		printCollectionValues(coll);	
		
		
		coll = IdcMBeanC.getLocalVirtualServerDBProperties();
		log.info("SystemPropertyPTestC:testFindAllProperties: LIST LOCAL SERVER Props -");		
		printCollectionValues(coll);	
	}catch (Exception e) {
		log.error("Exception in SystemPropertyPTestC:testFindAllOnlyGlobalProperties", e);
		e.printStackTrace();	
	}			
	log.info("SystemPropertyPTestC:testFindAllProperties - END");			
}

/**
 * Every element must be a SystemPropertyC, or the cast throws. The metadata line is logged only
 * when metadata is attached. An empty collection logs just the header and the tilde separator.
 */
private void printCollectionValues(Collection coll){
	log.info("PRINTING DB PROPERTIES");
	Iterator iter = coll.iterator();
	while (iter.hasNext()) {
		SystemPropertyC systemProperty = (SystemPropertyC) iter.next();
		log.info("SystemPropertyPTestC:printCollectionValues: Property Name " + systemProperty.getShortName() +
				" Property value " + systemProperty.getValue());
		SystemPropertyMetaDataC spmd = systemProperty.getSystemPropertyMetaData();
		if(spmd != null){
		log.info("SystemPropertyPTestC:printCollectionValues: Property META DATA VALUES For proeprty " + spmd.getShortName() + " ->" +
		"~desc~" + spmd.getDescription() +
		"~req rest~" + spmd.getRequiresRestart() + 
		"~serv type~" + spmd.getServerType() + 
		"~validation info ~" + spmd.getValidationInfo() +
		"~ valid values~" + spmd.getValidValues() +
		"~ DEFAULT value~" + spmd.getDefaultValue());
		}
		
	}
	log.info("~~~~~~~~~~~~~~~~~~");
}
	/**
	 * Keys are cast to String and values to SystemPropertyC. Each value is looked up by its key.
	 */
	private void printPropertyValues(Properties prop){
		log.info("PRINTING DB PROPERTIES");
		Enumeration keyEnum = prop.keys();
		while (keyEnum.hasMoreElements()) {
			String key = (String) keyEnum.nextElement();
			SystemPropertyC systemProperty = (SystemPropertyC) prop.get(key);
			log.info("SystemPropertyPTestC:printPropertyValues: Property Name " + systemProperty.getShortName() +
					" Property value " + systemProperty.getValue());
			SystemPropertyMetaDataC spmd = systemProperty.getSystemPropertyMetaData();
			if(spmd != null){
			log.info("SystemPropertyPTestC:printCollectionValues: Property META DATA VALUES For proeprty " + spmd.getShortName() + " ->" +
			"~desc~" + spmd.getDescription() +
			"~req rest~" + spmd.getRequiresRestart() + 
			"~serv type~" + spmd.getServerType() + 
			"~validation info ~" + spmd.getValidationInfo() +
			"~ valid values~" + spmd.getValidValues() +
			"~ DEFAULT value~" + spmd.getDefaultValue());
			}
			
		}
		log.info("~~~~~~~~~~~~~~~~~~");		
	}	

public void testAddProperty(){
	log("SystemPropertyPTestC:testAddProperty - START");
	try{
		log.info("SystemPropertyPTestC:testAddProperty : ADD PROPERTY - START");
		log.info("SystemPropertyPTestC:testAddProperty : NOTE THAT aboutToInsert method SHOULD GET CALLED IN SystemPropertyC CLASS");		
		
		ServerMBean smb = ConfigurationFactory.getServerMBean();
		SystemPropertyC sp = (SystemPropertyC) PropertyFactory.newProperty();
		SystemPropertyServiceC spsc = new SystemPropertyServiceC();
		
		Collection coll = IdcMBeanC.getLocalVirtualServerDBProperties();
		log.info("INITIAL PROPERTIES -for VIRTUAl SERVER " + smb.getVirtualServerName() + " BEFORE ADD OPERATION");		
		printCollectionValues(coll);
		

		// This local variable shadows the field, but getDBSession still stores the session it
		// creates in the field.
		Session sess = getDBSession();
		UnitOfWork uow = sess.acquireUnitOfWork();

		// Removes any SingleAddTest left by an earlier run, so the insert below does not collide
		// with it. The metadata is deleted along with the property. commitAndResume writes these
		// deletes and keeps the same unit of work open for the add. The one-second sleep follows
		// that commit.
		SystemPropertyC spOld = getTestSystemProperty(sess);
		if(spOld != null ){
			log.info("Test System property *SingleAddTest* already exists - let us delete it before running add test");
			uow.deleteObject(spOld.getSystemPropertyMetaData());
			uow.deleteObject(spOld);
			uow.commitAndResume();
			Thread.sleep(1000);
			log.info("Test System property *SingleAddTest* Deleted - now resuming with add test");			
		}
		

		// The virtual server is resolved from the server MBean's name, so the new LOCAL-scoped
		// property is attached to the server this test runs on.
		VirtualServer vs = spsc.getVirtualServerForShortName(smb.getVirtualServerName());
		
		sp.setShortName("SingleAddTest");
		sp.setLongName("Single Add Test");
		sp.setDescription("Single Add Test Desc");
		sp.setValue("SING TESTVAL");
		sp.setScope("LOCAL");
		sp.setVirtualServer(vs);
		sp.setServerGroup(smb.getVirtualServerGroupName());	
		SystemPropertyMetaDataC spmd = new SystemPropertyMetaDataC();
		spmd.setShortName(sp.getShortName());
		spmd.setDescription("Single Add Test SPMD Desc");
		spmd.setServerType("WL");
		spmd.setRequiresRestart("NO");
		spmd.setValidationInfo("XXXXXX");
		spmd.setValidValues("No;YES;MAYBE");
		spmd.setDefaultValue("DEFAULT_NO_YES");
		
		
		// registerObject returns working copies, and only changes made on those copies are
		// tracked. Linking spReg to spmdReg, rather than sp to spmd, makes the commit store the
		// relationship.
		SystemPropertyMetaDataC spmdReg = (SystemPropertyMetaDataC) uow.registerObject(spmd);
		
		SystemPropertyC spReg = (SystemPropertyC) uow.registerObject(sp);
		spReg.setSystemPropertyMetaData(spmdReg);
		
		// The audit records a null initial value and the new value as its final value. It is
		// registered in the same unit of work, so it is committed together with the property. No
		// property link is set on it here.
		SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
		spa.setInitialValue(null);
		spa.setFinalValue((String) sp.getValue());
		spa.setTypeOfChange("AddProperty");		
		spa.setReasonForChange("Add new property");
		spa.setType("SystemProperty");
		uow.registerObject(spa);
		
		// Inserts the metadata, property and audit together. The reload below should then list
		// SingleAddTest.
		uow.commit();
		coll = IdcMBeanC.getLocalVirtualServerDBProperties();
		log.info("FINAL PROPERTIES - for VIRTUAl SERVER " + smb.getVirtualServerName() + " AFTER ADD OPERATION - Notice new property SingleAddTest");		
		printCollectionValues(coll);		
		
		log.info("Print Audit Entries for this systme property");
		// Audits are selected by equality with sp, the object built above, not the registered
		// copy.
		printAuditEntriesForProperty(sess,sp);
		
		log.info("SystemPropertyPTestC:testAddProperty: ADD PROPERTY - END  ");
		
				
		
		}catch (Exception e) {
			e.printStackTrace();	
		}	
		log("SystemPropertyPTestC:testAddProperty - END");
	}

public void testModifyProperty(){
	log.info("SystemPropertyPTestC:testModifyProperty : MODIFY PROPERTY - START");
	log.info("SystemPropertyPTestC:testModifyProperty : NOTE THAT aboutToUpdate method SHOULD GET CALLED IN SystemPropertyC CLASS ");
	ServerMBean smb = ConfigurationFactory.getServerMBean();
	new SystemPropertyServiceC();
	
	Collection coll = IdcMBeanC.getLocalVirtualServerDBProperties();
	log.info("INITIAL PROPERTIES -for VIRTUAl SERVER " + smb.getVirtualServerName() + " BEFORE MODIFY OPERATION");		
	printCollectionValues(coll);	
	
	// A fresh session is opened here instead of the cached one. The 30 ms pause comes right after
	// it.
	Session sess = null;
	
	try{
		sess = PersistenceFactory.newSession();
		Thread.sleep(30);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	// Selects every SystemPropertyC whose shortName is SingleAddTest. With zero matches the loop
	// is skipped, and only the before and after listings are logged.
	ReadAllQuery raq = new ReadAllQuery();
	raq.setReferenceClass(SystemPropertyC.class);
	ExpressionBuilder aBuilder = new ExpressionBuilder();
	Expression exp = aBuilder.get("shortName").equal("SingleAddTest");
	raq.setSelectionCriteria(exp);
	
	Collection spColl = (Collection)sess.executeQuery(raq);
	Iterator iter = spColl.iterator();

	while(iter.hasNext())
	{
		log.info("Iterator has values!!!! Found object with shortname - SingleAddTest to modify");
		SystemPropertyC sp = (SystemPropertyC) iter.next();
		// The old value is read before any change so the audit can store it as the initial value.
		String initialValue = (String)sp.getValue();
		// Each matched row gets its own unit of work, which is committed before the next row is
		// read.
		UnitOfWork uow = sess.acquireUnitOfWork();
		SystemPropertyC modSp = (SystemPropertyC)uow.registerObject(sp);
		modSp.setDescription("Modified Multi Desc");
		modSp.setValue("SING TESTVAL MODI");
		
		// The metadata is registered separately so that its description change is tracked and
		// written by the same commit.
		SystemPropertyMetaDataC spmdMod = (SystemPropertyMetaDataC)uow.registerObject(modSp.getSystemPropertyMetaData());
		spmdMod.setDescription("SING TESTVAL SPMD MODI");
		
		// Records old and new values with type ModifyProperty, committed alongside the change.
		SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
		spa.setInitialValue(initialValue);
		spa.setFinalValue((String) modSp.getValue());
		spa.setTypeOfChange("ModifyProperty");		
		spa.setReasonForChange("Modified property for test case"); 
		spa.setType("SystemProperty");
		uow.registerObject(spa);

		
		uow.commit();
	}
	
	coll = IdcMBeanC.getLocalVirtualServerDBProperties();
	log.info("FINAL PROPERTIES -for VIRTUAl SERVER " + smb.getVirtualServerName() + " AFTER MODIFY OPERATION - (Notice the changed value of SingleAddTest Property)");		
	printCollectionValues(coll);	
	log.info("SystemPropertyPTestC:testModifyProperty: MODIFY PROPERTY - END  ");
}

public void testRefreshProperties(){
	log.info("SystemPropertyPTestC:testRefreshProperties - REFRESH PROPERTIES -  START");		
	log.info("SystemPropertyPTestC:testRefreshProperties : NOTE THAT postRefresh method SHOULD GET CALLED IN SystemPropertyC CLASS for each property in DB");
	try{
		// The reference class is loaded by name, and only rows with status 'A' are selected. Rows
		// deactivated with 'P' by the delete test are excluded. refreshIdentityMapResult makes
		// each row read overwrite any cached copy of that object instead of returning the cached
		// one.
		Class pc = Class.forName("com.galtaren.system.property.SystemPropertyC");
		ReadAllQuery raq = new ReadAllQuery();
		raq.setReferenceClass(pc);
		raq.setSelectionCriteria((new ExpressionBuilder()).get("status").equal('A'));
		// Reads in pages of 500 rows rather than loading every match at once.
		raq.useCursoredStream(500,500);
		raq.refreshIdentityMapResult();
		
		Session xact = PersistenceFactory.newSession();
		
		int num=0;
		int total=0;		
		CursoredStream cursor = (CursoredStream)xact.executeQuery(raq);
		// read through the cursor, releasing the rows already read every 500 objects
		while(!cursor.atEnd()){
			cursor.read();
			num++;
			total++;
			// num counts rows since the last release, and total counts all rows. For 1234 rows,
			// releasePrevious runs after row 500 and after row 1000, num ends at 234 and total at
			// 1234.
			if(num==500){
				num=0;
				this.log.info("### releasing cursor");
				cursor.releasePrevious();
			}
		}
		// Closing releases the cursor's database resources once every row is read.
		cursor.close();

			log.info("#### refreshing all objects of class com.galtaren.system.property.SystemPropertyC" + " refreshed objects: "+total);
	
	}catch(Exception e1){
		log.info("#### error when refreshing all objects of class com.galtaren.system.property.SystemPropertyC"+": "+e1);
	}
	log.info("SystemPropertyPTestC:testRefreshProperties - END");				
}

public void testDeleteSystemProperty(){
	log.info("SystemPropertyPTestC:testDeleteSystemProeprty - DELETE PROPERTY - START");
	ServerMBean smb = ConfigurationFactory.getServerMBean();
	new SystemPropertyServiceC();
	
	Collection coll = IdcMBeanC.getLocalVirtualServerDBProperties();
	log.info("INITIAL PROPERTIES -for VIRTUAl SERVER " + smb.getVirtualServerName() + " BEFORE DELETE OPERATION");		
	printCollectionValues(coll);	
	
	Session sess = null;
	
	try{
		// Like the modify test, this opens its own session instead of the cached one.
		sess = PersistenceFactory.newSession();
		Thread.sleep(30);
	} catch (Exception e) {
		e.printStackTrace();
	}	
	ReadAllQuery raq = new ReadAllQuery();
	raq.setReferenceClass(SystemPropertyC.class);
	ExpressionBuilder aBuilder = new ExpressionBuilder();
	Expression exp = aBuilder.get("shortName").equal("SingleAddTest");
	raq.setSelectionCriteria(exp);
	
	Collection spColl = (Collection)sess.executeQuery(raq);
	Iterator iter = spColl.iterator();
	
	// One unit of work is acquired before the loop, and the loop commits it.
	UnitOfWork uow = sess.acquireUnitOfWork();
	
	while(iter.hasNext())
	{
		log.info("Iterator has values!!!!");
		SystemPropertyC sp = (SystemPropertyC) iter.next();
		sp.getSystemPropertyMetaData();
		// The delete audit sets no initial or final value, only the change type, reason and type.
		SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
		spa.setTypeOfChange("DeleteProperty");	
		spa.setReasonForChange("Deleted / Deactivated property for test case");		
		spa.setType("SystemProperty");
		uow.registerObject(spa);		
		
		SystemPropertyC spReg = (SystemPropertyC)uow.registerObject(sp);
		// Sets status 'P' on the registered copy instead of deleting the row, so the property
		// stays stored with a changed status.
		spReg.setStatus('P');
		
		
		uow.commit();
		log.info("AUDIT ENTRIES FOR SYSTEM PROPERTY ADD/ MODIFY / DELETE - ALL TOGETHER - AS FOLLOWS ->");		
		// Logs every audit whose systemProperty matches sp, which can include the add, modify and
		// delete entries written by the earlier tests.
		printAuditEntriesForProperty(sess,sp);							
	}		
	
		coll = IdcMBeanC.getLocalVirtualServerDBProperties();
		log.info("FINAL PROPERTIES -for VIRTUAl SERVER " + smb.getVirtualServerName() + " AFTER DELETE OPERATION");		
		printCollectionValues(coll);	
		
}

public void testAddVirtualServerType(){
	log("SystemPropertyPTestC:testAddVirtualServerType - START");
	try{
		log.info("SystemPropertyPTestC:testAddVirtualServerType : ADD VIRTUAL SERVER TYPE - START");
		Session sess = getDBSession();
		log.info("INITIAL  VIRTUAl SERVER TYPES BEFORE ADD OPERATION");		
		printVirtualServerTypes(sess);
		// Created with status 'A'. testModifyVirtualServerType later looks it up by this exact
		// short name.
		VirtualServerType vst = new VirtualServerTypeC();

		vst.setShortName("ShortNTESTVIRTUALSERVERTYPE");
		vst.setLongName("LongNAMeTESTVIRTUALSERVERTYPE");
		vst.setDescription("DescTESTVIRTUALSERVERTYPE");
		vst.setReadingsName("ReadNAmeTESTVIRTSERVTYPE");
		vst.setStatus('A');
		UnitOfWork uow = sess.acquireUnitOfWork();
		uow.registerObject(vst);
		
		uow.commit();		
		
		log.info("FINAL VIRTUAl SERVER TYPEES AFTER ADD OPERATION - Notice new added serverType - ShortNTESTVIRTUALSERVERTYPE");		
		printVirtualServerTypes(sess);
		
		log.info("SystemPropertyPTestC:testAddVirtualServerType: ADD SERVER TYPE - END  ");		
				
	}catch (Exception e) {
		e.printStackTrace();	
	}	
	log("SystemPropertyPTestC:testAddVirtualServerType - END");
}

public void testModifyVirtualServerType(){
	log("SystemPropertyPTestC:testModifyVirtualServerType - START");
	try{
		log.info("SystemPropertyPTestC:testModifyVirtualServerType : MODIFY VIRTUAL SERVER TYPE - START");
		Session sess = getDBSession();
		log.info("INITIAL  VIRTUAl SERVER TYPES BEFORE MODIFY OPERATION");		
		printVirtualServerTypes(sess);		
		
		// Returns null if testAddVirtualServerType has not stored this short name.
		VirtualServerType vst = getVirtualServerTypeForShortName(sess,"ShortNTESTVIRTUALSERVERTYPE");
		
		UnitOfWork uow = sess.acquireUnitOfWork();
		VirtualServerType vst1 = (VirtualServerType)uow.registerObject(vst);
		
		// The short name itself changes, so testInactivateVirtualServerType must look up the new
		// value.
		vst1.setShortName("ShortNTESTVIRTSERTYPEMODI");
		vst1.setLongName("LongNAMeTESTVIRTUALSERVERTYPE MODI");
		vst1.setDescription("DescTESTVIRTUALSERVERTYPE MODI");
		vst1.setReadingsName("ReadNAmeTESTVISERVTYMODI");
		
		uow.commit();
		
		log.info("FINAL VIRTUAl SERVER TYPEES AFTER MODIFY OPERATION - Notice modified serverType - ShortNTESTVIRTSERTYPEMODI");		
		printVirtualServerTypes(sess);
		
		log.info("SystemPropertyPTestC:testAddProperty: ADD PROPERTY - END  ");		
				
	}catch (Exception e) {
		e.printStackTrace();	
	}	
	log("SystemPropertyPTestC:testModifyVirtualServerType - END");
}

public void testInactivateVirtualServerType(){
	log.info("SystemPropertyPTestC:testInactivateVirtualServerType - INACTIVATE SERVER TYPE - START");
	// This method has no try block, so any exception from the session or query propagates and
	// fails the test.
	Session sess = getDBSession();
	
	printVirtualServerTypes(sess);							

	// Depends on the rename done in testModifyVirtualServerType.
	VirtualServerType vst = getVirtualServerTypeForShortName(sess,"ShortNTESTVIRTSERTYPEMODI");
	
	UnitOfWork uow = sess.acquireUnitOfWork();
	VirtualServerType vst1 = (VirtualServerType)uow.registerObject(vst);

	// 'P' is the same status the delete test uses for properties. The row is kept and only its
	// status changes.
	vst1.setStatus('P');
	uow.commit();

	log.info("FINAL VIRTUAl SERVER Types AFTER INACTIVATE OPERATION - Check the status");		
	printVirtualServerTypes(sess);			
}

/**
 * Reads every VirtualServerTypeC regardless of status, so inactivated types are still listed, with
 * their status shown.
 */
private void printVirtualServerTypes(Session sess){
	ReadAllQuery raq = new ReadAllQuery(VirtualServerTypeC.class);
	Collection coll = (Collection)sess.executeQuery(raq);
	Iterator iter = coll.iterator();
	while(iter.hasNext()){
		VirtualServerType vst = (VirtualServerType) iter.next();
		log.info("Virtual Server Type - ShortNAme->" + vst.getShortName() + 
				 "~LongName->" + vst.getLongName() +
				 "" + "~Description->" + vst.getDescription() +
				 "~ReadingsNAme->" + vst.getReadingsName() + 
				 "~Status->" + vst.getStatus());															

	}
}
private void printAuditEntriesForProperty(Session sess, SystemPropertyC sp){
	ReadAllQuery raq = new ReadAllQuery(SystemPropertyAudit.class);
	ExpressionBuilder eb = new ExpressionBuilder();
	// Compares the audit's systemProperty relationship with sp, so only audits linked to that
	// property are returned.
	Expression exp = eb.get("systemProperty").equal(sp);
	raq.setSelectionCriteria(exp);
	Collection coll =  (Collection)sess.executeQuery(raq);	
	
	Iterator iter = coll.iterator();
	while(iter.hasNext()){
		SystemPropertyAudit spa = (SystemPropertyAudit) iter.next();								
		log.info(spa.toString());																
	}	
}

/**
 * Scans every match and keeps the last one. Returns null when none match, which testAddProperty
 * uses to skip cleanup.
 */
private SystemPropertyC getTestSystemProperty(Session sess){
	SystemPropertyC sp = null;
	ReadAllQuery raq = new ReadAllQuery();
	raq.setReferenceClass(SystemPropertyC.class);
	ExpressionBuilder aBuilder = new ExpressionBuilder();
	Expression exp = aBuilder.get("shortName").equal("SingleAddTest");
	raq.setSelectionCriteria(exp);
	
	Collection spColl = (Collection)sess.executeQuery(raq);
	Iterator iter = spColl.iterator();

	while(iter.hasNext())
	{
		sp = (SystemPropertyC) iter.next();		
	}
	
	return sp;
	
}
/**
 * Same last-match rule: with duplicate short names the final row read wins, and with none the
 * result is null.
 */
private VirtualServerType getVirtualServerTypeForShortName(Session sess, String shortName){
	ReadAllQuery raq = new ReadAllQuery(VirtualServerTypeC.class);
	ExpressionBuilder eb = new ExpressionBuilder();
	Expression vstExp = eb.get("shortName").equal(shortName);
	raq.setSelectionCriteria(vstExp);
	Collection vstColl =  (Collection)sess.executeQuery(raq);	
	Iterator iter = vstColl.iterator();
	VirtualServerType vst = null;
	while(iter.hasNext()){
	   vst = (VirtualServerType) iter.next();
	}			
	
	return vst;
	
}

}
