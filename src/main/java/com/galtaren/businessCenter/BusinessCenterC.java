package com.galtaren.businessCenter;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;

import java.sql.Time;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation class to represent a BusinessCenter. A BusinessCenter
 * represents a place where
 * transactions occur. that place has an official residing culture which
 * dictates some critical parameters such as calendar, holiday dates, trading
 * time schedule, official exchange... etc.
 */
public class BusinessCenterC extends NamedEntityC implements BusinessCenter {
    private ValueHolderInterface fxRateConvention = null;
    private ValueHolderInterface headOfficeCurrency, localCurrency, reportingCurrency;
    private ValueHolderInterface businessCenterClassification;
    private ValueHolderInterface organization;
    private BusinessCalendar businessCalendar;
    private boolean rollAfterMidnight = false;
    private Long rollTime;
    private Long openingTime, closingTime;
    private String timeZoneID;
    private String country;
    private String variant;
    private String language;
    /**
     * Derived from timeZoneID and not persisted; resetTransients clears it and getTimeZone
     * rebuilds it lazily.
     */
    private transient TimeZone timeZone;
    /**
     * Derived from language, country and variant and not persisted; rebuilt lazily by getLocale.
     */
    private transient Locale locale;

    /**
     * BusinessCenterC constructor
     */
    public BusinessCenterC() {
        super();

        // Every new center starts with its own calendar, so getBusinessCalendar is non-null unless
        // setBusinessCalendar is given null.
        businessCalendar = BusinessCalendarFactory.newBusinessCalendar();
        businessCenterClassification = new ValueHolder();
        fxRateConvention = new ValueHolder();
        headOfficeCurrency = new ValueHolder();
        localCurrency = new ValueHolder();
        reportingCurrency = new ValueHolder();
        // Default zone, so getTimeZone works before any zone is set.
        timeZoneID = "GMT";
        organization = new ValueHolder();
    }

    /**
     * The resetTransients method will reset the attributes of the BusinessCenter
     * and BusinessCalendar that are transient. 
     * Transient attributes are those not persisted in the database and 
     * require some initialization after an instance is read from the database.
     */
    public void resetTransients() {
        super.resetTransients();

        // Clearing the cached zone and locale forces them to be rebuilt from the persisted ID and
        // locale strings.
        timeZone = null;
        locale = null;
        if (businessCalendar != null){
            businessCalendar.resetTransients();
        }
    }

    /**
     * Returns the timeZoneID for this businessCenter. Never returns <code>null</code>.
     * 
     * @return String
     */
    public String getTimeZoneID() {
        return timeZoneID;
    }

    /**
     * Set the timeZoneID for this businessCenter to the one specified.
     * 
     * @param id
     *            String
     */
    public void setTimeZoneID(String id) {
        timeZoneID = id;
        // Keeps the cached zone in step with the ID; TimeZone.getTimeZone returns GMT for an
        // unknown ID, while timeZoneID keeps the value passed in.
        timeZone = TimeZone.getTimeZone(id);
    }

    /**
     * Returns the timeZone for this businessCenter. Never returns <code>null</code>.
     * 
     * @return TimeZone
     */
    public TimeZone getTimeZone() {
        if (timeZone == null) {
            timeZone = TimeZone.getTimeZone(timeZoneID);
        }

        return timeZone;
    }

    /**
     * Set the timeZone for this businessCenter to the one specified.
     * 
     * @param tz
     *            java.util.TimeZone
     */
    public void setTimeZone(TimeZone tz) {
        timeZone = tz;
        // A null zone throws here before the ID is touched, though timeZone has already been set
        // to null.
        timeZoneID = tz.getID();
    }

