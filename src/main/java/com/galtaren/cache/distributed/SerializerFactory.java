/*
 * Converts cache put, remove and generic messages to and from JSON text. Each public method wraps
 * its message in a fresh CacheMessageHolder. It then passes the holder, along with the matching
 * static serializer, to a private serialize or deserialize helper. Those helpers drive a Jackson
 * generator or parser created by one shared JsonFactory. Any exception during either step is
 * logged and the method returns null, so callers must check for a null result.
 */
package com.galtaren.cache.distributed;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.serialize.Serializer;
import com.galtaren.serialize.SerializerMap;

import java.io.StringWriter;
import java.io.Writer;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class SerializerFactory {
    private static Log log = LogFactory.getLog(SerializerFactory.class);
    /**
     * Each of the three serializers is built once with a long and a short name and then reused by
     * every call.
     */
    private final static RemoveMessage.RemoveMessageSerializer removeMessageSerializer = new RemoveMessage.RemoveMessageSerializer(new String[]{"removeMessage", "r"},
            CacheMessageHolder.class, new SerializerMap());

    private final static PutMessage.PutMessageSerializer putMessageSerializer = new PutMessage.PutMessageSerializer(new String[]{"putMessage", "p"},
            CacheMessageHolder.class, new SerializerMap());

    private final static Message.MessageSerializer messageSerializer = new Message.MessageSerializer(new String[]{"message", "m"},
            CacheMessageHolder.class, new SerializerMap());

    /**
     * Every generator and parser in this class comes from this one factory.
     */
    private static JsonFactory factory = new JsonFactory();

    public static com.galtaren.cache.distributed.RemoveMessage.RemoveMessageSerializer getRemoveMessageSerializer() {
        return removeMessageSerializer;
    }

    public static com.galtaren.cache.distributed.PutMessage.PutMessageSerializer getPutMessageSerializer() {
        return putMessageSerializer;
    }

    /**
     * The generator's output lands in the StringWriter, so the string returned at the end holds
     * the complete JSON object only when serialize finished without throwing.
     */
    public static String toString(PutMessage putMessage) {
        Writer writer = new StringWriter();
        try {
            CacheMessageHolder holder = new CacheMessageHolder();
            holder.setPutMessage(putMessage);
            serialize(writer, holder, putMessageSerializer);
        }
        catch (Exception e) {
            log.error("There was a problem during serialization: " + e.getMessage(), e);
            return null;
        }
        return writer.toString();
    }

    private static void serialize(Writer writer, CacheMessageHolder holder, Serializer serializer) throws Exception {
        JsonGenerator generator = factory.createJsonGenerator(writer);
        // The serializer writes its content inside the outer object opened here and closed on the
        // next lines.
        generator.writeStartObject();
        serializer.serialize(holder, generator, 1);
        generator.writeEndObject();
        // The generator buffers its output, and the generator is never closed. Without this flush
        // the StringWriter could hold partial or no text when toString reads it.
        generator.flush();
    }

    public static String toString(RemoveMessage removeMessage) {
        Writer writer = new StringWriter();
        try {
            CacheMessageHolder holder = new CacheMessageHolder();
            holder.setRemoveMessage(removeMessage);
            serialize(writer, holder, removeMessageSerializer);
        }
        catch (Exception e) {
            log.error("There was a problem during serialization: " + e.getMessage(), e);
            return null;
        }
        return writer.toString();
    }


    public static String toString(Message message) {
        Writer writer = new StringWriter();
        try {
            CacheMessageHolder holder = new CacheMessageHolder();
            holder.setMessage(message);
            serialize(writer, holder, messageSerializer);
        }
        catch (Exception e) {
            log.error("There was a problem during serialization: " + e.getMessage(), e);
            return null;
        }
        return writer.toString();
    }

    /**
     * Text that the parser or serializer cannot handle throws inside deserialize. The exception is
     * logged and the method returns null instead of a message.
     */
    public static PutMessage putMessageFromString(String txt) {
        CacheMessageHolder holder = new CacheMessageHolder();

        try {
            deserialize(txt, putMessageSerializer, holder);
        }
        catch (Exception e) {
            log.error("There was a problem during de-serialization: " + e.getMessage(), e);
            return null;
        }
        return holder.getPutMessage();
    }


    public static RemoveMessage removeMessageFromString(String txt) {
        CacheMessageHolder holder = new CacheMessageHolder();

        try {
            deserialize(txt, removeMessageSerializer, holder);
        }
        catch (Exception e) {
            log.error("There was a problem during de-serialization: " + e.getMessage(), e);
            return null;
        }
        return holder.getRemoveMessage();
    }

    private static void deserialize(String txt, Serializer serializer, CacheMessageHolder holder) throws Exception {
        JsonParser parser = factory.createJsonParser(txt);
        // The first token read is the outer START_OBJECT written by serialize.
        parser.nextToken();

        // These steps move to the single field name, then to that field's value, so the serializer
        // starts reading at the value. The name itself is read but discarded, so the text must
        // have the same shape as serialize's output.
        parser.nextToken();
        parser.getCurrentName();
        parser.nextToken();
        serializer.deserialize(parser, holder, 1);
    }

    public static Message messageFromString(String txt) {
        CacheMessageHolder holder = new CacheMessageHolder();

        try {
            deserialize(txt, messageSerializer, holder);
        }
        catch (Exception e) {
            log.error("There was a problem during de-serialization: " + e.getMessage(), e);
            return null;
        }
        return holder.getMessage();

    }

}
