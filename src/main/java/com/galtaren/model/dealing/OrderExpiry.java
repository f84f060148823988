/*
 * Holds an order's time-in-force value and a long expiry time, both annotated for the spaces
 * serializer. Setters and getters give access to both, reset prepares the instance for reuse, and
 * toString builds a logging string.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;

@ClassSerializer(name = "ordex")
public class OrderExpiry {
    @FieldSerializer(shortName = "tif", serializeUsing = EnumSerializer.class)
    private TimeInForce timeInForce;
    @FieldSerializer(shortName = "extT", serializeUsing = NumberSerializer.class)
    private long expireTime;
    
    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        this.timeInForce = timeInForce;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Returns the instance to its unset state: timeInForce becomes null and expireTime becomes 0,
     * so an expiry time of 0 cannot be told apart from none.
     */
    public void reset() {
        this.timeInForce = null;
        this.expireTime = 0;
    }

    @Override
    public String toString() {
        return "OrderExpiry{" +
                "timeInForce=" + timeInForce +
                ", expireTime=" + expireTime +
                '}';
    }
}
