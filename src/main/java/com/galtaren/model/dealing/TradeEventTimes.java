/*
 * Stores twelve long timestamps, one per step passed between the app and an adaptor, each with a
 * plain getter and setter. Every field is annotated with a short serializer name and the views it
 * belongs to. Ten fields list TradeResponseView and three list TradePendingView;
 * responseSentByAppTime alone lists TradeConfirmedView and TradeCompletedView. A value of 0 is
 * what both a new instance and reset leave in every field.
 */
package com.galtaren.model.dealing;

import com.galtaren.model.dealing.views.TradeCompletedView;
import com.galtaren.model.dealing.views.TradeConfirmedView;
import com.galtaren.model.dealing.views.TradePendingView;
import com.galtaren.model.dealing.views.TradeResponseView;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;

/**
 * The trade event times capture events like Acceptance Sent, Acceptance Received, Response Sent, Response Received etc.
 */
@ClassSerializer(name = "tet")
public class TradeEventTimes
{
    /**
     * Listed in both TradeResponseView and TradePendingView, as is responseSentByAdaptorTime.
     */
    @FieldSerializer(shortName = "asbapt", serializeUsing = NumberSerializer.class, views = {TradeResponseView.class, TradePendingView.class})
    private long acceptanceSentByAppTime;

    @FieldSerializer(shortName = "arbat", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
    private long acceptanceReceivedByAdaptorTime;

    @FieldSerializer(shortName = "asbat", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
    private long acceptanceSentByAdaptorTime;

    /**
     * In TradeResponseView only; its short name acbat differs by one letter from asbat, the
     * adaptor acceptance-sent time.
     */
    @FieldSerializer(shortName = "acbat", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
    private long autoCancelledByAdaptorTime;

    /**
     * The only field whose sole view is TradePendingView, so TradeResponseView does not include
     * it.
     */
    @FieldSerializer(shortName = "tpaat", serializeUsing = NumberSerializer.class, views = TradePendingView.class)
    private long tradePendingAtAdaptorTime;

    /**
     * rrbat and rrbapt differ only by the p that separates the adaptor field from the app field;
     * the same holds for rsbat and rsbapt.
     */
    @FieldSerializer(shortName = "rrbat", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
    private long responseReceivedByAdaptorTime;

    @FieldSerializer(shortName = "rsbat", serializeUsing = NumberSerializer.class, views = {TradeResponseView.class, TradePendingView.class})
    private long responseSentByAdaptorTime;

    @FieldSerializer(shortName = "rrbapt", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
    private long responseReceivedByAppTime;

    @FieldSerializer(shortName = "rpbapt", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
    private long responseProcessedByAppTime;

    /**
     * The one field absent from TradeResponseView; it is listed only in TradeConfirmedView and
     * TradeCompletedView.
     */
    @FieldSerializer(shortName = "rsbapt", serializeUsing = NumberSerializer.class, views = {TradeConfirmedView.class, TradeCompletedView.class})
    private long responseSentByAppTime;

    /**
     * Nothing in this class checks that the timestamps are in order, for example that a receive
     * time is not earlier than the matching send time.
     */
    @FieldSerializer(shortName = "nxtrrbapt", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
    private long nextRateReceivedByAppTime;

    @FieldSerializer(shortName = "apcbapt", serializeUsing = NumberSerializer.class, views = TradeResponseView.class)
    private long acceptanceProcessingCompletedByAppTime;

    public long getAcceptanceSentByAppTime()
    {
        return acceptanceSentByAppTime;
    }

    /**
     * The setters store the value as given, including 0 or negative numbers, with no validation.
     */
    public void setAcceptanceSentByAppTime(long acceptanceSentByAppTime)
    {
        this.acceptanceSentByAppTime = acceptanceSentByAppTime;
    }

    public long getAcceptanceReceivedByAdaptorTime()
    {
        return acceptanceReceivedByAdaptorTime;
    }

    public void setAcceptanceReceivedByAdaptorTime(long acceptanceReceivedByAdaptorTime)
    {
        this.acceptanceReceivedByAdaptorTime = acceptanceReceivedByAdaptorTime;
    }

    public long getAcceptanceSentByAdaptorTime()
    {
        return acceptanceSentByAdaptorTime;
    }

    public void setAcceptanceSentByAdaptorTime(long acceptanceSentByAdaptorTime)
    {
        this.acceptanceSentByAdaptorTime = acceptanceSentByAdaptorTime;
    }

    public long getAutoCancelledByAdaptorTime()
    {
        return autoCancelledByAdaptorTime;
    }

    public void setAutoCancelledByAdaptorTime(long autoCancelledByAdaptorTime)
    {
        this.autoCancelledByAdaptorTime = autoCancelledByAdaptorTime;
    }

    public long getTradePendingAtAdaptorTime()
    {
        return tradePendingAtAdaptorTime;
    }

    public void setTradePendingAtAdaptorTime(long tradePendingAtAdaptorTime)
    {
        this.tradePendingAtAdaptorTime = tradePendingAtAdaptorTime;
    }

    public long getResponseReceivedByAdaptorTime()
    {
        return responseReceivedByAdaptorTime;
    }

    public void setResponseReceivedByAdaptorTime(long responseReceivedByAdaptorTime)
    {
        this.responseReceivedByAdaptorTime = responseReceivedByAdaptorTime;
    }

    public long getResponseSentByAdaptorTime()
    {
        return responseSentByAdaptorTime;
    }

    public void setResponseSentByAdaptorTime(long responseSentByAdaptorTime)
    {
        this.responseSentByAdaptorTime = responseSentByAdaptorTime;
    }

    public long getResponseReceivedByAppTime()
    {
        return responseReceivedByAppTime;
    }

    public void setResponseReceivedByAppTime(long responseReceivedByAppTime)
    {
        this.responseReceivedByAppTime = responseReceivedByAppTime;
    }

    public long getResponseProcessedByAppTime()
    {
        return responseProcessedByAppTime;
    }

    public void setResponseProcessedByAppTime(long responseProcessedByAppTime)
    {
        this.responseProcessedByAppTime = responseProcessedByAppTime;
    }

    public long getResponseSentByAppTime()
    {
        return responseSentByAppTime;
    }

    public void setResponseSentByAppTime(long responseSentByAppTime)
    {
        this.responseSentByAppTime = responseSentByAppTime;
    }

    public long getNextRateReceivedByAppTime()
    {
        return nextRateReceivedByAppTime;
    }

    public void setNextRateReceivedByAppTime(long nextRateReceivedByAppTime)
    {
        this.nextRateReceivedByAppTime = nextRateReceivedByAppTime;
    }

    public long getAcceptanceProcessingCompletedByAppTime()
    {
        return acceptanceProcessingCompletedByAppTime;
    }

    public void setAcceptanceProcessingCompletedByAppTime(long acceptanceProcessingCompletedByAppTime)
    {
        this.acceptanceProcessingCompletedByAppTime = acceptanceProcessingCompletedByAppTime;
    }

    public void reset()
    {
        // Every field must be listed here, because a field added to the class but left out of this
        // method keeps its old value after reset.
        this.acceptanceSentByAppTime = 0;
        this.acceptanceReceivedByAdaptorTime = 0;
        this.acceptanceSentByAdaptorTime = 0;
        this.autoCancelledByAdaptorTime = 0;
        this.tradePendingAtAdaptorTime = 0;
        this.responseReceivedByAdaptorTime = 0;
        this.responseSentByAdaptorTime = 0;
        this.responseReceivedByAppTime = 0;
        this.responseProcessedByAppTime = 0;
        this.responseSentByAppTime = 0;
        this.nextRateReceivedByAppTime = 0;
        this.acceptanceProcessingCompletedByAppTime = 0;
    }
}
