package com.galtaren.test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class InspectorC implements Inspector
{
    protected static List primitiveTypeNames;
    protected List alreadyVisitedObjects;

    public boolean verbose;

    static {
        // Exact class names of leaf values whose fields are not walked; the bare primitive names
        // never match a runtime object, since field values arrive boxed.
        primitiveTypeNames = new ArrayList();
        primitiveTypeNames.add("boolean");
        primitiveTypeNames.add("byte");
        primitiveTypeNames.add("char");
        primitiveTypeNames.add("short");
        primitiveTypeNames.add("int");
        primitiveTypeNames.add("long");
        primitiveTypeNames.add("float");
        primitiveTypeNames.add("double");
        primitiveTypeNames.add("java.lang.Boolean");
        primitiveTypeNames.add("java.lang.Byte");
        primitiveTypeNames.add("java.lang.Char");
        primitiveTypeNames.add("java.lang.Character");
        primitiveTypeNames.add("java.lang.Short");
        primitiveTypeNames.add("java.lang.Integer");
        primitiveTypeNames.add("java.lang.Long");
        primitiveTypeNames.add("java.lang.Float");
        primitiveTypeNames.add("java.lang.Double");
        primitiveTypeNames.add("java.lang.String");
        primitiveTypeNames.add("java.math.BigInteger");
        primitiveTypeNames.add("java.math.BigDecimal");
        primitiveTypeNames.add("java.sql.Time");
        primitiveTypeNames.add("com.galtaren.time.IdcDateC");
    }


    /**
     * Returns true only for a public no-argument method with this name, including inherited ones.
     */
    protected boolean findGetMethod(Class aClass, String name)
    /*
     * Search the given class for a public "get" method
     * with the given name.
     */
    {
        Method method = null;
        try {
            method = aClass.getMethod(name);
            return true;
        }
        catch (NoSuchMethodException e) {
            return false;
        }
    }


    /**
     * Collects declared fields of every class from the given one up to Object, subclass fields
     * first; private and inherited fields are included.
     */
    protected List getAllAttributes(Class aClass)
    {
        List attributes;
        Field[] currentFields;
        Field field;

        attributes = new ArrayList();
        do {
            // Get all fields in this class.
            currentFields = aClass.getDeclaredFields();
            for (int i = 0; i < currentFields.length; i++) {
                field = currentFields[i];
                attributes.add(field);
            }
            aClass = aClass.getSuperclass();
        } while (aClass != null);

        return attributes;
    }


    protected String getGetterName(Object anObject, Field aField)
    {
        String result;
        String fieldName;
        int pos;

        result = new String();
        fieldName = (aField.getName());

        // Construct the "get" method name from the field name.
        // First check for booleans, because they start with "is".
        if (aField.getType().getName().equals("boolean")) {
            // A boolean field already named like "isActive" is used unchanged as its getter name,
            // while "active" becomes "isActive".
            if (fieldName.length() >= 2 && fieldName.substring(0, 2).equals("is")) {
                result = result + fieldName;
            }
            else {
                result = result + "is";
                result = result + fieldName.substring(0,1).toUpperCase() +
                         fieldName.substring(1);
            }
        }
        else {
            result = result + "get";
            // Throws StringIndexOutOfBoundsException on an empty field name; field names from
            // reflection are never empty in practice.
            result = result + fieldName.substring(0,1).toUpperCase() +
                     fieldName.substring(1);
        }

        // If there is a "Holder" at the end of the method name, we
        // found the wrong method, so stip it to find the "getXXX()"
        // method for what we're really after.
        pos = result.lastIndexOf("Holder");
        // Uses pos > 0, so a name that is exactly "Holder" is left whole; for a field named
        // "addressHolder" the getter "getAddressHolder" becomes "getAddress".
        if (pos > 0 && result.endsWith("Holder")) {
            result = result.substring(0, pos);
        }

        return result;
    }


    public void init()
    {
        this.alreadyVisitedObjects = new ArrayList();
        this.verbose = false;
    }


    /**
     * Returns early for null and leaf values; containers are walked element by element and named
     * like "items#0", "items#1".
     */
    protected void inspect(String name, Object target, Object context)
    /*
     * Recursively inspect the object.
     */
    {
        Iterator memberIterator;
        Iterator attributeIterator;
        int memberCounter;
        List attributes;

        if (target == null) {
            return;
        }
        if (isPrimitiveType(target)) {
            return;
        }

        // ValueHolders are unwrapped before the visited check, so only the wrapped object is
        // tracked.
        if (isValueHolderType(target)) {
            this.inspectValueHolderField(name, target, context);
        }
        else if (this.isCollectionType(target)) {
            Collection objs = (Collection) target;
            memberIterator = objs.iterator();
            memberCounter = 0;
            while (memberIterator.hasNext()) {
                // Checking Collection before Vector means this path always takes Vector instances,
                // since Vector is a Collection; the Vector branch below is never reached.
                this.inspect(name + '#' + memberCounter, memberIterator.next(), context);
                ++memberCounter;
            }
        }
        else if (this.isVectorType(target)) {
            Vector objs = (Vector) target;
            for (int i = 0; i < objs.size(); ++i) {
                this.inspect(name + '#' + i, objs.elementAt(i), context);
            }
        }
        else if (this.isIteratorType(target)) {
            // Walking an Iterator consumes it; the caller cannot iterate it again afterwards.
            memberIterator = (Iterator) target;
            memberCounter = 0;
            while (memberIterator.hasNext()) {
                this.inspect(name + '#' + memberCounter, memberIterator.next(), context);
                ++memberCounter;
            }
        }
        else {
            // Skip objects that have already been inspected.
            if (this.alreadyVisitedObjects.contains(target)) {
                return;
            }

            // Keep list of references to make sure we don't
            // print duplicate entries for the same object
            // if we have any circular object references.
            this.alreadyVisitedObjects.add(target);


            // Not a primitive type, so examine fields.
            attributes = getAllAttributes(target.getClass());
            attributeIterator = attributes.iterator();
            while (attributeIterator.hasNext()) {
                // Get the next field.
                Field attribute = (Field) attributeIterator.next();
                // Static and transient fields are skipped because they are not part of the
                // object's per-instance persistent state.
                if (Modifier.isStatic(attribute.getModifiers())) {
                    // Skip over static fields
                }
                else if (Modifier.isTransient(attribute.getModifiers())) {
                    // Skip over transient fields
                }
                else {
                    // Inspect the field.
                    this.inspectField(attribute, target, context);
                }
            }
        }  // End else
    }  // End inspect


    protected void inspectField(Field attribute, Object target, Object context)
    /*
     * Do an inspection of the field value.
     */
    {
        String fieldName;    // For short naming, without package name.
        Method getterMethod;
        String getterName;
        Object attributeValue;

        // Get the name of the attribute we're printing for clarity.
        fieldName = shortFieldName(attribute.getName());

        // If the field is public, read its value directly.
        if (Modifier.isPublic(attribute.getModifiers())) {
            try {
                // Only public fields are read directly; Field.get on them can still fail if the
                // declaring class itself is not accessible, which lands in the catch below.
                this.inspect(attribute.getName(), attribute.get(target), context);
            }
            catch (IllegalAccessException e) {
                print(fieldName + ": " + "<couldn't get direct field value>" + '\n');
            }
            return;     // Just return, whether accessible or not.
        }

        // Otherwise, find getter and inspect.
        getterName = this.getGetterName(target, attribute);
        // getGetterName never returns null, so this branch does not run as the code stands.
        if (getterName == null) {
            // Getter method could not be computed from field name.
            print(fieldName + ": " + "<no getter name>" + '\n');
            return;
        }
        getterMethod = null;
        try {
            getterMethod = target.getClass().getMethod(getterName);
        }
        catch (NoSuchMethodException e) {} // Getter not found

        if (getterMethod == null) {
            print('!' + fieldName + ": " + "class " + target.getClass().getName() +
                  " does not have a public method " + getterName + "() " + '\n');
            return;
        }
        attributeValue = null;
        try {
            // Call the getter method and inspect the result.
            attributeValue = getterMethod.invoke(target);
        }
        catch (Exception e) {
            print('!' + fieldName + ": " + "method " + getterName + "()" +
                  " on class " + target.getClass().getName() + " threw an exception" + '\n');
            return;
        }

        this.inspect(attribute.getName(), attributeValue, context);
    }  // End inspectField


    /**
     * name is the caller's label, used in messages and passed on to the unwrapped value.
     */
    protected void inspectValueHolderField(String name, Object target, Object context)
    /*
     * Handle the special case where the field type and object is a
     * ValueHolder.
     */
    {
        Method getterMethod;
        String getterName;
        Object attributeValue;

        // Check if there's a "getValue()" method and inspect.
        getterName = "getValue";    // Special for ValueHolders
        getterMethod = null;
        try {
            getterMethod = target.getClass().getMethod(getterName);
        }
        catch (NoSuchMethodException e) {} // Getter not found

        if (getterMethod == null) {
            // Getter method not on class where it had better be.
            print('!' + name + ": " + "class " + target.getClass().getName() +
                  " does not have a public method " + getterName + "() " + '\n');
            return;
        }
        attributeValue = null;
        try {
            // Call the getter method and inspect the result.
            attributeValue = getterMethod.invoke(target);
        }
        catch (Exception e) {
            print('!' + name + ": " + "method " + getterName + "()" +
                  " on class " + target.getClass().getName() + " threw an exception" + '\n');
            return;
        }
        this.inspect(name, attributeValue, context);
    }


    protected boolean isCollectionType(Object anObject)
    /*
     * Returns true if the object is some kind of Collection.
     */
    {
        if (anObject instanceof Collection) {
            return true;
        }
        return false;
    }


    protected boolean isIteratorType(Object anObject)
    /*
     * Returns true if the object is some kind of Iterator.
     */
    {
        if (anObject instanceof Iterator) {
            return true;
        }
        return false;
    }


    protected boolean isPrimitiveType(Object anObject)
    /*
     * Returns true if the object's class is one of the
     * primitive types.
     */
    {
        // Matches on the exact runtime class name, so subclasses of the listed types are not
        // treated as primitive and get walked field by field.
        return primitiveTypeNames.contains(anObject.getClass().getName());
    }


    protected boolean isValueHolderType(Object anObject)
    {
        // Returns true if the object is an EclipseLink ValueHolder,
        // whose wrapped value is inspected instead.
        return anObject.getClass().getName().equals("org.eclipse.persistence.indirection.ValueHolder");
    }


    protected boolean isVectorType(Object anObject)
    /*
     * Returns true if the object is some kind of Vector.
     */
    {
        if (anObject instanceof Vector) {
            return true;
        }
        return false;
    }


    /**
     * Output appears only when verbose is set; init() resets it to false at the start of each
     * walk.
     */
    protected void print(String msg)
    {
        if (this.verbose) {
            System.out.println(msg);
        }
    }


    protected String shortFieldName(String longFieldName)
    /*
     * Strip off the package part of the name to make it
     * shorter for printing.
     */
    {
        int lastDotIndex = longFieldName.lastIndexOf('.');
        return longFieldName.substring(lastDotIndex + 1);
    }


    /**
     * Each walk starts with a fresh visited list, so objects seen in an earlier walk are inspected
     * again.
     */
    public void walk(Object target)
    {
        this.init();
        this.inspect("", target, null);
    }


    public void walk(Object target, Object context)
    {
        this.init();
        this.inspect("", target, context);
    }

}  // End InspectorC class
