package com.galtaren.transport.multicast;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.model.StreamC;
import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.message.MessageStatusC;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class is the DAO (data access object) for the multicast address storage.
 * Methods in this class do the following:
 * <ol>
 * <li>Store the relationship between a provider and a multicast address.</li>
 * <li>Manage the multicast address allocation for a new provider org</li>
 * </ol>
 * 
 */
public class MulticastDao {
	private static Logger log = Logger.getLogger(MulticastDao.class);
	/** This is max number of retries. */
	private static final int MAX_RETRIES = 2;

	/** The max number of addresses to create per group */
	public static int MAX_ADDRESSES_PER_GROUP = 256;


	/**
	 * Reads the multicast group configuration.
	 * 
	 * @return MulticastGroupConf
	 * @throws Exception
	 */
	public static MulticastGroupConf getMulticastGroupConf() throws Exception {
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression expr = eb.get("id").equal(1);
		ReadObjectQuery raq = new ReadObjectQuery();
		raq.setReferenceClass(MulticastGroupConf.class);
		raq.setSelectionCriteria(expr);
		MulticastGroupConf maconf = (MulticastGroupConf) PersistenceFactory.newSession().executeQuery(raq);
		log.debug("Read Multicast group conf " + maconf);
		return maconf;
	}

	/**
	 * Persists a multicast address group.
	 * 
	 * @param providerShortName
	 *            the provider shortname that this group is associated to.
	 * @param logicalPort
	 *            the multicast port this org / group is mapped to.
	 * @param enabled
	 *            whether or not this group should be enabled.
	 * @param includeStreams
	 *            Indicates if the inclsion of multicast addresses for all streams should be performed.
	 * @return the saved multicast address group
	 * @throws Exception
	 *             on errors
	 */
	public static MulticastGroup saveMulticastAddressGroup(String providerShortName, String logicalPort,
			boolean enabled, boolean includeStreams) throws Exception, DataNotFoundException {
		MulticastGroup group = getMulticastAddressGroupByProviderShortName(providerShortName);
		if (group == null) {
			// Create new if it does not exists
			group = createMulticastAddressGroup(providerShortName, logicalPort, enabled, includeStreams);
		} else {
			// Update if exists
			group = updateMulticastAddressGroup(group, providerShortName, logicalPort, enabled, includeStreams, false,
					null);
		}
		// Re-reads after save so the caller gets the group as stored in the database, not the
		// working copy.
		group = getMulticastAddressGroupByProviderShortName(providerShortName); // Reading from DB
		return group;
	} // saveMulticastAddressGroup

	/**
	 * Updates the port and enabled state of an existing multicast address group and notifies the remote servers.
	 */
	public static MulticastGroup saveMulticastAddressGroup(Long objectID, Long portId, boolean enabled, UnitOfWork uow)
			throws Exception {
		// The id is passed as its string form. A missing group makes the next line throw
		// NullPointerException.
		MulticastGroup group = getMulticastAddressGroupById(objectID + "");
		return updateMulticastAddressGroup(group, group.getOrganization().getShortName(),
				getLogicalPort(portId).getLogicalPortName(), enabled, false, true, uow);
	}

	/**
	 * Creates a multicast address group.
	 * 
	 * @param providerShortName
	 *            the provider shortname that this group is associated to.
	 * @param logicalPort
	 *            the multicast port this org / group is mapped to.
	 * @param enabled
	 *            whether or not this group should be enabled.
	 * @param includeStreams
	 *            Indicates if the inclsion of multicast addresses for all streams should be performed.
	 * @return the saved multicast address group
	 * @throws Exception
	 *             on errors
	 */
	public static MulticastGroup createMulticastAddressGroup(String providerShortName, String logicalPort,
			boolean enabled, boolean includeStreams) throws Exception, DataNotFoundException {
		Organization org = ReferenceDataCacheC.getInstance().getOrganization(providerShortName);
		// Org lookup falls back from the active org to a passive ('P') one and then to a new ('N')
		// one. It returns null when none exists.
		if (org == null) {
			// no active org, look for a passive one and then for a new one
			org = (Organization) ReferenceDataCacheC.getInstance().getEntityByShortName(providerShortName,
					OrganizationC.class, null, 'P');
			if (org != null) {
				log.info("INFO: Passive org found " + org.getShortName() + ". Will enable multicast for passive org");
			} else {
				org = (Organization) ReferenceDataCacheC.getInstance().getEntityByShortName(providerShortName,
						OrganizationC.class, null, 'N');
				if (org == null) {
					log.error("Neither active nor passive nor New Org found by Name " + providerShortName);
					return null;
				} else {
					log.info("INFO: New org found " + org.getShortName() + ". Will enable multicast for new org");

				}
			}

		}
		return createMulticastAddressGroup(org.getObjectID(), logicalPort, enabled, includeStreams);
	}

