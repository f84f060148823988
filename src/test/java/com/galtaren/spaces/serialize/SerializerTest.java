package com.galtaren.spaces.serialize;

import com.galtaren.spaces.DefaultSpaceEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Documents written from the annotated fields, in the view asked for, and read back.
 */
public class SerializerTest {

    /**
     * A marker view. A field is written in it only when its annotation names this view or
     * AllViews.
     */
    public static class UpdateView implements SerializationView {
    }

    @ClassSerializer(name = "leg")
    public static class Leg {
        @FieldSerializer(shortName = "amt", serializeUsing = DoubleSerializer.class)
        private double amount;

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }

    public enum Side { BUY, SELL }

    @ClassSerializer(name = "ord")
    public static class Order extends DefaultSpaceEntity {
        /**
         * Named only for UpdateView, yet fullViewRoundTrip still writes and reads it in the
         * default view.
         */
        @FieldSerializer(shortName = "sd", serializeUsing = EnumSerializer.class, views = UpdateView.class)
        private Side side;
        /**
         * AllViews: written in every view, UpdateView included.
         */
        @FieldSerializer(shortName = "st", serializeUsing = CharacterSerializer.class, views = AllViews.class)
        private char status = 'A';
        /**
         * Names no views: written in the default view but not in UpdateView, as
         * updateViewWritesOnlyItsFields checks.
         */
        @FieldSerializer(shortName = "ctm", serializeUsing = DateSerializer.class)
        private Date created;
        @FieldSerializer(shortName = "ls", serializeUsing = ListSerializer.class)
        private List<Leg> legs;
        /**
         * Left null by order(), and a null field is not written at all.
         */
        @FieldSerializer(shortName = "nt", serializeUsing = StringSerializer.class)
        private String note;

        public Side getSide() { return side; }
        public void setSide(Side side) { this.side = side; }
        public char getStatus() { return status; }
        public void setStatus(char status) { this.status = status; }
        public Date getCreated() { return created; }
        public void setCreated(Date created) { this.created = created; }
        public List<Leg> getLegs() { return legs; }
        public void setLegs(List<Leg> legs) { this.legs = legs; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
    }

    private static Order order() {
        Order o = new Order();
        o.set_id("O1");
        o.setVersionId(3);
        o.setSide(Side.SELL);
        o.setStatus('P');
        // 86,400,000 ms is 24 × 3,600 × 1,000, one day after the epoch. It is a whole number of
        // milliseconds, so getTime compares exactly.
        o.setCreated(new Date(86400000L));
        Leg leg = new Leg();
        leg.setAmount(1.5e6);
        o.setLegs(new ArrayList<Leg>(java.util.Collections.singletonList(leg)));
        return o;
    }

    @Test
    public void fullViewRoundTrip() throws Exception {
        String json = SerializerUtil.toJson(order(), DefaultSerializationView.class);
        assertFalse(json, json.contains("\"nt\""));
        Order back = SerializerUtil.fromJson(json, Order.class, DefaultSerializationView.class);
        assertEquals("O1", back.get_id());
        assertEquals(3, back.getVersionId());
        assertEquals(Side.SELL, back.getSide());
        assertEquals('P', back.getStatus());
        assertEquals(86400000L, back.getCreated().getTime());
        // A delta of 0.0: the amount must come back exactly.
        assertEquals(1.5e6, back.getLegs().get(0).getAmount(), 0.0);
        assertNull(back.getNote());
    }

    @Test
    public void updateViewWritesOnlyItsFields() throws Exception {
        String json = SerializerUtil.toJson(order(), UpdateView.class);
        assertTrue(json, json.contains("\"sd\":\"SELL\""));
        assertTrue(json, json.contains("\"st\":\"P\""));
        // The version id is written in the update view although it comes from the base class and
        // no annotation here names the view. The id is not written.
        assertTrue(json, json.contains("\"vId\":3"));
        assertFalse(json, json.contains("\"ctm\""));
        assertFalse(json, json.contains("\"_id\""));
    }
}
