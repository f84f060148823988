/*
 * Holds one order-execution configuration as a mutable bean. It covers order type and
 * time-in-force, expiries, price-taking and price-calculation choices, spread and give-back
 * settings, amount bounds, a start/stop time window and per-provider settings kept in
 * executionProviders. FieldSerializer annotations give most fields a short name and a serializer
 * class, and ClassSerializer names the whole class "eer". Three nested types hang off it:
 * ProviderDescriptor values in the provider map, a SpreadTier array and one
 * ExecutionStrategySwitchParameters object. Setters store values and references exactly as given,
 * with no validation or copying, so collections and arrays are shared with callers. Apart from
 * accessors, the behavior lies in the toString methods, and the outer one caches its text for
 * reference rules.
 */
package com.galtaren.model.ems;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.model.dealing.serialize.CurrencySerializer;
import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.DoubleSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.IntegerSerializer;
import com.galtaren.spaces.serialize.ListSerializer;
import com.galtaren.spaces.serialize.LongSerializer;
import com.galtaren.spaces.serialize.SetSerializer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Execution rule comprises the set of policies which defines the routing and execution
 * workflow of an order, together with conditions such as notional amount, start and stop time.
 */
@ClassSerializer(name = "eer")
public class EMSExecutionRule {

    /**
     * Marked transient, so Java's built-in serialization skips it, and it has no FieldSerializer
     * short name. It is still the first value toString prints, through String.valueOf, so an unset
     * book shows as "bookId=null".
     */
    private transient BookId bookId;

    public enum OrderType {
        LIMIT, MARKET, STOPLIMIT, STOPMARKET
    }

    public enum RangeType {
        ABSOLUTE, PERCENTAGE
    }

    public enum OrderTIF {
        IOC, FOK, GTD, IOC1, FOK1
    }

    /**
     * OrderTIF and PriceTakingTIF both declare IOC and FOK, but they are separate enum types, so
     * OrderTIF.IOC never equals PriceTakingTIF.IOC. Moving a value from one type to the other
     * needs a lookup by name().
     */
    public enum PriceTakingTIF {
        IOC, FOK
    }

    /**
     * PriceTakingType is also the type of ExecutionStrategySwitchParameters.priceTakingType, so
     * adding, removing or renaming a constant here changes what both the rule and its switch
     * parameters can hold.
     */
    public enum PriceTakingType {
        NO_MATCH, BP, TOB, DIRECT_ORDER
    }

    /**
     * Shared with ExecutionStrategySwitchParameters.priceCalculatorType in the same way as
     * PriceTakingType, so a change to these constants reaches both places.
     */
    public enum PriceCalculatorType {
        LIMIT, LIMIT_RANGE, LIMIT_VWAP, MARKET
    }

    public enum AmountCalculatorType {
        DEFAULT
    }

    public enum SecondarySortPriority {
        AMOUNT, TIME, PROVIDER
    }

    public enum ResponseType {
        MULTI_FILL, AGGREGATE_FILL, POSITION_COVER, NO_COVER
    }

   /**
    * Final, with no setter. getExecutionProviders returns this same live instance, so callers add
    * and remove providers directly through the returned map. As a HashMap it has no guaranteed
    * iteration order, so the order of entries in toString can differ from the order in which they
    * were added.
    */
   private final HashMap<String, ProviderDescriptor> executionProviders = new HashMap<String, ProviderDescriptor>();

    /**
     * Each FieldSerializer annotation in this class pairs a field with a short name and a
     * serializer class. Fields without it, such as executionProviders, autoCoverExecutionRules,
     * PMSpreads and maxNumberOfRejects, carry no such pairing.
     */
    @FieldSerializer(shortName = "ot", serializeUsing = EnumSerializer.class)
    private OrderType orderType;

    @FieldSerializer(shortName = "otif", serializeUsing = EnumSerializer.class)
    private OrderTIF orderTIF;

    /**
     * limitOrderExpiry and marketOrderExpiry are printed by toString only when the rule is a
     * reference rule. For ordinary rules they are stored but left out of the description.
     */
    @FieldSerializer(shortName = "loe", serializeUsing = LongSerializer.class)
    private long limitOrderExpiry;

    @FieldSerializer(shortName = "moe", serializeUsing = LongSerializer.class)
    private long marketOrderExpiry;

    @FieldSerializer(shortName = "ptif", serializeUsing = EnumSerializer.class)
    private PriceTakingTIF priceTakingTIF;

    @FieldSerializer(shortName = "pttype", serializeUsing = EnumSerializer.class)
    private PriceTakingType priceTakingType;

    @FieldSerializer(shortName = "pctype", serializeUsing = EnumSerializer.class)
    private PriceCalculatorType priceCalculatorType;

    @FieldSerializer(shortName = "ptexp", serializeUsing = LongSerializer.class)
    private long priceTakingExpiry;

    @FieldSerializer(shortName = "act", serializeUsing = EnumSerializer.class)
    private AmountCalculatorType amountCalculatorType;

    @FieldSerializer(shortName = "rt", serializeUsing = EnumSerializer.class)
    private ResponseType responseType;
    
    /**
     * Only toString reads this flag: it prints responseExpiry only while the flag is true. The
     * stored responseExpiry value is kept unchanged when the flag is switched off.
     */
    @FieldSerializer(shortName = "rexe", serializeUsing = BooleanSerializer.class)
    private boolean responseExpiryEnabled;

    @FieldSerializer(shortName = "rex", serializeUsing = LongSerializer.class)
    private long responseExpiry;

