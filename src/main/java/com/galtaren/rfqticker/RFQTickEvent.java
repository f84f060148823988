/*
 * Carries one RFQ tick: an event type, request id, amount, tenor, side and dealt currency, plus
 * the currency pair, timestamp and expiry time it inherits from TradeTickEvent. It can write
 * itself out as a binary buffer, two JSON array forms, a plain list and a debug string. Every
 * writer uses the same field order: type, request id, currency pair, amount, tenor, side, dealt
 * currency, timestamp, expiry time. RFQTickEventSerializer.deserialize reads the binary form back
 * in that order, so any change to the order or field set in serializeToBuffer must be mirrored
 * there.
 */
package com.galtaren.rfqticker;

import com.galtaren.tradeticker.TradeTickEvent;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class RFQTickEvent extends TradeTickEvent {

    /**
     * Starts at -1, so an event whose type is never set is written with type -1 in every output
     * form.
     */
    private int evntTyp = -1;
    private String requestId;
    private  double amount;
    private String tenor;
    private String side;
    private String dealtCurrency;

    public int getEvntTyp() {
        return evntTyp;
    }

    public void setEvntTyp(int evntTyp) {
        this.evntTyp = evntTyp;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTenor() {
        return tenor;
    }

    public void setTenor(String tenor) {
        this.tenor = tenor;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getDealtCurrency() {
        return dealtCurrency;
    }

    public void setDealtCurrency(String dealtCurrency) {
        this.dealtCurrency = dealtCurrency;
    }
    
    @Override
    public int getIndex() {
        // Returns 0 for every instance, whatever its field values.
        return 0;
    }
    
    // Strings are written as a length prefix followed by their UTF-8 bytes.
    @Override
    public ByteBuffer serializeToBuffer(ByteBuffer buffer) {
        // All strings are encoded before anything is put into the buffer. If a string field or the
        // currency pair is null, getBytes throws NullPointerException and the buffer is left
        // untouched.
        byte[] requestId_ = null;
        byte[] currencyPair__ = null;
        byte[] tenor_ = null;
        byte[] side_ = null;
        byte[] dealtCurrency_ = null;
        try {
            requestId_ = this.requestId.getBytes("UTF-8");
            currencyPair__ = this.getCurrencyPair().getBytes("UTF-8");
            tenor_ = this.tenor.getBytes("UTF-8");
            side_ = this.side.getBytes("UTF-8");
            dealtCurrency_ = this.dealtCurrency.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset that every Java platform must support, so this wrapping is not
            // expected to run.
            throw new RuntimeException("UTF-8 Encoding Unsupported", e);
        }

        // The fixed parts take 48 bytes: 4 for the type, 20 for five length prefixes, 8 for the
        // amount and 16 for the two longs. String lengths are byte counts, not char counts. For
        // example, strings of 2, 7, 2, 1 and 3 ASCII bytes make a 63-byte record. If the buffer
        // has too little room, ByteBuffer throws BufferOverflowException partway through, after
        // the earlier fields have already advanced its position.
        buffer.putInt(this.evntTyp);
        buffer.putInt(requestId_.length);
        buffer.put(requestId_);

        buffer.putInt(currencyPair__.length);
        buffer.put(currencyPair__);

        // The 8-byte amount sits between the currency pair and the tenor, and the reader must take
        // its double at exactly this point.
        buffer.putDouble(this.amount);
        
        buffer.putInt(tenor_.length);
        buffer.put(tenor_);

        buffer.putInt(side_.length);
        buffer.put(side_);

        buffer.putInt(dealtCurrency_.length);
        buffer.put(dealtCurrency_);
        
        // The two times go last as 8-byte longs, in the order timestamp then expiry time.
        buffer.putLong(this.getTimestamp());
        buffer.putLong(this.getExpiryTime());

        return buffer;
    }

    @Override
    public JSONStringer serializeToJSon(JSONStringer jsonStr) throws JSONException {

        // Produces one positional JSON array with no field names, so consumers rely entirely on
        // this order.
        jsonStr.array();
        jsonStr.value(this.evntTyp);
        jsonStr.value(this.requestId);
        jsonStr.value(this.getCurrencyPair());
        jsonStr.value(this.amount);
        jsonStr.value(this.tenor);
        jsonStr.value(this.side);
        jsonStr.value(this.dealtCurrency);
        jsonStr.value(this.getTimestamp());
        jsonStr.value(this.getExpiryTime());
        jsonStr.endArray();

        return jsonStr;
    }

    @Override
    public JSONStringer serializeToJSonV2(JSONStringer jsonStr) throws JSONException {

        // Builds exactly the same array as serializeToJSon.
        jsonStr.array();
        jsonStr.value(this.evntTyp);
        jsonStr.value(this.requestId);
        jsonStr.value(this.getCurrencyPair());
        jsonStr.value(this.amount);
        jsonStr.value(this.tenor);
        jsonStr.value(this.side);
        jsonStr.value(this.dealtCurrency);
        jsonStr.value(this.getTimestamp());
        jsonStr.value(this.getExpiryTime());
        jsonStr.endArray();

        return jsonStr;
    }
    
    @Override
    public List serializeToListV2(List list) {
        // A null list gets a fresh ArrayList sized for ten. Otherwise the nine values are appended
        // to the caller's list, and that same list is returned. The primitives are boxed as
        // Integer, Double and Long.
        if (list == null) {
            list = new ArrayList(10);
        }

        list.add(this.evntTyp);
        list.add(this.requestId);
        list.add(this.getCurrencyPair());
        list.add(this.amount);
        list.add(this.tenor);
        list.add(this.side);
        list.add(this.dealtCurrency);
        list.add(this.getTimestamp());
        list.add(this.getExpiryTime());
        
        return list;
    }

    @Override
        public String toString() {
            // Uses the same field order as the other writers, with "||" between fields.
            StringBuilder sb = new StringBuilder();

            sb.append("RFQTickEvent{");
            sb.append("evntTyp=");
            sb.append(this.evntTyp);
            sb.append("||");
            sb.append("requestId=");
            sb.append(this.requestId);
            sb.append("||");
            sb.append("currencyPair_=");
            sb.append(this.getCurrencyPair());
            sb.append("||");
            sb.append("amount=");
            sb.append(this.amount);
            sb.append("||");
            sb.append("tenor=");
            sb.append(this.tenor);
            sb.append("||");
            sb.append("side=");
            sb.append(this.side);
            sb.append("||");
            sb.append("dealtCurrency=");
            sb.append(this.dealtCurrency);
            sb.append("||");
            sb.append("timestamp_=");
            sb.append(this.getTimestamp());
            sb.append("||");
            sb.append("expiryTime=");
            sb.append(this.getExpiryTime());
            sb.append("}");

            return sb.toString();
        }  
}
