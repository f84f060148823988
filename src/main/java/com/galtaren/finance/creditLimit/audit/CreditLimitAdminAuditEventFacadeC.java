/*
 * Presents a generic audit event as a credit limit admin audit record by storing each domain value
 * in one of the event's numbered slots: entity1 to entity9, dateTimeArg1, doubleArg1 to
 * doubleArg13 and stringArg1 to stringArg18. Each getter and setter reads or writes exactly one
 * slot through getAuditEvent(), so the facade keeps no values of its own, and two accessors on the
 * same slot see each other's writes. At class load the static block fills three tables shared by
 * every instance: the ordered message properties, a parallel list of formats, and a map from
 * facade field names to slot names. getMessageKey builds the message key from the event's
 * component, action and type and caches it, and getDescription edits the inherited description
 * text.
 */
package com.galtaren.finance.creditLimit.audit;

import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.currency.Currency;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <code>CreditLimitAdminAuditEventFacadeC</code> provides a facade for interacting 
 * with the details of a single Credit Limit Admin Audit Event in the application.
 */
public class CreditLimitAdminAuditEventFacadeC extends AuditEventFacadeC implements CreditLimitAdminAuditEventFacade
{
   /**
    * Fields available for arguments message.
    * The message properties must be configured..
    * They should be in the order that they appear in the messages.
    * i.e. the first messageProperty will be used to extract the first {0} argument
    */
   protected static ArrayList<String> properties = new ArrayList<String>(25);

   /**
    * Formats associated with each message property.
    */
   protected static ArrayList<String> formats = new ArrayList<String>(25);

   /**
    * All facades have a mapping of one of their "generic" fields to another field they want to display.
    */
   protected static HashMap<String,String> fieldMappings = new HashMap<String,String>(25);

   protected static Log log = LogFactory.getLog(CreditLimitAdminAuditEventFacadeC.class);