	public static MulticastGroup createMulticastAddressGroup(long orgId, String logicalPort, boolean enabled,
			boolean createStreams) throws Exception, DataNotFoundException {
		MulticastGroup group = null;

		// Use the uow of the current transaction if there is one, otherwise acquire and commit our own
		boolean commitNow = false;
		UnitOfWork uow = null;
		if (IdcSessionManager.getInstance().getTransaction() != null)
			uow = IdcSessionManager.getInstance().getTransaction().getUOW();

		if (uow == null) {
			Session session = PersistenceFactory.newSession();
			uow = session.acquireUnitOfWork();
			commitNow = true;
		}
		// The multicast, organization and stream classes must be writable in this uow, or the
		// registered changes would not be written.
		removeMulticastReadOnlyClasses(uow);
		uow.removeReadOnlyClass(OrganizationC.class);
		uow.removeReadOnlyClass(StreamC.class);

		Organization mcastOrg = (Organization) ReferenceDataCacheC.getInstance().getEntityByObjectId(orgId,
				OrganizationC.class);
		// Uses the cached org's group. If one exists, it is returned without any database change.
		if (mcastOrg.getMulticastGroup() == null) {
			// Create new if it does not exists
			try {
				group = createMulticastAddressGroup(orgId, logicalPort, enabled, uow);
				if (createStreams) {
					createMulticastAddressesForGroup(group, uow);
				}
				if (commitNow) {
					uow.commit();
				}

				// After commit, the group is re-read through a new unit of work and the org is
				// pushed into the reference data cache, so later lookups see the new group.
				if (group != null) {
					uow = PersistenceFactory.newSession().acquireUnitOfWork();
					group = (MulticastGroup) uow.refreshObject(group);
					refreshReferenceDataCache(group.getOrganization());
				}
			} catch (Exception e) {
				log.error("Excpetion happened creating multicast group for org " + mcastOrg.getShortName(), e);
				throw e;
			}
		} else {
			group = mcastOrg.getMulticastGroup();
		}
		return group;

	}

	/**
	 * Creates a multicast address group.
	 * 
	 * @param orgId
	 *            the id of the provider org that this group is associated to.
	 * @param logicalPort
	 *            the multicast port this org / group is mapped to.
	 * @param enabled
	 *            whether or not this group should be enabled.
	 * @param uow
	 *            the unit of work to register the changes in.
	 * @return the saved multicast address group
	 * @throws Exception
	 *             on errors
	 */
	static MulticastGroup createMulticastAddressGroup(long orgId, String logicalPort, boolean enabled, UnitOfWork uow)
			throws Exception, DataNotFoundException {
		MulticastGroup group = null;
		MulticastGroup dbGroup = null;
		int retries = 0;
		boolean created = false;
		// Makes at most two attempts. A failure on the first attempt is logged and retried. After
		// a failure on the second attempt the loop exits and the method returns null.
		// DataNotFoundException is rethrown at once.
		do {
			try {
				// The base address is reserved in the caller's uow before checking whether the org
				// already has a group. A concurrent creator detected below therefore still
				// advances the config in this uow.
				String currentAddr = getBaseAddress(uow);
				Organization org = (Organization) ReferenceDataCacheC.getInstance().getEntityByObjectId(orgId,
						Organization.class);
				// The group is re-read through a fresh unit of work so that a group committed by
				// another server is seen, not just the cached one.
				UnitOfWork tempUow = PersistenceFactory.newSession().acquireUnitOfWork();
				group = org.getMulticastGroup();
				if (group != null) {
					group = (MulticastGroup) tempUow.refreshObject(group);
				}

				if (group == null) {
					Organization dbOrg = (Organization) uow.registerObject(org);

					// Get Multicast port to map
					MulticastPort port = getLogicalPort(logicalPort);

					// The port is checked after registration, so an unknown logical name surfaces
					// here as DataNotFoundException.
					port = (MulticastPort) uow.registerObject(port);
					if (port == null) {
						throw new DataNotFoundException("No port exists with logicalName " + logicalPort);
					}

					group = new MulticastGroupC(dbOrg, currentAddr, port);
					group.setEnabled(enabled);

					// The working copy is the one the uow tracks. Setting fields and the org link
					// on it, not on the new instance, is what gets persisted.
					dbGroup = (MulticastGroup) uow.registerObject(group);
					dbGroup.setEnabled(enabled);
					dbGroup.setPort(port);
					dbOrg.setMulticastGroup(dbGroup);

					created = true;
				} else {
					log.warn("Multicast group already exists for org " + org.getShortName()
							+ ", seems it was alreaady created by some other server");
					// nothing to create, retrying would never succeed
					break;
				}
			} catch (Exception se) {
				// a missing port is not retried
				if (retries < MAX_RETRIES && !(se instanceof DataNotFoundException)) {
					retries++;
					log.error("Error attempting to create MulticastGroup for orgId=" + orgId + " going to retry #"
							+ retries, se);
				} else {
					throw se;
				}
			}
		} while (!created && retries < MAX_RETRIES);
		log.info("Created new multicastGroupaddress " + (dbGroup != null ? dbGroup.getBaseAddress() : "") + " obj:"
				+ dbGroup);
		return dbGroup;
	} // createMulticastAddressGroup

