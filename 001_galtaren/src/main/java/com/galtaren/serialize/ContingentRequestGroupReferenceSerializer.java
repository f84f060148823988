package com.galtaren.serialize;

import com.galtaren.finance.dealing.ContingentRequestGroup;
import com.galtaren.finance.dealing.ContingentRequestGroupC;
import com.galtaren.finance.dealing.RequestC;

public class ContingentRequestGroupReferenceSerializer extends
		EntityReferenceSerializer {

	/**
	 * Registered in this serializer's own map, so each reference is written with its transaction
	 * ID only.
	 */
	public StringSerializer TRANSACTION_ID = new StringSerializer(
			new String[] { "transactionID", "txID" }, RequestC.class,
			serializerMap);
	
	public ContingentRequestGroupReferenceSerializer(String[] attributeNames,
			Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceClass, ContingentRequestGroup.class,
				ContingentRequestGroupC.class, sourceSerializerMap);
	}

	@Override
	protected Object createNewInstance() {
		// Returns a RequestC rather than a group instance, so deserialized references are built as
		// requests.
		return new RequestC();
	}

}
