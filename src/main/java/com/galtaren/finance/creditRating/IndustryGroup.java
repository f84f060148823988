/*
 * Declares a named group of industries under one rating agency, whose industries can be added,
 * removed, cleared, read or replaced from a list iterator.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;
import java.util.ListIterator;

public interface IndustryGroup extends NamedEntity {

void addIndustry(Industry anIndustry) ;

void clearIndustries() ;

CreditRatingAgency getCreditRatingAgency() ;

Collection getIndustries() ;

void removeIndusty(Industry anIndustry) ;

void setCreditRatingAgency(CreditRatingAgency aCreditRatingAgency) ;

void setIndustries(ListIterator someIndustries) ;
}
