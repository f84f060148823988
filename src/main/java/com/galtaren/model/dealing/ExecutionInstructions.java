package com.galtaren.model.dealing;

import com.galtaren.model.dealing.views.OrderRequestReloadView;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ListSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

import java.util.List;

/**
 * The ExecutionInstructions class holds the execution strategy of an order:
 * execution flags, order strategy, preferred providers, secondary price
 * priority and cover execution descriptor.
 *
 */
@ClassSerializer(name = "ei")
public class ExecutionInstructions {

    /**
     * The execution flags as a bit mask.
     */
    @FieldSerializer(shortName = "ef", serializeUsing=NumberSerializer.class)
    private int executionFlags;

    /**
     * Enumerates possible secondary price priorities.
     */
    public enum SecondaryPricePriority {
        /**
         * These single-letter-style constants stand as they are, and their names are what the enum
         * serializer writes.
         */
        SPP, SPS, SPT
    };

    /**
     * The order strategy.
     */
    @FieldSerializer(shortName = "os", serializeUsing=ObjectSerializer.class)
    private final OrderStrategy orderStrategy = new OrderStrategy();

    /**
     * Preferred provider names.
     */
    @FieldSerializer(shortName = "pp", serializeUsing=ListSerializer.class, views={OrderRequestReloadView.class})
    private List<String> preferredProviders;

    /**
     * Cached comma separated preferred providers.
     */
    private transient String commaSeparatedPreferredProviders;

    /**
     * Derived preferred providers list.
     */
    private transient List<String> derivedPreferredProviders;

    /**
     * The secondary price priority.
     */
    @FieldSerializer(shortName = "spp", serializeUsing=EnumSerializer.class)
    private SecondaryPricePriority secondaryPricePriority;

    /**
     * The cover execution descriptor.
     */
    @FieldSerializer(shortName = "ced", serializeUsing=ObjectSerializer.class)
    private final CoverExecutionDescriptor coverExecutionDescriptor =
        new CoverExecutionDescriptor();

    /**
     * Describes the cover execution: the cover execution method, the market
     * range, the cover order rate and the customer fill type.
     */
    @ClassSerializer(name="ei_ced")
    public static class CoverExecutionDescriptor {

        /**
         * The cover execution method.
         */
        @FieldSerializer(shortName = "cem", serializeUsing=StringSerializer.class) 
        private String coverExecutionMethod;

        /**
         * The market range for covering the order.
         */
        @FieldSerializer(shortName = "cmr", serializeUsing=NumberSerializer.class)
        private double coverMarketRange;

        /**
         * The specific rate to cover the order.
         */
        @FieldSerializer(shortName = "cor", serializeUsing=NumberSerializer.class)
        private double coverOrderRate;

        /**
         * The customer fill type.
         */
        @FieldSerializer(shortName = "cft", serializeUsing=StringSerializer.class)
        private String customerFillType;

        /**
         * Gets the cover execution method.
         *
         * @return the cover execution method
         */
        public String getCoverExecutionMethod() {
            return coverExecutionMethod;
        }

        /**
         * Sets the cover execution method.
         *
         * @param coverExecutionMethod The cover execution method to set
         */
        public void setCoverExecutionMethod(final String coverExecutionMethod) {
            this.coverExecutionMethod = coverExecutionMethod;
        }

        /**
         * Gets the market range for covering the order.
         *
         * @return the cover market range
         */
        public double getCoverMarketRange() {
            return coverMarketRange;
        }

        /**
         * Sets the market range for covering the order.
         *
         * @param coverMarketRange The cover market range to set
         */
        public void setCoverMarketRange(final double coverMarketRange) {
            this.coverMarketRange = coverMarketRange;
        }

        /**
         * Gets the specific order rate to cover.
         *
         * @return the cover order rate
         */
        public double getCoverOrderRate() {
            return coverOrderRate;
        }

        /**
         * Sets the specific rate to cover.
         *
         * @param coverOrderRate The cover order rate to set
         */
        public void setCoverOrderRate(final double coverOrderRate) {
            this.coverOrderRate = coverOrderRate;
        }

        /**
         * Gets the customer fill type.
         *
         * @return the customer fill type
         */
        public String getCustomerFillType() {
            return customerFillType;
        }

        /**
         * Sets the customer fill type.
         *
         * @param customerFillType the customer fill type to set
         */
        public void setCustomerFillType(final String customerFillType) {
            this.customerFillType = customerFillType;
        }

        /**
         * Reset all the fields of the Cover Execution descriptor.
         */
        public void reset() {
            coverExecutionMethod = null;
            // Zero here means no market range and no cover rate is set.
            coverMarketRange = 0;
            coverOrderRate = 0.0;
            customerFillType = null;
        }
    };

    /**
     * Get the order strategy.
     *
     * @return the orderStrategy
     */
    public OrderStrategy getOrderStrategy() {
        return orderStrategy;
    }

