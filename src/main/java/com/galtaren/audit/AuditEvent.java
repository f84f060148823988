package com.galtaren.audit;

import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>Title:AuditEvent</p>
 * <p>Description: Defines an AuditEvent interface. An AuditEvent would capture
 * information defining an event.
 * </p>
 * @see Entity
 */

public interface AuditEvent extends Entity {


    /***********************  Dynamic Facade Name  ***********************/
    /**
     * Gets the Facade Name. This is the name of the audit event facade class to be returned.
     *
     * @return a String
     * @see AuditEventFacade
     */
    public String getFacadeName();

    /**
     * Sets the Facade Name.
     * <br>
     * @param facadeName the facade class name
     * @see AuditEventFacade
     */
    public void setFacadeName(String facadeName);

    /**
     * Gets the AuditEventFacade.
     *
     * @return an AuditEventFacade
     * @see AuditEventFacade
     */
    public AuditEventFacade getAuditFacade();

    /**
     * Gets the properties defining the AuditEvent.
     *
     * @return an array of Strings
     */
    public String[] getProperties();

    /*********************** Audit Entity (Basic Properties) ***********************/

    /**
     * Gets the Date Time for the AuditEvent.
     *
     * @return an IdcDateTime
     */
    public IdcDateTime getDateTime();

    /**
     * Sets the Date Time for the AuditEvent.
     *
     * @param date an IdcDateTime
     */
    public void setDateTime(IdcDateTime date);

    /**
     * Gets the Component for the AuditEvent.
     *
     * @return a String
     */
    public String getComponent();

    /**
     * Sets the Component for the AuditEvent.
     *
     * @param component a String
     */
    public void setComponent(String component);

    /**
     * Gets the Action for the AuditEvent.
     *
     * @return a String
     */
    public String getAction();

    /**
     * Sets the Action for the AuditEvent.
     *
     * @param action a String
     */
    public void setAction(String action);

    /**
     * Gets the Type for the AuditEvent.
     *
     * @return a String
     */
    public String getType();

    /**
     * Sets the Type for the AuditEvent.
     *
     * @param type a String
     */
    public void setType(String type);


    /***********************  Description  ***********************/

    /**
     * Gets the default description.
     *
     * @return a String
     * @throws MissingResourceException
     */
    public String getDescription()
            throws MissingResourceException;

    /**
     * Gets description translated to the User's locale.
     *
     * @param user A User
     * @return a String
     * @throws MissingResourceException
     */
    public String getDescription(User user)
            throws MissingResourceException;

    /**
     * Gets the description translated to the passed in locale.
     *
     * @param locale A Locale.
     * @return a String
     * @throws MissingResourceException
     */
    public String getDescription(Locale locale)
            throws MissingResourceException;

    /**
     * Gets the description using the specified resource bundle and,
     * if possible, translated to the User's locale.
     *
     * @param resourceBundleName A String.
     * @param user A User.
     * @param locale A Locale.
     * @return a String.
     * @throws MissingResourceException
     */
    public String getDescription(String resourceBundleName, User user, Locale locale)
            throws MissingResourceException;

    /**
     * Gets the description using the given map of formats for date fields
     * and decimal fields.<br>
     * <br>
     * Translates the value using the specified resource bundle and,  if possible,
     * to the User's locale.
     *
     * @param resourceBundleName A String.
     * @param user A User.
     * @param locale A Locale.
     * @param formats A Map.
     * @return a String.
     * @throws MissingResourceException
     */
    public String getDescription(String resourceBundleName, User user, Locale locale, Map formats)
            throws MissingResourceException;

    /**
     * Gets the description using the given resource bundle and,  if possible,
     * translated to the User's locale.
     *
     * @param resourceBundle A ResourceBundle.
     * @param user A User.
     * @param locale A Locale.
     * @return a String
     * @throws MissingResourceException
     */
    public String getDescription(ResourceBundle resourceBundle, User user, Locale locale)
            throws MissingResourceException;

