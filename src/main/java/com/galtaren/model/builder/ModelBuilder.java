/*
 * Static helpers that create model objects and register each one in its owning organization's
 * collections. Trading parties are built per counterparty legal entity, and activation and
 * deactivation change which of our legal entities each party associates. The role helpers attach
 * an FI, provider, anonymous or broker role object only when that role is still missing.
 */
package com.galtaren.model.builder;

import com.galtaren.model.AnonymousOrg;
import com.galtaren.model.BrokerOrg;
import com.galtaren.model.FIOrg;
import com.galtaren.model.LegalEntity;
import com.galtaren.model.Organization;
import com.galtaren.model.ProviderOrg;
import com.galtaren.model.Stream;
import com.galtaren.model.TradingParty;
import com.galtaren.model.User;

import java.util.Collection;

public class ModelBuilder {
	
	public static Organization createOrganization(String orgName) {
		return new Organization(orgName);
	}
	
	public static void createLegalEntity(Organization organization, String legalEntityName) {
		LegalEntity legalEntity = new LegalEntity(organization, legalEntityName);
		organization.legalEntityCollection.add(legalEntity);
	}
	
	public static void createStream(Organization organization, String streamId) {
		Stream stream = new Stream(organization, streamId);
		organization.streamCollection.add(stream);
	}
	
	public static void createTradingParties(Organization org1, Organization org2) {
		// Builds both directions. For example, if org1 has entities a and b and org2 has c, org1
		// gets one party for c and org2 gets parties for a and b, three in all.
		for(LegalEntity legalEntity : org2.legalEntityCollection.getAll()) {
			createTradingParty(org1, legalEntity);
		}
		for(LegalEntity legalEntity : org1.legalEntityCollection.getAll()) {
			createTradingParty(org2, legalEntity);
		}
	}
	
	public static void createTradingParty(Organization org1, LegalEntity org2LegalEntity) {
		TradingParty tradingParty = new TradingParty(org1, org2LegalEntity);
		org1.tradingPartyCollection.add(tradingParty);
	}
	
	public static void activateTradingRelationship(TradingParty tradingParty,
			Collection<LegalEntity> legalEntitiesToAssociate,
			LegalEntity defaultLegalEntity) {
		for(LegalEntity legalEntity : legalEntitiesToAssociate) {
			// The collection associates the entity only if it belongs to tradingParty.us; other
			// entities are skipped silently.
			tradingParty.us.tradingPartyCollection.associateLegalEntity(
					tradingParty, legalEntity);
			// Set inside the loop, so an empty collection leaves the default name unchanged.
			tradingParty.setMyDefaultLEName(defaultLegalEntity.shortName);
		}
	}
	
	public static void deActivateTradingRelationship(TradingParty tradingParty,
			Collection<LegalEntity> legalEntitiesToAssociate,
			LegalEntity defaultLegalEntity) {
		for(LegalEntity legalEntity : legalEntitiesToAssociate) {
			// Only entities of tradingParty.us are disassociated, as checked in
			// TradingPartyCollection.
			tradingParty.us.tradingPartyCollection.disAssociateLegalEntity(
					tradingParty, legalEntity);
			tradingParty.setMyDefaultLEName(defaultLegalEntity.shortName);
		}
	}
	
	public static Organization createFIOrg(Organization org) {
		if (org != null && org.getFiOrg() == null) {
			org.setFiOrg(new FIOrg());
		}
		return org;
	}
	
	public static Organization createProviderOrg(Organization org) {
		if (org != null && org.getProviderOrg() == null) {
			org.setProviderOrg(new ProviderOrg());
		}
		return org;
	}
	
	public static Organization createAnonymousOrg(Organization anonymousOrg, Organization realOrg) {
		if (anonymousOrg != null && realOrg != null) {
			// An existing AnonymousOrg is kept, but the stream copying below runs on every call.
			if (anonymousOrg.getAnonymousOrg() == null) {
				anonymousOrg.setAnonymousOrg(new AnonymousOrg(realOrg));
			}
			// Copies take indexes from 1 in the order getAll yields them, so three real streams
			// become copies 1, 2 and 3 with the same names.
			int i=1;
			for(Stream stream : realOrg.streamCollection.getAll()) {
				Stream anonymousStream = new Stream(anonymousOrg, stream.name);
				anonymousStream.setIndex(i);
				anonymousOrg.streamCollection.add(anonymousStream);
				i++;
			}
		}
		return anonymousOrg;
	}
	
	public static Organization createBrokerOrg(Organization organization) {
		if (organization != null && organization.getBrokerOrg() == null) {
			organization.setBrokerOrg(new BrokerOrg());
		}
		return organization;
	}
	
	public static void removeBrokerOrg(Organization organization) {
		if (organization.isBroker()) {
			organization.setBrokerOrg(null);
		}
	}
	
	public static void createUser(Organization organization, String shortName){
		// A null organization creates nothing, and no error is raised.
		if(organization != null) {
			User user = new User(organization, shortName);
			organization.userCollection.add(user);
		}
	}
}
