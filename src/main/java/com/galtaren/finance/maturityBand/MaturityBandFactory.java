package com.galtaren.finance.maturityBand;

import com.galtaren.util.Factory;

/**
 * Factory for creating maturity band related collaborator instances
 */
public class MaturityBandFactory extends Factory
{
	/**
	 * Current Factory for this concrete instance (to switch factories)
	 */
	protected static MaturityBandFactory current = new MaturityBandFactory();

	protected MaturityBandFactory()
	{
		super();
	}

	/**
	 * Creates a new DateRange object based on the current implementation
	 */
	protected DateRange _newDateRange()
	{
		return new DateRangeC();
	}

	/**
	 * Creates a new MaturityBand object based on the current implementation
	 */
	protected MaturityBand _newMaturityBand()
	{
		return new MaturityBandC();
	}

	/**
	 * Creates a new MaturityBandDefinition object based on the current implementation
	 */
	protected MaturityBandDefinition _newMaturityBandDefinition()
	{
		return new MaturityBandDefinitionC();
	}

	/**
	 * Creates a new MaturityBandDefinitionSet object based on the current implementation
	 */
	protected MaturityBandDefinitionSet _newMaturityBandDefinitionSet()
	{
		return new MaturityBandDefinitionSetC();
	}

	/**
	 * Creates a new DateRange object based on the current implementation
	 */
	public static DateRange newDateRange()
	{
		return current._newDateRange();
	}

	/**
	 * Creates a new MaturityBand object based on the current implementation
	 */
	public static MaturityBand newMaturityBand()
	{
		return current._newMaturityBand();
	}

	/**
	 * Creates a new MaturityBandDefinition object based on the current implementation
	 */
	public static MaturityBandDefinition newMaturityBandDefinition()
	{
		return current._newMaturityBandDefinition();
	}

	/**
	 * Creates a new MaturityBandDefinitionSet object based on the current implementation
	 */
	public static MaturityBandDefinitionSet newMaturityBandDefinitionSet()
	{
		return current._newMaturityBandDefinitionSet();
	}
}