   /**
    * Each properties.add is followed by exactly one formats.add, so formats.get(i) pairs with
    * properties.get(i). Insertion order fixes the argument numbers: dateTime is {0}, userShortName
    * {1}, entity1ShortName {2}, entity4ShortName {3}, and the forty entries end with stringArg16
    * at {39}. Inserting an entry in the middle renumbers every later argument, so appending at the
    * end keeps existing message templates valid.
    */
   static
   {
      // just having them map properly and then not add them to the property list
      // will result in them not being added to the description
      // Only place fields in here if want them to appear in description strings.
      properties.add ("dateTime");
      formats.add (null);

      properties.add ("userShortName");
      formats.add (null);

      properties.add ("entity1ShortName");
      formats.add (null);
      // Keys are facade field names and values are slot property names; entity1 is also the slot
      // used by getCreditProviderOrganization and setCreditProviderOrganization.
      fieldMappings.put ("creditProviderOrganization", "entity1ShortName");

      properties.add ("entity4ShortName");
      formats.add (null);
      fieldMappings.put ("creditProviderLegalEntity", "entity4ShortName");

      /*
       * entity2 (the credit limit rule set) is not added to the description.
       */

      properties.add ("entity3ShortName");
      formats.add (null);
      fieldMappings.put ("creditCounterpartyOrganization", "entity3ShortName");

      properties.add ("entity5ShortName");
      formats.add (null);
      fieldMappings.put ("creditCounterparty", "entity5ShortName");

      properties.add("entity6ShortName");
      formats.add (null);
      fieldMappings.put ("limitCurrency", "entity6ShortName");

      
      // Unlike the ShortName entries, this names the value by the dotted path entity7.longName,
      // and it is keyed as ExistingNettingMethodology with a capital E.
      properties.add("entity7.longName");
      formats.add (null);
      fieldMappings.put ("ExistingNettingMethodology", "entity7.longName");
      
      properties.add("entity8.longName");
      formats.add (null);
      fieldMappings.put ("newNettingMethodology", "entity8.longName");
      
      properties.add ("dateTimeArg1");
      // Only three entries carry a format: "date" for dateTimeArg1 and "decimal" for the limit
      // amounts doubleArg1 and doubleArg2; every other entry, including the percentages, gets
      // null.
      formats.add ("date");
      fieldMappings.put ("settlementDate", "dateTimeArg1");

      properties.add ("doubleArg1");
      formats.add ("decimal");
      fieldMappings.put ("existingLimitAmount", "doubleArg1");

      properties.add ("doubleArg2");
      formats.add ("decimal");
      fieldMappings.put ("newLimitAmount", "doubleArg2");

      properties.add ("doubleArg3");
      formats.add (null);
      // doubleArg3 to doubleArg8 hold existing/new pairs for the notification, warning and
      // suspension percentages, registered as adjacent arguments {12} to {17}.
      fieldMappings.put ("existingNotificationPercentage", "doubleArg3");

      properties.add ("doubleArg4");
      formats.add (null);
      fieldMappings.put ("newNotificationPercentage", "doubleArg4");

      properties.add ("doubleArg5");
      formats.add (null);
      fieldMappings.put ("existingWarningPercentage", "doubleArg5");

      properties.add ("doubleArg6");
      formats.add (null);
      fieldMappings.put ("newWarningPercentage", "doubleArg6");

      properties.add ("doubleArg7");
      formats.add (null);
      fieldMappings.put ("existingSuspensionPercentage", "doubleArg7");
      
      properties.add ("doubleArg8");
      formats.add (null);
      fieldMappings.put ("newSuspensionPercentage", "doubleArg8");

      properties.add ("doubleArg9");
      formats.add (null);
      fieldMappings.put ("UtilizationPercentage", "doubleArg9");

      properties.add ("stringArg1");
      formats.add (null);
      fieldMappings.put ("existingEmailAddress", "stringArg1");

      properties.add ("stringArg2");
      formats.add (null);
      fieldMappings.put ("newEmailAddress", "stringArg2");

      // stringArg6 is added before stringArg3 and stringArg4, so it is argument {21} and the
      // sender email slots are {22} and {23}; argument numbers follow insertion order, not slot
      // numbers.
      properties.add ("stringArg6");
      formats.add (null);
      fieldMappings.put ("creditCounterpartyShortName", "stringArg6");

      properties.add ("stringArg3");
      formats.add (null);
      fieldMappings.put ("existingSenderEmailAddress", "stringArg3");

      properties.add ("stringArg4");
      formats.add (null);
      fieldMappings.put ("newSenderEmailAddress", "stringArg4");

      // holds the existing limit currency so that both the existing
      // and new limit amounts can be shown
      properties.add ("entity9ShortName");
      formats.add (null);
      fieldMappings.put ("existingLmitCurrency", "entity9ShortName");

      properties.add ("doubleArg10");
      formats.add (null);
      fieldMappings.put ("existingDailyExposureHorizon", "doubleArg10");
      
      properties.add ("doubleArg11");
      formats.add (null);
      fieldMappings.put ("newDailyExposureHorizon", "doubleArg11");
      

      properties.add ("stringArg5");
      formats.add (null);
      fieldMappings.put ("TradeDescription", "stringArg5");

      properties.add ("doubleArg12");
      formats.add (null);
      fieldMappings.put ("existingLeverageFactor", "doubleArg12");
      
      properties.add ("doubleArg13");
      formats.add (null);
      fieldMappings.put ("newLeverageFactor", "doubleArg13");
      
      properties.add ("stringArg7");
      formats.add(null);
      fieldMappings.put("existingMaximumTenor", "stringArg7");
      
      properties.add ("stringArg8");
      formats.add (null);
      fieldMappings.put ("newMaximumTenor", "stringArg8");
      
      properties.add ("stringArg9");
      formats.add(null);
      fieldMappings.put("existingMarginTemplate", "stringArg9");
      
      properties.add ("stringArg10");
      formats.add (null);
      fieldMappings.put ("newMarginTemplate", "stringArg10");
      
      properties.add ("stringArg11");
      formats.add(null);
      fieldMappings.put("existingMinimumTenor", "stringArg11");
      
      properties.add ("stringArg12");
      formats.add (null);
      fieldMappings.put ("newMinimumTenor", "stringArg12");
      
      properties.add ("stringArg13");
      formats.add (null);
      fieldMappings.put ("existingCreditStatus", "stringArg13");
      
      properties.add ("stringArg14");
      formats.add (null);
      fieldMappings.put ("newCreditStatus", "stringArg14");
      
      properties.add ("stringArg15");
      formats.add (null);
      fieldMappings.put ("existingCurrencyPairExemption", "stringArg15");
      
      // stringArg17 and stringArg18, used by the tenor profile accessors, have no entry in either
      // table.
      properties.add ("stringArg16");
      formats.add (null);
      fieldMappings.put ("newCurrencyPairExemption", "stringArg16");
   }


