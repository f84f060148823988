/*
 * Builds percentage-based allocation requests for a single-leg FX trade and submits each one
 * through the inherited tradeService, returning the workflow reply for the caller to check. Each
 * builder follows the same path: create an allocation table and swap in its registered object,
 * create one counterparty allocation table, attach one or two per-counterparty shares that point
 * back to it, mark the amounts as percentages, key the table to the trade's dealt currency, set a
 * declared total, and call allocateTrade. The scenarios differ only in which legal entities
 * receive shares, the share values and that total. The previously-partial variants first require
 * the trade to report an allocated trade; otherwise they return an error message without calling
 * the service.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.AllocationTable;
import com.galtaren.finance.trade.CounterpartyAllocationTable;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCounterpartyAllocation;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.message.Message;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.Organization;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Relies on the superclass for tradeService, log and createErrorMessage and holds no state of its
 * own, so every method builds fresh tables on each call.
 */
public class TradeServicePercentAllocationTestC extends TradeServiceAllocationTestC {
	
	/**
	 * Passes the test name straight to the superclass constructor.
	 */
	public TradeServicePercentAllocationTestC(String name) {
		super (name);
	}
	/**
	 * Uses the class name as the test name.
	 */
	public TradeServicePercentAllocationTestC() {
		this("TradeServicePercentAllocationTestC");
	}
	
	/**
	 * Allocates 100 percent of the trade to its own counterparty A in one share, with the declared
	 * total also 100, so share and total agree.
	 */
	public WorkflowMessage testFullyAllocateBySingleAllocationForSameLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		// Later setters act on the object getRegisteredObject returns, not on the one
		// newAllocationTable created; dropping this reassignment would fill the other instance.
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		// The cast requires the trade to be an FXSingleLeg; any other Trade type raises
		// ClassCastException before anything is submitted.
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(100);
		tradeCptyAlloc.setCounterparty(trd.getCounterpartyA());
		// Links the share to its table, and the next line adds it to that table, so the link runs
		// both ways.
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		// amount type 1: amounts are percentages
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		// The table's instrument is the dealt currency: currency1 when the payment flags it as
		// dealt, else currency2.
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		// Declared total 100 equals the single share of 100.
		cptyAllocTable.setTotalAmount(100);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		// The reply from allocateTrade is handed back unchanged for the caller to assert on.
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * Same as the same-LE full case, but the single 100 share goes to another legal entity of
	 * counterparty A's organization.
	 */
	public WorkflowMessage testFullyAllocateBySingleAllocationForDiffLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(100);
		
		//What follows is finding different legal entity
		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		LegalEntity diffLE = null;
		// Stops at the first legal entity whose short name differs from counterparty A's. If none
		// differs, diffLE is left as the last entity visited, and it stays null when the
		// organization has no legal entities.
		while(les.hasNext()) {
			diffLE = (LegalEntity) les.next();
			if(!diffLE.getShortName().equals(trd.getCounterpartyA().getShortName()))
				break;
		}
		tradeCptyAlloc.setCounterparty(diffLE);
		//LE found		
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		// Declared total 100 matches the one share.
		cptyAllocTable.setTotalAmount(100);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * Splits the trade 70 and 30 percent across the first two legal entities of counterparty A's
	 * organization; 70 + 30 = 100, the declared total.
	 */
	public WorkflowMessage testFullyAllocateByMultipleAllocationsForDiffLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(70);
		// Takes entities in the set's iteration order. The organization needs at least two, since
		// a second next() on an exhausted iterator throws NoSuchElementException.
		tradeCptyAlloc.setCounterparty((LegalEntity) les.next());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		//part1
		
