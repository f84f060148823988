/*
 * Defines the fixed set of application event codes, each tying a numeric code to a serialization
 * view class and a space name string. At construction every constant builds a two-entry property
 * map, which getAsPropertyMap hands out; it holds the code as decimal text and the view class
 * name. fromCode turns an incoming int back into a constant through an explicit switch that covers
 * only part of the declared codes and yields null for the rest.
 */
package com.galtaren.is.common;

import com.galtaren.ems.snapshot.MarketSnapshotFormattedView;
import com.galtaren.model.dealing.views.CptyTradeUpdateView;
import com.galtaren.model.dealing.views.CreditUpdateView;
import com.galtaren.model.dealing.views.DealUpdateView;
import com.galtaren.model.dealing.views.MatchEventUpdateView;
import com.galtaren.model.dealing.views.OrderRequestAmendView;
import com.galtaren.model.dealing.views.OrderRequestCancelView;
import com.galtaren.model.dealing.views.OrderRequestReloadView;
import com.galtaren.model.dealing.views.OrderRequestResumedView;
import com.galtaren.model.dealing.views.OrderRequestStateUpdateView;
import com.galtaren.model.dealing.views.OrderRequestSuspendedView;
import com.galtaren.model.dealing.views.OrderRequestTriggeredView;
import com.galtaren.model.dealing.views.OrderRequestUpdateView;
import com.galtaren.model.dealing.views.OrderUpdateView;
import com.galtaren.model.dealing.views.TradeCancelledView;
import com.galtaren.model.dealing.views.TradeCompletedView;
import com.galtaren.model.dealing.views.TradeConfirmedView;
import com.galtaren.model.dealing.views.TradeNettingView;
import com.galtaren.model.dealing.views.TradePendingView;
import com.galtaren.model.dealing.views.TradeResponseView;
import com.galtaren.model.dealing.views.TradeSTPView;
import com.galtaren.model.dealing.views.UserSessionView;
import com.galtaren.spaces.serialize.DefaultSerializationView;
import com.galtaren.spaces.serialize.SerializationView;

import java.util.HashMap;
import java.util.Map;

