package com.galtaren.message;

import com.galtaren.log.LogFactory;
import com.galtaren.xml.XMLConvertor;
import com.galtaren.xml.XMLConvertorFactory;

import java.io.StringReader;

/**
 * Implementation for XMLTransactionMessage
 *
 */
public class XMLTransactionMessageC extends TransactionMessageC implements XMLTransactionMessage, TransactionPerformer
{
  private String mappingName = "Integral";
  private String stylesheetName;
  private String content;
  private transient Object object;

  /**
   * Get the name of the XML mapping file for this object
   */
  public String getMappingName()
  {
    return mappingName;
  }

  /**
   * Set the name of the XML mapping file for this object
   */
  public void setMappingName(String name)
  {
    this.mappingName = name;
  }

  /**
   * Get the name of the xsl stylesheet file for conversion
   */
  public String getStylesheetName()
  {
    return stylesheetName;
  }

  /**
   * Set the name of the xsl stylesheet file for conversion
   */
  public void setStylesheetName(String name) {
    this.stylesheetName = name;
  }

  /**
   * Get the XML content
   */
  public String getContent()
  {
    return content;
  }

  /**
   * Set the XML content
   */
  public void setContent(String s)
  {
    content = s;
  }

  /**
   * Get the resulting object
   */
  public Object getObject() {
    return object;
  }

 /**
  * Perform the conversion from XML
  */
  protected void doPerform()
  {
    // The result is reset first, so a failed conversion leaves null rather than a previous result.
    object = null;
    try
    {
      XMLConvertor convertor = XMLConvertorFactory.getXMLConvertor();
      // The stylesheet form is used only when a stylesheet name is set; the mapping name defaults
      // to "Integral".
      if (getStylesheetName() != null) {
        object = convertor.convertFromXML(new StringReader(getContent()), getMappingName(), getStylesheetName(), this);
      } else {
        object = convertor.convertFromXML(new StringReader(getContent()), getMappingName(), this);
      }
    }
    catch (Exception e)
    {
       LogFactory.getLog(XMLTransactionMessageC.class).error("Convert from XML", e);
       setStatus(MessageStatus.FAILURE);
       addError(e);
    }

    // Errors may be added by the convertor through this message without throwing, so any recorded
    // error, including earlier ones, forces FAILURE.
    if (getErrors() != null && !getErrors().isEmpty()) {
      setStatus(MessageStatus.FAILURE);
    }
  }

}
