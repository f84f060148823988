package com.galtaren.broker.admin;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.model.StreamSchedule;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Collection;

/**
 * Service layer interface for operations related to a {@linkplain Stream}.
 *
 */
public interface StreamService {

	/**
	 * Get all the users for this organization.
	 * @param organization The organization.
	 * @return The users.
	 */
	public Collection<User> getUsers(Organization organization);

	/**
	 * Adds a new {@link Stream} to the chosen {@link Organization}
	 * @param organization The {@link Organization} to which the {@link Stream} is to be added
	 * @param streamName The name for the new {@link Stream}
	 * @return The newly added {@link Stream} object
	 */
	public Stream addStream(Organization organization, String streamName);
	
	/**
	 * Adds a new {@link Stream} to a chosen {@link BrokerOrganizationFunction}
	 * @param brokerFunction The {@link BrokerOrganizationFunction} to which the {@link Stream} is to be added
	 * @param name The name for the new {@link Stream}
	 * @return The newly added {@link Stream}
	 */
	public Stream addStream(BrokerOrganizationFunction brokerFunction, String name);

	/**
	 * Adds an existing {@link Stream} to the chosen {@link BrokerOrganizationFunction}
	 * @param brokerFunction The {@link BrokerOrganizationFunction} to which the {@link Stream} is to be added
	 * @param stream The existing {@link Stream} object
	 * @return The {@link Stream} object that is added
	 */
	public Stream addStream(BrokerOrganizationFunction brokerFunction, Stream stream);

	/**
	 * Removes the given {@link Stream} from the {@link BrokerOrganizationFunction} that it belongs to
	 * @param stream The {@link Stream} to be removed
	 * @return True if the remove was successful
	 */
	public boolean removeStream(Stream stream);

	/**
	 * Method for setting the status of a {@linkplain Stream}
	 * @param stream The {@linkplain Stream} to be updated
	 * @param status The new status
	 */
	public void setStatus(Stream stream, char status);

	/**
	 * Method for enabling or disabling a {@linkplain Stream}
	 * @param stream The {@linkplain Stream} that is to be enabled or disabled
	 * @param streamEnabled The value to enable or disable
	 */
	public void setStreamEnabled(Stream stream, boolean streamEnabled);

	/**
	 * Method for setting the stream description
	 * @param stream Stream whose description needs to be updated
	 * @param description New description of the stream
	 */
	public void setDescription(Stream stream, String description);
	
	/**
	 * Method for setting the {@linkplain User} object that is responsible for handling auto-generated orders that are
	 * generated in response to a quote on the stream
	 * @param stream The stream object to which to add the {@linkplain User}
	 * @param user The {@linkplain User} object
	 */
	public void setUser(Stream stream, User user);

	/**
	 * Method for setting the boolean value that specifies whether a quote's spread has to be preserved
	 * @param stream The stream object for which to update this parameter
	 * @param spreadPreserved The value of the parameter to be updated
	 */
	public void setSpreadPreserved(Stream stream, boolean spreadPreserved);

	/**
	 * Method for setting the boolean value that specifies whether a quote's price has to be fixed
	 * @param stream The stream object for which to update this parameter
	 * @param priceFixed The value of the parameter to be updated
	 */
	public void setPriceFixed(Stream stream, boolean priceFixed);

	/**
	 * Method for setting the boolean value that specifies whether a stream gives an instant response
	 * @param stream The stream object for which we need to update this parameter
	 * @param instantResponse The value to which to set
	 */
	public void setInstantResponse(Stream stream, boolean instantResponse);
	
	/**
	 * Method to sort the configurations on a stream
	 * @param stream The {@linkplain Stream} object
	 */
	public void sortConfigurations(Stream stream);

	/**
	 * Method to set the boolean value that determines if RFS streaming is enabled
	 * @param stream The stream object for which this is to be set
	 * @param rfsEnabled Value to be set
	 */
	public void setRFSEnabled(Stream stream, boolean rfsEnabled);

	/**
	 * Method to set the boolean value that determines if ESP streaming is enabled
	 * @param stream The stream object for which this is to be set
	 * @param espEnabled Value to be set
	 */
	public void setESPEnabled(Stream stream, boolean espEnabled);

	/**
	 * Method to set the request expiry time for a stream.
	 * @param stream
	 * @param requestExpiry
	 */
	public void setRequestExpiry(Stream stream, long requestExpiry);

	/**
	 * Method to set the maximum tenor that has to be associated with a stream level
	 * @param stream The stream object for which to set the maximum tenor
	 * @param tenor Maximum tenor
	 */
	public void setMaximumTenor(Stream stream, Tenor tenor);

	/**
	 * Method to set a legal entity for a particular stream
	 * @param stream The particular streams to be set
	 * @param legalEntity The legal entity to be set for the stream
	 */
	public void setLegalEntity(Stream stream, LegalEntity legalEntity);

	/**
	 * Method to set a SEF legal entity for a particular stream
	 * @param stream The particular stream to be set
	 * @param sefLegalEntity The legal entity to be set for the stream
	 */
	public void setSEFLegalEntity(Stream stream, LegalEntity sefLegalEntity);

	/**
	 * Method to set the time in force interval
	 * @param stream Stream to be configured
	 * @param interval The interval to be set
	 */
	public void setTimeInForceInterval(Stream stream, long interval);

	/**
	 * Method to set the market time in force interval
	 * @param stream Stream to be configured
	 * @param marketTimeInForceInterval The interval to be set
	 */
	public void setMarketTimeInForceInterval(Stream stream, long marketTimeInForceInterval);

	/**
	 * Method to set the quote publication interval
	 * @param stream Stream to be configured to this value
	 * @param quotePublicationInterval Interval to be set
	 */
	public void setQuotePublicationInterval(Stream stream, long quotePublicationInterval);

	/**
	 * Method to set the quote publication check interval
	 * @param stream Stream to be configured to this value
	 * @param quotePublicationCheckInterval Interval to be set
	 */
	public void setQuotePublicationCheckInterval(Stream stream, long quotePublicationCheckInterval);

	/**
	 * Method to set stream schedulers for a particular stream
	 * @param stream The stream to be set
	 * @param streamSchedules StreamSchedule
	 */
	public void setStreamSchedulers(Stream stream, Collection<StreamSchedule> streamSchedules);

	/**
	 * Method to set the cache size that needs to be there for a particular stream
	 * @param stream The stream for which to set the cache size
	 * @param quoteCacheSize Size of the cache
	 */
	public void setQuoteCacheSize(Stream stream, int quoteCacheSize);

	/**
	 * Method to set the quote publication interval for RFS
	 * @param stream Stream to be configured to this value
	 * @param rfsQuotePublicationInterval Interval to be set
	 */
	public void setRFSQuotePublicationInterval(Stream stream, long rfsQuotePublicationInterval);

	/**
	 * Method to set the quote publication check interval for RFS
	 * @param stream Stream to be configured to this value
	 * @param rfsQuotePublicationCheckInterval Interval to be set
	 */
	public void setRFSQuotePublicationCheckInterval(Stream stream, long rfsQuotePublicationCheckInterval);
}
