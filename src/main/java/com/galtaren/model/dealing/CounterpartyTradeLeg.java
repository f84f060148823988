package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ListSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;

import java.util.List;

/**
 * This represents the leg of a counterparty generated trade.
 * 
 */
@ClassSerializer(name = "ctl")
public class CounterpartyTradeLeg {

    /**
     * Set the indication with client is buying base currency. True is buying base currency.
     */
    @FieldSerializer(shortName = "bbc", serializeUsing=BooleanSerializer.class)
    private boolean buyingBaseCurrency;

    /**
     * Set the spreads for this leg.
     */
    @FieldSerializer(shortName = "sss", serializeUsing=ListSerializer.class)
    private List<SpreadInfo> spotSpreads;

    /**
     * Set the forward spreads for this leg.
     */
    @FieldSerializer(shortName = "fss", serializeUsing=ListSerializer.class)
    private List<SpreadInfo> forwardSpreads;

    /**
     * Cover price for this leg.
     */
    @FieldSerializer(shortName = "cpr", serializeUsing=ObjectSerializer.class)
    private Price coverPrice;

    /**
     * Value date of this leg.
     */
    @FieldSerializer(shortName = "vd", serializeUsing=NumberSerializer.class)
    private long valueDate;
    


    /**
     * Gets the buy sell indication.
     *
     * @return the buyingBaseCurrency
     */
    public boolean isBuyingBaseCurrency() {
	// When this is false, the client is selling the base currency.
	return buyingBaseCurrency;
    }

    /**
     * Sets the buy sell indication.
     *
     * @param buyingBaseCurrency the buyingBaseCurrency to set
     */
    public void setBuyingBaseCurrency(boolean buyingBaseCurrency) {
        this.buyingBaseCurrency = buyingBaseCurrency;
    }

    /**
     * Gets the spot spreads.
     *
     * @return the spotSpreads
     */
    public List<SpreadInfo> getSpotSpreads() {
        // These are the spot spreads, kept apart from the forward spreads.
        return spotSpreads;
    }

    /**
     * Sets the spot spreads.
     *
     * @param spotSpreads the spotSpreads to set
     */
    public void setSpotSpreads(List<SpreadInfo> spotSpreads) {
        // The list is stored by reference and never copied, so the caller and this leg share it.
        this.spotSpreads = spotSpreads;
    }

    /**
     * Gets the forward spreads.
     *
     * @return the forwardSpreads
     */
    public List<SpreadInfo> getForwardSpreads() {
        return forwardSpreads;
    }

    /**
     * Sets the forward spreads.
     *
     * @param forwardSpreads the forwardSpreads to set
     */
    public void setForwardSpreads(List<SpreadInfo> forwardSpreads) {
        this.forwardSpreads = forwardSpreads;
    }

    /**
     * Gets the cover price.
     *
     * @return the coverPrice
     */
    public Price getCoverPrice() {
        return coverPrice;
    }

    /**
     * Sets the cover price.
     *
     * @param coverPrice the coverPrice to set
     */
    public void setCoverPrice(Price coverPrice) {
	// Price is serialized as a nested object.
	this.coverPrice = coverPrice;
    }

    

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder(200);
	// The value date is not included in this string.
	sb.append("CounterpartyTradeLeg{").append("buyingBaseCurrency=").append(buyingBaseCurrency).append(", spotSpreads=").append(spotSpreads)
	        .append(", forwardSpreads=").append(forwardSpreads).append(", coverPrice=").append(coverPrice).append('}');
	return sb.toString();
    }

    /**
     * Get the value date for the leg.
     *
     * @return the valueDate
     */
    public long getValueDate() {
        return valueDate;
    }

    /**
     * Set the value date for the leg.
     *
     * @param valueDate the value date
     */
    public void setValueDate(long valueDate) {
        // Value dates are raw longs, like the other dates in this model.
        this.valueDate = valueDate;
    }

}
