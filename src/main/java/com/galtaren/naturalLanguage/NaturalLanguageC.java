/*
 * Concrete natural language whose state and behaviour all come from NamedEntityC.
 */
package com.galtaren.naturalLanguage;

import com.galtaren.persistence.NamedEntityC;

public class NaturalLanguageC extends NamedEntityC implements NaturalLanguage {

}
