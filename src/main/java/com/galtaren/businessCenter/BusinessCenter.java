package com.galtaren.businessCenter;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;

import java.sql.Time;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Interface to represent a BusinessCenter
 * 
 */
public interface BusinessCenter extends NamedEntity {
    /**
     * Returns the business calendar for this business calendar. Never returns
     * <code>null</code> .
     * 
     * @return BusinessCalendar
     */
    public BusinessCalendar getBusinessCalendar();

    /**
     * Returns the business center classification.
     * 
     * @return BusinessCenterClassification
     */
    public BusinessCenterClassification getBusinessCenterClassification();

    /**
     * Returns the current business date appropriate for making trading
     * decisions of this business center at the roll date time.
     * This function always return business date.
     * 
     * @return IdcDate
     */
    public IdcDate getCurrentBusinessDate();

    /**
     * Returns the current business date appropriate for making trading
     * decisions of this business center.
     * 
     * @return IdcDate
     * @param dt
     *            a date and time
     */
    public IdcDate getCurrentBusinessDate(IdcDateTime dt);

    /**
     * Returns the current rolltime of this business center. The information
     * returned by
     * <code>getCurrentRolledDate</code> will be true. If the business center's
     * local time is less than the business center's roll time on the current
     * local calendar day:
     * <ul>
     * <li>getCurrentRolledDate() == IdcDate.currentDate().previousDate() if
     * {@link #getRollAfterMidnight}. </li>
     * <li>getCurrentRolledDate() == IdcDate.currentDate() if not
     * {@link #getRollAfterMidnight} </li>
     * </ul>
     * Otherwise,
     * <ul>
     * <li>getCurrentRolledDate() == IdcDate.currentDate() if
     * {@link #getRollAfterMidnight} </li>
     * <li>getCurrentRolledDate() == IdcDate.currentDate().nextDate() if not
     * {@link #getRollAfterMidnight} </li>
     * </ul>
     * 
     * @return java.sql.Time
     */
    public Time getRollTime();

    /**
     * Returns the business center's roll time derived from the roll time
     * {@link #getRollTime } of this business center on the given aDate.
     * 
     * @return java.sql.Time
     * @param aDate
     *            IdcDate
     */
    public Time getRollTime(IdcDate aDate);

    /**
     * Returns the FX rate quote convention for this business center.
     * 
     * @return FXRateConvention
     */
    public FXRateConvention getFxRateConvention();

    /**
     * Returns the FX rate quote convention for this business center.
     * 
     * @return FXRateConvention
     */
    public FXRateConvention getFXRateConvention();

    /**
     * Returns the HeadOfficeCurrency of this businessCenter.
     * 
     * @return Currency
     */
    public Currency getHeadOfficeCurrency();

    /**
     * Returns the LocalCurrency of this businessCenter.
     * 
     * @return Currency
     */
    public Currency getLocalCurrency();

    /**
     * Returns the ReportingCurrency of this businessCenter.
     * 
     * @return Currency
     */
    public Currency getReportingCurrency();

    /**
     * Returns true if the roll has been set after midnight.
     * 
     * @return boolean
     */
    public boolean getRollAfterMidnight();

    /**
     * Sets the businessCalendar for this businessCenter to the one specified.
     * 
     * @param newBusinessCalendar
     *            businessCalendar
     */
    public void setBusinessCalendar(BusinessCalendar newBusinessCalendar);

    /**
     * Sets the businessCenterClassification for this businessCenter to the one
     * specified.
     * 
     * @param newBusinessCenterClassification
     *            businessCenterClassification
     */
    public void setBusinessCenterClassification(BusinessCenterClassification newBusinessCenterClassification)
            throws BusinessCenterInvalidArgumentException;

    /**
     * Sets the roll time for this business center
     * {@link #getRollTime } to the one specified.
     * 
     * @param newRollTime
     *            java.sql.Time
     */
    public void setRollTime(Time newRollTime);

    /**
     * Sets the fxRateConvention for this businessCenter to the one specified.
     * 
     * @param newFXRateConvention
     *            FXRateConvention
     */
    public void setFxRateConvention(FXRateConvention newFXRateConvention) throws BusinessCenterInvalidArgumentException;

    /**
     * Sets the fxRateConvention for this businessCenter to the one specified.
     * 
     * @param newFXRateConvention
     *            FXRateConvention
     */
    public void setFXRateConvention(FXRateConvention newFXRateConvention) throws BusinessCenterInvalidArgumentException;

    /**
     * Sets the HeadOfficeCurrency for this businessCenter to the Currency to be
     * set.
     * 
     * @param newCurrency
     *            Currency
     */
    public void setHeadOfficeCurrency(Currency newCurrency) throws BusinessCenterInvalidArgumentException;

    /**
     * Sets the LocalCurrency for this businessCenter to the Currency to be set.
     * 
     * @param newCurrency
     *            Currency
     */
    public void setLocalCurrency(Currency newCurrency) throws BusinessCenterInvalidArgumentException;

    /**
     * Sets the ReportingCurrency for this businessCenter to the Currency to be
     * set.
     * 
     * @param newCurrency
     *            Currency
     */
    public void setReportingCurrency(Currency newCurrency) throws BusinessCenterInvalidArgumentException;

