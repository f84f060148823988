/*
 * Holds one SSP trade leg as a mutable bean and converts it to and from a flat '&'-delimited
 * string. serialize writes the sixteen fields in a fixed order, each followed by '&'. deserialize
 * reads them back by position into an existing instance, so the two methods share an implicit
 * field order and must change together. toString gives a readable form that deserialize does not
 * parse.
 */
package com.galtaren.management.trade;

import com.galtaren.management.ManagementObjectC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

/**
 * Holds the trade information of a single leg of an SSP trade.
 */
public class SSPTradeLeg {

    /**
     * Rates are kept as Strings and written exactly as given, while amounts and forward points are
     * doubles that serialize writes in Double's text form and deserialize parses back with
     * Double.valueOf.
     */
    private String rate;
    /**
     * serialize writes this as epoch milliseconds from asJdkDate().getTime(), so it must be set
     * before either serialize method is called.
     */
    private IdcDate valueDate;
    private double dealtAmount;
    private double settlementAmount;
    private double settlementAmountAsUSD;
    private String spotRate;
    private double fwdPoint;
    private String tenor;
    private String midRate; // mid of the taker's BID and OFFER rate.
    private String midSpotRate; // mid of the taker's BID and OFFER spot rate.
    private double midFwdPoint; // mid of the taker's bid and offer forward point
    private double currency1Amount;
    private double currency2Amount;
    /**
     * Written as "true" or "false"; deserialize reads it with Boolean.valueOf, which gives false
     * for any token other than "true" in any letter case.
     */
    private boolean takerBuyingDealtCurrency;
    private String USI;
    private String legName;

    public String getUSI() {
        return USI;
    }

    public void setUSI(String USI) {
        this.USI = USI;
    }

    public double getCurrency1Amount() {
        return currency1Amount;
    }

    public void setCurrency1Amount(double currency1Amount) {
        this.currency1Amount = currency1Amount;
    }

    public double getCurrency2Amount() {
        return currency2Amount;
    }

    public void setCurrency2Amount(double currency2Amount) {
        this.currency2Amount = currency2Amount;
    }

    public String getMidRate() {
        return midRate;
    }

    public void setMidRate(String midRate) {
        this.midRate = midRate;
    }

    public String getMidSpotRate() {
        return midSpotRate;
    }

    public void setMidSpotRate(String midSpotRate) {
        this.midSpotRate = midSpotRate;
    }

    public double getMidFwdPoint() {
        return midFwdPoint;
    }

