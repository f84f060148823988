/*
 * Marks natural languages as named persistent entities; it adds no members beyond NamedEntity.
 */
package com.galtaren.naturalLanguage;

import com.galtaren.persistence.NamedEntity;

public interface NaturalLanguage extends NamedEntity {

}
