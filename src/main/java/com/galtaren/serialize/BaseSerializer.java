package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.lang.reflect.Method;
import java.util.Map;

/** Base class for serialization of an attribute. The getter and setter of the attribute are looked up
 *  on the source class by reflection from the first attribute name.
 *  <p>
 *  You can specify the attribute name(or alias) names and the class of the concrete source component instance
 *  which will be the class of the source object that will be passed down into the serialize/deserialize
 *  method. Sub classes would invoke this constructor with the right parameters to setup attribute serializers
 *  correctly.
 */
public abstract class BaseSerializer implements Serializer {
    protected static Log log = LogFactory.getLog(BaseSerializer.class);
    protected Method setter = null;
    protected Method getter = null;
    protected String[] attributeNames = null;
    protected String name;

    /**
     * Every serializer registers itself in the source map on construction, so creating one has the
     * side effect of adding it to its owner.
     */
    protected BaseSerializer(String[] attributeNames, SerializerMap sourceSerializerMap){
        this.attributeNames = attributeNames;
        sourceSerializerMap.setupSerializerInMap(attributeNames, this);
    }

    @Override
    public String getName() {
        // Built lazily and cached; needs at least two attribute names, or indexing the second one
        // throws.
        if (name == null){
            StringBuilder b = new StringBuilder();
            b.append("[").append(this.getClass().getName());
            b.append("(").append(attributeNames[0]).append(",").append(attributeNames[1]).append(")")
                .append("] ");
            name = b.toString();
        }
        return name;
    }

    private void setupSerializerInMap(String[] attributeNames, Map<String, Serializer> sourceSerializerMap){
        // Only the first attribute name is registered as a key, so aliases are not added to the
        // map here.
        for (int i = 0; i < 1; i++){
            String s = attributeNames[i];
            // A second serializer with the same name in one map is rejected rather than silently
            // replacing the first.
            Serializer oldEntry = sourceSerializerMap.put(s, this);
            if (oldEntry != null){
                StringBuilder builder = new StringBuilder();
                builder.append("Duplicate entry found for attribute: ").append(s).append(" for serializer: ").append(this.getName());
                throw new IllegalArgumentException(builder.toString());
            }
        }
    }

    /** Looks up the setter on the source class by prefixing the attribute name with "set", and the getter
     *  by prefixing it with "get", or with "is" for boolean targets.
     *
     * @param sourceClass class of the source object that implements this attribute
     * @param targetClass target class that will be used as an attribute in the method to refer to the sourceClass
     *        and thereby called when invoking the setter.
     */
    protected void generateGetterAndSetter(Class<? extends Object> sourceClass, Class<?> targetClass){
        generateGetterAndSetter(sourceClass, targetClass, true);
    }

    /**
     * Method names come from the first attribute name only, e.g. "groupId" gives "getGroupId" and
     * "setGroupId"; a boolean target gives "isGroupId".
     */
    protected void generateGetterAndSetter(Class<? extends Object> sourceClass, Class<?> targetClass, boolean showWarnings){
        if (sourceClass == null){
            log.debug("sourceClass is NULL for: " + this.getClass().getName());
            return;
        }

        if (targetClass == null){
            log.debug("targetClass is NULL for: " + this.getClass().getName());
            return;
        }
        StringBuilder b = new StringBuilder(100);
        b.append("[").append(this.getClass().getName());
        b.append(sourceClass.getName()).append("->(").append(attributeNames[0]).append(",").append(attributeNames[1]).append(")=")
             .append(targetClass.getName()).append("] ");
        // Overwrites any cached name so it carries the source and target classes.
        name = b.toString();

        StringBuilder setterName = new StringBuilder();
        StringBuilder getterName = new StringBuilder();
        String c1 = new String(new char[]{attributeNames[0].charAt(0)});
        c1 = c1.toUpperCase();
        setterName.append("set").append(c1).append(attributeNames[0].substring(1));
        if (targetClass == boolean.class || targetClass == Boolean.class)
            getterName.append("is");
        else
            getterName.append("get");
        getterName.append(c1).append(attributeNames[0].substring(1));

        String g = getterName.toString();
        try {
            // Declared methods are tried first so non-public ones on the class itself are found;
            // the public lookup then covers inherited methods.
            getter = sourceClass.getDeclaredMethod(g);
        } catch (NoSuchMethodException e){
            try {
                getter = sourceClass.getMethod(g);
            } catch (NoSuchMethodException e1){ /* Don't report this as of now. */}
        }

        String s = setterName.toString();
        try {
            // The setter must take exactly the target class as its parameter; a setter declared
            // with a subtype or supertype is not found.
            setter = sourceClass.getDeclaredMethod(s, targetClass);
        } catch (NoSuchMethodException e){
            try {
                setter = sourceClass.getMethod(s, targetClass);
            } catch (NoSuchMethodException e1){ /* Don't report this as of now. */}
        }

        if (showWarnings){
            StringBuilder msg = new StringBuilder();
            if (setter == null){
                msg.append("Setter not found: ").append(sourceClass.getName()).append(".")
                        .append(setterName.toString()).append("(" + targetClass.getName() + ")");
            log.warn(msg.toString());
            }
            if (getter == null){
                msg = new StringBuilder();
                 msg.append("Getter not found: ").append(sourceClass.getName()).append(".")
                    .append(getterName.toString()).append("()");
                log.warn(msg.toString());
            }
        }
    }

    /**
     * Shared by getter and setter logging; a warning is issued on every hundredth miss, e.g.
     * counts 0, 100, 200, and debug otherwise.
     */
    int nullLogCount = 0;
    protected SerializerMap serializerMap = new SerializerMap(); // List of serializers for this component, as opposed to the one at the time of creation
    protected void logNullGetter(Object source){
        if (((nullLogCount % 100) == 0) || log.isDebugEnabled()){
            StringBuilder builder = new StringBuilder();
            builder.append("Null getter: ").append(attributeNames[0]).append(" encountered for source object: ");
            builder.append(source.toString());
            if ((nullLogCount % 100) == 0)
                log.warn(builder.toString());
            else
                log.debug(builder.toString());
        }
        nullLogCount++;
    }

    protected void logNullSetter(Object target){
        if (((nullLogCount % 100) == 0) || log.isDebugEnabled()){
            StringBuilder builder = new StringBuilder();
            builder.append("Null setter: ").append(attributeNames[0]).append(" encountered for target object: ");
            builder.append(target.toString());
            if ((nullLogCount % 100) == 0)
                log.warn(builder.toString());
            else
                log.debug(builder.toString());
        }
        nullLogCount++;
    }

    @Override
    public String getAttributeName() {
        return attributeNames[0];
    }
}
