/*
 * A singleton created eagerly that implements DataService by forwarding every call to the instance
 * returned by DBDataServiceProviderC.getDbServiceInstance. Each method passes its arguments
 * through unchanged and returns that instance's result, or lets its exception propagate.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.db.DBDataServiceProviderC;
import com.galtaren.finance.positions.event.TradeEvent;
import com.galtaren.finance.positions.exception.DataServiceException;
import com.galtaren.user.Organization;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton that delegates all data operations to the database data service.
 */
public final class DataServiceProviderC implements DataService {

	/**
	 * This field is created before dbService is assigned in static initialization; that order
	 * works only because the constructor never reads dbService.
	 */
	private static final DataServiceProviderC dataService = new DataServiceProviderC();

	/**
	 * Fetched once at class load; every call from every caller shares this one delegate.
	 */
	private static final DataService dbService = DBDataServiceProviderC.getDbServiceInstance();

	public static DataServiceProviderC getInstance() {
		return dataService;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private DataServiceProviderC() {
	}

	public  List<FXNetPositionVOB> getRecords(Organization organization) throws Exception {
		return dbService.getRecords(organization);
	}


	public void postData(List<FXNetPositionVOB> positionList) throws SQLException {
		dbService.postData(positionList);
	}

	public void updateData(TradeEvent te) throws SQLException, DataServiceException {
		dbService.updateData(te);
	}

	public boolean initializeDataLoad(PositionSubscriptionInfo subscriberInfo) throws SQLException,
	DataServiceException {
		return dbService.initializeDataLoad(subscriberInfo);
	}

	public void truncateMemoryDB() throws SQLException, DataServiceException{
          dbService.truncateMemoryDB();
	}

	public void clearMemoryDBForOrg(Organization org) throws DataServiceException, SQLException{
		dbService.clearMemoryDBForOrg(org);
	}

}
