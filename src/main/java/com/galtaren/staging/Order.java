package com.galtaren.staging;

import com.galtaren.model.dealing.DealingModel;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serialized under the short name "ord"; each field's shortName is its key in stored form, so
 * renaming one breaks reading data already stored.
 */
@ClassSerializer(name = "ord")
public class Order extends DealingModel {

    @FieldSerializer(shortName = "coid", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String clientOrderId;

    @FieldSerializer(shortName = "acc", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String account;

    @FieldSerializer(shortName = "cp", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String ccyPair;

    @FieldSerializer(shortName = "buy", views = AllViews.class, serializeUsing = BooleanSerializer.class)
    private boolean buy;

    @FieldSerializer(shortName = "dc", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String dealtCcy;

    @FieldSerializer(shortName = "amt", views = AllViews.class, serializeUsing = NumberSerializer.class)
    private Double dealtAmt;

    @FieldSerializer(shortName = "vd", views = AllViews.class, serializeUsing = NumberSerializer.class)
    private Long valueDate;

    @FieldSerializer(shortName = "prc", views = AllViews.class, serializeUsing = NumberSerializer.class)
    private Double price;

    @FieldSerializer(shortName = "typ", views = AllViews.class, serializeUsing = EnumSerializer.class)
    private OrderRequest.Type type;

    @FieldSerializer(shortName = "tnr", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String tenor;

    @FieldSerializer(shortName = "stt", views = AllViews.class, serializeUsing = NumberSerializer.class)
    private Integer state;

    @FieldSerializer(shortName = "u", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String userName;

    /**
     * Not serialized; only userName is kept, so after a load this is null until setUser is called.
     */
    private User user;

    @FieldSerializer(shortName = "fa", views = AllViews.class, serializeUsing = NumberSerializer.class)
    private Double filledAmount;

    @FieldSerializer(shortName = "fp", views = AllViews.class, serializeUsing = NumberSerializer.class)
    private Double filledPrice;

    @FieldSerializer(shortName = "cptyB", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String counterPartyB;

    @FieldSerializer(shortName = "cptyBOrg", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String counterPartyBOrg;

    @FieldSerializer(shortName = "lckdBy", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String lockedByUser;

    @FieldSerializer(shortName = "tid", views = AllViews.class, serializeUsing = StringSerializer.class)
    private String transactionId;

    /**
     * Delegates to the inherited _id so the id has one storage location.
     */
    public String getId() {
        return this.get_id();
    }

    public void setId(String _id) {
        this.set_id(_id);
    }

    /**
     * @return Returns the clientOrderId.
     */
    public String getClientOrderId() {
        return clientOrderId;
    }

    /**
     * @param clientOrderId The clientOrderId to set.
     */
    public void setClientOrderId(String clientOrderId) {
        this.clientOrderId = clientOrderId;
    }

    /**
     * @return Returns the account.
     */
    public String getAccount() {
        return account;
    }

    /**
     * @param account The account to set.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * @return Returns the ccyPair.
     */
    public String getCcyPair() {
        return ccyPair;
    }

    /**
     * @param ccyPair The ccyPair to set.
     */
    public void setCcyPair(String ccyPair) {
        this.ccyPair = ccyPair;
    }

    /**
     * @return Returns the buy.
     */
    public boolean isBuy() {
        return buy;
    }

    /**
     * @param isBuy The buy to set.
     */
    public void setBuy(boolean isBuy) {
        this.buy = isBuy;
    }

    /**
     * @return Returns the dealtCcy.
     */
    public String getDealtCcy() {
        return dealtCcy;
    }

    /**
     * @param dealtCcy The dealtCcy to set.
     */
    public void setDealtCcy(String dealtCcy) {
        this.dealtCcy = dealtCcy;
    }

    /**
     * @return Returns the dealtAmt.
     */
    public Double getDealtAmt() {
        return dealtAmt;
    }

    /**
     * @param dealtAmt The dealtAmt to set.
     */
    public void setDealtAmt(Double dealtAmt) {
        this.dealtAmt = dealtAmt;
    }

    /**
     * @return Returns the valueDate.
     */
    public Long getValueDate() {
        return valueDate;
    }

    /**
     * @param valueDate The valueDate to set.
     */
    public void setValueDate(Long valueDate) {
        this.valueDate = valueDate;
    }

    /**
     * @return Returns the state.
     */
    public Integer getState() {
        return state;
    }

    /**
     * @param state The state to set.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * @return Returns the price.
     */
    public Double getPrice() {
        return price;
    }

    /**
     * @param price The price to set.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * @return Returns the type.
     */
    public OrderRequest.Type getType() {
        return type;
    }

    /**
     * @param type The type to set.
     */
    public void setType(OrderRequest.Type type) {
        this.type = type;
    }

    /**
     * @return Returns the tenor.
     */
    public String getTenor() {
        return tenor;
    }

    /**
     * @param tenor The tenor to set.
     */
    public void setTenor(String tenor) {
        this.tenor = tenor;
    }

    /**
     * @return Returns the userName.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName The userName to set.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the filledAmount
     */
    public Double getFilledAmount() {
        return filledAmount;
    }

    /**
     * @param filledAmount the filledAmount to set
     */
    public void setFilledAmount(Double filledAmount) {
        this.filledAmount = filledAmount;
    }

    /**
     * @return the counterPartyB
     */
    public String getCounterPartyB() {
        return counterPartyB;
    }

    /**
     * @param counterPartyB the counterPartyB to set
     */
    public void setCounterPartyB(String counterPartyB) {
        this.counterPartyB = counterPartyB;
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
     * @return lockedByUser
     */
    public String getLockedByUser() {
        return lockedByUser;
    }

    /**
     * @param lockedByUser the lockedByUser to set
     */
    public void setLockedByUser(String lockedByUser) {
        this.lockedByUser = lockedByUser;
    }

    /**
     * @return Returns the filledPrice
     */
    public Double getFilledPrice() {
        return filledPrice;
    }

    /**
     * @param filledPrice the filledPrice to set
     */
    public void setFilledPrice(Double filledPrice) {
        this.filledPrice = filledPrice;
    }

    /**
     * @return the counterPartyBOrg
     */
    public String getCounterPartyBOrg() {
        return counterPartyBOrg;
    }

    /**
     * @param counterPartyBOrg the counterPartyBOrg to set
     */
    public void setCounterPartyBOrg(String counterPartyBOrg) {
        this.counterPartyBOrg = counterPartyBOrg;
    }

    /*
     * This method will return a string in the date format as per user profile
     */
    public String getVDateStr() {
        if (valueDate == null) {
            return tenor;
        }

        Date vDate = new Date(valueDate);
        // Uses the user of the current session, not the order's own user, so the format depends on
        // who views the order.
        User user = (User) IdcSessionManager.getInstance().getSessionContext().getUser();
        if (user == null) {
            // With no session user the format falls back to MM/dd/yyyy, e.g. 03/15/2024.
            return new SimpleDateFormat("MM/dd/yyyy").format(vDate);
        } else {
            // A new date formatter is created on each call here, so no formatter instance is
            // shared across threads by this method.
            return StagingUtilC.getInstance().getDateFormat(user).format(vDate);
        }
    }

    public User getUser() {
        return user;
    }

    /**
     * Also copies the user's name into userName, which is the field that gets serialized; a null
     * user throws NullPointerException after the field is already set.
     */
    public void setUser(User user) {
        this.user = user;
        this.userName = user.getName();
    }
}
