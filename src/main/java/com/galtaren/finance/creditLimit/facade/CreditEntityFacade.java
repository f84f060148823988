/*
 * Declares the shared context of a credit facade: the provider organization, the counterparty
 * trading party and its organization, the rule set, the counterparty rule, the single rule and its
 * classification. Each has a getter and a setter, so a parent facade can pass its context to child
 * facades, as the counterparty facade does for its per-type rule facades.
 */
package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.user.Organization;

public interface CreditEntityFacade extends EntityFacade {

    public Organization getCreditProviderOrganization();
    public void setCreditProviderOrganization(Organization org);

    public Organization getCreditCounterpartyOrganization();
    public void setCreditCounterpartyOrganization(Organization org);

     /**
      * In the base implementation, the counterparty organization getter falls back to this
      * counterparty's legal entity organization.
      */
     public TradingParty getCreditCounterparty();
     public void setCreditCounterparty(TradingParty cpty);

     public CreditLimitRuleSet getCreditLimitRuleSet();
     public void setCreditLimitRuleSet(CreditLimitRuleSet clrs);

     public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule();
     public void setCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr);

     public CreditLimitRule getCreditLimitRule();
     public void setCreditLimitRule(CreditLimitRule clr);

     public CreditLimitClassification getCreditLimitClassification();
     public void setCreditLimitClassification(CreditLimitClassification clsf);         
    
}
