package com.galtaren.model.dealing.serialize;

import static org.junit.Assert.assertEquals;

import com.galtaren.spaces.serialize.DefaultSerializationView;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.SerializerUtil;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import org.junit.Test;

/**
 * A date time field written by the timestamp serializer as its moment in epoch milliseconds.
 */
public class SqlTimestampSerializerTest {

    public static class Holder {
        @FieldSerializer(shortName = "sent", serializeUsing = SqlTimestampSerializer.class)
        private IdcDateTime sent = DateTimeFactory.newDateTime(1767261600000L);

        public IdcDateTime getSent() { return sent; }
    }

    @Test
    public void aDateTimeIsWrittenWithItsTimeOfDay() throws Exception {
        assertEquals("{\"sent\":1767261600000}", SerializerUtil.toJson(new Holder(), DefaultSerializationView.class));
    }
}
