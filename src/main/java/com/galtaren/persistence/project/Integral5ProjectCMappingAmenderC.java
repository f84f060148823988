package com.galtaren.persistence.project;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dealing.DealC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.finance.dealing.fx.FXSingleLegDealC;
import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.fx.FXPaymentParametersC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomFieldC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.MappingAmender;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.SequenceUsageC;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleConditionC;
import com.galtaren.rule.RuleSetC;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;
import com.galtaren.workflow.WorkflowMethodC;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.internal.helper.Helper;
import org.eclipse.persistence.internal.identitymaps.FullIdentityMap;
import org.eclipse.persistence.mappings.AggregateObjectMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.ManyToManyMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.mappings.TransformationMapping;
import org.eclipse.persistence.mappings.converters.ObjectTypeConverter;
import org.eclipse.persistence.mappings.converters.SerializedObjectConverter;
import org.eclipse.persistence.mappings.querykeys.OneToManyQueryKey;
import org.eclipse.persistence.mappings.querykeys.OneToOneQueryKey;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Project;

public class Integral5ProjectCMappingAmenderC implements DescriptorEventListener, MappingAmender {

    private Project project;
    private Properties properties;
    private Hashtable inheritanceHierarchies;
    private Vector roots;

    private SequenceUsageC sequenceUsage = new SequenceUsageC();

    private boolean showStackTraces = false;
    private boolean showCloning = false;
    private boolean showUpdates = false;

    protected Log log = LogFactory.getLog(this.getClass());

    public Integral5ProjectCMappingAmenderC() {
        initAliases();
    }

    public Integral5ProjectCMappingAmenderC(Project aProject) {
        project = aProject;
        initAliases();
    }

    public boolean isOverriddenEvent(DescriptorEvent descriptorEvent, List vector) {
        return false;
    }

    public void prePersist(DescriptorEvent descriptorEvent) {

    }

    public void preRemove(DescriptorEvent descriptorEvent) {
    }

    public void preUpdateWithChanges(DescriptorEvent descriptorEvent) {
    }

    /**
     * Allows this amender instance to be reused on another project.
     */
    public void setProject(Project aProject) {
        project = aProject;
    }

    private void initAliases() {
        properties = new Properties();

        String aliasFile = PersistenceFactory.getPersistenceMBean().getDatabaseAliasesConfigurationFile();

        try {
            ResourceBundle rb = PropertyResourceBundle.getBundle(aliasFile);

            Enumeration keys = rb.getKeys();

            while (keys.hasMoreElements()) {

                String key = (String) keys.nextElement();

                properties.put(key, rb.getString(key));

            }

        }

        catch (Throwable e) {
            log.error("##### ERROR when initializing database aliases " + this.getClass().getName() +
                    " with property file " + aliasFile + ".properties\n" +
                    "\tPossible causes are: \n" +
                    "\t\t1. The classpath was incorrect, so the property file was not found on the classpath.\n" +
                    "\t\t2. The property file is missing or corrupt.\n" +
                    "\t<" + e + '>');
        }
    }

    /**
     * Visit all the descriptors in the project and amend the mappings.
     */
    public void amendAllDescriptors() {
        addCalculators();
        phaseOneAmendments();
        phaseTwoAmendments();
        phaseThreeAmendments();
        amendTOPLinkDescriptors();
        amendDebugListeners();
    }

    private void addCalculators() {
        ResourceBundle rb = null;
        String propertyFileName = "com.galtaren.finance.calculator.calculator";
        try {
            rb = PropertyResourceBundle.getBundle(propertyFileName, Locale.getDefault(), this.getClass().getClassLoader());

            Enumeration keys = rb.getKeys();
            while (keys.hasMoreElements()) {

                String name = (String) keys.nextElement();

                try {
                    Class clz = Class.forName(name);
                    addCalculator(clz);
                }
                catch (Exception e) {
                    log.debug("MappingAmender: error adding calculator " + name + " to mapping", e);
                }

            }
        }
        catch (Throwable e) {
            log.warn("MappingAmender: cannot find calculator list file " + propertyFileName, e);
        }
    }

    /**
     * Adds a descriptor for the calculator represented by the supplied Class instance,
     * unless the project already has one.
     */
    protected void addCalculator(Class clz) {

        //the following method returns null if the descriptor does not exist
        if (this.project.getDescriptors().get(clz) != null) {

            if (log.isDebugEnabled()) {
                log.debug("MappingAmender: skip adding calculator " + clz.getName() + " to mapping since it is already defined");
            }

            return;
        } else {
            if (log.isDebugEnabled()) {
                log.debug("MappingAmender: adding calculator " + clz.getName() + " to mapping");
            }
        }

        ClassDescriptor descriptor = new ClassDescriptor();

        // 1. Register the Class
        // ---------------------
        descriptor.setJavaClass(clz);

        // 2. Register the parent class for inheritance
        // --------------------------------------------
        descriptor.getInheritancePolicy().setParentClass(CalculatorC.class);

        // 3. Specify the Tables
        // ---------------------
        Vector vector = new Vector();
        vector.addElement("IDCCALC");
        descriptor.setTableNames(vector);

        // 4. Specify Mapping Primary Keys
        // -------------------------------
        descriptor.addPrimaryKeyFieldName("IDCCALC.id");

        // 5. Specify Caching Policy
        // -------------------------
        descriptor.setIdentityMapClass(FullIdentityMap.class);
        descriptor.setExistenceChecking("Check cache");
        descriptor.setIdentityMapSize(100);

        // 6. Specify inheritance policy
        // -----------------------------
        descriptor.getInheritancePolicy().setShouldReadSubclasses(true);

        // 7. Specify the Copy Policy
        // --------------------------
        descriptor.createCopyPolicy("constructor");

        // 8. Specify the Instantiation Policy
        // -----------------------------------
        descriptor.createInstantiationPolicy("constructor");

        project.addDescriptor(descriptor);
    }

