/*
 * Identifies a trading party by namespace, short name, organization short names and a numeric
 * object id, each annotated for serialization with views = AllViews, and a transient field can
 * hold the resolved TradingParty object. The identifying fields and that object are set
 * independently, so nothing here keeps the cached object in line with the names or id. reset
 * clears both kinds of field through the setters.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "tpr")
public class TradingPartyRef {

	@FieldSerializer(shortName = "ns", serializeUsing = StringSerializer.class, views = AllViews.class)
	private String namespace;

	@FieldSerializer(shortName = "sn", serializeUsing = StringSerializer.class, views = AllViews.class)
	private String shortName;

	@FieldSerializer(shortName = "osn", serializeUsing = StringSerializer.class, views = AllViews.class)
	private String orgShortName;

	@FieldSerializer(shortName = "leosn", serializeUsing = StringSerializer.class, views = AllViews.class)
	private String legalEntityOrgShortName;

	/**
	 * 0 is both the starting value and the reset value, so an unset id looks the same as an id
	 * that really is 0.
	 */
	@FieldSerializer(shortName = "foi", serializeUsing = NumberSerializer.class, views = AllViews.class)
	private long fxiObjectId;

	/**
	 * Transient and unannotated; it stays null until setTradingPartyObject is called, and this
	 * class never fills it in from the names or id.
	 */
	private transient TradingParty tradingPartyObject;

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getOrgShortName() {
		return orgShortName;
	}

	public void setOrgShortName(String orgShortname) {
		this.orgShortName = orgShortname;
	}

	public String getLegalEntityOrgShortName() {
		return legalEntityOrgShortName;
	}

	public void setLegalEntityOrgShortName(String legalEntityShortName) {
		this.legalEntityOrgShortName = legalEntityShortName;
	}

	public long getFxiObjectId() {
		return fxiObjectId;
	}

	public void setFxiObjectId(long fxiObjectId) {
		this.fxiObjectId = fxiObjectId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public TradingParty getTradingPartyObject() {
		return tradingPartyObject;
	}

	public void setTradingPartyObject(TradingParty tradingPartyObject) {
		this.tradingPartyObject = tradingPartyObject;
	}

	/**
	 * Clears each field through its setter rather than by direct assignment, so a subclass that
	 * overrides a setter also has that override run here.
	 */
	public void reset() {
		setFxiObjectId(0);
		setLegalEntityOrgShortName(null);
		setNamespace(null);
		setOrgShortName(null);
		setShortName(null);
		setTradingPartyObject(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Includes the cached TradingParty through its toString, so the output depends on that
		// object's format and shows null when nothing is cached.
		return "TradingPartyRef{" + "namespace=" + namespace + ", shortName="
				+ shortName + ", orgShortName=" + orgShortName
				+ ", legalEntityOrgShortName=" + legalEntityOrgShortName
				+ ", fxiObjectId=" + fxiObjectId + ", tradingPartyObject="
				+ tradingPartyObject + '}';
	}

}
