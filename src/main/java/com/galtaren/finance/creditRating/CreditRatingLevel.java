/*
 * Declares a named rating level tied to one agency, carrying a rating string and an integer sort
 * order used for ordering and range checks.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.persistence.NamedEntity;

public interface CreditRatingLevel extends NamedEntity {

CreditRatingAgency getCreditRatingAgency() ;

String getRatingString() ;

int getSortOrder() ;

void setCreditRatingAgency(CreditRatingAgency aCreditRatingAgency) ;

void setRatingString(String aRatingString) ;

void setSortOrder(int sortOrder) ;
	boolean isInRange(CreditRatingLevel lowBound, CreditRatingLevel highBound);

}
