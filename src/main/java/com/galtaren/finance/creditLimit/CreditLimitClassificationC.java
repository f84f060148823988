/*
 * Adds nothing to HierarchicalClassificationC; it only ties that implementation to
 * CreditLimitClassification.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.classification.HierarchicalClassificationC;

public class CreditLimitClassificationC extends HierarchicalClassificationC
		implements CreditLimitClassification {


}
