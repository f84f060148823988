package com.galtaren.finance.financialEvent.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Superclass to simplify writing ObjectCondition's. Provides default implementations
 * for most protocol messages defined in ObjectCondition. Also acts
 * as a TrueCondition by returning true for all objects.
 *
 */
public class ObjectConditionC implements ObjectCondition {

    /**
     * Returns a conjunction of this object condition with the
     * specified condition.
     */
    public ObjectCondition and(ObjectCondition c) {
        // Each call wraps into a new node, so chained and/or calls build a tree that is evaluated
        // left first.
        return new ObjectConjunctionConditionC(this, c);
    }

    /**
     * Detects an object within an iteration that returns true
     * to this <code>ObjectCondition</code>'s <code>isTrueFor</code> method.
     *
     * @param i the iteration to use.
     * @return the first such object in this iteration.
     */
    public Object detect(Iterator i) {
        // Consumes the iterator up to and including the match; the caller's iterator is left
        // positioned past it.
        while (i.hasNext()) {
            Object o = i.next();
            if (isTrueFor(o)) {
                return o;
            }
        }
        // Null is returned both when nothing matches and when the matching element is itself null;
        // callers cannot tell these apart.
        return null;
    }

    /**
     * Detects an object within an iteration that returns true
     * to this <code>ObjectCondition</code>'s <code>isTrueFor</code> method.
     *
     * @param aList the list to iterate over.
     * @return the first such object in the list.
     */
    public Object detect(List aList) {
        return detect(aList.iterator());
    }

    /**
     * Detects an object within an iteration that returns true
     * to this <code>ObjectCondition</code>'s <code>isTrueFor</code> method.
     *
     * @param aVector the vector to iterate over
     * @return the first such object in the vector.
     */
    public Object detect(Vector aVector) {
        // Size is read once, so shrinking the vector during evaluation can throw
        // ArrayIndexOutOfBoundsException. Elements added during evaluation are ignored.
        int size = aVector.size();
        for (int i = 0; i < size; i++) {
            Object o = aVector.elementAt(i);
            if (isTrueFor(o)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Defines the Boolean evaluation for this condition.
     *
     * @param o the object to evaluate.
     * @return a Boolean describing what conditionality this ObjectCondition
     * represents.
     */
    public boolean isTrueFor(Object o) {
        // The default accepts every object, including null; subclasses override this, and every
        // other method here builds on it.
        return true;
    }

    /**
     * Returns a ObjectCondition that represents the negation of the
     * current object condition.
     *
     * @return a new object condition.
     */
    public ObjectCondition not() {
        return new NotObjectConditionC(this);
    }

    /**
     * Returns a disjunction of this object condition with the
     * specified condition.
     *
     * @param c the object condition to use.
     *
     * @return a new disjunctive object condition.
     */
    public ObjectCondition or(ObjectCondition c) {
        return new ObjectDisjunctionConditionC(this, c);
    }

    /**
     * Returns a new list containing all of the objects in
     * aList that satisfy this condition.
     *
     * @param aList the list to use for the returned list.
     *
     * @return a new list with the selected objects.
     */
    public List select(List aList) {
        // Always returns a new ArrayList, empty when nothing matches; the input list is not
        // modified and its order is kept.
        List selected = new ArrayList();
        Iterator i = aList.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (isTrueFor(o)) {
                selected.add(o);
            }
        }
        return selected;
    }

    /**
     * Returns a new vector containing all of the objects in
     * aVector that satisfy this condition.
     *
     * @param aVector the vector to use for the returned vector.
     *
     * @return a new vector with the selected objects.
     */
    public Vector select(Vector aVector) {
        // Size is read once, as in detect(Vector); the result is a new Vector in input order.
        Vector selected = new Vector();
        int size = aVector.size();
        for (int i = 0; i < size; i++) {
            Object o = aVector.elementAt(i);
            if (isTrueFor(o)) {
                selected.addElement(o);
            }
        }
        return selected;
    }
}