    private void phaseOneAmendments() {
        Map descriptors = project.getDescriptors();

        Iterator it = descriptors.values().iterator();
        ClassDescriptor desc;
        while (it.hasNext()) {
            desc = (ClassDescriptor) it.next();
            applyPhaseOneAmendments(desc);
        }
    }

    private void applyPhaseOneAmendments(ClassDescriptor descriptor) {
        if (descriptor.isAggregateDescriptor() || descriptor.isDescriptorForInterface()) {
            return;
        }

        addPrimaryKey(descriptor);
        addCustomFieldMappings(descriptor);
        addNamedEntityMappings(descriptor);
        addEntityMappings(descriptor);
        addInterfaceForDescriptor(descriptor);
    }

    private void addPrimaryKey(ClassDescriptor descriptor) {
        if (descriptor.getPrimaryKeyFieldNames().size() == 0) {
            String tableName = descriptor.getTableName();
            descriptor.addPrimaryKeyFieldName(tableName + ".id");
        }
    }

    private void addCustomFieldMappings(ClassDescriptor descriptor) {
        if ((descriptor.getInheritancePolicy() != null) && (descriptor.getInheritancePolicy().getParentClass() != null)) {
            if (descriptor.getInheritancePolicy().getParentClass().equals(CustomFieldC.class)) {

                String tableName = descriptor.getTableName();

                ///////////////////////////////////////////////////////////////////////////////////////////
                //reregister the descriptor so it inherits from EntityC
                descriptor.getInheritancePolicy().setShouldReadSubclasses(true);
                descriptor.getInheritancePolicy().setParentClass(EntityC.class);

                ///////////////////////////////////////////////////////////////////////////////////////////
                //add query keys for the value columns of the custom field class.
                descriptor.addDirectQueryKey("stringValue", tableName + ".stringValue");
                descriptor.addDirectQueryKey("booleanValue", tableName + ".booleanValue");
                descriptor.addDirectQueryKey("charValue", tableName + ".charValue");
                descriptor.addDirectQueryKey("classValue", tableName + ".classValue");
                descriptor.addDirectQueryKey("doubleValue", tableName + ".doubleValue");
                descriptor.addDirectQueryKey("idcDateTimeValue", tableName + ".idcDateTimeValue");
                descriptor.addDirectQueryKey("idcDateValue", tableName + ".idcDateValue");
                descriptor.addDirectQueryKey("idValue", tableName + ".idValue");
                descriptor.addDirectQueryKey("intValue", tableName + ".intValue");
                descriptor.addDirectQueryKey("longValue", tableName + ".longValue");
                descriptor.addDirectQueryKey("doubleValue", tableName + ".doubleValue");
                descriptor.addDirectQueryKey("timestampValue", tableName + ".timestampValue");

                ///////////////////////////////////////////////////////////////////////////////////////////
                //isOwned is stored as 'T'/'F'.
                DirectToFieldMapping objecttypeMapping = new DirectToFieldMapping();
                objecttypeMapping.setAttributeName("isOwned");
                objecttypeMapping.setFieldName(tableName + ".isOwned");
                objecttypeMapping.setIsReadOnly(false);
                ObjectTypeConverter objecttypeMappingConverter = new ObjectTypeConverter();
                objecttypeMappingConverter.addConversionValue(new Character('F'), new Boolean("false"));
                objecttypeMappingConverter.addConversionValue(new Character('T'), new Boolean("true"));
                objecttypeMapping.setConverter(objecttypeMappingConverter);
                descriptor.addMapping(objecttypeMapping);

                DirectToFieldMapping directtofieldmapping = new DirectToFieldMapping();
                directtofieldmapping.setAttributeName("key");
                directtofieldmapping.setIsReadOnly(false);
                directtofieldmapping.setFieldName(tableName + ".key");
                descriptor.addMapping(directtofieldmapping);

                //optional mapping of serialized blob values.
                if (PersistenceFactory.getPersistenceMBean().isPersistenceCustomFieldSerializedBlobSupportEnabled()) {
                    DirectToFieldMapping serializedmapping = new DirectToFieldMapping();
                    serializedmapping.setAttributeName("blobValue");
                    serializedmapping.setFieldName(tableName + ".objectValue");
                    serializedmapping.setIsReadOnly(false);
                    SerializedObjectConverter serializedmappingConverter = new SerializedObjectConverter();
                    serializedmapping.setConverter(serializedmappingConverter);
                    descriptor.addMapping(serializedmapping);
                }

                ///////////////////////////////////////////////////////////////////////////////////////////
                //now that we have handled mapping for field column to a column in the database we can
                //handle the part about having a value corresponding to these columns on the custom field object.
                TransformationMapping transformationmapping = new TransformationMapping();
                transformationmapping.setAttributeName("value");
                transformationmapping.setIsReadOnly(false);
                transformationmapping.setUsesIndirection(false);
                transformationmapping.setGetMethodName("getValueForPersistence");
                transformationmapping.setSetMethodName("setValueForPersistence");

                transformationmapping.setAttributeTransformation("buildValue");

                transformationmapping.addFieldTransformation(tableName + ".booleanValue", "getBooleanValue");
                transformationmapping.addFieldTransformation(tableName + ".charValue", "getCharValue");
                transformationmapping.addFieldTransformation(tableName + ".classValue", "getClassValue");
                transformationmapping.addFieldTransformation(typedField(tableName + ".doubleValue", Double.class), "getDoubleValue");
                transformationmapping.addFieldTransformation(tableName + ".idcDateTimeValue", "getIdcDateTimeValue");
                transformationmapping.addFieldTransformation(tableName + ".idcDateValue", "getIdcDateValue");
                transformationmapping.addFieldTransformation(tableName + ".idValue", "getIdValue");
                transformationmapping.addFieldTransformation(typedField(tableName + ".intValue", Integer.class), "getIntValue");
                transformationmapping.addFieldTransformation(typedField(tableName + ".longValue", Long.class), "getLongValue");
                transformationmapping.addFieldTransformation(tableName + ".stringValue", "getStringValue");
                transformationmapping.addFieldTransformation(tableName + ".timestampValue", "getTimestampValue");

                descriptor.addMapping(transformationmapping);

                descriptor.setProperty("CustomField", Boolean.TRUE);
            }
        }
    }

