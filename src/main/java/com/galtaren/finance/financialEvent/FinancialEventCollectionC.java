/*
 * Keeps a filtered view over a list of financial events and edits the payment schedules of trade
 * legs through that view. Every add, remove, lookup and listing checks the view's condition first.
 * where() returns a narrower view over the same list, so a change made through any view is seen by
 * all views that share it. The editing operations move a payment's end date, merge adjacent
 * payments, split a payment in two, copy one leg's payments onto the other leg with the parties
 * swapped, and reset the principal balance from an interest calculation event. Neighbour lookups
 * sort events of the same class in the same leg by end date and step one place; clones come from
 * the persistence entity factory using the caller's session.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.financialEvent.filter.ObjectCondition;
import com.galtaren.finance.financialEvent.filter.PluggableDateGreaterThanC;
import com.galtaren.finance.financialEvent.filter.PluggableDateGreaterThanOrEqualC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;
import com.galtaren.util.ArbitraryFunction;
import com.galtaren.util.ArbitraryFunctionC;
import com.galtaren.util.PluggableComparatorC;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.sessions.Session;

public class FinancialEventCollectionC implements FinancialEventCollection {

	/**
	 * Shared by reference between this view and every view made by where(); null after the
	 * no-argument constructor.
	 */
	protected ArrayList underlyingEvents;
	/**
	 * Condition that every member of this view must satisfy; where() combines it with further
	 * conditions.
	 */
	protected ObjectCondition condition;
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Orders events by ascending end date and treats equal dates as equal, so the stable
	 * Collections.sort keeps their existing order.
	 */
	private class FinancialEventEndDateComparatorC
	    implements Comparator, Serializable {
		public int compare(Object o1, Object o2) {
			FinancialEvent event1 = (FinancialEvent)o1;
			FinancialEvent event2 = (FinancialEvent)o2;
			IdcDate d1 = event1.getEndDate();
			IdcDate d2 = event2.getEndDate();
			return (d1.equals(d2) ? 0 : (d1.isLaterThan(d2) ? 1 : -1));
		}
	};

	/**
	 * Same ordering as the end-date comparator, but on payment date.
	 */
	private class PaymentEventPaymentDateComparatorC
	    implements Comparator, Serializable {
		public int compare(Object o1, Object o2) {
			PaymentEvent event1 = (PaymentEvent)o1;
			PaymentEvent event2 = (PaymentEvent)o2;
			IdcDate d1 = event1.getPaymentDate();
			IdcDate d2 = event2.getPaymentDate();
			return (d1.equals(d2) ? 0 : (d1.isLaterThan(d2) ? 1 : -1));
		}
	};

	public FinancialEventCollectionC() {}


	/**
	 * The list is stored as given, so events added or removed elsewhere in it show up in this
	 * view.
	 */
	public FinancialEventCollectionC(ArrayList v, ObjectCondition c) {
		underlyingEvents 	= v;
		condition			= c;
	}

	public void addElement(FinancialEvent f) {
		// An event outside this view is rejected before the list is touched.
		if(!condition.isTrueFor(f)) throw new IllegalArgumentException();

		underlyingEvents.add(f);
	}
	/**
	 * Stops at the first rejected event; the events added before it stay in the list.
	 */
	public void addAllElements(Collection c) {
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			addElement((FinancialEvent)iter.next());
		}
	}
	/**
	 * The schedule gets the event first, so if addElement rejects it the schedule still holds it.
	 */
	private void addPaymentEventToCollectionAndSchedule(PaymentEvent event, 
														AmortizationSchedule amort) {
		amort.getContainedFinancialEvents().add(event);
		addElement(event);
	}
	/**
	 * Needs begin < endDate < next payment's end. For example, with Jan 1–Mar 31 and Mar 31–Jun
	 * 30, moving to Feb 28 gives Jan 1–Feb 28 and Feb 28–Jun 30, keeping the two contiguous.
	 */
	public void changeEndDateForEvent(PaymentEvent pmtEvent, IdcDate endDate) throws IdcIllegalArgumentException {
		if (pmtEvent.getBeginDate().isLaterThanOrEqualTo(endDate))
			throw new IdcIllegalArgumentException("End date should be later than begin date.");

		PaymentEvent nextPmtEvent = null;
		try {
			// The neighbour lookup throws when this payment is the last of its class in the leg;
			// that case is reported in terms of maturity.
			nextPmtEvent = (PaymentEvent) getNextEventInLeg(pmtEvent, new FinancialEventEndDateComparatorC());
		} catch (IdcIllegalArgumentException e) {
			throw new IdcIllegalArgumentException("End date on last payment event can not be changed without " +
			                             "changing maturity date.");

		}
		
		// A date equal to the next payment's end is rejected too, so the next payment keeps a span
		// of at least one day.
		if (endDate.isLaterThanOrEqualTo(nextPmtEvent.getEndDate()))
			throw new IdcIllegalArgumentException("End date should not be later than the next payment's end date.");

		pmtEvent.setEndDate(endDate);
		pmtEvent.setPaymentDate(endDate);
		nextPmtEvent.setBeginDate(endDate);
	}
	/**
	 * Replaces the other leg's events with clones of the selected leg's events, with payer and
	 * receiver reversed.
	 */
	public void copyAllPaymentEventsToOtherLeg(Session session, TradeLeg selectedLeg) {

		List resultList = new ArrayList();
		TradeLeg otherLeg = getOtherTradeLeg(selectedLeg);
		List otherLegEvents = otherLeg.getFinancialEventCollection().getEvents();

		// Only events that pass this view's condition are removed; removeElement skips the rest.
		for (int i = 0; i < otherLegEvents.size(); i++) {
			removeElement((FinancialEvent) otherLegEvents.get(i));
		}

		List selectedLegEvents = selectedLeg.getFinancialEventCollection().getEvents();
		// Schedules carry their own payments as contained events, so only the schedules and the
		// free-standing payments are cloned here.
		List topLevelEvents    = getTopLevelEventsForCloning(selectedLegEvents);

		for (int j = 0; j < topLevelEvents.size(); j++) {
			FinancialEvent event        = (FinancialEvent) topLevelEvents.get(j);
			FinancialEvent clonedEvent  = getClone(session, event);
			clonedEvent.setContainingTradeLeg(otherLeg);
			// The swap is applied both to the clone and to each contained clone, so every payment
			// on the other leg runs the opposite way.
			if (clonedEvent instanceof PaymentEvent) {
				swapPayingAndReceivingCounterparties((PaymentEvent) clonedEvent);
			}
			Iterator containedClones = clonedEvent.getAllContainedFinancialEvents().iterator();
			while (containedClones.hasNext()) {
				FinancialEvent containedClone = (FinancialEvent) containedClones.next();
				if (containedClone instanceof PaymentEvent) {
					swapPayingAndReceivingCounterparties((PaymentEvent) containedClone);
				}
			}

			// Each parent goes in before its contained events.
			resultList.add(clonedEvent);
			resultList.addAll(clonedEvent.getAllContainedFinancialEvents());
		}

		// The clones are added only after all cloning is done, and each one passes through the
		// view's condition check.
		for (int i = 0; i<resultList.size(); i++) {
			addElement((FinancialEvent) resultList.get(i));
		}
	}
	public FinancialEvent detect(ObjectCondition o) {
		for(int i=0; i < underlyingEvents.size(); i++) {
			FinancialEvent e = (FinancialEvent)underlyingEvents.get(i);
			// Returns the first event, in list order, that meets both this view's condition and o.
			if (condition.isTrueFor(e) && o.isTrueFor(e)) return e;
		}
		return null;  // no match; return null
	}

	private FinancialEvent getClone(Session session, FinancialEvent paymentEvent) {
		FinancialEvent clonedEvent = null;
		try {
			// On any failure the error is logged and null is returned to the caller.
			clonedEvent = (FinancialEvent) EntityFactory.newEntity(session, paymentEvent, true);
		} catch(Exception e) {
			logError("Error getting clone of a FinancialEvent", e);
		}
		return clonedEvent;
	}
	public java.util.List getEvents() {
		// Builds a new list, so callers can sort it or remove from it without changing the
		// underlying list; setPrincipalBalance relies on this.
		ArrayList myEvents = new ArrayList(underlyingEvents.size());

		for(int i=0; i < underlyingEvents.size(); i++) {
			FinancialEvent e = (FinancialEvent)underlyingEvents.get(i);
			if (condition.isTrueFor(e)) {
				myEvents.add(e);
			}
		}
		return myEvents;
	}
	public Comparator getFinancialEventComparator()
	{
		return new FinancialEventEndDateComparatorC();
	}
	/**
	 * Matches the exact runtime class name, so subclasses of the named class are left out.
	 */
	private List getLegEventsOfType(String evtClassName, TradeLeg leg) {

		List events = getEvents();
		List foundEvents = new ArrayList();
		for (int i = 0; i < events.size(); i++) {

			FinancialEvent event  = (FinancialEvent) events.get(i);
			String className = event.getClass().getName();
			if (className.equals(evtClassName) && (event.getContainingTradeLeg().equals(leg))) {
				foundEvents.add(events.get(i));
			}
		}
		return foundEvents;
	}
	/**
	 * Throws when the selected event is last, because get(i+1) goes past the end; returns null if
	 * the selected event is not in the sorted list.
	 */
	private FinancialEvent getNextEventInLeg(FinancialEvent selectedEvent, Comparator comparator)  throws IdcIllegalArgumentException{

		List sortedEvents = getSortedEventsInLeg(selectedEvent, comparator);

		FinancialEvent nextEvent = null;

		try {
			for (int i = 0; i < sortedEvents.size(); i++) {
				if(selectedEvent.equals(sortedEvents.get(i))) {
					nextEvent = (FinancialEvent) sortedEvents.get(i+1);
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			throw new IdcIllegalArgumentException("The selected cashflow has no next cashflow.");
		}

		return nextEvent;
	}
	/**
	 * Returns the last leg, in iteration order, that differs from the given one, or null when the
	 * trade has no other leg.
	 */
	private TradeLeg getOtherTradeLeg(TradeLeg cntnTradeLeg) {
		Trade trade = cntnTradeLeg.getTrade();
		Collection legs = trade.getTradeLegs();
		TradeLeg otherTradeLeg = null;

		for (Iterator it = legs.iterator(); it.hasNext(); ) {
			TradeLeg leg = (TradeLeg)it.next();
			if (!leg.equals(cntnTradeLeg)) {
				otherTradeLeg = leg;
			}
		}
		return otherTradeLeg;
	}
	/**
	 * For the first event in the order, get(i-1) asks for index -1, and the resulting
	 * IndexOutOfBoundsException becomes the argument exception.
	 */
	protected FinancialEvent getPreviousEventInLeg(FinancialEvent selectedEvent, Comparator comparator) {

		List sortedEvents = getSortedEventsInLeg(selectedEvent, comparator);

		FinancialEvent prevEvent = null;

		try {
			for (int i = 0; i < sortedEvents.size(); i++) {
				if(selectedEvent.equals(sortedEvents.get(i))) {
					prevEvent = (FinancialEvent) sortedEvents.get(i-1);
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			throw new IdcIllegalArgumentException("The selected cashflow has no previous cashflow in this leg.");
		}

		return prevEvent;
	}
	/**
	 * Candidates are events of the same class in the same leg as the selected event.
	 */
	private List getSortedEventsInLeg(FinancialEvent selectedEvent, Comparator comparator) {

		String className = selectedEvent.getClass().getName();
		TradeLeg leg = selectedEvent.getContainingTradeLeg();
		List eventsList = getLegEventsOfType(className, leg);
		sortEvents(eventsList, comparator);
		return eventsList;
	}
	/**
	 * Returns 0 for an empty list.
	 */
	private double getSumOfPaymentAmounts(List pmtEvents) {

		double amount = 0;

		for(int i=0; i < pmtEvents.size(); i++) {
			PaymentEvent payEvent = (PaymentEvent)pmtEvents.get(i);
			amount += payEvent.getPaymentAmount();
		}

		return amount;
	}
	/**
	 * The first pass gathers every event owned by a schedule; the second keeps schedules and the
	 * payments that no schedule owns.
	 */
	private List getTopLevelEventsForCloning(List events) {

		List topLevelEvents = new ArrayList();
		List scheduleEvents = new ArrayList();

		for (int i = 0; i<events.size(); i++) {
			FinancialEvent event = (FinancialEvent) events.get(i);
			if (event instanceof AmortizationSchedule) {
				scheduleEvents.addAll(event.getAllContainedFinancialEvents());
			}
		}

		for (int i = 0; i<events.size(); i++) {
			FinancialEvent event = (FinancialEvent) events.get(i);
			if (((event instanceof PaymentEvent) && !scheduleEvents.contains(event))
					|| (event instanceof AmortizationSchedule)) {
				topLevelEvents.add(event);
			}
		}

		return topLevelEvents;
	}
	protected void logDebugMessage(String msg) {
		log.debug(msg);
	}
	protected void logError(String msg, Throwable aThrowable) {
		log.error(msg, aThrowable);
	}
	/**
	 * The former event takes over the latter's end and payment dates and keeps its own begin date;
	 * the latter and its contained events are then removed.
	 */
	private void mergeEvents(PaymentEvent formerEvent, PaymentEvent latterEvent) {
		formerEvent.setEndDate(latterEvent.getEndDate());
		formerEvent.setPaymentDate(latterEvent.getPaymentDate());
		removeEventAndContainedEvents(latterEvent);
	}
	public void mergeWithNextEvent(PaymentEvent  selectedPaymentEvent) throws IdcIllegalArgumentException{

		PaymentEvent nextPaymentEvent = (PaymentEvent) getNextEventInLeg(selectedPaymentEvent, new FinancialEventEndDateComparatorC());

		mergeEvents(selectedPaymentEvent, nextPaymentEvent);
	}
	public void mergeWithPreviousEvent(PaymentEvent selectedPaymentEvent) throws IdcIllegalArgumentException{

		// The earlier payment absorbs the selected one.
		PaymentEvent previousPaymentEvent = (PaymentEvent) getPreviousEventInLeg(selectedPaymentEvent, new FinancialEventEndDateComparatorC());

		mergeEvents(previousPaymentEvent, selectedPaymentEvent);
	}
	public boolean removeAllElementsWhere(ObjectCondition c) {
		boolean changed=false;
		// Iterates over a copied list, so removing from the underlying list does not disturb the
		// loop; returns true if anything was removed.
		Iterator i=this.where(c).getEvents().iterator();
		while(i.hasNext()) {
			changed |= underlyingEvents.remove(i.next());
		}
		return changed;
	}
	/**
	 * Returns false without touching the list for an event outside this view; ArrayList.remove
	 * removes only the first equal occurrence.
	 */
	public boolean removeElement(FinancialEvent f) {
		if (!condition.isTrueFor(f)) {
			return false;
		}
		return underlyingEvents.remove(f);
	}
	protected void removeEventAndContainedEvents(PaymentEvent pmtEvent) {

		removeElement(pmtEvent);

		Iterator containedEvents = pmtEvent.getAllContainedFinancialEvents().iterator();

		while(containedEvents.hasNext()) {
			removeElement((FinancialEvent)containedEvents.next());
		}
	}
	/**
	 * Removes every principal payment left in the list, and the final payment too when its amount
	 * is exactly 0.
	 */
	private void removeExcessPrinPmtEvents(List prinPmtEvents, 
										   PrincipalPaymentEvent lastPPay,
										   AmortizationSchedule amortSch)
	{
		Iterator ppayEventsi    = prinPmtEvents.iterator();
		while (ppayEventsi.hasNext()) {
			PrincipalPaymentEvent ppe = (PrincipalPaymentEvent)ppayEventsi.next();
			removePaymentEventFromCollectionAndSchedule(amortSch, ppe);
		}
		if (lastPPay.getPaymentAmount()==0) {
			removePaymentEventFromCollectionAndSchedule(amortSch, lastPPay);
		}
	}
	private void removePaymentEventFromCollectionAndSchedule(AmortizationSchedule amort,
															 PaymentEvent pmtEvent) {
		amort.getContainedFinancialEvents().remove(pmtEvent);
		removeElement(pmtEvent);
	}
	/**
	 * Sets ice's balance and rebalances the leg's principal payments. delta = outstanding balance
	 * at ice's begin minus the new balance. A payment dated at the previous calculation period's
	 * end gets delta added, or subtracted when overpaid; if there is none, a clone of the last
	 * payment carrying delta is inserted there. The last payment then carries the new balance.
	 * Example: outstanding 1000, new 800 gives delta 200, not overpaid.
	 */
	public void setPrincipalBalance(Session session, InterestCalculationEvent ice, double newBalanceAmount)
	throws ClassNotFoundException
	{
		// Class.forName is why ClassNotFoundException is declared.
		ObjectCondition isCalcEvent 	= 
			ConditionFactory.newIsInstanceOf(
				Class.forName(
					"com.galtaren.finance.financialEvent"+
					".InterestCalculationEvent"));
		ObjectCondition isPPayEvent 	=
			ConditionFactory.newIsInstanceOf(
				Class.forName(
					"com.galtaren.finance.financialEvent"+
					".PrincipalPaymentEvent"));
		ObjectCondition isAmortEvent 	=
			ConditionFactory.newIsInstanceOf(
				Class.forName(
					"com.galtaren.finance.financialEvent"+
					".AmortizationSchedule"));

		ObjectCondition ofLeg 			=
			ConditionFactory.newFinancialEventIsOwnedByTradeLeg(
				ice.getContainingTradeLeg());

		ArbitraryFunction endDate = new ArbitraryFunctionC() {
			public Object value(Object o) {
				return ((FinancialEvent) o).getEndDate();
			}
		};
		ArbitraryFunction payDate = new ArbitraryFunctionC() {
			public Object value(Object o) {
				return ((PaymentEvent) o).getPaymentDate();
			}
		}; 
		Comparator byEndDate 		
			= new PluggableComparatorC(endDate, 
									   IdcDateC.getAscendingComparator());
		Comparator byPayDate 		
			= new PluggableComparatorC(payDate, 
									   IdcDateC.getAscendingComparator());

		ObjectCondition payLaterThanOrEqual
			= new PluggableDateGreaterThanOrEqualC(payDate,
												   ice.getEndDate());
		// Stays null when ice is the first calculation event in its leg; payLaterThanOrEqual is
		// used instead.
		ObjectCondition payLaterThanOrEqualToPrevEvent = null;
		InterestCalculationEvent tPrevEvent = null;
		// Having no previous event is an expected case, so the exception is ignored.
		try {
			tPrevEvent = (InterestCalculationEvent) 
				getPreviousEventInLeg(ice, 
									  new FinancialEventEndDateComparatorC());
		}
		catch (IdcIllegalArgumentException e) {}
		
		if (tPrevEvent!=null) { 
			payLaterThanOrEqualToPrevEvent 
				= new PluggableDateGreaterThanOrEqualC(payDate,
													   tPrevEvent.getEndDate()); 
		}

		ObjectCondition endLaterThanOrEqual
			= new PluggableDateGreaterThanOrEqualC(endDate,ice.getEndDate());
		ObjectCondition endLaterThan
			= new PluggableDateGreaterThanC(endDate,ice.getEndDate());

		ice.setPrincipalBalanceAmount(new Double(newBalanceAmount));		
		List postPrinPmtEvents = null; 
		if (tPrevEvent!=null) {
			postPrinPmtEvents = where(ofLeg.and(isPPayEvent).and(payLaterThanOrEqualToPrevEvent)).getEvents();
		}
		else {
			postPrinPmtEvents = where(ofLeg.and(isPPayEvent).and(payLaterThanOrEqual)).getEvents();
		}
		Collections.sort(postPrinPmtEvents, byPayDate);

		// Takes the leg's first schedule; get(0) throws if the leg has none.
		AmortizationSchedule amort =
			(AmortizationSchedule)where(isAmortEvent.and(ofLeg)).getEvents().get(0);

		double origOutstandingBalace = amort.getOutstandingBalanceAmount(ice.getBeginDate());
		double balanceDelta = origOutstandingBalace - newBalanceAmount;
		
		boolean overpaid = false;
		// The sign is kept in the overpaid flag and delta is made positive, e.g. 1000 against a
		// new 1200 gives overpaid with delta 200.
		if(balanceDelta<0) {
			overpaid = true;
			balanceDelta = -balanceDelta;
		}

		// The latest principal payment; needs at least one payment in the window, or get(-1)
		// throws.
		PrincipalPaymentEvent lastPPay =
			(PrincipalPaymentEvent)postPrinPmtEvents.get((postPrinPmtEvents.size()-1));
		// Removed only from the copied list, so the remaining entries are the ones to reuse or
		// delete.
		postPrinPmtEvents.remove(lastPPay);

		// Calculation events ending strictly before ice's end.
		List icePreEvents = 
			where(ofLeg.and(isCalcEvent).and(endLaterThanOrEqual.not())).getEvents();

		Collections.sort(icePreEvents, byEndDate);

		// With no earlier period, the new balance becomes the schedule's initial balance and no
		// interim payment is made.
		if (icePreEvents.size() == 0) {
			amort.setInitialBalanceAmount(newBalanceAmount);
		}
		else {
			InterestCalculationEvent preIce =
				(InterestCalculationEvent)icePreEvents.get((icePreEvents.size()-1));

			List ppayPreEvents = 
				where(ofLeg.and(isPPayEvent).and(payLaterThanOrEqual.not())).getEvents();

			PrincipalPaymentEvent activePPay = null;		

			boolean pmtDateEqualToPreIceEndDate = false;

			// The list is sorted by payment date, so only the first entry can fall on preIce's end
			// date.
			if(postPrinPmtEvents.size()>0) {
				PrincipalPaymentEvent p =
					(PrincipalPaymentEvent)postPrinPmtEvents.get(0);
				if(p.getPaymentDate().equals(preIce.getEndDate())) {
					pmtDateEqualToPreIceEndDate = true;
					activePPay = p;
					postPrinPmtEvents.remove(activePPay);
				}
			}
			if(activePPay==null) {
				try {
					activePPay = (PrincipalPaymentEvent)(getClone(session, lastPPay));
				} 
				catch(Exception e) 	{logError("Error getting clone of last principal payment event", e);}

				// The new payment begins the day after the latest earlier payment ends; with no
				// earlier payment it takes the begin date of the next payment, or of the last one.
				Collections.sort(ppayPreEvents, byPayDate);

				if(ppayPreEvents.size()>0) {
					PrincipalPaymentEvent preActivePPay =
						(PrincipalPaymentEvent)ppayPreEvents.get((ppayPreEvents.size()-1));
					activePPay.setBeginDate(preActivePPay.getEndDate().addDays(1));
				}
				else {
					PrincipalPaymentEvent postActivePPay;
					if(postPrinPmtEvents.size()>0) {
						postActivePPay = (PrincipalPaymentEvent)postPrinPmtEvents.get(0);
					} else {
						postActivePPay = lastPPay;
					}
					activePPay.setBeginDate(postActivePPay.getBeginDate());
				}
				activePPay.setEndDate(preIce.getEndDate());
				activePPay.setPaymentDate(activePPay.getEndDate());

				// Amounts are kept positive, so an overpayment is shown by reversing the parties.
				if(overpaid) {
					activePPay.switchCounterpartiesAndBooks();
				}
				activePPay.setPaymentAmount(balanceDelta);

				addPaymentEventToCollectionAndSchedule(activePPay, amort);
			}	
			else {
				double pmtAmount = 0;

				// For example, an existing 150 with an overpaid delta of 200 gives -50, so the
				// parties are switched and 50 is stored.
				if(overpaid) {
					pmtAmount = activePPay.getPaymentAmount() - balanceDelta;
					if(pmtAmount < 0) {
						activePPay.switchCounterpartiesAndBooks();
						pmtAmount = -pmtAmount;
					}
					activePPay.setPaymentAmount(pmtAmount);
				} 
				else {
					// Adds the delta to the existing amount rather than replacing it; when
					// overpaid the delta is subtracted and the sides swapped if the result is negative.
					pmtAmount = activePPay.getPaymentAmount() + balanceDelta;
					activePPay.setPaymentAmount(pmtAmount);
				}
			}
			logDebugMessage("active "+activePPay.getPaymentDate());
			// Keeps the last payment contiguous with the active one.
			lastPPay.setBeginDate(activePPay.getEndDate().addDays(1));
		}
		// The last payment carries the whole new balance, and the schedule's final balance matches
		// it.
		lastPPay.setPaymentAmount(newBalanceAmount);
		amort.setFinalBalanceAmount(newBalanceAmount);
		removeExcessPrinPmtEvents(postPrinPmtEvents, lastPPay, amort);

		// Calculation events ending after ice take the new balance; ice itself was set above.
		List invalidCalcEvents = where(ofLeg.and(isCalcEvent).and(endLaterThan)).getEvents();
		updateCalculationEvents(invalidCalcEvents, newBalanceAmount);
	}
	private void sortEvents(List list, Comparator comparator) {
		Collections.sort(list, comparator);
	}
	/**
	 * Ends the first part floor(days/2) days before the original end, so it is at least as long as
	 * the second part: if daysTo gives 31, the end moves back 15 days.
	 */
	public void splitEvent(Session session, PaymentEvent paymentEvent) {

		IdcDate origBeginDate = paymentEvent.getBeginDate();
		IdcDate origEndDate	  = paymentEvent.getEndDate();
		int differenceInDays  = origBeginDate.daysTo(origEndDate);
		IdcDate newEndDate 	  = origEndDate.subtractDays(differenceInDays/2);
		// Cloned before the dates change, so the clone keeps the original end and payment dates
		// and becomes the second part.
		PaymentEvent clonedPmtEvent	 = 	(PaymentEvent) getClone(session, paymentEvent);

		paymentEvent.setEndDate(newEndDate);
		paymentEvent.setPaymentDate(newEndDate);

		Iterator origContEvents = paymentEvent.getAllContainedFinancialEvents().iterator();

		while (origContEvents.hasNext()) {
			FinancialEvent fEvent = (FinancialEvent) origContEvents.next();
			fEvent.setEndDate(newEndDate);
		}

		// The clone begins at the new end date; its contained events are moved to match and each
		// one is added through the view's condition check.
		Iterator clonedEventAndContEvents = clonedPmtEvent.getAllContainedFinancialEvents().iterator();

		clonedPmtEvent.setBeginDate(newEndDate);
		addElement(clonedPmtEvent);

		while (clonedEventAndContEvents.hasNext()) {
			FinancialEvent finEvent = (FinancialEvent) clonedEventAndContEvents.next();
			finEvent.setBeginDate(newEndDate);
			addElement(finEvent);
		}
	}
	/**
	 * Counterparty and book are swapped together so each side keeps its own book.
	 */
	private void swapPayingAndReceivingCounterparties(PaymentEvent pmtEvent) {

		Counterparty payCpty = pmtEvent.getPayingCounterparty();
		Book payBook 		 = pmtEvent.getPayingBook();
		Counterparty recCpty = pmtEvent.getReceivingCounterparty();
		Book recBook 		 = pmtEvent.getReceivingBook();

		pmtEvent.setPayingCounterparty(recCpty);
		pmtEvent.setPayingBook(recBook);
		pmtEvent.setReceivingCounterparty(payCpty);
		pmtEvent.setReceivingBook(payBook);
	}
	private void updateCalculationEvents(List invalidCalcEvents, double newBalanceAmount) {
		Iterator invalidCalcEventsIter = invalidCalcEvents.iterator();
		while (invalidCalcEventsIter.hasNext()) {
			InterestCalculationEvent i =
				(InterestCalculationEvent) invalidCalcEventsIter.next();
			i.setPrincipalBalanceAmount(new Double(newBalanceAmount));
		}
	}
	/**
	 * The new view shares the same list and ANDs c onto this view's condition, so chained where
	 * calls narrow the view further.
	 */
	public FinancialEventCollection where(ObjectCondition c) {
		FinancialEventCollectionC fec = new FinancialEventCollectionC();
		fec.underlyingEvents = underlyingEvents;
		fec.condition = condition.and(c);
		return fec;
	}
}