    /**
     * Gets the description using the given resource bundle and map for formats,
     * and, if possible, translates it to the User's locale.
     *
     * @param resourceBundle A ResourceBundle.
     * @param user A User
     * @param locale A Locale.
     * @param formats A Map.
     * @return a String
     * @throws MissingResourceException
     */
    public String getDescription(ResourceBundle resourceBundle, User user, Locale locale, Map formats)
            throws MissingResourceException;

    /**
     * Gets the default map used for passing format information to
     * the getDescription() method outside of the facade.
     *
     * @param user A User.
     * @return a Map
     */
    public Map getDefaultFormatsMap(User user);


    /**
     * Gets the array of message args used for formatting the message
     * string.
     *
     * @return an Object[]
     */
    public Object[] getMessageArgs();

    /***********************  User  ***********************/

    public User getUser();

    /**
     * The facade reads event values through bean getters named by its message properties. Renaming
     * any getter in this interface can silently turn a message argument into null.
     */
    public void setUser(User user);

    public Long getUserID();

    public String getUserShortName();

    /***********************  Organization  ***********************/

    public Organization getOrganization();

    public void setOrganization(Organization org);

    public Long getOrganizationID();

    public String getOrganizationShortName();

    /***********************  Namespace  ***********************/

    public Long getNamespaceID();

    public String getNamespaceShortName();

    /***********************  Entity1  ***********************/

    public Entity getEntity1();

    /**
     * Entity1 to Entity10 each expose the entity together with its ID, GUID and short name as
     * separate bean properties, so messages can refer to any of these.
     */
    public void setEntity1(Entity entity1);

    public Long getEntity1ID();

    public String getEntity1GUID();

    public String getEntity1ShortName();

    /***********************  Entity2  ***********************/

    public Entity getEntity2();

    public void setEntity2(Entity entity2);

    public Long getEntity2ID();

    public String getEntity2GUID();

    public String getEntity2ShortName();

    /***********************  Entity3  ***********************/

    public Entity getEntity3();

    public void setEntity3(Entity entity3);

    public Long getEntity3ID();

    public String getEntity3GUID();

    public String getEntity3ShortName();

    /***********************  Entity4  ***********************/

    public Entity getEntity4();

    public void setEntity4(Entity entity4);

    public Long getEntity4ID();

    public String getEntity4GUID();

    public String getEntity4ShortName();

    /***********************  Entity5  ***********************/

    public Entity getEntity5();

    public String getEntity5ShortName();

    public void setEntity5(Entity entity5);

    public Long getEntity5ID();

    public String getEntity5GUID();

    /***********************  Entity6  ***********************/

    public Entity getEntity6();

    public void setEntity6(Entity entity6);

    public Long getEntity6ID();

    public String getEntity6GUID();

    public String getEntity6ShortName();

    /***********************  Entity7  ***********************/

    public Entity getEntity7();

    public void setEntity7(Entity entity7);

    public Long getEntity7ID();

    public String getEntity7GUID();

    public String getEntity7ShortName();

    /***********************  Entity8  ***********************/

    public Entity getEntity8();

    public void setEntity8(Entity entity8);

    public Long getEntity8ID();

    public String getEntity8GUID();

    public String getEntity8ShortName();

    /***********************  Entity9  ***********************/

    public Entity getEntity9();

    public void setEntity9(Entity entity9);

    public Long getEntity9ID();

    public String getEntity9GUID();

    public String getEntity9ShortName();

    /***********************  Entity10  ***********************/

    public Entity getEntity10();

    public void setEntity10(Entity entity10);

    public Long getEntity10ID();

    public String getEntity10GUID();

    public String getEntity10ShortName();

    /*****************  String Arguments for Message Properties  ****************/

    /**
     * @return the value for string message argument 1
     */
    public String getStringArg1();

    /**
     * @param val the value for string message argument 1
     */
    public void setStringArg1(String val);

    /**
     * @return the value for string message argument 2
     */
    public String getStringArg2();

