/*
 * Holds one dealing order request as a mutable model object that is written out by two serializers
 * and can be reused. Scalar fields, entity references and a list of per-leg RequestLeg records are
 * set through plain accessors. The state, client descriptor, execution instructions, event times,
 * expiry, visibility, trigger, attributes and match details objects are built once in the
 * constructor and are then only edited in place. About twenty boolean properties share one int bit
 * mask, orderFlags, through three private helpers that set, clear and test the single-bit
 * constants in OrderFlags. reset() takes every part back to an empty state, resetting nested
 * objects and legs rather than replacing them, so the same instance and its leg list can be filled
 * again.
 */
package com.galtaren.model.dealing;

import com.galtaren.broker.model.Stream;
import com.galtaren.broker.model.StreamC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.liquidityProvision.LiquidityProvision;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.message.MessageHandler;
import com.galtaren.model.dealing.descriptor.ClientDescriptor;
import com.galtaren.model.dealing.descriptor.CoveredOrderRequestDescriptor;
import com.galtaren.model.dealing.descriptor.CoveredTradeDescriptor;
import com.galtaren.model.dealing.descriptor.OriginatingOrderRequestDescriptor;
import com.galtaren.model.dealing.descriptor.OriginatingTradeDescriptor;
import com.galtaren.model.dealing.serialize.CurrencyPairSerializer;
import com.galtaren.model.dealing.serialize.CurrencySerializer;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.views.OrderRequestAmendView;
import com.galtaren.model.dealing.views.OrderRequestCancelView;
import com.galtaren.model.dealing.views.OrderRequestReloadView;
import com.galtaren.model.dealing.views.OrderRequestStateUpdateView;
import com.galtaren.model.dealing.views.OrderRequestUpdateView;
import com.galtaren.model.ems.EMSExecutionRule;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.CharacterSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.CorrelationId;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ListSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Jackson leaves null properties out of its output. The custom annotations on this class and its
 * fields give each persisted field a short wire name and a serializer class, and give the class
 * itself the name "or".
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@ClassSerializer(name = "or")
public class OrderRequest extends DealingModel {

    /**
     * Kind of order held in the type field. It is written by EnumSerializer, is null until setType
     * is called, and is set back to null by reset.
     */
    public enum Type {

        LIMIT, STOP, MARKET, STOPLIMIT, TLSTOP,
        RFSSpot, RFSFwd, RFSSwap
    }

    @FieldSerializer(shortName = "cid", serializeUsing = StringSerializer.class)
    @CorrelationId
    private String correlationId;

    /**
     * Assign this through setCurrencyPair, which also refreshes the transient baseCurrency and
     * termCurrency. Writing the field any other way leaves those two derived values stale or null.
     */
    @FieldSerializer(shortName = "ccyp", serializeUsing = CurrencyPairSerializer.class)
    private CurrencyPair currencyPair;

    @FieldSerializer(shortName = "dc", serializeUsing = CurrencySerializer.class)
    private Currency dealtCurrency;

    /**
     * This and the other entity references below are hidden from Jackson but carry a
     * FieldSerializer using NamedEntitySerializer. Each names a concrete implementationClass next
     * to the interface type of the field.
     */
    @JsonIgnore
    @FieldSerializer(shortName = "strm", serializeUsing = NamedEntitySerializer.class, implementationClass = StreamC.class)
    private Stream stream;

    @JsonIgnore
    @FieldSerializer(shortName = "orgr", serializeUsing = NamedEntitySerializer.class, implementationClass = OrganizationC.class)
    private Organization organization;

    @JsonIgnore
    @FieldSerializer(shortName = "fxrbr", serializeUsing = NamedEntitySerializer.class, implementationClass = FXRateBasisC.class)
    private FXRateBasis fxRateBasis;

    /**
     * Final and never null. The constructor creates it with name UNDEFINED, setState throws, and
     * any change goes through the object returned by getState. The views attribute tags it with
     * the cancel, state update, update and reload view classes.
     */
    @FieldSerializer(shortName = "state", serializeUsing = ObjectSerializer.class, views = {OrderRequestCancelView.class, OrderRequestStateUpdateView.class, OrderRequestUpdateView.class, OrderRequestReloadView.class})
    private final State state;

    /**
     * Final like state: created empty in the constructor, cleared by reset() through its own
     * reset, and never replaced, because setClientDescriptor throws.
     */
    @FieldSerializer(shortName = "cltd", serializeUsing = ObjectSerializer.class)
    private final ClientDescriptor clientDescriptor;

    @JsonIgnore
    @FieldSerializer(shortName = "user", serializeUsing = NamedEntitySerializer.class, implementationClass = UserC.class)
    private User user;

    @JsonIgnore
    @FieldSerializer(shortName = "ler", serializeUsing = NamedEntitySerializer.class, implementationClass = LegalEntityC.class)
    private LegalEntity legalEntity;

    /**
     * Null after the no-argument constructor and filled with blank legs by the protected
     * constructor. reset() keeps this list and its size and only resets each leg, so a reused
     * request keeps its leg count.
     */
    @FieldSerializer(shortName = "rls", serializeUsing = ListSerializer.class)
    private List<RequestLeg> requestLegs;

    @FieldSerializer(shortName = "ty", serializeUsing = EnumSerializer.class)
    private Type type;

    /**
     * A plain double that defaults to 0. It is independent of the MARKET_RANGE_ORDER bit in
     * orderFlags: setting one does not change the other.
     */
    @FieldSerializer(shortName = "mr", serializeUsing = NumberSerializer.class)
    private double marketRange;

    /**
     * Final and created in the constructor. Callers edit the returned object, because the setter
     * throws.
     */
    @FieldSerializer(shortName = "ei", serializeUsing = ObjectSerializer.class)
    private final ExecutionInstructions executionInstructions;

    /**
     * Not final and null by default. reset() calls reset on it when present instead of nulling it,
     * so once assigned the same descriptor object stays attached across resets. coveredTrade,
     * coveredOrderRequest and orderContingency behave the same way.
     */
    @FieldSerializer(shortName = "ot", serializeUsing = ObjectSerializer.class)
    private OriginatingTradeDescriptor originatingTrade;