    /**
     * Returns the current rolltime of this business center, or
     * <code>null</code> if none is set. The information returned by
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
    public Time getRollTime() {
        if (rollTime != null){
            // A new Time is returned each call, so callers cannot change the stored millis.
            return new Time(rollTime.longValue());
        }
        
        return null;
    }

    /**
     * Returns the business center's roll time derived from the roll time
     * {@link #getRollTime }
     * of this business center on the given aDate.
     * 
     * @return java.sql.Time
     * @param aDate
     *            IdcDate
     */
    public Time getRollTime(IdcDate aDate) {
        return getTimeOnDate(getRollTime(), aDate);
    }

    /**
     * Sets the roll time for this business center
     * {@link #getRollTime }
     * to the one specified.
     * 
     * @param newRollTime
     *            java.sql.Time
     */
    public void setRollTime(Time newRollTime) {
        // A null roll time throws NullPointerException; there is no way to clear it once set.
        rollTime = new Long(newRollTime.getTime());
    }

    /**
     * Returns the business calendar for this business calendar. Never returns
     * <code>null</code> .
     * 
     * @return BusinessCalendar
     */
    public BusinessCalendar getBusinessCalendar() {
        return businessCalendar;
    }

    /**
     * Returns the business center classification.
     * 
     * @return BusinessCenterClassification
     */
    public BusinessCenterClassification getBusinessCenterClassification() {
        return (BusinessCenterClassification) businessCenterClassification.getValue();
    }

    /**
     * Returns the current local physical date and time of the businessCenter.
     * Does NOT
     * use the roll time. Never returns <code>null</code> .
     * 
     * @return IdcDateTime
     */
    public IdcDateTime getCurrentDateTime() {
        return DateTimeFactory.newDateTime(getTimeZone());
    }

    /**
     * Returns the current local physical date of the businessCenter. Does NOT
     * use the roll time. Never returns <code>null</code> .
     * 
     * @return IdcDate
     */
    public IdcDate getCurrentDate() {
        return getCurrentDateTime().getDate();
    }

    /**
     * Returns the date havinf the current rolledDate of the businessCenter.
     * Will not return <code>null</code> .
     * 
     * @return IdcDate
     */
    public IdcDate getCurrentRolledDate() {
        // The clock is read once, so date and time come from the same instant.
        IdcDateTime dt = getCurrentDateTime();
        IdcDate date = dt.getDate();

        java.sql.Time timeAtLocation = dt.getTime();
        // getRollTime(date) must be non-null here; with no roll time set, compareTo throws
        // NullPointerException.
        boolean isTimeBefore = timeAtLocation.compareTo(getRollTime(date)) < 0;

        // E.g. roll 17:00, not after midnight: at 18:00 on the 5th the rolled date is the 6th;
        // roll 02:00 after midnight: at 01:00 on the 5th it is the 4th.
        if (getRollAfterMidnight()) {
            // roll occurs at midnight.
            if (isTimeBefore) {
                // but the time here is prior to the eod time, so we are on the
                // previous
                // date.
                date = date.previousDate();
            }
        }
        else {
            // roll occurs in the afternoon.
            if (!isTimeBefore) {
                // The time is after the roll time, so we are in the next
                // calendar day.
                date = date.nextDate();
            }
        }

        return date;
    }

    /**
     * Returns the current business date appropriate for making trading
	 * decisions of this business center at the roll date
	 * and time.
	 * 
	 * @return IdcDate
	 */	
	public IdcDate getCurrentBusinessDate() {
        return getCurrentBusinessDate(getCurrentDateTime());
    }
	
  	/**
  	 * Expresses the given instant in this center's time zone.
  	 */
  	public IdcDateTime getLocalDateTime(IdcDateTime dt) {
        return dt.getDateTime(getTimeZone());
    }
	
	/**
	 * Returns the business date for the current rolled date of this business
	 * center. The given date and time is not used.
	 * @return IdcDate
	 * @param dt a date and time
	 */	
	public IdcDate getCurrentBusinessDate(IdcDateTime dt) {

        // The dt argument is ignored; the result always follows the current rolled date.
        return getBusinessCalendar().getBusinessDate(getCurrentRolledDate());
    }
	  
