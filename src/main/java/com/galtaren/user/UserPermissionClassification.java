package com.galtaren.user;

import com.galtaren.classification.HierarchicalClassification;

/**
 * The classification of the UserPermissions.
 */
public interface UserPermissionClassification extends HierarchicalClassification {

}
