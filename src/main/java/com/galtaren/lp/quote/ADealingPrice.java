/*
 * Gives an FX leg dealing price a base in which nearly all operations of FXLegDealingPrice throw
 * UnsupportedOperationException, along with the entity, custom field, workflow and property
 * operations that come with it. A subclass therefore only has to override the members it really
 * backs. Seven getters answer with fixed values instead: buy/sell mode 0, namespace null, both
 * object id getters 0, status 'A', dealt currency property "Currency1" and settled currency null.
 * The class holds no fields, so there is no shared state and no call order to keep. The matching
 * setters throw, so those fixed answers cannot be changed through this class.
 */
package com.galtaren.lp.quote;

import com.galtaren.facade.EntityFacade;
import com.galtaren.facade.ObjectFacade;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.DealingPriceElement;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityKey;
import com.galtaren.persistence.EntityObserver;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.workflow.NamedWorkflowState;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Declares no constructor and no fields, so a subclass starts from an empty object. A subclass
 * that overrides a getter here should also override the matching setter if callers copy values
 * through the pair, because the inherited setter throws.
 */
public abstract class ADealingPrice implements FXLegDealingPrice
{
    @Override
    public int getBuySellMode()
    {
        // Reports 0 with no stored value behind it. Because setBuySellMode throws, this answer
        // cannot be changed except by overriding both methods.
        return 0;
    }

    @Override
    public void setBidOfferMode(int loid)
    {
        // The exception is raised before the argument is looked at, so any mode is refused,
        // including 0, the value getBuySellMode reports.
        throw new UnsupportedOperationException();

    }

