/*
 * Stores one holiday's name, date and date rule. Its owning calendar is kept in a persistence
 * value holder, so setting a calendar as owner also records it as the holiday's calendar.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class HolidayC extends EntityC implements Holiday {
    private String name;
    private IdcDate date;
    /**
     * Marked transient, so the date rule is left out when the holiday is serialized.
     */
    private transient HolidayDateRule dateRule;
    /**
     * The instance initializer fills this with an empty holder, so the calendar getter and setter
     * never dereference a null holder.
     */
    private ValueHolderInterface calendar;
{   calendar = new ValueHolder();    
}

public HolidayC() {
	super();
}

@Override
public String getName() {
	return name;
}

@Override
public void setName(String name) {
	this.name = name;	
}

@Override
public IdcDate getDate() {
	return date;
}

@Override
public void setDate(IdcDate date) {
	this.date = date;	
}

@Override
public HolidayDateRule getDateRule() {
	return dateRule;
}

@Override
public void setDateRule(HolidayDateRule rule) {
	dateRule = rule;	
}

@Override
public HolidayCalendar getHolidayCalendar() {
    return (HolidayCalendar) calendar.getValue();
}

@Override
public void setHolidayCalendar(HolidayCalendar calendar) {
    this.calendar.setValue(calendar);
}
@Override
public void setOwner(Entity e) {
	super.setOwner(e);
	// Only a calendar owner is copied into the value holder. Any other kind of owner is passed to
	// the superclass alone.
	if (e instanceof HolidayCalendar) {
		setHolidayCalendar((HolidayCalendar) e);
	}
}
@Override
public Entity getOwner() {
	// The owner is read back from the calendar holder. After a non-calendar owner, this returns
	// whatever calendar was set before, or null.
	return getHolidayCalendar();
}
}