	/**
	 * Updates a multicast address group.
	 * 
	 * @param group
	 *            the group to update
	 * @param providerShortName
	 *            the provider shortname that this group is associated to.
	 * @param logicalPort
	 *            the multicast port this org / group is mapped to.
	 * @param enabled
	 *            whether or not this group should be enabled.
	 * @param createStreams
	 *            Indicates if the inclsion of multicast addresses for all streams should be performed.
	 * @param fromConfigAdmin
	 *            if called from config client
	 * @param uow
	 *            the unit of work to use (can be null).
	 * @return the updated multicast address group
	 * @throws Exception
	 *             on errors
	 */
	static MulticastGroup updateMulticastAddressGroup(MulticastGroup group, String providerShortName,
			String logicalPort, boolean enabled, boolean createStreams, boolean fromConfigAdmin, UnitOfWork uow)
			throws Exception {

		// Without a caller uow, a new one is acquired here. It is always committed below by this
		// method, including a caller's uow.
		if (uow == null) {
			Session session = PersistenceFactory.newSession();
			uow = session.acquireUnitOfWork();
		}

		removeMulticastReadOnlyClasses(uow);

		group = updateMulticastAddressGroup(group, providerShortName, logicalPort, enabled, uow);

		if (createStreams) {
			createMulticastAddressesForGroup(group, uow);
		}

		// we need to pass the appropriate event name to functor depending on the nature of change
		if (fromConfigAdmin) {
			if (enabled) {
				addMulticastRemoteFunctor("MULTICAST_ENABLED_VIA_ADMIN", group.getOrganization().getObjectID());
			} else {
				addMulticastRemoteFunctor("MULTICAST_DISABLED_VIA_ADMIN", group.getOrganization().getObjectID());

			}
		}
		uow.commit();
		// After commit, the group is refreshed through a new unit of work and the cache is updated
		// with its org.
		uow = PersistenceFactory.newSession().acquireUnitOfWork();
		group = (MulticastGroup) uow.refreshObject(group);
		refreshReferenceDataCache(group.getOrganization());
		return group;
	} // updateMulticastAddressGroup

	/**
	 * Updates a multicast address group.
	 * 
	 * @param group
	 *            the group to update
	 * @param providerShortName
	 *            the provider shortname that this group is associated to.
	 * @param logicalPort
	 *            the multicast port this org / group is mapped to.
	 * @param enabled
	 *            whether or not this group should be enabled.
	 * @param uow
	 *            the unit of work to use (can be null).
	 * @return the updated multicast address group
	 * @throws Exception
	 *             on errors
	 */
	static MulticastGroup updateMulticastAddressGroup(MulticastGroup group, String providerShortName,
			String logicalPort, boolean enabled, UnitOfWork uow) throws Exception {

		UnitOfWork localUow = null;
		if (uow == null) {
			Session session = PersistenceFactory.newSession();
			localUow = session.acquireUnitOfWork();
			uow = localUow;
		}

		removeMulticastReadOnlyClasses(uow);
		// localUow is null when the caller supplied a uow. The helper ignores null, so this call
		// only matters for a locally acquired uow.
		removeMulticastReadOnlyClasses(localUow);

		int retries = 0;
		boolean updated = false;
		MulticastGroup dbGroup = null;

		// Makes at most two attempts. If both fail, dbGroup may still be null or partially
		// updated, and no exception reaches the caller.
		do {
			try {
				dbGroup = (MulticastGroup) uow.registerObject(group);

				// The org of a group is fixed. A different short name aborts the attempt and is
				// counted as a retry failure.
				if (!providerShortName.equals(dbGroup.getOrganization().getShortName())) {
					throw new IllegalArgumentException(
							"updateMulticastAddressGroup: changes to the Org are not permitted (new providerShortName="
									+ providerShortName + " oldName=" + dbGroup.getOrganization().getShortName());
				}

				if (!logicalPort.equals(dbGroup.getLogicalPort().getLogicalPortName())) {
					MulticastPort port = (MulticastPort) uow.readObject(MulticastPortC.class,
							new ExpressionBuilder().get("logicalPortName").equal(logicalPort));

					// An unknown port name leaves the current port unchanged and only logs.
					if (port == null) {
						log.error("Unable to find DB instance for port " + logicalPort);
					} else {
						dbGroup.setLogicalPort(port);
						log.info("changing port to " + port + " for " + dbGroup);
					}

				}

				if (dbGroup.isEnabled() != enabled) {
					dbGroup.setEnabled(enabled);
					log.info("changing enabled to " + enabled + " for " + dbGroup);

				}

				updated = true;
			} catch (Exception se) {
				retries++;
				log.error("Error attempting to update MulticastGroup " + dbGroup + " going to retry #" + retries, se);
			}
		} while (!updated && retries < MAX_RETRIES);

		if (localUow != null)
			localUow.commit();

		log.info("Updated multicastGroupaddress for " + (dbGroup != null ? dbGroup.getBaseAddress() : "")
				+ ", Obj: " + dbGroup);
		return dbGroup;
	} // updateMulticastAddressGroup

