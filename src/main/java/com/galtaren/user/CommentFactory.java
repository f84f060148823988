/*
 * Creates comment custom fields through static methods that forward to protected instance methods
 * on one shared factory object, so a subclass instance placed in current changes what both static
 * methods build.
 */
package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

public class CommentFactory extends Factory  {
  protected static CommentFactory current;

  static {
      // Set once when the class loads; both static methods dereference current, so it must not be
      // null.
      current = new CommentFactory();
  }
  protected  CustomField _newCommentCustomField () {
      return new CommentCustomFieldC();
  }
  public static CustomField newCommentCustomField () {
      return current._newCommentCustomField();
  }
  protected  CustomField _newCommentCustomField (String aKey, Object aValue) {
      return new CommentCustomFieldC(aKey, aValue);
  }
  public static CustomField newCommentCustomField (String aKey, Object aValue) {
      return current._newCommentCustomField(aKey, aValue);
  }

}
