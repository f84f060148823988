/*
 * Logs cache change notifications received over JMS. onMessage expects an ObjectMessage whose
 * payload is a list of three maps, holding additions, modifications and deletions in that order.
 * Each map is keyed by class name and holds a list of oid and version pairs, and printItems logs
 * one line per pair.
 */
package com.galtaren.persistence.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Implements the MessageListener interface to handle incoming JMS messages.
 *
 */
class CacheSyncObserverC implements MessageListener {

	protected Log log = LogFactory.getLog(getClass());
	
	/**
	 * Constructor.
	 */
	public CacheSyncObserverC() {
	}

	@Override
    public void onMessage(Message aMessage) {
		log.info("  CacheSyncObserverC.onMessage() called");
		try {
			ObjectMessage om = (ObjectMessage) aMessage;
			// A wrong message type, a payload that is not an ArrayList, or a list with fewer than
			// three entries ends up in the catch below and is logged only at debug level.
			List changes = (ArrayList)om.getObject();
			Map additions = (Map)changes.get(0);
			Map modifications = (Map)changes.get(1);
			Map deletions = (Map)changes.get(2);

			// now printout each collection
			printItems("Additions",additions);
			printItems("Modification",modifications);
			printItems("Deletions",deletions);
		} catch (Exception e) {
			log.debug("CacheSyncObserverC: error when processing message " + aMessage, e);
		}
	}

	private void printItems(String title, Map additions) {
		log.info("    " + title);
		Iterator classIt = additions.keySet().iterator();
		while (classIt.hasNext()) {
			String clzName = (String) classIt.next();
			try {
				// A class name that cannot be loaded throws here, so the empty catch skips all
				// tuples for that class without logging.
				Class.forName(clzName);
				Iterator tupelIt = ((List)additions.get(clzName)).iterator();
				while (tupelIt.hasNext()) {
					List tupel = (List) tupelIt.next();
					// Each tuple must hold a Long oid at index 0 and a Long version at index 1;
					// for example, [42, 3] under class Foo logs "Foo:42:3".
					Long oid = (Long) tupel.get(0);
					Long version = (Long)tupel.get(1);
					log.info("      " + clzName + ':' + oid + ':' + version);
				}
			} catch (Exception e) {
			}
		}
	}
	
}
