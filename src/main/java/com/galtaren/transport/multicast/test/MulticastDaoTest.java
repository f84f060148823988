/*
 * Exercises the multicast persistence layer against a live database: logical ports, per-provider
 * multicast groups with their addresses, address recycling and next-address computation. Tests
 * share state only through database rows keyed by the provider short names in the fields, so
 * runTests orders them: ports are saved first, then a group for providerShortName, which
 * testGetGroups then expects to find. Each group test first removes any existing group for its
 * provider through deleteGroup, so repeated runs start from the same state. Writes go through
 * EclipseLink units of work, and reads go back through MulticastDao to check what reached the
 * database.
 */
package com.galtaren.transport.multicast.test;

import com.galtaren.broker.model.Stream;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.test.PTestCaseC;
import com.galtaren.transport.multicast.MulticastAddress;
import com.galtaren.transport.multicast.MulticastAddressC;
import com.galtaren.transport.multicast.MulticastDao;
import com.galtaren.transport.multicast.MulticastGroup;
import com.galtaren.transport.multicast.MulticastGroupC;
import com.galtaren.transport.multicast.MulticastPort;
import com.galtaren.transport.multicast.MulticastPortC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.Assert;
import org.junit.Test;

public class MulticastDaoTest extends PTestCaseC
{
	private static Log log = LogFactory.getLog(MulticastDaoTest.class);
	
	/**
	 * Provider used by the save and get group tests;
	 * testGetMulticastAddressGroupByProviderShortName depends on the group that
	 * testSaveMulticastAddressGroup leaves behind for it.
	 */
	String providerShortName = "DBNA";
	private String recycleProviderName = "DBNC";
	private String noStreamsProviderName = "DKIB";

	public MulticastDaoTest(String aName)
	{
		super(aName, false);
	}

	public MulticastDaoTest()
	{
		super("Test", false);
	}
	
	public static void main(String[] args) throws Exception
	{
		// One message at each level, so the console shows which levels the logging setup lets
		// through before the tests run.
		log.debug("Debugging !");
		log.info("INFO !");
		log.warn("WARN !");
		log.error("ERROR !");
		
		MulticastDaoTest test = new MulticastDaoTest("Multicast");
		test.runTests();
	}

	@Test
	public void runTests() throws Exception
	{
		// Order matters: testGetGroups only passes after testSaveGroups has created a group with
		// at least one address for providerShortName.
		testSavePorts();
		testSaveGroups();
		testGetGroups();
		
		testSaveGroupWithNoStreams();
		
		testComputeAddress();
	}
	
	/**
	 * This test verifies that a group can be created,  with no streams associated with it.
	 */
	public void testSaveGroupWithNoStreams() {
		try {
			trace ("Starting testSaveMulticastAddressGroup .. ");
			getSession().acquireUnitOfWork();
			
			// Setup
			MulticastPort port = MulticastDao.savePort(null, "RecyleTestPort", 12345);
			// The null first argument asks savePort for a port with no existing object ID;
			// testSavePort passes a real ID instead when it renames a port.
			assertTrue("Could not create port", port != null && port.getPort() == 12345);
			
			// Clearing any earlier group for this provider makes the save below create a fresh
			// group, so the size of exactly one address is not inflated by leftovers.
			deleteGroup (noStreamsProviderName);
		
			MulticastGroup group = MulticastDao.saveMulticastAddressGroup(noStreamsProviderName, port.getLogicalPortName(), true, true);
			assertTrue("Could not create group", group != null && group.getOrganization() != null && 
					group.getLogicalPort() != null && group.getAddresses().size() == 1 && ((MulticastAddress) group.getAddresses().get(0)).getStream() == null); 
		} catch ( Exception e) {
			fail ("testSaveGroupWithNoStreams failed ", e);
		}
	}
	
	private void testSavePorts() throws Exception
	{
		trace ("Starting testSavePorts .. ");
		testSavePort ();
	}
	

	public void testSaveGroups() throws Exception
	{
		trace ("Starting testSaveGroups  .. ");
		testSaveMulticastAddressGroup ();
	}
	

	public void testGetGroups() throws Exception
	{
		trace ("Starting testGetGroups .. ");
		testGetMulticastAddressGroupByProviderShortName();
	}
	

