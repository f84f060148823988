/*
 * Defines an alert record on top of ManagementObject as plain get/set pairs: the user and
 * organization involved, the time, the reason, and the provider, currency pair, application,
 * channel and client version. The three constants number the alert types 1 to 3.
 */
package com.galtaren.management.alert;

import com.galtaren.management.ManagementObject;

import java.sql.Timestamp;

public interface AlertManagementObject extends ManagementObject
{
	/**
	 * Alert type for 'Login Failure' context
	 */
	public static final int ALERT_TYPE_LOGIN_FAILURE            = 1;

	/**
	 * Alert type for 'Subscription Failure' context
	 */
	public static final int ALERT_TYPE_SUBSCRIPTION_FAILURE     = 2;

	/**
	 * Alert type for 'Order Submission Failure' context
	 */
	public static final int ALERT_TYPE_ORDER_SUBMISSION_FAILURE = 3;

	public String getUserOrganization();

	public void setUserOrganization(String org);

	public String getUser();

	public void setUser(String id);

	/**
	 * The time uses java.sql.Timestamp, which the implementation serializes as epoch milliseconds.
	 */
	public Timestamp getTime();

	public void setTime(Timestamp time);

	public String getReason();

	public void setReason(String resId);

	public String getProvider();

	public void setProvider(String Id);

	public String getCurrencyPair();

	public void setCurrencyPair(String pair);

	public String getApplication();

	public void setApplication(String app);

	public String getChannel();

	public void setChannel(String channel);

	public String getClientVersion();

	public void setClientVersion(String version);
}
