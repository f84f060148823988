package com.galtaren.finance.interestRateIndex;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.message.EntityReference;

/**
 * A reference that can identify an index either as an entity or by its instrument and
 * classification.
 */
public interface InterestRateIndexReference extends EntityReference {
	/**
	 * @return the instrument
	 */
	Instrument getInstrument ();

	/**
	 * @param instr the instrument to set
	 */
	void setInstrument (Instrument instr);

	InterestRateIndexClassification getInterestRateIndexClassification ();
	void setInterestRateIndexClassification (InterestRateIndexClassification clsf);

	/**
	 * @return the InterestRateIndex
	 */
	InterestRateIndex getInterestRateIndex ();

	/**
	 * @param newInterestRateIndex the InterestRateIndex to set
	 */
	void setInterestRateIndex (InterestRateIndex newInterestRateIndex);

}