		/**
		 * Returns true if the current date in this businessCenter is a business
		 * day.
		 * 
		 * @return boolean
		 */
   public boolean isBusinessDate() {
        // Uses today's physical date in the center's zone, not the rolled date.
        return this.isBusinessDate(DateTimeFactory.newDate(this.getTimeZone()));
    }


    /**
     * Returns true if the specified date is a business day at this businessCenter.
     * 
     * @param date
     *            IdcDate
     * @return boolean
     */
    public boolean isBusinessDate(IdcDate date) {
        return getBusinessCalendar().isBusinessDate(date);
    }

    /**
     * Returns true if the current date time period in this businessCenter is a
     * business date and time
     * 
     * @return boolean
     */
    public boolean isBusinessDateTime() {
        return this.isBusinessDateTime(DateTimeFactory.newDateTime(this.getTimeZone()));
    }

    /**
     * Returns true if the specified date time is a business date time in this
     * businessCenter.
     * 
     * @param dateTime
     *            IdcDateTime
     * @return boolean
     */
    public boolean isBusinessDateTime(IdcDateTime dateTime) {
        // The instant is converted to the local zone first, so the date and hours checks use local
        // wall-clock time.
        IdcDateTime dt = dateTime.getDateTime(this.getTimeZone());

        if (!getBusinessCalendar().isBusinessDate(dt.getDate())){
            return false;
        }

        Time time = dt.getTime();
        // opening time later than closing time: the business hours span midnight
        if (this.getOpeningTime().compareTo(this.getClosingTime()) > 0) {
            // E.g. open 22:00, close 06:00: 23:00 and 05:00 are inside, 12:00 is outside.
            return time.compareTo(this.getOpeningTime()) >= 0 || time.compareTo(this.getClosingTime()) < 0;
        }

        // Opening time is inclusive and closing time exclusive.
        return time.compareTo(this.getOpeningTime()) >= 0 && time.compareTo(this.getClosingTime()) < 0;
    }

    /**
     * Returns the fx rate quote convention for this business center.
     * 
     * @return FXRateConvention
     */
    public FXRateConvention getFxRateConvention() {
        return (FXRateConvention) fxRateConvention.getValue();
    }

    /**
     * Returns the fx rate quote convention for this business center.
     * 
     * @return FXRateConvention
     */
    public FXRateConvention getFXRateConvention() {
        return (FXRateConvention) fxRateConvention.getValue();
    }

    /**
     * Returns the HeadOfficeCurrency of this businessCenter.
     * 
     * @return Currency
     */
    public Currency getHeadOfficeCurrency() {
        return (Currency) headOfficeCurrency.getValue();
    }

    /**
     * Returns the LocalCurrency of this businessCenter.
     * 
     * @return Currency
     */
    public Currency getLocalCurrency() {
        return (Currency) localCurrency.getValue();
    }

    /**
     * Returns the ReportingCurrency of this businessCenter.
     * 
     * @return Currency
     */
    public Currency getReportingCurrency() {
        return (Currency) reportingCurrency.getValue();
    }

    /**
     * Returns true if the roll has been set after midnight.
     * 
     * @return boolean
     */
    public boolean getRollAfterMidnight() {
        return rollAfterMidnight;
    }

    /**
     * Sets the businessCalendar for this businessCenter to the one specified.
     * 
     * @param newBusinessCalendar
     *            businessCalendar
     */
    public void setBusinessCalendar(BusinessCalendar newBusinessCalendar) {
        businessCalendar = newBusinessCalendar;
    }


    /**
     * Sets the businessCenterClassification for this businessCenter to the one specified.
     * 
     * @param businessCenterClassification
     *            businessCenterClassification
     */
    public void setBusinessCenterClassification(BusinessCenterClassification businessCenterClassification)
            throws BusinessCenterInvalidArgumentException {
        this.businessCenterClassification.setValue(businessCenterClassification);
    }

