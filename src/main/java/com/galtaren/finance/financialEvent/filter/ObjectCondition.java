package com.galtaren.finance.financialEvent.filter;

import java.util.List;
import java.util.Vector;

/**
 * Interface for a class that will evaluate an Object. An
 * ObjectCondition can be applied to a List or Vector and
 * can be combined to describe a predicate.
 *
 */
public interface ObjectCondition {
    /**
     * Returns a conjunction of this ObjectCondition with the specified
     * condition c
     *
     * @param c the object condition to conjunct
     *
     * @return a new conjunctive object condition.
     */
    public ObjectCondition and(ObjectCondition c);

    /**
     * Detects an object within an iteration that returns true
     * to this <code>ObjectCondition</code>'s <code>isTrueFor</code> method.
     *
     * @param aList the list to iterate over
     * @return the first such object in the list.
     */
    public Object detect(List aList);

    /**
     * Detects an object within an iteration that returns true
     * to this <code>ObjectCondition</code>'s <code>isTrueFor</code> method.
     *
     * @param aVector the vector to iterate over
     * @return the first such object in the vector.
     */
    public Object detect(Vector aVector);

    /**
     * Decides if an object makes this instance's condition true
     */
    public boolean isTrueFor(Object o);

    /**
     * Returns a ObjectCondition that represents the negation of the
     * current object condition.
     *
     * @return a new object condition.
     */
    public ObjectCondition not();

    /**
     * Returns a disjunction of this object condition with the
     * specified condition.
     *
     * @param c the object condition to use.
     *
     * @return a new disjunctive object condition.
     */
    public ObjectCondition or(ObjectCondition c);

    /**
     * Returns a new list containing all of the objects in
     * aList that satisfy this condition.
     *
     * @param aList the list to use for the returned list.
     *
     * @return a new list with the selected objects.
     */
    public List select(List aList);

    /**
     * Returns a new vector containing all of the objects in
     * aVector that satisfy this condition.
     *
     * @param aVector the vector to use for the returned vector.
     *
     * @return a new vector with the selected objects.
     */
    public Vector select(Vector aVector);
}
