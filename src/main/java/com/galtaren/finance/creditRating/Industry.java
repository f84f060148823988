/*
 * Declares a named industry that belongs to one industry group.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.persistence.NamedEntity;

public interface Industry extends NamedEntity {

IndustryGroup getIndustryGroup() ;

void setIndustryGroup(IndustryGroup anIndustryGroup) ;
}
