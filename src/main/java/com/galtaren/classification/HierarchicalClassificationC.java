/*
 * Classification whose parent and child list are held in EclipseLink value holders. Children are
 * reached through an OwnedEntityArrayListC wrapper that getDescendents builds on first use and
 * resetTransients drops, so add, remove and set all pass through that wrapper. Ancestry and
 * descent checks walk parent links upward, and the full descendant list walks child lists
 * downward, both recursively or in a loop.
 */
package com.galtaren.classification;

import com.galtaren.persistence.OwnedEntityArrayListC;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class HierarchicalClassificationC extends ClassificationC
        implements HierarchicalClassification {

    private ValueHolderInterface parent;
    private ValueHolderInterface children;
    private transient OwnedEntityArrayListC oChildren;

    public HierarchicalClassificationC() {
        super();
        parent = new ValueHolder(); //null is OK
        children = new ValueHolder();
    }

    public void resetTransients() {
        super.resetTransients();
        // Dropping the wrapper makes the next getDescendents call rebuild it from the holder's
        // current list.
        oChildren = null;
    }

    public void addDescendent(HierarchicalClassification aClassification) {
        getDescendents().add(aClassification);
    }

    public List getAllAncestors() {
        ArrayList ancestors = new ArrayList();
        HierarchicalClassification clsf = this;
        // Climbs parent links, so the result runs nearest parent first and root last, and is empty
        // for a root.
        while (clsf.hasParent()) {
            clsf = clsf.getParent();
            ancestors.add(clsf);
        }
        return ancestors;
    }

    public List getAllDescendents() {
        ArrayList descendents = new ArrayList();
        Object child;
        HierarchicalClassification childClsf;
        // Depth-first pre-order: each child comes before its own descendants, so children A (with
        // child C) and B give A, C, B.
        Iterator childIterator = getDescendents().iterator();
        while (childIterator.hasNext()) {
            child = childIterator.next();
            descendents.add(child);
            if (child instanceof HierarchicalClassification) {
                childClsf = (HierarchicalClassification) child;
                Iterator grandChildren = childClsf.getAllDescendents().iterator();
                while (grandChildren.hasNext()) {
                    descendents.add(grandChildren.next());
                }
            }
        }
        return descendents;
    }

    public static String getClassificationType() {
        return "Hierarchical Classification";
    }

    public List getDescendents() {
        if (oChildren == null) {
            // An empty holder gets a new ArrayList stored back into it, so the wrapper is never
            // built over null.
            if (children.getValue() == null) {
                children.setValue(new ArrayList());
            }
            oChildren = new OwnedEntityArrayListC(this, (ArrayList) children.getValue(), false);
        }
        return oChildren;
    }

    public HierarchicalClassification getParent() {
        return (HierarchicalClassification) parent.getValue();
    }

    public boolean hasParent() {
        return (parent.getValue() != null);
    }

    public boolean isDescendentOf(HierarchicalClassification aClassification) {
        HierarchicalClassification clsf = getParent();
        if (clsf == null) {
            return false;
        } else {
            // Compares by identity, not equals, and recursion stops at the first match or at a
            // root.
            return (clsf == aClassification) || clsf.isDescendentOf(aClassification);
        }
    }

    public boolean isAncestorOf(HierarchicalClassification aClassification) {
        // Null is never a descendant, so the answer is false; otherwise the check is asked from
        // the other node's side.
        if (aClassification == null) {
            return false;
        } else {
            return aClassification.isDescendentOf(this);
        }
    }

    public void removeDescendent(HierarchicalClassification aClassification) {
        getDescendents().remove(aClassification);
    }

    public void setDescendents(List aClassificationList) {
        // Clears before adding, so passing null leaves the children empty.
        getDescendents().clear();
        if (aClassificationList != null) {
            getDescendents().addAll(aClassificationList);
        }
    }

    public void setParent(HierarchicalClassification aClassification) {
        parent.setValue(aClassification);
    }
}
