/*
 * Reuses every FXRateSerializer field and its constructor, changing only the created object to
 * FXMidRateC.
 */
package com.galtaren.serialize;

import com.galtaren.finance.fx.FXMidRateC;

public class FXMidRateSerializer extends FXRateSerializer {

	public FXMidRateSerializer(String[] dbAttributeNames, Class<? extends Object> c, SerializerMap m) {
		super(dbAttributeNames, c, m);
	}

   	@Override
   	protected Object createNewInstance()
    {
      	return new FXMidRateC();
    }

}
