package com.galtaren.broker.admin;

import com.galtaren.broker.model.CutoffTimingHolder;
import com.galtaren.broker.model.StreamSchedule;
import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.provider.ProviderOrgFunction;

import java.util.Collection;

/**
 * Service layer interface for operations related to {@linkplain StreamSchedule} and embedded classes.
 *
 */
public interface StreamScheduleService {

	/**
	 * Method to get a {@linkplain TODCutoffTiming} object
	 * @param tenor The tenor for which object needs to be fetched
	 * @param cutoffTimingHolder The {@linkplain CutoffTimingHolder} from which to fetch the {@linkplain TODCutoffTiming}
	 * @param currencyPairs The currency pair for which {@linkplain TODCutoffTiming} object needs to be fetched
	 * @return The matching {@linkplain TODCutoffTiming}
	 */
	public TODCutoffTiming getCutoffTiming(Tenor tenor, CutoffTimingHolder cutoffTimingHolder, String currencyPairs);

	/**
	 * Methods for adding the {@linkplain TODCutoffTiming} object
	 * @param todCutoffTiming The {@linkplain TODCutoffTiming} object to be added
	 * @param cutoffTimingHolder The {@linkplain CutoffTimingHolder} to which to add the {@linkplain TODCutoffTiming}
	 */
	public void addCutoffTiming(TODCutoffTiming todCutoffTiming, CutoffTimingHolder cutoffTimingHolder);
	
	/**
	 * Methods for removing the {@linkplain TODCutoffTiming} object
	 * @param todCutoffTiming The {@linkplain TODCutoffTiming} object to be removed
	 * @param cutoffTimingHolder The {@linkplain CutoffTimingHolder} from which to remove the {@linkplain TODCutoffTiming}
	 */
	public void removeCutoffTiming(TODCutoffTiming todCutoffTiming, CutoffTimingHolder cutoffTimingHolder);

	/**
	 * Methods for updating an existing object
	 * @param oldTODCutoffTiming The TODCutoffTiming object to be updated
	 * @param cutoffTimingHolder The CutoffTimingHolder
	 * @param newTODCutoffTiming The new object
	 */
	public void updateCutoffTiming(TODCutoffTiming oldTODCutoffTiming, CutoffTimingHolder cutoffTimingHolder, TODCutoffTiming newTODCutoffTiming);

	/**
	 * Method for updating the time zone of the given {@linkplain CutoffTimingHolder}
	 * @param cutoffTimingHolder The {@linkplain CutoffTimingHolder} to be updated
	 * @param timeZone The new time zone
	 */
	public void updateCutoffTimeZone(CutoffTimingHolder cutoffTimingHolder, String timeZone);
	
	/**
	 * Methods to get all the {@linkplain StreamSchedule} objects for an org
	 * @param providerOrgFunction The {@link ProviderOrgFunction} of the org
	 * @return Collection containing all {@linkplain StreamSchedule} objects for an org
	 */
	public Collection<StreamSchedule> getStreamScheduleForOrg(ProviderOrgFunction providerOrgFunction);

	/**
	 * Method for saving a collection of {@link StreamSchedule} objects
	 * @param streamSchedules
	 * @param providerOrgFunction 
	 */
	public void saveStreamSchedule(Collection<StreamSchedule> streamSchedules, ProviderOrgFunction providerOrgFunction);

	/**
	 * Method for adding an existing {@link StreamSchedule} to an org
	 * @param streamSchedule The existing {@link StreamSchedule} object
	 * @param providerOrgFunction The {@link ProviderOrgFunction} of the org
	 */
	public void addStreamSchedule(StreamSchedule streamSchedule, ProviderOrgFunction providerOrgFunction);
	
	/**
	 * Method for removing a {@link StreamSchedule} from a {@link ProviderOrgFunction}
	 * @param streamSchedule The {@link StreamSchedule} to be removed
	 * @param providerOrgFunction The {@link ProviderOrgFunction} from which the {@link StreamSchedule} be removed
	 */
	public void removeSteamSchedule(StreamSchedule streamSchedule, ProviderOrgFunction providerOrgFunction);
}