	/**
	 * Deletes a MulticastGroup and it's component address
	 * @return true on success 
	 */
	public boolean deleteGroup (String providerShortName) throws IdcNoSuchObjectException {
		// A provider with no group yields null from the lookup, which the overload below turns
		// into false without opening a unit of work.
		return deleteGroup (MulticastDao.getMulticastAddressGroupByProviderShortName(providerShortName));
	}
	
	/**
	 * Deletes a MulticastGroup and it's component address
	 * @return true on success 
	 */
	public boolean deleteGroup (MulticastGroup group) {
		
		// On null nothing is touched and the method returns false.
		if ( group != null) {
			UnitOfWork uow = getSession().acquireUnitOfWork();
			// Disassociate all the streams and multicast addresses 
			// from the group that is being deleted
			
			for ( Object addrObj:group.getAddresses() ) {
				MulticastAddress addr = (MulticastAddress)addrObj;
				
				if ( addr.getStream() != null) {
					// registerObject returns the unit of work's working copy; changes must be made
					// on that copy, not on the cached stream, to be written at commit.
					Stream dbStream = (Stream)uow.registerObject(addr.getStream());
					// The stream's reference is cleared before its address is deleted, so no
					// stream is left pointing at a removed address row.
					dbStream.setMulticastAddress(null);
				}
				uow.deleteObject(uow.registerObject(addr));
			}
			Organization org = (Organization)uow.registerObject(group.getOrganization());
			// The organization's link to the group is cleared in the same unit of work, so one
			// commit removes the group and its back reference together.
			org.setMulticastGroup(null);
			
			uow.deleteObject(uow.registerObject(group));
			uow.commit();
			return true;
		}
		return false;
	}

	
	public void testSaveMulticastAddressGroup() throws Exception
	{		
		trace ("Starting testSaveMulticastAddressGroup .. ");
		UnitOfWork uow  = getSession().acquireUnitOfWork();
		uow.removeReadOnlyClass (MulticastAddressC.class);
		uow.removeReadOnlyClass (MulticastGroupC.class);

		// Verify the current MulticastGroup, if any, exists
		MulticastGroup group = MulticastDao.getMulticastAddressGroupByProviderShortName (providerShortName);
		// The ID is captured before deletion because the group object is gone afterwards, and it
		// is needed to look up orphaned addresses.
		Long groupId = group != null? group.getObjectID():null;
		trace ("GroupId before the test is " + groupId);
	
		deleteGroup (group);
		
		// Verify that the group is removed
		OrganizationC org = (OrganizationC)getSession().refreshObject(ReferenceDataCacheC.getInstance().getOrganization(providerShortName));
		assertTrue ("After deleting the MulticastGroup, still the Organization has an associated MulticastGroup", org.getMulticastGroup()==null);
		group = MulticastDao.getMulticastAddressGroupByProviderShortName (providerShortName);
		assertTrue ("After deleting the MulticastGroup, it is still in the DB", group == null);
		// When no group existed before the test there are no old addresses to look for.
		if ( groupId != null) {
			Collection<MulticastAddress> addresses = MulticastDao.getMulticastAddressesByGroupId(groupId);
			assertTrue ("After deleting the multicastAddresses, some still exist in the DB ("+addresses+")", addresses.size()==0);
		}
		
		MulticastPort port = MulticastDao.savePort(null, "TESTPORT", 55555);
		assertTrue("Could not create port", port != null && port.getPort() == 55555);

		// The two true flags are passed in the same way as in the other group tests; the loop
		// below expects every resulting address to carry a stream.
		group = MulticastDao.saveMulticastAddressGroup(providerShortName, port.getLogicalPortName(), true,true);
		assertTrue("Could not create group", group != null && group.getOrganization() != null && 
				group.getLogicalPort() != null); 
		
		// Verify that the stream has the multicast address set to it
		
		
		
		
		group = MulticastDao.getMulticastAddressGroupByProviderShortName (providerShortName);
		if (group != null)
		{
			trace ("New group contains " + group.getAddresses().size() + " addresses.");
			for (Object addressObj: group.getAddresses())
			{
				MulticastAddress address = (MulticastAddress)addressObj;
				Stream stream = address.getStream();
				// Each address must have a stream whose own multicast address is set, showing that
				// the link was written on the stream side too.
				assertTrue ("Stream did not get the multicast address correctly", stream.getMulticastAddress() != null);
			}
		}
		
		
		
		assertTrue("Could not create group addresses", group != null && group.getAddresses().size() > 0); 
	}
	
	
	public void testGetMulticastAddressGroupByProviderShortName () throws Exception
	{
		try {
			MulticastGroup group = MulticastDao.getMulticastAddressGroupByProviderShortName(providerShortName);
			assertTrue (group != null && group.getAddresses().size() > 0);
		} catch (Exception ex)
		{
			fail ("testSavePort failed", ex);
		}
	}
	
	
	public void testSavePort () throws Exception
	{
		String portName = "DaoTestPort";
		String updatedPortName = "DaoTestPort-Updated";
		int portNumber = 12345;
		int updatedPortNumber = 12346;
		
		UnitOfWork uow  = getSession().acquireUnitOfWork();
		try
		{
			// Both the original and the renamed port are deleted first, so the create and update
			// steps below start with neither name in the database.
			MulticastPort port = MulticastDao.getLogicalPort(portName);
			if (port != null)
			{
				trace ("Deleting port ..");
				uow.deleteObject(port);
				uow.commit();
				port = MulticastDao.getLogicalPort(portName);
				Assert.assertTrue ("Why did not TopLink delete the port ? ", port == null);
				// After commit the old unit of work is not reused; a new one is acquired for any
				// further deletion.
				uow = getSession().acquireUnitOfWork();
			}
			
			port = MulticastDao.getLogicalPort(updatedPortName);
			uow.removeReadOnlyClass(MulticastPortC.class);
			if (port != null)
			{
				trace ("Deleting port " + updatedPortName + "  ..");
				uow.deleteObject(port);
				uow.commit();
				port = MulticastDao.getLogicalPort(updatedPortName);
				Assert.assertTrue ("Why did not TopLink delete the port " + updatedPortName + " ? ", port == null);
				uow = getSession().acquireUnitOfWork();
			}
			
			trace ("Saving port ..");
			port = MulticastDao.savePort(null, portName, portNumber);
			// The port is read back by name instead of using savePort's return value, so the
			// assertion checks what was stored.
			port = MulticastDao.getLogicalPort (portName);
			Assert.assertTrue ("Why did TopLink not create the port ? ", port != null && port.getLogicalPortName().equals(portName) && port.getPort() == portNumber);
			
			trace ("Updating port ..");
			// Passing the existing object ID makes savePort update that row; the lookup by the new
			// name then proves both the name and the number changed.
			port = MulticastDao.savePort(port.getObjectID(), updatedPortName, updatedPortNumber);
			port = MulticastDao.getLogicalPort (updatedPortName);
			Assert.assertTrue ("Why did TopLink not update the port ? ", port != null && port.getLogicalPortName().equals(updatedPortName) && port.getPort() == updatedPortNumber);
			trace ("testSavePort SUCCESS");

		} catch (Exception ex)
		{
			fail ("testSavePort failed", ex);
		}
	}
	
