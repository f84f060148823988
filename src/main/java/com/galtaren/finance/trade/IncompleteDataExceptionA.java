package com.galtaren.finance.trade;

/**
 * Common parent for incomplete data exceptions.
 *
 */

public abstract class IncompleteDataExceptionA extends RuntimeException
{

   /** This object describes the possible reasons the instance can be incomplete i.e.
    *  Payment
    *  Quote,e.t.c
   **/
   String m_dataCategory;

    /**
     * Constructs an <code>IncompleteDataException</code> object.
     * @param dataCategory
     * @param description
     */

  public IncompleteDataExceptionA (String dataCategory ,String description ) {
	// The message is always the description prefixed with "Missing ".
	super(("Missing " + description));
	// Kept apart from the message so callers can branch on the category without parsing text.
	m_dataCategory = dataCategory;
}
 
   /**
      *@return m_dataCategory
   **/

  public String getDataCategory(){return m_dataCategory;}
  
  
}