	/**
	 * Reserves a base address. It returns the configured next address and stores the following
	 * base, computed with offset 0, in the config registered in the given uow. The reservation
	 * persists only if that uow commits. The config is read from the reference data cache with id
	 * 1.
	 */
	static String getBaseAddress(UnitOfWork uow) {
		// Get the current Next Multicast address
		MulticastGroupConf maconf = (MulticastGroupConf) ReferenceDataCacheC.getInstance().getEntityByObjectId(1L,
				MulticastGroupConf.class);
		String currentAddr = maconf.getNextMulticastAddress();
		String nextAddr = computeAddress(currentAddr, 0);
		MulticastGroupConf dbConf = (MulticastGroupConf) uow.registerObject(maconf);
		dbConf.setNextMulticastAddress(nextAddr);
		log.info("Updating Multicast Address conf with Next Mcast Address" + nextAddr);
		return currentAddr;
	}

	/**
	 * Automatically creates multicast addresses for all existing streams for the
	 * given id for the passed in group. This is good for migrating existing streams.
	 * 
	 * @param multicastGroupId
	 *            the id of the group we want to assign addresses to.
	 * @return the multicast address group
	 * @throws Exception
	 *             on errors
	 */
	public static MulticastGroup createMulticastAddressesForGroup(long multicastGroupId) throws Exception {
		MulticastGroup group = (MulticastGroup) ReferenceDataCacheC.getInstance().getEntityByObjectId(multicastGroupId,
				MulticastGroupC.class);
		return createMulticastAddressesForGroup(group, null);
	}

	/**
	 * Automatically creates multicast addresses for all existing streams for the
	 * passed in group. This is good for migrating existing streams.
	 * 
	 * @param group
	 *            the group account
	 * @param uow
	 *            the unit of work context to use (can be null).
	 * @return the multicast address group
	 * @throws Exception
	 *             on errors
	 */
	static MulticastGroup createMulticastAddressesForGroup(MulticastGroup group, UnitOfWork uow) throws Exception {

		UnitOfWork localUow = null;
		MulticastGroup dbGroup = null;

		if (uow == null) {
			// get a unit of work if one is not passed in
			Session session = PersistenceFactory.newSession();
			localUow = session.acquireUnitOfWork();
			uow = localUow;
			dbGroup = (MulticastGroup) uow.registerObject(group);
		} else {
			dbGroup = group;
		}

		Organization org = dbGroup.getOrganization();
		BrokerOrganizationFunction brokerFunc = (BrokerOrganizationFunction) org
				.getOrganizationFunction("BROKER");
		boolean addressesCreated = false;
		if (brokerFunc != null) {
			// For each stream in the org, create a multicast address
			Collection<Stream> streams = brokerFunc.getStreams();
			log.info("Creating multicastAddress for " + streams.size() + " streams for org " + org);
			// An org-level address is always added first when the org has a broker function, built
			// from the group passed in.
			dbGroup.addAddress(createMulticastAddress(group, null, uow)); // pass the new group (non db instance).
			for (Stream stream : streams) {
				if (stream.getMulticastAddress() == null) {
					MulticastAddress addr = createMulticastAddress(dbGroup, stream, uow);
					log.info("Added multicastAddress " + addr + " to group at baseAddress " + group.getBaseAddress());
				}
				// Set for every stream, including ones that already have an address. The default
				// address below is therefore only considered for orgs with no streams.
				addressesCreated = true;
			}
		}

		if (!addressesCreated) {
			// An org with no streams still gets one org-level address, unless the group already
			// holds one.
			if (dbGroup.getAddresses().size() == 0) {
				// there are no streams for this new org, but we need to create at least one multicast address at the
				// org level
				log.info("Creating default MulticastAddress (since no streams..) for " + org);
				dbGroup.addAddress(createMulticastAddress(group, null, uow));// pass the new group (non db instance).
			} else {
				log.info("No streams for this group, but since a MulticastAddress already exists no need to create a new one for "
						+ org);
			}
		}

		if (localUow != null)
			localUow.commit();

		// Returns the group as passed in, not the registered copy.
		return group;
	}

	static void refreshReferenceDataCache(Organization org) {
		// Update the ReferenceDataCache (it will read from the uow we just committed.
		try {
			ReferenceDataCacheC.getInstance().updateOrganization(org);
		} catch (Exception e) {
			log.error(
					"MulticastDAO.createMulticastAddressesForGroup :  ReferenceDataCacheC.getInstance().updateOrganization( "
							+ org + ") " + "failed with exxeption. But Org creation workflow will still go on...  ", e);
		}
	}

	static void refreshOrgs() {
		ReferenceDataCacheC.getInstance().loadOrganizations();
	}