   /**
    * Same fixed bundle base name for every event, whatever its component, action or type.
    */
   public String getResourceBundleName()
   {
      return "com.galtaren.finance.creditLimit.audit.CreditAuditMessages";
   }


   /**
    * Get the description string for the audit event based on its message key.
    * Occurrences of "null" in the description are replaced with "N/A".
    * @param rb               The resource bundle to use to get message
    * @param user             The user in whose time zone the message should be displayed
    * @param locale           The locale in which to display the object
    * @return formatted description for the audit event.
    */
   public String getDescription ( ResourceBundle rb, User user, Locale locale )
   {
      String message = super.getDescription(rb, user, locale);
      // replaceAll treats "null" as a regular expression with no special characters, so every
      // occurrence is replaced, including one inside a longer word; "limit null to 500" becomes
      // "limit N/A to 500". If the superclass returns null, this line throws NullPointerException.
      message = message.replaceAll("null", "N/A");
      return message;
   }


   public String getMessageKey()
   {
         // The key is computed once and then reused, so changing the event's component, action or
         // type after the first call does not change the returned key.
         if (msgKey == null)
         {
            // The key is derived from the component, the action and, when present, the type
            // of the audit event.
            StringBuilder msgKeyBuffer = new StringBuilder(100);
            msgKeyBuffer.append("AUDIT_");
            msgKeyBuffer.append(getAuditEvent ().getComponent ());
            msgKeyBuffer.append('_');
            msgKeyBuffer.append(getAuditEvent ().getAction ());

            // The type and its separator are added only for a non-null, non-empty type. For
            // component CREDIT, action UPDATE and type LIMIT the key is AUDIT_CREDIT_UPDATE_LIMIT;
            // with a null or "" type it is AUDIT_CREDIT_UPDATE, with no trailing underscore. A
            // null component or action is appended by StringBuilder as the text "null".
            if (getAuditEvent().getType ()!=null &&
                    getAuditEvent().getType ().length ()>0)
            {
               msgKeyBuffer.append('_');
               msgKeyBuffer.append(getAuditEvent().getType ());
            }

            msgKey = msgKeyBuffer.toString();
         }

         return msgKey;
   }


   // QUERY PROPERTIES

    public Organization getCreditProviderOrganization()
    {
        // Each typed getter casts the raw slot value, so a slot holding another type throws
        // ClassCastException, while an empty slot returns null.
        return (Organization)getAuditEvent().getEntity1();
    }

    public void setCreditProviderOrganization (Organization creditProviderOrg)
    {
        getAuditEvent ().setEntity1 (creditProviderOrg);
    }

    public CreditLimitRuleSet getCreditLimitRuleSet()
    {
        // entity2 has neither a message property nor a field mapping, so the rule set never
        // becomes a description argument.
        return (CreditLimitRuleSet)getAuditEvent().getEntity2();
    }

    public void setCreditLimitRuleSet (CreditLimitRuleSet clrs)
    {
        getAuditEvent().setEntity2 (clrs);
    }

    public Organization getCreditCounterpartyOrganization()
    {
        return (Organization)getAuditEvent().getEntity3();
    }

    public void setCreditCounterpartyOrganization (Organization creditCptyOrg)
    {
        getAuditEvent().setEntity3 (creditCptyOrg);
    }
    
    
    public LegalEntity getCreditProviderLegalEntity()
    {
        return (LegalEntity)getAuditEvent().getEntity4();
    }

    public void setCreditProviderLegalEntity (LegalEntity creditProviderLe)
    {
        getAuditEvent().setEntity4 (creditProviderLe);
    }

    public TradingParty getCreditCounterparty()
    {
        return (TradingParty)getAuditEvent().getEntity5();
    }

    public void setCreditCounterparty (TradingParty creditCpty)
    {
        getAuditEvent().setEntity5 (creditCpty);
    }