    /**
     * Sets the roll time of this business center
     * {@link #getRollTime } to "midnight
     * equals beginning of current business day". Two scenarios are possible:
     * <table border="1">
     * <tr>
     * <td>
     * rollAfterMidnight</td>
     * <td>
     * Current Time</td>
     * <td>
     * Value of getCurrentRolledDate()</td>
     * </tr>
     * <tr>
     * <td>
     * false</td>
     * <td>
     * Before roll time</td>
     * <td>
     * currentDate </td>
     * </tr>
     * <tr>
     * <td>
     * false</td>
     * <td>
     * After roll time</td>
     * <td>
     * NextDate </td>
     * </tr>
     * <tr>
     * <td>
     * true</td>
     * <td>
     * Before roll time</td>
     * <td>
     * previousDate </td>
     * </tr>
     * <tr>
     * <td>
     * true</td>
     * <td>
     * After roll time</td>
     * <td>
     * currentDate </td>
     * </tr>
     * </table>
     * 
     * @param newRollAfterMidnight
     *            if true, the roll time is after midnight in normal calendar
     *            time. If false, then the roll time is before midnight.
     */
    public void setRollAfterMidnight(boolean newRollAfterMidnight);

    /**
     * Returns the timeZone for this businessCenter. Never returns
     * <code>null</code> .
     * 
     * @return TimeZone
     */
    public TimeZone getTimeZone();

    /**
     * Sets the timeZone for this businessCenter to the one specified.
     * 
     * @param newTimeZone
     *            TimeZone
     */
    public void setTimeZone(TimeZone newTimeZone);

    /**
     * Returns the timeZoneID for this businessCenter. Never returns
     * <code>null</code> .
     * 
     * @return String
     */
    public String getTimeZoneID();

    /**
     * Sets the timeZoneID for this businessCenter to the one specified.
     * 
     * @param newTimeZoneID
     *            String
     */
    public void setTimeZoneID(String newTimeZoneID);

    /**
     * Returns the current local physical date of the businessCenter. Does NOT
     * use the roll time. Never returns <code>null</code> .
     * 
     * @return IdcDate
     */
    public IdcDate getCurrentDate();

    /**
     * Returns the date havinf the current rolledDate of the businessCenter.
     * Will not return <code>null</code> .
     * 
     * @return IdcDate
     */
    public IdcDate getCurrentRolledDate();

    /**
     * Returns the current local physical date and time of the businessCenter.
     * Never returns <code>null</code> .
     * 
     * @return IdcDateTime
     */
    public IdcDateTime getCurrentDateTime();

    /**
     * Returns the language associated with the local of the businessCenter.
     * 
     * @return String
     */
    public String getLanguage();

    /**
     * Sets the langauge associated with the local of the businessCenter.
     * 
     * @param language
     */
    public void setLanguage(String language);

    /**
     * Returns the country associated with the local of the businessCenter.
     * 
     * @return String
     */
    public String getCountry();

    /**
     * Sets the country associated with the local of the businessCenter.
     * 
     * @param country
     */
    public void setCountry(String country);

    /**
     * Returns the variant associated with the local of the businessCenter.
     * 
     * @return String
     */
    public String getVariant();

    /**
     * Sets the variant associated with the local of the businessCenter.
     * 
     * @param variant
     */
    public void setVariant(String variant);

    /**
     * Returns the local of the businessCenter. Will not return
     * <code>null</code>.
     * 
     * @return Locale
     */
    public Locale getLocale();

    /**
     * Sets the local of the businessCenter.
     * 
     * @param locale
     */
    public void setLocale(Locale locale);

    /**
     * Returns the organization for this businessCenter.
     * 
     * @return Organization
     */
    public Organization getOrganization();

    /**
     * Sets the organization to the one specified for this businessCenter.
     * 
     * @param newOrganization
     *            Organization
     */
    public void setOrganization(Organization newOrganization);

    /**
     * Returns true if the specified date is a business day at this businessCenter.
     * 
     * @param date
     *            IdcDate
     * @return boolean
     */
    public boolean isBusinessDate(IdcDate date);

    /**
     * Returns true if the current date in this businessCenter is a business day.
     * 
     * @return boolean
     */
    public boolean isBusinessDate();

    /**
     * Returns true if the specified date time is a business date time in this
     * businessCenter.
     * 
     * @param dateTime
     *            IdcDateTime
     * @return boolean
     */
    public boolean isBusinessDateTime(IdcDateTime dateTime);

    /**
     * Returns true if the current date time period in this businessCenter is a
     * business date and time
     * 
     * @return boolean
     */
    public boolean isBusinessDateTime();

    /**
     * Returns the opening time for this business center
     * {@link #getOpeningTime()}.
     * 
     * @return java.sql.Time
     */
    public Time getOpeningTime();

    /**
     * Returns the opening time for this business center
     * {@link #getOpeningTime()} on the given aDate. Will not return
     * <code>null</code> .
     * 
     * @return java.sql.Time
     * @param aDate
     *            IdcDate
     */
    public Time getOpeningTime(IdcDate aDate);

    /**
     * Sets the opening time for this business center
     * {@link #getOpeningTime()}.
     * 
     * @param time
     *            java.sql.Time
     */
    public void setOpeningTime(Time time);

    /**
     * Returns the closing time for this business center
     * {@link #getClosingTime()}.
     * 
     * @return java.sql.Time
     */
    public Time getClosingTime();

    /**
     * Returns the closing time for this business center
     * {@link #getClosingTime()} on the given aDate. Will not return
     * <code>null</code> .
     * 
     * @return java.sql.Time
     * @param aDate
     *            IdcDate
     */
    public Time getClosingTime(IdcDate aDate);

    /**
     * Sets the closing time for this business center
     * {@link #getClosingTime()}.
     * 
     * @param time
     *            java.sql.Time
     */
    public void setClosingTime(Time time);

}
