package com.galtaren.model.dealing.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.spaces.serialize.DefaultSerializationView;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.SerializerUtil;
import com.galtaren.spaces.serialize.StringSerializer;

import org.junit.Test;

/**
 * A reference entity field written by the serializer and read back in a document with other fields.
 */
public class NamedEntitySerializerTest {

    public static class Holder {
        @FieldSerializer(shortName = "ns", serializeUsing = NamedEntitySerializer.class, implementationClass = NamespaceC.class, serializeIfNull = true)
        private Namespace namespace;
        @FieldSerializer(shortName = "nt", serializeUsing = StringSerializer.class)
        private String note;

        public Namespace getNamespace() { return namespace; }
        public void setNamespace(Namespace namespace) { this.namespace = namespace; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
    }

    @Test(timeout = 10000)
    public void aNullEntityIsReadBackWithTheFieldsAfterIt() throws Exception {
        Holder holder = new Holder();
        holder.setNote("first");
        String json = SerializerUtil.toJson(holder, DefaultSerializationView.class);
        assertEquals("{\"ns\":null,\"nt\":\"first\"}", json);

        Holder back = SerializerUtil.fromJson(json, Holder.class, DefaultSerializationView.class);
        assertNull(back.getNamespace());
        assertEquals("first", back.getNote());
    }
}