	/**
	 * Creates a multicast address.
	 * 
	 * @param group
	 *            the group info (not the db version for this stream).
	 * @param stream
	 *            the stream to associate to the generated multicast address.
	 * 
	 * @param uow
	 *            the unit of work to use (can be null).
	 * 
	 * @return the new multicast address
	 * @throws Exception
	 *             on errors
	 */
	public static MulticastAddress createMulticastAddress(MulticastGroup group, Stream stream, UnitOfWork uow)
			throws Exception {
		UnitOfWork localUow = null;

		MulticastGroup dbGroup = null;
		if (uow == null) {
			// get a unit of work if one is not passed in
			Session session = PersistenceFactory.newSession();
			localUow = session.acquireUnitOfWork();
			uow = localUow;
			dbGroup = (MulticastGroup) uow.registerObject(group);
		} else {
			dbGroup = group;
			dbGroup = (MulticastGroup) uow.registerObject(group);
		}

		String currentAddr = null;
		MulticastAddress address = null;

		String originalAddr = null;
		int currentOffset = 0;

		if (stream != null) {
			// Walks offsets from the group's next offset until it finds an IP with no stored
			// address, or a stored address with no stream, which is then reused. Every probed
			// offset is consumed by advancing nextOffset, even when the address is taken.
			do {
				int nextOffset = dbGroup.getNextOffset();
				currentOffset = nextOffset;

				currentAddr = computeAddress(dbGroup.getBaseAddress(), nextOffset);

				nextOffset++;
				// If we hit MAX_ADDRESSES_PER_GROUP we need to wrap over to 1 since 0 is the base.
				nextOffset = (nextOffset % MAX_ADDRESSES_PER_GROUP == 0 ? 1 : nextOffset);
				dbGroup.setNextOffset(nextOffset);

				address = getMulticastAddressByIPAddress(currentAddr);
				if (address != null && null != address.getStream()) {
					log.info("createMulticastAddress: existing address detected at " + currentAddr
							+ " so finding another available one");
					// The first occupied address is remembered. Coming back around to it means
					// every offset in the group is held by a stream, and the method returns null
					// without registering anything.
					if (originalAddr == null) {
						originalAddr = currentAddr;
					} else if (currentAddr.equals(originalAddr)) {
						log.error("We have exhausted the available addresses for the group " + group);
						return null;
					}
				} else if (address != null && null == address.getStream()) {
					log.info(" Reusing existing Multicast address " + address.toString() + " for the stream "
							+ stream.getShortName());
					break;
				}
			} while (address != null);
		} else {
			currentAddr = group.getBaseAddress();
			// The org level address uses the base address, at the offset before the next one
			currentOffset = group.getNextOffset() - 1;
		}

		MulticastAddress dbAddr = null;
		MulticastAddress mcaddr = null;

		// When a free stream-less row was found, it is reactivated rather than duplicated. Only
		// newly built addresses are added to the group's address collection.
		if (null == address) {
			mcaddr = new MulticastAddressC(dbGroup, currentAddr, currentOffset, stream);
		} else
			mcaddr = address;

		dbAddr = (MulticastAddress) uow.registerObject(mcaddr);
		if (null == address)
			dbGroup.getAddresses().add(dbAddr);
		else
			dbAddr.setActive(true);

		// Both sides of the stream/address link are set on the registered copies so the change is
		// written when the unit of work commits.
		if (stream != null) {
			Stream dbStream = (Stream) uow.registerObject(stream);

			dbAddr.setStream(dbStream);
			dbStream.setMulticastAddress(dbAddr);
		}

		// The method commits only a unit of work it acquired itself. A caller-supplied uow is left
		// for the caller to commit.
		if (localUow != null)
			localUow.commit();

		log.info("Created new multicastaddress " + mcaddr);

		return dbAddr;
	}

	/**
	 * Retrieves the multicast group associated to a provider.
	 * 
	 * @param providerShortName
	 *            the provider shortname to search multicastgroup for.
	 * @return the multicast group if found, null otherwise
	 * @throws IdcIllegalResultException
	 *             if a matching group is found, but it was malformed
	 * @throws IdcNoSuchObjectException
	 */
	public static MulticastGroup getMulticastAddressGroupByProviderShortName(String providerShortName)
			throws IdcNoSuchObjectException, IdcIllegalResultException {

		// Only active orgs are looked up here. An org without a cached entry yields null.
		Organization org = ReferenceDataCacheC.getInstance().getOrganization(providerShortName);
		if (org == null) {
			log.warn("No ORG found for " + providerShortName);
			return null;
		}
		MulticastGroup group = getMulticastAddressGroupByOrgId(org.getObjectID());
		// Brings the cached org's group in line with the database copy, including replacing it
		// with null when the database has none.
		if (org.getMulticastGroup() != group) {

			if (log.isDebugEnabled()) {
				log.debug("Retrieved updated multicastGroup from db " + group + " (prior version "
						+ org.getMulticastGroup() + ")");
			}
			org.setMulticastGroup(group);
		}
		// A stored group must have both a base address and a port. Otherwise
		// IdcIllegalResultException is thrown.
		if (group != null) {
			if (group.getBaseAddress() == null) {
				throw new IdcIllegalResultException(
						"The multicastGroup was found but is malformed (missing baseAddress) : " + group);
			}
			if (group.getLogicalPort() == null) {
				throw new IdcIllegalResultException("The multicastGroup was found but is malformed (missing port) : "
						+ group);
			}
			// Copies the org's index onto the group for callers of this lookup.
			group.setOrgIndex(org.getIndex());

		} else {
			log.warn("No multicastgroup found for org " + org);
			return null;
		}
		return org.getMulticastGroup();
	}

