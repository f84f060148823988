package com.galtaren.finance.instrument;

import com.galtaren.persistence.NamedEntity;

/**
 * Common supertype for all persistable entities that define trading instruments.
 */
public interface InstrumentDefinition extends NamedEntity {

}
