package com.galtaren.broker.model;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.user.Organization;

import java.sql.Time;

/**
 * Cut-off timing for TOD and TOM, per currency pair or currency pair group.
 */
public interface TODCutoffTiming extends Entity {

   /**
    * Each timing belongs to one provider org function and is scoped to a user organization.
    */
   public ProviderOrgFunction getProviderOrgFunction();

   public void setProviderOrgFunction( ProviderOrgFunction providerOrgFunction );

   public Time getCutoffTime();

   public void setCutoffTime( Time cutoffTime );

   public Time getCutoffTimeTOM();

   public void setCutoffTimeTOM( Time cutoffTime );

   public void setSortOrder(int sortOrder);

   public int getSortOrder();

   public boolean isEnabled();

   public void setIsEnabled(boolean enabled);

   public boolean isEnabledTOM();

   public void setIsEnabledTOM(boolean enabled);

   /**
    * When a currency pair group is set, it takes precedence over the single currency pair in
    * descriptions.
    */
   public CurrencyPairGroup getCurrencyPairGroup();

   public void setCurrencyPairGroup( CurrencyPairGroup cpGrp );

   public CurrencyPair getCurrencyPair();

   public void setCurrencyPair( CurrencyPair cp ); 

   public Organization getUserOrganization();

   public void setUserOrganization( Organization userOrg );

   /**
    * Any tenor for which isToday() is false, not only TOM, falls back to the TOM flag.
    */
   public boolean isEnabled(com.galtaren.finance.trade.Tenor t);

   /**
    * Any tenor for which isToday() is false reads the TOM cutoff; the result may be null when no
    * time was set.
    */
   public Time getCutoffTime(com.galtaren.finance.trade.Tenor t);

   /**
    * Appends a description of this instance to the string builder.
    *
    * @param sb string builder to update with the description
    */
   public void debugDescriptionOn(StringBuilder sb);
}
