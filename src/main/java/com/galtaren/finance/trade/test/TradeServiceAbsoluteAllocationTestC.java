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
 * Test class for testing the allocation operations 
 */
public class TradeServiceAbsoluteAllocationTestC extends TradeServiceAllocationTestC {

	/**
	 * Takes the test name and passes it unchanged to the parent test class.
	 */
	public TradeServiceAbsoluteAllocationTestC(String name) {
		super(name);
	}

	/**
	 * Uses the class's own simple name as the test name.
	 */
	public TradeServiceAbsoluteAllocationTestC() {
		this("TradeServiceAbsoluteAllocationTestC");
	}

	/**
	 * 
	 * Allocate a trade for whole amount to counterparty of the same LE.
	 * Treat as 'Allocation by single allocation for same legal entity' test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testFullyAllocateBySingleAllocationForSameLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		// From here on the method works with the object returned by getRegisteredObject, not the
		// one the factory created. That returned object is the table later handed to
		// allocateTrade.
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount());
		tradeCptyAlloc.setCounterparty(trd.getCounterpartyA());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		
		// Every method in this class sets the same amount type. That keeps the allocation amounts
		// as absolute figures and not as some other kind of value.
		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        // The table instrument follows the dealt side of the payment. The amounts, however, are
        // always taken from currency 1, whichever side is dealt.
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
		cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount());
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Allocate a trade for whole amount to counterparty different LE but
	 * the same Org (relative to the customer). Treat as 'Allocation by single 
	 * allocation for different legal entity' test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testFullyAllocateBySingleAllocationForDiffLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();

		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount());
		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		LegalEntity diffLE = null;
		// Stops at the first legal entity whose short name differs from counterparty A's. If every
		// entity matches, or there is only one, diffLE is left as the last entity visited. If the
		// organization has no legal entities at all, diffLE is null.
		while (les.hasNext()) {
			diffLE = (LegalEntity)les.next();
			if (!diffLE.getShortName().equals(trd.getCounterpartyA().getShortName()))
				break;
		}
		tradeCptyAlloc.setCounterparty(diffLE);
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		
		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount());
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Allocate a trade for whole amount to multiple allocations.
	 * Treat as 'Allocation by multiple different legal entity' test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testFullyAllocateByMultipleAllocationsForDiffLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();

		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		LegalEntity diffLE = null;
		
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		//allocation 1-st part of amount to 1-st legal entity of the same organization
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount() * 0.7);
		// Assumes the organization has at least two legal entities. With fewer, one of the next()
		// calls throws NoSuchElementException.
		diffLE = (LegalEntity)les.next();
		tradeCptyAlloc.setCounterparty(diffLE);
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);

		//allocation 2-nd part of amount to 2-nd legal entity of the same organization
		TradeCounterpartyAllocation tradeCptyAlloc2 = TradeFactory.newTradeCounterpartyAllocation();
		tradeCptyAlloc2.setAmount(fxPayment.getCurrency1Amount() * 0.3);
		diffLE = (LegalEntity)les.next();
		tradeCptyAlloc2.setCounterparty(diffLE);
		tradeCptyAlloc2.setCounterpartyAllocationTable(cptyAllocTable);
		
		// The second allocation is added to the table before the first. The sum the total is
		// compared against does not depend on this order.
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc2);		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);

		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount());
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Allocate a trade for whole amount to multiple allocations (mixed buy/sell directions).
	 * Treat as 'Allocation by multiple different legal entity' (with mixed buy/sell directions) test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testFullyAllocateByMultipleAllocationsForDiffLEMixedBuySell(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();

		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		LegalEntity diffLE = null;
		
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		//allocation 1-st part of amount to 1-st legal entity of the same organization
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount() * 1.5);
		diffLE = (LegalEntity)les.next();
		tradeCptyAlloc.setCounterparty(diffLE);
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);

		//allocation 2-nd part of amount to 2-nd legal entity of the same organization
		TradeCounterpartyAllocation tradeCptyAlloc2 = TradeFactory.newTradeCounterpartyAllocation();
		// Sign and scale together give minus half of the currency 1 amount. This is the opposite
		// direction to the first allocation.
		tradeCptyAlloc2.setAmount(-fxPayment.getCurrency1Amount() * 0.5);
		diffLE = (LegalEntity)les.next();
		tradeCptyAlloc2.setCounterparty(diffLE);
		tradeCptyAlloc2.setCounterpartyAllocationTable(cptyAllocTable);
		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc2);		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		
		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount());
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Try to allocate a trade for 1/2 amount to one counterparty of the same customer
	 * Treat as 'Allocation by single allocation for same legal entity' (partial allocation) test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testPartiallyAllocateBySingleAllocationForSameLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount() * 0.5);
		tradeCptyAlloc.setCounterparty(trd.getCounterpartyA());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		
		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
		// The total matches the single allocation, not the trade amount. This is what makes the
		// request a partial one.
		cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount() * 0.5);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Try to allocate a trade for 1/2 amount to a different legal entity of the same organization
	 * Treat as 'Allocation by single allocation for different legal entity' (partial allocation) test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testPartiallyAllocateBySingleAllocationForDiffLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();

		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount() * 0.5);
		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		LegalEntity diffLE = null;
		while (les.hasNext()) {
			diffLE = (LegalEntity)les.next();
			if (!diffLE.getShortName().equals(trd.getCounterpartyA().getShortName()))
				break;
		}
		tradeCptyAlloc.setCounterparty(diffLE);
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		
		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount() * 0.5);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Allocate a trade for partial amount to multiple allocations.
	 * Treat as 'Allocation by multiple different legal entity' test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testPartiallyAllocateByMultipleAllocationsForDiffLE(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();

		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		LegalEntity diffLE = null;
		
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		//allocation 1-st part of amount to 1-st legal entity of the same organization
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount() * 0.5);
		diffLE = (LegalEntity)les.next();
		tradeCptyAlloc.setCounterparty(diffLE);
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);

		//allocation 2-nd part of amount to 2-nd legal entity of the same organization
		TradeCounterpartyAllocation tradeCptyAlloc2 = TradeFactory.newTradeCounterpartyAllocation();
		tradeCptyAlloc2.setAmount(fxPayment.getCurrency1Amount() * 0.3);
		diffLE = (LegalEntity)les.next();
		tradeCptyAlloc2.setCounterparty(diffLE);
		tradeCptyAlloc2.setCounterpartyAllocationTable(cptyAllocTable);
		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc2);		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);

		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        // Must stay equal to the sum of the two allocation factors, 0.5 + 0.3. If either factor
        // changes without this one, the table no longer adds up.
        cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount() * 0.8);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Allocate a trade for partial amount to multiple allocations (mixed buy/sell directions).
	 * Treat as 'Allocation by multiple different legal entity' (with mixed buy/sell) test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testPartiallyAllocateByMultipleAllocationsForDiffLEMixedBuySell(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();

		Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();
		LegalEntity diffLE = null;
		
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		//allocation 1-st part of amount to 1-st legal entity of the same organization
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount());
		diffLE = (LegalEntity)les.next();
		tradeCptyAlloc.setCounterparty(diffLE);
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);

		//allocation 2-nd part of amount to 2-nd legal entity of the same organization
		TradeCounterpartyAllocation tradeCptyAlloc2 = TradeFactory.newTradeCounterpartyAllocation();
		tradeCptyAlloc2.setAmount(-fxPayment.getCurrency1Amount() * 0.5);
		diffLE = (LegalEntity)les.next();
		tradeCptyAlloc2.setCounterparty(diffLE);
		tradeCptyAlloc2.setCounterpartyAllocationTable(cptyAllocTable);
		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc2);		
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);

		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount() * 0.5);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Allocate a remaining whole amount of partially-allocated trade
	 * to counterparty of the same LE.
	 * Treat as 'Allocation by single allocation for same legal entity' test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public Message testFullyAllocatePreviouslyPartialBySingleAllocationSameLE(Trade trd) throws RemoteException {
		if (trd.getAllocatedTrade() == null) {
			log.error("testFullyAllocatePreviouslyPartialBySingleAllocationSameLE. Trade should have been partially allocated before; but its not. Object id is " + trd.getObjectID() + ", txid is " + trd.getTransactionID());
			return createErrorMessage("TRADE_NOT_PARTIALLY_ALLOCATED");
		}
		// Reuses the full single same-LE request. It allocates the trade's whole currency 1 amount
		// again, not just the remainder.
		return testFullyAllocateBySingleAllocationForSameLE(trd);
	}

	/**
	 * 
	 * Allocate a remaining whole amount of partially-allocated trade
	 * to a different legal entity of the same organization.
	 * Treat as 'Allocation by single allocation for different legal entity' test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public Message testFullyAllocatePreviouslyPartialBySingleAllocationDiffLE(Trade trd) throws RemoteException {
		if (trd.getAllocatedTrade() == null) {
			log.error("testFullyAllocatePreviouslyPartialBySingleAllocationDiffLE. Trade should have been partially allocated before; but its not. Object id is " + trd.getObjectID() + ", txid is " + trd.getTransactionID());
			return createErrorMessage("TRADE_NOT_PARTIALLY_ALLOCATED");
		}
		return testFullyAllocateBySingleAllocationForDiffLE(trd);
	}

	/**
	 * 
	 * Allocate a remaining whole amount of partially-allocated trade
	 * by multiple allocations.
	 * Treat as 'Allocation by multiple different legal entity' test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public Message testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLE(Trade trd) throws RemoteException {
		if (trd.getAllocatedTrade() == null) {
			log.error("testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLE. Trade should have been partially allocated before; but its not. Object id is " + trd.getObjectID() + ", txid is " + trd.getTransactionID());
			return createErrorMessage("TRADE_NOT_PARTIALLY_ALLOCATED");
		}
		return testFullyAllocateByMultipleAllocationsForDiffLE(trd);
	}

	/**
	 * 
	 * Allocate a remaining whole amount of partially-allocated trade
	 * by multiple allocations.
	 * Treat as 'Allocation by multiple different legal entity' test case.
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public Message testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLEMixedBuySell(Trade trd) throws RemoteException {
		if (trd.getAllocatedTrade() == null) {
			log.error("testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLE. Trade should have been partially allocated before; but its not. Object id is " + trd.getObjectID() + ", txid is " + trd.getTransactionID());
			return createErrorMessage("TRADE_NOT_PARTIALLY_ALLOCATED");
		}
		return testFullyAllocateByMultipleAllocationsForDiffLEMixedBuySell(trd);
	}

	/**
	 * 
	 * Error case: allocation is for LE/Org that does not correspond
	 * to the original LE/Org of trade
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testErrorIncorrectLE(Trade trd) throws RemoteException, Exception{
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();

		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount());
		// obtain another organization that has legal entities;
		// its first legal entity is an incorrect counterparty to allocate to
		Vector<Organization> orgs = PersistenceFactory.newSession().readAllObjects(Organization.class);
		
		String trdOrgName = trd.getCounterpartyA().getOrganization().getShortName();

		Organization organization = null;
		for (Organization org : orgs) {
			// Picks the first organization that has at least one legal entity and whose short name
			// differs from the trade's organization. The comparison ignores case. If no such
			// organization exists, organization stays null and the next statement fails with a
			// NullPointerException.
			if (org.getLegalEntities().size() > 0 && !org.getShortName().equalsIgnoreCase(trdOrgName)){
				organization = org;
				break;
			}
		}
	
		// Takes whichever legal entity the iterator returns first. Which one that is depends on
		// the collection's iteration order.
		tradeCptyAlloc.setCounterparty((Counterparty) organization.getLegalEntities().iterator().next());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
		
		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount());
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}
	
	/**
	 * 
	 * Error case: allocate amount exceeding the original amount of trade
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testErrorAllocateExcesAmount(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(fxPayment.getCurrency1Amount()*1.5);
		tradeCptyAlloc.setCounterparty(trd.getCounterpartyA());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);		
		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        cptyAllocTable.setTotalAmount(fxPayment.getCurrency1Amount()*1.5);
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

	/**
	 * 
	 * Error case: allocating in the wrong direction (allocation amount has the opposite sign of the original amount).
	 * 
	 * @param trd the trade to allocate
	 * @return the resulting message from the allocation workflow
	 * @throws RemoteException
	 */
	public WorkflowMessage testErrorAllocateIncorrectDirection(Trade trd) throws RemoteException {
		AllocationTable allocTable = TradeFactory.newAllocationTable();
		allocTable = (AllocationTable) allocTable.getRegisteredObject();
		CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
		
		TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();
		
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
		tradeCptyAlloc.setAmount(-fxPayment.getCurrency1Amount());
		tradeCptyAlloc.setCounterparty(trd.getCounterpartyA());
		tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
		cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);		
		cptyAllocTable.setAmountType(0);
		Instrument dealtCcy = null;
        if (fxPayment.isDealtCurrency1()) {
            dealtCcy = fxPayment.getCurrency1();
        } else {
            dealtCcy = fxPayment.getCurrency2();
        }        
        cptyAllocTable.setInstrument(dealtCcy);
        cptyAllocTable.setTotalAmount(-fxPayment.getCurrency1Amount());
		allocTable.setCptyAllocationTable(cptyAllocTable);
		
		return tradeService.allocateTrade(trd, allocTable);
	}

}