	/**
	 * Retrieves the multicast group associated to an organization ID.
	 * 
	 * @param orgId
	 *            id of organization
	 * @return the multicast group
	 */
	public static MulticastGroup getMulticastAddressGroupByOrgId(Long orgId) {
		MulticastGroup mcaddr;

		Session session = null;
		try {
			session = PersistenceFactory.newSession();

		} catch (PersistenceException e) {
			log.error("Unable to create new TopLink session", e);
			return null;
		}

		try {
			// Queries by the raw column "orgid". A session that cannot be created gives null,
			// while query errors are logged and rethrown.
			mcaddr = (MulticastGroup) session.readObject(MulticastGroupC.class, new ExpressionBuilder().getField(
					"orgid").equal(orgId));

		} catch (RuntimeException e) {
			log.error("MulticastFDao: unable to retrieve MulticastGroup for orgId=" + orgId, e);
			throw e;
		}
		return mcaddr;
	}

	public static MulticastGroup getMulticastAddressGroupById(String id) {
		MulticastGroup mcaddr;

		Session session = null;
		try {
			session = PersistenceFactory.newSession();

		} catch (PersistenceException e) {
			log.error("Unable to create new TopLink session", e);
			return null;
		}

		try {
			// Matches the "id" column against the id string.
			mcaddr = (MulticastGroup) session.readObject(MulticastGroupC.class,
					new ExpressionBuilder().getField("id").equal(id));

		} catch (RuntimeException e) {
			log.error("MulticastFDao: unable to retrieve MulticastGroup for id=" + id, e);
			throw e;
		}
		return mcaddr;
	}

	/**
	 * Computes a multicast address from a base address.
	 * 
	 * @param baseGroupName
	 *            the current address
	 * @param offset
	 *            the address offset within the group, or 0 for the next base address
	 * @return the computed address.
	 */
	public static String computeAddress(String baseGroupName, int offset) {

		// Splits a dotted IPv4 string into exactly four octets. Fewer than four tokens throws
		// NoSuchElementException, and a non-numeric octet throws NumberFormatException further
		// down.
		StringTokenizer st = new StringTokenizer(baseGroupName, ".");
		String firstOctet = st.nextToken();
		String secondOctet = st.nextToken();
		String thirdOctet = st.nextToken();
		String fourthOctet = st.nextToken();

		// an address inside the group replaces the last octet of the base address with the offset
		if ((offset != 0) && (Integer.parseInt(fourthOctet) == 0)) {
			return firstOctet + "." + secondOctet + "." + thirdOctet + "." + offset;
		}
		if (Integer.parseInt(secondOctet) == (MAX_ADDRESSES_PER_GROUP - 1)
				&& Integer.parseInt(thirdOctet) == (MAX_ADDRESSES_PER_GROUP - 1)) {
			thirdOctet = "0";
			secondOctet = "0";
			firstOctet = String.valueOf(Integer.parseInt(firstOctet) + 1);
		} else if (Integer.parseInt(thirdOctet) == (MAX_ADDRESSES_PER_GROUP - 1)) {
			thirdOctet = "0";
			secondOctet = String.valueOf(Integer.parseInt(secondOctet) + 1);
		} else {
			thirdOctet = String.valueOf(Integer.parseInt(thirdOctet) + 1);
		}
		return firstOctet + "." + secondOctet + "." + thirdOctet + "." + fourthOctet;
	}

	/**
	 * Gets all multicast addresses belonging to a group.
	 * 
	 * @param groupId
	 *            id of group
	 * @return list of addresses
	 */
	public static Collection<MulticastAddress> getMulticastAddressesByGroupId(long groupId) {
		try {
			Session session = PersistenceFactory.newSession();
			// Returns null when no session can be created.
			Vector<MulticastAddress> mcaddrs = (Vector<MulticastAddress>) session.readAllObjects(
					MulticastAddressC.class,
					new ExpressionBuilder().getField("multicastgroupid").equal(groupId));

			return mcaddrs;
		} catch (PersistenceException e) {
			log.error("Error calling getMulticastBaseAddress", e);
			return null;
		}
	}

	/**
	 * Gets the multicast address associated to a stream.
	 * 
	 * @param streamId
	 *            id of stream
	 * @return the multicast address
	 */
	public static MulticastAddress getMulticastAddressByStreamId(long streamId) {
		try {
			Session session = PersistenceFactory.newSession();
			MulticastAddress mcaddr = (MulticastAddress) session.readObject(MulticastAddressC.class,
					new ExpressionBuilder().getField("streamid").equal(streamId));
			return mcaddr;
		} catch (PersistenceException e) {
			log.error("Error calling getMulticastBaseAddress", e);
			return null;
		}
	}