    /**
     * @param val the value for string message argument 2
     */
    public void setStringArg2(String val);

    /**
     * @return the value for string message argument 3
     */
    public String getStringArg3();

    /**
     * @param val the value for string message argument 3
     */
    public void setStringArg3(String val);

    /**
     * @return the value for string message argument 4
     */
    public String getStringArg4();

    /**
     * @param val the value for string message argument 4
     */
    public void setStringArg4(String val);

    /**
     * @return the value for string message argument 5
     */
    public String getStringArg5();

    /**
     * @param val the value for string message argument 5
     */
    public void setStringArg5(String val);

    /**
     * @return the value for string message argument 6
     */
    public String getStringArg6();

    /**
     * @param val the value for string message argument 6
     */
    public void setStringArg6(String val);

    /**
     * @return the value for string message argument 7
     */
    public String getStringArg7();

    /**
     * @param val the value for string message argument 7
     */
    public void setStringArg7(String val);

    /**
     * @return the value for string message argument 8
     */
    public String getStringArg8();

    /**
     * @param val the value for string message argument 8
     */
    public void setStringArg8(String val);

    /**
     * @return the value for string message argument 9
     */
    public String getStringArg9();

    /**
     * @param val the value for string message argument 9
     */
    public void setStringArg9(String val);

    /**
     * @return the value for string message argument 10
     */
    public String getStringArg10();

    /**
     * @param val the value for string message argument 10
     */
    public void setStringArg10(String val);

    /**
     * @return the value for string message argument 11
     */
    public String getStringArg11();

    /**
     * @param val the value for string message argument 11
     */
    public void setStringArg11(String val);

    /**
     * @return the value for string message argument 12
     */
    public String getStringArg12();

    /**
     * @param val the value for string message argument 12
     */
    public void setStringArg12(String val);

    /**
     * @return the value for string message argument 13
     */
    public String getStringArg13();

    /**
     * @param val the value for string message argument 13
     */
    public void setStringArg13(String val);

    /**
     * @return the value for string message argument 14
     */
    public String getStringArg14();

    /**
     * @param val the value for string message argument 14
     */
    public void setStringArg14(String val);

    /**
     * @return the value for string message argument 15
     */
    public String getStringArg15();

    /**
     * @param val the value for string message argument 15
     */
    public void setStringArg15(String val);

    /**
     * @return the value for string message argument 16
     */
    public String getStringArg16();

    /**
     * @param val the value for string message argument 16
     */
    public void setStringArg16(String val);

    /**
     * @return the value for string message argument 17
     */
    public String getStringArg17();

    /**
     * @param val the value for string message argument 17
     */
    public void setStringArg17(String val);

    /**
     * @return the value for string message argument 18
     */
    public String getStringArg18();

    /**
     * @param val the value for string message argument 18
     */
    public void setStringArg18(String val);

    /**
     * @return the value for string message argument 19
     */
    public String getStringArg19();

    /**
     * @param val the value for string message argument 19
     */
    public void setStringArg19(String val);

    /**
     * @return the value for string message argument 20
     */
    public String getStringArg20();

    /**
     * @param val the value for string message argument 20
     */
    public void setStringArg20(String val);

    /***********************  Integer Arguments for Logging (Messages) ****************/

    /**
     * @return an Integer
     */
    public Integer getIntegerArg1();

    /**
     * @param val the Integer value for argument 1
     */
    public void setIntegerArg1(Integer val);

    /**
     * @param val the int value for argument 1
     */
    public void setIntegerArg1(int val);

    /**
     * @return an Integer
     */
    public Integer getIntegerArg2();

    /**
     * @param val the Integer value for argument 2
     */
    public void setIntegerArg2(Integer val);

    /**
     * @param val the int value for argument 2
     */
    public void setIntegerArg2(int val);

    /**
     * @return an Integer
     */
    public Integer getIntegerArg3();

