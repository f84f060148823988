/*
 * Builds natural languages: the static newNaturalLanguage delegates to the shared current factory,
 * whose _newNaturalLanguage returns a NaturalLanguageC.
 */
package com.galtaren.naturalLanguage;

import com.galtaren.util.Factory;

public class NaturalLanguageFactory extends Factory {

	protected static NaturalLanguageFactory current = new NaturalLanguageFactory();

	protected NaturalLanguage _newNaturalLanguage() {
		return new NaturalLanguageC();
	}

	public static NaturalLanguage newNaturalLanguage() {
		return current._newNaturalLanguage();
	}

}