	/**
	 * Gets the multicast address that matches the given IP address.
	 * 
	 * @param ipAddress
	 *            the address to find.
	 * @return the multicast address that has the given ip address if it exists, null otherwise.
	 */
	public static MulticastAddress getMulticastAddressByIPAddress(String ipAddress) {
		try {
			Session session = PersistenceFactory.newSession();
			// Matches on the stored dotted IP string, so the format must equal what computeAddress
			// produces.
			MulticastAddress mcaddr = (MulticastAddress) session.readObject(MulticastAddressC.class,
					new ExpressionBuilder().getField("multicastAddr").equal(ipAddress));
			return mcaddr;
		} catch (PersistenceException e) {
			log.error("Error calling getMulticastBaseAddress", e);
			return null;
		}
	}

	/**
	 * Get the list of logical ports defined for multicast.
	 * 
	 * @return the list of ports.
	 */
	public static List<MulticastPort> getLogicalPorts() {
		try {
			Session session = PersistenceFactory.newSession();
			List<MulticastPort> ports = session.readAllObjects(MulticastPort.class);

			return ports;
		} catch (PersistenceException e) {
			log.error("Error calling getLogicalPorts", e);
			return null;
		}
	}

	/**
	 * Get the port corresponding to the name.
	 * 
	 * @return the port.
	 */
	public static MulticastPort getLogicalPort(String logicalPort) {
		try {
			Session session = PersistenceFactory.newSession();
			MulticastPort port = (MulticastPort) session.readObject(MulticastPortC.class,
					new ExpressionBuilder().get("logicalPortName").equal(logicalPort));

			return port;
		} catch (PersistenceException e) {
			log.error("Error calling getLogicalPort(" + logicalPort + ")", e);
			return null;
		}
	}

	/**
	 * Get the port corresponding to the id.
	 * 
	 * @return the port.
	 */
	private static MulticastPort getLogicalPort(Long portId) {
		try {
			Session session = PersistenceFactory.newSession();
			MulticastPort port = (MulticastPort) session.readObject(MulticastPortC.class, new ExpressionBuilder()
					.getField("ID").equal(portId));

			return port;
		} catch (PersistenceException e) {
			log.error("Error calling getLogicalPort(" + portId + ")", e);
			return null;
		}
	}

	/**
	 * Save port data
	 * <ol>
	 * <li>If portId is passed then we save the existing port with the name and port as passed in</li>
	 * <li>If only logicalName and port are passed, if an entry exists with logical port then we update the port number
	 * for this logical name</li>
	 * </ol>
	 * 
	 * @return the port.
	 */
	public static MulticastPort savePort(Long portId, String logicalName, int portNumber) throws Exception {
		// The port classes are made writable for this uow so updates persist.
		Session session = PersistenceFactory.newSession();
		UnitOfWork uow = session.acquireUnitOfWork();
		uow.removeReadOnlyClass(MulticastPort.class);
		uow.removeReadOnlyClass(MulticastPortC.class);
		MulticastPort port = null;
		MulticastPort dbPort = null;
		// A port id takes precedence over the name. When neither is found, a new port is created
		// with the given name and number.
		if (portId != null) {
			port = getLogicalPort(portId);
		} else {
			port = getLogicalPort(logicalName);
		}
		if (port != null) {
			dbPort = (MulticastPort) uow.registerObject(port);
			dbPort.setLogicalPortName(logicalName);
			dbPort.setPort(portNumber);
		} else {
			port = new MulticastPortC(logicalName, portNumber);
			dbPort = (MulticastPort) uow.registerObject(port);
		}

		uow.commit();
		// Reloads organizations so cached orgs pick up the changed port.
		refreshOrgs();

		return dbPort;
	}

