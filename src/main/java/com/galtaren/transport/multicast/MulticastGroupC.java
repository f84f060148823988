package com.galtaren.transport.multicast;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityArrayListC;
import com.galtaren.user.Organization;
import com.galtaren.util.Tuple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Stores its addresses in a persisted list and keeps two transient lookup maps built from that
 * list, one by offset and one by stream short name.
 */
public class MulticastGroupC
        extends EntityC
        implements MulticastGroup {

    String baseAddress;
    /**
     * Offsets handed out start at 1.
     */
    int nextOffset = 1; // zero is reserved for null streams
    private ValueHolderInterface orgHolder = new ValueHolder();
    private ValueHolderInterface portHolder = new ValueHolder();
    private transient OwnedEntityArrayListC addresses;
    private ValueHolderInterface addressesHolder;

    /**
     * Built lazily by refreshIndexToAddressMap. Adding or removing a single address clears these
     * maps; otherwise a non-empty map is reused even if the list has since changed.
     */
    private transient Map<Integer, MulticastAddress> indexToAddressMap = new ConcurrentHashMap<Integer, MulticastAddress>();
    private transient Map<String, MulticastAddress> streamNameToAddressMap = new ConcurrentHashMap<String, MulticastAddress>();
    boolean enabled;
    int orgIndex;

    public MulticastGroupC() {
        super();
        addressesHolder = new ValueHolder(new ArrayList());
    }

    /**
     * Clears the transient list wrapper and both lookup maps. The getters rebuild them on the next
     * lookup.
     */
    @Override
    public void resetTransients() {
        super.resetTransients();

        addresses = null;
        indexToAddressMap = null;
        streamNameToAddressMap = null;
    }

    /**
     * Does not set nextOffset, so it stays at 1.
     */
    public MulticastGroupC(Organization organization, String baseCidr, MulticastPort logicalPort) {
        baseAddress = baseCidr;
        setOrganization(organization);
        setPort(logicalPort);
        addressesHolder = new ValueHolder(new ArrayList());
    }

    public Organization getOrganization() {
        return (Organization) orgHolder.getValue();
    }

    public void setOrganization(Organization organization) {
        orgHolder.setValue(organization);
    }

    public MulticastPort getPort() {
        return (MulticastPort) portHolder.getValue();
    }

    /**
     * It wraps up the list client (== ArrayList) from Coh with an OwnedEntityArrayListC, which keeps track internally
     * of all insert(), delete() operations, and is able to update the parent object to something which is Coh
     * compliant.
     *
     * @return List of all multicast addresses
     */
    public List getAddresses() {
        // The wrapper is created once and reused, so callers keep a valid handle. setAddresses
        // clears and refills this same wrapper rather than replacing it.
        if (addresses == null) { // if we want to keep a handle on the original object
            // decorate the (already loaded from Coh) collection with our notification wrapper
            addresses = new OwnedEntityArrayListC(this, (ArrayList) addressesHolder.getValue(), false);
        }
        return addresses;
    }

    /**
     * Fast lookup by index accomplished without traversing list.
     *
     * @param index index of sought multicast address
     * @return null if no such address
     */
    public MulticastAddress getMulticastAddressForIndex(int index) {
        // NOTE: MulticastAddressC puts a max of 255 on the offset of a MulticastAddress
        Map<Integer, MulticastAddress> indexToAddressMapTemp = indexToAddressMap;
        // A null map (after resetTransients) or an empty one triggers a rebuild. A group with no
        // addresses therefore rebuilds on every lookup.
        if (indexToAddressMapTemp == null || indexToAddressMapTemp.size() == 0) {
            indexToAddressMapTemp = refreshIndexToAddressMap().first;
        }
        return indexToAddressMapTemp.get(index);
    }

    public MulticastAddress getMulticastAddressForStreamName(String streamName) {
        Map<String, MulticastAddress> streamNameToAddressMapTemp = streamNameToAddressMap;
        if (streamNameToAddressMapTemp == null || streamNameToAddressMapTemp.size() == 0) {
            streamNameToAddressMapTemp = refreshIndexToAddressMap().second;
        }
        return streamNameToAddressMapTemp.get(streamName);
    }

    /**
     * Synchronized so that only one thread rebuilds at a time. The new maps are filled locally and
     * only then published, so readers never see a half-built map.
     */
    private synchronized  Tuple<Map<Integer, MulticastAddress>, Map<String, MulticastAddress>> refreshIndexToAddressMap() {
        log.warn("INFO: updating MulticastGroup's " + getObjectID() + " Index to Address Map and streamName to address map: LOCK Start");
        // Makes sure the addresses field is set before it is iterated.
        getAddresses();
        Map<Integer, MulticastAddress> localIndexMap = new ConcurrentHashMap<Integer, MulticastAddress>();
        Map<String, MulticastAddress> localStreamNameMap = new ConcurrentHashMap<String, MulticastAddress>();
        for (Iterator iterator = addresses.iterator(); iterator.hasNext();) {
            MulticastAddress address = (MulticastAddress) iterator.next();
            // If two addresses share an offset, the later one in the list wins.
            localIndexMap.put(address.getOffset(), address);
            if (log.isDebugEnabled())
                log.debug("Initializing Cache with Mutlicast Address " + address + " and Stream " + (null != address.getStream() ? address.getStream().getShortName() : ""));
            if (address.getStream() != null) {
                // If two streams share a short name, the later address wins.
                localStreamNameMap.put(address.getStream().getShortName(), address);
            }
        }
        indexToAddressMap = localIndexMap;
        streamNameToAddressMap = localStreamNameMap;
        log.warn("INFO: updating MulticastGroup's " + getObjectID() + " Index to Address Map and streamName to address map: LOCK END");
        return new Tuple<Map<Integer, MulticastAddress>, Map<String, MulticastAddress>>(localIndexMap, localStreamNameMap);
    }

    public void setAddresses(List addressesColl) {
        // in order to keep our handle valid for this MulticastGroup, we will not assign the parameter collection
        // to the field var addresses; instead, we will delegate the set call to the delegated list client
        getAddresses().clear();
        if (addressesColl != null)
            getAddresses().addAll(addressesColl);
    }

    public void addAddress(MulticastAddress address) {
        if (address != null) {
            // Removing first keeps the list free of duplicates, and the address ends up at the end
            // of the list.
            if (getAddresses().size() > 0)
                getAddresses().remove(address);
            getAddresses().add(address);
            indexToAddressMap = null;
            streamNameToAddressMap = null;
        }
    }

    public void removeAddress(MulticastAddress address) {
        if (address != null) {
            getAddresses().remove(address);
            indexToAddressMap = null;
            streamNameToAddressMap = null;
        }
    }

    public void setPort(MulticastPort port) {
        portHolder.setValue(port);
    }


    public int getNextOffset() {
        return nextOffset;
    }

    public void setNextOffset(int nextOffset) {
        // Only 0 is rejected; negative values and values above 255 are accepted here.
        if (nextOffset == 0)
            throw new IllegalArgumentException("Offset of zero is reserved for null streams. It cannot be used by the MulticastGroup for creating new addresses");
        this.nextOffset = nextOffset;
    }

    public String getBaseAddress() {
        return baseAddress;
    }

    public void setBaseAddress(String baseAddress) {
        this.baseAddress = baseAddress;
    }

    /**
     * Returns the same holder value as getPort.
     */
    public MulticastPort getLogicalPort() {
        return (MulticastPort) portHolder.getValue();
    }

    public void setLogicalPort(MulticastPort port) {
        portHolder.setValue(port);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getOrgIndex() {
        return orgIndex;
    }

    public void setOrgIndex(int orgIndex) {
        this.orgIndex = orgIndex;
    }
}
