/*
 * The static entry points forward to protected instance methods on the shared current instance, so
 * a subclass assigned there changes what they return. Country codes are turned into display names
 * and three-letter codes through java.util.Locale.
 */
package com.galtaren.finance.country;

import com.galtaren.util.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class CountryFactory extends Factory
{
	protected static CountryFactory current = new CountryFactory();

	protected Collection countries = null;

	public static Collection getISOCountries()
	{
		return current._getISOCountries();
	}

	protected Collection _getISOCountries()
	{
		// The list is built on the first call and kept, so later calls return the same collection
		// object.
		if (countries == null)
		{
			countries = new ArrayList();
			String[] cs = Locale.getISOCountries();
			for (int i = 0; i < cs.length; i++)
			{
				String country = cs[i];
				countries.add(country);
			}
		}
		return countries;
	}

	public static String getCountryISO3Code(String isoCode)
	{
		return current._getCountryISO3Code(isoCode);
	}

	protected String _getCountryISO3Code(String isoCode)
	{
		// The first Locale argument is a language; only the country part matters for these
		// lookups.
		Locale loc = new Locale("US", isoCode);
		return loc.getISO3Country();
	}

	public static String getCountryDisplayName(String isoCode)
	{
		return current._getCountryDisplayName(isoCode);
	}

	protected String _getCountryDisplayName(String isoCode)
	{
		Locale loc = new Locale("US", isoCode);
		// This overload names the country in the JVM's default display locale.
		return loc.getDisplayCountry();
	}

	public static String getCountryDisplayName(String isoCode, Locale aLocale)
	{
		return current._getCountryDisplayName(isoCode, aLocale);
	}

	protected String _getCountryDisplayName(String isoCode, Locale aLocale)
	{
		Locale loc = new Locale("US", isoCode);
		return loc.getDisplayCountry(aLocale);
	}
}
