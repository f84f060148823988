/*
 * Declares a named rating agency that owns two collections, credit rating levels and industry
 * groups, each of which can be added to, removed from, cleared, read, or replaced from a list
 * iterator.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;
import java.util.ListIterator;

public interface CreditRatingAgency extends NamedEntity {

void addCreditRatingLevel(CreditRatingLevel aCreditRatingLevel) ;

void addIndustryGroup(IndustryGroup anIndustryGroup) ;

void clearCreditRatingLevels() ;

void clearIndustryGroups() ;

Collection getCreditRatingLevels() ;

Collection getIndustryGroups() ;

void removeCreditRatingLevel(CreditRatingLevel aCreditRatingLevel) ;

void removeIndustryGroup(IndustryGroup anIndustryGroup) ;

void setCreditRatingLevels(ListIterator someCreditRatingLevels) ;

void setIndustryGroups(ListIterator someIndustryGroups) ;
}
