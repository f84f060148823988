/*
 * A kind of virtual server, stored as a named entity. It adds no methods to its named entity base,
 * so a type is told apart only by its name. The string constants list the recognized type names,
 * one for each kind of server.
 */
package com.galtaren.system.server;

import com.galtaren.persistence.NamedEntity;

public interface VirtualServerType extends NamedEntity {
	public static final String GLOBAL = "GLOBAL";
	public static final String Integral = "Integral";
	public static final String GridMonitor = "GridMonitor";
	public static final String FXIServer = "FXIServer";
	public static final String Trader = "Trader";
	public static final String BrokerAdaptor = "BrokerAdaptor";
	public static final String OrderAdaptor = "OrderAdaptor";
	public static final String SonicBroker = "SonicBroker";
	public static final String MQSeriesBroker = "MQSeriesBroker";
	public static final String SwiftMQBroker = "SwiftMQBroker";
	public static final String FXIProxyServer = "FXIProxyServer";
	public static final String ProviderAdaptors = "ProviderAdaptors";
	public static final String MulticastBridge = "MulticastBridge";
	public static final String TxnServer = "TxnServer";
	public static final String NotificationServer = "NotificationServer";
}
