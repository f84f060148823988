package com.galtaren.persistence.project;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomFieldC;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.NamedEntityC;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.mappings.AggregateObjectMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.ManyToManyMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.mappings.UnidirectionalOneToManyMapping;
import org.eclipse.persistence.mappings.VariableOneToOneMapping;
import org.eclipse.persistence.mappings.converters.SerializedObjectConverter;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;

/**
 * The mapping project of the server's database (TopLink.project.class.name). The persistent classes
 * and their tables are listed in Integral5ProjectCDescriptors.properties; each class is mapped by one
 * rule, with the exceptions written out there:
 * <ul>
 * <li>its parent is its nearest listed superclass, else CustomFieldC, NamedEntityC or EntityC, whose
 * columns the mapping amender adds; a subclass shares its parent's table;</li>
 * <li>each persistent field that it declares (or an unlisted superclass below its parent declares) is
 * mapped: a plain value to the column of the field's name; a reference to a listed class, held
 * directly or in a value holder, to the foreign key column &lt;field&gt;Id; a collection in a value
 * holder to the listed class that its name names, owned (one to many) where that class refers back
 * to the owner, else through the relation table &lt;owner table&gt;&lt;FIELD&gt; (ownerId, id); a field
 * that re-declares a superclass's is left to the superclass's mapping; a collection held directly is
 * mapped only where a manytomany exception names it; an entity's custom fields are
 * the &lt;entity&gt;CustomFieldC rows that it owns (ownerId), by their key; a class listed as "aggregate"
 * is stored in the row of the class that holds it, in the columns &lt;field&gt;&lt;Column&gt;; an interface
 * listed as "interface" is queried through the listed classes that implement it.</li>
 * </ul>
 * An exception may also name a field of a mapped superclass, mapped then for that class alone.
 * Exceptions: &lt;class&gt;.&lt;field&gt;= column &lt;name&gt; | accessors &lt;property&gt; (read and written through
 * get&lt;property&gt; and set&lt;property&gt;; so an aggregate held in a value holder is mapped) |
 * serialized &lt;column&gt; (a value that no column holds as it is, stored serialized) | onetoone &lt;class&gt; &lt;fk&gt; |
 * variable &lt;fk&gt; &lt;class column&gt; (any listed class of the field's type, by its id and class name) |
 * onetomany &lt;class&gt; &lt;target fk&gt; [&lt;key method&gt; of a map] | manytomany &lt;class&gt; &lt;relation table&gt; [&lt;owner column&gt;
 * &lt;column&gt;] | none.
 */
public class Integral5ProjectC extends Project {

    public static final String DESCRIPTORS = "com/galtaren/persistence/project/Integral5ProjectCDescriptors";

    protected Log log = LogFactory.getLog(this.getClass());

    private final Map<Class, String> tables = new HashMap<Class, String>();
    private final Properties exceptions = new Properties();

    public Integral5ProjectC() {
        setName("Integral5");
        setLogin(new DatabaseLogin());
        // Keys come back in no fixed order. A key that names a loadable class lists that class;
        // every other key, including a class name that fails to load, becomes an exception.
        ResourceBundle rb = PropertyResourceBundle.getBundle(DESCRIPTORS);
        for (Enumeration keys = rb.getKeys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            Class clz = forName(key);
            if (clz != null) {
                tables.put(clz, rb.getString(key).trim());
            } else {
                // Trimmed because exceptions are later split on whitespace, where a leading blank
                // would make the first word empty.
                exceptions.put(key, rb.getString(key).trim());
            }
        }
        for (Class clz : tables.keySet()) {
            // Any listed interface gets an interface descriptor, whatever value it is listed with.
            addDescriptor(clz.isInterface() ? buildInterfaceDescriptor(clz) : buildDescriptor(clz));
        }
    }

    /**
     * An interface listed with the value "interface": queries on it read each listed class that
     * implements it.
     */
    protected ClassDescriptor buildInterfaceDescriptor(Class clz) {
        ClassDescriptor descriptor = new ClassDescriptor();
        descriptor.setJavaInterface(clz);
        return descriptor;
    }

