/*
 * Empty class with no fields or methods.
 */
package com.galtaren.message.query;

public class SortCriteria {
}
