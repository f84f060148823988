package com.galtaren.classification;

import java.util.List;

/**
 * Classifications can be represented in a hierarchy.
 * Classes implementing this interface provide functionality for getting
 * and setting their hierarchical relationships to other classes of
 * the same type.
 *
 */
public interface HierarchicalClassification extends Classification {

    /**
     * Adds a direct child only; the child's parent link is not set by this call.
     */
    public void addDescendent(HierarchicalClassification aClassification);
    /**
     * Walks up the parent chain, nearest first; empty for a root.
     */
    public List getAllAncestors();
    /**
     * All levels below, each child followed by its own subtree.
     */
    public List getAllDescendents();
    public List getDescendents();
    public HierarchicalClassification getParent();
    public boolean hasParent();
    /**
     * True only for strict descendants; an entity is not its own descendant.
     */
    public boolean isDescendentOf(HierarchicalClassification aClassification);
    public boolean isAncestorOf(HierarchicalClassification aClassification);
    public void removeDescendent(HierarchicalClassification aClassification);
    public void setDescendents(List aClassificationList);
    public void setParent(HierarchicalClassification aClassification);
}