    /**
     * @param val the Integer value for argument 3
     */
    public void setIntegerArg3(Integer val);

    /**
     * @param val the int value for argument 3
     */
    public void setIntegerArg3(int val);

    /**
     * @return an Integer
     */
    public Integer getIntegerArg4();

    /**
     * @param val the Integer value for argument 4
     */
    public void setIntegerArg4(Integer val);

    /**
     * @param val the int value for argument 4
     */
    public void setIntegerArg4(int val);

    /**
     * @return an Integer
     */
    public Integer getIntegerArg5();

    /**
     * @param val the Integer value for argument 5
     */
    public void setIntegerArg5(Integer val);

    /**
     * @param val the int value for argument 5
     */
    public void setIntegerArg5(int val);

    /***********************  Decimal Arguments for Logging (Messages) ****************/

    /**
     * @return a Double
     */
    public Double getDoubleArg1();

    /**
     * @param val the Double value for argument 1
     */
    public void setDoubleArg1(Double val);

    /**
     * @param val the double value for argument 1
     */
    public void setDoubleArg1(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg2();

    /**
     * @param val the Double value for argument 2
     */
    public void setDoubleArg2(Double val);

    /**
     * @param val the double value for argument 2
     */
    public void setDoubleArg2(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg3();

    /**
     * @param val the Double value for argument 3
     */
    public void setDoubleArg3(Double val);

    /**
     * @param val the double value for argument 3
     */
    public void setDoubleArg3(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg4();

    /**
     * @param val the Double value for argument 4
     */
    public void setDoubleArg4(Double val);

    /**
     * @param val the double value for argument 4
     */
    public void setDoubleArg4(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg5();

    /**
     * @param val the Double value for argument 5
     */
    public void setDoubleArg5(Double val);

    /**
     * @param val the double value for argument 5
     */
    public void setDoubleArg5(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg6();

    /**
     * @param val the Double value for argument 6
     */
    public void setDoubleArg6(Double val);

    /**
     * @param val the double value for argument 6
     */
    public void setDoubleArg6(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg7();

    /**
     * @param val the Double value for argument 7
     */
    public void setDoubleArg7(Double val);

    /**
     * @param val the double value for argument 7
     */
    public void setDoubleArg7(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg8();

    /**
     * @param val the Double value for argument 8
     */
    public void setDoubleArg8(Double val);

    /**
     * @param val the double value for argument 8
     */
    public void setDoubleArg8(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg9();

    /**
     * @param val the Double value for argument 9
     */
    public void setDoubleArg9(Double val);

    /**
     * @param val the double value for argument 9
     */
    public void setDoubleArg9(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg10();

    /**
     * @param val the Double value for argument 10
     */
    public void setDoubleArg10(Double val);

    /**
     * @param val the double value for argument 10
     */
    public void setDoubleArg10(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg11();

    /**
     * @param val the Double value for argument 11
     */
    public void setDoubleArg11(Double val);

    /**
     * @param val the double value for argument 11
     */
    public void setDoubleArg11(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg12();

    /**
     * @param val the Double value for argument 12
     */
    public void setDoubleArg12(Double val);

    /**
     * @param val the double value for argument 12
     */
    public void setDoubleArg12(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg13();

    /**
     * @param val the Double value for argument 13
     */
    public void setDoubleArg13(Double val);

    /**
     * @param val the double value for argument 13
     */
    public void setDoubleArg13(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg14();

    /**
     * @param val the Double value for argument 14
     */
    public void setDoubleArg14(Double val);

    /**
     * @param val the double value for argument 14
     */
    public void setDoubleArg14(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg15();

    /**
     * @param val the Double value for argument 15
     */
    public void setDoubleArg15(Double val);

    /**
     * @param val the double value for argument 15
     */
    public void setDoubleArg15(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg16();

    /**
     * @param val the Double value for argument 16
     */
    public void setDoubleArg16(Double val);

    /**
     * @param val the double value for argument 16
     */
    public void setDoubleArg16(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg17();

    /**
     * @param val the Double value for argument 17
     */
    public void setDoubleArg17(Double val);

    /**
     * @param val the double value for argument 17
     */
    public void setDoubleArg17(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg18();

    /**
     * @param val the Double value for argument 18
     */
    public void setDoubleArg18(Double val);

    /**
     * @param val the double value for argument 18
     */
    public void setDoubleArg18(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg19();

    /**
     * @param val the Double value for argument 19
     */
    public void setDoubleArg19(Double val);

    /**
     * @param val the double value for argument 19
     */
    public void setDoubleArg19(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg20();

    /**
     * @param val the Double value for argument 20
     */
    public void setDoubleArg20(Double val);

    /**
     * @param val the double value for argument 20
     */
    public void setDoubleArg20(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg21();

    /**
     * @param val the Double value for argument 21
     */
    public void setDoubleArg21(Double val);

    /**
     * @param val the double value for argument 21
     */
    public void setDoubleArg21(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg22();

    /**
     * @param val the Double value for argument 22
     */
    public void setDoubleArg22(Double val);

    /**
     * @param val the double value for argument 22
     */
    public void setDoubleArg22(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg23();

    /**
     * @param val the Double value for argument 23
     */
    public void setDoubleArg23(Double val);

    /**
     * @param val the double value for argument 23
     */
    public void setDoubleArg23(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg24();

    /**
     * @param val the Double value for argument 24
     */
    public void setDoubleArg24(Double val);

    /**
     * @param val the double value for argument 24
     */
    public void setDoubleArg24(double val);

    /**
     * @return a Double
     */
    public Double getDoubleArg25();

    /**
     * @param val the Double value for argument 25
     */
    public void setDoubleArg25(Double val);

    /**
     * @param val the double value for argument 25
     */
    public void setDoubleArg25(double val);

    /*****************  IdcDateTime Arguments for Message Properties  ****************/

    /**
     * @return the value for date time message argument 1
     */
    public IdcDateTime getDateTimeArg1();

    /**
     * @param val the value for date time message argument 1
     */
    public void setDateTimeArg1(IdcDateTime val);

    /**
     * @return the value for date time message argument 2
     */
    public IdcDateTime getDateTimeArg2();

    /**
     * @param val the value for date time message argument 2
     */
    public void setDateTimeArg2(IdcDateTime val);

    /**
     * @return the value for date time message argument 3
     */
    public IdcDateTime getDateTimeArg3();

    /**
     * @param val the value for date time message argument 3
     */
    public void setDateTimeArg3(IdcDateTime val);

    /**
     * @return the value for date time message argument 4
     */
    public IdcDateTime getDateTimeArg4();

    /**
     * @param val the value for date time message argument 4
     */
    public void setDateTimeArg4(IdcDateTime val);

    /**
     * @return the value for date time message argument 5
     */
    public IdcDateTime getDateTimeArg5();

    /**
     * @param val the value for date time message argument 5
     */
    public void setDateTimeArg5(IdcDateTime val);

    /*****************  Date Arguments for Message Properties  ****************/

    /**
     * @return the value for date message argument 1
     */
    public Date getDateArg1();

    /**
     * @param val the value for date message argument 1
     */
    public void setDateArg1(Date val);

    /**
     * @return the value for date message argument 2
     */
    public Date getDateArg2();

    /**
     * @param val the value for date message argument 2
     */
    public void setDateArg2(Date val);

    /**
     * @return the value for date message argument 3
     */
    public Date getDateArg3();

    /**
     * @param val the value for date message argument 3
     */
    public void setDateArg3(Date val);

    /**
     * @return the value for date message argument 4
     */
    public Date getDateArg4();

    /**
     * @param val the value for date message argument 4
     */
    public void setDateArg4(Date val);

    /**
     * @return the value for date message argument 5
     */
    public Date getDateArg5();

    /**
     * @param val the value for date message argument 5
     */
    public void setDateArg5(Date val);
}
