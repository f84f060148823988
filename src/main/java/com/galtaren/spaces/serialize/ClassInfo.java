package com.galtaren.spaces.serialize;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotated fields of a stored class and its superclasses, by short name, and the serializer
 * that its ClassSerializer annotation names for the whole object, if any.
 */
public class ClassInfo {
    private final Class<?> type;
    private final String name;
    private final BaseSerializer classSerializer;
    private final Map<String, FieldInfo> fields = new LinkedHashMap<String, FieldInfo>();

    /**
     * Built once per class and cached by SerializerUtil; the annotations are read only here.
     */
    ClassInfo(Class<?> type) {
        this.type = type;
        ClassSerializer cs = type.getAnnotation(ClassSerializer.class);
        this.name = cs != null ? cs.name() : type.getSimpleName();
        // ObjectSerializer is the annotation's default and stands for no whole-object serializer,
        // so it is never used as one.
        this.classSerializer = cs != null && cs.serializeUsing() != ObjectSerializer.class
                ? SerializerUtil.getSerializer(cs.serializeUsing()) : null;
        addFields(type);
    }

    private void addFields(Class<?> c) {
        if (c == null || c == Object.class) {
            return;
        }
        // Superclass fields go in first, so iteration lists them before subclass fields; a
        // replaced key keeps its first position.
        addFields(c.getSuperclass());
        for (Field f : c.getDeclaredFields()) {
            FieldSerializer fs = f.getAnnotation(FieldSerializer.class);
            if (fs != null) {
                // a subclass field under the same short name replaces the superclass one
                fields.put(fs.shortName(), new FieldInfo(f, fs, SerializerUtil.getSerializer(fs.serializeUsing()), false));
            }
        }
    }

    public Class<?> getType() {
        return type;
    }

    /**
     * @return the ClassSerializer name, else the simple class name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the serializer of the whole object, or null for field-by-field serialization
     */
    public BaseSerializer getClassSerializer() {
        return classSerializer;
    }

    /**
     * @return the fields written in the given view
     */
    public List<FieldInfo> getFields(Class<? extends SerializationView> serializationView) {
        // A new list on each call, in map order.
        List<FieldInfo> result = new ArrayList<FieldInfo>(fields.size());
        for (FieldInfo fi : fields.values()) {
            if (fi.isInView(serializationView)) {
                result.add(fi);
            }
        }
        return result;
    }

    /**
     * @return the field stored under the short name, or null
     */
    public FieldInfo getFieldInfo(String shortName) {
        return fields.get(shortName);
    }
}
