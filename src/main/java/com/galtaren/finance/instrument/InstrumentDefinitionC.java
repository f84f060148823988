package com.galtaren.finance.instrument;

import com.galtaren.persistence.NamedEntityC;

/**
 * See {@link InstrumentDefinition} for a description, please.
 */
abstract public class InstrumentDefinitionC extends NamedEntityC implements InstrumentDefinition {

}
