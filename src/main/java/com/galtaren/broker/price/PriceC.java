package com.galtaren.broker.price;

import com.galtaren.broker.aggregate.QuoteAggregatorFactory;
import com.galtaren.broker.util.EntityUtil;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

/**
 * Wrapper around Quote entity that contains only details of quote price and amount.
 * Contains possibly several Quotes sharing the same rate.
 *
 */
public class PriceC implements Price, Cloneable {

    Log log = LogFactory.getLog(getClass());
    private EntityUtil entityUtil = EntityUtil.getInstance();

    private double rate;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getAmount()
     */
    private double amount;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getCapacity()
     */
    private Double capacity;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getQuote()
     */
    private Quote bestQuote;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#isMultiProviderPrice()
     */
    private boolean isMultiProviderPrice;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#isMultiTierProviderPrice()
     */
    private boolean isMultiTierProviderPrice;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getOrganization()
     */
    protected Organization organization;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getPriceId()
     */
    private String priceId;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getTier()
     */
    private int tier;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getLPName()
     */
    private String lpName;

    private String providerQuoteId;

    /**
     * Capacity-only price; rate and amount start at 0, so it reports invalid until a positive rate
     * is set.
     */
    public PriceC(Double capacity) {
        this.capacity = capacity;
    }

    public PriceC(double rate, double amount, String lpName) {
        this.rate = rate;
        this.amount = amount;
        this.lpName = lpName;
    }

