package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.views.CptyTradeUpdateView;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.CorrelationId;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ListSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.util.List;

/**
 * This represents the counterparty generated trade.
 */
@ClassSerializer(name = "ct")
public class CounterpartyTrade extends DealingModel {

    /**
     * Correlation id can be set by client application
     */
    @FieldSerializer(shortName = "cid", serializeUsing = StringSerializer.class)
    @CorrelationId
    private String correlationId;

    /**
     * Enumerates views associated the counterpartyTrade.
     */
    public enum View {
        /**
         * Set when the receiver of the order as the maker of the counterparty
         * trade.
         */
        MAKER,
        /**
         * Set when the receiver of the order as doer of the counterparty trade.
         */
        TAKER
    }

    /**
     * Sets the view associated the counterparty trade.
     */
    @FieldSerializer(shortName = "vw", serializeUsing=EnumSerializer.class)
    private View view;

    /**
     * Indicates the type of the counterparty that generated this trade.
     */
    public enum CounterpartyType {
        /**
         * These single-letter constants stand as they are, and their names and order are what the
         * enum serializer depends on.
         */
        A, B, C, D, S, M
    }

    /**
     * Set the counterpartyType of the trader. .
     */
    @FieldSerializer(shortName = "cty", serializeUsing=EnumSerializer.class)
    private CounterpartyType counterpartyType;

    /**
     * Sets the reference to the trade that was generated.
     */
    @FieldSerializer(shortName = "tref", serializeUsing=ObjectSerializer.class)
    private DealingModelRef<Trade> tradeRef;
    
    /**
     * Set the referenced legal entity.
     */
    @FieldSerializer(shortName = "leref", serializeUsing=NamedEntitySerializer.class, implementationClass=LegalEntityC.class, views={CptyTradeUpdateView.class})
    private LegalEntity legalEntity;

    /**
     * State of this CounterpartyTrade.
     */
    @FieldSerializer(shortName = "stt", serializeUsing=ObjectSerializer.class, views={CptyTradeUpdateView.class})
    private final State state = new State();

    /**
     * Represents the trading partner for the trade.
     */
    @FieldSerializer(shortName = "tpref", serializeUsing=NamedEntitySerializer.class, implementationClass=TradingPartyC.class, views={CptyTradeUpdateView.class})
    private TradingParty tradingParty;

    /**
     * Represents the legs of this trade.
     */
    @FieldSerializer(shortName = "cptytls", serializeUsing=ListSerializer.class)
    private List<CounterpartyTradeLeg> cptyTradeLegs;
    
    /** Represents the User corresponding to trade. */
    @FieldSerializer(shortName = "user", serializeUsing=NamedEntitySerializer.class, implementationClass=UserC.class)
    private User user;
    
    /** Represents the date of counterparty  trade. */
    @FieldSerializer(shortName = "td", serializeUsing=NumberSerializer.class)
    private long tradeDate;
    
    /**
     * Represents the User corresponding to the trading party. 
     */
    @FieldSerializer(shortName = "tpu", serializeUsing=NamedEntitySerializer.class, implementationClass=UserC.class)
    private User tradingPartyUser;


    /**
     * Instantiates a new counterparty trade.
     */
    public CounterpartyTrade() {
        super();
        // A new trade always starts in the UNDEFINED state, because the state object is final and
        // is only changed in place.
        state.setName(State.Name.UNDEFINED);
    }

    /**
     * Gets the correlation id.
     *
     * @return the correlationId
     */
    public String getCorrelationId() {
        return correlationId;
    }

    /**
     * Sets the correlation id.
     *
     * @param correlationId the correlationId to set
     */
    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * Gets the view associated with the counterparty trade.
     *
     * @return the view
     */
    public View getView() {
        return view;
    }

    /**
     * Sets the view associated with the counterparty trade.
     *
     * @param view the view to set
     */
    public void setView(View view) {
        this.view = view;
    }

    /**
     * Gets the counterparty type.
     *
     * @return the counterpartyType
     */
    public CounterpartyType getCounterpartyType() {
        return counterpartyType;
    }

