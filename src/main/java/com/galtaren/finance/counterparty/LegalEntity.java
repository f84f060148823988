package com.galtaren.finance.counterparty;

import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Contact;
import com.galtaren.user.Organization;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * Counterparty that holds books, trading parties and settlement parties, plus regulatory reporting
 * fields.
 */
public interface LegalEntity extends Counterparty
{
    Collection getTradingParties();

    Collection getBooks();

    void setTradingParties(Collection aTradingPartyCollection);

    void setBooks(Collection someBooks);

    Currency getSettlementCurrency();

    String getDomicileCountry();

    Currency getReportingCurrency();

    String getRiskCountry();

    void setSettlementCurrency(Currency aCurrency);

    void setDomicileCountry(String aCountry);

    void setReportingCurrency(Currency aCurrency);

    void setRiskCountry(String aCountry);

    /**
     * Looks up this entity's trading party for the given organization.
     */
    TradingParty getTradingParty(Organization anOrg);
    
    /**
     * Settlement parties accessor methods
     */
    Collection getSettlementParties();
    
    void setSettlementParties(Collection someSettlementParty);
    
    /**
     * Sets tax id.
     *
     * @param aTaxId the tax id.
     */
    public void setTaxId(int aTaxId);
    
    /**
     * Returns tax id.
     *
     * @return the tax id.
     */
    public int getTaxId();
    
    /**
     * Sets regulatory types.
     *
     * @param aRegType the regulatory types.
     */
    public void setRegType(String aRegType);
    
    /**
     * Returns regulatory types.
     *
     * @return the regulatory types.
     */
    public String getRegType();
    
    /**
     * Sets start date.
     *
     * @param aStartDate the start date.
     */
    public void setStartDate(Timestamp aStartDate);
    
    /**
     * Returns start date.
     *
     * @return the start date.
     */
    public Timestamp getStartDate();
    
    /**
     * Start date converted to an IdcDateTime.
     */
    public IdcDateTime getStartDateTime();
   
    /**
     * Sets default cotnact.
     *
     * @param aContact the default contact.
     */
    public void setDefaultContact(Contact aContact);
    
    /**
     * Returns default cotnact.
     *
     * @return the default contact.
     */
    public Contact getDefaultContact();
    
    /**
     * Sets executing firm Id.
     *
     * @param aExecutingFirmId the executing firm Id.
     */
    public void setExecutingFirmId(String aExecutingFirmId);
    
    /**
     * Returns executing firm Id.
     *
     * @return the executing firm Id.
     */
    public String getExecutingFirmId();
    
    /**
     * Sets jurisdiction.
     *
     * @param aJurisdiction the jurisdiction.
     */
    public void setJurisdiction(String aJurisdiction);
    
    /**
     * Returns jurisdiction.
     *
     * @return the jurisdiction.
     */
    public String getJurisdiction();
    
    /**
     * Sets SDR Download.
     *
     * @param SDRDownload the SDR Download.
     */
    public void setSDRDownload(boolean SDRDownload);
    
    /**
     * Returns SDR Download.
     *
     * @return the SDR Download.
     */
    public boolean isSDRDownload();
}
