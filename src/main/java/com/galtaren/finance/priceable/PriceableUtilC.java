/*
 * Compares two priceables by casting them to entities and handing the match to the entity
 * comparison.
 */
package com.galtaren.finance.priceable;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

public class PriceableUtilC {

	protected static Log slog = LogFactory.getLog("com.galtaren.finance.priceable.PriceableUtilC");
	
	public static boolean isPriceablesMatch(Priceable priceable1, Priceable priceable2) {

		Entity entity1 = null;
		Entity entity2 = null;
		try {
			entity1 = (Entity)priceable1;
			entity2 = (Entity)priceable2;
		} catch (ClassCastException e) {
			slog.error("Class cast exception when comparing two priceables", e);
		}
		
		return EntityC.isEntitiesMatch(entity1, entity2);
	}
	
    
}
