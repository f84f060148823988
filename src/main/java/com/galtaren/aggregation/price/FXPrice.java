/*
 * Describes one priced level as seen by aggregation: a rate with its limit, the providing
 * organization, tier numbers, the LP name and quote id, plus a spot rate and forward points kept
 * as separate values.
 */
package com.galtaren.aggregation.price;

import com.galtaren.user.Organization;

public interface FXPrice {


    public double getRate();

    public void setRate(double rate);

    public double getLimit();

    public void setLimit(double limit);

    public Organization getProvider();

    public void setProvider(Organization provider);

    public int getTier();

    public void setTier(int tier);

    public String getLPName();

    public void setLPName(String lpName);

    public int getLPTier();

    public void setLPTier(int lpTier);

    public void setQuoteId(String quoteId);

    public String getQuoteId();
    
    public double getSpotRate();
    
    public double getForwardPoint();
    
    public void setSpotRate(double spotRate);
    
    public void setForwardPoint(double forwardPoint);
    
}