    public Currency getLimitCurrency()
    {
        // The new limit currency is in entity6, argument {6}, and the existing one in entity9,
        // argument {24}, so an event can show the two limit amounts each in its own currency.
        return (Currency)getAuditEvent().getEntity6();
    }

    public void setLimitCurrency (Currency ccy)
    {
        getAuditEvent().setEntity6 (ccy);
    }

    public Currency getExistingLimitCurrency()
    {
        return (Currency)getAuditEvent().getEntity9();
    }

    public void setExistingLimitCurrency (Currency ccy)
    {
        getAuditEvent().setEntity9 (ccy);
    }
    
    
    /**
     * Both netting methodologies are stored as CreditUtilizationCalculator objects, entity7 and
     * entity8; the message properties refer to their longName as arguments {7} and {8}.
     */
    public CreditUtilizationCalculator getExistingNettingMethodology()
    {
        return (CreditUtilizationCalculator)getAuditEvent().getEntity7();
    }

    public void setExistingNettingMethodology (CreditUtilizationCalculator calc)
    {
        getAuditEvent().setEntity7 (calc);
    }
    
    public CreditUtilizationCalculator getNewNettingMethodology()
    {
        return (CreditUtilizationCalculator)getAuditEvent().getEntity8();
    }

    public void setNewNettingMethodology (CreditUtilizationCalculator calc)
    {
        getAuditEvent().setEntity8 (calc);
    }

    public IdcDate getSettlementDate()
    {
        // Only the date part of the stored date-time is returned, and an empty slot gives null
        // instead of an exception.
        IdcDateTime dateTime = getAuditEvent ().getDateTimeArg1 ();
        return dateTime != null ? dateTime.getDate () : null;
    }

    public void setSettlementDate (IdcDate date)
    {
        // A null date clears the slot rather than calling toIdcDateTime on null, so null written
        // here reads back as null.
        getAuditEvent ().setDateTimeArg1 (date != null ? date.toIdcDateTime () : null);
    }

    public Double getExistingLimitAmount()
    {
        // doubleArg1 and doubleArg2 are the two "decimal"-formatted slots, arguments {10} and
        // {11}.
        return getAuditEvent ().getDoubleArg1 ();
    }

    public void setExistingLimitAmount (Double amt)
    {
        getAuditEvent ().setDoubleArg1 (amt);
    }

    public Double getNewLimitAmount()
    {
        return getAuditEvent ().getDoubleArg2 ();
    }

    public void setNewLimitAmount (Double amt)
    {
        getAuditEvent ().setDoubleArg2 (amt);
    }

    public Double getExistingNotificationPercentage()
    {
        return getAuditEvent ().getDoubleArg3 ();
    }

    public void setExistingNotificationPercentage (Double percent)
    {
        getAuditEvent ().setDoubleArg3 (percent);
    }

    public Double getNewNotificationPercentage()
    {
        return getAuditEvent ().getDoubleArg4 ();
    }

    public void setNewNotificationPercentage (Double percent)
    {
        getAuditEvent ().setDoubleArg4 (percent);
    }

    public Double getExistingWarningPercentage()
    {
        return getAuditEvent ().getDoubleArg5 ();
    }

    public void setExistingWarningPercentage (Double percent)
    {
        getAuditEvent ().setDoubleArg5 (percent);
    }
    
    public Double getNewWarningPercentage()
    {
        return getAuditEvent ().getDoubleArg6 ();
    }

    public void setNewWarningPercentage (Double percent)
    {
        getAuditEvent ().setDoubleArg6 (percent);
    }

    public Double getExistingSuspensionPercentage()
    {
        return getAuditEvent ().getDoubleArg7 ();
    }
    
    public void setExistingSuspensionPercentage (Double percent)
    {
        getAuditEvent ().setDoubleArg7 (percent);
    }

    public Double getNewSuspensionPercentage()
    {
        return getAuditEvent ().getDoubleArg8 ();
    }
    
    public void setNewSuspensionPercentage (Double percent)
    {
        getAuditEvent ().setDoubleArg8 (percent);
    }
    
    public Double getUtilizationPercentage ()
    {
        // Registered under the key UtilizationPercentage, capitalised, as argument {18}.
        return getAuditEvent ().getDoubleArg9 ();
    }