    /**
     * A value column of the custom field tables: typed, so that its value is stored as the number
     * that buildValue reads back.
     */
    private static DatabaseField typedField(String name, Class type) {
        DatabaseField field = new DatabaseField(name);
        field.setType(type);
        return field;
    }

    ////////////////////////////////////////////////////////////////////////
    //phase one amendments are those that are common to all descriptors.
    //////////////////////////////////////////////////////////////////////

    private void addNamedEntityMappings(ClassDescriptor descriptor) {
        if ((descriptor.getInheritancePolicy() != null) && (descriptor.getInheritancePolicy().getParentClass() != null)) {
            if (descriptor.getInheritancePolicy().getParentClass().equals(NamedEntityC.class)) {

                ///////////////////////////////////////////////////////////////////////////////////////////
                //reregister the descriptor so it inherits from EntityC
                descriptor.getInheritancePolicy().setParentClass(EntityC.class);

                descriptor.addDirectMapping("shortName", "shortName");
                descriptor.addDirectMapping("longName", "longName");
                descriptor.addDirectMapping("readingsName", "readingsName");
                descriptor.addDirectMapping("description", "description");

                descriptor.setProperty("NamedEntity", Boolean.TRUE);

            }
        }
    }

    private void addEntityMappings(ClassDescriptor descriptor) {
        if ((descriptor.getInheritancePolicy() != null) && (descriptor.getInheritancePolicy().getParentClass() != null)) {
            if (descriptor.getInheritancePolicy().getParentClass().equals(EntityC.class)) {

                String tableName = descriptor.getTableName();

                descriptor.getInheritancePolicy().setParentClass(null);
                // EclipseLink keeps the parent's name when the parent class is cleared
                descriptor.getInheritancePolicy().setParentClassName(null);

                descriptor.addDirectMapping("version", "version");
                descriptor.addDirectMapping("objectID", "id");
                descriptor.addDirectMapping("createdDateTime", "createdDate");
                descriptor.addDirectMapping("modifiedDateTime", "modifiedDate");
                descriptor.addDirectMapping("status", "status");
                descriptor.addDirectMapping("statusLastDateTimeModified", "statusLastModified");
                descriptor.addDirectMapping("displayKey", "displayKey");

                //guid is read-write
                DirectToFieldMapping directtofieldmapping = new DirectToFieldMapping();
                directtofieldmapping.setAttributeName("guid");
                directtofieldmapping.setIsReadOnly(false);
                directtofieldmapping.setGetMethodName("getGUID");
                directtofieldmapping.setSetMethodName("setGUID");
                directtofieldmapping.setFieldName(tableName + ".guid");
                descriptor.addMapping(directtofieldmapping);

                OneToOneMapping otom1 = new OneToOneMapping();
                otom1.setForeignKeyFieldName("namespaceId");
                otom1.setAttributeName("namespace");
                otom1.setReferenceClass(NamespaceC.class);
                otom1.dontUseIndirection();
                descriptor.addMapping(otom1);

                OneToOneMapping otom2 = new OneToOneMapping();
                otom2.setForeignKeyFieldName("lastModifiedById");
                otom2.setAttributeName("lastModifiedBy");
                otom2.setReferenceClass(UserC.class);
                otom2.setUsesIndirection(true);
                descriptor.addMapping(otom2);

                descriptor.getEventManager().setPostBuildSelector("postBuild");
                descriptor.getEventManager().setPostMergeSelector("postMerge");
                descriptor.getEventManager().setPostRefreshSelector("postRefresh");

                descriptor.getEventManager().setAboutToUpdateSelector("aboutToUpdate");
                descriptor.getEventManager().setAboutToInsertSelector("aboutToInsert");

                descriptor.setProperty("Entity", Boolean.TRUE);
            }
        }
    }

