/*
 * Test observer that appends a timestamp to a caller-supplied list on each update, so a test can
 * count notifications. getUpdates returns that same list.
 */
package com.galtaren.persistence.test;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityObserver;

import java.util.Date;
import java.util.List;

/**
 * test class of entity observer objects
 *
 */
public class TestEntityObserverC implements EntityObserver {

	private List<Date> updates = null;

	public TestEntityObserverC(List<Date> list) {
		super();
		updates = list;
	}

	@Override
    public void onUpdate(Entity anEntity) {
		// A null list passed to the constructor makes this line throw NullPointerException.
		updates.add(new Date());
		System.out.println("TestEntityObserverC.onUpdate() called for entity " + anEntity + " with hashCode " + anEntity.hashCode());
	}

	public List<Date> getUpdates() {
		return updates;
	}
}