		TradeCounterpartyAllocation tradeCptyAlloc2 = TradeFactory.newTradeCounterpartyAllocation();
		tradeCptyAlloc2.setAmount(30);
		tradeCptyAlloc2.setCounterparty((LegalEntity) les.next());
		tradeCptyAlloc2.setCounterpartyAllocationTable(cptyAllocTable);
		//part2
		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc2);
		// Both shares end up in the table, the 30 share added first; each already points back to
		// this table.
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		// Declared total 100 is the sum of the two shares.
		cptyAllocTable.setTotalAmount(100);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * Uses a 150 share and a -50 share of opposite sign on two legal entities. They net to 150 -
	 * 50 = 100, the declared total, though the positive share alone exceeds it.
	 */
	public WorkflowMessage testFullyAllocateByMultipleAllocationsForDiffLEMixedBuySell(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(150);
		tradeCptyAlloc.setCounterparty((LegalEntity) les.next());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		//part1
		
		TradeCounterpartyAllocation tradeCptyAlloc2 = TradeFactory.newTradeCounterpartyAllocation();
		// The negative value gives this share the opposite sign from the first.
		tradeCptyAlloc2.setAmount(-50);
		tradeCptyAlloc2.setCounterparty((LegalEntity) les.next());
		tradeCptyAlloc2.setCounterpartyAllocationTable(cptyAllocTable);
		//part2
		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc2);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		cptyAllocTable.setTotalAmount(100);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * Allocates only half: one 50 share to counterparty A, with a declared total of 50 rather than
	 * 100.
	 */
	public WorkflowMessage testPartiallyAllocateBySingleAllocationForSameLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(50);
		tradeCptyAlloc.setCounterparty(trd.getCounterpartyA());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		// Total 50 equals the single share; both stay below the 100 used for full allocation.
		cptyAllocTable.setTotalAmount(50);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * Partial version of the different-LE case: 50 goes to the first legal entity whose short name
	 * differs from counterparty A's.
	 */
	public WorkflowMessage testPartiallyAllocateBySingleAllocationForDiffLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(50);
		
		//What follows is finding different legal entity
		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		LegalEntity diffLE = null;
		// Same search as in the full different-LE case, with the same fallback when no name
		// differs.
		while(les.hasNext()) {
			diffLE = (LegalEntity) les.next();
			if(!diffLE.getShortName().equals(trd.getCounterpartyA().getShortName()))
				break;
		}
		tradeCptyAlloc.setCounterparty(diffLE);
		//LE found		
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		// Declared total 50 matches the one share and leaves the rest of the trade unallocated.
		cptyAllocTable.setTotalAmount(50);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * Two shares of 50 and 30 go to the first two legal entities, with a declared total of 80 = 50
	 * + 30.
	 */
	public WorkflowMessage testPartiallyAllocateByMultipleAllocationsForDiffLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(50);
		// Needs at least two legal entities in the organization, as the second next() below would
		// otherwise throw.
		tradeCptyAlloc.setCounterparty((LegalEntity) les.next());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		//part1
		
		TradeCounterpartyAllocation tradeCptyAlloc2 = TradeFactory.newTradeCounterpartyAllocation();
		tradeCptyAlloc2.setAmount(30);
		tradeCptyAlloc2.setCounterparty((LegalEntity) les.next());
		tradeCptyAlloc2.setCounterpartyAllocationTable(cptyAllocTable);
		//part2
		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc2);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		// 80 keeps the total equal to the sum of shares while staying below 100.
		cptyAllocTable.setTotalAmount(80);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * Mixed-sign partial case: shares of 100 and -50 net to 50, the declared total.
	 */
	public WorkflowMessage testPartiallyAllocateByMultipleAllocationsForDiffLEMixedBuySell(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(100);
		tradeCptyAlloc.setCounterparty((LegalEntity) les.next());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		//part1
		
		TradeCounterpartyAllocation tradeCptyAlloc2 = TradeFactory.newTradeCounterpartyAllocation();
		tradeCptyAlloc2.setAmount(-50);
		tradeCptyAlloc2.setCounterparty((LegalEntity) les.next());
		tradeCptyAlloc2.setCounterpartyAllocationTable(cptyAllocTable);
		//part2
		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc2);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		// 100 - 50 = 50, matching the two shares.
		cptyAllocTable.setTotalAmount(50);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	
	//The following functions are for multiple scenarios in which a trade had been partially allocated before
	public Message testFullyAllocatePreviouslyPartialBySingleAllocationSameLE(Trade trd) throws RemoteException {
		if(trd.getAllocatedTrade() == null) {
			log.error("testFullyAllocatePreviouslyPartialBySingleAllocationSameLE. Trade should have been partially allocated before; but its not. Object id is "+ trd.getObjectID() + ", txid is "+ trd.getTransactionID());
			return createErrorMessage("TRADE_NOT_PARTIALLY_ALLOCATED");
		}
		// Otherwise it sends the same 100 percent single same-LE request as the first-time case;
		// its WorkflowMessage is returned as a Message.
		return testFullyAllocateBySingleAllocationForSameLE(trd);
	}

	/**
	 * Same guard, then delegates to the full different-LE builder, so the same name-search
	 * fallback applies.
	 */
	public Message testFullyAllocatePreviouslyPartialBySingleAllocationDiffLE(Trade trd) throws RemoteException {
		if(trd.getAllocatedTrade() == null) {
			log.error("testFullyAllocatePreviouslyPartialBySingleAllocationDiffLE. Trade should have been partially allocated before; but its not. Object id is "+ trd.getObjectID() + ", txid is "+ trd.getTransactionID());
			return createErrorMessage("TRADE_NOT_PARTIALLY_ALLOCATED");
		}
		return testFullyAllocateBySingleAllocationForDiffLE(trd);
	}
	
	/**
	 * Same guard, then delegates to the 70/30 two-entity builder, which needs at least two legal
	 * entities.
	 */
	public Message testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLE(Trade trd) throws RemoteException {
		if(trd.getAllocatedTrade() == null) {
			log.error("testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLE. Trade should have been partially allocated before; but its not. Object id is "+ trd.getObjectID() + ", txid is "+ trd.getTransactionID());
			return createErrorMessage("TRADE_NOT_PARTIALLY_ALLOCATED");
		}
		return testFullyAllocateByMultipleAllocationsForDiffLE(trd);
	}
	
	/**
	 * Same guard, then delegates to the 150/-50 mixed-sign builder.
	 */
	public Message testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLEMixedBuySell(Trade trd) throws RemoteException {
		if(trd.getAllocatedTrade() == null) {
			log.error("testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLEMixedBuySell. Trade should have been partially allocated before; but its not. Object id is "+ trd.getObjectID() + ", txid is "+ trd.getTransactionID());
			return createErrorMessage("TRADE_NOT_PARTIALLY_ALLOCATED");
		}
		return testFullyAllocateByMultipleAllocationsForDiffLEMixedBuySell(trd);
	}
	
	/**
	 * Allocates 100 percent to a legal entity of some organization other than counterparty A's.
	 */
	public WorkflowMessage testErrorIncorrectLE(Trade trd)throws RemoteException, Exception {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(100);
		
		//What follows is finding incorrect organization, and below it incorrect legal entity
		Vector<Organization> orgs = PersistenceFactory.newSession().readAllObjects(Organization.class);
		String trdOrgName = trd.getCounterpartyA().getOrganization().getShortName();
		Organization organization = null;
		for(Organization org1 : orgs){
			//we have an organization and it is not belonging to trd org
			if(org1.getLegalEntities().size() > 0 && !org1.getShortName().equalsIgnoreCase(trdOrgName)) {
				organization = org1;
				break;
			}
		}
		// The store must hold at least one qualifying organization; otherwise organization is
		// still null when dereferenced here. The first legal entity in that organization's
		// iteration order is used.
		tradeCptyAlloc.setCounterparty((Counterparty) organization.getLegalEntities().iterator().next());
		//incorrect LE found
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		cptyAllocTable.setTotalAmount(100);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * One share of 150 goes to counterparty A with a declared total of 150, so shares and total
	 * agree but both exceed 100.
	 */
	public WorkflowMessage testErrorAllocateExcesAmount(Trade trd)throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(150);
		tradeCptyAlloc.setCounterparty(trd.getCounterpartyA());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		cptyAllocTable.setTotalAmount(150);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * One share of -100 goes to counterparty A with a total of -100: the size equals a full
	 * allocation but the sign is reversed.
	 */
	public WorkflowMessage testErrorAllocateIncorrectDirection(Trade trd)throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		FXPaymentParameters fxPayment = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(-100);
		tradeCptyAlloc.setCounterparty(trd.getCounterpartyA());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		cptyAllocTable.setAmountType(1);
		Instrument dealtCcy = null;
		if(fxPayment.isDealtCurrency1()) {
			dealtCcy = fxPayment.getCurrency1();
		}else {
			dealtCcy = fxPayment.getCurrency2();
		}
		cptyAllocTable.setInstrument(dealtCcy);
		cptyAllocTable.setTotalAmount(-100);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		return tradeService.allocateTrade(trd, allocTable);
	}
	

}