    public PriceC(double rate, double amount, String lpName, boolean isMultiProviderPrice) {
        this.rate = rate;
        this.amount = amount;
        this.lpName = lpName;
        this.isMultiProviderPrice = isMultiProviderPrice;
    }


    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getCapacity()
     */
    public Double getCapacity() {
        return capacity;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getRate()
     */
    public double getRate() {
        return rate;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#setRate(double)
     */
    public void setRate(double r) {
        // Zero is accepted here even though isValid treats a zero rate as invalid.
        if (r < 0) {
            throw new IllegalArgumentException("Rate must be positive. " + r + " " +
                    ((organization != null) ? organization.getShortName() : "") + " " + priceId);
        }
        rate = r;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getAmount()
     */
    public double getAmount() {
        return amount;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#setAmount(double)
     */
    public double setAmount(double size) {
        // Negative amounts are rejected. Amounts above capacity are clipped. Example: capacity
        // 1,000,000 and size 1,500,000 store 1,000,000.
        if (size < 0) {
            throw new IllegalArgumentException("Amount must be positive." + size + " " +
                    ((organization != null) ? organization.getShortName() : "") + " " + priceId);
        }
        if (capacity != null) {
            size = Math.min(size, capacity);
        }
        amount = size;

        // Returns the stored, clipped value, which may be less than requested.
        return size;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#addAmount(double)
     */
    public double addAmount(double delta) {
        if (delta < 0) {
            throw new IllegalArgumentException("Delta must be positive." + delta + " " +
                    ((organization != null) ? organization.getShortName() : "") + " " + priceId);
        }
        // Caps the delta at the remaining room. Example: capacity 10, amount 8, delta 5 gives
        // delta 2 and amount 10.
        if (capacity != null) {
            // set delta to maximum amount
            delta = Math.min(delta, capacity - amount);
        }
        setAmount(amount + delta);

        // Returns the delta actually applied; 0 means the price was already full.
        return delta;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#isFull()
     */
    public boolean isFull() {
        // Full only when a capacity is set, the amount has reached it exactly, and the rate is
        // positive.
        return (capacity != null) && (capacity == amount) && (rate > 0);
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#isValid()
     */
    public boolean isValid() {
        return rate > 0;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#isSameRate(com.galtaren.broker.price.Price)
     */
    public boolean isSameRate(Price other) {
        // Exact double equality, so rates must match bit for bit; null never matches.
        return (other != null) && (other.getRate() == rate);
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getPriceProviders()
     */
    public String getPriceProviders() {
        // No quote attached yet means no provider to report.
        if (bestQuote == null) {
            return null;
        }
        String organization = bestQuote.getOrganization().getShortName();
        // A trailing "+" marks a price point shared by several providers.
        if (isMultiProviderPrice) {
            return organization + "+";
        }
        return organization;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#addQuote(com.galtaren.finance.dealing.Quote)
     */
    public void addQuote(Quote quote) {
        // A null quote is ignored and leaves all state unchanged.
        if (quote == null) {
            return;
        }
        // by this stage, the quotes have the same rate. add the quotes up
        if (bestQuote != null) {
            // compare to first quote we encountered since there might have been an update
            if (!bestQuote.getOrganization().getShortName().
                    equals(quote.getOrganization().getShortName())) {
                // keep the newest quote
                if (entityUtil.getQuoteCreationTime(quote) > entityUtil.getQuoteCreationTime(bestQuote)) {
                    // Between different organizations, the quote with the later creation time is
                    // kept.
                    bestQuote = quote;
                }
                // A second organization at this rate marks the price as multi-provider, even when
                // its quote is not kept.
                isMultiProviderPrice = true;
            }
        } else {
            // The first quote added becomes the best quote.
            bestQuote = quote;
        }
        // price type 1 marks a multi tier quote
        isMultiTierProviderPrice = (quote.getPriceType() == 1);

        // set organization of the latest added quote
        organization = quote.getOrganization();
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getQuote()
     */
    public Quote getQuote() {
        return bestQuote;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#mergePrice(com.galtaren.broker.aggregate.QuoteAggregatorFactory, com.galtaren.broker.price.Price)
     */
    public void mergePrice(QuoteAggregatorFactory factory, Price quote) {
        // Capacity clipping applies to the merged amount, so part of the other amount may be
        // dropped.
        addAmount(quote.getAmount());
        // The other price's quote may replace the best quote and can set the multi-provider flag.
        addQuote(quote.getQuote());
        // Add the LP name that has the higher priority.
        addLPName(factory, quote.getLPName());
        // Check for multi provider
        isMultiProviderPrice = isMultiProviderPrice || quote.isMultiProviderPrice();
    }

    /**
     * Compares the priority of liquidity providers and adds lpname which has higher priority
     * @param factory Quote Aggregator factory
     * @param newLPName New liquidity provider name
     */
    private void addLPName(QuoteAggregatorFactory factory, String newLPName) {
        // Lower index wins. Equal indices take the new name, because the test is a strict
        // less-than.
        long currentLPPriorityIndex = factory.getLPPriorityIndex(this.lpName);
        long newLPPriorityIndex = factory.getLPPriorityIndex(newLPName);

        // Replace lp name in price with new lpName if new lp name has a higher priority
        this.lpName = (currentLPPriorityIndex < newLPPriorityIndex) ? this.lpName : newLPName;
    }

    /**
     * Check if more than one price provider in same price point.
     */
    public boolean isMultiProviderPrice() {
        return isMultiProviderPrice;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#isMultiTierProviderPrice()
     */
    public boolean isMultiTierProviderPrice() {
        return isMultiTierProviderPrice;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getOrganization()
     */
    public Organization getOrganization() {
        return this.organization;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getPriceId()
     */
    public String getPriceId() {
        return priceId;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#setPriceId(java.lang.String)
     */
    public void setPriceId(String id) {
        priceId = id;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#setTier(int)
     */
    public void setTier(int tier) {
        this.tier = tier;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getTier()
     */
    public int getTier() {
        return tier;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getLPName()
     */
    public String getLPName() {
        return lpName;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#setLPName(java.lang.String)
     */
    public void setLPName(String lpName) {
        this.lpName = lpName;
    }

    public String toString() {
        StringBuilder s = new StringBuilder(200);
        s.append(super.toString());
        s.append('{');
        s.append("rate=").append(rate);
        s.append(", amount=").append(amount);
        s.append(", capacity=").append(capacity);
        s.append(", PriceProviders=").append(getPriceProviders());
        s.append(", isMultiProviderPrice=").append(isMultiProviderPrice);
        s.append(", tier=").append(tier);
        s.append(", priceId=").append(priceId);
        s.append(", lpName=").append(lpName);
        s.append(", providerQuoteId=").append(providerQuoteId);
        s.append('}');
        return s.toString();
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.Price#getCopy()
     */
    public Price getCopy() {
        Price copy = null;
        try {
            // Shallow clone: quote, organization and strings are shared with the original.
            copy = (Price)this.clone();
        } catch (CloneNotSupportedException e) {
            // Logs the failure and returns null.
            log.error(getClass().getName() + ".getCopy", e);
        }
        return copy;
    }

    public void setProviderQuoteId(String providerQuoteId) {
        this.providerQuoteId = providerQuoteId;
    }

    public String getProviderQuoteId() {
        return providerQuoteId;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