    /**
     * Sets the fxRateConvention for this businessCenter to the one specified.
     * 
     * @param fxq
     *            FXRateConvention
     */
    public void setFxRateConvention(FXRateConvention fxq) throws BusinessCenterInvalidArgumentException {
        // Both spellings of the setter reject null and write the same holder.
        if (fxq == null){
            throw new BusinessCenterInvalidArgumentException("FX Rate Quote Convention");
        }

        fxRateConvention.setValue(fxq);
    }

    /**
     * Sets the fxRateConvention for this businessCenter to the one specified.
     * 
     * @param fxq
     *            FXRateConvention
     */
    public void setFXRateConvention(FXRateConvention fxq) throws BusinessCenterInvalidArgumentException {
        if (fxq == null){
            throw new BusinessCenterInvalidArgumentException("FX Rate Quote Convention");
        }

        fxRateConvention.setValue(fxq);
    }

    /**
     * Sets the HeadOfficeCurrency for this businessCenter to the Currency to be
     * set.
     * 
     * @param newCurrency
     *            Currency
     */
    public void setHeadOfficeCurrency(Currency newCurrency) throws BusinessCenterInvalidArgumentException {
        if (newCurrency == null){
            throw new BusinessCenterInvalidArgumentException("currency");
        }

        headOfficeCurrency.setValue(newCurrency);
    }

    /**
     * Sets the LocalCurrency for this businessCenter to the Currency to be set.
     * 
     * @param newCurrency
     *            Currency
     */
    public void setLocalCurrency(Currency newCurrency) throws BusinessCenterInvalidArgumentException {
        if (newCurrency == null){
            throw new BusinessCenterInvalidArgumentException("currency");
        }

        localCurrency.setValue(newCurrency);
    }

    /**
     * Sets the ReportingCurrency for this businessCenter to the Currency to be
     * set.
     * 
     * @param newCurrency
     *            Currency
     */
    public void setReportingCurrency(Currency newCurrency) throws BusinessCenterInvalidArgumentException {
        if (newCurrency == null){
            throw new BusinessCenterInvalidArgumentException("currency");
        }

        reportingCurrency.setValue(newCurrency);
    }

    /**
     * Sets the roll time of this business center
     * {@link #getRollTime }
     * to "midnight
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
     * currentDate().nextDate() </td>
     * </tr>
     * <tr>
     * <td>
     * true</td>
     * <td>
     * Before roll time</td>
     * <td>
     * currrentDate().previousDate() </td>
     * </tr>
     * <tr>
     * <td>
     * true</td>
     * <td>
     * After roll time</td>
     * <td>
     * currentDate() </td>
     * </tr>
     * </table>
     * 
     * @param newRollAfterMidnight
     *            if true, the roll time is after midnight in normal calendar
     *            time. If false, then the roll time is before midnight.
     */
    public void setRollAfterMidnight(boolean newRollAfterMidnight) {
        rollAfterMidnight = newRollAfterMidnight;
    }

    /**
     * Returns the language associated with the local of the businessCenter.
     * 
     * @return String
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the langauge associated with the local of the businessCenter.
     * 
     * @param language
     */
    public void setLanguage(String language) {
        this.language = language;
        // Dropping the cached locale and calling getLocale rebuilds it at once from the new field
        // values.
        this.locale = null;
        this.getLocale();
    }

    /**
     * Returns the country associated with the local of the businessCenter.
     * 
     * @return String
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the country associated with the local of the businessCenter.
     * 
     * @param country
     */
    public void setCountry(String country) {
        this.country = country;
        this.locale = null;
        this.getLocale();
    }

    /**
     * Returns the variant associated with the local of the businessCenter.
     * 
     * @return String
     */
    public String getVariant() {
        return variant;
    }

    /**
     * Sets the variant associated with the local of the businessCenter.
     * 
     * @param variant
     */
    public void setVariant(String variant) {
        this.variant = variant;
        this.locale = null;
        this.getLocale();
    }