    /**
     * Final, unlike originatingTrade, so it always exists, even on a request that has no
     * originating order.
     */
    @FieldSerializer(shortName = "oor", serializeUsing = ObjectSerializer.class)
    private final OriginatingOrderRequestDescriptor originatingOrderRequest;

    @FieldSerializer(shortName = "ct", serializeUsing = ObjectSerializer.class)
    private CoveredTradeDescriptor coveredTrade;

    @FieldSerializer(shortName = "cor", serializeUsing = ObjectSerializer.class)
    private CoveredOrderRequestDescriptor coveredOrderRequest;

    /**
     * Final holder of event timestamps. It is created in the constructor and reset in place.
     */
    @FieldSerializer(shortName = "oret", serializeUsing = ObjectSerializer.class)
    private final OrderRequestEventTimes orderRequestEventTimes;

    /**
     * Tagged only with the reload view, the narrowest view list among the request-level fields.
     */
    @FieldSerializer(shortName = "ms", serializeUsing = StringSerializer.class, views = {OrderRequestReloadView.class})
    private String marketSnapshot;

    @FieldSerializer(shortName = "omd", serializeUsing = StringSerializer.class, views = {AllViews.class})
    private String orderMetaData;

    /**
     * orderExpiry, orderVisibility and orderTrigger are all final, built in the constructor and
     * reset in place. Each of their setters throws UnsupportedOperationException.
     */
    @FieldSerializer(shortName = "oex", serializeUsing = ObjectSerializer.class)
    private final OrderExpiry orderExpiry;

    @FieldSerializer(shortName = "ordV", serializeUsing = ObjectSerializer.class)
    private final OrderVisibility orderVisibility;

    @FieldSerializer(shortName = "ordT", serializeUsing = ObjectSerializer.class)
    private final OrderTrigger orderTrigger;

    /**
     * Null by default; it is assigned only through setOrderContingency.
     */
    @FieldSerializer(shortName = "ordC", serializeUsing = ObjectSerializer.class)
    private OrderContingency orderContingency;

    /**
     * Bit mask behind every boolean is/set pair in this class. Each OrderFlags constant is one
     * bit, from 0x000001 up to 0x200000, so 22 low bits are in use and the sign bit is untouched.
     * The mask is serialized as a single number under "ofl".
     */
    @FieldSerializer(shortName = "ofl", serializeUsing = NumberSerializer.class, views = {AllViews.class})
    private int orderFlags;

    /**
     * Holds an identifier string. The separate REPLACED bit in orderFlags is kept apart from it
     * and is not set by setReplacedId.
     */
    @FieldSerializer(shortName = "rid", serializeUsing = StringSerializer.class)
    private String replacedId;

    /**
     * The cancel-related fields below are tagged only with OrderRequestCancelView.
     */
    @FieldSerializer(shortName = "crid", serializeUsing = StringSerializer.class, views = {OrderRequestCancelView.class})
    private String cancelRequestId;

    @FieldSerializer(shortName = "cby", serializeUsing = StringSerializer.class, views = {OrderRequestCancelView.class})
    private String cancelledBy;

    @FieldSerializer(shortName = "ccode", serializeUsing = EnumSerializer.class, views = {OrderRequestCancelView.class})
    private OrderCancellationCode cancellationCode;

    @FieldSerializer(shortName = "crsn", serializeUsing = StringSerializer.class, views = {OrderRequestCancelView.class})
    private String cancellationReason;
    
    /**
     * Written as a plain string, while handler itself is transient, ignored by Jackson and has no
     * FieldSerializer annotation. Only the class name is written; the handler object is not.
     */
    @FieldSerializer(shortName="hndlCls", serializeUsing=StringSerializer.class)
    private String handlerClass;

    /**
     * Set through setHandler, which keeps handlerClass in step with it.
     */
    @JsonIgnore
    private transient MessageHandler handler;

    /**
     * Final and transient, with no serializer annotation and no setter. It exists from
     * construction onward and is cleared by reset() through its own reset, as is orderMatchDetails
     * below.
     */
    @JsonIgnore
    private final transient OrderRequestAttributes orderRequestAttributes;

    @JsonIgnore
    private final transient OrderMatchDetails orderMatchDetails;

    /**
     * Single character written by CharacterSerializer. The default 'U' is restored by reset(), so
     * a recycled request starts with the same value as a new one.
     */
    @FieldSerializer(shortName = "psv", serializeUsing = CharacterSerializer.class)
    private char isOrderPassive = 'U';

    /**
     * Derived in setCurrencyPair from the pair's base and variable currencies. Neither has a
     * serializer annotation.
     */
    private transient Currency baseCurrency;
    private transient Currency termCurrency;

    @FieldSerializer(shortName = "tid", serializeUsing = StringSerializer.class)
    private String transactionId;

    @FieldSerializer(shortName = "cvrdntrdid", serializeUsing = StringSerializer.class)
    private String coveredNetTradeId;

    /**
     * customerLiquidityProvision and sdLiquidityProvision are transient with no serializer
     * annotation. They are read and written only through their plain accessors.
     */
    private transient LiquidityProvision customerLiquidityProvision;

    private transient LiquidityProvision sdLiquidityProvision;

    /**
     * Execution rule object written through ObjectSerializer. It is null by default and is set
     * back to null by reset.
     */
    @FieldSerializer(shortName = "eRu", serializeUsing = ObjectSerializer.class)
    private EMSExecutionRule executionRule;

    /**
     * Builds every final nested object before anything else can reach the instance, so the getters
     * for them never return null. The state name starts as UNDEFINED, and requestLegs stays null
     * on this path.
     */
    public OrderRequest() {
        state = new State();
        state.setName(State.Name.UNDEFINED);
        clientDescriptor = new ClientDescriptor();
        executionInstructions = new ExecutionInstructions();
        originatingOrderRequest = new OriginatingOrderRequestDescriptor();
        orderRequestEventTimes = new OrderRequestEventTimes();
        orderExpiry = new OrderExpiry();
        orderVisibility = new OrderVisibility();
        orderTrigger = new OrderTrigger();
        orderRequestAttributes = new OrderRequestAttributes();
        orderMatchDetails = new OrderMatchDetails();
    }

