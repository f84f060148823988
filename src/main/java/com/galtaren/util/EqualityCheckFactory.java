/*
 * Builds interchangeable EqualityCheck strategies, each a new anonymous instance per call, so
 * callers can choose how two objects compare: by equals, identity, contents as sets,
 * Entity.isSameAs, compareTo, or a constant answer. Most treat two nulls as equal and one null as
 * unequal before the typed comparison.
 */
package com.galtaren.util;

import com.galtaren.persistence.Entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class contains various way of checking for equality of objects.
 *
 */
public class EqualityCheckFactory {

    public static EqualityCheck getEqualityCheckEquals() {
        return new EqualityCheck() {
            public boolean isEqual(Object a, Object b) {
                // The reference check short-circuits, and the null branches keep equals from being
                // called on null.
                return (a == b) ? true :
                (a == null) ? (b == null) :
                (b == null) ? false :
                a.equals(b);
            }
        };
    }

    public static EqualityCheck getEqualityCheckIdentity() {
        return new EqualityCheck() {
            public boolean isEqual(Object a, Object b) {
                return a == b;
            }
        };
    }

    public static EqualityCheck getSetEqualsEqualityCheck() {
        return new EqualityCheck() {
            public boolean isEqual(Object a, Object b) {
                if ((a == b)) return true;
                if ((a == null) || (b == null)) return false;
                // Copying both collections into HashSets drops order and duplicates, so [1, 1, 2]
                // and [2, 1] compare equal; both arguments must be Collections.
                Set aSet = new HashSet();
                aSet.addAll((Collection) a);
                Set bSet = new HashSet();
                bSet.addAll((Collection) b);
                return aSet.equals(bSet);
            }
        };
    }

    public static EqualityCheck getIsSameAsEqualityCheck() {
        return new EqualityCheck() {
            public boolean isEqual(Object a, Object b) {
                // Both non-null arguments are cast to Entity, so only Entity instances may be
                // passed.
                return (a == b) ?
                    true :
                    (a == null) ? (b == null) : (b == null) ? false : ((Entity) a).isSameAs((Entity) b);
            }
        };
    }

    public static EqualityCheck getCompareToEqualityCheck() {
        return new EqualityCheck() {
            public boolean isEqual(Object a, Object b) {
                // Equal whenever compareTo returns 0, so BigDecimal 1.0 and 1.00 count as equal
                // here although equals says otherwise.
                return ((a == b) ? true : ((a == null) ? (b == null) : ((b == null)
                    ? false : (0 == ((Comparable) a).compareTo((Comparable) b)))));
            }
        };
    }

    public static EqualityCheck getEqualityCheckFalse() {
        return new EqualityCheck() {
            public boolean isEqual(Object a, Object b) {
                return false;
            }
        };
    }

    public static EqualityCheck getEqualityCheckTrue() {
        return new EqualityCheck() {
            public boolean isEqual(Object a, Object b) {
                return true;
            }
        };
    }

}
