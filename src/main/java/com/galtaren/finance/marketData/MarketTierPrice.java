/*
 * Describes one priced tier of a market quote, carrying its quote data and an action code that
 * marks it as new, updated or deleted.
 */
package com.galtaren.finance.marketData;

public interface MarketTierPrice {

    /**
     * Codes used with getAction and setAction.
     */
    public final static int NEW_ACTION = 0;
    public final static int UPDATE_ACTION = 1;
    public final static int DELETE_ACTION = 2;
    
    /**
     * Codes used with getSide and setSide; they share the values 0 to 2 with the action codes, so
     * the two kinds of code must be told apart by the field they are read from.
     */
    public final static int BID = 0;
    public final static int MID = 1;
    public final static int OFFER = 2;

    public int getSide();

    public double getRate();

    public double getLimit();

    public String getPriceId();

    public double getQuotePriceId();

    public String getProvider();

    public long getEffectiveTime();

    public String getCurrencyPair();

    public void setCurrencyPair(String currencyPair);

    public void setEffectiveTime(long effectiveTime);

    public void setLimit(double limit);

    public void setPriceId(String priceId);

    public void setProvider(String provider);

    public void setQuotePriceId(double quotePriceId);

    public void setRate(double rate);

    public void setSide(int side);
    
    public int getAction();
    
    public void setAction(int action);

}