    /**
     * Chains to the no-argument constructor first, so all final members exist before the legs are
     * added.
     */
    protected OrderRequest(int numberOfLegs) {
        this();
        // Sizes the list for the requested count and then fills it. For example, numberOfLegs 2
        // gives a list of two fresh RequestLeg objects and 0 gives an empty list. A negative value
        // makes the ArrayList constructor throw IllegalArgumentException.
        requestLegs = new ArrayList<RequestLeg>(numberOfLegs);
        for (int i = 0; i < numberOfLegs; i++) {
            requestLegs.add(new RequestLeg());
        }
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public CurrencyPair getCurrencyPair() {
        return currencyPair;
    }

    public void setCurrencyPair(CurrencyPair currencyPair) {
        this.currencyPair = currencyPair;
        // The pair is stored before it is read. A null argument therefore leaves currencyPair null
        // and the two derived currencies unchanged, then throws NullPointerException. For EUR/USD,
        // baseCurrency becomes EUR and termCurrency becomes USD.
        baseCurrency = currencyPair.getBaseCurrency();
        termCurrency = currencyPair.getVariableCurrency();
    }

    public Currency getDealtCurrency() {
        return dealtCurrency;
    }

    public void setDealtCurrency(Currency dealtCurrency) {
        this.dealtCurrency = dealtCurrency;
    }

    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    @JsonIgnore
    public User getUser() {
        return user;
    }

    public String getUserName() {
        if (user != null) {
            // Null-safe short name of the user: it returns null when no user is set.
            return user.getShortName();
        }
        return null;
    }

    public String getUserOrgShortName() {
        if (user != null) {
            // Only user is null-checked here. The user's organization is dereferenced directly.
            return user.getOrganization().getShortName();
        }
        return null;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @JsonIgnore
    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public String getLegalEntityName() {
        if (legalEntity != null) {
            // Returns null when no legal entity is set.
            return legalEntity.getShortName();
        }
        return null;
    }

    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }

    @JsonIgnore
    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getOrgShortName() {
        if (organization != null) {
            // Short name of the organization field, which is separate from the user's own
            // organization reached in getUserOrgShortName.
            return organization.getShortName();
        }
        return null;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        // Every call throws, including one from a deserializer. Data reaches state only through
        // the object returned by getState.
        throw new UnsupportedOperationException("State is final. Method added as serializer needs it");
    }

    public ClientDescriptor getClientDescriptor() {
        return clientDescriptor;
    }

    public void setClientDescriptor(ClientDescriptor clientDescriptor) {
        // Same pattern as setState: the final descriptor can only be edited through
        // getClientDescriptor.
        throw new UnsupportedOperationException("ClientDescriptor is final. Method added as serializer needs it");
    }

    public List<RequestLeg> getRequestLegs() {
        return requestLegs;
    }

    public void setRequestLegs(List<RequestLeg> requestLegs) {
        this.requestLegs = requestLegs;
    }

    @JsonIgnore
    public FXRateBasis getFxRateBasis() {
        return fxRateBasis;
    }

    public void setFxRateBasis(FXRateBasis fxRateBasis) {
        this.fxRateBasis = fxRateBasis;
    }

    public Currency getBaseCurrency() {
        // Returns the value cached by the last setCurrencyPair call, or null if none was made or
        // after reset.
        return baseCurrency;
    }

    public Currency getTermCurrency() {
        return termCurrency;
    }

    public ExecutionInstructions getExecutionInstructions() {
        return executionInstructions;
    }

    public void setExecutionInstructions(ExecutionInstructions executionInstructions) {
        // Like the other setters for final members, this one always throws.
        throw new UnsupportedOperationException("ExecutionInstructions is final. Method added as serializer needs it");
    }

    public OrderRequestEventTimes getOrderRequestEventTimes() {
        return orderRequestEventTimes;
    }

    public void setOrderRequestEventTimes(OrderRequestEventTimes orderRequestEventTimes) {
        // Always throws; edit the object returned by getOrderRequestEventTimes instead.
        throw new UnsupportedOperationException("OrderRequestEventTimes is final. Method added as serializer needs it");
    }

    public OriginatingTradeDescriptor getOriginatingTrade() {
        return originatingTrade;
    }

    public void setOriginatingTrade(OriginatingTradeDescriptor originatingTrade) {
        this.originatingTrade = originatingTrade;
    }

    public OriginatingOrderRequestDescriptor getOriginatingOrderRequest() {
        return originatingOrderRequest;
    }

    public void setOriginatingOrderRequest(OriginatingOrderRequestDescriptor originatingOrderRequest) {
        // Always throws; the originating-order descriptor is edited through its getter.
        throw new UnsupportedOperationException("OriginatingOrderRequestDescriptor is final. Method added as serializer needs it");
    }

    public CoveredTradeDescriptor getCoveredTrade() {
        return coveredTrade;
    }

    public void setCoveredTrade(CoveredTradeDescriptor coveredTrade) {
        this.coveredTrade = coveredTrade;
    }

    public CoveredOrderRequestDescriptor getCoveredOrderRequest() {
        return coveredOrderRequest;
    }

    public void setCoveredOrderRequest(CoveredOrderRequestDescriptor coveredOrderRequest) {
        this.coveredOrderRequest = coveredOrderRequest;
    }

    public String getMarketSnapshot() {
        return marketSnapshot;
    }

    public void setMarketSnapshot(String marketSnapshot) {
        this.marketSnapshot = marketSnapshot;
    }

    public String getOrderMetaData() {
        return orderMetaData;
    }

    public void setOrderMetaData(String orderMetaData) {
        this.orderMetaData = orderMetaData;
    }

    public double getMarketRange() {
        return marketRange;
    }

    public void setMarketRange(double marketRange) {
        this.marketRange = marketRange;
    }

    public OrderExpiry getOrderExpiry() {
        return orderExpiry;
    }

    public void setOrderExpiry(OrderExpiry orderExpiry) {
        // The three setters for expiry, visibility and trigger always throw, so callers must go
        // through the getters.
        throw new UnsupportedOperationException("OrderExpiry is final. Method added as serializer needs it");
    }

    public OrderVisibility getOrderVisibility() {
        return orderVisibility;
    }

    public void setOrderVisibility(OrderVisibility orderVisibility) {
        throw new UnsupportedOperationException("OrderVisibility is final. Method added as serializer needs it");
    }

    public OrderTrigger getOrderTrigger() {
        return orderTrigger;
    }

    public void setOrderTrigger(OrderTrigger orderTrigger) {
        throw new UnsupportedOperationException("OrderTrigger is final. Method added as serializer needs it");
    }

    public OrderContingency getOrderContingency() {
        return orderContingency;
    }

    public void setOrderContingency(OrderContingency orderContingency) {
        this.orderContingency = orderContingency;
    }

    /**
     * replaced id is reference to the orderId that this order is replacing
     */
    public String getReplacedId() {
        return replacedId;
    }

    public void setReplacedId(String replacedId) {
        this.replacedId = replacedId;
    }

    public String getCancelRequestId() {
        return cancelRequestId;
    }

    public void setCancelRequestId(String cancelRequestId) {
        this.cancelRequestId = cancelRequestId;
    }

    public char getIsOrderPassive() {
        // Returns the raw character, 'U' unless it has been set. No other values are checked or
        // interpreted here.
        return isOrderPassive;
    }

    public void setIsOrderPassive(char passive){
        this.isOrderPassive = passive;
    }
    
    public String getCancelledBy() {
        return cancelledBy;
    }

    public void setCancelledBy(String cancelledBy) {
        this.cancelledBy = cancelledBy;
    }

    public OrderCancellationCode getCancellationCode() {
        return cancellationCode;
    }

    public void setCancellationCode(OrderCancellationCode cancellationCode) {
        this.cancellationCode = cancellationCode;
    }

    public String getCancellationReason() {
        return cancellationReason;
    }

    public void setCancellationReason(String cancellationReason) {
        this.cancellationReason = cancellationReason;
    }

    public String getHandlerClass() {
        return handlerClass;
    }

    public void setHandlerClass(String handlerClass) {
        this.handlerClass = handlerClass;
    }
    
    public void setHandler(MessageHandler handler) {
        // The handler and its class name change together. A non-null handler records its runtime
        // class name, for example that of a subclass rather than the declared interface. Null
        // clears both fields.
        this.handler = handler;
        if (handler != null) {
            this.setHandlerClass(handler.getClass().getName());
        } else {
             this.setHandlerClass(null);
        }
    }

    @JsonIgnore
    public MessageHandler getHandler() {
        return handler;
    }
    
    //ORDER FLAGS FIRST BIT
    public boolean isPersist() {
        // Tests bit 0x000001 of orderFlags.
        return isFlagEnabled(OrderFlags.PERSIST);
    }

    public void setPersist(boolean persist) {
        // Sets or clears only the PERSIST bit. For example, flags 0x3 with persist false become
        // 0x3 & ~0x1 = 0x2, leaving MAKER set.
        if (persist) {
            enableFlag(OrderFlags.PERSIST);
        } else {
            disableFlag(OrderFlags.PERSIST);
        }
    }

    //ORDER FLAGS SECOND BIT
    public boolean isMaker() {
        // Tests bit 0x000002.
        return isFlagEnabled(OrderFlags.MAKER);
    }

    public void setMaker(boolean maker) {
        if (maker) {
            enableFlag(OrderFlags.MAKER);
        } else {
            disableFlag(OrderFlags.MAKER);
        }
    }

    // ORDER FLAGS THIRD BIT
    public boolean isCancelReceived() {
        // Tests bit 0x000004.
        return isFlagEnabled(OrderFlags.CANCEL_RECEIVED);
    }

    public void setCancelReceived(boolean cancelReceived) {
        if (cancelReceived) {
            enableFlag(OrderFlags.CANCEL_RECEIVED);
        } else {
            disableFlag(OrderFlags.CANCEL_RECEIVED);
        }
    }

    // ORDER FLAGS FOURTH BIT
    public boolean isServerManaged() {
        // Tests bit 0x000008.
        return isFlagEnabled(OrderFlags.SERVER_MANAGED);
    }

    public void setServerManaged(boolean isServerManaged) {
        if (isServerManaged) {
            enableFlag(OrderFlags.SERVER_MANAGED);
        } else {
            disableFlag(OrderFlags.SERVER_MANAGED);
        }
    }

    // ORDER FLAGS FIFTH BIT
    public boolean isLiftOrder() {
        // Tests bit 0x000010.
        return isFlagEnabled(OrderFlags.LIFT_ORDER);
    }

    public void setLiftOrder(boolean isLiftOrder) {
        if (isLiftOrder) {
            enableFlag(OrderFlags.LIFT_ORDER);
        } else {
            disableFlag(OrderFlags.LIFT_ORDER);
        }
    }

    //Order flags6th bit
    public boolean isStopLossTriggered() {
        // Tests bit 0x000020.
        return isFlagEnabled(OrderFlags.STOP_LOSS_TRIGGERED);
    }

    public void setStopLossTriggered(boolean isStopLossTriggered) {
        if (isStopLossTriggered) {
            enableFlag(OrderFlags.STOP_LOSS_TRIGGERED);
        } else {
            disableFlag(OrderFlags.STOP_LOSS_TRIGGERED);
        }
    }

    //Order flags 7th bit
    public boolean isReloadAsInActive() {
        // Tests bit 0x000040.
        return isFlagEnabled(OrderFlags.RELOAD_AS_INACTIVE);
    }

    public void setReloadAsInActive(boolean isReloadAsInactive){
        if(isReloadAsInactive){
            enableFlag(OrderFlags.RELOAD_AS_INACTIVE);
        }else{
            disableFlag(OrderFlags.RELOAD_AS_INACTIVE);
        }
    }

    //Order flagas 8th bit
    public boolean isUnsolicitedCancel() {
        // Tests bit 0x000080.
        return isFlagEnabled(OrderFlags.UNSOLICITED_CANCEL);
    }

    public void setUnsolicitedCancel(boolean isUnsolicitedCancel) {
        if (isUnsolicitedCancel) {
            enableFlag(OrderFlags.UNSOLICITED_CANCEL);
        } else {
            disableFlag(OrderFlags.UNSOLICITED_CANCEL);
        }
    }

    //Order flags 10th bit
    public boolean isTimedOut() {
        // Tests bit 0x000200. This pair sits above the 0x000100 pair in the source but is
        // independent of it.
        return isFlagEnabled(OrderFlags.TIMED_OUT);
    }

    public void setTimedOut(boolean isTimedOut) {
        if (isTimedOut) {
            enableFlag(OrderFlags.TIMED_OUT);
        } else {
            disableFlag(OrderFlags.TIMED_OUT);
        }
    }
    //Order flags 9th bit
    public boolean isValidatedMinOrderAmountOnCancel(){
        // Tests bit 0x000100.
        return isFlagEnabled(OrderFlags.VALIDATED_MIN_ORDER_AMOUNT_ON_CANCEL);
    }
      
    public void setValidatedMinOrderAmountOnCancel(boolean isValidatedMinOrderAmountOnCancel){
        if(isValidatedMinOrderAmountOnCancel){
            enableFlag(OrderFlags.VALIDATED_MIN_ORDER_AMOUNT_ON_CANCEL);
        }else{
            disableFlag(OrderFlags.VALIDATED_MIN_ORDER_AMOUNT_ON_CANCEL);
        }
    }

    //Order flagas 11th bit

    public boolean isReplaced() {
        // Tests bit 0x000400. It is not linked to replacedId.
        return isFlagEnabled(OrderFlags.REPLACED);
    }

    public void setReplaced(boolean isReplaced) {
        if (isReplaced) {
            enableFlag(OrderFlags.REPLACED);
        } else {
            disableFlag(OrderFlags.REPLACED);
        }

    }

    //Order flags 12th bit

    public boolean isMarketRangeOrder() {
        // Tests bit 0x000800. It is not linked to the marketRange value.
        return isFlagEnabled(OrderFlags.MARKET_RANGE_ORDER);
    }

    public void setMarketRangeOrder(boolean marketRangeOrder) {
        if (marketRangeOrder) {
            enableFlag(OrderFlags.MARKET_RANGE_ORDER);
        } else {
            disableFlag(OrderFlags.MARKET_RANGE_ORDER);
        }
    }

    public boolean isSalesDealerInitiated() {
        // Tests bit 0x001000, the 13th bit.
        return isFlagEnabled(OrderFlags.SALES_DEALER_INITIATED);
    }

    public void setSalesDealerInitiated(boolean isSalesDealerInitiated) {
        if (isSalesDealerInitiated) {
            enableFlag(OrderFlags.SALES_DEALER_INITIATED);
        } else {
            disableFlag(OrderFlags.SALES_DEALER_INITIATED);
        }
    }

    public boolean isExpiredByScheduler() {
        // Tests bit 0x002000, the 14th bit.
        return isFlagEnabled(OrderFlags.EXPIRED_BY_SCHEDULER);
    }

    public void setExpiredByScheduler(boolean isExpiredByScheduler) {
        if (isExpiredByScheduler) {
            enableFlag(OrderFlags.EXPIRED_BY_SCHEDULER);
        } else {
            disableFlag(OrderFlags.EXPIRED_BY_SCHEDULER);
        }
    }
    
    public boolean isExecutionSuspended() {
        // Tests bit 0x004000, the 15th bit. It is separate from the strategy suspension bit
        // 0x010000, so either can be set without the other.
        return isFlagEnabled(OrderFlags.EXECUTION_SUSPENDED);
    }

    public void setExecutionSuspended(boolean executionSuspended) {
        if (executionSuspended) {
            enableFlag(OrderFlags.EXECUTION_SUSPENDED);
        } else {
            disableFlag(OrderFlags.EXECUTION_SUSPENDED);
        }
    }

    //Order Flags 17th bit
    public boolean isStrategyExecutionSuspended() {
        // Tests bit 0x010000.
        return isFlagEnabled(OrderFlags.STRATEGY_EXECUTION_SUSPENDED);
    }

    public void setStrategyExecutionSuspended(boolean strategyExecutionSuspended) {
        if (strategyExecutionSuspended) {
            enableFlag(OrderFlags.STRATEGY_EXECUTION_SUSPENDED);
        } else {
            disableFlag(OrderFlags.STRATEGY_EXECUTION_SUSPENDED);
        }
    }

    // order flag 16th bit
    public boolean isPrimeBrokerInitiated() {
        // Tests bit 0x008000.
        return isFlagEnabled(OrderFlags.PRIME_BROKER_INITIATED);
    }

    public void setPrimeBrokerInitiated(boolean primeBrokerInitiated) {
        if (primeBrokerInitiated) {
            enableFlag(OrderFlags.PRIME_BROKER_INITIATED);
        } else {
            disableFlag(OrderFlags.PRIME_BROKER_INITIATED);
        }
    }

    //Order flags 20th bit
    public boolean isAmountValidationDisabled() {
        // Tests bit 0x080000.
        return isFlagEnabled(OrderFlags.AMOUNT_VALIDATION_DISABLED);
    }

    public void setAmountValidationDisabled(boolean amountValidationDisabled) {
        if (amountValidationDisabled) {
            enableFlag(OrderFlags.AMOUNT_VALIDATION_DISABLED);
        } else {
            disableFlag(OrderFlags.AMOUNT_VALIDATION_DISABLED);
        }
    }
 
    public boolean isOneExecutionProvider() {
        // Tests bit 0x100000, the 21st bit.
        return isFlagEnabled(OrderFlags.ONE_EXECUTION_PROVIDER);
    }
 
    public void setOneExecutionProvider(boolean oneExecutionProvider) {
        if (oneExecutionProvider) {
            enableFlag(OrderFlags.ONE_EXECUTION_PROVIDER);
        } else {
            disableFlag(OrderFlags.ONE_EXECUTION_PROVIDER);
        }
    }

    public int getOrderFlags() {
        return orderFlags;
    }

    public void setOrderFlags(int orderFlags) {
        // Replaces the whole mask in one step, overwriting every boolean flag property at once.
        // For example, passing 0 clears them all and passing 0x000003 turns on exactly PERSIST and
        // MAKER.
        this.orderFlags = orderFlags;
    }

    @JsonIgnore
    public OrderRequestAttributes getOrderRequestAttributes() {
        return orderRequestAttributes;
    }



    private boolean isFlagEnabled(int flag) {
        // Masks and then compares with the flag itself, so an argument with several bits passes
        // only when all of them are set. For example, with flags 0x3, 0x2 gives true but 0x6 gives
        // false. Every OrderFlags constant has one bit, so for them this is a plain bit test.
        return ((orderFlags & flag) == flag);
    }

    private void enableFlag(int flag) {
        // OR sets the bit and leaves all others as they were. Calling it twice has the same effect
        // as once.
        orderFlags = orderFlags | flag;
    }

    private void disableFlag(int flag) {
        // AND with the complement clears just this bit. For example, flags 0x7 and flag 0x4 give
        // 0x3. Clearing a bit that is already clear changes nothing.
        orderFlags = orderFlags & ~flag;
    }

    @JsonIgnore
    public OrderMatchDetails getOrderMatchDetails() {
        return orderMatchDetails;
    }

    public LiquidityProvision getCustomerLiquidityProvision() {
        return customerLiquidityProvision;
    }

    public void setCustomerLiquidityProvision(LiquidityProvision liquidityProvision) {
        this.customerLiquidityProvision = liquidityProvision;
    }

    public boolean isNettingEnabled() {
        // Tests bit 0x040000, the 19th bit. It is independent of the show-fills bit, and
        // setShowFills does not turn netting on.
        return isFlagEnabled(OrderFlags.ORDER_LEVEL_NETTING_ENABLED);
    }

    public void setNettingEnabled(boolean update) {
        if (update) {
            enableFlag(OrderFlags.ORDER_LEVEL_NETTING_ENABLED);
        } else {
            disableFlag(OrderFlags.ORDER_LEVEL_NETTING_ENABLED);
        }
    }

    public boolean isShowFills() {
        // Tests bit 0x200000, the 22nd and highest bit currently defined.
        return isFlagEnabled(OrderFlags.ORDER_LEVEL_NETTING_SHOW_FILLS);
    }

    public void setShowFills(boolean update) {
        if (update) {
            enableFlag(OrderFlags.ORDER_LEVEL_NETTING_SHOW_FILLS);
        } else {
            disableFlag(OrderFlags.ORDER_LEVEL_NETTING_SHOW_FILLS);
        }
    }

    public LiquidityProvision getSDLiquidityProvision() {
        return sdLiquidityProvision;
    }

    public void setSDLiquidityProvision(LiquidityProvision liquidityProvision) {
        this.sdLiquidityProvision = liquidityProvision;
    }

    /**
     * @return the transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * @param transactionId the transactionId to set
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * @return the coveredNetTradeId
     */
    public String getCoveredNetTradeId() {
        return coveredNetTradeId;
    }

    /**
     * @param coveredNetTradeId the coveredNetTradeId to set
     */
    public void setCoveredNetTradeId(String coveredNetTradeId) {
        this.coveredNetTradeId = coveredNetTradeId;
    }

    public EMSExecutionRule getExecutionRule() {
        return executionRule;
    }

    /**
     * @param rule the executionRule to set
     */
    public void setExecutionRule(EMSExecutionRule rule) {
        this.executionRule = rule;

    }

    /**
     * Per-leg amounts, rates and fills, written under the class name "reql". Most numeric fields
     * are primitive doubles, so unset values read as 0 rather than null.
     */
    @ClassSerializer(name = "reql")
    public static class RequestLeg {

        @FieldSerializer(shortName = "tnr", serializeUsing = StringSerializer.class)
        private String tenor;

        @FieldSerializer(shortName = "vd", serializeUsing = NumberSerializer.class)
        private long valueDate;

        @FieldSerializer(shortName = "bsm", serializeUsing = EnumSerializer.class)
        private BuySellMode buySellMode;

        /**
         * Tagged with the amend, cancel, update and reload views. originalSpotRate below has no
         * views attribute and is kept in a separate field.
         */
        @FieldSerializer(shortName = "sr", serializeUsing = NumberSerializer.class, views = {OrderRequestAmendView.class, OrderRequestCancelView.class, OrderRequestUpdateView.class, OrderRequestReloadView.class})
        private double spotRate;

        @FieldSerializer(shortName = "osr", serializeUsing = NumberSerializer.class)
        private double originalSpotRate;

        /**
         * The leg amount, tagged only with the amend view. The filled and pending amounts that
         * follow are tagged with the cancel and update views.
         */
        @FieldSerializer(shortName = "amnt", serializeUsing = NumberSerializer.class, views = OrderRequestAmendView.class)
        private double amount;

        @FieldSerializer(shortName = "fa", serializeUsing = NumberSerializer.class, views = {OrderRequestCancelView.class, OrderRequestUpdateView.class})
        private double filledAmount;

        @FieldSerializer(shortName = "fsa", serializeUsing = NumberSerializer.class, views = {OrderRequestCancelView.class, OrderRequestUpdateView.class})
        private double filledSettledAmount;

        @FieldSerializer(shortName = "pdca", serializeUsing = NumberSerializer.class, views = {OrderRequestCancelView.class, OrderRequestUpdateView.class})
        private double pendingDealtCurrencyAmount;

        @FieldSerializer(shortName = "psca", serializeUsing = NumberSerializer.class, views = {OrderRequestCancelView.class, OrderRequestUpdateView.class})
        private double pendingSettledCurrencyAmount;

        @FieldSerializer(shortName = "ar", serializeUsing = NumberSerializer.class, views = {OrderRequestCancelView.class, OrderRequestUpdateView.class})
        private double averageRate;

        @FieldSerializer(shortName = "pi", serializeUsing = NumberSerializer.class, views = {OrderRequestCancelView.class, OrderRequestUpdateView.class})
        private double priceImprovement;

        @FieldSerializer(shortName = "mfa", serializeUsing = NumberSerializer.class)
        private double minFillAmount;

        @FieldSerializer(shortName = "bmp", serializeUsing = NumberSerializer.class)
        private double bestMarketPrice;

        @FieldSerializer(shortName = "sp", serializeUsing = NumberSerializer.class)
        private double stopPrice;

        @FieldSerializer(shortName = "vwapp", serializeUsing = NumberSerializer.class, views = OrderRequestReloadView.class)
        private double vwapPrice;

        @FieldSerializer(shortName = "daiu", serializeUsing = NumberSerializer.class, views = {OrderRequestAmendView.class, OrderRequestReloadView.class})
        private double dealtAmountInUSD;

        @FieldSerializer(shortName = "tobbrc", serializeUsing = NumberSerializer.class)
        private double tobBidRateAtCompletion;

        @FieldSerializer(shortName = "toborc", serializeUsing = NumberSerializer.class)
        private double tobOfferRateAtCompletion;

        /**
         * Null until setExternalSpreads is called. reset empties the existing list rather than
         * dropping it, so the same list object is reused.
         */
        @FieldSerializer(shortName = "es", serializeUsing = ListSerializer.class)
        private List<SpreadInfo> externalSpreads;

        /**
         * nettedAmount and rawAverageRate are transient and have no serializer annotation. They
         * are read and written only through their accessors and are zeroed by reset.
         */
        private transient double nettedAmount;

        private transient double rawAverageRate;

        /**
         * BUY, SELL or TWO_WAY. The field is null until set and again after reset.
         */
        public enum BuySellMode {

            BUY,
            SELL,
            TWO_WAY;
        }

        public String getTenor() {
            return tenor;
        }

        public void setTenor(String tenor) {
            this.tenor = tenor;
        }

        public long getValueDate() {
            return valueDate;
        }

        public void setValueDate(long valueDate) {
            this.valueDate = valueDate;
        }

        public BuySellMode getBuySellMode() {
            return buySellMode;
        }

        public void setBuySellMode(BuySellMode buySellMode) {
            this.buySellMode = buySellMode;
        }

        public double getSpotRate() {
            return spotRate;
        }

        public void setSpotRate(double spotRate) {
            this.spotRate = spotRate;
        }

        public double getPriceImprovement() {
            return priceImprovement;
        }

        public void setPriceImprovement(double priceImprovement) {
            this.priceImprovement = priceImprovement;
        }

        public double getOriginalSpotRate() {
            return originalSpotRate;
        }

        public void setOriginalSpotRate(double originalSpotRate) {
            this.originalSpotRate = originalSpotRate;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getMinFillAmount() {
            return minFillAmount;
        }

        public void setMinFillAmount(double minFillAmount) {
            this.minFillAmount = minFillAmount;
        }

        public double getBestMarketPrice() {
            return bestMarketPrice;
        }

        public void setBestMarketPrice(double bestMarketPrice) {
            this.bestMarketPrice = bestMarketPrice;
        }

        @Deprecated
        public double getStopPrice() {
            return stopPrice;
        }

        @Deprecated
        public void setStopPrice(double stopPrice) {
            this.stopPrice = stopPrice;
        }

        public double getVwapPrice() {
            return vwapPrice;
        }

        public void setVwapPrice(double vwapPrice) {
            this.vwapPrice = vwapPrice;
        }

        public double getDealtAmountInUSD() {
            return dealtAmountInUSD;
        }

        public void setDealtAmountInUSD(double dealtAmountInUSD) {
            this.dealtAmountInUSD = dealtAmountInUSD;
        }

        public double getAverageRate() {
            return averageRate;
        }

        public void setAverageRate(double averageRate) {
            this.averageRate = averageRate;
        }

        public double getFilledAmount() {
            return filledAmount;
        }

        public void setFilledAmount(double filledAmount) {
            this.filledAmount = filledAmount;
        }

        public void setPendingDealtCurrencyAmount(double pendingDealtCurrencyAmount) {
            this.pendingDealtCurrencyAmount = pendingDealtCurrencyAmount;
        }

        public double getPendingDealtCurrencyAmount() {
            return pendingDealtCurrencyAmount;
        }

        public double getFilledSettledAmount() {
            return filledSettledAmount;
        }

        public void setFilledSettledAmount(double filledSettledAmount) {
            this.filledSettledAmount = filledSettledAmount;
        }

        public double getPendingSettledCurrencyAmount() {
            return pendingSettledCurrencyAmount;
        }

        public void setPendingSettledCurrencyAmount(double pendingSettledCurrencyAmount) {
            this.pendingSettledCurrencyAmount = pendingSettledCurrencyAmount;
        }

        public List<SpreadInfo> getExternalSpreads() {
            return externalSpreads;
        }

        public void setExternalSpreads(List<SpreadInfo> externalSpreads) {
            this.externalSpreads = externalSpreads;
        }

        public double getTobBidRateAtCompletion() {
            return tobBidRateAtCompletion;
        }

        public void setTobBidRateAtCompletion(double tobBidRateAtCompletion) {
            this.tobBidRateAtCompletion = tobBidRateAtCompletion;
        }

        public double getTobOfferRateAtCompletion() {
            return tobOfferRateAtCompletion;
        }

        public void setTobOfferRateAtCompletion(double tobOfferRateAtCompletion) {
            this.tobOfferRateAtCompletion = tobOfferRateAtCompletion;
        }

        public double getNettedAmount() {
            return nettedAmount;
        }

        public void setNettedAmount(double nettedAmount) {
            this.nettedAmount = nettedAmount;
        }

        public double getRawAverageRate() {
            return rawAverageRate;
        }

        public void setRawAverageRate(double rawAverageRate) {
            this.rawAverageRate = rawAverageRate;
        }

        public void reset() {
            // Returns every field to its default: null for the string and enum, 0 for the value
            // date and each double. The spread list is emptied in place when present, so a leg
            // held in a reused request ends up equal to a new one except for keeping its list
            // object.
            tenor = null;
            valueDate = 0L;
            buySellMode = null;
            spotRate = 0;
            originalSpotRate = 0;
            amount = 0;
            filledAmount = 0;
            filledSettledAmount = 0;
            pendingDealtCurrencyAmount = 0;
            pendingSettledCurrencyAmount = 0;
            averageRate = 0;
            priceImprovement = 0;
            minFillAmount = 0;
            bestMarketPrice = 0;
            stopPrice = 0;
            vwapPrice = 0;
            dealtAmountInUSD = 0;
            tobBidRateAtCompletion = 0;
            tobOfferRateAtCompletion = 0;
            if (externalSpreads != null) {
                externalSpreads.clear();
            }
            nettedAmount = 0;
            rawAverageRate = 0;
        }
    }

    public boolean isEmsInitiated() {
        // Tests bit 0x020000, the 18th bit. This pair sits after RequestLeg but uses the same mask
        // as the others.
        return isFlagEnabled(OrderFlags.EMS_INITIATED);
    }

    public void setEmsInitiated(boolean emsInitiated) {
        if (emsInitiated) {
            enableFlag(OrderFlags.EMS_INITIATED);
        } else {
            disableFlag(OrderFlags.EMS_INITIATED);
        }
    }

    /**
     * Interface fields are implicitly public static final ints. Each is a distinct power of two,
     * so any combination ORed into orderFlags can be split back apart. A new flag must take an
     * unused bit, the next being 0x400000, or it would alias an existing one.
     */
    public interface OrderFlags {

        int PERSIST = 0x000001;
        int MAKER = 0x000002;
        int CANCEL_RECEIVED = 0x000004;
        int SERVER_MANAGED = 0x000008;
        int LIFT_ORDER = 0x000010;
        int STOP_LOSS_TRIGGERED = 0x000020;
        int RELOAD_AS_INACTIVE = 0x000040;
        int UNSOLICITED_CANCEL = 0x000080;
        int VALIDATED_MIN_ORDER_AMOUNT_ON_CANCEL = 0x000100;
        int TIMED_OUT = 0x000200;
        int REPLACED = 0x000400;
        int MARKET_RANGE_ORDER = 0x000800;
        int SALES_DEALER_INITIATED = 0x001000;
        int EXPIRED_BY_SCHEDULER = 0x002000;
        int EXECUTION_SUSPENDED = 0x004000;
        int PRIME_BROKER_INITIATED = 0x008000;
        int STRATEGY_EXECUTION_SUSPENDED = 0x010000;
        int EMS_INITIATED = 0x020000;
        int ORDER_LEVEL_NETTING_ENABLED = 0x040000;
        int AMOUNT_VALIDATION_DISABLED = 0x080000;
        int ONE_EXECUTION_PROVIDER = 0x100000;
        int ORDER_LEVEL_NETTING_SHOW_FILLS = 0x200000;
    }

    @Override
    public void reset() {
        // The inherited state is reset first, then the fields of this class.
        super.reset();
        correlationId = null;
        currencyPair = null;
        dealtCurrency = null;
        stream = null;
        organization = null;
        fxRateBasis = null;
        // Final members are reset in place and never nulled, so the getters for them keep
        // returning the same objects after reset. The null checks cover the non-final descriptors,
        // which may never have been assigned.
        if (state != null) {
            state.reset();
        }
        if (clientDescriptor != null) {
            clientDescriptor.reset();
        }
        user = null;
        legalEntity = null;
        // Only the legs' contents are cleared. The list and its size stay, so a request built with
        // two legs still has two blank legs afterwards.
        if (requestLegs != null && !requestLegs.isEmpty()) {
            for (RequestLeg leg : requestLegs) {
                leg.reset();
            }
        }
        type = null;
        marketRange = 0;
        if (executionInstructions != null) {
            executionInstructions.reset();
        }
        if (originatingTrade != null) {
            originatingTrade.reset();
        }
        if (originatingOrderRequest != null) {
            originatingOrderRequest.reset();
        }
        if (coveredTrade != null) {
            coveredTrade.reset();
        }
        if (coveredOrderRequest != null) {
            coveredOrderRequest.reset();
        }
        if (orderRequestEventTimes != null) {
            orderRequestEventTimes.reset();
        }
        marketSnapshot = null;
        orderMetaData = null;
        if (orderExpiry != null) {
            orderExpiry.reset();
        }
        if (orderVisibility != null) {
            orderVisibility.reset();
        }
        if (orderTrigger != null) {
            orderTrigger.reset();
        }
        if (orderContingency != null) {
            orderContingency.reset();
        }
        // Clearing the mask turns off every boolean flag property in one assignment.
        orderFlags = 0;
        replacedId = null;
        cancelRequestId = null;
        cancelledBy = null;
        cancellationCode = null;
        if (orderRequestAttributes != null) {
            orderRequestAttributes.reset();
        }
        if (orderMatchDetails != null) {
            orderMatchDetails.reset();
        }
        // The derived currencies are cleared directly, since currencyPair is nulled above without
        // going through setCurrencyPair.
        baseCurrency = null;
        termCurrency = null;
        transactionId = null;
        // Restores the same default that the field initializer gives a new instance.
        isOrderPassive = 'U';
        executionRule = null;
        // handlerClass and handler are both nulled, matching what setHandler(null) would do.
        handlerClass = null;
        handler = null;
        coveredNetTradeId = null;
    }

    @Override
    public String toString() {
        // Delegates to the inherited get_id, so the printed form is only the identifier and
        // includes no other field.
        return get_id();
    }
}
