package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.Tuple;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** 
 *  This is a base serialiser used to combine multiple getters and setters for a particular field.
 *  <p>
 *  You can specify the attribute name(or alias) names and the class of the concrete source component instance
 *  which will be the class of the source object that will be passed down into the serialize/deserialize
 *  method. Sub classes would invoke this constructor with the right parameters to setup attribute serializers
 *  correctly.
 */
public abstract class CombinedBaseSerializer implements Serializer {
    protected static Log log = LogFactory.getLog(CombinedBaseSerializer.class);
    protected List<Tuple<Method, Method>> gtSetter = null;
	protected String[] attributeNames = null;
	protected String[] getterSetterList = null;
    protected String name;

    /**
     * Registration uses the first attribute name; the getter/setter list is stored afterwards and
     * only used when methods are generated.
     */
    protected CombinedBaseSerializer(String[] attributeNames, String[]getterSetterAttr, SerializerMap sourceSerializerMap){
        this.attributeNames = attributeNames;
        sourceSerializerMap.setupSerializerInMap(attributeNames, this);
        getterSetterList = getterSetterAttr;
    }

    @Override
    public String getName() {
        if (name == null){
            StringBuilder b = new StringBuilder();
            b.append("[").append(this.getClass().getName());
            b.append("(").append(attributeNames[0]).append(",").append(attributeNames[1]).append(")");
            b.append("] ");
            name = b.toString();
        }
        return name;
    }
    /** Looks up, for each entry of the getter/setter list, the setter on the source class by prefixing it with "set",
    *  and the getter by prefixing it with "get", or with "is" for boolean targets.
    *
    * @param sourceClass class of the source object that implements this attribute
    * @param targetClass target class that will be used as an attribute in the method to refer to the sourceClass
    *        and thereby called when invoking the setter.
    */
   protected void generateGetterAndSetter(Class<? extends Object> sourceClass, Class<?> targetClass){
	   generateGetterAndSetter(sourceClass, targetClass, true);
   }

/**
 * Builds one getter/setter pair per entry of the getter/setter list, in list order; either method
 * of a pair may be null when not found.
 */
protected void generateGetterAndSetter(Class<? extends Object> sourceClass, Class<?> targetClass, boolean showWarnings){
    if (sourceClass == null){
        log.debug("sourceClass is NULL for: " + getClass().getName());
        return;
    }

    if (targetClass == null){
        log.debug("targetClass is NULL for: " + getClass().getName());
        return;
    }
    StringBuilder b = new StringBuilder();
    b.append("[").append(getClass().getName());

    // Every entry must be a non-empty string, since its first character is read to build the
    // method names.
    for (String getterSetterAttr : getterSetterList) {
        Method getter = null;
        Method setter = null;

        b.append(sourceClass.getName()).append("->(").append(attributeNames[0]).append(",")
                .append(attributeNames[1]).append(")=")
                .append(targetClass.getName()).append(",");

        StringBuilder setterName = new StringBuilder();
        StringBuilder getterName = new StringBuilder();
        String c1 = new String(new char[]{getterSetterAttr.charAt(0)});
        c1 = c1.toUpperCase();
        setterName.append("set").append(c1).append(getterSetterAttr.substring(1));
        if (targetClass == boolean.class || targetClass == Boolean.class)
            getterName.append("is");
        else
            getterName.append("get");
        getterName.append(c1).append(getterSetterAttr.substring(1));

        String g = getterName.toString();
        try {
            getter = sourceClass.getDeclaredMethod(g);
        } catch (NoSuchMethodException e) {
            try {
                getter = sourceClass.getMethod(g);
            } catch (NoSuchMethodException e1) { /* Don't report this as of now. */}
        }

        String s = setterName.toString();
        try {
            setter = sourceClass.getDeclaredMethod(s, targetClass);
        } catch (NoSuchMethodException e) {
            try {
                setter = sourceClass.getMethod(s, targetClass);
            } catch (NoSuchMethodException e1) { /* Don't report this as of now. */}
        }

        if (showWarnings) {
            StringBuilder msg = new StringBuilder();
            if (setter == null) {
                msg.append("Setter not found: ").append(sourceClass.getName()).append(".")
                        .append(setterName.toString()).append("(" + targetClass.getName() + ")");
                log.warn(msg.toString());
            }
            if (getter == null) {
                msg = new StringBuilder();
                msg.append("Getter not found: ").append(sourceClass.getName()).append(".")
                        .append(getterName.toString()).append("()");
                log.warn(msg.toString());
            }
        }

        if (gtSetter == null)
            gtSetter = new ArrayList<Tuple<Method, Method>>();

        // Pairs are appended even when lookup failed, so positions stay aligned with the
        // getter/setter list.
        gtSetter.add(new Tuple<Method, Method>(getter, setter));
    }
    b.append("] ");
    // The name repeats the same source and target text once per list entry.
    name = b.toString();
}

int nullLogCount = 0;
protected SerializerMap serializerMap = new SerializerMap(); // List of serializers for this component, as opposed to the one at the time of creation
}
