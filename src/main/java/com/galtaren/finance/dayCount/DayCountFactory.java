package com.galtaren.finance.dayCount;

import com.galtaren.util.Factory;

/**
 * Static factory of the day counts. Each public method delegates to the protected instance method
 * on current, so a subclass assigned to current can change what every creation returns.
 */
public class DayCountFactory extends Factory {

	/**
	 * Shared by every caller of the static methods. Assigning a subclass here changes what all
	 * later creations return.
	 */
	protected static DayCountFactory current = new DayCountFactory();

	/**
	 * Create and return a new Act/360 day count.
	 *
	 * @return DayCount
	 */
	protected DayCount _newActual360DayCount ()
	{
		// With this factory each call returns a new instance, never one shared with an earlier
		// call.
		return new Actual360DayCountC();
	}

	/**
	 * Create and return a new Act/365 day count.
	 *
	 * @return DayCount
	 */
	protected DayCount _newActual365DayCount ()
	{
		return new Actual365DayCountC();
	}

	/**
	 * Create and return a new Act/Act day count.
	 *
	 * @return DayCount
	 */
	protected DayCount _newActualActualDayCount ()
	{
		return new ActualActualDayCountC();
	}

	/**
	 * Create and return a new 30/360 day count.
	 *
	 * @return DayCount
	 */
	protected DayCount _newThirty360DayCount ()
	{
		return new Thirty360DayCountC();
	}

	/**
	 * Create and return a new 30E/360 day count.
	 *
	 * @return DayCount
	 */
	protected DayCount _newThirtyE360DayCount ()
	{
		return new ThirtyE360DayCountC();
	}

	/**
	 * Create and return a new 30U/360 day count.
	 *
	 * @return DayCount
	 */
	protected DayCount _newThirtyU360DayCount ()
	{
		return new ThirtyU360DayCountC();
	}

	/**
	 * Create and return a new Act/365J day count.
	 *
	 * @return DayCount
	 */
	protected DayCount _newActualJ365DayCount ()
	{
		// Act/365J differs from Act/365 only in daysBetween, which leaves out 29 February.
		return new ActualJ365DayCountC();
	}

	/**
	 * Create and return a new Tr/ACT day count.
	 *
	 * @return DayCount
	 */
	protected DayCount _newTrActualDayCount ()
	{
		return new TrActualDayCountC();
	}

	/**
	 * Create and return a new Act/360 day count.
	 *
	 * @return DayCount
	 */
	public static DayCount newActual360DayCount ()
	{
		// The lookup goes through current at call time, so a replacement factory affects only
		// calls made after it is assigned.
		return current._newActual360DayCount();
	}

	/**
	 * Create and return a new Act/365 day count.
	 *
	 * @return DayCount
	 */
	public static DayCount newActual365DayCount ()
	{
		return current._newActual365DayCount();
	}

	/**
	 * Create and return a new Act/Act day count.
	 *
	 * @return DayCount
	 */
	public static DayCount newActualActualDayCount ()
	{
		return current._newActualActualDayCount();
	}

	/**
	 * Create and return a new 30/360 day count.
	 *
	 * @return DayCount
	 */
	public static DayCount newThirty360DayCount ()
	{
		return current._newThirty360DayCount();
	}

	/**
	 * Create and return a new 30E/360 day count.
	 *
	 * @return DayCount
	 */
	public static DayCount newThirtyE360DayCount ()
	{
		return current._newThirtyE360DayCount();
	}

	/**
	 * Create and return a new 30U/360 day count.
	 *
	 * @return DayCount
	 */
	public static DayCount newThirtyU360DayCount ()
	{
		return current._newThirtyU360DayCount();
	}

	/**
	 * Create and return a new Act/365J day count.
	 *
	 * @return DayCount
	 */
	public static DayCount newActualJ365DayCount ()
	{
		return current._newActualJ365DayCount();
	}

	/**
	 * Create and return a new Tr/ACT day count.
	 *
	 * @return DayCount
	 */
	public static DayCount newTrActualDayCount ()
	{
		return current._newTrActualDayCount();
	}
}
