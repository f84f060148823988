package com.galtaren.finance.fx;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.dateGeneration.SettlementDateRuleC;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Settlement rule for FX rate bases. Spot is the latest lagged date across all the basis's
 * business calendars, then moved forward until it is a business day in every calendar at once.
 */
public class FXSettlementDateRuleC extends SettlementDateRuleC
      implements FXSettlementDateRule {
   /**
    * Null means each calendar applies its own default lag through addLagTo(date, false); a value
    * forces this many days on every calendar.
    */
   private Integer settlementDays = null;
   private ValueHolderInterface rollConvention = new ValueHolder();
   private boolean endOfMonthRoll = false;

   /**
    * Transient and created lazily by getModFollowing, so it is rebuilt after deserialisation
    * rather than persisted.
    */
   private transient RollConvention modFollowing;

   public Integer getSettlementDays() {
      return settlementDays;
   }

   public void setSettlementDays(Integer days) {
      this.settlementDays = days;
   }

   public RollConvention getRollConvention() {
      return (RollConvention) rollConvention.getValue();
   }

   public void setRollConvention(RollConvention rc) {
      this.rollConvention.setValue(rc);
   }

   public boolean isEndOfMonthRoll() {
      return endOfMonthRoll;
   }

   public void setEndOfMonthRoll(boolean value) {
      this.endOfMonthRoll = value;
   }

   /**
    * Unless ignoreCurrentTime is set, the trade date is first moved by rb.getNZDTradeDate. With no
    * business calendars, the trade date comes back unchanged and a warning is logged.
    */
   protected IdcDate getSettlementDate(
         IdcDate tradeDate, FXRateBasis rb, boolean ignoreCurrentTime) {
      if (!ignoreCurrentTime) {
         tradeDate = rb.getNZDTradeDate(tradeDate);
      }
      IdcDate settlementDate = tradeDate;
      List bCals = rb.getBusinessCalendars();
      if (bCals.size() == 0) {
         log.warn(new StringBuilder(200).
               append("FSDR.getSettlementDate : No business calendars found for FXRateBasis=").
               append(rb).append(",conv=").append(rb.getFXRateConvention()).toString());
         return settlementDate;
      }
      // Keeps the latest candidate. For example, if one calendar gives the 3rd and another the
      // 4th, the 4th is carried into the loop below.
      for (int i = 0; i < bCals.size(); i++) {
         BusinessCalendar cal = (BusinessCalendar) bCals.get(i);
         IdcDate date;
         if (settlementDays != null) {
            date = cal.businessDateFor(
                  cal.addLagTo(settlementDays.intValue(), tradeDate, false));
         } else {
            date = cal.businessDateFor(cal.addLagTo(tradeDate, false));
         }
         if (date.isLaterThan(settlementDate)) {
            settlementDate = date;
         }
      }

      // we use null for initial value since with today's date as initial value
      // we may have a case where at the end of for loop finalDate remains null
      // since settlementDate is moved
      IdcDate finalDate = null;
      // Repeats until one full pass finds the date is a business day in every calendar. Moving the
      // date for one calendar resets finalDate, because the new date may be a holiday in a
      // calendar that was already checked. The != test compares references, so it ends only after
      // a pass that leaves settlementDate untouched.
      while (settlementDate != finalDate) {
         for (int i = 0; i < bCals.size(); i++) {
            BusinessCalendar cal = (BusinessCalendar) bCals.get(i);
            if (!cal.isBusinessDate(settlementDate)) {
               settlementDate = cal.getNextBusinessDate(settlementDate);
               finalDate = null;
               break;
            } else {
               finalDate = settlementDate;
            }
         }
      }
      return settlementDate;
   }

   /**
    * Same algorithm as getSettlementDate, but it uses the fixing calendars from getFixingCalendars
    * instead of rb's business calendars.
    */
   protected IdcDate getFixingSettlementDate(
         IdcDate tradeDate, FXRateBasis rb, boolean ignoreCurrentTime) {
      if (!ignoreCurrentTime) {
         tradeDate = rb.getNZDTradeDate(tradeDate);
      }
      IdcDate settlementDate = tradeDate;
      Collection<BusinessCalendar> bCals = getFixingCalendars(rb);
      if (bCals.size() == 0) {
         log.warn(new StringBuilder(200).
               append("FSDR.getFixingSettlementDate : No business calendars found for FXRateBasis=").
               append(rb).append(",conv=").append(rb.getFXRateConvention()).toString());
         return settlementDate;
      }
      for (BusinessCalendar cal : bCals) {
         IdcDate date;
         if (settlementDays != null) {
            date = cal.businessDateFor(
                  cal.addLagTo(settlementDays.intValue(), tradeDate, false));
         } else {
            date = cal.businessDateFor(cal.addLagTo(tradeDate, false));
         }
         if (date.isLaterThan(settlementDate)) {
            settlementDate = date;
         }
      }

      // we use null for initial value since with today's date as initial value
      // we may have a case where at the end of for loop finalDate remains null
      // since settlementDate is moved
      IdcDate finalDate = null;
      while (settlementDate != finalDate) {
         for (BusinessCalendar cal : bCals) {
            if (!cal.isBusinessDate(settlementDate)) {
               settlementDate = cal.getNextBusinessDate(settlementDate);
               finalDate = null;
               break;
            } else {
               finalDate = settlementDate;
            }
         }
      }
      return settlementDate;
   }

   /**
    * Always applies getNZDTradeDate, with no ignoreCurrentTime option, then adds term to spot. A
    * null or zero-length term returns spot itself.
    */
   public IdcDate getValueDate(
         FXRateBasis rb, IdcDate tradeDate, DatePeriod term) {
      tradeDate = rb.getNZDTradeDate(tradeDate);
      IdcDate spotDate = getSettlementDate(rb, tradeDate);
      if (term != null && term.getLength() > 0) {
         IdcDate valueDate = spotDate.addDatePeriod(term);

         //
         // If isEndOfMonthRoll is set and the term is in months or years,
         // roll to the end of the month when the spot date's next business
         // day falls in the next calendar month
         //
         HolidayCalendar hc = rb.getHolidayCalendar();
         boolean rollToMonthEnd = false;
         // The length check repeats the outer guard. Only month and year terms take part in the
         // end-of-month roll.
         if (isEndOfMonthRoll()
               && term.getLength() > 0
               && (term.getUnit() == 'M' || term.getUnit() == 'Y')) {
            IdcDate nextDate = hc.getNextBusinessDate(spotDate);
            // Spot is on the last business day of its month, so the forward date is pinned to
            // month end and then rolled modified-following. This keeps it inside that month.
            if (nextDate.getMonth() != spotDate.getMonth()) {
               rollToMonthEnd = true;
            }
         }
         if (rollToMonthEnd) {
            valueDate = valueDate.getLastDateOfMonth();
            valueDate = getModFollowing().rollDate(valueDate, hc);
         } else if (getRollConvention() != null) {
            valueDate = getRollConvention().rollDate(valueDate, hc);
         } else {
            valueDate = hc.getBusinessDate(valueDate);
         }
         return valueDate;
      } else {
         return spotDate;
      }
   }

   public IdcDate getValueDate(FXRateBasis rb, IdcDate tradeDate, Tenor tenor) {
      return getValueDate(rb, tradeDate, tenor, false);
   }

   public IdcDate getValueDate(FXRateBasis rb, IdcDate tradeDate, Tenor tenor,
                               boolean ignoreCurrentTime) {
      if (!ignoreCurrentTime) {
         tradeDate = rb.getNZDTradeDate(tradeDate);
      }

      final HolidayCalendar hc = rb.getHolidayCalendar();
      IdcDate spotDate = null;

      // For tomorrow-style tenors the near date is the next business day of rb's holiday calendar,
      // not the lagged spot date.
      if (tenor.isFarDateIncludesNearDateAsTomorrow()) {
         // tomorrow and spot next dates are reliant on the calendar associated to rb.
         spotDate = hc.getNextBusinessDate(tradeDate);
      } else {
         spotDate = getSettlementDate(tradeDate, rb, ignoreCurrentTime);
      }

      // The tenor is turned into a period relative to spot, so the length may depend on the spot
      // date.
      DatePeriod term = tenor.getDatePeriod(spotDate);
      if (term != null && term.getLength() > 0) {
         IdcDate valueDate = spotDate.addDatePeriod(term);
         //
         // If isEndOfMonthRoll is set and the term is in months or years,
         // roll to the end of the month when the spot date's next business
         // day falls in the next calendar month
         //
         boolean rollToMonthEnd = false;
         if (isEndOfMonthRoll()
               && term.getLength() > 0
               && (term.getUnit() == 'M' || term.getUnit() == 'Y')) {
            IdcDate nextDate = hc.getNextBusinessDate(spotDate);
            if (nextDate.getMonth() != spotDate.getMonth()) {
               rollToMonthEnd = true;
            }
         }
         if (rollToMonthEnd) {
            valueDate = valueDate.getLastDateOfMonth();
            valueDate = getModFollowing().rollDate(valueDate, hc);
         } else if (getRollConvention() != null) {
            valueDate = getRollConvention().rollDate(valueDate, hc);
         } else {
            valueDate = hc.getBusinessDate(valueDate);
         }
         return valueDate;
      } else {
         return spotDate;
      }
   }

   public IdcDate getFixingDate(FXRateBasis rb, IdcDate tradeDate,
                                Tenor tenor) {
      return getFixingDate(rb, tradeDate, tenor, false);
   }

   /**
    * Mirrors getValueDate, but uses rb's fixing holiday calendar and getFixingSettlementDate.
    */
   public IdcDate getFixingDate(FXRateBasis rb, IdcDate tradeDate, Tenor tenor,
                                boolean ignoreCurrentTime) {
      if (!ignoreCurrentTime) {
         tradeDate = rb.getNZDTradeDate(tradeDate);
      }
      final HolidayCalendar hc = rb.getFixingHolidayCalendar();
      IdcDate spotDate = null;

      if (tenor.isFarDateIncludesNearDateAsTomorrow()) {
         // tomorrow and spot next dates are reliant on the calendar associated to rb.
         spotDate = hc.getNextBusinessDate(tradeDate);
      } else {
         spotDate = getFixingSettlementDate(tradeDate, rb, ignoreCurrentTime);
      }

      DatePeriod term = tenor.getDatePeriod(spotDate);
      if (term != null && term.getLength() > 0) {
         IdcDate valueDate = spotDate.addDatePeriod(term);
         //
         // If isEndOfMonthRoll is set and the term is in months or years,
         // roll to the end of the month when the spot date's next business
         // day falls in the next calendar month
         //
         boolean rollToMonthEnd = false;
         if (isEndOfMonthRoll()
               && term.getLength() > 0
               && (term.getUnit() == 'M' || term.getUnit() == 'Y')) {
            IdcDate nextDate = hc.getNextBusinessDate(spotDate);
            if (nextDate.getMonth() != spotDate.getMonth()) {
               rollToMonthEnd = true;
            }
         }
         if (rollToMonthEnd) {
            valueDate = valueDate.getLastDateOfMonth();
            valueDate = getModFollowing().rollDate(valueDate, hc);
         } else if (getRollConvention() != null) {
            valueDate = getRollConvention().rollDate(valueDate, hc);
         } else {
            valueDate = hc.getBusinessDate(valueDate);
         }
         return valueDate;
      } else {
         return spotDate;
      }
   }

   protected IdcDate getFXLegSettlementDate(FXLeg fxLeg, IdcDate tradeDate) {
      return getValueDate(fxLeg.getFXPayment().getFXRate().getFXRateBasis(),
            tradeDate, fxLeg.getFXPayment().getTenor());
   }

   /**
    * Payment events settle on the trade date itself, with no lag or calendar adjustment.
    */
   protected IdcDate getPaymentEventSettlementDate(
         PaymentEvent paymentEvent, IdcDate tradeDate) {
      return tradeDate;
   }

   /**
    * Dispatches on the runtime type. Any other type, including null, returns null.
    */
   public IdcDate getSettlementDate(Object object, IdcDate tradeDate) {
      if (object instanceof FXLeg) {
         return getFXLegSettlementDate((FXLeg) object, tradeDate);
      } else if (object instanceof PaymentEvent) {
         return getPaymentEventSettlementDate((PaymentEvent) object, tradeDate);
      } else if (object instanceof FXRate) {
         return getSettlementDate(
               tradeDate, ((FXRate) object).getFXRateBasis(), false);
      } else if (object instanceof FXRateBasis) {
         return getSettlementDate(
               tradeDate, (FXRateBasis) object, false);
      }
      return null;
   }

   /**
    * True only if aDate is a business day in every business calendar of rb. An empty calendar list
    * gives true.
    */
   public boolean isValueDate(IdcDate aDate, FXRateBasis rb) {
      List bCals = rb.getBusinessCalendars();
      boolean isBusinessDate = true;
      for (int i = 0; i < bCals.size(); i++) {
         BusinessCalendar cal = (BusinessCalendar) bCals.get(i);
         if (!cal.isBusinessDate(aDate)) {
            isBusinessDate = false;
            break;
         }
      }
      return isBusinessDate;
   }

   /**
    * Returns true if, according to a fxRateBasis's fixing calendar,
    * date is a business date, otherwise returns false.
    * if fixingCalendar is not declared  in fxRateBasis, the
    * method defaults back to the isValueDate method.
    */
   public boolean isFixingDate(IdcDate date, FXRateBasis rb) {
      FXBusinessCalendar fixingBusCal = rb.getFixingBusinessCalendar();
      return (fixingBusCal != null) ? fixingBusCal.isBusinessDate(date)
            : isValueDate(date, rb);
   }

   private RollConvention getModFollowing() {
      if (modFollowing == null) {
         modFollowing = DateGenerationFactory.newModifiedFollowingRollConvention();
      }
      return modFollowing;
   }

   /**
    * For given value date, get fixing date by going through all the business
    * calendars and looking for last date before the given date. This might be
    * different for different calendars.
    * @param rateBasis Rate basis for which fixing date should be calculated
    * @param valueDate value date for which the fixing date is looked up
    * @return the earliest fixing date over all the calendars
    */
   public IdcDate getFixingDate(FXRateBasis rateBasis, IdcDate valueDate) {
      // For each calendar, starts one business day after valueDate and steps back. It finds the
      // latest date whose lagged settlement does not pass valueDate, so if valueDate is itself a
      // business day it is tried first. The earliest result across calendars is kept.
      Collection<BusinessCalendar> businessCals = getFixingCalendars(rateBasis);
      IdcDate fixingDate = null;
      for (BusinessCalendar cal : businessCals) {
         IdcDate valDate = cal.getNextBusinessDate(valueDate);
         IdcDate date;
         do {
            valDate = cal.getPrevBusinessDate(valDate);
            if (settlementDays != null) {
               date = cal.businessDateFor(
                       cal.addLagTo(settlementDays.intValue(), valDate, false));
            } else {
               date = cal.businessDateFor(cal.addLagTo(valDate, false));
            }
         } while (date.isLaterThan(valueDate));
         // A null fixingDate means no calendar has been seen yet. With no fixing calendars the
         // method returns null.
         if (null == fixingDate || valDate.isEarlierThan(fixingDate)) {
            fixingDate = valDate;
         }
      }
      // we use null for initial value since with today's date as initial value
      // we may have a case where at the end of for loop finalDate remains null
      // since fixingDate is moved
      IdcDate finalDate = null;
      // Moves backward until the date is a business day in every fixing calendar, restarting the
      // pass after each move, the same way as in getSettlementDate.
      while (fixingDate != finalDate) {
         for (BusinessCalendar cal : businessCals) {
            if (!cal.isBusinessDate(fixingDate)) {
               fixingDate = cal.getPrevBusinessDate(fixingDate);
               finalDate = null;
               break;
            } else {
               finalDate = fixingDate;
            }
         }
      }
        return fixingDate;
   }

   /**
    * Uses the fixing business calendar only if it has holiday calendars. Otherwise it falls back
    * to rb's business calendars and logs a warning when the fixing calendar exists but has none.
    */
   private Collection<BusinessCalendar> getFixingCalendars(
           FXRateBasis rb) {
      Collection<BusinessCalendar> businessCals =
              new ArrayList<BusinessCalendar>(3);
      FXBusinessCalendar fixingBusCal = rb.getFixingBusinessCalendar();
      if (fixingBusCal != null) {
         Collection fixingHolCals = fixingBusCal.getHolidayCalendars();
         if (fixingHolCals != null && !fixingHolCals.isEmpty()) {
            businessCals.add(rb.getFixingBusinessCalendar());
         } else {
            log.warn(new StringBuilder(200).
                    append("FSDR.getFixingCalendars : No holiday calendars are associated with fixing business calendar for FXRateBasis=").
                    append(rb).append(",conv=").append(rb.getFXRateConvention()).toString());
            businessCals.addAll(rb.getBusinessCalendars());
         }
      } else {
         businessCals.addAll(rb.getBusinessCalendars());
      }
      return businessCals;
   }
}
