/*
 * Creates credit rating agencies, party credit ratings and rating levels through static methods
 * that forward to the protected hooks of one shared instance. The concrete classes returned
 * therefore depend on which factory object sits in the protected static field.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.finance.counterparty.PartyCreditRating;
import com.galtaren.finance.counterparty.PartyCreditRatingC;
import com.galtaren.util.Factory;

public class CreditRatingAgencyFactory extends Factory {

	protected static CreditRatingAgencyFactory current = new CreditRatingAgencyFactory();

	protected CreditRatingAgency _newCreditRatingAgency() {
		return new CreditRatingAgencyC();
	}

	protected PartyCreditRating _newPartyCreditRating() {
		return new PartyCreditRatingC();
	}

	protected CreditRatingLevel _newCreditRatingLevel() {
		return new CreditRatingLevelC();
	}

	public static CreditRatingAgency newCreditRatingAgency() {
		return current._newCreditRatingAgency();
	}

	public static PartyCreditRating newPartyCreditRating() {
		return current._newPartyCreditRating();
	}

	public static CreditRatingLevel newCreditRatingLevel() {
		return current._newCreditRatingLevel();
	}

}
