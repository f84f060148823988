package com.galtaren.transport.multicast;

import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

import java.util.List;

/**
 * Customer's multicast address space, allocated at creation (of the customer).
 * An multicast address space is a block of MulticastAddress objects.
 * Each MulticastAddress object is associated with a Stream. This allows the user to create his portofolio with
 * immediate knowledge of which (naturally non-overlapping) multicast address he should sniff.
 *
 */
public interface MulticastGroup
        extends Entity {
    
    /**
     * Start of this group's address block, stored as the string it was set with.
     */
    public String getBaseAddress();

    public void setBaseAddress(String address);

    /**
     * Get the Logical port assigned to this multicast group
     *
     * @return Logical port assigned to this multicast group
     */
    public MulticastPort getLogicalPort();

    /**
     * Set the Logical port to be assigned to this multicast group
     *
     * @param logicalPort port to assign
     */
    public void setLogicalPort(MulticastPort logicalPort);

    /**
     * Organization to which this multicast group belongs
     *
     * @return organization to which this multicast group belongs
     */
    public Organization getOrganization();

    /**
     * Sets the owning organization.
     */
    public void setOrganization(Organization org);

    /**
     * When specifying one address at a time (vs. setting a list of addresses all at once)
     *
     * @param address to add
     */
    public void addAddress(MulticastAddress address);

    /**
     * getter for addresses in this MulticastGroup
     *
     * @return List of MulticastAddresses associated with this group
     */
    public List getAddresses();

    /**
     * set all the MulticastAddresses for this MulticastGroup
     *
     * @param addresses list of MulticastAddress objects
     */
    public void setAddresses(List addresses);

    /**
     * Same holder as getLogicalPort in MulticastGroupC; the two are aliases.
     */
    public MulticastPort getPort();

    public void setPort(MulticastPort port);

    /**
     * multicast is enabled for this group or not
     *
     * @return true if enabled
     */
    public boolean isEnabled();

    /**
     * Only the flag is stored; nothing else changes when it is set.
     */
    public void setEnabled(boolean enabled);

    /**
     * In environments where multiple IMTP providers are servicing the same organization,
     * this field allows each provider to have an index that can be used as in offset on each multicast group
     * owned by this organization to avoid ports conflicts.
     *
     * @return Org Index associated with this Multicast Group.
     */
    public int getOrgIndex();

    /**
     * No range check is applied to the index.
     */
    public void setOrgIndex(int orgIndex);

    /**
     * Offset to give the next new address. Starts at 1, because 0 is reserved for null streams and
     * setNextOffset rejects 0.
     */
    public int getNextOffset();

    public void setNextOffset(int nextOffset);

    /**
     * Lookup by MulticastAddress offset. Returns null when no address has that offset.
     */
    public MulticastAddress getMulticastAddressForIndex(int i);

    /**
     * Lookup by the stream's short name. Addresses with no stream are never found this way.
     */
    public MulticastAddress getMulticastAddressForStreamName(String streamName);
}
