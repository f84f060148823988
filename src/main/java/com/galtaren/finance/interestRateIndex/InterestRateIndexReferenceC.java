/*
 * Reference to an interest rate index that stands either for a resolved index entity or for an
 * instrument and classification held on their own. With an entity present, the two values are read
 * from it and cached in transient fields. Setting either value detaches the entity, and setEntity
 * clears both caches. When the base class creates a new entity, the held instrument and
 * classification are copied onto it.
 */
package com.galtaren.finance.interestRateIndex;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.persistence.Entity;

/**
 * Reference to an InterestRateIndex.
 *
 */
public class InterestRateIndexReferenceC extends EntityReferenceC implements InterestRateIndexReference {
	private transient Instrument instrument;
	private transient InterestRateIndexClassification classification;
	
	public InterestRateIndexReferenceC () {
		setClassName (InterestRateIndex.class.getName ());
	}

	/**
	 * @return the instrument
	 */
	@Override
	public Instrument getInstrument () {
		// Reads lazily from the entity only while the cache is empty, so a value set directly is
		// returned as held.
		if (instrument == null && getEntity () != null) {
			instrument = getInterestRateIndex ().getInstrument ();
		}
		return instrument;
	}

	/**
	 * @param instr the instrument to set
	 */
	@Override
	public void setInstrument (Instrument instr) {
		// Detaching runs setEntity(null), which also clears the cached classification, so a
		// classification read earlier from that entity is lost.
		if (getInterestRateIndex () != null) {
			setEntity(null);
		}
		instrument = instr;
	}

	@Override
	public InterestRateIndexClassification getInterestRateIndexClassification () {
		if (classification == null && getEntity () != null) {
			classification = getInterestRateIndex ().getInterestRateIndexClassification ();
		}
		return classification;
	}

	@Override
	public void setInterestRateIndexClassification (InterestRateIndexClassification clsf) {
		if (getEntity () != null) {
			setEntity (null);
		}
		classification = clsf;
	}

	@Override
	public void setEntity (Entity e) {
		super.setEntity (e);
		// Clearing both caches makes the next getter read from the new entity instead of returning
		// values taken from the previous one.
		instrument = null;
		classification = null;
	}

	/**
	 * @return the InterestRateIndex
	 */
	
	@Override
	public InterestRateIndex getInterestRateIndex () {
		return (InterestRateIndex) getEntity ();
	}

	/**
	 * @param interestRateIndex the InterestRateIndex to set
	 */
	
	@Override
	public void setInterestRateIndex (InterestRateIndex interestRateIndex) {
		setEntity (interestRateIndex);
	}

	@Override
	
	protected Entity findEntity () {
		Entity e = super.findEntity ();
		return e;
	}

	@Override
	protected Entity createEntity () {
		// The new index receives whatever the reference holds at this point, through getInstrument
		// and getInterestRateIndexClassification.
		InterestRateIndex idx = (InterestRateIndex) super.createEntity ();
		idx.setInstrument (getInstrument ());
		idx.setInterestRateIndexClassification (getInterestRateIndexClassification ());
		return idx;
	}


}
