package com.galtaren.spaces.serialize;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns annotated objects into JSON documents and back, and keeps the class information and the
 * serializer instances.
 */
public class SerializerUtil {
    /**
     * Field that names the stored class where it differs from the declared one.
     */
    static final String CLASS_FIELD = "_cls";

    private static final JsonFactory jsonFactory = new JsonFactory();
    private static final Map<Class<?>, ClassInfo> classInfos = new ConcurrentHashMap<Class<?>, ClassInfo>();
    private static final Map<Class<?>, BaseSerializer> serializers = new ConcurrentHashMap<Class<?>, BaseSerializer>();

    private SerializerUtil() {
    }

    public static ClassInfo getClassInfo(Class<?> type) {
        // Two callers may build the same ClassInfo at once; the last put wins, and both come from
        // the same annotations.
        ClassInfo ci = classInfos.get(type);
        if (ci == null) {
            ci = new ClassInfo(type);
            classInfos.put(type, ci);
        }
        return ci;
    }

    /**
     * One shared instance per serializer class, so a serializer must keep no per-call state; it
     * needs a no-argument constructor, private allowed.
     */
    static BaseSerializer getSerializer(Class<? extends BaseSerializer> type) {
        BaseSerializer s = serializers.get(type);
        if (s == null) {
            try {
                Constructor<? extends BaseSerializer> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                s = c.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create serializer " + type.getName(), e);
            }
            serializers.put(type, s);
        }
        return s;
    }

    /**
     * @return the object as a JSON document holding the fields of the view
     */
    public static String toJson(Object source, Class<? extends SerializationView> serializationView) throws Exception {
        StringWriter out = new StringWriter();
        JsonGenerator jg = jsonFactory.createGenerator(out);
        // The top document has no declared type, so it never carries a class name.
        writeObject(new Generator(jg), source, null, serializationView);
        // Closing flushes the generator into the writer; reading out before it could miss buffered
        // text.
        jg.close();
        return out.toString();
    }

    /**
     * @return a new object of the type filled from the JSON document
     */
    public static <T> T fromJson(String json, Class<T> type, Class<? extends SerializationView> serializationView) throws Exception {
        JsonParser jp = jsonFactory.createParser(json);
        try {
            Parser parser = new Parser(jp);
            // Moves onto the START_OBJECT that readObject expects as its current token.
            parser.nextToken();
            return type.cast(readObject(parser, type, serializationView));
        } finally {
            jp.close();
        }
    }

    /**
     * Writes the object; where its class differs from the declared type, the document names it.
     */
    static void writeObject(Generator target, Object source, Class<?> declaredType,
                            Class<? extends SerializationView> serializationView) throws Exception {
        // source must be non-null; its runtime class, not the declared type, selects the fields
        // and the class serializer.
        ClassInfo ci = getClassInfo(source.getClass());
        if (ci.getClassSerializer() != null) {
            // A class serializer writes the whole value itself, with no class name, since no
            // FieldInfo is passed.
            ci.getClassSerializer().serialize(source, target, null, serializationView);
            return;
        }
        target.writeStartObject();
        // The class name goes straight after the opening brace because readObject looks for it
        // only as the first field.
        if (declaredType != null && declaredType != source.getClass()) {
            target.writeStringField(CLASS_FIELD, source.getClass().getName());
        }
        for (FieldInfo fi : ci.getFields(serializationView)) {
            fi.getSerializer().serialize(source, target, fi, fi.getName(), serializationView);
        }
        target.writeEndObject();
    }

    /**
     * Reads the object that starts at the current token (start of object) and leaves the parser on
     * its end.
     */
    static Object readObject(Parser parser, Class<?> type, Class<? extends SerializationView> serializationView) throws Exception {
        // A class serializer is taken only from a concrete declared type; a class named in the
        // document is read field by field.
        if (isConcrete(type)) {
            ClassInfo ci = getClassInfo(type);
            if (ci.getClassSerializer() != null) {
                return ci.getClassSerializer().deserialize(parser, newInstance(type), null, serializationView);
            }
        }
        JsonToken token = parser.nextToken();
        if (token == JsonToken.FIELD_NAME && CLASS_FIELD.equals(parser.getText())) {
            parser.nextToken();
            // initialize=false loads the named class without running its static initializers; an
            // unknown name throws ClassNotFoundException.
            Class<?> named = Class.forName(parser.getText(), false, SerializerUtil.class.getClassLoader());
            // A name that does not fit the declared type throws before any object is created.
            if (!type.isAssignableFrom(named)) {
                throw new IllegalArgumentException("Class " + named.getName() + " does not fit " + type.getName());
            }
            type = named;
            token = parser.nextToken();
        }
        // An interface or abstract declared type can only be created through a class name in the
        // document.
        if (!isConcrete(type)) {
            throw new IllegalArgumentException("No class to create for " + type.getName());
        }
        Object target = newInstance(type);
        ClassInfo ci = getClassInfo(type);
        // Each pass starts on a field name and ends on its value's last token; the nextToken at
        // the end moves to the next name or END_OBJECT.
        while (token != JsonToken.END_OBJECT) {
            String name = parser.getText();
            parser.nextToken();
            FieldInfo fi = ci.getFieldInfo(name);
            if (fi != null) {
                fi.getSerializer().deserialize(parser, target, fi, serializationView);
            } else {
                // Unknown field names are skipped with their nested children so later fields stay
                // in step.
                parser.skipChildren();
            }
            token = parser.nextToken();
        }
        return target;
    }

    private static boolean isConcrete(Class<?> type) {
        return !type.isInterface() && !Modifier.isAbstract(type.getModifiers());
    }

    /**
     * Stored classes need a no-argument constructor; a private one works through setAccessible.
     */
    private static Object newInstance(Class<?> type) throws Exception {
        Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }
}
