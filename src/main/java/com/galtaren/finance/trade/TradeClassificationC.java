/*
 * Concrete trade classification that inherits all behaviour from its hierarchical base, tagged for
 * class serialization.
 */
package com.galtaren.finance.trade;

import com.galtaren.classification.HierarchicalClassificationC;
import com.galtaren.spaces.serialize.ClassSerializer;

@ClassSerializer (name = "tlc")
public class TradeClassificationC
	extends HierarchicalClassificationC
    implements TradeClassification {
	
}
