package com.galtaren.broker.admin;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.model.Tier;

/**
 * Service layer interface for operations related to a {@linkplain Tier}.
 */
public interface TierService {
	
	/**
	 * Get all the spread bias options.
	 * @return The spread bias options.
	 */
	public SpreadBias[] getSpreadBiases();

	/**
	 * Adds a new {@link Tier} to the chosen {@link Configuration}
	 * @param configuration The {@link Configuration} object to which the {@link Tier} is to be added
	 * @return The newly added {@link Tier} object
	 */
	public Tier addTier(Configuration configuration);

	/**
	 * Removes the specified {@link Tier} from the {@link Configuration} on which it is set
	 * @param tier The {@link Tier} that is to be removed
	 * @return True if the remove was successful
	 */
	public boolean removeTier(Tier tier);

	/**
	 * Sets the bid amount for the given {@link Tier}.
	 * @param tier The {@link Tier}.
	 * @param bidLimit The maximum bid amount.
	 */
	public void setBidLimit(Tier tier, Double bidLimit);

	/**
	 * Sets the offer amount for the given {@link Tier}.
	 * @param tier The {@link Tier}.
	 * @param offerLimit The maximum offer amount.
	 */
	public void setOfferLimit(Tier tier, Double offerLimit);

	/**
	 * Sets the minimum allowed spread which can be quoted for this {@link Tier}.
	 * @param tier The {@link Tier}.
	 * @param spreadMinimum The minimum spread amount.
	 */
	public void setSpreadMinimum(Tier tier, double spreadMinimum);

	/**
	 * Sets the spread bias for the given {@link Tier}.
	 * @param tier The {@link Tier}.
	 * @param spreadBias The spread bias.
	 */
	public void setSpreadBias(Tier tier, SpreadBias spreadBias);
}