    private void addInterfaceForDescriptor(ClassDescriptor descriptor) {
        String className = descriptor.getJavaClass().getName();

        if (!className.endsWith("C")) {
            return;
        }

        Class interfaceClass = null;

        String interfaceName = className.substring(0, className.length() - 1);
        try {
            interfaceClass = Class.forName(interfaceName);

            //make sure the interface is not registered yet
            if (this.project.getDescriptors().get(interfaceClass) == null) {

                if (log.isDebugEnabled()) {
                    log.debug("MappingAmenderC: registering interface " + interfaceName + " for class " + className + " based on name");
                }

                descriptor.getInterfacePolicy().addParentInterface(interfaceClass);
            }
        }
        catch (Exception e) {
            //no matching interface; nothing to register.
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //phase two amendments are required to handle inheritance hierarchies.
    //////////////////////////////////////////////////////////////////////

    private void phaseTwoAmendments() {
        Map descriptors = project.getDescriptors();

        Iterator it = descriptors.values().iterator();
        ClassDescriptor desc;
        while (it.hasNext()) {
            desc = (ClassDescriptor) it.next();
            buildInheritanceTree(desc);
        }
        completeTree();
    }

    private void buildInheritanceTree(ClassDescriptor desc) {
        if (inheritanceHierarchies == null) {
            inheritanceHierarchies = new Hashtable();
        }

        // If this class descriptor is an aggregate descriptor (i.e., an
        // embeddable class) or a descriptor for an interface, just
        // return here as we should not process the descriptor any further
        // with regards to inheritance.
        if (desc.isAggregateDescriptor() || desc.isDescriptorForInterface()) {
            return;
        }

        String myAlias = properties.getProperty("TOPLink.inheritance.alias." + desc.getJavaClass().getName(), "NULL");
        ClassDescriptor myRoot = getRootDescriptorOf(desc);
        Hashtable kids = (Hashtable) inheritanceHierarchies.get(myRoot);
        if (kids == null) {
            kids = new Hashtable();
            inheritanceHierarchies.put(myRoot, kids);
        }
        kids.put(desc, myAlias);
    }


    private ClassDescriptor getRootDescriptorOf(ClassDescriptor d) {
        if (d.getInheritancePolicy().getParentClass() == null) {
            return d;
        }
        else {
            Class superclass = d.getInheritancePolicy().getParentClass();
            ClassDescriptor parent = null;
            while (superclass != null) {
                parent = project.getDescriptors().get(superclass);
                superclass = parent.getInheritancePolicy().getParentClass();
            }
            return parent;
        }
    }

    private void completeTree() {
        if (roots == null) {
            roots = new Vector();
        }
        Set keys = inheritanceHierarchies.keySet();
        Iterator it = keys.iterator();
        ClassDescriptor root;
        while (it.hasNext()) {
            root = (ClassDescriptor) it.next();
            roots.add(root);
            Hashtable tree = (Hashtable) inheritanceHierarchies.get(root);
            if (tree.size() > 1) {
                root.getInheritancePolicy().dontUseClassNameAsIndicator();
                if (properties.getProperty("TOPLink.inheritance.classNames." + root.getJavaClass().getName()) != null) {
                    root.getInheritancePolicy().useClassNameAsIndicator();
                }
                else {
                    Enumeration en = tree.keys();
                    while (en.hasMoreElements()) {
                        ClassDescriptor d = (ClassDescriptor) en.nextElement();
                        if (!Modifier.isAbstract(d.getJavaClass().getModifiers()) && (tree.get(d).equals("NULL"))) {
                            throw new RuntimeException("No alias for concrete class " + d.getJavaClass());
                        }
                        if (!tree.get(d).equals("NULL")) {
                            root.getInheritancePolicy().addClassIndicator(d.getJavaClass(), tree.get(d));
                        }
                    }
                }

                root.getInheritancePolicy().setClassIndicatorFieldName("type");
            }
            else {
                root.setInheritancePolicy(null);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //phase three amendments are required to handle special descriptor cases.
    //////////////////////////////////////////////////////////////////////

    private void phaseThreeAmendments() {
        Map descriptors = project.getDescriptors();

        Enumeration en = roots.elements();
        ClassDescriptor root;
        while (en.hasMoreElements()) {
            root = (ClassDescriptor) en.nextElement();
            applyRootOnlyProperties(root);
        }

        Iterator en1 = descriptors.values().iterator();
        ClassDescriptor descriptor;
        while (en1.hasNext()) {
            descriptor = (ClassDescriptor) en1.next();
            applyFinalPhaseThreeAmendments(descriptor);
        }
    }

    private void applyRootOnlyProperties(ClassDescriptor d) {
        if (d.isAggregateDescriptor() || d.isDescriptorForInterface()) {
            return;
        }
        applySequenceProperties(d);
        applyLockingProperties(d);
    }

    private void applySequenceProperties(ClassDescriptor d) {
        String tname = d.getTableName();

        if (tname == null) {
            log.error("Persistence: no table mapping for " + d);
            return;
        }

        if (d.getPrimaryKeyFieldNames().size() != 1) {
            if (!tname.equalsIgnoreCase("IdcAud")) {
                log.info("Persistence: no sequence name assigned to table " + tname + ": primary key size == " + d.getPrimaryKeyFieldNames().size());
            }
            return;
        }

        String primaryKey = d.getPrimaryKeyFieldNames().elementAt(0);

        if (!primaryKey.equalsIgnoreCase("id")
                && !primaryKey.equalsIgnoreCase(tname + ".id")) {
            log.info("Persistence: no sequence name assigned to table " + tname + ": primary key name == " + d.getPrimaryKeyFieldNames().elementAt(0));
            return;
        }

        String sname = sequenceUsage.getSequence(tname);

        if (sname == null) {
            log.info("Persistence: no sequence name assigned to table " + tname + ": sequence name not found for " + d.getJavaClass().getName());
        }

        d.setSequenceNumberName(sname);
        d.setSequenceNumberFieldName(primaryKey.endsWith("id") ? "id" : "ID");
    }

    private void applyLockingProperties(ClassDescriptor desc) {
        Class javaClass = desc.getJavaClass();
        try {
            if (EntityC.class.isAssignableFrom(javaClass)) {
                desc.useVersionLocking("version", false);
            }
            else {
                desc.useVersionLocking("version");
            }
        }
        catch (Exception e) {
            log.error("could not apply locking strategy to Version", e);
        }
    }

    private void applyFinalPhaseThreeAmendments(ClassDescriptor d) {
        findAndExecuteCustomAmendmentFor(d);
    }

    private void findAndExecuteCustomAmendmentFor(ClassDescriptor d) {
        String className = d.getJavaClass().getName().replace('.', '_');
        try {
            Method method = Helper.getDeclaredMethod(this.getClass(), "amend_" + className + "_Descriptor", new Class[]{ClassDescriptor.class});
            method.invoke(this, new Object[]{d});
        }
        catch (Exception e) {
            //no custom amendment for this class.
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //debugging listeners.
    //////////////////////////////////////////////////////////////////////

    private void amendDebugListeners() {
        try {
            showStackTraces = PersistenceFactory.getPersistenceMBean().isPersistenceShowStackTrace();
            showCloning = PersistenceFactory.getPersistenceMBean().isPersistenceShowCloning();
            showUpdates = PersistenceFactory.getPersistenceMBean().isPersistenceShowUpdate();
        }
        catch (Exception e) {
            //no problem, just turn it off.
        }

        if (showCloning || showUpdates) {
            Map descriptors = project.getDescriptors();

            Iterator it = descriptors.values().iterator();
            ClassDescriptor desc;
            while (it.hasNext()) {
                desc = (ClassDescriptor) it.next();
                desc.getEventManager().addListener(this);
            }
        }
    }

    public void aboutToInsert(DescriptorEvent event) {

    }

    public void aboutToUpdate(DescriptorEvent event) {
    }

    public void aboutToDelete(DescriptorEvent descriptorEvent) {
    }

    public void postBuild(DescriptorEvent event) {
    }

    public void postClone(DescriptorEvent event) {
        if (showCloning) {
            Object o = event.getObject();
            if (o != null) {
                String out = "TRACE TOPLink: clone object <CLASS=" + event.getObject().getClass().getName() + '>';
                if (o instanceof Entity) {
                    Entity e = (Entity) o;
                    out += ", <OID=" + e.getObjectID() + '>';
                }
                if (o instanceof NamedEntity) {
                    NamedEntity ne = (NamedEntity) o;
                    out += ", <SN=" + ne.getShortName() + '>';
                }
                log.debug(out);
            }
            if (showStackTraces) {
                Thread.dumpStack();
            }
        }
    }

    public void postDelete(DescriptorEvent event) {

    }

    public void postInsert(DescriptorEvent event) {

    }

    public void postMerge(DescriptorEvent event) {
    }

    public void postRefresh(DescriptorEvent event) {

    }

    public void postUpdate(DescriptorEvent event) {

    }

    public void postWrite(DescriptorEvent event) {
        if (showUpdates) {
            Object o = event.getObject();
            if (o != null) {
                String out = "TRACE TOPLink: wrote object <CLASS=" + event.getObject().getClass().getName() + '>';
                if (o instanceof Entity) {
                    Entity e = (Entity) o;
                    out += ", <OID=" + e.getObjectID() + '>';
                }
                if (o instanceof NamedEntity) {
                    NamedEntity ne = (NamedEntity) o;
                    out += ", <SN=" + ne.getShortName() + '>';
                }
                log.debug(out);
            }
            if (showStackTraces) {
                Thread.dumpStack();
            }
        }
    }

    public void preDelete(DescriptorEvent event) {
    }

    public void preInsert(DescriptorEvent event) {

    }

    public void preUpdate(DescriptorEvent event) {

    }

    public void preWrite(DescriptorEvent event) {

    }

    //######################################################################
    //# custom amendments, invoked by name from findAndExecuteCustomAmendmentFor
    //######################################################################

    private void amend_com_galtaren_finance_trade_TradeLegC_Descriptor(ClassDescriptor d) {
        log.debug("MappingAmenderC: amending com.galtaren.finance.trade.TradeLegC");
        OneToOneQueryKey ownerQueryKey = new OneToOneQueryKey();
        ownerQueryKey.setName("fxPaymentParameters");
        ownerQueryKey.setReferenceClass(FXPaymentParametersC.class);

        ExpressionBuilder eb = new ExpressionBuilder();
        ownerQueryKey.setJoinCriteria(eb.getField("IDCFINEVTPARAM.id").equal(eb.getParameter("IDCTRDLEG.pymtId")));
        d.addQueryKey(ownerQueryKey);
    }

    private void amend_com_galtaren_finance_fx_FXTradeC_Descriptor(ClassDescriptor d) {
        log.debug("MappingAmenderC: amending com.galtaren.finance.fx.FXTradeC");
        OneToOneQueryKey queryKey1 = new OneToOneQueryKey();
        queryKey1.setName("fxLeg");
        queryKey1.setReferenceClass(FXLegC.class);

        ExpressionBuilder eb1 = new ExpressionBuilder();
        queryKey1.setJoinCriteria(eb1.getField("IDCTRDLEG.trdId").equal(eb1.getParameter("IDCTRD.id")).and(eb1.getField("IDCTRDLEG.name").equal("fxLeg")));
        d.addQueryKey(queryKey1);

        OneToOneQueryKey queryKey2 = new OneToOneQueryKey();
        queryKey2.setName("farLeg");
        queryKey2.setReferenceClass(FXLegC.class);

        ExpressionBuilder eb2 = new ExpressionBuilder();
        queryKey2.setJoinCriteria(eb2.getField("IDCTRDLEG.trdId").equal(eb2.getParameter("IDCTRD.id")).and(eb2.getField("IDCTRDLEG.name").equal("farLeg")));
        d.addQueryKey(queryKey2);

        OneToOneQueryKey queryKey3 = new OneToOneQueryKey();
        queryKey3.setName("nearLeg");
        queryKey3.setReferenceClass(FXLegC.class);

        ExpressionBuilder eb3 = new ExpressionBuilder();
        queryKey3.setJoinCriteria(eb3.getField("IDCTRDLEG.trdId").equal(eb3.getParameter("IDCTRD.id")).and(eb3.getField("IDCTRDLEG.name").equal("nearLeg")));
        d.addQueryKey(queryKey3);
    }

    //######################################################################
    //# a null prefixCharacter is stored as the '\0' character.
    //######################################################################

    private void amend_com_galtaren_finance_currency_CurrencyC_Descriptor(ClassDescriptor d) {
        log.debug("MappingAmenderC: amending com.galtaren.finance.currency.CurrencyC");
        DirectToFieldMapping dtm = (DirectToFieldMapping) d.getMappingForAttributeName("prefixCharacter");
        dtm.setNullValue(new Character('\u0000'));
    }

    //######################################################################
    //#
    //######################################################################

    private void amend_com_galtaren_finance_financialEvent_InterestRateResetEventC_Descriptor(ClassDescriptor desc) {
        log.debug("MappingAmenderC: amending com.galtaren.finance.financialEventInterestRateResetEventC");

        AggregateObjectMapping m = (AggregateObjectMapping) desc.getMappingForAttributeName("floatingIndexRate");
        m.addFieldNameTranslation("ignUnitsOfSprd", "ignUnitOfSp");
        m.addFieldNameTranslation("ntrsRtIdxId", "intRtIdxId");

        m.addFieldNameTranslation("ovrDayCntId", "ovrIruDc");
        m.addFieldNameTranslation("ovrCompPPY", "ovrIruPpy");
        m.addFieldNameTranslation("ovrCompCalcId", "ovrIruCc");

        m.addFieldNameTranslation("ovrQuoSrcId", "ovrQuoSrcId");

        m.addFieldNameTranslation("holCal1Id", "ovrStlBcHc1");
        m.addFieldNameTranslation("holCal2Id", "ovrStlBcHc2");
        m.addFieldNameTranslation("holCal3Id", "ovrStlBcHc3");
        m.addFieldNameTranslation("holCal4Id", "ovrStlBcHc4");
        m.addFieldNameTranslation("holCal5Id", "ovrStlBcHc5");
        m.addFieldNameTranslation("holCal6Id", "ovrStlBcHc6");

        m.addFieldNameTranslation("lagType", "ovrStlLagType");
        m.addFieldNameTranslation("lag", "ovrStlBcLag");
        m.addFieldNameTranslation("rollConvId", "ovrStlBcRollCnv");

        m.addFieldNameTranslation("sprdAmt", "sprdFxRtAmt");
        m.addFieldNameTranslation("sprdCompCalcId", "sprdIruCc");
        m.addFieldNameTranslation("sprdDayCntId", "sprdIruDc");
        m.addFieldNameTranslation("sprdCompPPY", "sprdIruPpy");
    }

    //######################################################################
    //#
    //######################################################################

    private void amend_com_galtaren_finance_financialEventParameters_InterestRateResetParametersC_Descriptor(ClassDescriptor desc) {
        log.debug("MappingAmenderC: amending com.galtaren.finance.financialEventParameters.InterestRateResetParametersC");

        AggregateObjectMapping m = (AggregateObjectMapping) desc.getMappingForAttributeName("indexFloatingInterestRate");
        m.addFieldNameTranslation("sfIgnUnitOfSp", "ignUnitOfSp");
        m.addFieldNameTranslation("sfIntRtIdxId", "intRtIdxId");

        m.addFieldNameTranslation("sfOvrIruDc", "ovrIruDc");
        m.addFieldNameTranslation("sfOvrIruPpy", "ovrIruPpy");
        m.addFieldNameTranslation("sfOvrIruCc", "ovrIruCc");

        m.addFieldNameTranslation("sfOvrQuoSrcId", "ovrQuoSrcId");

        m.addFieldNameTranslation("sfOvrStlBcHc1", "ovrStlBcHc1");
        m.addFieldNameTranslation("sfOvrStlBcHc2", "ovrStlBcHc2");
        m.addFieldNameTranslation("sfOvrStlBcHc3", "ovrStlBcHc3");
        m.addFieldNameTranslation("sfOvrStlBcHc4", "ovrStlBcHc4");
        m.addFieldNameTranslation("sfOvrStlBcHc5", "ovrStlBcHc5");
        m.addFieldNameTranslation("sfOvrStlBcHc6", "ovrStlBcHc6");

        m.addFieldNameTranslation("sfOvrStlBcLagType", "ovrStlLagType");
        m.addFieldNameTranslation("sfOvrStlBcLag", "ovrStlBcLag");
        m.addFieldNameTranslation("sfOvrStlBcRollCnv", "ovrStlBcRollCnv");

        m.addFieldNameTranslation("fxRateAmt", "sprdFxRtAmt");
        m.addFieldNameTranslation("fxRateIruCc", "sprdIruCc");
        m.addFieldNameTranslation("fxRateIruDc", "sprdIruDc");
        m.addFieldNameTranslation("fxRateIruPpy", "sprdIruPpy");
    }

    //######################################################################
    //#
    //######################################################################

    private void amend_com_galtaren_finance_fx_FXSwapTradeC_Descriptor(ClassDescriptor d) {
        log.debug("MappingAmenderC: amending com.galtaren.finance.fx.FXSwapTradeC");
        d.useMethodInstantiationPolicy("newFXSwapTrade");

        d.getEventManager().setPostCloneSelector("postClone");
        d.getEventManager().setPostBuildSelector("postBuild");
    }

    //######################################################################
    //#
    //######################################################################

    private void amend_com_galtaren_finance_pricing_PricingModelC_Descriptor(ClassDescriptor d) {
        log.debug("MappingAmenderC: amending com.galtaren.finance.pricing.PricingModelC");

        //order the dependent pricing objectives by their index in the relation table.
        ManyToManyMapping mtm = (ManyToManyMapping) d.getMappingForAttributeName("dependentPricingObjectives");
        ReadAllQuery q = (ReadAllQuery) mtm.getSelectionQuery();
        ExpressionBuilder eb = q.getExpressionBuilder();
        Expression ordering = eb.getTable(mtm.getRelationTableName()).getField(mtm.getRelationTableName() + ".indexForEntry").ascending();
        q.addOrdering(ordering);
    }

    //######################################################################
    //#
    //######################################################################

    private void amend_com_galtaren_persistence_SequenceC_Descriptor(ClassDescriptor d) {
        //lock only on the myCount field.
        Vector v = new Vector();
        v.addElement("myCount");
        d.useSelectedFieldsLocking(v);

    }

    private void amendTOPLinkDescriptors() {
        Map descriptors = project.getDescriptors();

        amendRequestDescriptor(descriptors);
        amendRuleDescriptor(descriptors);
        amendRuleConditionDescriptor(descriptors);
        amendRuleSetDescriptor(descriptors);
        amendWorkflowMethodDescriptor(descriptors);
        amendCreditUtilizationDescriptor(descriptors);
        amendCounterpartyDescriptor(descriptors);
        amendDealCDescriptor(descriptors);
    }

    private void amendDealCDescriptor(Map descriptors) {
        log.debug("MappingAmenderC: amending descriptor for com.galtaren.finance.dealing.DealC");
        try {
            ClassDescriptor d = (ClassDescriptor) descriptors.get(DealC.class);

            OneToOneQueryKey fxDealLegQueryKey = new OneToOneQueryKey();
            fxDealLegQueryKey.setName("dealFXSingleLegParent");
            fxDealLegQueryKey.setReferenceClass(FXSingleLegDealC.class);
            fxDealLegQueryKey.setDescriptor(d);

            ExpressionBuilder eb1 = new ExpressionBuilder();
            fxDealLegQueryKey.setJoinCriteria(eb1.getField("IDCDEAL.id").equal(eb1.getParameter("IDCDEAL.parentId")));
            d.addQueryKey(fxDealLegQueryKey);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.error("Persistence: failed to amend descriptor for com.galtaren.finance.dealing.DealC");
        }

    }

    private void amendRequestDescriptor(Map descriptors) {
        log.debug("MappingAmenderC: amending descriptor for com.galtaren.finance.dealing.RequestC");
        try {
            ClassDescriptor d = (ClassDescriptor) descriptors.get(RequestC.class);

            OneToManyQueryKey ocQueryKey = new OneToManyQueryKey();
            ocQueryKey.setName("fxLegDealingPrices");
            ocQueryKey.setReferenceClass(FXLegDealingPriceC.class);
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression ec = eb.getField("IDCPRICE.requestId").equal(eb.getParameter("IDCREQUESTS.id"));
            ocQueryKey.setJoinCriteria(ec);

            d.addQueryKey(ocQueryKey);

        }
        catch (Exception e) {
            log.error("Persistence: failed to amend descriptor for com.galtaren.finance.dealing.RequestC");
        }
    }

    private void amendRuleDescriptor(Map descriptors) {
        log.debug("MappingAmenderC: amending descriptor for com.galtaren.rule.RuleC");
        try {
            ClassDescriptor d = (ClassDescriptor) descriptors.get(RuleC.class);

            OneToManyMapping m1 = (OneToManyMapping) d.getMappingForAttributeName("ruleChildren");
            m1.addAscendingOrdering("sortOrder");


            OneToOneQueryKey tpoQueryKey = new OneToOneQueryKey();
            tpoQueryKey.setName("tradingPartyOrganization");
            tpoQueryKey.setReferenceClass(OrganizationC.class);
            ExpressionBuilder eb1 = new ExpressionBuilder();
            tpoQueryKey.setJoinCriteria(eb1.getField("IDCORG.id").equal(eb1.getParameter("IDCRULE.orgId")));
            d.addQueryKey(tpoQueryKey);

            OneToOneQueryKey tpQueryKey = new OneToOneQueryKey();
            tpQueryKey.setName("tradingParty");
            tpQueryKey.setReferenceClass(CounterpartyC.class);
            ExpressionBuilder eb3 = new ExpressionBuilder();
            tpQueryKey.setJoinCriteria(eb3.getField("IDCCPTY.id").equal(eb3.getParameter("IDCRULE.cptyId")));
            d.addQueryKey(tpQueryKey);

            OneToOneQueryKey cucQueryKey = new OneToOneQueryKey();
            cucQueryKey.setName("creditUtilizationCalculator");
            cucQueryKey.setReferenceClass(CreditUtilizationCalculatorC.class);
            ExpressionBuilder eb2 = new ExpressionBuilder();
            cucQueryKey.setJoinCriteria(eb2.getField("IDCCALC.id").equal(eb2.getParameter("IDCRULE.calcId")));
            d.addQueryKey(cucQueryKey);

            OneToOneQueryKey ccyQueryKey = new OneToOneQueryKey();
            ccyQueryKey.setName("currency");
            ccyQueryKey.setReferenceClass(CurrencyC.class);
            ExpressionBuilder eb4 = new ExpressionBuilder();
            ccyQueryKey.setJoinCriteria(eb4.getField("IDCINSTR.id").equal(eb4.getParameter("IDCRULE.crncId")));
            d.addQueryKey(ccyQueryKey);

            d.addDirectQueryKey("limitAmount", "IDCRULE.limitAmt");
            d.addDirectQueryKey("minimumUsedAmount", "IDCRULE.minUsedAmt");
            d.addDirectQueryKey("reserveToleranceAmount", "IDCRULE.reserveToleranceAmt");
            d.addDirectQueryKey("reserveTolerancePercentage", "IDCRULE.reserveTolerancePercentage");
            d.addDirectQueryKey("suspensionPercentage", "IDCRULE.sspPcnt");

        }
        catch (Exception e) {
            log.error("Persistence: failed to amend descriptor for com.galtaren.rule.RuleC");
        }
    }

    private void amendRuleConditionDescriptor(Map descriptors) {
        log.debug("MappingAmenderC: amending descriptor for com.galtaren.rule.RuleConditionC");
        try {
            ClassDescriptor d = (ClassDescriptor) descriptors.get(RuleConditionC.class);

            OneToManyQueryKey ocQueryKey = new OneToManyQueryKey();
            ocQueryKey.setName("ownedConditions");
            ocQueryKey.setReferenceClass(RuleConditionC.class);
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression ec = eb.getField("IDCRULECONDITION.ownerId").equal(eb.getParameter("IDCRULECONDITION.id"));
            ocQueryKey.setJoinCriteria(ec);

            d.addQueryKey(ocQueryKey);

        }
        catch (Exception e) {
            log.error("Persistence: failed to amend descriptor for com.galtaren.rule.RuleC");
        }
    }


    private void amendRuleSetDescriptor(Map descriptors) {
        log.debug("MappingAmenderC: amending descriptor for com.galtaren.rule.RuleSetC");
        try {
            ClassDescriptor d = (ClassDescriptor) descriptors.get(RuleSetC.class);

            OneToManyMapping m1 = (OneToManyMapping) d.getMappingForAttributeName("rules");
            m1.addAscendingOrdering("sortOrder");

            d.addDirectQueryKey("suspensionPercentage", "IDCRULESET.sspPcnt");

        }
        catch (Exception e) {
            log.error("Persistence: failed to amend descriptor for com.galtaren.rule.RuleSetC");
        }
    }

    private void amendWorkflowMethodDescriptor(Map descriptors) {
        log.debug("MappingAmenderC: amending descriptor for com.galtaren.rule.RuleMethodC");
        try {
            ClassDescriptor d = (ClassDescriptor) descriptors.get(WorkflowMethodC.class);

            OneToManyMapping m1 = (OneToManyMapping) d.getMappingForAttributeName("workflowParameters");
            m1.addAscendingOrdering("sortOrder");

        }
        catch (Exception e) {
            log.error("Persistence: failed to amend descriptor for com.galtaren.workflow.WorkflowMethodC");
        }
    }

    private void amendCreditUtilizationDescriptor(Map descriptors) {
        log.debug("MappingAmenderC: amending descriptor for com.galtaren.finance.creditLimit.CreditUtilizationC");
        try {
            ClassDescriptor d = (ClassDescriptor) descriptors.get(CreditUtilizationC.class);

            d.addDirectQueryKey("date", "IDCCREDITUTIL.cuDate");

        }
        catch (Exception e) {
            log.error("Persistence: failed to amend descriptor for com.galtaren.finance.creditLimit.CreditUtilizationC");
        }
    }

        private void amendCounterpartyDescriptor(Map descriptors) {
        log.debug("MappingAmenderC: amending descriptor for com.galtaren.finance.creditLimit.CreditUtilizationC");
        try {
            ClassDescriptor d = (ClassDescriptor) descriptors.get(CounterpartyC.class);

            OneToOneQueryKey tpQueryKey = new OneToOneQueryKey();
            tpQueryKey.setName("legalEntity");
            tpQueryKey.setReferenceClass(CounterpartyC.class);
            ExpressionBuilder eb3 = new ExpressionBuilder();
            tpQueryKey.setJoinCriteria(eb3.getField("IDCCPTY.id").equal(eb3.getParameter("IDCCPTY.legalEntityId")));
            d.addQueryKey(tpQueryKey);

            OneToOneQueryKey orgKey = new OneToOneQueryKey();
            orgKey.setName("organization");
            orgKey.setReferenceClass(OrganizationC.class);
            ExpressionBuilder eb4 = new ExpressionBuilder();
            orgKey.setJoinCriteria(eb4.getField("IDCORG.id").equal(eb4.getParameter("IDCCPTY.tpOrgId")).or(eb4.getField("IDCORG.id").equal(eb4.getParameter("IDCCPTY.leOrgId"))));
            d.addQueryKey(orgKey);

        }
        catch (Exception e) {
            log.error("Persistence: failed to amend descriptor for com.galtaren.finance.creditLimit.CreditUtilizationC");
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //debugging tools
    //////////////////////////////////////////////////////////////////////

    public void printAliases() {
        try {
            SortedSet keySet = new TreeSet();
            Enumeration keys = properties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                keySet.add(key);
            }

            Iterator it = keySet.iterator();

            while (it.hasNext()) {

                String key = (String) it.next();
                String value = properties.getProperty(key);

                if (key.length() < 30) {
                    while (key.length() < 30) {
                        key = key + ' ';
                    }
                }

                log.info("MappingAmender: \t" + key + "\t: " + value);
            }
        }
        catch (Exception e) {
            log.error("MappingAmender: " + e.toString());
        }
    }

    /**
     * Prints the configured database aliases.
     */
    public static void main(String[] args) {

        Integral5ProjectCMappingAmenderC mbean = new Integral5ProjectCMappingAmenderC();
        mbean.printAliases();
    }

}
