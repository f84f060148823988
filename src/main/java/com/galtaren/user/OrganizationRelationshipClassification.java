/*
 * Marks organization relationship classifications as hierarchical classifications, adding no
 * members.
 */
package com.galtaren.user;

import com.galtaren.classification.HierarchicalClassification;

public interface OrganizationRelationshipClassification extends HierarchicalClassification {    
}
