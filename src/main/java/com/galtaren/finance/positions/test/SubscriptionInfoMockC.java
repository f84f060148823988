/*
 * Supplies PositionSubscriptionInfoC fixtures built from the parties, organizations and users
 * inherited from the dealing test case. One fixture sets every argument except the last two, and
 * the others each set a single filter. Each fixture receives the same group-by column list.
 */
package com.galtaren.finance.positions.test;

import com.galtaren.finance.positions.service.PositionSubscriptionInfoC;
import com.galtaren.finance.positions.util.PositionSubscriptionHelperC;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionInfoMockC extends DealingPTestCaseC {

	public SubscriptionInfoMockC(String name) {
		super(name);
	}

	public PositionSubscriptionInfoC getWithcurrencyPairnull() {
		IdcDate currentDate = DateTimeFactory.newDate();
		IdcDate settlementDate = currentDate.addDays(2);
		// The settlement date, two days after today, fills both settlement arguments, and today's
		// date fills the next two; the last two arguments are null.
		PositionSubscriptionInfoC info = new PositionSubscriptionInfoC(takerLe, fiOrg, takerUser, makerTpForTaker.getLegalEntity(), makerOrg, settlementDate, settlementDate, currentDate, currentDate, makerUser, null, null);
		info.setPNLEnabled(true);
		addGroupByCaluse(info);
		return info;
	}

	public PositionSubscriptionInfoC getWithTakerLe() {
		PositionSubscriptionInfoC info = new PositionSubscriptionInfoC(takerLe, null, null, null, null, null, null, null, null, null, null, null);
		info.setPNLEnabled(false);
		addGroupByCaluse(info);
		return info;
	}

	public PositionSubscriptionInfoC getWithfiOrg() {
		PositionSubscriptionInfoC info = new PositionSubscriptionInfoC(null, makerOrg, null, null, null, null, null, null, null, null, null, null);
		info.setPNLEnabled(true);
		addGroupByCaluse(info);
		return info;
	}

	public PositionSubscriptionInfoC getWithtakerUser() {
		PositionSubscriptionInfoC info = new PositionSubscriptionInfoC(null, null, takerUser, null, null, null, null, null, null, null, null, null);
		info.setPNLEnabled(false);
		addGroupByCaluse(info);
		return info;
	}

	/**
	 * Groups by the organization column that the helper names and by the literal "CP", in that
	 * order.
	 */
	private void addGroupByCaluse(PositionSubscriptionInfoC info) {
		List<String> groupByCols = new ArrayList<String>();
		groupByCols.add(PositionSubscriptionHelperC.getOrgColName());
		groupByCols.add("CP");
		info.setGroupByColumns(groupByCols);
	}
}