    protected ClassDescriptor buildDescriptor(Class clz) {
        ClassDescriptor descriptor = new ClassDescriptor();
        descriptor.setJavaClass(clz);
        Class parent = getParentClass(clz);
        if (isAggregate(clz)) {
            descriptor.descriptorIsAggregate();
        } else {
            descriptor.setTableName(getTableName(clz));
            if (parent != null) {
                descriptor.getInheritancePolicy().setParentClass(parent);
            }
        }
        // Both policies build instances through the no-argument constructor, which every mapped
        // class therefore needs.
        descriptor.createCopyPolicy("constructor");
        descriptor.createInstantiationPolicy("constructor");
        for (Class listed : tables.keySet()) {
            if (listed.isInterface() && listed.isAssignableFrom(clz)) {
                descriptor.getInterfacePolicy().addParentInterface(listed);
            }
        }
        // Walks from the class up to, but not including, its parent. Fields of unlisted classes in
        // between are mapped here, and the parent's own fields are left to the parent's
        // descriptor. With no parent, the walk stops below Object.
        for (Class c = clz; c != null && c != parent && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !isDeclaredAbove(c, field.getName())) {
                    addMapping(descriptor, clz, field);
                }
            }
        }
        // an entity's custom fields: the <entity>CustomFieldC rows that it owns, by their key
        Class customField = forName(clz.getName().substring(0, clz.getName().length() - 1) + "CustomFieldC");
        if (tables.containsKey(customField) && !tables.containsKey(parent)) {
            OneToManyMapping mapping = new OneToManyMapping();
            mapping.setAttributeName("customFields");
            mapping.setReferenceClass(customField);
            mapping.addTargetForeignKeyFieldName("ownerId", "id");
            mapping.useMapClass(HashMap.class, "getKey");
            mapping.privateOwnedRelationship();
            descriptor.addMapping(mapping);
        }
        // For com.x.OrderCustomFieldC this looks for com.x.OrderC. The owner mapping is added only
        // when the parent is CustomFieldC itself.
        Class owner = forName(clz.getName().replace("CustomFieldC", "C"));
        if (parent == CustomFieldC.class && tables.containsKey(owner)) {
            OneToOneMapping mapping = new OneToOneMapping();
            mapping.setAttributeName("owner");
            mapping.setReferenceClass(owner);
            mapping.setForeignKeyFieldName("ownerId");
            descriptor.addMapping(mapping);
        }
        // exceptions that map a field of a mapped superclass's, for this class only; those of a
        // class that the amender maps (CustomFieldC...), for each class whose parent it is
        for (String key : exceptions.stringPropertyNames()) {
            String name = key.substring(key.lastIndexOf('.') + 1);
            // A key applies when it names this class, or when it names a parent that is not listed
            // (such as EntityC), in which case it applies to every class with that parent.
            boolean own = key.equals(clz.getName() + '.' + name)
                    || parent != null && !tables.containsKey(parent) && key.equals(parent.getName() + '.' + name);
            // A field already mapped by the walk above is not mapped twice. The search starts at
            // the superclass, and the nearest declaring class wins.
            if (own && descriptor.getMappingForAttributeName(name) == null) {
                for (Class c = clz.getSuperclass(); c != null; c = c.getSuperclass()) {
                    try {
                        addMapping(descriptor, clz, c.getDeclaredField(name));
                        break;
                    } catch (NoSuchFieldException e) {
                        // declared higher up
                    }
                }
            }
        }
        return descriptor;
    }

    /**
     * A field that re-declares one of a superclass is left to the superclass's mapping.
     */
    private static boolean isDeclaredAbove(Class clz, String name) {
        // Checks every superclass, above the parent and the entity classes too, so a field that
        // shadows one of theirs is never mapped here.
        for (Class c = clz.getSuperclass(); c != null; c = c.getSuperclass()) {
            try {
                c.getDeclaredField(name);
                return true;
            } catch (NoSuchFieldException e) {
                // not here
            }
        }
        return false;
    }

    private String getTableName(Class clz) {
        String table = tables.get(clz);
        // A class listed with an empty value uses its listed parent's table, recursively; with no
        // listed parent it gets no table.
        if (table == null || table.length() == 0) {
            Class parent = getParentClass(clz);
            return tables.containsKey(parent) ? getTableName(parent) : null;
        }
        return table;
    }

    /**
     * The nearest listed superclass, else the entity class that the amender maps, else none.
     */
    private Class getParentClass(Class clz) {
        for (Class c = clz.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (tables.containsKey(c) || c == CustomFieldC.class || c == NamedEntityC.class || c == EntityC.class) {
                return c;
            }
        }
        return null;
    }

    private void addMapping(ClassDescriptor descriptor, Class clz, Field field) {
        String name = field.getName();
        // Looked up from this class upward, so an exception on a superclass field reaches every
        // subclass that maps that field.
        String[] exception = getException(clz, name);
        String kind = exception == null ? null : exception[0];
        Class type = field.getType();
        if ("none".equals(kind)) {
            return;
        }
        boolean accessors = "accessors".equals(kind);
        // An accessors property whose getter type is not a mapped class is stored as a plain
        // value, in the column named after the field.
        if ("column".equals(kind) || "serialized".equals(kind) || (kind == null && isDirect(type))
                || (accessors && getMappedClass(getAttributeType(clz, exception[1])) == null)) {
            DirectToFieldMapping mapping = new DirectToFieldMapping();
            mapping.setAttributeName(name);
            mapping.setFieldName("column".equals(kind) || "serialized".equals(kind) ? exception[1] : name);
            if (accessors) {
                mapping.setGetMethodName("get" + exception[1]);
                mapping.setSetMethodName("set" + exception[1]);
            }
            if ("serialized".equals(kind)) {
                mapping.setConverter(new SerializedObjectConverter(mapping));
            }
            descriptor.addMapping(mapping);
            return;
        }
        boolean indirect = ValueHolderInterface.class.isAssignableFrom(type);
        // For onetoone, onetomany and manytomany, the second word of the exception is the target
        // class. Otherwise the target comes from the field type, or from the getter's type when
        // the field is a value holder.
        Class target = kind != null && !accessors ? forName(exception[1]) : getMappedClass(indirect ? getAttributeType(clz, accessors ? exception[1] : name) : type);
        if (isAggregate(target)) {
            if (indirect && !accessors) {
                return;
            }
            AggregateObjectMapping mapping = new AggregateObjectMapping();
            mapping.setAttributeName(name);
            if (accessors) {
                mapping.setGetMethodName("get" + exception[1]);
                mapping.setSetMethodName("set" + exception[1]);
            }
            mapping.setReferenceClass(target);
            mapping.setIsNullAllowed(true);
            // Builds a separate descriptor for the aggregate only to read its columns, then
            // prefixes each with the field name: field address with column street gives
            // addressStreet. Nested aggregates contribute their already translated columns.
            for (String column : getColumnNames(buildDescriptor(target))) {
                mapping.addFieldNameTranslation(name + Character.toUpperCase(column.charAt(0)) + column.substring(1), column);
            }
            descriptor.addMapping(mapping);
            return;
        }
        if ("variable".equals(kind)) {
            Class reference = getAttributeType(clz, name);
            // The interface descriptor is added only once, so later variable fields of the same
            // type reuse it.
            if (getDescriptors().get(reference) == null) {
                ClassDescriptor entity = new ClassDescriptor();
                entity.setJavaInterface(reference);
                addDescriptor(entity);
            }
            VariableOneToOneMapping mapping = new VariableOneToOneMapping();
            mapping.setAttributeName(name);
            mapping.setReferenceClass(reference);
            // The foreign key column holds the target's objectID, and the class column holds its
            // fully qualified class name. Every listed class of the field's type that is not an
            // aggregate is a candidate.
            mapping.addForeignQueryKeyName(exception[1], "objectID");
            mapping.setTypeFieldName(exception[2]);
            for (Class c : tables.keySet()) {
                if (reference.isAssignableFrom(c) && !isAggregate(c)) {
                    mapping.addClassIndicator(c, c.getName());
                }
            }
            mapping.setUsesIndirection(indirect);
            descriptor.addMapping(mapping);
            return;
        }
        if ("onetoone".equals(kind) || (kind == null && target != null)) {
            OneToOneMapping mapping = new OneToOneMapping();
            mapping.setAttributeName(name);
            mapping.setReferenceClass(target);
            mapping.setForeignKeyFieldName(kind == null ? name + "Id" : exception[2]);
            mapping.setUsesIndirection(indirect);
            descriptor.addMapping(mapping);
            return;
        }
        // Leaves the field unmapped when it is held directly without a manytomany exception. With
        // no exception, it is also left unmapped when its getter does not answer a Collection, or
        // when it has no getter at all.
        if ((!indirect && !"manytomany".equals(kind)) || (kind == null && !Collection.class.isAssignableFrom(getAttributeType(clz, name)))) {
            return;
        }
        if (target == null) {
            target = getElementClass(name);
        }
        String backReference = target != null ? getBackReference(target, clz) : null;
        if ("onetomany".equals(kind) || (kind == null && backReference != null)) {
            // a target that holds no reference back to the owner leaves its foreign key to this mapping
            OneToManyMapping mapping = kind != null && !mapsForeignKey(target, exception[2]) ? new UnidirectionalOneToManyMapping() : new OneToManyMapping();
            mapping.setAttributeName(name);
            mapping.setReferenceClass(target);
            mapping.addTargetForeignKeyFieldName(kind == null ? backReference + "Id" : exception[2], "id");
            // A fourth word makes the collection a map keyed by that method. The held class is
            // kept only if it is a Map; otherwise HashMap is used.
            if (exception != null && exception.length > 3) {
                Class container = getCollectionClass(clz, field);
                mapping.useMapClass(Map.class.isAssignableFrom(container) ? container : HashMap.class, exception[3]);
            } else {
                mapping.useCollectionClass(getCollectionClass(clz, field));
            }
            descriptor.addMapping(mapping);
        } else if (target != null) {
            // Default relation table is the owner's table followed by the field name in capitals:
            // ORDERS and items give ORDERSITEMS.
            String relationTable = kind == null ? descriptor.getTableName() + name.toUpperCase() : exception[2];
            ManyToManyMapping mapping = new ManyToManyMapping();
            mapping.setAttributeName(name);
            mapping.setReferenceClass(target);
            mapping.setRelationTableName(relationTable);
            // Both column words must be present; with only one of them, ownerId and id are used
            // for both keys.
            boolean named = exception != null && exception.length > 4;
            mapping.addSourceRelationKeyFieldName(relationTable + '.' + (named ? exception[3] : "ownerId"), descriptor.getTableName() + ".id");
            mapping.addTargetRelationKeyFieldName(relationTable + '.' + (named ? exception[4] : "id"), getTableName(target) + ".id");
            mapping.useCollectionClass(getCollectionClass(clz, field));
            if (!indirect) {
                mapping.dontUseIndirection();
            }
            descriptor.addMapping(mapping);
        } else {
            log.debug("Integral5ProjectC: no class for " + clz.getName() + '.' + name);
        }
    }

    /**
     * The collection or map class that a new instance holds in the field's value holder (ArrayList
     * where it can't be told).
     */
    private static Class getCollectionClass(Class clz, Field field) {
        try {
            field.setAccessible(true);
            // Builds a throwaway instance of the owner through its no-argument constructor to read
            // the field's default container. Any failure, including a null holder or a field that
            // is not a value holder, falls back to ArrayList.
            Object value = ((ValueHolderInterface) field.get(clz.getDeclaredConstructor().newInstance())).getValue();
            if (value instanceof Collection || value instanceof Map) {
                return value.getClass();
            }
        } catch (Exception e) {
            // abstract class, or no collection yet
        }
        return ArrayList.class;
    }

    private boolean isAggregate(Class clz) {
        return clz != null && "aggregate".equals(tables.get(clz));
    }

    /**
     * The columns of an aggregate's mappings, those of the aggregates that it holds included.
     */
    private static List<String> getColumnNames(ClassDescriptor aggregate) {
        List<String> columns = new ArrayList<String>();
        for (DatabaseMapping mapping : aggregate.getMappings()) {
            if (mapping.isAggregateObjectMapping()) {
                for (Object field : ((AggregateObjectMapping) mapping).getAggregateToSourceFields().values()) {
                    columns.add(((DatabaseField) field).getName());
                }
            } else if (mapping.isOneToOneMapping()) {
                for (DatabaseField field : ((OneToOneMapping) mapping).getForeignKeyFields()) {
                    columns.add(field.getName());
                }
            } else {
                columns.add(mapping.getField().getName());
            }
        }
        return columns;
    }

    private String[] getException(Class clz, String name) {
        // The nearest class wins, so a subclass's entry overrides its superclass's entry for the
        // same field.
        for (Class c = clz; c != null; c = c.getSuperclass()) {
            String exception = exceptions.getProperty(c.getName() + '.' + name);
            if (exception != null) {
                return exception.split("\\s+");
            }
        }
        return null;
    }

    private static boolean isDirect(Class type) {
        // IdcDate types match by name prefix, so every class whose name starts that way is stored
        // as a plain value.
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class
                || type == Boolean.class || type == Character.class || java.util.Date.class.isAssignableFrom(type)
                || type == BigDecimal.class || type.getName().startsWith("com.galtaren.time.IdcDate");
    }

    /**
     * The type that the attribute's getter answers (get or is), or null.
     */
    private static Class getAttributeType(Class clz, String name) {
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                Method getter = clz.getMethod(prefix + suffix);
                return getter.getReturnType();
            } catch (NoSuchMethodException e) {
                // try the next form
            }
        }
        // Never answers null: without a public get or is method the type is Object, for which
        // getMappedClass answers null.
        return Object.class;
    }

    /**
     * The listed class that implements a type: the type itself, or the class named like it with a
     * trailing C.
     */
    private Class getMappedClass(Class type) {
        if (type == null || (tables.containsKey(type) && !type.isInterface())) {
            return type;
        }
        // For an interface com.x.Order this answers com.x.OrderC when that class is listed; a
        // listed interface is never answered itself.
        Class implementation = forName(type.getName() + 'C');
        return tables.containsKey(implementation) ? implementation : null;
    }

    /**
     * The listed class that a collection's name names: its singular, or the longest ending of it
     * that names a listed class (currentWorkGroups: WorkGroupC).
     */
    private Class getElementClass(String name) {
        // Only "ies" and one trailing s are undone, so addresses becomes Addresse and does not
        // match AddressC. Capitals are scanned from the left, so the longest ending is tried
        // first, and classes are matched by simple name only.
        String singular = name.endsWith("ies") ? name.substring(0, name.length() - 3) + 'y'
                : name.endsWith("s") ? name.substring(0, name.length() - 1) : name;
        singular = Character.toUpperCase(singular.charAt(0)) + singular.substring(1);
        for (int i = 0; i < singular.length(); i++) {
            if (Character.isUpperCase(singular.charAt(i))) {
                for (Class clz : tables.keySet()) {
                    if (clz.getSimpleName().equals(singular.substring(i) + 'C')) {
                        return clz;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Whether a field of the target (or of its superclasses below the entity classes) refers to a
     * listed class through the foreign key column, by the rule or by an exception.
     */
    private boolean mapsForeignKey(Class target, String foreignKey) {
        // Stops below the entity classes that the amender maps. Exceptions are looked up from the
        // target, not from the class that declares the field.
        for (Class c = target; c != null && c != EntityC.class && c != NamedEntityC.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String[] exception = getException(target, field.getName());
                if (exception != null ? "onetoone".equals(exception[0]) && exception[2].equalsIgnoreCase(foreignKey)
                        : (field.getName() + "Id").equalsIgnoreCase(foreignKey) && getMappedClass(ValueHolderInterface.class.isAssignableFrom(field.getType())
                                ? getAttributeType(target, field.getName()) : field.getType()) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The field of the target (or of its superclasses below the entity classes) that refers to the
     * owner by the rule, or null.
     */
    private String getBackReference(Class target, Class owner) {
        for (Class c = target; c != null && c != EntityC.class && c != NamedEntityC.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Fields with an exception are skipped, so an owner reference mapped by an
                // exception never makes a collection owned by rule.
                if (Modifier.isStatic(field.getModifiers()) || getException(target, field.getName()) != null) {
                    continue;
                }
                Class type = field.getType();
                Class referenced = getMappedClass(ValueHolderInterface.class.isAssignableFrom(type)
                        ? getAttributeType(target, field.getName()) : type);
                // A field typed as a superclass or interface of the owner also counts. The first
                // such field wins, in getDeclaredFields order, which is unspecified.
                if (referenced != null && referenced.isAssignableFrom(owner)) {
                    return field.getName();
                }
            }
        }
        return null;
    }

    private static Class forName(String name) {
        try {
            // Loads the class without running its static initializers; an unknown name answers
            // null.
            return Class.forName(name, false, Integral5ProjectC.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