    /**
     * Response expiry time advertised to the client.
     */
    @FieldSerializer(shortName = "rext", serializeUsing = LongSerializer.class)
    private long responseExpiryTime;

    /**
     * Stored independently of filledPercentageForFullFill. Neither setter checks the other field
     * or the percentage's range, so callers must keep the pair consistent themselves.
     */
    @FieldSerializer(shortName = "fulfi", serializeUsing = BooleanSerializer.class)
    private boolean fullFillEnabled;

    @FieldSerializer(shortName = "fillPerc", serializeUsing = DoubleSerializer.class)
    private double filledPercentageForFullFill;

    /**
     * autoCoverEnabled, noCoverEnabled and responseType are three separate settings, and nothing
     * in this class stops, for example, both cover flags from being true at once.
     */
    @FieldSerializer(shortName = "autocover", serializeUsing = BooleanSerializer.class)
    private boolean autoCoverEnabled;

    @FieldSerializer(shortName = "nocover", serializeUsing = BooleanSerializer.class)
    private boolean noCoverEnabled;

    @FieldSerializer(shortName = "prvl", serializeUsing = BooleanSerializer.class)
    private boolean priceValidationDisabled;

    /**
     * No FieldSerializer tag, and null until setAutoCoverExecutionRules is called. toString then
     * prints "autoCoverExecutionRules=null" rather than an empty list.
     */
    private List<EMSAutoCoverExecutionRule> autoCoverExecutionRules;

    /**
     * Per-provider settings, used as the values of executionProviders. It is a plain mutable bean
     * with no checks, so priority may be any int, including zero or a negative number, and
     * providerName may be null.
     */
    public static class ProviderDescriptor {

        public static enum Type {
            DEFAULT, ECN, BROKER
        }

        /**
         * Starts as DEFAULT rather than null. This matters because toString calls type.name(), so
         * after setType(null) toString throws NullPointerException.
         */
        private Type type = Type.DEFAULT;
        private String providerName;
        private int priority;
        private boolean excluded;
        private boolean partialFillProvider;
        /**
         * May be null. toString guards for this case and prints null instead of the entity's short
         * name.
         */
        private LegalEntity legalEntity;

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getProviderName() {
            return providerName;
        }

