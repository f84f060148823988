/*
 * Holds one spread description: a Type, the from and to organisation names, the spread and its
 * improvement as doubles, and a packed int of boolean options. Each field is annotated with a
 * short serializer name and a serializer class. The four boolean properties are views onto single
 * bits of flags, so setFlags and the boolean setters write the same state and the last write wins.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "si")
public class SpreadInfo
{
    @FieldSerializer(shortName = "typ", serializeUsing = EnumSerializer.class)
    private Type type;

    @FieldSerializer(shortName = "fon", serializeUsing = StringSerializer.class)
    private String fromOrgName;

    @FieldSerializer(shortName = "ton", serializeUsing = StringSerializer.class)
    private String toOrgName;

    @FieldSerializer(shortName = "sprd", serializeUsing = NumberSerializer.class)
    private double spread;

    @FieldSerializer(shortName = "impsprd", serializeUsing = NumberSerializer.class)
    private double spreadImprovement;

    /**
     * Bit set read by the boolean accessors. The accessors leave any bits outside the four defined
     * masks untouched; only setFlags changes those.
     */
    @FieldSerializer(shortName = "flags", serializeUsing = NumberSerializer.class)
    private int flags;

    //region Private settings

    private interface SpreadFlags
    {
        /**
         * Each constant is a distinct single bit (1, 2, 4 and 8), so they combine in flags without
         * overlap; a new option needs the next free bit, 16.
         */
        int ENABLED             = 1 << 0;
        int GIVE_BACK_ALLOWED   = 1 << 1;
        int PRE_TRADE           = 1 << 2;
        int KEEP_PI             = 1 << 3;
    }

    //endregion

    public enum Type
    {
        PP,
        PM,
        EXT
    }

    //region Spread Properties

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public String getFromOrgName()
    {
        return fromOrgName;
    }

    public void setFromOrgName(String fromOrgName)
    {
        this.fromOrgName = fromOrgName;
    }

    public String getToOrgName()
    {
        return toOrgName;
    }

    public void setToOrgName(String toOrgName)
    {
        this.toOrgName = toOrgName;
    }

    public double getSpread()
    {
        return spread;
    }

    public void setSpread(double spread)
    {
        this.spread = spread;
    }

    public double getSpreadImprovement()
    {
        return spreadImprovement;
    }

    public void setSpreadImprovement(double spreadImprovement)
    {
        this.spreadImprovement = spreadImprovement;
    }

    //endregion

    //region Flags

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        // Replaces every bit at once and so overwrites all four boolean properties. For example,
        // setFlags(5) makes spread enabled and pre-trade true, and give-back and keep-PI false.
        this.flags = flags;
    }

    public boolean isSpreadEnabled()
    {
        return isFlagEnabled(SpreadFlags.ENABLED);
    }

    public void setSpreadEnabled(boolean val)
    {
        if (val) enableFlag(SpreadFlags.ENABLED);
        else disableFlag(SpreadFlags.ENABLED);
    }

    public boolean isGiveBackAllowed()
    {
        return isFlagEnabled(SpreadFlags.GIVE_BACK_ALLOWED);
    }

    public void setGiveBackAllowed(boolean val)
    {
        if (val) enableFlag(SpreadFlags.GIVE_BACK_ALLOWED);
        else disableFlag(SpreadFlags.GIVE_BACK_ALLOWED);
    }

    public boolean isPreTradeSpread()
    {
        return isFlagEnabled(SpreadFlags.PRE_TRADE);
    }

    public void setPreTradeSpread(boolean val)
    {
        if (val) enableFlag(SpreadFlags.PRE_TRADE);
        else disableFlag(SpreadFlags.PRE_TRADE);
    }

    public boolean isKeepPriceImprovement()
    {
        return isFlagEnabled(SpreadFlags.KEEP_PI);
    }

    public void setKeepPriceImprovement(boolean val)
    {
        if (val) enableFlag(SpreadFlags.KEEP_PI);
        else disableFlag(SpreadFlags.KEEP_PI);
    }

    private boolean isFlagEnabled(int flag)
    {
        // Requires every bit of the mask to be set, not just one; with single-bit masks that is a
        // plain bit test. For example, flags 5 with mask 4 gives 4 == 4, which is true.
        return (flags & flag) == flag;
    }

    private void enableFlag(int flag)
    {
        // Idempotent: setting a bit that is already set leaves flags unchanged.
        flags |= flag;
    }

    private void disableFlag(int flag)
    {
        // Clears only the given bit; for example, flags 7 with mask 2 gives 7 & ~2 = 5.
        flags = (flags & ~flag);
    }

    //endregion

    //region toString

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("SpreadInfo");
        sb.append("{type=").append(type);
        // A null name is appended as the text null between the quotes.
        sb.append(", fromOrgName='").append(fromOrgName).append('\'');
        sb.append(", toOrgName='").append(toOrgName).append('\'');
        sb.append(", spread=").append(spread);
        sb.append(", spreadImprovement=").append(spreadImprovement);
        sb.append(", flags=").append(flags);
        sb.append('}');
        return sb.toString();
    }

    //endregion
}
