/*
 * Stores one tenor's spread settings and answers side-spread queries from them.
 * getSideSpreadForIsOneWay reads the pre spreads and getSidePostSpreadForIsOneWay reads the post
 * spreads. Both return zero when no configuration is attached or when its tenor spread type is
 * DISABLED. getSpreadSimple hands out either this object or a proxy over the post values. Because
 * the configuration reference lives in a value holder, both copy paths replace that holder after
 * cloning.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persistent implementation for {@link TenorSpread}.
 *
 */
public class TenorSpreadC extends EntityC implements TenorSpread {

   /**
    * Returns null if cloning fails for any reason, so callers must check the result.
    */
   public TenorSpread dupe() {
      try {
         // clone is shallow, so the copy would share this object's configuration holder;
         // postCloneFrom gives the copy its own holder pointing at the same configuration.
         TenorSpread d = (TenorSpread) clone();
         d.postCloneFrom(this);
         return d;
      } catch (Exception e) {
         return null;
      }
   }

   public void postCloneFrom(TenorSpread ts) {
      // A fresh holder is needed first, because setting the value on the shared holder would also
      // change the source's configuration.
      this.configuration = new ValueHolder();
      this.setConfiguration(ts.getConfiguration());
   }

   private ValueHolderInterface configuration = new ValueHolder();
   private double bidSpread;
   private double offerSpread;
   private double oneWaySpread;
   private double postBidSpread;
   private double postOfferSpread;
   private double postOneWaySpread;
   private Tenor tenor;
   private int sortOrder;

   public Configuration getConfiguration() {
      return (Configuration) configuration.getValue();
   }

   public void setConfiguration(Configuration configuration) {
      this.configuration.setValue(configuration);
   }

   public double getBidSpread() {
      return bidSpread;
   }

   public void setBidSpread(double bidSpread) {
      this.bidSpread = bidSpread;
   }

   public double getOfferSpread() {
      return offerSpread;
   }

   public void setOfferSpread(double offerSpread) {
      this.offerSpread = offerSpread;
   }

   public double getOneWaySpread() {
      return oneWaySpread;
   }

   public void setOneWaySpread(double oneWaySpread) {
      this.oneWaySpread = oneWaySpread;
   }

   public Tenor getTenor() {
      return tenor;
   }

   public void setTenor(Tenor tenor) {
      this.tenor = tenor;
   }

   public int getSortOrder() {
      return sortOrder;
   }

   public void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
   }

   public double getPostBidSpread() {
      return postBidSpread;
   }

   public void setPostBidSpread(double postBidSpread) {
      this.postBidSpread = postBidSpread;
   }

   public double getPostOfferSpread() {
      return postOfferSpread;
   }

   public void setPostOfferSpread(double postOfferSpread) {
      this.postOfferSpread = postOfferSpread;
   }

   public double getPostOneWaySpread() {
      return postOneWaySpread;
   }

   public void setPostOneWaySpread(double postOneWaySpread) {
      this.postOneWaySpread = postOneWaySpread;
   }

   public double getSideSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest) {
      // For example, with the DISABLED type and bidSpread 0.5, every side yields 0. Otherwise, a
      // one-way request returns oneWaySpread whatever isBid is.
      if(getConfiguration() == null) {
         return 0d;
      } else  if (getConfiguration().getTenorSpreadType() == SpreadType.DISABLED) {
         return 0d;
      }

      if (isOneWayRequest)
         return getOneWaySpread();

      return isBid ? getBidSpread() : getOfferSpread();
   }

   public double getSidePostSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest) {
      if(getConfiguration() == null) {
         return 0d;
      } else  if (getConfiguration().getTenorSpreadType() == SpreadType.DISABLED) {
         return 0d;
      }

      if (isOneWayRequest)
         return getPostOneWaySpread();

      return isBid ? getPostBidSpread() : getPostOfferSpread();
   }

   public boolean isSameAs(TenorSpread other) {
      // The tenor is compared by reference and the spreads by exact double equality; configuration
      // and sort order are ignored.
      return getTenor() == other.getTenor() &&
               getBidSpread() == other.getBidSpread() &&
               getOfferSpread() == other.getOfferSpread() &&
               getOneWaySpread() == other.getOneWaySpread() &&
               getPostBidSpread() == other.getPostBidSpread() &&
               getPostOfferSpread() == other.getPostOfferSpread() &&
               getPostOneWaySpread() == other.getPostOneWaySpread();
   }


   /**
    * The argument is cast, so anything that is not a TenorSpread throws a ClassCastException.
    */
   public boolean isSameAs(Object otherTenor) {
      return isSameAs((TenorSpread) otherTenor);
   }

   /**
    * Orders by sort order difference and breaks ties by hash code, the same way as
    * TODCutoffTimingC.
    */
   public int compareTo(TenorSpread other) {
      if (getSortOrder() == other.getSortOrder()) {
         return hashCode() - other.hashCode();
      }
      return getSortOrder() - other.getSortOrder();
   }

   public String toString() {
      return "TenorSpreadC[" +
            tenor + ',' +
            bidSpread + ',' +
            offerSpread + ',' +
            oneWaySpread + ',' +
            postBidSpread + ',' +
            postOfferSpread + ',' +
            postOneWaySpread + ',' +
            sortOrder + ']';
   }

   /**
    * Passing true returns this object so that queries read the pre spreads; passing false wraps it
    * so the same query reads the post spreads.
    */
   public SpreadSimple getSpreadSimple(boolean isPre) {
      return isPre ? this : new TenorPostSpreadProxyC(this);
   }

   public TenorSpreadC persistableCopy() throws CloneNotSupportedException {
      // Unlike dupe, the copy gets an empty holder with no configuration, and resetTransients is
      // then called on it.
      TenorSpreadC c = (TenorSpreadC) super.clone();
      c.configuration = new ValueHolder();
      c.resetTransients();
      return c;
   }

   /**
    * Attaching to a Configuration owner also makes that owner this spread's configuration, which
    * keeps both links consistent; owners of other types leave the configuration unchanged.
    */
   public void setOwner(Entity e) {
      super.setOwner(e);
      if (e instanceof Configuration) {
         setConfiguration((Configuration) e);
      }
   }
}
