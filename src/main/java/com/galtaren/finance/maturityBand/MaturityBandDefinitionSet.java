package com.galtaren.finance.maturityBand;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

/**
 * Represents a collection of MaturityBandDefinition instances and is
 * responsible for constructing a MaturityBand. A collection has a name, like
 * "full", "majors" etc. Clients can interface to this type directly or use the
 * factory methods on MaturityBandFactory to manage MaturityBandDefinitionSet instances.
 **/
public interface MaturityBandDefinitionSet extends NamedEntity
{
	/**
	 * Adds a MaturityBandDefinition to this.
	 * @return boolean true if this collection changed.
	 */
	public boolean addMaturityBandDefinition(MaturityBandDefinition maturityBandDefinition);

	/**
	 * Returns a MaturityBand for this index set.
	 */
	public MaturityBand constructMaturityBand(IdcDate anchorDate);

	/**
	 * Determines whether this contains the passed MaturityBandDefinition.
	 * Note that the implementation must correctly define equals() to support this.
	 * @return true if this set contains the MaturityBandDefinition argument
	 */
	public boolean contains(MaturityBandDefinition maturityBandDefinition);

	/**
	 * Removes the passed maturityBandDefinition from this.
	 * @return boolean true if this collection changed.
	 */
	public boolean removeMaturityBandDefinition(MaturityBandDefinition maturityBandDefinition);

	/**
	 * Removes the MaturityBandDefinition at the passed datePeriod in this from
	 * this.
	 * @return boolean true if this collection changed.
	 */
	public boolean removeMaturityBandDefinition(DatePeriod datePeriod);
}
