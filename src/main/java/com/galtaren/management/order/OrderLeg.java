/*
 * Holds one leg of an order (its amounts, rates, tenors, value and fixing dates, bid/offer mode
 * and name) and converts it to and from text. serialize writes fourteen fields in a fixed order,
 * each followed by '&', and can append into a caller's builder so the leg sits inside a larger
 * record. deserialize splits such text back into tokens and reads them by position. Both methods
 * must keep the same field order, and no string field may contain '&'.
 */
package com.galtaren.management.order;

import com.galtaren.management.ManagementObjectC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

public class OrderLeg
{
	private double				dealtAmount;

	/**
	 * Dates are kept as IdcDate and travel in text as the epoch milliseconds of their JDK date.
	 */
	private IdcDate				valueDate;

	private String				legSpread;

	private double				fwdPoint;

	private double				rate;

	private String				tenor;

	private double				settlementAmount;

	private double				currency1Amount;

	private double				currency2Amount;

	private IdcDate				fixingDate;

	private String				fixingTenor;

	private double				spotRate;

	private int					bidOfferMode;

	private String				legName;

	public static final String	NEAR_LEG	= "NEAR";

	public int getBidOfferMode()
	{
		return bidOfferMode;
	}

	public void setBidOfferMode(int bidOfferMode)
	{
		this.bidOfferMode = bidOfferMode;
	}

	public double getSettlementAmount()
	{
		return settlementAmount;
	}

	public void setSettlementAmount(double settlementAmount)
	{
		this.settlementAmount = settlementAmount;
	}

	public double getCurrency1Amount()
	{
		return currency1Amount;
	}

	public void setCurrency1Amount(double currency1Amount)
	{
		this.currency1Amount = currency1Amount;
	}

	public double getCurrency2Amount()
	{
		return currency2Amount;
	}

	public void setCurrency2Amount(double currency2Amount)
	{
		this.currency2Amount = currency2Amount;
	}

	public double getRate()
	{
		return rate;
	}

	public void setRate(double rate)
	{
		this.rate = rate;
	}

	public String getTenor()
	{
		return tenor;
	}

	public void setTenor(String tenor)
	{
		this.tenor = tenor;
	}

	public double getDealtAmount()
	{
		return dealtAmount;
	}

	public void setDealtAmount(double dealtAmount)
	{
		this.dealtAmount = dealtAmount;
	}

	public IdcDate getValueDate()
	{
		return valueDate;
	}

	public void setValueDate(IdcDate valueDate)
	{
		this.valueDate = valueDate;
	}

	public String getLegSpread()
	{
		return legSpread;
	}

	public void setLegSpread(String legSpread)
	{
		this.legSpread = legSpread;
	}

	public double getFwdPoint()
	{
		return fwdPoint;
	}

	public void setFwdPoint(double fwdPoint)
	{
		this.fwdPoint = fwdPoint;
	}

	public IdcDate getFixingDate()
	{
		return fixingDate;
	}

	public void setFixingDate(IdcDate fixingDate)
	{
		this.fixingDate = fixingDate;
	}

	public String getFixingTenor()
	{
		return fixingTenor;
	}

	public void setFixingTenor(String fixingTenor)
	{
		this.fixingTenor = fixingTenor;
	}

	public double getSpotRate()
	{
		return spotRate;
	}

	public void setSpotRate(double spotRate)
	{
		this.spotRate = spotRate;
	}

	public String getLegName()
	{
		return legName;
	}

	public void setLegName(String legName)
	{
		this.legName = legName;
	}