	public void testRecycleAddresses() throws Exception
	{		
		trace ("Starting testSaveMulticastAddressGroup .. ");
		UnitOfWork uow  = getSession().acquireUnitOfWork();
		
		// Setup
		MulticastPort port = MulticastDao.savePort(null, "RecyleTestPort", 12345);
		assertTrue("Could not create port", port != null && port.getPort() == 12345);
		
		deleteGroup (recycleProviderName);

		MulticastGroup group = MulticastDao.saveMulticastAddressGroup(recycleProviderName, port.getLogicalPortName(), true,true);
		assertTrue("Could not create group", group != null && group.getOrganization() != null && 
				group.getLogicalPort() != null); 
    
		group = MulticastDao.getMulticastAddressGroupByProviderShortName(recycleProviderName);
        
		uow  = getSession().acquireUnitOfWork();
		
        // Create too many addresses
        int naturalSize = group.getAddresses().size();
        // The limit is set to the current size plus ten, and exactly that many addresses are
        // added, so the group ends at twice its size plus ten; with a natural size of 1 the limit
        // is 11 and the group holds 12.
        MulticastDao.MAX_ADDRESSES_PER_GROUP = naturalSize + 10;
        for ( int i = 0; i < MulticastDao.MAX_ADDRESSES_PER_GROUP; i++ ) {
        	MulticastDao.createMulticastAddress(group, null, uow);
        }
        // One commit writes every address created in the loop, since createMulticastAddress is
        // given this unit of work.
        uow.commit();
        
        int expectedSize = naturalSize + MulticastDao.MAX_ADDRESSES_PER_GROUP;
		group = MulticastDao.getMulticastAddressGroupByProviderShortName(recycleProviderName);
		assertTrue (" Incorrect address numbers ("+group.getAddresses().size()+") expected: " + expectedSize,
				group.getAddresses().size() == expectedSize);
		
		// Free up half of the addresses
		uow  = getSession().acquireUnitOfWork();
		int i;
		// Every second address is deleted, starting at index 0, while i*2 stays below the limit,
		// so i ends at half the limit rounded up; with a limit of 11 the indexes 0, 2, ... 10 go
		// and i is 6. Since the list holds at least as many entries as the limit, every index read
		// stays in range.
		for ( i = 0; i*2 < MulticastDao.MAX_ADDRESSES_PER_GROUP; i++ ) {
			MulticastAddress address = (MulticastAddress)uow.registerObject(group.getAddresses().get(i*2));
			uow.deleteObject(address);
		}
		uow.commit();
		// The expected size drops by i, one for each address deleted. With the example above,
		// 18 becomes 11 after 7 addresses were deleted.
		expectedSize -= i;
		group = MulticastDao.getMulticastAddressGroupByProviderShortName(recycleProviderName);
		assertTrue (" Incorrect address numbers ("+group.getAddresses().size()+") expected: " + expectedSize,
				group.getAddresses().size() == expectedSize);
		
		// Create addresses
		int j;
        // Recreates as many addresses as were deleted, using a new unit of work.
        uow  = getSession().acquireUnitOfWork();
        // The same count i is added back, so the expected size should return to its value before
        // the deletions, which checks that freed capacity can be used again.
        for ( j = 0; j < i; j++ ) {
        	MulticastDao.createMulticastAddress(group, null, uow);
        }
        uow.commit();
        expectedSize += j;
		group = MulticastDao.getMulticastAddressGroupByProviderShortName(recycleProviderName);
		assertTrue (" Incorrect address numbers ("+group.getAddresses().size()+") expected: " + expectedSize,
				group.getAddresses().size() == expectedSize);
	}
	
