package com.galtaren.message;

/**
 * Defines a resource that can be converted from XML to objects in the context of a transaction.
 *
 */
public interface XMLTransactionMessage extends TransactionMessage
{
  /**
   * Get the name of the XML mapping file for this object
   */
  public String getMappingName();

  /**
   * Set the name of the XML mapping file for this object
   */
  public void setMappingName(String fileName);

  /**
   * Get the name of the xsl stylesheet file for conversion.
   */
  public String getStylesheetName();

  /**
   * Set the name of the xsl stylesheet file for conversion.
   */
  public void setStylesheetName(String fileName);

  /**
   * Get the XML content.
   */
  public String getContent();

  /**
   * Set the XML content.
   */
  public void setContent(String s);

  /**
   * Get the resulting object.
   */
  public Object getObject();
}