    public void setUtilizationPercentage (Double percent)
    {
        getAuditEvent ().setDoubleArg9 (percent);
    }

    public String getExistingEmailAddress()
    {
        return getAuditEvent ().getStringArg1 ();
    }

    public void setExistingEmailAddress (String email)
    {
        getAuditEvent ().setStringArg1 (email);
    }

    public String getNewEmailAddress()
    {
        return getAuditEvent ().getStringArg2 ();
    }

    public void setNewEmailAddress (String email)
    {
        getAuditEvent ().setStringArg2 (email);
    }

    public String getExistingSenderEmailAddress()
    {
        return getAuditEvent ().getStringArg3 ();
    }

    public void setExistingSenderEmailAddress (String email)
    {
        getAuditEvent ().setStringArg3 (email);
    }

    public String getNewSenderEmailAddress()
    {
        return getAuditEvent ().getStringArg4 ();
    }

    public void setNewSenderEmailAddress (String email)
    {
        getAuditEvent ().setStringArg4 (email);
    }

    /**
     * These horizon accessors take and return primitive double, unlike the Double accessors around
     * them, so a caller cannot pass null through them; the slots are arguments {25} and {26}.
     */
    public double getExistingDailyExposureHorizon()
    {
        return getAuditEvent ().getDoubleArg10();
    }
    

    public void setExistingDailyExposureHorizon(double horizon)
    {
        getAuditEvent ().setDoubleArg10(horizon);
    }
    

    public double getNewDailyExposureHorizon()
    {
        return getAuditEvent().getDoubleArg11 ();
    }
    

    public void setNewDailyExposureHorizon(double horizon)
    {
        getAuditEvent().setDoubleArg11 (horizon);
    }
    
    public String getTradeDescription()
    {
        return getAuditEvent().getStringArg5 ();
    }
    

    public void setTradeDescription(String tradeDescription)
    {
        getAuditEvent().setStringArg5 (tradeDescription);
    }
    

    /**
     * Reads stringArg3, the same slot as getExistingSenderEmailAddress, and the new level shares
     * stringArg4 with getNewSenderEmailAddress; an event holds only one of the two meanings, and
     * the field mappings name these slots as sender email addresses.
     */
    public String getExistingCreditExposureLevel()
    {
        return getAuditEvent().getStringArg3 ();
    }
    

    public void setExistingCreditExposureLevel(String exposure)
    {
        getAuditEvent().setStringArg3 (exposure);
    }

    public String getNewCreditExposureLevel()
    {
        return getAuditEvent().getStringArg4();
    }


    public void setNewCreditExposureLevel(String exposure)
    {
        getAuditEvent().setStringArg4(exposure);
    }

    /**
     * Reads stringArg5, which is also the trade description slot mapped to argument {27}, so
     * setting an action level overwrites a trade description and the reverse.
     */
    public String getActionLevel()
    {
        return getAuditEvent().getStringArg5 ();
    }
    

    public void setActionLevel(String action)
    {
        getAuditEvent().setStringArg5 (action);
    }

    public String getCreditCounterpartyShortName()
    {
        return getAuditEvent().getStringArg6 ();
    }

    public void setCreditCounterpartyShortName(String cptyName)
    {
        getAuditEvent().setStringArg6 (cptyName);
    }
    
    /**
     * Margin templates use stringArg9 and stringArg10, arguments {32} and {33}.
     */
    public String getExistingMarginTemplate()
    {
        return getAuditEvent().getStringArg9 ();
    }
    
   
    public void setExistingMarginTemplate(String template)
    {
        getAuditEvent().setStringArg9(template);
    }

    public String getNewMarginTemplate()
    {
        return getAuditEvent().getStringArg10 ();
    }
    

    public void setNewMarginTemplate(String template)
    {
        getAuditEvent().setStringArg10 (template);
    }
    
    public Double getExistingLeverageFactor()
    {
        // Leverage factors use doubleArg12 and doubleArg13, arguments {28} and {29}.
        return getAuditEvent ().getDoubleArg12 ();
    }
    

    public void setExistingLeverageFactor (Double factor)
    {
        getAuditEvent ().setDoubleArg12 (factor);
    }