public enum ApplicationEventCodes {
	/**
	 * Arguments are code, view class and space name; codes rise by one from 0 here to 68 on the
	 * last constant. Many constants share a space name, such as the ORDERREQUEST ones, so the
	 * space name alone does not identify an event.
	 */
	EVENT_ESP_ORDER_SUBMIT(0, DefaultSerializationView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_MATCH(1, DefaultSerializationView.class, "MATCHEVENT"),
	EVENT_ESP_TRADE_ACCEPT(2, DefaultSerializationView.class, "TRADE"),
	EVENT_ESP_TRADE_VERIFIED(3, TradeResponseView.class, "TRADE"),

	EVENT_ESP_ORDER_FAILED(4, DefaultSerializationView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_CANCEL(5, OrderRequestCancelView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_STATE_UPDATE(6, OrderRequestStateUpdateView.class, "ORDERREQUEST"),

	EVENT_ESP_TRADE_FAILED(7, DefaultSerializationView.class, "TRADE"),
	EVENT_ESP_TRADE_REJECTED(8, TradeResponseView.class, "TRADE"),
	EVENT_ESP_TRADE_CONFIRMED(9, TradeConfirmedView.class, "TRADE"),

	EVENT_ESP_CPTY_TRD_CREATE(10, DefaultSerializationView.class, "CPTYTRD"),

	EVENT_ESP_CREDIT_TAKE(11, DefaultSerializationView.class, "CREDIT"),
	EVENT_ESP_CREDIT_UNDO(12, CreditUpdateView.class, "CREDIT"),
	EVENT_ESP_ORDER_UPDATE(13, OrderRequestUpdateView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_CANCEL_PENDING(14, OrderRequestCancelView.class, "ORDERREQUEST"),
	EVENT_ESP_CREDIT_UPDATE(15, CreditUpdateView.class, "CREDIT"),

	EVENT_ESP_TRADE_PENDING(16, TradePendingView.class, "TRADE"),
	EVENT_ESP_TRADE_CREATED_VERIFIED(17, DefaultSerializationView.class, "TRADE"),
	EVENT_ESP_ORDER_FILL(18, OrderRequestUpdateView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_FILLED(19, OrderRequestUpdateView.class, "ORDERREQUEST"),
	EVENT_ESP_TRADE_REQUEST_EXPIRE(20, MatchEventUpdateView.class, "MATCHEVENT"),
	EVENT_ESP_CREDIT_MULTIFILL_UPDATE(21, CreditUpdateView.class, "CREDIT"),
	EVENT_ESP_TRADE_CANCEL(22, TradeCancelledView.class, "TRADE"),
	EVENT_ESP_ORDER_EXPIRE(23, OrderRequestUpdateView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_UPDATE_ON_TRADE_ACCEPT(24, OrderRequestUpdateView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_UPDATE_ON_TRADE_REJECT(25, OrderRequestUpdateView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_UPDATE_ON_TRADE_REQUEST_EXPIRE(26, OrderRequestUpdateView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_UPDATE_ON_TRADE_CANCEL(27, OrderRequestUpdateView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_RELOADED(28, OrderRequestReloadView.class, "ORDERREQUEST"),
	/**
	 * Goes to the CPTYTRD space, not TRADE, sharing it with EVENT_ESP_CPTY_TRD_CREATE and
	 * EVENT_ESP_CPTY_TRD_UPDATE.
	 */
	EVENT_ESP_TRADE_STP(29, TradeSTPView.class, "CPTYTRD"),
	EVENT_ESP_TRADE_COMPLETED(30, TradeCompletedView.class, "TRADE"),
	EVENT_ESP_ORDER_SUSPENDED(31, OrderRequestSuspendedView.class, "ORDERREQUEST"),
	EVENT_ESP_ORDER_RESUMED(32, OrderRequestResumedView.class, "ORDERREQUEST"),

	EVENT_ESP_ORDER_TRIGGERED(33, OrderRequestTriggeredView.class, "ORDERREQUEST"),
	EVENT_ESP_CPTY_TRD_UPDATE(34, CptyTradeUpdateView.class, "CPTYTRD"),
	EVENT_ESP_ORDER_AMEND(35, OrderRequestAmendView.class, "ORDERREQUEST"),
	
	EVENT_ESP_MS_SUBMIT(36, DefaultSerializationView.class, "MARKETSNAPSHOT"),
	
	EVENT_CD_ORDER_SUBMIT(37, DefaultSerializationView.class, "ORDER"),
	EVENT_CD_TRADE_ACCEPT(38, DefaultSerializationView.class, "DEAL"),
	EVENT_CD_TRADE_VERIFY(39, DealUpdateView.class, "DEAL"),

	EVENT_ESP_CD_ORDER_CANCEL(40, OrderUpdateView.class, "ORDER"),
	EVENT_AUTHENTICATION_TOKEN(41, DefaultSerializationView.class, "AUTHTOKEN"),
	EVENT_CD_TRADE_ACCEPT_VERIFY(42, DefaultSerializationView.class, "DEAL"),
	EVENT_ESP_CD_ORDER_SUBMIT_LINK(43, OrderUpdateView.class, "ORDER"),
	EVENT_ESP_CD_ORDER_FILLED(44, OrderUpdateView.class, "ORDER"),
	EVENT_ESP_CD_ORDER_EXPIRED(45, OrderUpdateView.class, "ORDER"),
	EVENT_ESP_CD_ORDER_SUSPEND_RESUME(46, OrderUpdateView.class, "ORDER"),
	EVENT_ESP_CD_ORDER_AMEND(47, OrderUpdateView.class, "ORDER"),
	EVENT_ESP_CD_ORDER_UPDATE(48, OrderUpdateView.class, "ORDER"),
	
	EVENT_ESP_MS_UPDATE(49, MarketSnapshotFormattedView.class, "MARKETSNAPSHOT"),
	
	EVENT_CD_TRADE_CANCEL(50, DealUpdateView.class, "DEAL"),
	EVENT_CD_TRADE_AMEND(51, DealUpdateView.class, "DEAL"),
	EVENT_CD_TRADE_REJECT(52, DealUpdateView.class, "DEAL"),
	EVENT_CD_TRADE_PENDING_VERIFY(53, DealUpdateView.class, "DEAL"),
	EVENT_USER_SESSION_CREATE(54, DefaultSerializationView.class, "USERSESSION"),
	
	EVENT_ESP_TRADE_NETTED(55, TradeNettingView.class, "TRADE"),
	EVENT_ESP_TRADE_NET(56, DefaultSerializationView.class, "TRADE"),
	EVENT_CD_TRADE_ACCEPT_REJECT(57, DefaultSerializationView.class, "DEAL"),
	EVENT_ESP_TRADE_PRE_VERIFIED(58, TradeResponseView.class, "TRADE"),
	EVENT_ESP_TRADE_CREATED_PRE_VERIFIED(59, DefaultSerializationView.class, "TRADE"),
	
	EVENT_USER_SESSION_UPDATE(60, UserSessionView.class, "USERSESSION"),
	
	EVENT_SA_ORDER_SUBMIT(61, DefaultSerializationView.class, "STAGINGAREA"),
	/**
	 * Uses the staging OrderUpdateView, a different class from the
	 * com.galtaren.model.dealing.views.OrderUpdateView imported above, so it is written with its
	 * full name.
	 */
	EVENT_SA_ORDER_UPDATE(62, com.galtaren.staging.OrderUpdateView.class, "STAGINGAREA"),
	/**
	 * Shares the staging view class and STAGINGAREA space with EVENT_SA_ORDER_UPDATE; only the
	 * code, 63, tells the two apart.
	 */
	EVENT_SA_ORDER_CANCEL(63, com.galtaren.staging.OrderUpdateView.class, "STAGINGAREA"),
	EVENT_ESP_CD_ORDER_FAILED(64, OrderUpdateView.class, "ORDER"),
	EVENT_ESP_CD_ORDER_CREATE_FAILED(65, DefaultSerializationView.class, "ORDER"),
	EVENT_CD_TRADE_NETTED(66, DealUpdateView.class, "DEAL"),
	EVENT_CD_TRADE_NET(67, DefaultSerializationView.class, "DEAL"),
	
	/**
	 * Highest code in use; a constant added after it needs an unused code and, to be resolvable by
	 * fromCode, a matching case in its switch.
	 */
	EVENT_ESP_NET_TRADE_CANCEL(68, TradeCancelledView.class, "TRADE")
	;
	
	private int code;
	private String spaceName;
	private Class<? extends SerializationView> serializationView;
	/**
	 * Built once in the constructor and never replaced, so every getAsPropertyMap call on a
	 * constant returns this same HashMap instance.
	 */
	private Map<String, String> propertyMap;

	/**
	 * Parameters come as code, view class, space name, which differs from the field order above.
	 * setupPropertyMap is called last because it reads code and serializationView; with
	 * serializationView still null, getName() would throw NullPointerException.
	 */
	private ApplicationEventCodes(int code, Class<? extends SerializationView> serializationView, String spaceName) {
		this.code = code;
		this.serializationView = serializationView;
		this.spaceName = spaceName;
		setupPropertyMap();
	}

	/**
	 * For EVENT_ESP_TRADE_CONFIRMED this yields NOTIFICATION.EVENT mapped to "9" and
	 * NOTIFICATION.OSV mapped to the Class.getName() value of TradeConfirmedView.
	 */
	private void setupPropertyMap() {
		propertyMap = new HashMap<String, String>();
		// The string concatenation renders the int as decimal text, so code 41 becomes "41".
		propertyMap.put("NOTIFICATION.EVENT", getCode() + "");
		propertyMap.put("NOTIFICATION.OSV", getSerializationView().getName());
	}

	public int getCode() {
		return code;
	}

	/**
	 * Returns the view class passed to the constructor; its name is also stored in the property
	 * map under NOTIFICATION.OSV.
	 */
	public Class<? extends SerializationView> getSerializationView() {
		return serializationView;
	}

	/**
	 * Resolves only 0 to 35, 41, 55 to 59 and 68. Any other int falls to the default and returns
	 * null, including codes such as 37 or 62 that constants above declare, so callers need a null
	 * check before using the result.
	 */
	public static ApplicationEventCodes fromCode(int code) {

		// The switch never reads the code field, so a case and its constant stay paired only while
		// both give the same number; case 9, for instance, returns EVENT_ESP_TRADE_CONFIRMED,
		// which is declared with 9.
		switch (code) {

		case 0:
			return EVENT_ESP_ORDER_SUBMIT;

		case 1:
			return EVENT_ESP_ORDER_MATCH;

		case 2:
			return EVENT_ESP_TRADE_ACCEPT;

		case 3:
			return EVENT_ESP_TRADE_VERIFIED;

		case 4:
			return EVENT_ESP_ORDER_FAILED;

		case 5:
			return EVENT_ESP_ORDER_CANCEL;

		case 6:
			return EVENT_ESP_ORDER_STATE_UPDATE;

		case 7:
			return EVENT_ESP_TRADE_FAILED;

		case 8:
			return EVENT_ESP_TRADE_REJECTED;

		case 9:
			return EVENT_ESP_TRADE_CONFIRMED;

		case 10:
			return EVENT_ESP_CPTY_TRD_CREATE;

		case 11:
			return EVENT_ESP_CREDIT_TAKE;

		case 12:
			return EVENT_ESP_CREDIT_UNDO;

		case 13:
			return EVENT_ESP_ORDER_UPDATE;

		case 14:
			return EVENT_ESP_ORDER_CANCEL_PENDING;

		case 15:
			return EVENT_ESP_CREDIT_UPDATE;

		case 16:
			return EVENT_ESP_TRADE_PENDING;

		case 17:
			return EVENT_ESP_TRADE_CREATED_VERIFIED;

		case 18:
			return EVENT_ESP_ORDER_FILL;

		case 19:
			return EVENT_ESP_ORDER_FILLED;

		case 20:
			return EVENT_ESP_TRADE_REQUEST_EXPIRE;

		case 21:
			return EVENT_ESP_CREDIT_MULTIFILL_UPDATE;

		case 22:
			return EVENT_ESP_TRADE_CANCEL;

		case 23:
			return EVENT_ESP_ORDER_EXPIRE;

		case 24:
			return EVENT_ESP_ORDER_UPDATE_ON_TRADE_ACCEPT;

		case 25:
			return EVENT_ESP_ORDER_UPDATE_ON_TRADE_REJECT;

		case 26:
			return EVENT_ESP_ORDER_UPDATE_ON_TRADE_REQUEST_EXPIRE;

		case 27:
			return EVENT_ESP_ORDER_UPDATE_ON_TRADE_CANCEL;

		case 28:
			return EVENT_ESP_ORDER_RELOADED;

		case 29:
			return EVENT_ESP_TRADE_STP;

		case 30:
			return EVENT_ESP_TRADE_COMPLETED;

		case 31:
			return EVENT_ESP_ORDER_SUSPENDED;

		case 32:
			return EVENT_ESP_ORDER_RESUMED;

		case 33:
			return EVENT_ESP_ORDER_TRIGGERED;

		case 34:
			return EVENT_ESP_CPTY_TRD_UPDATE;

		case 35:
			return EVENT_ESP_ORDER_AMEND;

		case 41:
			return EVENT_AUTHENTICATION_TOKEN;
			
		case 55:
			return EVENT_ESP_TRADE_NETTED;
			
		case 56:
			return EVENT_ESP_TRADE_NET;
			
		case 57:
			return EVENT_CD_TRADE_ACCEPT_REJECT;

		case 58:
			return EVENT_ESP_TRADE_PRE_VERIFIED;
			
		case 59:
			return EVENT_ESP_TRADE_CREATED_PRE_VERIFIED;
		
		case 68:
			return EVENT_ESP_NET_TRADE_CANCEL;

		// Also reached by negative numbers and by anything above 68.
		default:
			return null;
		}
	}

	/**
	 * Returns the map created at construction, not a copy, so a change made through it is seen by
	 * every later caller on the same constant.
	 */
	public Map<String, String> getAsPropertyMap() {
		return propertyMap;
	}

	/**
	 * One of the space names given in the constant list, such as "TRADE" for
	 * EVENT_ESP_TRADE_VERIFIED; many codes return the same value.
	 */
	public String getSpaceName() {
		return spaceName;
	}
}
