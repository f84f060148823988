/*
 * Stores one persisted TOD/TOM cut-off entry. It holds a provider org function, a user
 * organization and a currency pair group in EclipseLink value holders, and a currency pair as a
 * plain field. It also keeps separate enable flags and cut-off times for TOD and TOM, plus a sort
 * order. The tenor-keyed lookups use the TOD fields when the tenor reports isToday and the TOM
 * fields otherwise. compareTo orders entries by sort order, and debugDescriptionOn writes every
 * field out for logging.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairC;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.EntityC;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.user.Organization;

import java.sql.Time;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persistent implementation for {@link TODCutoffTiming}
 *
 */
public class TODCutoffTimingC extends EntityC implements TODCutoffTiming, Comparable<TODCutoffTiming> {

   /**
    * Related entities are kept in value holders so the persistence layer can load them lazily;
    * each getter unwraps the holder with getValue and casts the result.
    */
   private ValueHolderInterface providerOrgFunction = new ValueHolder();

   private ValueHolderInterface userOrg = new ValueHolder();
   private ValueHolderInterface cpGroup = new ValueHolder();
   /**
    * Unlike the other references, the pair starts as a new CurrencyPairC rather than null, so
    * getCurrencyPair returns non-null until null is set explicitly.
    */
   private CurrencyPair cp = new CurrencyPairC();
   private boolean isEnabled;
   /**
    * A null cut-off time is printed as 00:00:00 by debugDescriptionOn.
    */
   private Time cutoffTime = null;

   private boolean isEnabledTOM;
   private Time cutoffTimeTOM = null;

   private int sortOrder = 0;

   public ProviderOrgFunction getProviderOrgFunction() {
      return (ProviderOrgFunction) providerOrgFunction.getValue();
   }

   public void setProviderOrgFunction( ProviderOrgFunction providerOrgFunction ) {
      this.providerOrgFunction.setValue(providerOrgFunction);
   }

   public Time getCutoffTime() {
      return cutoffTime;
   }

   public void setCutoffTime( Time cutoffTime ) {
      this.cutoffTime = cutoffTime;
   }

   public Time getCutoffTimeTOM() {
      return cutoffTimeTOM;
   }

   public void setCutoffTimeTOM( Time cutoffTime ) {
      this.cutoffTimeTOM = cutoffTime;
   }

   public void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
   }

   public int getSortOrder() {
      return sortOrder;
   }

   /**
    * The natural order that an organization's set of timings keeps: by sort order, as TierC's.
    */
   public int compareTo(TODCutoffTiming anotherTiming) {
      // When sort orders are equal, the hash code difference breaks the tie so that distinct
      // timings usually still compare as unequal in a sorted set; for example, sort orders 2 and 5
      // give -3.
      if (this.getSortOrder() == anotherTiming.getSortOrder())
         return this.hashCode() - anotherTiming.hashCode();
      else
         return this.getSortOrder() - anotherTiming.getSortOrder();
   }

   public boolean isEnabled() {
      return isEnabled;
   }

   public void setIsEnabled(boolean isEnabled) {
      this.isEnabled = isEnabled;
   }

   public boolean isEnabledTOM() {
      return isEnabledTOM;
   }

   public void setIsEnabledTOM(boolean isEnabled) {
      isEnabledTOM = isEnabled;
   }

   public CurrencyPairGroup getCurrencyPairGroup() {
      return (CurrencyPairGroup) cpGroup.getValue();
   }

   public void setCurrencyPairGroup( CurrencyPairGroup cpGrp ) {
      cpGroup.setValue(cpGrp);
   }

   public CurrencyPair getCurrencyPair() {
      return cp;
   }

   public void setCurrencyPair( CurrencyPair cp ) {
      this.cp = cp;
   }

   public Organization getUserOrganization() {
      return (Organization) userOrg.getValue();
   }

   public void setUserOrganization( Organization userOrg ) {
      this.userOrg.setValue(userOrg);
   }

   /**
    * Any tenor that is not today, such as TOM, selects the TOM flag; passing a null tenor throws a
    * NullPointerException.
    */
   public boolean isEnabled(com.galtaren.finance.trade.Tenor t) {
      return t.isToday() ? isEnabled() : isEnabledTOM();
   }

   public Time getCutoffTime(com.galtaren.finance.trade.Tenor t) {
      return t.isToday() ? getCutoffTime() : getCutoffTimeTOM();
   }

   public void debugDescriptionOn(StringBuilder sb) {
      sb.append(this);
      sb.append("[");

      sb.append(sortOrder).append(", ");
      sb.append(getProviderOrgFunction()).append(", ");
      sb.append(getUserOrganization()).append(", ");
      // When a group is set, the group's name and its member pairs are printed and the single
      // currency pair is skipped.
      if (getCurrencyPairGroup() == null) {
         sb.append(getCurrencyPair() != null ? getCurrencyPair().getName() : "null").append(", ");
      } else {
         sb.append(getCurrencyPairGroup().getName()).append(": ").append("[");
         boolean isFirst = true;
         // isFirst suppresses the separator before the first pair, which gives output such as
         // "name: [p1, p2], ".
         for (CurrencyPair cp : (Collection<CurrencyPair>) getCurrencyPairGroup().getCurrencyPairs()) {
            if (!isFirst)
               sb.append(", ");
            sb.append(cp.getName());
            isFirst = false;
         }
         sb.append("], ");
      }
      sb.append(isEnabled ?"on" :"off").append(", ");
      sb.append(cutoffTime != null ? cutoffTime.toString() : "00:00:00").append(", ");
      sb.append(isEnabledTOM ?"on" :"off").append(", ");
      sb.append(cutoffTimeTOM != null ?cutoffTimeTOM.toString() : "00:00:00");

      sb.append("]");
   }

}
