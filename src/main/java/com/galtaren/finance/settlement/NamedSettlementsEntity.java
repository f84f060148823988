package com.galtaren.finance.settlement;

import com.galtaren.persistence.NamedEntity;

/**
 * Root class for a hierarchy of named settlements domain entities.
 * 
 * @see NamedSettlementsEntityC
 */
public interface NamedSettlementsEntity extends NamedEntity {

}