    public Double getNewLeverageFactor()
    {
        return getAuditEvent ().getDoubleArg13 ();
    }
    
    public void setNewLeverageFactor (Double factor)
    {
        getAuditEvent ().setDoubleArg13 (factor);
    }

    
    public String getExistingMaximumTenor()
    {
        // Maximum tenors use stringArg7 and stringArg8, arguments {30} and {31}.
        return getAuditEvent ().getStringArg7 ();
    }
    
    public void setExistingMaximumTenor (String maxTenor)
    {
        getAuditEvent ().setStringArg7 (maxTenor);
    }
    
    public String getNewMaximumTenor()
    {
        return getAuditEvent ().getStringArg8 ();
    }
    
   
    public void setNewMaximumTenor (String maxTenor)
    {
        getAuditEvent ().setStringArg8 (maxTenor);
    }    
    
    
    public String getExistingMinimumTenor()
    {
        // Minimum tenors use stringArg11 and stringArg12, arguments {34} and {35}.
        return getAuditEvent ().getStringArg11 ();
    }
    
    
    public void setExistingMinimumTenor (String minTenor)
    {
        getAuditEvent ().setStringArg11 (minTenor);
    }
    
    public String getNewMinimumTenor()
    {
        return getAuditEvent ().getStringArg12 ();
    }
    
   
    public void setNewMinimumTenor (String minTenor)
    {
        getAuditEvent ().setStringArg12 (minTenor);
    }
    
    public String getExistingCreditStatus()
    {
        // Credit statuses use stringArg13 and stringArg14, arguments {36} and {37}.
        return getAuditEvent ().getStringArg13 ();
    }
    
    public void setExistingCreditStatus (String existingCreditStatus)
    {
        getAuditEvent ().setStringArg13 (existingCreditStatus);
    }
    
    public String getNewCreditStatus()
    {
        return getAuditEvent ().getStringArg14 ();
    }
    
    public void setNewCreditStatus (String newCreditStatus)
    {
        getAuditEvent ().setStringArg14 (newCreditStatus);
    }
    
    /**
     * The user argument is not consulted; every instance returns the same static list object, so a
     * caller that modifies it changes the formats for all events.
     */
    public ArrayList getFormats (User user)
    {
        return formats;
    }
    

    /**
     * Returns the shared static list, not a copy, in the argument order set by the static block.
     */
    public ArrayList getMessageProperties ()
    {
        return properties;
    }


    /**
     * Returns the shared static map, where for example newLimitAmount maps to doubleArg2, the slot
     * that getNewLimitAmount reads.
     */
    public HashMap getFieldMappings()
    {
        return fieldMappings;
    }


    /**
     * The existing and new currency pair group exemptions use stringArg15 and stringArg16, mapped
     * as existingCurrencyPairExemption and newCurrencyPairExemption, arguments {38} and {39}.
     */
    @Override
    public String getExistingCurrencyPairGroupExemption()
    {
        return getAuditEvent().getStringArg15 ();
    }

    @Override
    public void setExistingCurrencyPairGroupExemption(String currencyPairExemption)
    {
        getAuditEvent().setStringArg15 (currencyPairExemption);
    }

    /**
     * Reads stringArg16, the slot written by setNewCurrencyPairGroupExemption.
     */
    @Override
    public String getNewCurrencyPairExemption()
    {
        return getAuditEvent().getStringArg16 ();
    }

    @Override
    public void setNewCurrencyPairGroupExemption(String currencyPairExemption)
    {
        getAuditEvent().setStringArg16 (currencyPairExemption);
    }

    @Override
    public String getExistingTenorProfile()
    {
        // The tenor profiles use stringArg17 and stringArg18, which have no message argument or
        // field mapping.
        return getAuditEvent ().getStringArg17 ();        
    }

    @Override
    public void setExistingTenorProfile(String tenorProfile)
    {
        getAuditEvent ().setStringArg17 (tenorProfile);
    }

    @Override
    public String getNewTenorProfile()
    {
        return getAuditEvent ().getStringArg18 ();
    }

    @Override
    public void setNewTenorProfile(String tenorProfile)
    {
        getAuditEvent ().setStringArg18 (tenorProfile);
    }
    
}
