package com.galtaren.persistence.project;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.MappingAmender;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.SequenceUsageC;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventListener;
import org.eclipse.persistence.internal.helper.Helper;
import org.eclipse.persistence.sessions.Project;

/**
 * Performs amendments to TOPLink descriptors
 * 
 * MappingAmenderC is an event listener responsible for programatically amending the deployed
 * descriptors in TOPLink. Some descriptor information that is repetitive and error prone is 
 * applied by MappingAmenderC. The most common and easy tasks are related to inheritance i.e.
 * defining inheritance tree and assigning class indicator fields.
 * 
 * Class indicator aliases are read from the database aliases properties file. Concrete classes
 * in an inheritance tree must have an alias. A 'classNames' property is used to determine if a
 * class should use its class name as an indicator.
 * 
 * N.B. MappingAmenderC takes a Project in order to alter descriptors.
 */
public class ManagementServerProjectCMappingAmenderC 
	implements DescriptorEventListener, MappingAmender {
	
	private Project project;
	private Properties properties;
	/**
	 * Keyed by root descriptor; each value maps every descriptor in that hierarchy to its alias,
	 * or to "NULL" when it has none.
	 */
	private Hashtable inheritanceHierarchies; // maps root descriptors to Hashtables containing all their children
	private Vector roots;
	private SequenceUsageC sequenceUsage = new SequenceUsageC();
	private boolean showStackTraces = false;
	private boolean showCloning = false;
	private boolean showUpdates = false;
	protected Log log = LogFactory.getLog(this.getClass());

	public ManagementServerProjectCMappingAmenderC() {
		super();
		// Aliases are loaded at construction; if the bundle cannot be read the error is logged and
		// properties stays empty.
		initAliases();
	}
	
	public ManagementServerProjectCMappingAmenderC(Project aProject) {
		super();
		this.project = aProject;
		initAliases();
	}
	

	@Override
	public boolean isOverriddenEvent(DescriptorEvent descriptorEvent,
			List listeners) {
		return false;
	}

	public void prePersist(DescriptorEvent descriptorEvent) {
	}
	
	public void preRemove(DescriptorEvent descriptorEvent) {
	}

	public void preUpdateWithChanges(DescriptorEvent descriptorEvent) {
	}

	public void setProject(Project aProject){
		this.project = aProject;
	}
	
	
	
	private void initAliases() {
		properties = new Properties();
		String aliasFile = 
			PersistenceFactory.getPersistenceMBean().getDatabaseAliasesConfigurationFile();
	
		try {
			ResourceBundle rb =
				PropertyResourceBundle.getBundle(aliasFile);
	
			for (Enumeration keys = rb.getKeys();
				keys.hasMoreElements();
				) {
				String key = (String) keys.nextElement();
				properties.put(key, rb.getString(key));
			}
		} catch (Throwable e) {
			log.error(
				"##### ERROR when initializing database aliases "
					+ this.getClass().getName()
					+ " with property file "
					+ aliasFile
					+ ".properties"
					+"\n"
					+ "\tPossible causes are: \n"
			    	+ "\t\t1. The classpath was incorrect, so the property file was not found on the classpath.\n"
			    	+ "\t\t2. The property file is missing or corrupt.\n"
					+ "\t<"+e+ '>');
		}
	}
	
	/**
	 * Main point of entry into the MappingAmenderC.
	 */
	public void amendAllDescriptors(){
		phaseOneAmendments(); 	// Apply phase 1 amendments
		phaseTwoAmendments();	// Apply phase 2 amendments
		phaseThreeAmendments();	// Apply phase 3 amendments
		amendTOPLinkDescriptors();
		
		amendDebugListeners();
	}
	
	// ********************************************************
	// PHASE ONE AMENDMENTS
	// ********************************************************
	
	private void phaseOneAmendments(){
		Map descriptors = project.getDescriptors();
		Iterator it = descriptors.values().iterator();
		
		while ( it.hasNext() ) {
			ClassDescriptor desc = (ClassDescriptor) it.next();
			applyPhaseOneAmendments(desc);
		}
	}
	
	private void applyPhaseOneAmendments(ClassDescriptor descriptor){
		if ( descriptor.isAggregateDescriptor() || descriptor.isDescriptorForInterface()) {
			return;
		}
		
		addInterfaceForDescriptor(descriptor);
	}
	
	/**
	 * Adds an interface for the class named in the descriptor (if such an interface exists). 
	 * The name of the interface is the same as the name of the concrete class minus the "C".
	 * 
	 * @param descriptor			a concrete class descriptor
	 */
	private void addInterfaceForDescriptor(ClassDescriptor descriptor) {
		String className = descriptor.getJavaClass().getName();
		
		// Only classes named with a trailing "C" are considered, for example a.b.FooC gets the
		// interface a.b.Foo. This applies only when that interface has no descriptor of its own; a
		// missing class is ignored.
		if (!className.endsWith("C")) {
			return;
		}
		
		Class interfaceClass = null;
		String interfaceName = className.substring(0,className.length()-1);
		
		try {
			
			interfaceClass = Class.forName(interfaceName);
			if (project.getDescriptors().get(interfaceClass) == null) {
				if (log.isDebugEnabled()) {
					log.debug("MappingAmenderC: registering interface " + interfaceName + " for class " + className + " based on name");
				}
				descriptor.getInterfacePolicy().addParentInterface(interfaceClass);
			}
		}  catch (Exception e) {
			// class not found
			// move along
		}		

	}
	

	
	// ********************************************************
	// PHASE TWO AMENDMENTS
	// ********************************************************
	
	private void phaseTwoAmendments(){
		Map descriptors = project.getDescriptors();

		Iterator it = descriptors.values().iterator();
		
		while ( it.hasNext() ) {
			ClassDescriptor desc = (ClassDescriptor) it.next();
			buildInheritanceTree(desc);
		}
		
		completeTree();
	}
	
	
	/**
	 * Builds a temporary inheritance tree.
	 * 
	 * Separating this phase allows the class indicator aliases to be written into a properties
	 * file in a logical way.
	 */
	private void buildInheritanceTree(ClassDescriptor desc){
		
		if ( inheritanceHierarchies == null ) {
			inheritanceHierarchies = new Hashtable();
		}
		
		if ( desc.isAggregateDescriptor() || desc.isDescriptorForInterface() ) {
			return;
		}

		// "NULL" marks a class with no alias; completeTree rejects it for concrete classes in a
		// hierarchy.
		String myAlias = properties.getProperty("TOPLink.inheritance.alias."+desc.getJavaClass().getName(), "NULL");
		ClassDescriptor myRoot = getRootDescriptorOf( desc );
		
		Hashtable kids = (Hashtable)inheritanceHierarchies.get( myRoot );
		if ( kids == null ) {
			kids = new Hashtable();
			inheritanceHierarchies.put( myRoot, kids );
		}
		kids.put(desc, myAlias);
		
	}
	

	/**
	 *	Finds the root descriptor of the inheritance hierarchy of a descriptor.
	 *	
	 *	@param d	the descriptor
	 *	@return  If d is the root, d is returned.
	 */
	private ClassDescriptor getRootDescriptorOf(ClassDescriptor d){
		
		
		// Are we at the root?
		
		if  (d.getInheritancePolicy().getParentClass() == null) {
			return d;
		}
		
		//  No? Then walk up to the topmost parent and return that
		
		Class superclass = d.getInheritancePolicy().getParentClass();
		ClassDescriptor parent = null;
		
		// Every parent class in the chain must have a descriptor in the project, otherwise parent
		// is null and this throws.
		while (superclass != null) {
			parent = project.getDescriptors().get(superclass);	
			superclass = parent.getInheritancePolicy().getParentClass();
		}
		
		return parent;
	}
	
	
	/**
	 * Sets up class indicators for roots with subclasses and removes the
	 * inheritance policy from roots that have no children
	 *
	 */	
	private void completeTree(){
		if ( roots == null ) {
			roots = new Vector();
		}
		
		
		Set keys = inheritanceHierarchies.keySet();
		
		Iterator it = keys.iterator();
		
		while (it.hasNext()){
			ClassDescriptor root = (ClassDescriptor)it.next();
			roots.add(root);
			Hashtable tree = (Hashtable)inheritanceHierarchies.get(root);
			
			// A hierarchy with a single member has no subclasses, so its inheritance policy is
			// dropped; larger ones get a "type" indicator column.
			if ( tree.size() > 1 ) {
				root.getInheritancePolicy().dontUseClassNameAsIndicator();
				
				
				// A classNames property for the root switches to class names as indicators and
				// skips the alias check entirely.
				if ( properties.getProperty("TOPLink.inheritance.classNames."+root.getJavaClass().getName()) != null ) {
					root.getInheritancePolicy().useClassNameAsIndicator();					
					
				} else {
					//	for each non-isAbstract alias in tree hashtable, flag all as having class-indicatior
					for (Enumeration en = tree.keys(); en.hasMoreElements(); ) {
						ClassDescriptor d = (ClassDescriptor)en.nextElement();
						// Abstract classes may go without an alias; any concrete one without an
						// alias stops the whole amendment with an exception.
						if ( ! Modifier.isAbstract(d.getJavaClass().getModifiers()) && tree.get(d).equals("NULL")) {
							throw new RuntimeException("No alias for concrete class "+d.getJavaClass());
						}
						
						if ( ! tree.get(d).equals("NULL") ) {
							root.getInheritancePolicy().addClassIndicator(d.getJavaClass(), tree.get(d));
						}
					}
				}
				
				root.getInheritancePolicy().setClassIndicatorFieldName("type");
				

			} else {
				root.setInheritancePolicy(null);
			}
		}
	}
	
	
	/**
	 * Prepare for commit to database.
	 */
	
	private void phaseThreeAmendments() {
		Map descriptors = project.getDescriptors();
		
		Enumeration en = roots.elements();
		
		while ( en.hasMoreElements() ) {
			ClassDescriptor root = (ClassDescriptor) en.nextElement();
			applyRootOnlyProperties(root);
		}
		
		Iterator en1 = descriptors.values().iterator();
		
		while ( en1.hasNext() ) {
			ClassDescriptor descriptor = (ClassDescriptor)en1.next();
			applyFinalPhaseThreeAmendments(descriptor);
		}
		
	}
	
	
	private void applyRootOnlyProperties(ClassDescriptor d) {
		
		if ( d.isAggregateDescriptor() || d.isDescriptorForInterface()) {
			return;
		}
		applySequenceProperties(d);
		applyLockingProperties(d);
		
	}

	
	private void applySequenceProperties(ClassDescriptor d) {
		String tname = d.getTableName();
		
		if ( tname == null ) {
			log.error("Persistence: no table mapping for "+d );	
			return;
		}
			
		// Sequencing is applied only to single-column keys named "id" or "<table>.id". The IdcAud
		// table is expected to have another key shape and is not logged.
		if ( d.getPrimaryKeyFieldNames().size() != 1 ) {
			if ( ! tname.equalsIgnoreCase("IdcAud") ) {
				log.info("Persistence: no sequence name assigned to table " + tname + ": primary key size == "+ d.getPrimaryKeyFieldNames().size() );
			}
			return;
		}
		
		if ( ! d.getPrimaryKeyFieldNames().elementAt(0).equals("id") && 
			 ! d.getPrimaryKeyFieldNames().elementAt(0).equals(tname+".id") ) {
			log.info("Persistence: no sequence name assigned to table " + tname +  ": primary key name == "+ d.getPrimaryKeyFieldNames().elementAt(0) );
			return;
		}
		
		String sname = sequenceUsage.getSequence(tname);
		
		if ( sname == null ) {
			log.info("Persistence: no sequence name assigned to table " + tname + ": sequence name not found for "+d.getJavaClass().getName() );
		}
		
		// A null sequence name is still set after being logged.
		d.setSequenceNumberName(sname);
		d.setSequenceNumberFieldName("id");
		
	} 
	
	
	private void applyLockingProperties(ClassDescriptor desc) {
		Class javaClass = desc.getJavaClass();
		// determine what class it is derived from
		try {
			// EntityC subclasses keep the version in the object rather than in the cache, because
			// of the false flag; other classes use the default storage.
			if ( EntityC.class.isAssignableFrom(javaClass)) {
				desc.useVersionLocking("version", false);
			} else {
				desc.useVersionLocking("version");
			}
		} catch(Exception e) {
			log.error("could not apply locking strategy to Version", e);
		}
	}
	

	private void applyFinalPhaseThreeAmendments(ClassDescriptor d) {
		findAndExecuteCustomAmendmentFor(d);
	}
	
	
	/**
	 * Custom amendments are found by reflection: for class a.b.FooC the method is
	 * amend_a_b_FooC_Descriptor(ClassDescriptor), declared on this class. A missing method and any
	 * failure inside it are both ignored.
	 */
	private void findAndExecuteCustomAmendmentFor(ClassDescriptor d){
		String className = d.getJavaClass().getName().replace('.', '_');
		try {
			Method method = Helper.getDeclaredMethod(this.getClass(), "amend_"+className+"_Descriptor", new Class[]{ClassDescriptor.class});
			method.invoke(this, new Object[]{d});
		} catch (Exception e) {
		}
		
	}


	
	/**
	 * Flags are read from the persistence MBean. This amender is registered as a listener on every
	 * descriptor only when clone or update tracing is on, so the trace handlers cost nothing
	 * otherwise.
	 */
	private void amendDebugListeners(){
		try {
			showStackTraces = PersistenceFactory.getPersistenceMBean().isPersistenceShowStackTrace();
			showCloning = PersistenceFactory.getPersistenceMBean().isPersistenceShowCloning();
			showUpdates = PersistenceFactory.getPersistenceMBean().isPersistenceShowUpdate();
		}catch (Exception e) {}
		if ( showCloning || showUpdates ) {
			Map descriptors = project.getDescriptors();
			
			Iterator it = descriptors.values().iterator();
			
			while ( it.hasNext() ) {
				ClassDescriptor desc = (ClassDescriptor) it.next();
				desc.getEventManager().addListener(this);
			}
		}
	}




	
	// ********************************************************
	// EVENT HANDLING METHODS
	// ********************************************************
	public void aboutToInsert(
		DescriptorEvent event) {
	}
	public void aboutToUpdate(
		DescriptorEvent event) {
	}
	
	public void aboutToDelete(DescriptorEvent descriptorEvent) {
	}

	
	public void postBuild(
		DescriptorEvent event) {
	}
	
	public void postClone(
		DescriptorEvent event) {
			
		if ( showCloning ) {
			Object o = event.getObject();
			if ( o != null ) {
				String out = "TRACE TOPLink: clone object <CLASS="+event.getObject().getClass().getName()+'>';
				if ( o instanceof Entity ) {
					Entity e = (Entity) o;
					out += ", <OID="+e.getObjectID()+'>';
				}
				
				if ( o instanceof NamedEntity ) {
					NamedEntity ne = (NamedEntity)o;
					out += ", <SN="+ne.getShortName()+'>';
				}
				log.debug(out);
			} 
			if(showStackTraces) {
				Thread.dumpStack();
			}
		}
	}
	
	public void postDelete(
		DescriptorEvent event) {
	}
	public void postInsert(
		DescriptorEvent event) {
	}
	
	public void postMerge(
		DescriptorEvent event) {
	}
	
	public void postRefresh(
		DescriptorEvent event) {
	}
	
	
	public void postUpdate(
		DescriptorEvent event) {
	}
	public void postWrite(
		DescriptorEvent event) {
		if ( showUpdates ) {
			Object o = event.getObject();
			if ( o != null ) {
				String out = "TRACE TOPLink: wrote object <CLASS="+event.getObject().getClass().getName()+'>';
				if ( o instanceof Entity ) {
					Entity e = (Entity) o;
					out += ", <OID="+e.getObjectID()+'>';
				}
				
				if ( o instanceof NamedEntity ) {
					NamedEntity ne = (NamedEntity)o;
					out += ", <SN="+ne.getShortName()+'>';
				}
				log.debug(out);
			} 
			if(showStackTraces) {
				Thread.dumpStack();
			}
		}
		
	}
	
	public void preDelete(
		DescriptorEvent event) {
	}
	public void preInsert(
		DescriptorEvent event) {
	}
	
	
	public void preUpdate(
		DescriptorEvent event) {
	}
	public void preWrite(
		DescriptorEvent event) {
	}



	private void amendTOPLinkDescriptors() {
		
		project.getDescriptors();

	}
	
	public void printAliases(){
		try {
			SortedSet keySet = new TreeSet();
			// copy keys to a set 
			for ( Enumeration keys = properties.keys(); keys.hasMoreElements(); ) {
				String key = (String)keys.nextElement();
				keySet.add( key );
			}
			for ( Iterator it = keySet.iterator(); it.hasNext(); ) {
				String key = (String)it.next();
				String value = properties.getProperty( key );
				// Keys are padded to 30 characters so the values line up in the log.
				if ( key.length() < 30) {
					for ( ; key.length() < 30; ) {
						key = key.concat(" ");
					}
				}
				log.info("MappingAmender: \t"+ key + "\t: " + value);
			}
		} catch (Exception e) {
			log.error("MappingAmender: "+ e.toString());
		}
	}

	public static void main(String[] args) {

		ManagementServerProjectCMappingAmenderC mbean = new ManagementServerProjectCMappingAmenderC();
		
		mbean.printAliases();
	}

}
