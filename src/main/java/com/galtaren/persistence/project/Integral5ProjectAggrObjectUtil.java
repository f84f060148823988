/*
 * Renames the columns of the aggregate fxRate mapping on the given descriptor, so that the
 * embedded rate object is read from and written to the POSFXRATE columns of IDCCREDITUTILEVT. The
 * static method looks up that mapping and adds one field-name translation per rate attribute.
 */
package com.galtaren.persistence.project;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.AggregateObjectMapping;

public class Integral5ProjectAggrObjectUtil {

	public Integral5ProjectAggrObjectUtil(){
	
	}
	
	public static void addFXPositionEntries(ClassDescriptor descriptor){
		// The cast throws ClassCastException if the descriptor's fxRate attribute is not mapped as
		// an aggregate object.
		AggregateObjectMapping fxRateMapping = (AggregateObjectMapping) descriptor.getMappingForAttributeName("fxRate");
		
		// The first argument is the owning table's column and the second is the aggregate's field,
		// so POSFXRATERATE stands in for offerRate.
		fxRateMapping.addFieldNameTranslation("IDCCREDITUTILEVT.POSFXRATERATE", "offerRate");
		fxRateMapping.addFieldNameTranslation("IDCCREDITUTILEVT.POSFXRATEBASECRNCID", "baseCrncId");
		fxRateMapping.addFieldNameTranslation("IDCCREDITUTILEVT.POSFXRATEFXRATECONVID", "fxRateConvId");
		fxRateMapping.addFieldNameTranslation("IDCCREDITUTILEVT.POSFXRATESIDERATESID", "sideRatesId");
		fxRateMapping.addFieldNameTranslation("IDCCREDITUTILEVT.POSFXRATEFWDPOINTS", "offerFwdPoints");
		fxRateMapping.addFieldNameTranslation("IDCCREDITUTILEVT.POSFXRATEVARCRNCID", "varCrncId");
		fxRateMapping.addFieldNameTranslation("IDCCREDITUTILEVT.POSFXRATESPOTRATE", "offerSpotRate");
	}
	
	

	
}
