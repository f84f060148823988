/*
 * Writes and reads a collection-valued property of sourceClass as an array of CptyTrade objects,
 * handing every element to the one CptyTradeSerializer built in the constructor.
 */
package com.galtaren.serialize;

import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.persistence.Entity;

public class CptyTradeCollectionSerializer extends EntityCollectionSerializer {
	CptyTradeSerializer cptyTradeSerializer = null;	

	@SuppressWarnings("unchecked")
	public CptyTradeCollectionSerializer(String[] attributeNames,
			Class<? extends Entity> sourceClass,
			Class<? extends CptyTrade> targetInterfaceClass,
			Class<? extends CptyTradeC> targetConcreteClass, SerializerMap serializerMap) {
		super(attributeNames, sourceClass, serializerMap);
		// The element serializer uses a fresh SerializerMap, not the one passed in, and
		// getSerializer returns this same instance for every element.
		cptyTradeSerializer = new CptyTradeSerializer(new String [] {"CptyTrade", "cTrd"},
				null, targetInterfaceClass, targetConcreteClass, new SerializerMap());
	}

	@Override
	protected Serializer getSerializer() {
		return cptyTradeSerializer;
	}

}