    /**
     * Returns the local of the businessCenter. Will not return
     * <code>null</code>.
     * 
     * @return Locale
     */
    public Locale getLocale() {
        if (this.locale == null) {
            // An empty or null variant uses the two-argument Locale constructor; a null language or
            // country is treated as empty.
            String lang = language == null ? "" : language;
            String ctry = country == null ? "" : country;
            if (variant == null || variant.length() == 0) {
                locale = new Locale(lang, ctry);
            }
            else {
                locale = new Locale(lang, ctry, variant);
            }
        }

        return locale;
    }

    /**
     * Sets the local of the businessCenter.
     * 
     * @param locale
     */
    public void setLocale(Locale locale) {
        // Keeps the three string fields in step so a later rebuild gives the same locale.
        this.locale = locale;
        this.country = locale.getCountry();
        this.language = locale.getLanguage();
        this.variant = locale.getVariant();
    }

    /**
     * Returns the organization for this businessCenter.
     * 
     * @return Organization
     */
    public Organization getOrganization() {
        return (Organization) organization.getValue();
    }

    /**
     * Sets the organization to the one specified for this businessCenter.
     * 
     * @param org
     *            Organization
     */
    public void setOrganization(Organization org) {
        organization.setValue(org);
    }

    /**
     * Sets the owner; an organization owner also becomes the organization of
     * this businessCenter.
     * 
     * @param newOwner
     *            Entity
     */
    public void setOwner(Entity newOwner) {
        super.setOwner(newOwner);
        // Only an Organization owner is copied to the organization holder; other owners leave it
        // as it was.
        if (newOwner instanceof Organization) {
            setOrganization((Organization) newOwner);
        }
    }

    /**
     * Returns the organization of this businessCenter.
     * 
     * @return Entity
     */
    public Entity getOwner() {
        // Returns the organization, not the owner passed to setOwner, so a non-Organization owner
        // is not returned.
        return getOrganization();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.businessCenter.BusinessCenter#getOpeningTime()
     */
    public Time getOpeningTime() {
        if (openingTime == null) {
            // With no opening time set, the day opens at epoch time 0.
            return new Time(0);
        }

        return new Time(openingTime.longValue());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.businessCenter.BusinessCenter#getOpeningTime(com.galtaren.time.IdcDate)
     */
    public Time getOpeningTime(IdcDate aDate) {
        return getTimeOnDate(getOpeningTime(), aDate);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galtaren.businessCenter.BusinessCenter#setOpeningTime(java.sql.Time)
     */
    public void setOpeningTime(Time time) {
        openingTime = new Long(time.getTime());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.businessCenter.BusinessCenter#getClosingTime()
     */
    public Time getClosingTime() {
        if (closingTime == null) {
            // With no closing time set, closing defaults to 86,400,000 ms, one full day after
            // epoch 0, so the default hours cover the whole day.
            return new Time(86400000);
        }

        return new Time(closingTime.longValue());
    }

    protected Time getTimeOnDate(Time aTime, IdcDate aDate) {
        // Combines the stored time of day with aDate in this center's zone, so the result can
        // differ across daylight-saving changes.
        IdcDateTime dtAtLocation = DateTimeFactory.newDateTime(aDate, aTime, this.getTimeZone());
        Time result = dtAtLocation.getTime();

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.businessCenter.BusinessCenter#getClosingTime(com.galtaren.time.IdcDate)
     */
    public Time getClosingTime(IdcDate aDate) {
        return getTimeOnDate(getClosingTime(), aDate);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galtaren.businessCenter.BusinessCenter#setClosingTime(java.sql.Time)
     */
    public void setClosingTime(Time time) {
        closingTime = new Long(time.getTime());
    }

    /**
     * Returns true if subclass supports the creation of custom fields.
     * 
     * @return true
     */
    protected boolean supportsCustomFieldFeature() {
        return true;
    }

    /**
     * @return the new instance of a custom field.
     */
    public CustomField newCustomField(String aKey, Object aValue) {
        return BusinessCenterFactory.newBusinessCenterCustomField(aKey, aValue);
    }

}