	public void deserialize(String str)
	{
		// A negative limit keeps trailing empty strings, so an empty leg name keeps its position;
		// the final '&' written by serialize adds one unused empty token.
		String[] tokens = str.split("&", -1);

		String token = null;
		// Tokens are read by fixed position 0 to 13, so the text needs at least fourteen tokens.
		// Fewer makes the array access throw ArrayIndexOutOfBoundsException.
		token = tokens[0];
		// An empty token leaves its field as it was, so blanks never reset an earlier value.
		// Numbers go through Double.valueOf, which accepts both "1000000.0" and "1.0E7" as written
		// by serialize.
		if (!ManagementObjectC.isEmptyString(token))
		    dealtAmount = Double.valueOf(token);
		token = tokens[1];
		if (!ManagementObjectC.isEmptyString(token))
		    valueDate = DateTimeFactory.newDateTime(Long.valueOf(token)).getDate();
		token = tokens[2];
		if (!ManagementObjectC.isEmptyString(token))
		    legSpread = token;
		token = tokens[3];
		if (!ManagementObjectC.isEmptyString(token))
		    fwdPoint = Double.valueOf(token);
		token = tokens[4];
		if (!ManagementObjectC.isEmptyString(token))
		    rate = Double.valueOf(token);
		token = tokens[5];
		if (!ManagementObjectC.isEmptyString(token))
		    tenor = token;
		token = tokens[6];
		if (!ManagementObjectC.isEmptyString(token))
		    settlementAmount = Double.valueOf(token);
		token = tokens[7];
		if (!ManagementObjectC.isEmptyString(token))
		    currency1Amount = Double.valueOf(token);
		token = tokens[8];
		if (!ManagementObjectC.isEmptyString(token))
		    currency2Amount = Double.valueOf(token);
		token = tokens[9];
		if (!ManagementObjectC.isEmptyString(token))
		    fixingDate = DateTimeFactory.newDateTime(Long.valueOf(token)).getDate();
		token = tokens[10];
		if (!ManagementObjectC.isEmptyString(token))
		    fixingTenor = token;
		token = tokens[11];
		if (!ManagementObjectC.isEmptyString(token))
		    spotRate = Double.valueOf(token);
		token = tokens[12];
		// bidOfferMode is always written as digits, so it round-trips exactly, e.g. 2 becomes "2&"
		// and is read back as 2.
		if (!ManagementObjectC.isEmptyString(token))
		    bidOfferMode = Integer.valueOf(token);
		token = tokens[13];
		if (!ManagementObjectC.isEmptyString(token))
		    legName = token;
	}

	/**
	 * Appends onto the given builder and returns that same builder, so calls can be chained into a
	 * larger record. It writes no opening or closing marker of its own.
	 */
	public StringBuilder serialize(StringBuilder sb)
	{
		// Doubles are written in Java's default text form, e.g. 1000000.0 as "1000000.0" and 1.0E7
		// as "1.0E7".
		sb.append(dealtAmount).append('&');
		// The conditional yields a boxed Long, so a present date is written as its millisecond
		// count.
		sb.append(valueDate == null ? null : valueDate.asJdkDate().getTime()).append('&');
		sb.append(legSpread).append('&');
		sb.append(fwdPoint).append('&');
		sb.append(rate).append('&');
		sb.append(tenor).append('&');
		sb.append(settlementAmount).append('&');
		sb.append(currency1Amount).append('&');
		sb.append(currency2Amount).append('&');
		sb.append(fixingDate == null ? null : fixingDate.asJdkDate().getTime()).append('&');
		sb.append(fixingTenor).append('&');
		sb.append(spotRate).append('&');
		sb.append(bidOfferMode).append('&');
		sb.append(legName).append('&');
		return sb;
	}

	/**
	 * Standalone form of the leg, built with a fresh builder.
	 */
	public String serialize()
	{
		StringBuilder sb = new StringBuilder();
		return serialize(sb).toString();
	}

	/**
	 * Readable form in which dates appear through IdcDate's own toString, not as milliseconds, so
	 * deserialize does not accept this output.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SSPOrderLeg{");
		sb.append(" # dealtAmount=").append(dealtAmount);
		sb.append(" # valueDate=").append(valueDate);
		sb.append(" # legSpread=").append(legSpread);
		sb.append(" # fwdPoint=").append(fwdPoint);
		sb.append(" # rate=").append(rate);
		sb.append(" # tenor=").append(tenor);
		sb.append(" # settlementAmount=").append(settlementAmount);
		sb.append(" # currency1Amount=").append(currency1Amount);
		sb.append(" # currency2Amount=").append(currency2Amount);
		sb.append(" # fixingDate=").append(fixingDate);
		sb.append(" # fixingTenor=").append(fixingTenor);
		sb.append(" # spotRate=").append(spotRate);
		sb.append(" # bidOfferMode=").append(bidOfferMode);
		sb.append(" # legName=").append(legName);
		sb.append("}");
		return sb.toString();
	}
}