	public void testComputeAddress() {
		System.out.println(" ######### Stream next address est");
		// Each call takes a dotted address and an integer and returns the next address as a
		// string; results are only printed, not asserted, so this test fails only if a call
		// throws.
		String nextAddress = MulticastDao.computeAddress("239.0.4.0", 4);
		System.out.println("Next address " + nextAddress);
		nextAddress = MulticastDao.computeAddress("239.0.100.0", 5);
		System.out.println("Next address " + nextAddress);
		System.out.println(" ######### Third octet roll test. \nCurrent address: 239.0.254.0");
		nextAddress = MulticastDao.computeAddress("239.0.254.0", 0);
		System.out.println("Next address " + nextAddress);
		// Feeding each result back in as the next input steps through consecutive addresses across
		// the third-octet boundary that the banner names.
		nextAddress = MulticastDao.computeAddress(nextAddress, 0);
		System.out.println("Next address " + nextAddress);
		nextAddress = MulticastDao.computeAddress(nextAddress, 0);
		System.out.println("Next address " + nextAddress);
		System.out.println(" ######### Second octet roll test, \ncurrent address: 239.255.254.0");
		nextAddress = MulticastDao.computeAddress("239.255.254.0", 0);
		System.out.println("Next address " + nextAddress);
		nextAddress = MulticastDao.computeAddress(nextAddress, 0);
		System.out.println("Next address " + nextAddress);
		// Five more steps past the second-octet boundary make the printed sequence show how
		// addresses continue after the roll.
		for (int i = 0; i < 5; i++) {
			nextAddress = MulticastDao.computeAddress(nextAddress, 0);
			System.out.println("Next address " + nextAddress);
		}
	}
	
	static public void trace(String msg)
	{
		// Messages go to both the log and standard output, so progress shows whether the class
		// runs under JUnit or through main.
		log.info(msg);
		System.out.println (msg);
	}					

}
