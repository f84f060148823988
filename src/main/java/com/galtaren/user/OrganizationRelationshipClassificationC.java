/*
 * A concrete relationship classification that inherits all hierarchical behaviour and exposes a
 * fixed type label through a static method.
 */
package com.galtaren.user;

import com.galtaren.classification.HierarchicalClassificationC;

public class OrganizationRelationshipClassificationC extends HierarchicalClassificationC implements OrganizationRelationshipClassification {
        public static String getClassificationType() {
                return "Organization Relationship";
        }
}
