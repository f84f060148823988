package com.galtaren.finance.trade;

import com.galtaren.persistence.NamedEntityC;

/**
 * Implementation of {@link TradeChannel}
 */
public class TradeChannelC
    extends NamedEntityC
    implements TradeChannel
{
  /**
   * Every field starts as null, so getters return null until the matching setter runs.
   */
  String channel = null;
  String clientApp = null;
  String appServerType = null;
  String workflowType = null;
  String uiComponent = null;
  String display = null;
  String product = null;

  public TradeChannelC()
  {
  }


  /**
   * Product is not among these arguments, so it stays null until setProduct is called.
   */
  public TradeChannelC(String channel, String clientApp, String
    appServerType, String workflowType, String uiComponent, String display)
  {
	// Runs through the setters rather than assigning fields, so the short and long names are
	// filled as well.
	setChannel(channel);
  	setClientApp(clientApp);
  	setAppServerType(appServerType);
  	setWorkflowType(workflowType);
  	setUiComponent(uiComponent);
  	setDisplay(display);
  }

  /**
   *
   * @return String
   */
  public String getChannel()
  {
    return channel;
  }

  /**
   *
   * @param channel String
   */
  public void setChannel(String channel)
  {
	// Also sets the short name, so the two must stay in step; assigning the field directly would
	// skip this.
	this.channel = channel;
	
	// Channel doubles as the short name
	setShortName(channel);
  }

  /**
   *
   * @return String
   */
  public String getClientApp()
  {
    return clientApp;
  }

  /**
   *
   * @param clientApp String
   */
  public void setClientApp(String clientApp)
  {
    this.clientApp = clientApp;
  }

  /**
   *
   * @return String
   */
  public String getAppServerType()
  {
    return appServerType;
  }

  /**
   *
   * @param appServerType String
   */
  public void setAppServerType(String appServerType)
  {
    this.appServerType = appServerType;
  }

  /**
   *
   * @return String
   */
  public String getWorkflowType()
  {
    return workflowType;
  }

  /**
   *
   * @param workflowType String
   */
  public void setWorkflowType(String workflowType)
  {
    this.workflowType = workflowType;
  }

  /**
   *
   * @return String
   */
  public String getUiComponent()
  {
    return uiComponent;
  }

  /**
   *
   * @param uiComponent String
   */
  public void setUiComponent(String uiComponent)
  {
    this.uiComponent = uiComponent;
  }

  /**
   *
   * @return String
   */
  public String getDisplay()
  {
    return display;
  }

  /**
   *
   * @param display String
   */
  public void setDisplay(String display)
  {
	// Also sets the long name; assigning the field directly would leave it stale.
	this.display = display;
	
	// Display doubles as the long name
  	setLongName(display);
  }

  /**
   * Returns the product type specific for this channel.
   *
   * @return The channel product type
   */
  public String getProduct()
  {
    return product;
  }
  /**
   * Sets the product type for the channel.
   * Not a mandatory field.
   *
   * @param product The product type to set.
   */
  public void setProduct(String product)
  {
    this.product = product;
  }
  
  /**
   *
   * @return String
   */
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    // Null fields print as "null", and every entry, including the last, ends with a comma.
    result.append("CHANNEL").append(":").append(this.channel).append(",");
    result.append("CLIENTAPP").append(":").append(this.clientApp).append(",");
    result.append("APPSERVERTYPE").append(":").append(this.appServerType).append(",");
    result.append("WORKFLOWTYPE").append(":").append(this.workflowType).append(",");
    result.append("UICOMPONENT").append(":").append(this.uiComponent).append(",");
    result.append("DISPLAY").append(":").append(this.display).append(",");
    // Product is left out when it is null, while every other field is always printed.
    if(this.product != null)
      result.append("PRODUCT").append(":").append(this.product).append(",");
    
    return result.toString();
  }
}
