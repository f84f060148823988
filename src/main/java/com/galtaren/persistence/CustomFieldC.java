package com.galtaren.persistence;

import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairC;
import com.galtaren.finance.currency.CurrencyPairObjectC;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * A named value attached to an owning entity. Exactly one of value, tenor, currencyPair,
 * amountOfInstrument, the string list or blobValue holds the payload; setValue clears all of them
 * before storing into one.
 */
public class CustomFieldC
  extends EntityC
  implements CustomField
{
    // relationships
    private ValueHolderInterface owner;
    private String key;
    private Object value;
    private Object blobValue;
    private boolean isEntityRef;
    private boolean isOwned;
    transient String objectType;
    private Tenor tenor;
    private CurrencyPair currencyPair;
    private AmountOfInstrument amountOfInstrument;
    private ValueHolderInterface stringList;

    private transient CustomField originalObject = null;

    // implementation

    /**
     * Constructor for CustomFields.
     *
     */
    public CustomFieldC()
    {
        // Starts every field empty, with an empty string list, so getValue and getObjectType can
        // read the list without a null check.
        owner = new ValueHolder();
        this.isOwned = false;
        this.key = null;
        this.value = null;
        this.blobValue = null;
        this.tenor = null;
        this.currencyPair = null;
        this.amountOfInstrument = null;
        this.stringList = new ValueHolder(new ArrayList());
        this.isEntityRef = false;
        objectType = null;
    }

    /**
     * Constructor for CustomFields.
     *
     * @param aKey String object representing the field name
     * @param aValue the value of the custom field (see {@link #setValue(Object)})
     *
     * @exception IllegalArgumentException If aValue argument contains an unsupported object type
     */
    public CustomFieldC(String aKey,
                        Object aValue)
    {
        // Runs the no-arg constructor first so the string list exists before setValue replaces it.
        this();

        setKey(aKey);
        setValue(aValue);
        if (aValue != null) {
            // Repeats what setValue already records; a null value leaves objectType null.
            objectType = aValue.getClass().getName();
        }
    }

    /**
     * Shared across all instances and not synchronized, so generated placeholder keys are unique
     * only under single-threaded use.
     */
    private static int NUM = 0;

    /**
     * Get the key (name) of the custom field.
     *
     * @return String object representing the key (name) of the custom field
     */
    public String getKey()
    {
        // A field with no key gets a placeholder of the form "TBD-<n>"; for example, the first two
        // unnamed fields read "TBD-0" and "TBD-1". setKey relies on this prefix to find
        // placeholders.
        if (key == null)
        {
            key = "TBD-" + NUM++;
        }
        return key;
    }

    /**
     * Set the key (name) of the custom field.
     *
     * @param aKey String object representing the key (name) of the custom field
     */
    public void setKey(String aKey)
    {
        // When this object is a working copy made in postClone, a placeholder key on the original
        // is replaced with the new key, so both copies agree. A real key on the original is left
        // alone.
        key = aKey;
        if (originalObject != null)
        {
            log.debug("CustomField() #" + hashCode() + " .setKey(" +
                      aKey + ") check whether original object needs be modified");
            if (originalObject.getKey() != null &&
                        originalObject.getKey().startsWith("TBD-") )
            {
                log.debug("CustomField() #" + hashCode() + " .setKey(" +
                        aKey + ") fixup orig object's key " +
                        originalObject.getKey());
                originalObject.setKey(aKey);
            }
        }
    }

    /**
     * Get the value of the custom field for mapping purposes.
     *
     * @return Underlying value in the strategy (Integer/Long/etc)
     */
    protected Object getValueForAggregate()
    {
        return value;
    }

    /**
     * Get the value of the custom field.
     *
     * @return the simple value if set, otherwise the tenor, currency pair, amount of instrument,
     *  non-empty string list or blob value
     */
    public Object getValue()
    {
        // Fields are checked in a fixed order. An empty string list counts as unset, so a field
        // holding only an empty list returns blobValue, which is null.
        if(value != null)
            return value;
        else if(tenor != null)
            return tenor;
        else if(currencyPair != null)
            return currencyPair;
        else if(amountOfInstrument != null)
            return amountOfInstrument;
        else if(((java.util.List)stringList.getValue()).size() > 0)
            return stringList.getValue();
        else return blobValue;
    }

    /**
     * Set the value of the custom field.
     *
     * @param aValue an <i>Integer, Long, Double, Boolean, Character, String, IdcDate, IdcDateTime, Timestamp</i>
     *  or <i>Entity</i> object, or a <i>Tenor, CurrencyPair, AmountOfInstrument, List</i> or serializable object
     *
     * @exception IllegalArgumentException If aValue argument contains an unsupported object type
     */
    public void setValue(Object aValue)
    {
        // Clears every slot first so a field never keeps a payload of an old type after a change
        // of type. The string list is replaced, not cleared, so a list handed out earlier by
        // getStringList is left unchanged.
        value = null;
        blobValue = null;
        tenor = null;
        currencyPair = null;
        amountOfInstrument = null;
        stringList = new ValueHolder(new ArrayList());

        // Integer, Long, Double, Boolean, Character, String, IdcDate, IdcDateTime, Timestamp,
        // Entity and null go into value. Every other type is sent to its own slot, and a type that
        // matches no slot is rejected.
        if(aValue != null && !(aValue instanceof Integer ||
               aValue instanceof Long || aValue instanceof Double ||
               aValue instanceof Boolean || aValue instanceof Character ||
               aValue instanceof String || aValue instanceof IdcDate ||
               aValue instanceof IdcDateTime || aValue instanceof Timestamp ||
               aValue instanceof Entity))
        {
            if(aValue instanceof Tenor) {
                // tenor must be stored separately
                tenor = (Tenor)aValue;
            } else if (aValue instanceof CurrencyPair) {
                currencyPair = (CurrencyPair) aValue;
                // An active pair object is copied into a plain CurrencyPairC holding only the base
                // and variable currencies, so the original object is not stored in the field.
                if(aValue instanceof CurrencyPairObjectC)
                {
                    // copy an active currency pair object into a plain CurrencyPairC
                    CurrencyPair ccyPair = new CurrencyPairC();
                    ccyPair.setBaseCurrency(currencyPair.getBaseCurrency());
                    ccyPair.setVariableCurrency(
                            currencyPair.getVariableCurrency());
                    currencyPair = ccyPair;
                }

            } else if (aValue instanceof AmountOfInstrument) {
                // A List is copied element by element into the field's own list, so later changes
                // to the caller's list are not seen here.
                amountOfInstrument = (AmountOfInstrument) aValue;
            } else if(aValue instanceof List) {
                ((List)stringList.getValue()).addAll((List)aValue);
            } else if(aValue instanceof Serializable)
                blobValue = aValue;
            else
                throw new IllegalArgumentException("data type not supported for custom field value");
        } else {
            // Null reaches this branch too, so setValue(null) leaves every slot empty.
            value = aValue;
        }
        // Null leaves the previous objectType in place, and getObjectType then falls back to it.
        if (null != aValue) {
            objectType = aValue.getClass().getName();
        }
    }

    /**
     * Get the value of the custom field for persistence.
     *
     * @return java.lang.Object object representing the value of the custom field that <br>
     *  will be any of the following <i>Integer, Long, Double, Boolean, Character, String, Entity, IdcDate, IdcDateTime, Timestamp</i>
     */
    public Object getValueForPersistence()
    {
        // Returns only the simple value; tenor, pairs, amounts, lists and blobs are not written
        // through this path.
        return value;
    }

    /**
     * Set the value of the custom field for persistence.
     *
     * @param aValue an <i>Integer, Long, Double, Boolean, Character, String, IdcDate, IdcDateTime, Timestamp</i>
     *  or <i>Entity</i> object, or a <i>BigDecimal</i> which is stored as an Integer
     *
     * @exception IllegalArgumentException If aValue argument contains an unsupported object type
     */
    public void setValueForPersistence(Object aValue)
    {
        if(aValue != null && !(aValue instanceof Integer ||
                                aValue instanceof Long || aValue instanceof Double ||
                                aValue instanceof Boolean || aValue instanceof Character ||
                                aValue instanceof String || aValue instanceof IdcDate ||
                                aValue instanceof IdcDateTime || aValue instanceof Timestamp ||
                                aValue instanceof Entity))
        {
            // A numeric column read back as BigDecimal is narrowed to int, so any fraction is
            // dropped; for example 12.9 becomes 12. Values beyond the int range wrap around.
            if(aValue instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) aValue;
                value = new Integer(bd.intValue());
            } else {
                throw new IllegalArgumentException("data type not supported for custom field value");
            }
        } else {
            value = aValue;
        }
    }

    /**
     * Get the value of the custom field as an <i>Integer</i> object.
     *
     * @return Integer object representing the value of the custom field or null if no value is set
     *
     * @exception ClassCastException if the value is not of Integer type
     */
    public Integer getInteger()
        throws ClassCastException
    {
        if(value == null)
            return null;
        // Throws ClassCastException when value has another type. Payloads held outside value, such
        // as a tenor, give null.
        return (Integer)value;
    }

    /**
     * Set the value of the custom field as an <i>Integer</i> object.
     *
     * @param aValue The <i>Integer</i> object representing the value of the custom field
     */
    public void setInteger(Integer aValue)
    {
        setValue(aValue);
    }

    /**
     * Get the value of the custom field as a <i>Long</i> object.
     *
     * @return Long object representing the value of the custom field or null if no value is set
     *
     * @exception ClassCastException if the value is not of Long type
     */
    public Long getLong()
        throws ClassCastException
    {
        if(value == null)
            return null;
        return (Long)value;
    }

    /**
     * Set the value of the custom field as a <i>Long</i> object.
     *
     * @param aValue The <i>Long</i> object representing the value of the custom field
     */
    public void setLong(Long aValue)
    {
        setValue(aValue);
    }

    /**
     * Get the value of the custom field as a <i>Double</i> object.
     *
     * @return Double object representing the value of the custom field or null if no value is set
     *
     * @exception ClassCastException if the value is not of Double type
     */
    public Double getDouble()
        throws ClassCastException
    {
        if(value == null)
            return null;
        return (Double)value;
    }

    /**
     * Set the value of the custom field as a <i>Double</i> object.
     *
     * @param aValue The <i>Double</i> object representing the value of the custom field
     */
    public void setDouble(Double aValue)
    {
        setValue(aValue);
    }

    /**
     * Get the value of the custom field as a <i>Boolean</i> object.
     *
     * @return Boolean object representing the value of the custom field or null if no value is set
     *
     * @exception ClassCastException if the value is not of Boolean type
     */
    public Boolean getBoolean()
        throws ClassCastException
    {
        if(value == null)
            return null;
        return (Boolean)value;
    }

    /**
     * Set the value of the custom field as a <i>Boolean</i> object.
     *
     * @param aValue The <i>Boolean</i> object representing the value of the custom field
     */
    public void setBoolean(Boolean aValue)
    {
        setValue(aValue);
    }

    /**
     * Get the value of the custom field as a <i>Character</i> object.
     *
     * @return Character object representing the value of the custom field or null if no value is set
     *
     * @exception ClassCastException if the value is not of Character type
     */
    public Character getChar()
        throws ClassCastException
    {
        if(value == null)
            return null;
        return (Character)value;
    }

    /**
     * Set the value of the custom field as a <i>Character</i> object.
     *
     * @param aValue The <i>Character</i> object representing the value of the custom field
     */
    public void setChar(Character aValue)
    {
        setValue(aValue);
    }

    /**
     * Get the blob (serialized java object)
     */
    public Object getObject() {
        return blobValue;
    }

    /**
     * Set the blob (serialized java object)
     */
    public void setObject(Serializable aValue) {
        setValue(aValue);
    }


    /**
     * Get the entity to which the custom field belongs (owner of the custom field).
     *
     * @return Entity object representing the entity to which the custom field belongs
     */
    public Entity getOwner()
    {
        // Reads through the value holder, which can resolve the owner lazily.
        return (Entity)owner.getValue();
    }

    /**
     * Set the entity to which the custom field belongs (owner of the custom field).
     *
     * @param anObject The Entity object representing the entity to which the custom field belongs
     */
    public void setOwner(Entity anObject)
    {
        // Keeps the inherited owner and this field's own holder in step.
        super.setOwner(anObject);
        owner.setValue(anObject);
    }

    /**
     * Build method used for internal data retrieval.
     */
    public Object buildValue(Record row, Session aSession) {
        // only one of the field should have a non-null db value
        Object v = row.get("intValue");
        // Columns are tried in a fixed order and the first non-null one wins. Numeric columns are
        // converted back from the BigDecimal the driver may return.
        if(v!=null) {
            if(v instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) v;
                v = new Integer(bd.intValue());
            }
            return v;
        }

        v = row.get("longValue");
        if(v!=null) {
            if(v instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) v;
                v = new Long(bd.longValue());
            }
            return v;
        }

        v = row.get("doubleValue");
        if(v!=null) {
            if(v instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) v;
                v = new Double(bd.doubleValue());
            }
            return v;
        }

        v = row.get("booleanValue");
        if(v!=null) {
            if(v instanceof String) {
                String s = (String) v;
                // A boolean stored as "0" or "1" maps to FALSE or TRUE. Any other string is
                // returned unconverted.
                if(s.equals("0")) {
                    return Boolean.FALSE;
                } else if(s.equals("1")) {
                    return Boolean.TRUE;
                }
                return v;
            }
            return v;
        }

        v = row.get("charValue");
        if(v!=null) {
            if(v instanceof String) {
                String s = (String) v;
                // Only the first character is used. An empty string throws
                // StringIndexOutOfBoundsException.
                return new Character(s.charAt(0));
            }
            return v;
        }

        v = row.get("stringValue");
        if(v!=null) { return v; }

        v = row.get("idcDateValue");
        if(v!=null) {
            // A plain java.util.Date from the driver is wrapped in the date type; a value that is
            // already an IdcDate passes through.
            if(v instanceof java.util.Date) {
                java.util.Date javaDate = (Date) v;
                IdcDate dt = DateTimeFactory.newDate(javaDate);
                return dt;
            } else if(v instanceof IdcDate) {
                return v;
            }
            return v;
        }

        v = row.get("idcDateTimeValue");
        if(v!=null) {
            if(v instanceof java.util.Date) {
                java.util.Date javaDate = (Date) v;
                IdcDateTime dt = DateTimeFactory.newDateTime(javaDate);
                return dt;
            } else if(v instanceof IdcDateTime) {
                return v;
            }
            return v;
        }

        v = row.get("timestampValue");
        if(v!=null) { return v; }

        v = row.get("classValue");
        // An entity reference is stored as a class name and a GUID and resolved through the
        // reference data cache. A lookup failure is logged, and the method then returns null.
        if(v!=null && v instanceof String) {
            try {
                Class aClass = Class.forName((String)v);
                String guid = (String) row.get("idValue");
                return ReferenceDataCacheC.getInstance().getEntityByGuid(guid,aClass);
            } catch (Exception e) {
                log.error("CustomField: class exception when building value: " + e);
                return null;
            }
        }
        return null;
    }

    /**
     * Each type-specific getter below returns value only when it has that exact type, so at most
     * one of them is non-null. The mapping uses this to fill a single column.
     */
    public Object getBooleanValue() {
        if(value instanceof Boolean) {
            return value;
        }
        return null;
    }
    public Object getIntValue() {
        if(value instanceof Integer) {
            return value;
        }
        return null;
    }
    public Object getLongValue() {
        if(value instanceof Long) {
            return value;
        }
        return null;
    }
    public Object getDoubleValue() {
        if(value instanceof Double) {
            return value;
        }
        return null;
    }
    public Object getCharValue() {
        if(value instanceof Character) {
            return value;
        }
        return null;
    }
    public Object getStringValue() {
        if(value instanceof String) {
            return value;
        }
        return null;
    }
    public Object getIdcDateValue() {
        if(value instanceof IdcDate) {
            return value;
        }
        return null;
    }
    public Object getIdcDateTimeValue() {
        if(value instanceof IdcDateTime) {
            return value;
        }
        return null;
    }
    public Object getTimestampValue() {
        if(value instanceof Timestamp) {
            return value;
        }
        return null;
    }

    public Tenor getTenor()
    {
        return tenor;
    }

    public void setTenor(Tenor aTenor)
    {
        tenor = aTenor;
    }

    public CurrencyPair getCurrencyPair()
    {
        // A pair with both currencies set is returned as the factory's pair object, not the stored
        // plain copy. A partial pair is returned as stored.
        if((currencyPair != null) && (currencyPair.getBaseCurrency() != null) && (currencyPair.getVariableCurrency() != null)) {
            return CurrencyFactory.getCurrencyPair(currencyPair.getBaseCurrency(), currencyPair.getVariableCurrency());
        }
        else {
            return currencyPair;
        }
    }

    public void setCurrencyPair(CurrencyPair aCurrencyPair)
    {
        // Stores only the two currencies of an active pair object, the same way setValue does.
        if(aCurrencyPair instanceof CurrencyPairObjectC)
        {
            // copy an active currency pair object into a plain CurrencyPairC

            CurrencyPair ccyPair = new CurrencyPairC();
            ccyPair.setBaseCurrency(aCurrencyPair.getBaseCurrency());
            ccyPair.setVariableCurrency(aCurrencyPair.getVariableCurrency());
            currencyPair = ccyPair;
        }
        else
            currencyPair = aCurrencyPair;
    }

    public AmountOfInstrument getAmountOfInstrument()
    {
        return amountOfInstrument;
    }

    public void setAmountOfInstrument(AmountOfInstrument anAmountOfInstrument)
    {
        amountOfInstrument = anAmountOfInstrument;
    }


    /**
     * Class name and GUID together identify an entity value; buildValue reads them back through
     * classValue and idValue.
     */
    public Object getClassValue() {
            if(value instanceof Entity) {
                return value.getClass().getName();
            }
            return null;
    }

    public Object getIdValue() {
        if(value instanceof Entity) {
            return ((Entity)value).getGUID();
        }
        return null;
    }

    public void setObjectType(String aTypeName) {
        objectType = aTypeName;
    }

    /**
     * Derives the type from whichever slot is filled, using the same order as getValue. A currency
     * pair always reports CurrencyPairC. The stored objectType is used only when every slot is
     * empty.
     */
    public String getObjectType() {
        // convert it to string to create the field
        String aObjectType;
        if(value!=null)
            aObjectType = value.getClass().getName();
        else if(tenor!=null)
            aObjectType = tenor.getClass().getName();
        else if(currencyPair!=null)
            aObjectType = CurrencyPairC.class.getName();
        else if(amountOfInstrument!=null)
            aObjectType = amountOfInstrument.getClass().getName();
        else if(((java.util.List)stringList.getValue()).size() > 0)
            aObjectType = stringList.getValue().getClass().getName();
        else if(blobValue!=null)
            aObjectType = blobValue.getClass().getName();
        else aObjectType = objectType;

        return aObjectType;
    }

    /**
     * objectType must be set before this call. A null objectType makes Class.forName throw
     * NullPointerException, which is not caught here.
     */
    public void setObjectValue(String aValue) {
        //convert the string value to the correct object
        if(aValue!=null) {
            try {
                // The string list is not cleared, so a List-typed field adds aValue to its
                // existing entries.
                Class typeClass = Class.forName(objectType);

                //reset the custom field value
                value = null;
                blobValue = null;
                tenor = null;
                currencyPair = null;
                amountOfInstrument = null;

                if(Integer.class.isAssignableFrom(typeClass)) {
                    // A malformed number throws NumberFormatException, and value has already been
                    // cleared by then.
                    value = new Integer(aValue);
                }
                else if(Long.class.isAssignableFrom(typeClass)) {
                    value = new Long(aValue);
                }
                else if(Double.class.isAssignableFrom(typeClass)) {
                    value = new Double(aValue);
                }
                else if(Boolean.class.isAssignableFrom(typeClass)) {
                    value = Boolean.valueOf(aValue);
                }
                else if(Character.class.isAssignableFrom(typeClass)) {
                    // An empty string throws StringIndexOutOfBoundsException.
                    value = new Character(aValue.charAt(0));
                }
                else if(String.class.isAssignableFrom(typeClass)) {
                    value = aValue;
                }
                else if(IdcDateTime.class.isAssignableFrom(typeClass)) {
                    try {
                        // values starting with $ are kept as raw strings
                        if (aValue != null && !aValue.startsWith("$", 0)) {
                            // A string that cannot be parsed leaves value null.
                            value = DateTimeFactory.newDateTime(aValue);
                        }
                        else {
                            value = aValue;
                        }
                    }
                    catch (ParseException pe) {
                        // don't set the value
                    }
                }
                else if(IdcDate.class.isAssignableFrom(typeClass)) {
                    try {
                        // values starting with $ are kept as raw strings
                        if (aValue != null && !aValue.startsWith("$", 0)) {
                            value = DateTimeFactory.newDate(aValue);
                        }
                        else {
                            value = aValue;
                        }
                    }
                    catch (ParseException pe) {
                        // don't set the value
                    }
                }
                else if(Timestamp.class.isAssignableFrom(typeClass)) {
                    // The text must be in JDBC timestamp escape format, or
                    // IllegalArgumentException is thrown.
                    value = Timestamp.valueOf(aValue);
                }
                else if(Entity.class.isAssignableFrom(typeClass)) {
                    value = ReferenceDataCacheC.getInstance().getEntityByGuid(aValue,typeClass);
                }
                else if(Tenor.class.isAssignableFrom(typeClass)) {
                    tenor = new Tenor(aValue);
                }
                else if(java.util.List.class.isAssignableFrom(typeClass)) {
                    ((java.util.List) stringList.getValue()).add(aValue);
                }
                else if(Serializable.class.isAssignableFrom(typeClass)) {
                    // cannot recover serialized object from string
                }
            } catch (ClassNotFoundException cnfe) {
                // could not recover object from string
            }
            // it is not an entity ref
            this.isEntityRef = false;
        }
    }

    public String getObjectValue() {
        // An entity reference is not stored as text, so it returns null here and is reached
        // through getEntityRefObject instead.
        if (isEntityRef) {
            return null;
       }  if(value!=null) {
            if(value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof Boolean ||
                        value instanceof Character || value instanceof String || value instanceof IdcDate ||
                        value instanceof IdcDateTime || value instanceof Timestamp) {
                return value.toString();
            } else if(value instanceof Entity) {
                return ((Entity)value).getGUID();
            } else return null;
        } else if(tenor!=null) return tenor.toString();
        else if(currencyPair!=null) return currencyPair.toString();
        else if(amountOfInstrument!=null) return amountOfInstrument.toString();
        else if(blobValue!=null) return "BLOB";
        return null;
    }

    public Object getEntityRefObject() {
        if (isEntityRef) {
            return getValue();
        }
        return null;
    }

    public void setEntityRefObject(Object entityRefObj) {
        // Sets the flag before storing the value. setValue does not touch the flag, so it stays
        // set until setObjectValue clears it.
        this.isEntityRef = true;
        setValue(entityRefObj);
    }


    // List related aggregation methods
    public void setStringList(java.util.List list)
    {
        // Replaces the holder's contents with the caller's own list, without copying it.
        stringList.setValue(list);
    }

    public java.util.List getStringList()
    {
        return (List) stringList.getValue();
    }

    public void setOwned(boolean aFlag) {
        isOwned = aFlag;
    }

    public boolean isOwned() {
        return isOwned;
    }

    public void postClone(DescriptorEvent event) {
        super.postClone(event);

        // An entity value is replaced by the copy registered in an active unit of work, so edits
        // made through the clone reach that unit. Any failure is logged and not rethrown.
        if (getValueForAggregate() instanceof Entity) {
            try {
                UnitOfWork uow = (UnitOfWork) event.getSession();
                this.setValue(uow.isActive()?uow.registerObject(getValueForAggregate()):getValueForAggregate());
            }
            catch(Exception e) {
                log.error("CustomField: postClone() on " + this + " raised exception " + e, e);
            }
        }

        try {
            // A new object, with ID 0, remembers the object it was cloned from so that setKey can
            // later replace a placeholder key on it.
            if(getObjectID() == 0) {
                if(log.isDebugEnabled()) {
                    log.debug("CustomField postClone: object          : " + event.getObject());
                    if(event.getObject() != null)
                        log.debug("CustomField postClone: object name     : " + ((CustomField)event.getObject()).getKey());
                    log.debug("CustomField postClone: original object : " + event.getOriginalObject());
                }
                this.originalObject = (CustomField)event.getOriginalObject();
                if(log.isDebugEnabled() && event.getOriginalObject() != null)
                    log.debug("CustomField postClone: object name     : " + ((CustomField)event.getOriginalObject()).getKey());
            } else {
                log.debug("CustomField postClone: skip for existing object");
            }
        } catch(Exception e) {
            log.error("CustomField: postClone() on " + this + " raised exception 3 " + e, e);
        }
    }

    public void postMerge(DescriptorEvent event) {
       super.postMerge(event);

       // After a merge, the working-copy entity is swapped back for its original version. If no
       // original is found, the value is kept and a debug line is logged.
       if (getValueForAggregate() instanceof Entity) {
           Entity entity = (Entity) getValueForAggregate();
           try {
               UnitOfWork uow = (UnitOfWork) event.getSession();
               Object orig = uow.getOriginalVersionOfObject(entity);
               if (orig != null) {
                   this.setValue(orig);
               }
               else {
                   log.debug("CustomField: postMerge() cannot find original version of " + getValueForAggregate() + " #" + getValueForAggregate().hashCode());
               }
           }
           catch (Exception e) {
               log.error("CustomField: postMerge() on " + this + " raised exception " + e, e);
           }
       }
   }
   public void preDelete(DescriptorEvent event) {
       // Only an owned field deletes its referenced entity together with itself.
       if (isOwned() && getValueForAggregate() instanceof Entity) {
           Entity entity = (Entity) getValueForAggregate();
           try {
               UnitOfWork uow = (UnitOfWork) event.getSession();
               uow.deleteObject(entity);
           }
           catch (Exception e) {
               log.error("CustomField: postMerge() on " + this + " raised exception " + e, e);
           }
       }
   }
    /***************************************************************************
     * Get a text representation of object.
     **************************************************************************/
    public String toString()
    {
        StringBuilder builder = new StringBuilder(100).append(getClass().getName());
        builder.append('.');
        Namespace ns = this.getNamespace();
        if (ns != null) {
            builder.append(ns.getShortName());
        }
        else {
            builder.append("MAIN");
        }
        builder.append('.');
        builder.append(this.getObjectID());
        builder.append('#');
        builder.append(hashCode());
        builder.append("[Key:");
        builder.append(key);
        builder.append(", value:");
        builder.append(value);
        builder.append("]");
        return builder.toString();
    }

}
