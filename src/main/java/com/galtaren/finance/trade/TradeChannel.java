package com.galtaren.finance.trade;

import com.galtaren.persistence.NamedEntity;

/**
 * The interface for objects that enclose information about the
 * channels that transact in Sym and related applications.
 * It allows mapping of Sym applications to the UI Framework components.
 */
public interface TradeChannel
    extends NamedEntity
{
  /**
   * Returns the configured channel name.
   * The application pass this value as an indicator of the trade source.
   *
   * @return The channel name.
   */
  public String getChannel();

  /**
   * Sets the channel name.
   *
   * @param channel The channel name to set.
   */
  public void setChannel(String channel);

  /**
   * Returns the name of the Sym application for this channel.
   *
   * @return The client app name.
   */
  public String getClientApp();

  /**
   * Sets the client app name.
   *
   * @param clientApp The client app name to set.
   */
  public void setClientApp(String clientApp);

  /**
   * Returns the server type associated with this client application.
   *
   * @return The server type.
   */
  public String getAppServerType();

  /**
   * Sets the server type associated with this client application.
   *
   * @param appServerType The server type to set.
   */
  public void setAppServerType(String appServerType);

  /**
   * Returns the workflow type associated with this channel.
   *
   * @return The workflow type.
   */
  public String getWorkflowType();

  /**
   * Sets the workflow type associated with this channel.
   *
   * @param workflowType The workflow type to set.
   */
  public void setWorkflowType(String workflowType);

  /**
   * Returns the name of the module implementing the UI for this channel.
   *
   * @return The name of the UI component.
   */
  public String getUiComponent();

  /**
   * Sets the name of the module implementing the UI for this channel.
   *
   * @param uiComponent The name of the UI component to set.
   */
  public void setUiComponent(String uiComponent);

  /**
   * Returns the  reference name of the channel. Not necessarily unique.
   *
   * @return The channel reference name.
   */
  public String getDisplay();

  /**
   * Sets the  reference name of the channel. Not necessarily unique.
   *
   * @param display The channel reference name to set.
   */
  public void setDisplay(String display);

  /**
   * Returns the product type specific for this channel.
   *
   * @return The channel product type
   */
  public String getProduct();
  /**
   * Sets the product type for the channel.
   * Not a mandatory field.
   *
   * @param product The product type to set.
   */
  public void setProduct(String product);
}
