/*
 * Empty class with no fields or methods; QueryCriteria keeps one as its multiple-search criteria.
 */
package com.galtaren.message.query;

public class MultipleSearchCriteria {
}
