package com.galtaren.system.property;

import com.galtaren.persistence.NamedEntityC;

/**
 * Base implementation of the <code>Property</code> interface: a named entity whose value is held
 * by the concrete property class.
 */
public abstract class PropertyC extends NamedEntityC implements Property {
}
