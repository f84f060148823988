package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDate;

import java.util.List;

/**
 * An interface for an entity which returns the correct date for a move-able feast,
 * e.g., Easter.
 */
public interface MoveableFeast extends NamedEntity {

    /**
     * Set to the first date given to setDates.
     */
    public IdcDate getBaseDate();

    /**
     * Gets the real equivalent of this moveable feast for each known year.
     */
    public List getDates();

    /**
     * True only when the date equals the stored date for its own year; years with no entry give
     * false.
     */
    public boolean isMoveableFeast(IdcDate aDate);

    /**
     * Gets the real equivalent of this moveable feast for the given year.
     *
     * @exception MoveableFeastException     Thrown if no date exists for the given year.
     * @return IdcDate
     */
    public IdcDate moveableFeastDateForYear(int anInt) throws MoveableFeastException;

    /**
     * Takes a list of IdcDate objects, where the first date would be represented as "0",
     * and where the second date could represent
     *"offset from -> base date" (10 => base date + 10 days)
     *
     *@new attributeType="SimpleOffsetMap"
     */
    public void setDates(List aList);

    /**
     * Setting this does not recompute the stored offsets.
     */
    public void setBaseDate(IdcDate aDate);

}
