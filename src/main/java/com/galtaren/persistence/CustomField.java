package com.galtaren.persistence;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.trade.Tenor;

import java.util.List;

/**
 *Interface defining the minimum functionality for a Custom Field defined for extending an associated entity.
 *
 */
public interface CustomField extends Entity {


  //query keys for comparing values of different types
  public static final String INTEGER_QUERY_KEY = "intValue";
  /**
   * These names are the query keys used to compare a custom field's value in the column that
   * matches its type. The value's type decides which key a query must use.
   */
  public static final String LONG_QUERY_KEY = "longValue";
  public static final String DOUBLE_QUERY_KEY = "doubleValue";
  public static final String CHARACTER_QUERY_KEY = "charValue";
  public static final String STRING_QUERY_KEY = "stringValue";
  public static final String IDCDATE_QUERY_KEY = "idcDateValue";
  public static final String IDCDATETIME_QUERY_KEY = "idcDateTimeValue";
  public static final String TIMESTAMP_QUERY_KEY = "timestampValue";
  public static final String ENTITY_CLASS_QUERY_KEY = "classValue";
  public static final String ENTITY_ID_QUERY_KEY = "idValue";


  /**
   * returns the name of the field
   * @return a String key
   */
  public String getKey();

  /**
   * set's the name of the field
   * @param key a String
   */
  public void setKey(String key);

  /**
   * returns the value of the custom field
   * @return an Object containing the custom field value
   */
  public Object getValue();

  /**
   * sets the value of the custom field
   * @param value an Object
   */
  public void setValue(Object value);

  /**
   * getter for integer field type
   * @return an integer object when the field type is integer
   * @throws ClassCastException if the field type is not integer
   */
  public Integer getInteger() throws ClassCastException;

  /**
   * setter for integer field type
   * @param num an integer object
   */
  public void setInteger(Integer num);

  /**
   * getter for long field type
   * @return a long object when the field is of the long type
   * @throws ClassCastException if the field type is not long
   */
  public Long getLong() throws ClassCastException;

  /**
   * setter for long field type
   * @param num a long object
   */
  public void setLong(Long num);

  /**
   * getter for double field type
   * @return a double object when the field is of the double type
   * @throws ClassCastException if the field type is not double
   */
  public Double getDouble() throws ClassCastException;

  /**
   * setter for double field type
   * @param num a double object
   */
  public void setDouble(Double num);

  /**
   * getter for boolean field type
   * @return a boolean object when the field is of the boolean type
   * @throws ClassCastException if the field type is not boolean
   */
  public Boolean getBoolean() throws ClassCastException;

  /**
   * setter for boolean field type
   * @param num a boolean object
   */
  public void setBoolean(Boolean num);

  /**
   * getter for character field type
   * @return a character object when the field is of the character type
   * @throws ClassCastException if the field type is not character
   */
  public Character getChar() throws ClassCastException;

  /**
   * setter for character field type
   * @param num a character object
   */
  public void setChar(Character num);

  /**
   * returns the Entity object that 'owns' this custom field
   * @return the Entity object that owns this custom field
   */
  public Entity getOwner();

  /**
   * Sets the owner of this custom field
   * @param owner the Entity object that owns this custom field
   */
  public void setOwner(Entity owner);

  /**
   * gets the type of the entity owned by this custom field
   * @return the name of the entity type
   */
  public String getObjectType();

  /**
   * sets the type of the entity owned by this custom field
   * @param objectType a String name of the owned entity's type
   */
  public void setObjectType(String objectType);


  /**
   * sets whether this custom field is owned.
   * @param isOwned a boolean flag
   */
  public void setOwned(boolean isOwned);


  /**
   * returns whether this custom field is owned
   * @return a boolean flag
   */
  public boolean isOwned();


  //Set commonly used values on the CustomField instance itself


  /**
   * sets a tenor value on the custom field interface.
   * Only commonly used Values should be queried like this.
   * @param tenor  a Tenor object
   */
  public void setTenor(Tenor tenor);

  /**
   * returns the value of the tenor field if any
   * @return a Tenor object
   */
  public Tenor getTenor();

  /**
   * sets a CurrencyPair value on the custom field interface.
   * Only commonly used Values should be queried like this.
   * @param currencyPair a CurrencyPair object
   */
  public void setCurrencyPair(CurrencyPair currencyPair);

  /**
   * returns the value of the CurrencyPair field if any
   * @return a CurrencyPair object
   */
  public CurrencyPair getCurrencyPair();

  /**
   * sets a AmountOfInstrument value on the custom field interface.
   * Only commonly used Values should be queried like this.
   * @param amountOfInstrument a AmountOfInstrument object
   */
  public void setAmountOfInstrument(AmountOfInstrument amountOfInstrument);

  /**
   * returns the value of the AmountOfInstrument field if any
   * @return a AmountOfInstrument object
   */
  public AmountOfInstrument getAmountOfInstrument();

  /**
   * sets the value of a StringList.
   * Use of this method denotes that the CustomField represents a list of Strings and is NOT a single
   * value consisting of comma delimited Strings  
   * @param list a List containing String objects
   */
  public void setStringList (List list);

  /**
   * returns the value of the StringList field if any
   * @return a List of Strings
   */
  public List getStringList();

}
