/*
 * Pairs a sort field key with a sort direction that defaults to ascending when only the key is
 * given.
 */
package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.spaces.QueryBuilder.Sort;

public class SortCriterion {
  String key;
  Sort sortType = Sort.ASCENDING;

  public SortCriterion(String key) {
    this.key = key;
  }

  public SortCriterion(String key, Sort type) {
    this(key);
    this.sortType = type;
  }

  public String getKey() {
    return this.key;
  }

  public Sort getSortType() {
    return this.sortType;
  }
}
