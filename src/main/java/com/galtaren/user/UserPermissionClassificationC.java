/*
 * Names the classification type "UserPermission" for a hierarchical classification of user
 * permissions, with all other behaviour inherited.
 */
package com.galtaren.user;

import com.galtaren.classification.HierarchicalClassificationC;

/** 
 * Entity class for <code>UserPermissionClassification</code>.
 */
public class UserPermissionClassificationC extends HierarchicalClassificationC implements UserPermissionClassification {

    public static String getClassificationType(){
       return "UserPermission";
    }
}
// end UserPermissionClassificationC
