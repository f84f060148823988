package com.galtaren.finance.instrument.rule;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentClassification;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.rule.PropertyConditionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Default implementation for {@link InstrumentCondition}.
 */
public class InstrumentConditionC extends PropertyConditionC implements InstrumentCondition
{

	/**
	 * Persisted through value holders so the stored references can be filled by the persistence
	 * layer; both instrument lists start as empty ArrayLists, which the getters below cast to.
	 */
	private ValueHolderInterface instrumentClassification = new ValueHolder();
	private ValueHolderInterface includedInstruments = new ValueHolder(new ArrayList());
	private ValueHolderInterface excludedInstruments = new ValueHolder(new ArrayList());
	/**
	 * Transient wrappers built lazily over the persisted lists; they are not stored and are
	 * rebuilt after resetTransients.
	 */
	private transient OwnedEntityCollectionC oIncludedInstruments;
	private transient OwnedEntityCollectionC oExcludedInstruments;

	/**
	 * Reset the transient read-only attributes of this object.
	 */
	public void resetTransients ()
	{
		super.resetTransients();

		// Dropping the wrappers forces the next getter call to wrap the current list held by the
		// value holder, not a stale one.
		oIncludedInstruments = null;
		oExcludedInstruments = null;
	}

	/**
	 * Get the required instrument classification for this condition.
	 * @return InstrumentClassification The required instrument classification.
	 */
	public InstrumentClassification getInstrumentClassification ()
	{
		return (InstrumentClassification)instrumentClassification.getValue();
	}

	/**
	 * Set the required instrument classification for this condition.
	 * @param clsf The required instrument classification.
	 */
	public void setInstrumentClassification (InstrumentClassification clsf)
	{
		instrumentClassification.setValue(clsf);
	}

	/**
	 * Get the instruments that are included in this condition.
	 * Trades on only these instruments will match this condition.
	 * @return Collection The instruments included in this condition.
	 */
	public Collection getIncludedInstruments ()
	{
		// The wrapper is created once and reused, so callers of the getter all see and edit the
		// same owned collection.
		if (oIncludedInstruments == null)
			oIncludedInstruments = new OwnedEntityCollectionC(this,(ArrayList)includedInstruments.getValue(), false);
		return oIncludedInstruments;
	}

	/**
	 * Set the instruments that are included in this condition.
	 * @param instruments The instruments included in this condition.
	 */
	public void setIncludedInstruments (Collection instruments)
	{
		// Replaces rather than merges: the existing contents are cleared first, and a null
		// argument leaves the list empty.
		getIncludedInstruments().clear();
		if (instruments != null) {
			getIncludedInstruments().addAll(instruments);
		}
	}

	/**
	 * Get the instruments that are excluded from this condition.
	 * Trades on these instruments will never match this condition.
	 * @return Collection The instruments excluded from this condition.
	 */
	public Collection getExcludedInstruments ()
	{
		if (oExcludedInstruments == null)
			oExcludedInstruments = new OwnedEntityCollectionC(this,(ArrayList)excludedInstruments.getValue(), false);
		return oExcludedInstruments;
	}

	/**
	 * Set the instruments that are excluded from this condition.
	 * @param instruments The instruments excluded from this condition.
	 */
	public void setExcludedInstruments (Collection instruments)
	{
		// Replaces rather than merges: the existing contents are cleared first, and a null
		// argument leaves the list empty.
		getExcludedInstruments().clear();
		if (instruments != null) {
			getExcludedInstruments().addAll(instruments);
		}
	}

	/**
	 * Decides whether the subject's instrument satisfies this condition. An instrument matches
	 * only if it is in the included list; exclusion and classification can only turn a match off.
	 */
	protected boolean isPropertyMatch (Object subject)
	{
		Instrument instr = (Instrument)getObjectProperty(subject);
		boolean result = false;

		// With no included, no excluded and no classification set, every subject matches,
		// including one whose instrument is null.
		if (getIncludedInstruments().isEmpty() &&
		getExcludedInstruments().isEmpty() &&
		getInstrumentClassification() == null) return true;

		// Once any criterion is set, an empty included list means nothing can match.
		if (getIncludedInstruments().contains(instr)) result = true;
		// An excluded instrument never matches, even when it is also in the included list.
		if (getExcludedInstruments().contains(instr)) return false;
		// A classification only narrows an included instrument; the instrument must be non-null on
		// this path because it was found in the included list.
		if (result && getInstrumentClassification() != null &&
		!getInstrumentClassification().equals(instr.getInstrumentClassification())) return false;

		return result;
	}

}
