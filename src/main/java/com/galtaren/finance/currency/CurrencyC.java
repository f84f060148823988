package com.galtaren.finance.currency;

import com.galtaren.finance.instrument.InstrumentC;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.spaces.serialize.ClassSerializer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <code>CurrencyC</code> represents a currency such as USD, GBP, etc. The main attributes of this interface are the
 * shortName (from instrument), longName (from instrument), prefixCharacter, ISO Name, and the description.
 */
@ClassSerializer(name = "ccy")
public class CurrencyC extends InstrumentC implements Currency {
	private char prefixCharacter;
	private int sortOrder;
	/**
	 * Held in value holders so the related objects can be loaded lazily; never null after
	 * construction.
	 */
	private ValueHolderInterface currencyFixedTo;
	private double conversionRate;
	private ValueHolderInterface defaultInterestRateIndexClassification;
	/**
	 * Comma-joined persisted form of the country list; countriesList is the parsed cache of it and
	 * is rebuilt on demand.
	 */
	private String countries;
	private transient Collection countriesList;
	private boolean deliverable = true;
	/**
	 * -1 marks a currency not yet inserted; the factory skips negative indexes when it builds its
	 * pair arrays.
	 */
	private int index = -1;
    private String alias; 

	public CurrencyC() {
		prefixCharacter = ' ';
		conversionRate = 0.0;
		currencyFixedTo = new ValueHolder(); // empty object
		defaultInterestRateIndexClassification = new ValueHolder();
		countries = null;
		countriesList = null;
	}
	
	public CurrencyC(int index) {
		this();
		this.index = index;
	}

	public void resetTransients() {
		// Dropping the parsed list makes the next getCountries() re-split the persisted string.
		super.resetTransients();
		countriesList = null;
	}

	public double getConversionRate() {
		return conversionRate;
	}

	public Currency getCurrencyFixedTo() {
		return (Currency) currencyFixedTo.getValue();
	}

	public InterestRateIndexClassification getDefaultInterestRateIndexClassification() {
		return (InterestRateIndexClassification) defaultInterestRateIndexClassification.getValue();
	}

	public String getISOName() {
		return getShortName();
	}

	public char getPrefixCharacter() {
		return prefixCharacter;
	}

