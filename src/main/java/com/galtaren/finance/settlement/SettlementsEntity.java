package com.galtaren.finance.settlement;

import com.galtaren.persistence.Entity;

/**
 * Root class for a hierarchy of settlements domain entities.
 * 
 * @see SettlementsEntityC
 */
public interface SettlementsEntity extends Entity {

}