    public void setMidFwdPoint(double midFwdPoint) {
        this.midFwdPoint = midFwdPoint;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public IdcDate getValueDate() {
        return valueDate;
    }

    public void setValueDate(IdcDate valueDate) {
        this.valueDate = valueDate;
    }

    public double getDealtAmount() {
        return dealtAmount;
    }

    public void setDealtAmount(double dealtAmount) {
        this.dealtAmount = dealtAmount;
    }

    public double getSettlementAmount() {
        return settlementAmount;
    }

    public void setSettlementAmount(double settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    public double getSettlementAmountAsUSD() {
        return settlementAmountAsUSD;
    }

    public void setSettlementAmountAsUSD(double settlementAmountAsUSD) {
        this.settlementAmountAsUSD = settlementAmountAsUSD;
    }

    public String getSpotRate() {
        return spotRate;
    }

    public void setSpotRate(String spotRate) {
        this.spotRate = spotRate;
    }

    public double getFwdPoint() {
        return fwdPoint;
    }

    public void setFwdPoint(double fwdPoint) {
        this.fwdPoint = fwdPoint;
    }

    public String getTenor() {
        return tenor;
    }

    public void setTenor(String tenor) {
        this.tenor = tenor;
    }

    public String getLegName() {
        return legName;
    }

    public void setLegName(String legName) {
        this.legName = legName;
    }

    /**
     * Appends to the caller's builder and returns that same builder, so several legs or other text
     * can share one buffer. deserialize reads fields by position, so a field added, removed or
     * moved here must change at the same position there. For example, rate "1.1" and dealtAmount
     * 1000000.0 make the text begin "1.1&", then the value date's milliseconds and '&', then
     * "1000000.0&".
     */
    public StringBuilder serialize(StringBuilder stringBuilder) {

        stringBuilder.append(rate).append('&');
        stringBuilder.append(valueDate.asJdkDate().getTime()).append('&');
        stringBuilder.append(dealtAmount).append('&');
        stringBuilder.append(settlementAmount).append('&');
        stringBuilder.append(settlementAmountAsUSD).append('&');
        stringBuilder.append(spotRate).append('&');
        stringBuilder.append(fwdPoint).append('&');
        stringBuilder.append(tenor).append('&');
        stringBuilder.append(midRate).append('&');
        stringBuilder.append(midSpotRate).append('&');
        stringBuilder.append(midFwdPoint).append('&');
        stringBuilder.append(currency1Amount).append('&');
        stringBuilder.append(currency2Amount).append('&');
        stringBuilder.append(takerBuyingDealtCurrency).append('&');
        stringBuilder.append(USI).append('&');
        stringBuilder.append(legName).append('&');

        return stringBuilder;
    }

    /**
     * Method to serialize the fields of this SSPTradeLeg. The field
     * values are delimited by '&'.
     */
    public String serialize() {
        // A fresh builder on each call, so the result holds only this leg's fields.
        StringBuilder stringBuilder = new StringBuilder();
        return serialize(stringBuilder).toString();
    }

    public boolean isTakerBuyingDealtCurrency() {
        return takerBuyingDealtCurrency;
    }

    public void setTakerBuyingDealtCurrency(boolean takerBuyingDealtCurrency) {
        this.takerBuyingDealtCurrency = takerBuyingDealtCurrency;
    }

    /**
     * Method to de-serialize a set of String into a SSPTradeLeg object.
     */
    public void deserialize(String line) {

        // A negative limit keeps trailing empty strings, so empty last fields keep their positions;
        // the '&' written after the last field adds one unused empty token at the end.
        String[] tokens = line.split("&", -1);
        String token = null;

        // The index walks positions 0 to 15 in serialize's order. tokens[i++] reads 0 and leaves i
        // at 1, tokens[i] reads 1, and each later tokens[++i] moves one step, so legName comes
        // from tokens[15]. A line with fewer than sixteen tokens throws
        // ArrayIndexOutOfBoundsException at the first missing position.
        int i = 0;
        token = tokens[i++];
        // Each field is assigned only when ManagementObjectC.isEmptyString does not report its
        // token empty. An empty token leaves the field's current value, so deserializing into a
        // reused instance keeps its earlier values there.
        if (!ManagementObjectC.isEmptyString(token)) {
            rate = token;
        }

        token = tokens[i];
        if (!ManagementObjectC.isEmptyString(token)) {
            // Parses the millisecond count that serialize wrote and rebuilds the date through
            // DateTimeFactory; a non-numeric token throws NumberFormatException.
            valueDate = DateTimeFactory.newDateTime(Long.valueOf(token).longValue()).getDate();
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            // Double.valueOf throws NumberFormatException on a token that is not a decimal number,
            // and the same holds for every numeric field below.
            dealtAmount = Double.valueOf(token);
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            settlementAmount = Double.valueOf(token);
        }

        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            settlementAmountAsUSD = Double.valueOf(token);
        }

        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            spotRate = token;
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            fwdPoint = Double.valueOf(token);
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            tenor = token;
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            midRate = token;
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            midSpotRate = token;
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            midFwdPoint = Double.valueOf(token);
        }

        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            currency1Amount = Double.valueOf(token);
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            currency2Amount = Double.valueOf(token);
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            takerBuyingDealtCurrency = Boolean.valueOf(token);
        }
        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            USI = token;
        }

        token = tokens[++i];
        if (!ManagementObjectC.isEmptyString(token)) {
            legName = token;
        }
    }

    @Override
    public String toString() {
        // Readable form with " # " separators and valueDate's own toString; it is not in the
        // format deserialize reads.
        StringBuilder sb = new StringBuilder();
        sb.append("SSPTradeLeg{");

        sb.append(" # rate=").append(rate);
        sb.append(" # valueDate=").append(valueDate);
        sb.append(" # dealtAmount=").append(dealtAmount);
        sb.append(" # settlementAmount=").append(settlementAmount);
        sb.append(" # settlementAmountAsUSD=").append(settlementAmountAsUSD);
        sb.append(" # spotRate=").append(spotRate);
        sb.append(" # fwdPoint=").append(fwdPoint);
        sb.append(" # tenor=").append(tenor);
        sb.append(" # midRate=").append(midRate);
        sb.append(" # midSpotRate=").append(midSpotRate);
        sb.append(" # midFwdPoint=").append(midFwdPoint);
        sb.append(" # currency1Amount=").append(currency1Amount);
        sb.append(" # currency2Amount=").append(currency2Amount);
        sb.append(" # takerBuyingDealtCurrency=").append(takerBuyingDealtCurrency);
        sb.append(" # USI=").append(USI);
        sb.append(" # legName=").append(legName);
        sb.append("}");

        return sb.toString();
    }
}
