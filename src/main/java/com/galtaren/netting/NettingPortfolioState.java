/*
 * Lists the lifecycle states of a netting portfolio, each with a fixed numeric id that getById
 * maps back to a state.
 */
package com.galtaren.netting;

public enum NettingPortfolioState {
	/**
	 * Ids increase in declaration order but leave gaps, so they differ from ordinals.
	 */
	Undefined(-1), Draft(0), ValidationFailed(10), CreditFailed(20), CreditChecked(
			30), Planned(40), Executing(50), PartialExecuted(60), ExecutionFailed(65), Executed(
			70), FwdRolling(80), PartialFwdRolled(82), FwdRollFailed(85), FwdRolled(
			90), TruingUp(95), TrueUpFailed(98), TruedUp(100), CrossCcyTruingUp(
			105), CrossCcyTrueUpFailed(108), CrossCcyTruedUp(110), Allocating(
			120), AllocationFailed(125), Allocated(130), Exported(140), Rejected(
			150), Withdrawn(160);
	private int id;

	private NettingPortfolioState(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Linear scan over values(); an id matching no state, such as 45, returns null, while -1
	 * returns Undefined.
	 */
	public static NettingPortfolioState getById(int id) {
		NettingPortfolioState nettingPortfolioState = null;
		for (NettingPortfolioState nettingPortfolioStateTemp : values()) {
			if (id == nettingPortfolioStateTemp.getId()) {
				nettingPortfolioState = nettingPortfolioStateTemp;
				break;
			}
		}
		return nettingPortfolioState;
	}

}
