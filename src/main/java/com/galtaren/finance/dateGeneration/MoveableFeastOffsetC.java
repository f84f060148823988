/*
 * Pairs a moveable feast, kept in a ValueHolder, with a year and a day offset, and turns them into
 * a concrete date. The no-argument constructor creates the holder, so the three-argument
 * constructor chains to it before storing the feast; setting a feast on a holder that was never
 * created would fail.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MoveableFeastOffsetC {


    private int offset;
    private int year;
    private long objectID;
    private ValueHolderInterface moveableFeast;

public MoveableFeastOffsetC() {

    super();
	moveableFeast = new ValueHolder();
}
public MoveableFeastOffsetC(MoveableFeast aMoveableFeast, int aYear, int anOffset) {

    this();
	setMoveableFeast(aMoveableFeast);
	setYear(aYear);
	setOffset(anOffset);
}
/**
 * Returns the base date of the moveable feast in this offset's year, shifted by the offset in days.
 */
public IdcDate asDate() {

    IdcDate baseDate;

	baseDate = getMoveableFeast().getBaseDate();
	// Only the month and day of the base date are used; the stored year replaces its year. An
	// offset of 3 moves three days later, crossing into the next month if needed.
	return DateTimeFactory.newDate(baseDate.month(),baseDate.dayOfMonth(),getYear()).addDays(getOffset());
}
public MoveableFeast getMoveableFeast() {

    return (MoveableFeast)moveableFeast.getValue();
}
public long getObjectID() {

    return objectID;
}
public int getOffset() {

    return offset;
}
public int getYear() {

    return year;
}
public void setMoveableFeast(MoveableFeast newMoveableFeast) {

    moveableFeast.setValue(newMoveableFeast);
}
public void setObjectID(long newObjectID) {

    objectID = newObjectID;
}
public void setOffset(int newOffset) {

    offset = newOffset;
}
public void setYear(int newYear) {

    year = newYear;
}
}
