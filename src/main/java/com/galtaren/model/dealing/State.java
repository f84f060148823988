/*
 * Records one state of an order request or trade: an enum name, a timestamp, the actor and free
 * text, plus a lastStates string. The Name enum groups request states with an RS prefix and trade
 * states with a TS prefix, and each constant carries a short name string. Field annotations list
 * the serializer views each field is tied to, and these lists differ from field to field. reset
 * empties every field so the instance can be filled again.
 */
package com.galtaren.model.dealing;

import com.galtaren.model.dealing.views.CptyTradeUpdateView;
import com.galtaren.model.dealing.views.OrderRequestCancelView;
import com.galtaren.model.dealing.views.OrderRequestReloadView;
import com.galtaren.model.dealing.views.OrderRequestStateUpdateView;
import com.galtaren.model.dealing.views.OrderRequestUpdateView;
import com.galtaren.model.dealing.views.TradeCancelledView;
import com.galtaren.model.dealing.views.TradeConfirmedView;
import com.galtaren.model.dealing.views.TradeNettingView;
import com.galtaren.model.dealing.views.TradeResponseView;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "state")
public class State
{
    /**
     * getShortName returns the stored string, not name(), so do not assume the two are equal.
     */
    @SuppressWarnings("UnusedDeclaration")
    public enum Name
    {
        // Undefined
        UNDEFINED("UNDEFINED"),

        // Request states
        RSINIT("RSINIT"),
        RSACTIVE("RSACTIVE"),
        RSDECLINED("RSDECLINED"),
        RSCANCELLED("RSCANCELED"),   // short name is spelled with a single L
        RSEXECUTED("RSEXECUTED"),
        RSPARTIAL("RSPARTIAL"),
        RSEXCEPTION("RSEXCEPTION"),
        RSSUSPENDED("RSSUSPENDED"),
        RSEXPIRED("RSEXPIRED"),

        // Trade states
        TSINIT("TSINIT"),
        TSVERIFIED("TSVERIFIED"),
        TSREJECTED("TSREJECTED"),
        TSCANCELLED("TSCANCELLED"),
        TSCONFIRMED("TSCONFIRMED"),
        TSFAILED("TSFAILED"),
        TSMANUAL("TSMANUAL"),
        TSNET("TSNET"),
        TSNETTED("TSNETTED"),
        TSPREVERIFIED("TSPREVERIFIED");

        /**
         * Set once by the constructor and never changed afterwards, though it is not declared
         * final.
         */
        private String shortName;

        Name(String shortName)
        {
            this.shortName = shortName;
        }

        public String getShortName()
        {
            return shortName;
        }
    }

    //region Fields

    @FieldSerializer(shortName = "nm", serializeUsing = EnumSerializer.class, views =
            {
                    OrderRequestCancelView.class, OrderRequestStateUpdateView.class, OrderRequestUpdateView.class,
                    TradeConfirmedView.class, TradeCancelledView.class, TradeResponseView.class,
                    CptyTradeUpdateView.class, OrderRequestReloadView.class, TradeNettingView.class
            })
    private Name name = Name.UNDEFINED;

    /**
     * lastStates is tied to AllViews. The name field lists nine specific views, and timestamp,
     * actor and text list seven; only name adds OrderRequestReloadView and TradeNettingView.
     */
    @FieldSerializer(shortName = "lsts", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String lastStates;

    /**
     * The view lists on timestamp, actor and text are identical but written out separately, so a
     * view added to one is not applied to the others.
     */
    @FieldSerializer(shortName = "ts", serializeUsing = NumberSerializer.class, views =
            {   OrderRequestCancelView.class, OrderRequestStateUpdateView.class, OrderRequestUpdateView.class,
                TradeConfirmedView.class, TradeCancelledView.class, TradeResponseView.class, CptyTradeUpdateView.class
            })
    private long timestamp;


    @FieldSerializer(shortName = "act", serializeUsing = StringSerializer.class, views =
            {
                    OrderRequestCancelView.class, OrderRequestStateUpdateView.class, OrderRequestUpdateView.class,
                    TradeConfirmedView.class, TradeCancelledView.class, TradeResponseView.class, CptyTradeUpdateView.class
            })
    private String actor;

    @FieldSerializer(shortName = "txt", serializeUsing = StringSerializer.class, views =
            {
                    OrderRequestCancelView.class, OrderRequestStateUpdateView.class, OrderRequestUpdateView.class,
                    TradeConfirmedView.class, TradeCancelledView.class, TradeResponseView.class, CptyTradeUpdateView.class
            })
    private String text;

    //endregion

    //region Getters & Setters

    public Name getName()
    {
        return name;
    }

    public void setName(Name name)
    {
        // Accepts null. The field starts as UNDEFINED, but neither this setter nor reset enforces
        // a non-null name.
        this.name = name;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getActor()
    {
        return actor;
    }

    public void setActor(String actor)
    {
        this.actor = actor;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getLastStates()
    {
        return lastStates;
    }

    public void setLastStates(String lastStates)
    {
        this.lastStates = lastStates;
    }

    //endregion

    public void reset()
    {
        // Returns every field to its empty value. name becomes null, not the UNDEFINED a new
        // instance starts with, so code reading a reset state must handle a null name.
        actor = null;
        name = null;
        text = null;
        timestamp = 0L;
        lastStates = null;
    }

    //region toString

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("State");
        // lastStates is not printed, so two states that differ only in it produce the same text.
        sb.append("{name=").append(name);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", actor='").append(actor).append('\'');
        sb.append(", text='").append(text).append('\'');
        sb.append('}');
        return sb.toString();
    }

    //endregion
}