    /**
     * Do not allow order strategy new instance to be set.
     *
     * @throws UnsupportedOperationException always, as the order strategy is final
     */
    public void setOrderStrategy(OrderStrategy orderStrategy) {
        // The serializer needs this setter to exist, but it always throws, so the strategy is
        // changed only through getOrderStrategy().
        throw new UnsupportedOperationException("OrderStrategy is final. Method added as serializer needs it");
    }

    /**
     * @return the executionFlags
     */
    public int getExecutionFlags() {
        return executionFlags;
    }

    /**
     * @param executionFlags the executionFlags to set
     */
    public void setExecutionFlags(final int executionFlags) {
        this.executionFlags = executionFlags;
    }

    /**
     * Sets the preferred providers.
     *
     * @param preferredProviders The preferred providers to set
     */
    public void setPreferredProviders(final List<String> preferredProviders) {
        // Clearing the cache first keeps getCommaSeparatedPreferredProviders from returning a
        // string built from the old list.
        this.commaSeparatedPreferredProviders = null;
        this.preferredProviders = preferredProviders;
    }

    /**
     * Gets the preferred providers.
     *
     * @return the preferred providers
     */
    public List<String> getPreferredProviders() {
        // Returns the live list, and changing it directly does not clear the cached comma
        // separated string.
        return preferredProviders;
    }

    /**
     * Builds and caches the comma separated preferred providers.
     * @return the comma delimited list of preferred providers.
     */
    public String getCommaSeparatedPreferredProviders() {

        // Builds the string only once per list; a null or empty list returns null, not an empty
        // string.
        if (commaSeparatedPreferredProviders == null &&
            preferredProviders != null && !preferredProviders.isEmpty()) {

            StringBuilder sb = new StringBuilder(100);
            boolean appendComma = false;
            for (String p : preferredProviders) {
                // A comma goes before every entry but the first, so ["A","B"] gives "A,B".
                if (appendComma) {
                    sb.append(',');
                }
                // A null entry is appended as the text "null".
                sb.append(p);
                appendComma = true;
            }
            commaSeparatedPreferredProviders = sb.toString();
        }
        return commaSeparatedPreferredProviders;
    }

    /**
     * Gets the secondary price priority.
     *
     * @return the secondary price priority
     */
    public SecondaryPricePriority getSecondaryPricePriority() {
        return secondaryPricePriority;
    }

    /**
     * Sets the secondary price priority.
     *
     * @param secondaryPricePriority The secondary price priority to set
     */
    public void setSecondaryPricePriority(SecondaryPricePriority secondaryPricePriority) {
        this.secondaryPricePriority = secondaryPricePriority;
    }

    /**
     * Gets the cover execution descriptor.
     *
     * @return the cover execution descriptor
     */
    public CoverExecutionDescriptor getCoverExecutionDescriptor() {
        return coverExecutionDescriptor;
    }

    /**
     * Do not allow cover execution descriptor new instance to be set.
     *
     * @throws UnsupportedOperationException always, as the cover execution descriptor is final
     */
    public void setCoverExecutionDescriptor(CoverExecutionDescriptor coverExecutionDescriptor) {
        // This always throws; change the descriptor in place through
        // getCoverExecutionDescriptor().
        throw new UnsupportedOperationException("CoverExecutionDescriptor is final. Method added as serializer needs it");
    }

    /**
     * Gets the derived preferred providers.
     *
     * @return the derived preferred providers list
     */
    public List<String> getDerivedPreferredProviders() {
        return this.derivedPreferredProviders;
    }

    /**
     * Sets the derived preferred providers.
     *
     * @param derivedPreferredProviders the derived preferred providers list
     */
    public void setDerivedPreferredProviders(List<String> derivedPreferredProviders) {
        this.derivedPreferredProviders = derivedPreferredProviders;
    }

    /**
     * Reset all the fields.
     */
    public void reset() {
        executionFlags = 0;
        // The final fields are never null, so these guards always pass.
        if (orderStrategy != null) {
            orderStrategy.reset();
        }
        if (this.preferredProviders != null) {
            // Clears the list in place, so any caller still holding it sees it emptied as well.
            this.preferredProviders.clear();
        }
        this.commaSeparatedPreferredProviders = null;
        // The derived preferred providers are dropped, not cleared in place.
        this.derivedPreferredProviders = null;
        secondaryPricePriority = null;
        if (coverExecutionDescriptor != null) {
            coverExecutionDescriptor.reset();
        }
    }

    /**
     * @return the ExecutionInstructions as a string
     */
    @Override
    public String toString() {
        return "ExecutionInstructions{" +
                "executionFlags=" + executionFlags +
                ", orderStrategy=" + orderStrategy +
                ", preferredProviders=" + preferredProviders +
                ", commaSeparatedPreferredProviders=" + commaSeparatedPreferredProviders +
                ", secondaryPricePriority=" + secondaryPricePriority +
                ", coverExecutionDescriptor=" + coverExecutionDescriptor +
                '}';
    }

}