	/**
	 * Accessor for the prefix character as an object
	 */
	public Character getPrefixCharacterTL() {
		return new Character(prefixCharacter);
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean isLegacyCurrency() {
		// Legacy means fixed to another currency, for example a currency tied to EUR.
		return currencyFixedTo.getValue() != null;
	}

	public boolean isSameAs(Currency otherCurrency) {
		// Compares ids only, so two different instances loaded for the same row are the same.
		// Throws on a null argument.
		return getObjectId() == otherCurrency.getObjectId();
	}

	public void setConversionRate(double aRate) {
		conversionRate = aRate;
	}

	public void setCurrencyFixedTo(Currency aCurrency) {
		currencyFixedTo.setValue(aCurrency);
	}

	public void setDefaultInterestRateIndexClassification(
			InterestRateIndexClassification newDefaultInterestRateIndexClassification) {
		defaultInterestRateIndexClassification.setValue(newDefaultInterestRateIndexClassification);
	}

	public void setISOName(String newIsoName) {
		setShortName(newIsoName);
	}

	public void setPrefixCharacter(char newPrefixCharacter) {
		prefixCharacter = newPrefixCharacter;
	}

	/**
	 * Sets the prefix character from an object; null is ignored
	 * 
	 */
	public void setPrefixCharacterTL(Character newPrefixCharacter) {
		if (newPrefixCharacter != null) {
			prefixCharacter = newPrefixCharacter.charValue();
		}
	}

	public void setSortOrder(int order) {
		// Negative orders are ignored silently, so the comparator only ever sees values of 0 or
		// more from this setter.
		if (order >= 0)
			sortOrder = order;
	}

	public String toString() {
		return getShortName();
	}

	/**
	 * @return deliverable
	 */
	public boolean isDeliverable() {
		return deliverable;
	}

	/**
	 * @param deliverable the deliverable to set
	 */
	public void setDeliverable(boolean deliverable) {
		this.deliverable = deliverable;
	}

	/**
	 * Builds a decimal format for the given pattern, using the prefix
	 * character as currency symbol and the ISO name as international
	 * currency symbol.
	 * 
	 * @param pattern
	 *            the pattern to apply
	 * @return DecimalFormat
	 * @see #getDecimalFormat(java.text.DecimalFormat)
	 */
	public DecimalFormat getDecimalFormat(String pattern) {
		DecimalFormat format = new DecimalFormat();
		DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
		// Manually overiding currency symbol
		dfs.setCurrencySymbol(Character.toString(getPrefixCharacter()));
		dfs.setInternationalCurrencySymbol(getISOName());
		// Gives monetary patterns the same decimal separator as plain numbers in the default
		// locale.
		dfs.setMonetaryDecimalSeparator(dfs.getDecimalSeparator());
		format.setDecimalFormatSymbols(dfs);
		// The pattern is applied after the symbols are set, so currency signs in it pick up the
		// prefix character and ISO name.
		format.applyPattern(pattern);

		return super.getDecimalFormat(format);
	}

	/**
	 * Constructs the Number Formatter the way we want Basically we will set the
	 * prefix character to currency symbol and ISO Code to international
	 * Currency symbol
	 * 
	 * @param format
	 *            a pre-configured format
	 * @return final number formatter
	 * @see #getDecimalFormat(String)
	 */
	public DecimalFormat getDecimalFormat(DecimalFormat format) {
		// The superclass is configured first, and the currency symbols are then set over whatever
		// it left.
		format = super.getDecimalFormat(format);

		DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
		// Manually overiding currency symbol
		dfs.setCurrencySymbol(Character.toString(getPrefixCharacter()));
		dfs.setInternationalCurrencySymbol(getISOName());
		dfs.setMonetaryDecimalSeparator(dfs.getDecimalSeparator());
		format.setDecimalFormatSymbols(dfs);

		return format;
	}

	public Collection getCountries() {
		// Parsed once and cached. For example "US,EC" becomes [US, EC], and a null string gives an
		// empty list.
		if (countriesList == null) {
			countriesList = new ArrayList();
			if (countries != null) {
				StringTokenizer tok = new StringTokenizer(countries, ",");
				while (tok.hasMoreElements()) {
					String country = (String) tok.nextElement();
					countriesList.add(country);
				}
			}
		}
		return countriesList;
	}

	public void setCountries(Collection theCountries) {
		// Clearing both fields keeps the string and the cache in step.
		if (theCountries == null) {
			countries = null;
			countriesList = null;
		} else {
			StringBuffer buf = new StringBuffer();
			Iterator it = theCountries.iterator();
			while (it.hasNext()) {
				// Every element must be a String or a ClassCastException is thrown. An empty
				// collection stores "", which parses back to an empty list.
				String country = (String) it.next();
				buf.append(country);
				if (it.hasNext()) {
					buf.append(',');
				}
			}
			countries = buf.toString();
			countriesList = new ArrayList(theCountries);
		}
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.currency.Currency#getIndex()
	 */
	@Override
	public int getIndex() {
		return index;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.currency.Currency#setAlias()
	 */
	@Override
	public void setAlias(String anAlias) {
        this.alias = anAlias;		
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.currency.Currency#getAlias()
	 */
	@Override
	public String getAlias() {
		return alias;
	}

	/**
	 * Get the shortName or the alias (Display name) for the displayName
	 */
	@Override
	public String getDisplayName() {
		// Reads the inherited shortName field directly, not through getShortName().
		return (alias!=null) ? alias : shortName;
	}
	
    /**
	 * Assigns the index from the currency index sequence at the time the
	 * object is inserted
	 */
    @Override
    public void aboutToInsert(DescriptorEvent event) {
    	super.aboutToInsert(event);
		try {
			// A failed sequence read is only logged; the index then stays -1 and the currency is
			// left out of the pair arrays.
			BigDecimal seq = nextIndexSequence("IDCCRNC");
    		index = seq.intValue();
    		// The same sequence value is also recorded under the instrument index.
    		assignIndex(event, "IDCINSTR", seq);
		} catch (Exception e) {
			log.error("CurrencyC.aboutToInsert.ERROR : error while setting the index on "+this, e);
		}
    }
}
