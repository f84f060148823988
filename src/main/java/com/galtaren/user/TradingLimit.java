package com.galtaren.user;

import com.galtaren.persistence.Entity;

/**
 * A trading limit of an organization, owned by it (see {@link Organization#getTradingLimits()}).
 */
public interface TradingLimit extends Entity {

}
