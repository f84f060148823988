package com.galtaren.spaces.serialize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * One annotated field of a stored class: its short (stored) name, its serializer, the views it is
 * written in, and the getter and setter that read and write it.
 */
public class FieldInfo {
    private final Field field;
    private final String name;
    private final BaseSerializer serializer;
    private final Class<?> implementationClass;
    private final Class<? extends SerializationView>[] views;
    private final boolean serializeIfNull;
    private final boolean forUpdate;
    private final Method readMethod;
    private final Method writeMethod;

    /**
     * forUpdate comes from the caller; ClassInfo always passes false.
     */
    FieldInfo(Field field, FieldSerializer annotation, BaseSerializer serializer, boolean forUpdate) {
        this.field = field;
        this.name = annotation.shortName();
        this.serializer = serializer;
        // Object.class is the annotation default and means no implementation class.
        this.implementationClass = annotation.implementationClass() == Object.class ? null : annotation.implementationClass();
        this.views = annotation.views();
        this.serializeIfNull = annotation.serializeIfNull();
        this.forUpdate = forUpdate;
        this.readMethod = findReadMethod(field);
        this.writeMethod = findWriteMethod(field, readMethod);
    }

    /**
     * @return the short name under which the field is stored
     */
    public String getName() {
        return name;
    }

    /**
     * @return the Java name of the field
     */
    public String getFieldName() {
        return field.getName();
    }

    public Method getReadMethod() {
        return readMethod;
    }

    public Method getWriteMethod() {
        return writeMethod;
    }

    public BaseSerializer getSerializer() {
        return serializer;
    }

    public boolean isSerializeIfNull() {
        return serializeIfNull;
    }

    /**
     * @return true for a header or footer field of an update, whose value is the source itself
     */
    public boolean isForUpdate() {
        return forUpdate;
    }

    /**
     * @return the class to create for the field's value, or null to use the declared type
     */
    public Class<?> getImplementationClass() {
        return implementationClass;
    }

    /**
     * @return the type a read value must have: the setter's parameter type, else the field's type
     */
    public Class<?> getType() {
        // A setter found here always has exactly one parameter, so index 0 exists.
        return writeMethod != null ? writeMethod.getParameterTypes()[0] : field.getType();
    }

    public Type getGenericType() {
        return field.getGenericType();
    }

    /**
     * A field is in the default view always, in any other view when it lists AllViews or that view.
     */
    public boolean isInView(Class<? extends SerializationView> view) {
        // A null view counts as the default view.
        if (view == null || view == DefaultSerializationView.class) {
            return true;
        }
        for (Class<? extends SerializationView> v : views) {
            // isAssignableFrom lets a field listed with a view also appear in every view extending
            // it.
            if (v == AllViews.class || v.isAssignableFrom(view)) {
                return true;
            }
        }
        return false;
    }

    private static Method findReadMethod(Field field) {
        String fieldName = field.getName();
        // For a field named "isActive" bare is "Active"; for any other name bare is the same
        // string object, so the reference test below holds only when the prefix was stripped.
        String bare = fieldName.startsWith("is") && fieldName.length() > 2 ? fieldName.substring(2) : fieldName;
        for (Class<?> c = field.getDeclaringClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only non-static, no-argument methods with a return value count; the declaring
                // class is searched first, then its superclasses.
                if (m.getParameterCount() != 0 || m.getReturnType() == void.class || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                String n = m.getName();
                // Names match case-insensitively: for "isActive" getIsActive, isIsActive and
                // isActive match; for "name" only getName and isName.
                if (n.equalsIgnoreCase("get" + fieldName) || n.equalsIgnoreCase("is" + fieldName)
                        || (bare != fieldName && n.equalsIgnoreCase(fieldName))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private static Method findWriteMethod(Field field, Method readMethod) {
        String fieldName = field.getName();
        String bare = fieldName.startsWith("is") && fieldName.length() > 2 ? fieldName.substring(2) : fieldName;
        // The setter should accept what the getter returns, else the field's declared type.
        Class<?> type = readMethod != null ? readMethod.getReturnType() : field.getType();
        Method candidate = null;
        for (Class<?> c = field.getDeclaringClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() != 1 || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                String n = m.getName();
                if (n.equalsIgnoreCase("set" + fieldName) || n.equalsIgnoreCase("set" + bare)) {
                    // A setter whose parameter accepts that type is taken at once; failing that,
                    // the first setter matched by name is used, whatever its parameter.
                    if (m.getParameterTypes()[0].isAssignableFrom(type) || m.getParameterTypes()[0] == type) {
                        m.setAccessible(true);
                        return m;
                    }
                    if (candidate == null) {
                        candidate = m;
                    }
                }
            }
        }
        if (candidate != null) {
            candidate.setAccessible(true);
        }
        return candidate;
    }
}
