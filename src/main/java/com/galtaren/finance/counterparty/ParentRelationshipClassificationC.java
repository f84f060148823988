package com.galtaren.finance.counterparty;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * Concrete classification for parent relationships.
 */
public class ParentRelationshipClassificationC extends HierarchicalClassificationC
    implements ParentRelationshipClassification
{

    /**
     * Returns the Classification Type
     * @return String the Classification Type for this Classification
     */
    public static String getClassificationType()
    {
        // Fixed type name for this classification.
        return "Parent Relationship";
    }

}
