/*
 * Maps a CreditUtilization to and from JSON, carrying its objectID as a long. The
 * CreditUtilizationType given at construction decides which factory method creates new instances.
 */
package com.galtaren.serialize;

import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;

import org.codehaus.jackson.JsonParser;

public class CreditUtilizationSerializer extends BaseEntitySerializer implements Serializer {

	public enum CreditUtilizationType {
		Single,
		Daily,
		Tenor
	};
	
	private Class c = CreditUtilizationC.class;
	
	private NumberSerializer OBJECT_ID = new NumberSerializer(new String[]{"objectID","oid"},c,serializerMap,JsonParser.NumberType.LONG);
	
	/**
	 * Defaults to Single, so the three-argument constructor creates plain credit utilizations.
	 */
	private CreditUtilizationType cuType = CreditUtilizationType.Single;
	
	public CreditUtilizationSerializer(String[] attributeNames, Class<? extends Object> sourceClass,
			SerializerMap serializerMap) {
		super(attributeNames, serializerMap);
		super.generateGetterAndSetter(sourceClass, CreditUtilization.class);
	}
	
	public CreditUtilizationSerializer(String[] attributeNames, Class<? extends Object> sourceClass,
			SerializerMap serializerMap, CreditUtilizationType type) {
		super(attributeNames, serializerMap);
		super.generateGetterAndSetter(sourceClass, CreditUtilization.class);
		// type must not be null, because createNewInstance calls equals on it.
		cuType = type;
	}

	@Override
	protected Object createNewInstance() {
		// Daily and Tenor get their own factory methods; Single, and any other value, falls
		// through to newCreditUtilization.
		if (cuType.equals(CreditUtilizationType.Daily)){
			return CreditLimitFactory.newDailyCreditUtilization();
		}
		else if (cuType.equals(CreditUtilizationType.Tenor)){
			return CreditLimitFactory.newTenorCreditUtilization();
		}
		return CreditLimitFactory.newCreditUtilization();
	}

}