    @Override
    public FinancialEvent getFinancialEvent()
    {
        // Throws rather than returning null, so callers cannot use a null check to detect a price
        // without an event; they need a subclass that overrides this.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFinancialEvent(FinancialEvent anEvent)
    {
        // Paired with the getter above, which also throws, so an event can neither be attached nor
        // read back through this base.
        throw new UnsupportedOperationException();

    }

    @Override
    public void setGroupIndex(int index)
    {
        // The index passed is ignored because the exception comes first; this class declares no
        // matching getter.
        throw new UnsupportedOperationException();

    }

    @Override
    public Trade getTrade()
    {
        // Code that navigates from a price to its trade stops here with an exception, not a null,
        // so chains such as price to trade to legs break at this step.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTrade(Trade aTrade)
    {
        // Storing a trade is refused, so nothing written here could later be read through
        // getTrade, which throws as well.
        throw new UnsupportedOperationException();

    }

    @Override
    public TradeLeg getTradeLeg()
    {
        // Like getTrade, this raises an exception instead of returning null when asked for the
        // leg.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTradeLeg(TradeLeg aLeg)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setName(String aString)
    {
        // Setting a name is refused; a name on this kind of price has to come from a subclass.
        throw new UnsupportedOperationException();

    }

    @Override
    public String getPropertyName()
    {
        // Reading the property name fails, and so does setting it, so the two cannot be used
        // together to copy a value.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPropertyName(String aString)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public DealingPrice getRequestPrice()
    {
        // The link to the request price throws in both directions, so code that compares a price
        // with its request price cannot run on this base.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRequestPrice(DealingPrice aDealingPrice)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setQuote(Quote q)
    {
        // Setting a quote throws, and getQuote further down throws too, so no quote link can be
        // recorded here.
        throw new UnsupportedOperationException();

    }

    @Override
    public Request getRequest()
    {
        // The request is not available; the setter below refuses one as well.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRequest(Request aRequest)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Collection<DealingPriceElement> getPriceElements()
    {
        // No collection is returned, not even an empty one, so a caller that loops over the
        // elements fails before the loop starts.
        throw new UnsupportedOperationException();
    }

    @Override
    public DealingPriceElement getChildPriceElement(String n)
    {
        // Lookup by name throws for every name, null included, since the argument is never
        // examined.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPriceElements(Collection<DealingPriceElement> priceElements)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public DealingPriceElement getPriceElement()
    {
        // The single price element is unavailable, just like the element collection above.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPriceElement(DealingPriceElement aDealingPriceElement)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public DealingPrice getAcceptedDealingPrice()
    {
        // The accepted price cannot be read or written here; getAcceptedPrices and
        // addAcceptedPrice below are refused too.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAcceptedDealingPrice(DealingPrice aDealingPrice)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public int getAcceptedPriceBidOfferMode()
    {
        // Unlike getBuySellMode, which answers 0, this mode has no default and throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAcceptedPriceBidOfferMode(int bidOfferLoid)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setBuySellMode(int buyLoid)
    {
        // With this setter throwing and getBuySellMode fixed at 0, the buy/sell mode is read-only
        // in this base.
        throw new UnsupportedOperationException();

    }

    @Override
    public Price getAcceptedPrice()
    {
        // The accepted price and both price objects below throw, so no price value of any form can
        // be read from this base.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getAcceptedPriceObject()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getPriceObject()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void calculatePrice(PricingDataMap data)
    {
        // The pricing data map is not read and nothing is calculated, so any flow that prices a
        // dealing price before using it needs an override here.
        throw new UnsupportedOperationException();

    }

    @Override
    public int getIndex()
    {
        // Index get and set both throw, so ordering prices by index is not possible through this
        // class.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setIndex(int index)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setTier(int tier)
    {
        // A tier cannot be assigned; the argument is discarded by the exception.
        throw new UnsupportedOperationException();

    }

    @Override
    public int getTriggerPriceType()
    {
        // The trigger price type has no default value; reading it fails just like setting it.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTriggerPriceType(int triggerPriceType)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public float getSlippageOffset()
    {
        // Returns no offset, not even 0, despite the primitive float result type.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSlippageOffset(float slippageOffSet)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public DealingPrice getFillDealingPrice()
    {
        // The fill price link is refused both ways, and calculateFillPrice further down throws as
        // well.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFillDealingPrice(DealingPrice aFillDealingPrice)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Date getAcceptedDateTime()
    {
        // The accepted time cannot be read or stored.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAcceptedDateTime(Date aDate)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Collection<DealingPrice> getAcceptedPrices()
    {
        // The accepted prices collection is not returned; adding to it or replacing it is refused
        // below too.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAcceptedPrices(Collection<DealingPrice> acceptedPrices)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public DealingPrice getOrderPrice()
    {
        // The order price is unavailable here, as are the order price facade and object facade
        // accessors further down.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOrderPrice(DealingPrice order)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void addAcceptedPrice(DealingPrice dealingPrice)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getMaxShowAmount()
    {
        // Throws instead of returning null, so a boxed Double result is no signal of "not set" on
        // this base.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMaxShowAmount(Double maxShowAmount)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public int getExecutionType()
    {
        // Execution type and price type below both throw on read and write.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setExecutionType(int exectionTypeLoid)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public int getPriceType()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPriceType(int loid)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getMinDealtAmount()
    {
        // The minimum dealt amount throws instead of returning null.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMinDealtAmount(Double minDealtAmount)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void addExternalSystemId(ExternalSystemId aExternalSystemId)
    {
        // Both overloads that add an external system id refuse the call, so no id can be attached
        // to this price.
        throw new UnsupportedOperationException();

    }

    @Override
    public void addExternalSystemId(ExternalSystem aExternalSystem, String aValue)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void clearExternalSystemIds()
    {
        // Clearing is refused even though nothing could have been added.
        throw new UnsupportedOperationException();

    }

    @Override
    public EntityKey getEntityKey()
    {
        // No entity key is produced, so this price cannot be looked up or stored by key through
        // this base.
        throw new UnsupportedOperationException();
    }

    @Override
    public ExternalSystemId getExternalSystemId(String shortName)
    {
        // Lookup by short name fails for every name; the full collection below is unavailable too.
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection getExternalSystemIds()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Namespace getNamespace()
    {
        // Answers null, and setNamespace refuses a new value, so callers reading the namespace
        // must handle null.
        return null;
    }

    @Override
    public long getObjectID()
    {
        // Both spellings of the object id getter answer 0 and both setters throw, so instances of
        // this base all report the same id. Code that keys maps by object id cannot tell them
        // apart.
        return 0;
    }

    @Override
    public long getObjectId()
    {
        return 0;
    }

    @Override
    public void setGUID(String aGUID)
    {
        // The GUID cannot be set or reset.
        throw new UnsupportedOperationException();

    }

    @Override
    public void resetGUID()
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public String getEncryptedObjectID()
    {
        // Unlike the plain object id getters, which answer 0, the encrypted forms throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getEncryptedObjectId()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public char getStatus()
    {
        // A fixed status character with nothing stored; setStatus and setActive both throw, so it
        // cannot change on this base.
        return 'A';
    }

    @Override
    public boolean isSameAs(Object anObject)
    {
        // No equality test is offered; combined with the shared object id of 0, instances cannot
        // be told apart through this class.
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeExternalSystemId(ExternalSystemId aExternalSystemId)
            throws java.lang.IllegalArgumentException
    {
        // The throws clause names IllegalArgumentException, but the body raises
        // UnsupportedOperationException for every argument; both are unchecked.
        throw new UnsupportedOperationException();

    }

    @Override
    public void setActive(boolean isActive)
    {
        // The active flag cannot be changed, so getStatus keeps its fixed answer.
        throw new UnsupportedOperationException();

    }

    @Override
    public void setExternalSystemIds(Collection someExternalSystemIds)
    {
        // Replacing the whole id collection is refused, like every other change to external system
        // ids.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setExternalSystemId(String name, ExternalSystemId extSysId)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public ExternalSystemId newExternalSystemId()
    {
        // No new id object is created or returned.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setNamespace(Namespace aNamespace)
    {
        // The namespace stays at the null that getNamespace reports.
        throw new UnsupportedOperationException();

    }

    @Override
    public void setObjectID(long id)
    {
        // Neither id setter accepts a value, so the 0 from the id getters cannot be replaced.
        throw new UnsupportedOperationException();

    }

    @Override
    public void setObjectId(long id)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setStatus(char aStatus)
    {
        // Status writes are refused; see getStatus for the fixed value.
        throw new UnsupportedOperationException();

    }

    @Override
    public IdcDateTime getStatusLastDateTimeModified()
    {
        // Both status modification times throw rather than returning null.
        throw new UnsupportedOperationException();
    }

    @Override
    public Date getStatusLastDateModified()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map getCustomFields()
    {
        // The map is not returned, not even an empty one, so callers cannot iterate custom fields.
        throw new UnsupportedOperationException();
    }

    @Override
    public CustomField newCustomField(String aKey, Object aValue)
    {
        // No custom field object is built, whatever key and value are passed.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCustomFields(Map aMap) throws java.lang.IllegalArgumentException
    {
        // The whole map cannot be replaced; as elsewhere, the declared IllegalArgumentException is
        // not what is raised.
        throw new UnsupportedOperationException();

    }

    @Override
    public void putCustomField(String aKey, int aValue) throws java.lang.UnsupportedOperationException
    {
        // This and the other putCustomField overloads below throw for every key and value type, so
        // custom fields cannot be written through this base.
        throw new UnsupportedOperationException();

    }

    @Override
    public void putCustomField(String aKey, long aValue) throws java.lang.UnsupportedOperationException
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void putCustomField(String aKey, double aValue) throws java.lang.UnsupportedOperationException
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void putCustomField(String aKey, boolean aValue) throws java.lang.UnsupportedOperationException
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void putCustomField(String aKey, char aValue) throws java.lang.UnsupportedOperationException
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void putCustomField(String aKey, Object aValue) throws java.lang.IllegalArgumentException,
                                                                  java.lang.UnsupportedOperationException
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public CustomField getCustomField(String aKey) throws java.lang.UnsupportedOperationException
    {
        // Reading a custom field or its value throws, whatever the key.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getCustomFieldValue(String aKey) throws java.lang.UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsCustomFieldKey(String aKey) throws java.lang.UnsupportedOperationException
    {
        // Answers neither true nor false, so a presence check cannot be used to guard a later
        // read.
        throw new UnsupportedOperationException();
    }

    @Override
    public Set customFieldKeySet() throws java.lang.UnsupportedOperationException
    {
        // The key set and the value collection below are both unavailable.
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("unchecked")
	@Override
    public Collection customFieldValues() throws java.lang.UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public CustomField removeCustomField(String aKey) throws java.lang.UnsupportedOperationException
    {
        // Removing one field and clearing all fields are both refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearCustomFields() throws java.lang.UnsupportedOperationException
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setOwner(Entity anOwner)
    {
        // Ownership cannot be set, tested or read: isOwnedBy throws rather than returning false.
        throw new UnsupportedOperationException();

    }

    @Override
    public boolean isOwnedBy(Entity e)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Entity getOwner()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDisplayKey()
    {
        // The display key has no default and cannot be set.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDisplayKey(String aKey)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public WorkflowStateMap getWorkflowStateMap()
    {
        // The workflow state map and the named workflow states below throw on read and write.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWorkflowStateMap(WorkflowStateMap aMap)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setWorkflowState(String aKey, NamedWorkflowState aState)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public NamedWorkflowState getWorkflowState(String aKey)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Entity getRegisteredObject()
    {
        // No registered object is returned.
        throw new UnsupportedOperationException();
    }

    @Override
    public long getVersion()
    {
        // No version number is available, not even 0.
        throw new UnsupportedOperationException();
    }

    @Override
    public IdcDateTime getCreatedDateTime()
    {
        // All created and modified time accessors throw, and the setters for the created timestamp
        // and modified date refuse values.
        throw new UnsupportedOperationException();
    }

    @Override
    public Timestamp getCreatedTimestamp()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCreatedTimestamp(Timestamp createdTs)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Date getCreatedDate()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public IdcDateTime getModifiedDateTime()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date getModifiedDate()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public User getLastModifiedBy()
    {
        // The last modifying user cannot be read or recorded.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLastModifiedBy(User aUser)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setModifiedDate(Date modifiedDate)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void update()
    {
        // Persisting changes is refused, so a price of this base cannot be saved through update.
        throw new UnsupportedOperationException();

    }

    @Override
    public Calculator getCalculator(String name)
    {
        // No calculator is returned for any name.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addUpdateObserver(EntityObserver anObserver)
    {
        // The observer is not registered, so it would receive no update notices from this object.
        throw new UnsupportedOperationException();

    }

    @Override
    public EntityFacade getFacade(String key)
    {
        // Facade and service lookups throw for every key or name.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getService(String name)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getReferenceId()
    {
        // The reference id and the event time category name are both unavailable.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getEventTimeCategoryName()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetFacadeTransients()
    {
        // Resetting facade transients throws, as does initTransients below, so any setup code that
        // calls them on an instance of this base fails.
        throw new UnsupportedOperationException();

    }

    @Override
    public Object getProperty(String aKey)
    {
        // The transient property accessors throw for every key, as do the reset calls below.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setProperty(String aKey, Object aValue)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void removeProperty(String aKey)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void resetTransientProperties()
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Object getStickyProperty(String aKey)
    {
        // The sticky property accessors behave like the transient ones: get, set, remove and reset
        // all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStickyProperty(String aKey, Object aValue)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void removeStickyProperty(String aKey)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void resetStickyProperties()
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void initTransients()
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public int compareTo(Object anotherObj)
    {
        // Any sort or sorted collection that compares two of these prices fails at the first
        // comparison.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setValueDate(IdcDate aValueDate)
    {
        // The value date and tenor cannot be set, and their getters further down throw as well.
        throw new UnsupportedOperationException();

    }

    @Override
    public void setTenor(Tenor aTenor)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public String getDealtCurrencyProperty()
    {
        // A fixed property name with nothing stored; setDealtCurrencyProperty and setDealtCurrency
        // both throw, so it cannot be redirected here.
        return "Currency1";
    }

    @Override
    public void setDealtCurrencyProperty(String aProperty)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setDealtCurrency(Currency aCurrency)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Currency getSettledCurrency()
    {
        // Answers null, and setSettledCurrency refuses a value, so callers must handle a missing
        // settled currency.
        return null;
    }

    @Override
    public void setSettledCurrency(Currency aCurrency)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public AmountOfInstrument getSettled()
    {
        // Neither the settled nor the dealt amount of instrument is available.
        throw new UnsupportedOperationException();
    }

    @Override
    public AmountOfInstrument getDealt()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDealtAmount(double amount)
    {
        // The dealt amount cannot be set; getDealt above cannot read it either.
        throw new UnsupportedOperationException();

    }

    @Override
    public boolean isBuyingDealtCurrency()
    {
        // Gives no direction, even though getBuySellMode answers 0.
        throw new UnsupportedOperationException();
    }

    @Override
    public FXLeg getFXLeg()
    {
        // The FX leg link is refused in both directions.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFXLeg(FXLeg aFXLeg)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public FXPaymentParameters getFXPayment()
    {
        // No payment parameters are returned.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getSettledAmount()
    {
        // The primitive double result cannot carry null, and this method throws instead of
        // returning 0; the accepted settled amount and the setter behave the same way.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getAcceptedSettledAmount()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSettledAmount(double amount)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public FXRate getFXRate()
    {
        // Neither the FX rate nor the accepted FX rate is available.
        throw new UnsupportedOperationException();
    }

    @Override
    public FXRate getAcceptedFXRate()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getSlippagePips()
    {
        // Slippage in pips cannot be read or written.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSlippagePips(float aSlippagePips)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void calculateFillPrice()
    {
        // No fill price is computed, matching calculatePrice above.
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getMarketRange()
    {
        // The market range throws instead of returning null.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMarketRange(Double marketRange)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getStopLossInitialTriggerRate()
    {
        // The stop-loss initial rate, trigger rate, trigger points and triggered flag below all
        // throw on read and write.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStopLossInitialTriggerRate(Double aInitialTriggerRate)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getStopLossTriggerRate()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStopLossTriggerRate(Double aTriggerRate)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getStopLossTriggerPoints()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStopLossTriggerPoints(Double aTriggerPoints)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public boolean isStopLossTriggered()
    {
        // Gives neither true nor false, so callers cannot branch on the trigger state.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStopLossTriggered(boolean isSLTriggered)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getBestMarketPrice()
    {
        // Best market price, stop price, filled amount, average rate and price improvement below
        // all throw in both directions.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBestMarketPrice(Double aPrice)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getStopPrice()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStopPrice(Double aStop)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getFilledAmount()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFilledAmount(Double filledAmount)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getAverageRate()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAverageRate(Double averageRate)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getPriceImprovement()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPriceImprovement(Double priceImprovement)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public FXDealingPriceElement getFXPriceElement()
    {
        // The FX price element link is refused both ways, like the generic price element accessors
        // above.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFXPriceElement(FXDealingPriceElement aFXPriceElement)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getVerifiedAmount()
    {
        // The verified amount cannot be read or set, and the pending verification amount below
        // throws too.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVerifiedAmount(Double verifiedAmt)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public double getPendingVerificationAmount()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getEffectiveTime()
    {
        // The effective time and TTL below have no defaults and throw on read and write.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setEffectiveTime(long effectiveTime)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public int getTTL()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTTL(int ttl)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setProviderTierId(String providerTierId)
    {
        // The provider tier id cannot be set.
        throw new UnsupportedOperationException();

    }

    @Override
    public double getAcceptedDealtCurrencyAmount()
    {
        // The accepted dealt and settled currency amounts throw on read and write.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAcceptedDealtCurrencyAmount(double amt)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public double getAcceptedSettledCurrencyAmount()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAcceptedSettledCurrencyAmount(double amt)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void addAcceptedAmounts(String providerTierId, double amount, double price)
    {
        // Both addAcceptedAmounts overloads refuse the call, with or without the normalization
        // flag.
        throw new UnsupportedOperationException();

    }

    @Override
    public void addAcceptedAmounts(String providerTierId, double amount, double price, boolean isNormalized)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public double getVerifiedDealtCurrencyAmount()
    {
        // The verified dealt and settled currency amounts throw on read and write.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVerifiedDealtCurrencyAmount(double amt)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public double getVerifiedSettledCurrencyAmount()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVerifiedSettledCurrencyAmount(double amt)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void addVerifiedAmounts(String providerTierId, double dealtAmt, double settledAmt)
    {
        // Both addVerifiedAmounts overloads refuse the call, like the accepted-amount adders
        // above.
        throw new UnsupportedOperationException();

    }

    @Override
    public void addVerifiedAmounts(String providerTierId, double dealtAmt, double settledAmt, boolean isNormalized)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public EntityFacade getBrokerPriceFacade()
    {
        // The broker price facade cannot be read or set.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBrokerPriceFacade(EntityFacade aBrokerPrice)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public IdcDate getValueDate()
    {
        // The value date, tenor and quote getters all throw, matching their setters above.
        throw new UnsupportedOperationException();
    }

    @Override
    public Tenor getTenor()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Quote getQuote()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOrderPriceFacade(EntityFacade order)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public EntityFacade getOrderPriceFacade()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public ObjectFacade getOrderPriceObjectFacade()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOrderPriceObjectFacade(ObjectFacade order)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setOrderAmountInUSD(double amt)
    {
        // The order amount in USD throws on write and, below, on read instead of returning null.
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getOrderAmountInUSD()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getOriginalOrderAmount()
    {
        // The original order amount and rate throw on read and write.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOriginalOrderAmount(double amt)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public double getOriginalOrderRate()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOriginalOrderRate(double rate)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public double getTOBBidRateAtTerminalState()
    {
        // The top-of-book bid and offer rates at terminal state, and the range after them, throw
        // on read and write, so none can be recorded through this base.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTOBBidRateAtTerminalState(double rate)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public double getTOBOfferRateAtTerminalState()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTOBOfferRateAtTerminalState(double rate)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public Double getTOBRange()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTOBRange(Double tobRange)
    {
        throw new UnsupportedOperationException();

    }

}