	/** Handles the multicast admin operations (enable, change port, disable or create) carried by a workflow message. */
	public static void handleAdminOperations(Object message) {
		WorkflowMessage wm = (WorkflowMessage) message;
		String orgId = (String) wm.getMap().get("orgID");
		String operation = (String) wm.getMap().get("operation");
		String port = (String) wm.getMap().get("port");
		String eventName = wm.getEventName();
		boolean success = true;
		UnitOfWork uow = null;
		HashMap paramsMap = new HashMap(5);
		try {
			uow = IdcSessionManager.getInstance().newTransaction().getUOW();
		} catch (Exception e) {
			e.printStackTrace();
			wm.setStatus(MessageStatusC.FAILURE);
			return;
		}

		// The status is marked success up front. Only a failed uow acquisition, a port not found
		// on the create path or an exception on the create path sets FAILURE.
		wm.setStatus(MessageStatusC.SUCCESS);
		// Add read only classes.

		uow.addReadOnlyClass(MulticastPortC.class);
		uow.addReadOnlyClass(NamespaceGroupC.class);
		uow.removeReadOnlyClass(OrganizationC.class);

		uow.removeReadOnlyClass(MulticastGroupC.class);
		uow.removeReadOnlyClass(MulticastAddressC.class);
		uow.removeReadOnlyClass(MulticastGroupConfC.class);
		MulticastGroupC multiGroup = (MulticastGroupC) wm.getObject();
		multiGroup = (MulticastGroupC) uow.registerObject(multiGroup);
		Organization orgn = null;
		// "Enable" and "Change_port" share one path. Both enable the group and set the port by id.
		if (operation != null && ("Enable".equals(operation) || "Change_port".equals(operation))) {
			multiGroup.setEnabled(true);
			success = setMulticastPortOnMulticastGroup(port, multiGroup, uow);

			addMulticastRemoteFunctor("MULTICAST_ENABLED_VIA_ADMIN", multiGroup.getOrganization().getObjectID());

			uow.commit();
		} else if (operation != null && "Disable".equals(operation)) {
			multiGroup.setEnabled(false);
			addMulticastRemoteFunctor("MULTICAST_DISABLED_VIA_ADMIN", multiGroup.getOrganization().getObjectID());
			uow.commit();
		} else {
			// create the multicast group for the org and enable it in one go
			try {
				orgn = (Organization) QueryFactory.getQueryService().find(OrganizationC.class,
						Long.parseLong(orgId));
				orgn = (Organization) uow.registerObject(orgn);
				String baseAddr = getBaseAddress(uow);
				multiGroup.setBaseAddress(baseAddr);
				multiGroup.setOrganization(orgn);
				createMulticastAddressesForGroup(multiGroup, uow);

				multiGroup.setEnabled(true);

				success = setMulticastPortOnMulticastGroup(port, multiGroup, uow);
				// The group is committed first. Its org link is then set in a second transaction
				// where the group class is read-only, so only the org row changes there.
				if (success) {
					uow.commit();

					// link the committed group to the org in a new transaction
					orgn = (Organization) QueryFactory.getQueryService().find(OrganizationC.class,
							Long.parseLong(orgId));
					MulticastGroupC mvcg = (MulticastGroupC) ReferenceDataCacheC.getInstance().getEntityByObjectId(
							multiGroup.getObjectID(), MulticastGroupC.class);
					UnitOfWork uow1 = IdcSessionManager.getInstance().newTransaction().getUOW();
					uow1.removeReadOnlyClass(OrganizationC.class);
					uow1.addReadOnlyClass(MulticastGroupC.class);
					orgn = (OrganizationC) uow1.registerObject(orgn);
					orgn.setMulticastGroup(multiGroup);
					addMulticastRemoteFunctor("MULTICAST_ENABLED_VIA_ADMIN", multiGroup.getOrganization().getObjectID());

					uow1.commit();
					return;
				} else {
					wm.setStatus(MessageStatusC.FAILURE);
					return;
				}
			} catch (Exception e) {
				log.error("MulticastDAO.handleAdminOperations.CREATE_NEW:: Exception while creating multicast group", e);
				success = false;
				wm.setStatus(MessageStatusC.FAILURE);
			}
		}

	}

	/**
	 * Queues a remote notification carrying the event name and org id on the current session
	 * transaction. It requires a transaction to exist.
	 */
	private static void addMulticastRemoteFunctor(String eventName, long orgObjectId) {
		HashMap paramsMap = new HashMap();
		paramsMap.put("MULTICAST_REMOTE_NOTIFICATION_EVENT", eventName);
		paramsMap.put("MULTICAST_GRP_ORGANIZATION_ID", orgObjectId);
		IdcSessionManager.getInstance().getTransaction()
				.addRemoteFunctor(
						"com.galtaren.is.common.streaming.functor.MulticastRemoteNotificationFunctorC",
						paramsMap);

	}

	/**
	 * The port value is a numeric port id. A parse or lookup failure returns false and leaves the
	 * group's port unchanged.
	 */
	private static boolean setMulticastPortOnMulticastGroup(String port, MulticastGroup multiGroup, UnitOfWork uow) {
		MulticastPort mcPort = null;
		boolean success = true;
		try {
			mcPort = (MulticastPort) QueryFactory.getQueryService().find(MulticastPortC.class, Long.parseLong(port));
		} catch (Exception e) {
			log
					.error(
							"MulticastDAO.handleAdminOperations.ENABLE:: Multicast port not found in DB with id="
									+ port, e);
			success = false;
		}

		if (mcPort != null) {
			multiGroup.setPort(mcPort);
		}
		return success;
	}

	/**
	 * Makes the multicast classes writable in the given unit of work (does nothing for a null uow).
	 */
	public static void removeMulticastReadOnlyClasses(UnitOfWork uow) {
		// Null-safe, so callers can pass a uow that may not exist.
		if (uow != null) {
			uow.removeReadOnlyClass(MulticastGroupC.class);
			uow.removeReadOnlyClass(MulticastAddressC.class);
			uow.removeReadOnlyClass(MulticastPortC.class);
			uow.removeReadOnlyClass(MulticastGroupConfC.class);
		}
	}

}