        public void setProviderName(String providerName) {
            this.providerName = providerName;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public boolean isExcluded() {
            return excluded;
        }

        public void setExcluded(boolean excluded) {
            this.excluded = excluded;
        }

        public boolean isPartialFillProvider() {
            return partialFillProvider;
        }

        public void setPartialFillProvider(boolean partialFillProvider) {
            this.partialFillProvider = partialFillProvider;
        }

        public LegalEntity getLegalEntity() {
            return legalEntity;
        }

        public void setLegalEntity(LegalEntity legalEntity) {
            this.legalEntity = legalEntity;
        }

        /**
         * For a descriptor of type ECN with name P, priority 1, not excluded, partial fills on and
         * no legal entity, the output is "ProviderDescriptor{ pt=ECN, pn=P, pr=1, ex=false,
         * pfp=true, le=null }". The short keys pt, pn, pr, ex, pfp and le stand for the fields in
         * declaration order.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(100);
            sb.append("ProviderDescriptor{");
            sb.append(" pt=").append(type.name());
            sb.append(", pn=").append(providerName);
            sb.append(", pr=").append(priority);
            sb.append(", ex=").append(excluded);
            sb.append(", pfp=").append(partialFillProvider);
            // Only the entity's short name is printed, which keeps the text compact. When no
            // entity is set the literal null is appended, so the getShortName call is never made
            // on a null reference.
            sb.append(", le=").append(legalEntity!=null ? legalEntity.getShortName() : null);
            sb.append(" }");
            return sb.toString();
        }
    }

    /**
     * The book representing the execution rule.
     *
     * @return BookId
     */
    public BookId getBookId() {
        return bookId;
    }

    /**
     * Stores the reference as given. Changing the book after toString has cached a reference
     * rule's text does not update that cached text.
     */
    public void setBookId(BookId bookId) {
        this.bookId = bookId;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public OrderTIF getOrderTIF() {
        return orderTIF;
    }

    public void setOrderTIF(OrderTIF orderTIF) {
        this.orderTIF = orderTIF;
    }

    public long getLimitOrderExpiry() {
        return limitOrderExpiry;
    }

    public void setLimitOrderExpiry(long limitOrderExpiry) {
        this.limitOrderExpiry = limitOrderExpiry;
    }

    public long getMarketOrderExpiry() {
        return marketOrderExpiry;
    }

    public void setMarketOrderExpiry(long marketOrderExpiry) {
        this.marketOrderExpiry = marketOrderExpiry;
    }

    public PriceTakingTIF getPriceTakingTIF() {
        return priceTakingTIF;
    }

    public void setPriceTakingTIF(PriceTakingTIF priceTakingTIF) {
        this.priceTakingTIF = priceTakingTIF;
    }

    public PriceTakingType getPriceTakingType() {
        return priceTakingType;
    }

    public void setPriceTakingType(PriceTakingType priceTakingType) {
        this.priceTakingType = priceTakingType;
    }

    public PriceCalculatorType getPriceCalculatorType() {
        return priceCalculatorType;
    }

    public void setPriceCalculatorType(PriceCalculatorType priceCalculatorType) {
        this.priceCalculatorType = priceCalculatorType;
    }

    public long getPriceTakingExpiry() {
        return priceTakingExpiry;
    }

    public void setPriceTakingExpiry(long priceTakingExpiry) {
        this.priceTakingExpiry = priceTakingExpiry;
    }

    public AmountCalculatorType getAmountCalculatorType() {
        return amountCalculatorType;
    }

    public void setAmountCalculatorType(AmountCalculatorType amountCalculatorType) {
        this.amountCalculatorType = amountCalculatorType;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public boolean isResponseExpiryEnabled() {
		return responseExpiryEnabled;
	}

	public void setResponseExpiryEnabled(boolean responseExpiryEnabled) {
		this.responseExpiryEnabled = responseExpiryEnabled;
	}

	public long getResponseExpiry() {
        return responseExpiry;
    }

    public void setResponseExpiry(long responseExpiry) {
        this.responseExpiry = responseExpiry;
    }

    public long getResponseExpiryTime() {
        return responseExpiryTime;
    }

    public void setResponseExpiryTime(long responseExpiryTime) {
        this.responseExpiryTime = responseExpiryTime;
    }

    public boolean isFullFillEnabled() {
        return fullFillEnabled;
    }

    public void setFullFillEnabled(boolean fullFillEnabled) {
        this.fullFillEnabled = fullFillEnabled;
    }

    public double getFilledPercentageForFullFill() {
        return filledPercentageForFullFill;
    }

    public void setFilledPercentageForFullFill(double filledPercentageForFullFill) {
        this.filledPercentageForFullFill = filledPercentageForFullFill;
    }

    public boolean isAutoCoverEnabled() {
        return autoCoverEnabled;
    }

    public void setAutoCoverEnabled(boolean autoCoverEnabled) {
        this.autoCoverEnabled = autoCoverEnabled;
    }

    public boolean isNoCoverEnabled() {
        return noCoverEnabled;
    }

    public void setNoCoverEnabled(boolean noCoverEnabled) {
        this.noCoverEnabled = noCoverEnabled;
    }

    public boolean isPriceValidationDisabled() {
        return priceValidationDisabled;
    }

    public void setPriceValidationDisabled(boolean priceValidationDisabled) {
        this.priceValidationDisabled = priceValidationDisabled;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through the returned list are
     * visible to this rule and to anyone else holding it.
     */
    public List<EMSAutoCoverExecutionRule> getAutoCoverExecutionRules() {
        return autoCoverExecutionRules;
    }

    /**
     * Keeps the caller's list reference. Later changes the caller makes to that list show up in
     * this rule and in freshly built toString output.
     */
    public void setAutoCoverExecutionRules(List<EMSAutoCoverExecutionRule> autoCoverExecutionRules) {
        this.autoCoverExecutionRules = autoCoverExecutionRules;
    }

    /**
     * The only way to fill the provider map, since the field has no setter. Entries are keyed by
     * String, and the value's providerName is set separately; nothing here forces the key to equal
     * the name.
     */
    public HashMap<String, ProviderDescriptor> getExecutionProviders() {
        return executionProviders;
    }

    /**
     * A value of 0 marks "no start time": toString prints N/A for it. Any other value is read as
     * epoch milliseconds, and only its HH:mm:ss part is shown.
     */
    @FieldSerializer(shortName = "st", serializeUsing = LongSerializer.class)
    private long startTime = 0;

    /**
     * Long.MAX_VALUE marks "no stop time" and prints as N/A. Together with startTime's 0, the
     * default window is open on both ends.
     */
    @FieldSerializer(shortName = "stt", serializeUsing = LongSerializer.class)
    private long stopTime = Long.MAX_VALUE;

    /**
     * Transient, and used only as a label in toString, which appends its ID after the formatted
     * start and stop times. When it is null the text " null" is appended instead.
     */
    private transient TimeZone timeZone;

    /**
     * The defaults, 0 here and Double.MAX_VALUE for maxBaseCcyAmount, give the widest bounds when
     * neither is set. The setters do not check that the minimum stays at or below the maximum.
     */
    @FieldSerializer(shortName = "minbca", serializeUsing = DoubleSerializer.class)
    private double minBaseCcyAmount = 0;

    @FieldSerializer(shortName = "maxbca", serializeUsing = DoubleSerializer.class)
    private double maxBaseCcyAmount = Double.MAX_VALUE;

    @FieldSerializer(shortName = "rnge", serializeUsing = BooleanSerializer.class)
    private boolean rangeEnabled;

    /**
     * Defaults to 0, and rangeType stays null until set. rangeEnabled, range and rangeType are
     * stored independently, and ExecutionStrategySwitchParameters keeps its own separate range.
     */
    @FieldSerializer(shortName = "rng", serializeUsing = DoubleSerializer.class)
    private double range = 0;

    @FieldSerializer(shortName = "rngtyp", serializeUsing = EnumSerializer.class)
    private RangeType rangeType;

    /**
     * Declared as HashSet in both field and accessors, with no FieldSerializer tag, and null until
     * set. Neither set appears in toString.
     */
    private HashSet<String> supportedTradingParties;
    private HashSet<String> supportedOrganizations;

    @FieldSerializer(shortName = "pppretsp", serializeUsing = DoubleSerializer.class)
    private double PPPreTradeSpread;

    @FieldSerializer(shortName = "pps", serializeUsing = BooleanSerializer.class)
    private boolean PPSpreadPreserved;

    @FieldSerializer(shortName = "pppostsp", serializeUsing = DoubleSerializer.class)
    private double PPPostTradeSpread;

    @FieldSerializer(shortName = "giveback", serializeUsing = BooleanSerializer.class)
    private boolean givebackAllowed;

    @FieldSerializer(shortName = "pmpresp", serializeUsing = BooleanSerializer.class)
    private boolean PMPreTradeSpreadEnabled;

    @FieldSerializer(shortName = "pmpstsp", serializeUsing = BooleanSerializer.class)
    private boolean PMPostTradeSpreadEnabled;

    @FieldSerializer(shortName = "pmsppre", serializeUsing = BooleanSerializer.class)
    private boolean PMSpreadPreserved;

    /**
     * Besides being printed, this flag decides whether toString includes tierCurrency: the
     * currency is shown only when the flag is true and a currency is set.
     */
    @FieldSerializer(shortName = "pmsptb", serializeUsing = BooleanSerializer.class)
    private boolean PMSpreadTierBased;

    /**
     * Stored by reference, with no FieldSerializer tag. toString wraps it in Arrays.asList so that
     * each element's SpreadTier.toString is printed; a bare array would print only its type and
     * identity hash.
     */
    private SpreadTier[] PMSpreads;

    @FieldSerializer(shortName = "exsp", serializeUsing = DoubleSerializer.class)
    private double externalSpread;

    @FieldSerializer(shortName = "mtgb", serializeUsing = BooleanSerializer.class)
    private boolean multiTierGiveBackAllowed;

    @FieldSerializer(shortName = "mtgbp", serializeUsing = DoubleSerializer.class)
    private double multiTierGiveBackPercent;

    @FieldSerializer(shortName = "mpgb", serializeUsing = BooleanSerializer.class)
    private boolean multiPriceGiveBackAllowed;

    @FieldSerializer(shortName = "mpgbp", serializeUsing = DoubleSerializer.class)
    private double multiPriceGiveBackPercent;

    @FieldSerializer(shortName = "rmore", serializeUsing = BooleanSerializer.class)
    private boolean returnMarketOrderRateEnabled;

    /**
     * Kept separately from ProviderDescriptor.excluded; no code in this class links the two, so a
     * provider can be in this set while its descriptor says it is not excluded.
     */
    @FieldSerializer(shortName = "exlpr", serializeUsing = SetSerializer.class)
    private Set<String> excludedProviders;

    /**
     * Held as a List, so order and duplicates are kept. excludedProviders, by contrast, is a Set
     * and holds each name at most once.
     */
    @FieldSerializer(shortName = "rpl", serializeUsing = ListSerializer.class)
    private List<String> referenceProviderList;

    /**
     * minimumFillAmount, responseMinimumFillAmount and minimumMatchAmount all default to 0.0 and
     * are printed by toString. No setter checks their sign or how they relate to each other.
     */
    @FieldSerializer(shortName = "mnfa", serializeUsing = DoubleSerializer.class)
    private double minimumFillAmount;

    @FieldSerializer(shortName = "rmnfa", serializeUsing = DoubleSerializer.class)
    private double responseMinimumFillAmount;

    @FieldSerializer(shortName = "mnma", serializeUsing = DoubleSerializer.class)
    private double minimumMatchAmount;


    /**
     * Transient and untagged, unlike the amount fields next to it, yet toString still prints it.
     */
    private transient boolean sendMinimumFillAmountToProvider;

    /**
     * Null until set, and toString then prints "secondarySortPriority=null".
     */
    @FieldSerializer(shortName = "ssp", serializeUsing = EnumSerializer.class)
    private SecondarySortPriority secondarySortPriority;

    /**
     * Printed by toString under the label "precision" rather than its field name.
     */
    @FieldSerializer(shortName = "sprec", serializeUsing = IntegerSerializer.class)
    private int spotPrecision;

    /* if true, use order amount to derive the post trade spread. */
    @FieldSerializer(shortName = "uopts", serializeUsing = BooleanSerializer.class)
    private boolean useOrderAmountToDerivePostTradeSpread = false;

    /**
     * Gates two values in toString: orderMinimumExpirationTime and customerIOCFOKExpirationTime
     * are printed only while this flag is true.
     */
    @FieldSerializer(shortName = "cete", serializeUsing = BooleanSerializer.class)
    private boolean customerExpirationTimeEnabled;

    @FieldSerializer(shortName = "omet", serializeUsing = LongSerializer.class)
    private long orderMinimumExpirationTime;

    @FieldSerializer(shortName = "ifet", serializeUsing = LongSerializer.class)
    private long customerIOCFOKExpirationTime;

    @FieldSerializer(shortName = "zfint", serializeUsing = LongSerializer.class)
    private long zeroFullFillTIFInterval;

    /**
     * Tagged with CurrencySerializer from the dealing package rather than one of the spaces
     * serializers. toString prints it through getShortName and only for tier-based PM spreads.
     */
    @FieldSerializer(shortName = "tcur", serializeUsing = CurrencySerializer.class)
    private Currency tierCurrency;

    /**
     * Untagged int that defaults to 0 and is always appended near the end of toString.
     */
    private int maxNumberOfRejects;

    @FieldSerializer(shortName = "sswp", serializeUsing = BooleanSerializer.class)
    private boolean singleSweepEnabled;

    @FieldSerializer(shortName = "inres", serializeUsing = BooleanSerializer.class)
    private boolean instantResponseEnabled;
    
    /**
     * Null until set. toString then prints null, otherwise the object's own toString in its braces
     * form.
     */
    private ExecutionStrategySwitchParameters executionStrategySwitchParameters;

    /**
     * Transient, default false. It decides whether toString caches its text and whether
     * limitOrderExpiry and marketOrderExpiry are included.
     */
    private transient boolean referenceRule = false;

    /**
     * Cache for toString. No setter clears it, so once a reference rule has built its text, later
     * field changes are not reflected in toString.
     */
    private transient String toStringMsg;

    /**
     * Fields are package-private, so code in the same package can read and write them without the
     * accessors. Every field starts at 0.0 or false.
     */
    public static class SpreadTier {
        double bidLimit;
        double offerLimit;
        double bidPreTradeFixedSpread;
        double offerPreTradeFixedSpread;
        double bidPostTradeFixedSpread;
        double offerPostTradeFixedSpread;
        boolean minSpreadEnabled;
        boolean maxSpreadEnabled;
        double minSpread;
        double maxSpread;

        public double getBidLimit() {
            return bidLimit;
        }

        public void setBidLimit(double bidLimit) {
            this.bidLimit = bidLimit;
        }

        public double getOfferLimit() {
            return offerLimit;
        }

        public void setOfferLimit(double offerLimit) {
            this.offerLimit = offerLimit;
        }

        public double getBidPreTradeFixedSpread() {
            return bidPreTradeFixedSpread;
        }

        public void setBidPreTradeFixedSpread(double bidPreTradeFixedSpread) {
            this.bidPreTradeFixedSpread = bidPreTradeFixedSpread;
        }

        public double getOfferPreTradeFixedSpread() {
            return offerPreTradeFixedSpread;
        }

        public void setOfferPreTradeFixedSpread(double offerPreTradeFixedSpread) {
            this.offerPreTradeFixedSpread = offerPreTradeFixedSpread;
        }

        public double getBidPostTradeFixedSpread() {
            return bidPostTradeFixedSpread;
        }

        public void setBidPostTradeFixedSpread(double bidPostTradeFixedSpread) {
            this.bidPostTradeFixedSpread = bidPostTradeFixedSpread;
        }

        public double getOfferPostTradeFixedSpread() {
            return offerPostTradeFixedSpread;
        }

        public void setOfferPostTradeFixedSpread(double offerPostTradeFixedSpread) {
            this.offerPostTradeFixedSpread = offerPostTradeFixedSpread;
        }

        public boolean isMinSpreadEnabled() {
            return minSpreadEnabled;
        }

        public void setMinSpreadEnabled(boolean minSpreadEnabled) {
            this.minSpreadEnabled = minSpreadEnabled;
        }

        public boolean isMaxSpreadEnabled() {
            return maxSpreadEnabled;
        }

        public void setMaxSpreadEnabled(boolean maxSpreadEnabled) {
            this.maxSpreadEnabled = maxSpreadEnabled;
        }

        public double getMinSpread() {
            return minSpread;
        }

        public void setMinSpread(double minSpread) {
            this.minSpread = minSpread;
        }

        public double getMaxSpread() {
            return maxSpread;
        }

        public void setMaxSpread(double maxSpread) {
            this.maxSpread = maxSpread;
        }

        @Override
        public String toString() {
            // Bid values come first and offer values second, and the labels PMPreSpread and
            // PMPostSpread appear once for each side. For example, "bidLimit=1.0, PMPreSpread=0.1,
            // PMPostSpread=0.2, offerLimit=2.0, PMPreSpread=0.3, ..." shows bid spreads 0.1 and
            // 0.2 and offer spreads 0.3 and beyond; only the position tells them apart.
            StringBuilder sb = new StringBuilder(200);
            sb.append("bidLimit=")
                    .append(bidLimit)
                    .append(", PMPreSpread=")
                    .append(bidPreTradeFixedSpread)
                    .append(", PMPostSpread=")
                    .append(bidPostTradeFixedSpread)
                    .append(", offerLimit=")
                    .append(offerLimit)
                    .append(", PMPreSpread=")
                    .append(offerPreTradeFixedSpread)
                    .append(", PMPostSpread=")
                    .append(offerPostTradeFixedSpread)
                    .append(", minSpreadEnabled=")
                    .append(minSpreadEnabled)
                    .append(", minSpread=")
                    .append(minSpread)
                    .append(", maxSpreadEnabled=")
                    .append(maxSpreadEnabled)
                    .append(", maxSpread=")
                    .append(maxSpread);
            return sb.toString();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public double getMinBaseCcyAmount() {
        return minBaseCcyAmount;
    }

    public void setMinBaseCcyAmount(double minBaseCcyAmount) {
        this.minBaseCcyAmount = minBaseCcyAmount;
    }

    public double getMaxBaseCcyAmount() {
        return maxBaseCcyAmount;
    }

    public void setMaxBaseCcyAmount(double maxBaseCcyAmount) {
        this.maxBaseCcyAmount = maxBaseCcyAmount;
    }

    public boolean isRangeEnabled() {
        return rangeEnabled;
    }

    public void setRangeEnabled(boolean rangeEnabled) {
        this.rangeEnabled = rangeEnabled;
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public RangeType getRangeType() {
        return rangeType;
    }

    public void setRangeType(RangeType rangeType) {
        this.rangeType = rangeType;
    }

    public void setSupportedTradingParties(HashSet<String> supportedTradingParties) {
        this.supportedTradingParties = supportedTradingParties;
    }

    public HashSet<String> getSupportedTradingParties() {
        return supportedTradingParties;
    }

    public HashSet<String> getSupportedOrganizations() {
        return supportedOrganizations;
    }

    public void setSupportedOrganizations(HashSet<String> supportedOrganizations) {
        this.supportedOrganizations = supportedOrganizations;
    }

    public boolean isPPSpreadPreserved() {
        return PPSpreadPreserved;
    }

    public void setPPSpreadPreserved(boolean PPSpreadPreserved) {
        this.PPSpreadPreserved = PPSpreadPreserved;
    }

    public boolean isGivebackAllowed() {
        return givebackAllowed;
    }

    public void setGivebackAllowed(boolean givebackAllowed) {
        this.givebackAllowed = givebackAllowed;
    }

    public boolean isPMPreTradeSpreadEnabled() {
        return PMPreTradeSpreadEnabled;
    }

    public void setPMPreTradeSpreadEnabled(boolean PMPreTradeSpreadEnabled) {
        this.PMPreTradeSpreadEnabled = PMPreTradeSpreadEnabled;
    }

    public boolean isPMPostTradeSpreadEnabled() {
        return PMPostTradeSpreadEnabled;
    }

    public void setPMPostTradeSpreadEnabled(boolean PMPostTradeSpreadEnabled) {
        this.PMPostTradeSpreadEnabled = PMPostTradeSpreadEnabled;
    }

    public boolean isPMSpreadPreserved() {
        return PMSpreadPreserved;
    }

    public void setPMSpreadPreserved(boolean PMSpreadPreserved) {
        this.PMSpreadPreserved = PMSpreadPreserved;
    }

    public boolean isPMSpreadTierBased() {
        return PMSpreadTierBased;
    }

    public void setPMSpreadTierBased(boolean PMSpreadTierBased) {
        this.PMSpreadTierBased = PMSpreadTierBased;
    }

    public SpreadTier[] getPMSpreads() {
        return PMSpreads;
    }

    public void setPMSpreads(SpreadTier[] PMSpreads) {
        this.PMSpreads = PMSpreads;
    }

    public double getPPPreTradeSpread() {
        return PPPreTradeSpread;
    }

    public void setPPPreTradeSpread(double PPPreTradeSpread) {
        this.PPPreTradeSpread = PPPreTradeSpread;
    }

    public double getPPPostTradeSpread() {
        return PPPostTradeSpread;
    }

    public void setPPPostTradeSpread(double PPPostTradeSpread) {
        this.PPPostTradeSpread = PPPostTradeSpread;
    }

    public double getExternalSpread() {
        return externalSpread;
    }

    public void setExternalSpread(double externalSpread) {
        this.externalSpread = externalSpread;
    }

    public Set<String> getExcludedProviders() {
        return excludedProviders;
    }

    public void setExcludedProviders(Set<String> excludedProviders) {
        this.excludedProviders = excludedProviders;
    }

    public List<String> getReferenceProviderList() {
        return referenceProviderList;
    }

    public void setReferenceProviderList(List<String> referenceProviderList) {
        this.referenceProviderList = referenceProviderList;
    }

    public double getMinimumFillAmount() {
        return minimumFillAmount;
    }

    public void setMinimumFillAmount(double minimumFillAmount) {
        this.minimumFillAmount = minimumFillAmount;
    }

    public double getResponseMinimumFillAmount() {
        return responseMinimumFillAmount;
    }

    public void setResponseMinimumFillAmount(double responseMinimumFillAmount) {
        this.responseMinimumFillAmount = responseMinimumFillAmount;
    }

    public double getMinimumMatchAmount() {
		return minimumMatchAmount;
	}

	public void setMinimumMatchAmount(double minimumMatchAmount) {
		this.minimumMatchAmount = minimumMatchAmount;
	}

	public boolean isSendMinimumFillAmountToProvider() {
        return sendMinimumFillAmountToProvider;
    }

    public void setSendMinimumFillAmountToProvider(boolean sendMinimumFillAmountToProvider) {
        this.sendMinimumFillAmountToProvider = sendMinimumFillAmountToProvider;
    }

    public SecondarySortPriority getSecondarySortPriority() {
        return secondarySortPriority;
    }

    public void setSecondarySortPriority(SecondarySortPriority secondarySortPriority) {
        this.secondarySortPriority = secondarySortPriority;
    }

    public int getSpotPrecision() {
        return spotPrecision;
    }

    public void setSpotPrecision(int spotPrecision) {
        this.spotPrecision = spotPrecision;
    }

    public boolean isMultiTierGiveBackAllowed() {
        return multiTierGiveBackAllowed;
    }

    public void setMultiTierGiveBackAllowed(boolean multiTierGiveBackAllowed) {
        this.multiTierGiveBackAllowed = multiTierGiveBackAllowed;
    }

    public double getMultiTierGiveBackPercent() {
        return multiTierGiveBackPercent;
    }

    public void setMultiTierGiveBackPercent(double multiTierGiveBackPercent) {
        this.multiTierGiveBackPercent = multiTierGiveBackPercent;
    }

    public boolean isMultiPriceGiveBackAllowed() {
        return multiPriceGiveBackAllowed;
    }

    public void setMultiPriceGiveBackAllowed(boolean multiPriceGiveBackAllowed) {
        this.multiPriceGiveBackAllowed = multiPriceGiveBackAllowed;
    }

    public double getMultiPriceGiveBackPercent() {
        return multiPriceGiveBackPercent;
    }

    public void setMultiPriceGiveBackPercent(double multiPriceGiveBackPercent) {
        this.multiPriceGiveBackPercent = multiPriceGiveBackPercent;
    }

    public boolean isReturnMarketOrderRateEnabled() {
        return returnMarketOrderRateEnabled;
    }

    public void setReturnMarketOrderRateEnabled(boolean returnMarketOrderRateEnabled) {
        this.returnMarketOrderRateEnabled = returnMarketOrderRateEnabled;
    }

    public boolean isUseOrderAmountToDerivePostTradeSpread() {
        return useOrderAmountToDerivePostTradeSpread;
    }

    public void setUseOrderAmountToDerivePostTradeSpread(boolean useOrderAmountToDerivePostTradeSpread) {
        this.useOrderAmountToDerivePostTradeSpread = useOrderAmountToDerivePostTradeSpread;
    }

    public boolean isCustomerExpirationTimeEnabled() {
        return customerExpirationTimeEnabled;
    }

    public void setCustomerExpirationTimeEnabled(boolean customerExpirationTimeEnabled) {
        this.customerExpirationTimeEnabled = customerExpirationTimeEnabled;
    }

    public long getOrderMinimumExpirationTime() {
        return orderMinimumExpirationTime;
    }

    public void setOrderMinimumExpirationTime(long orderMinimumExpirationTime) {
        this.orderMinimumExpirationTime = orderMinimumExpirationTime;
    }

    public long getCustomerIOCFOKExpirationTime() {
        return customerIOCFOKExpirationTime;
    }

    public void setCustomerIOCFOKExpirationTime(long customerIOCFOKExpirationTime) {
        this.customerIOCFOKExpirationTime = customerIOCFOKExpirationTime;
    }

    public long getZeroFullFillTIFInterval() {
        return zeroFullFillTIFInterval;
    }

    public void setZeroFullFillTIFInterval(long zeroFullFillTIFInterval) {
        this.zeroFullFillTIFInterval = zeroFullFillTIFInterval;
    }

    public boolean isReferenceRule() {
        return referenceRule;
    }

    public void setReferenceRule(boolean referenceRule) {
        this.referenceRule = referenceRule;
    }

    public Currency getTierCurrency() {
        return tierCurrency;
    }

    public void setTierCurrency(Currency tierCurrency) {
        this.tierCurrency = tierCurrency;
    }

    public int getMaxNumberOfRejects() {
        return maxNumberOfRejects;
    }

    public void setMaxNumberOfRejects(int maxNumberOfRejects) {
        this.maxNumberOfRejects = maxNumberOfRejects;
    }

    public boolean isSingleSweepEnabled() {
        return singleSweepEnabled;
    }

    public void setSingleSweepEnabled(boolean singleSweepEnabled) {
        this.singleSweepEnabled = singleSweepEnabled;
    }

    public boolean isInstantResponseEnabled() {
        return instantResponseEnabled;
    }

    public void setInstantResponseEnabled(boolean instantResponseEnabled) {
        this.instantResponseEnabled = instantResponseEnabled;
    }

    public ExecutionStrategySwitchParameters getExecutionStrategySwitchParameters() {
        return executionStrategySwitchParameters;
    }

    public void setExecutionStrategySwitchParameters(ExecutionStrategySwitchParameters executionStrategySwitchParameters) {
        this.executionStrategySwitchParameters = executionStrategySwitchParameters;
    }
    


    /**
     * Bundles a switch time with a price calculator type, a price taking type and a range, using
     * the outer rule's enum types. The outer class only stores this object and prints it, never
     * reading its fields.
     */
    public static class ExecutionStrategySwitchParameters {
    	private long strategySwitchTime;
    	private PriceCalculatorType priceCalculatorType;
        private PriceTakingType priceTakingType;
        private double range;            
                
		public long getStrategySwitchTime() {
            return strategySwitchTime;
        }

        public void setStrategySwitchTime(long strategySwitchTime) {
        	this.strategySwitchTime = strategySwitchTime;
        }

        public PriceCalculatorType getPriceCalculatorType() {
            return priceCalculatorType;
        }

        public void setPriceCalculatorType(PriceCalculatorType priceCalculatorType) {
			this.priceCalculatorType = priceCalculatorType;
		}

		public PriceTakingType getPriceTakingType() {
            return priceTakingType;
        }

        public void setPriceTakingType(PriceTakingType priceTakingType) {
            this.priceTakingType = priceTakingType;
        }

        public double getRange() {
            return range;
        }

        public void setRange(double range) {
            this.range = range;
        }

        @Override
        public String toString() {
            // A freshly created instance prints as
            // "ExecutionStrategySwitchParameters{strategySwitchTime=0, priceCalculatorType=null,
            // priceTakingType=null, range=0.0}", because unset enum fields print as null.
            final StringBuilder sb = new StringBuilder(100);
            sb.append("ExecutionStrategySwitchParameters{");
            sb.append("strategySwitchTime=").append(strategySwitchTime);
            sb.append(", priceCalculatorType=").append(priceCalculatorType);
            sb.append(", priceTakingType=").append(priceTakingType);
            sb.append(", range=").append(range);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * For ordinary rules the text is rebuilt on every call. For reference rules it is built on the
     * first call and then returned unchanged. The cache holds whichever text was built last, so a
     * rule flagged as reference after an earlier call keeps the text built before the flag
     * changed, without the expiries.
     */
    @Override
    public String toString() {
        // reference rules build their description once and reuse it
        if (!isReferenceRule() || toStringMsg == null) {
            // 1000 is only the starting capacity; the builder grows when provider maps or spread
            // tiers make the text longer.
            StringBuilder sb = new StringBuilder(1000);
            sb.append("EMSExecutionRule ").append("bookId=").append(bookId).append(", orderType=").append(orderType)
               .append(", orderTIF=").append(orderTIF);
            // Expiries are added only for reference rules. Ordinary rules leave them out even
            // though both values are always stored.
            if(isReferenceRule()) {
                sb.append(", limitOrderExpiry=").append(limitOrderExpiry)
                   .append(", marketOrderExpiry=").append(marketOrderExpiry);
            }
            // Start and stop times use a new SimpleDateFormat on each call; that class is not
            // thread-safe, so a shared instance would need locking. No zone is set on the
            // formatter, so times are formatted in the JVM default zone, and timeZone only adds
            // its ID as a label. For example, startTime 45,000,000 with a UTC default prints
            // "12:30:00" followed by the ID or "null".
            sb.append(", priceTakingTIF=").append(priceTakingTIF)
               .append(", priceTakingExpiry=").append(priceTakingExpiry)
               .append(", priceTakingType=").append(priceTakingType)
               .append(", priceCalculatorType=").append(priceCalculatorType)
               .append(", amountCalculatorType=").append(amountCalculatorType)
               .append(", responseType=").append(responseType)
               .append(", fullFillEnabled=").append(fullFillEnabled)
               .append(", filledPercentageForFullFill=").append(filledPercentageForFullFill)
               .append(", autoCoverEnabled=").append(autoCoverEnabled)
               .append(", autoCoverExecutionRules=").append(autoCoverExecutionRules)
               .append(", noCoverEnabled=").append(noCoverEnabled)
               .append(", priceValidationDisabled=").append(priceValidationDisabled)
               .append(", executionProviders=").append(executionProviders)
               .append(", startTime=")
               .append(startTime == 0 ? "N/A" : new SimpleDateFormat("HH:mm:ss").format(new Date(startTime)) + " " + (timeZone == null ? null : timeZone.getID()))
               .append(", stopTime=")
               .append(stopTime == Long.MAX_VALUE ? "N/A" : new SimpleDateFormat("HH:mm:ss").format(new Date(stopTime)) + " " + (timeZone == null ? null : timeZone.getID()))
               .append(", minBaseCcyAmount=").append(minBaseCcyAmount)
               .append(", maxBaseCcyAmount=").append(maxBaseCcyAmount)
               .append(", rangeEnabled=").append(rangeEnabled)
               .append(", range=").append(range)
               .append(", rangeType=").append(rangeType)
               .append(", precision=").append(spotPrecision)
               .append(", PPSpreadPreserved=").append(PPSpreadPreserved)
               .append(", PPPreSpread=").append(PPPreTradeSpread)
               .append(", PPPostSpread=").append(PPPostTradeSpread)
               .append(", givebackAllowed=").append(givebackAllowed)
               .append(", PMSpreadPreserved=").append(PMSpreadPreserved)
               .append(", PMPreSpreadEnabled=").append(PMPreTradeSpreadEnabled)
               .append(", PMPostSpreadEnabled=").append(PMPostTradeSpreadEnabled)
               .append(", PMSpreadTierBased=").append(PMSpreadTierBased)
               .append(", PMSpreads=").append(PMSpreads == null ? null : Arrays.asList(PMSpreads))
               .append(", externalSpread=").append(externalSpread);
            // tierCurrency is skipped when PM spreads are not tier based, even if a currency is
            // set, and also when it is null. This keeps getShortName from being called on a null
            // reference.
            if (isPMSpreadTierBased() && tierCurrency != null) {
            	sb.append(", tierCurrency=").append(tierCurrency.getShortName());
            }
            sb.append(", singleSweepEnabled=").append(singleSweepEnabled)
               .append(", excludedProviders=").append(excludedProviders)
               .append(", minimumFillAmount=").append(minimumFillAmount)
               .append(", minimumMatchAmount=").append(minimumMatchAmount)
               .append(", sendMinimumFillAmountToProvider=").append(sendMinimumFillAmountToProvider)
               .append(", responseMinimumFillAmount=").append(responseMinimumFillAmount)
               .append(", secondarySortPriority=").append(secondarySortPriority)
               .append(", executionStrategySwitchParameters=").append(executionStrategySwitchParameters)
               .append(", maxNumberOfRejects=").append(maxNumberOfRejects);
            // responseExpiry follows only when the flag is true. For example, enabled with 500
            // prints ", respExpEn=true, respExp=500", while disabled prints just ",
            // respExpEn=false".
            sb.append(", respExpEn=").append(responseExpiryEnabled);if(responseExpiryEnabled){sb.append(", respExp=").append(responseExpiry);}
            sb.append(", custExpiryTimeEn=").append(customerExpirationTimeEnabled);
            // Both customer expiry values are printed only while customerExpirationTimeEnabled is
            // true, under the shorter labels minExpiry and IOC/FOKExp.
            if(customerExpirationTimeEnabled){
            	sb.append(", minExpiry=").append(orderMinimumExpirationTime)
            	.append(", IOC/FOKExp=").append(customerIOCFOKExpirationTime);
            }
            sb.append(", zeroFullFillTIF=").append(zeroFullFillTIFInterval)
            .append(", instantResponse=").append(instantResponseEnabled);
            // Assigned on every rebuild. For reference rules this is the text later calls return,
            // and for ordinary rules it is overwritten on the next call.
            toStringMsg = sb.toString();
        }
        return toStringMsg;
    }
}