    /**
     * Set the counterpartyType of the trader. .
     *
     * @param counterpartyType the counterpartyType to set
     */
    public void setCounterpartyType(CounterpartyType counterpartyType) {
        this.counterpartyType = counterpartyType;
    }

    /**
     * Gets the reference to legal entity.
     *
     * @return the reference to legalEntity
     */
    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    /**
     * Set the referenced legal entity.
     *
     * @param legalEntity the legalEntity to set
     */
    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }


    /**
     * Gets the state.
     *
     * @return the state
     */
    public State getState() {
        return state;
    }

    /**
     * Always fails; the state is final.
     *
     * @param state ignored
     */
    public void setState(State state) {
        // The serializer needs this setter to exist, but it always throws, so callers must change
        // the state through getState().
        throw new UnsupportedOperationException("state is final. Method added as serializer needs it");
    }

    /**
     * Gets the trading party.
     *
     * @return the counterparty trading party
     */
    public TradingParty getTradingParty() {
        return tradingParty;
    }

    /**
     * Sets the trading party.
     *
     * @param tradingParty the tradingParty to set
     */
    public void setTradingParty(TradingParty tradingParty) {
        this.tradingParty = tradingParty;
    }

    /**
     * Gets the cptyTradeLegs.
     *
     * @return the cptyTradeLegs
     */
    public List<CounterpartyTradeLeg> getCptyTradeLegs() {
        // Returns the live list, so edits made by the caller change this trade directly, and it is
        // null until a list is set.
        return cptyTradeLegs;
    }

    /**
     * Sets the cptyTradeLegs.
     *
     * @param cptyTradeLegs the cptyTradeLegs to set
     */
    public void setCptyTradeLegs(List<CounterpartyTradeLeg> cptyTradeLegs) {
        this.cptyTradeLegs = cptyTradeLegs;
    }

    /**
     * Gets the reference to linked trade.
     *
     * @return the tradeRef
     */
    public DealingModelRef<Trade> getTradeRef() {
        return tradeRef;
    }

    /**
     * Sets the reference to linked trade.
     *
     * @param tradeRef the tradeRef to set
     */
    public void setTradeRef(DealingModelRef<Trade> tradeRef) {
        this.tradeRef = tradeRef;
    }

    /**
     * Returns the User corresponding to the trade.
     *
     * @return the User
     */
    public User getUser() {
	// User fields are serialized only as named entities of type UserC.
	return user;
    }

    /**
     * Sets the User corresponding to the trade.
     *
     * @param user the User to set
     */
    public void setUser(User user) {
	this.user = user;
    }
    
    /**
     * Returns the trade date for the counterparty  trade.
     *
     * @return the trade date
     */
    public long getTradeDate() {
	// This is a raw long, and its unit and epoch are set by whoever calls setTradeDate.
	return tradeDate;
    }

    /**
     * Sets the tradeDate corresponding to the counterparty trade.
     *
     * @param tradeDate the trade date to set
     */
    public void setTradeDate(long tradeDate) {
	this.tradeDate = tradeDate;
    }


    /**
     * Sets the {@link User} corresponding to the {@link TradingParty}.
     *
     * @param user the trading party user to set
     */
    public void setTradingPartyUser(User user) {
        // This is separate from the user field and holds the user of the trading party, not of the
        // trade.
        this.tradingPartyUser = user;
    }

    /**
     * Gets the User corresponding to the {@link TradingParty}.
     *
     * @return the trading party as {@link User}
     */
    public User getTradingPartyUser() {
        return tradingPartyUser;
    }

    @Override
    public String toString() {
        // The base class fields are appended straight after the legs with no separator, and user,
        // trade date and trading party user are left out.
        return "CounterpartyTrade{" +
                "correlationId=" + correlationId +
                ", view=" + view +
                ", counterpartyType=" + counterpartyType +
                ", tradeRef=" + tradeRef +
                ", legalEntity=" + legalEntity +
                ", tradingParty=" + tradingParty +
                ", cptyTradeLegs=" + cptyTradeLegs +
                super.toString() +
                '}';
    }

}
