package com.galtaren.finance.channel;

import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The means of associating a level of the FXChannelService to an ExternalSystem such as Reuters
 */
public class ChannelC extends NamedEntityC implements  Channel {
    //Attributes


    /**
     * The External system that supplies Market Data for this channel
     */
    private ValueHolderInterface externalSystem;

    /** Constructor. */
    public ChannelC() {
        super();
        // The holder is created here so getExternalSystem returns null, not a
        // NullPointerException, until a system is set.
        externalSystem = new ValueHolder();
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.channel.Channel#setExternalSystem(com.galtaren.persistence.ExternalSystem)
     */
    public void setExternalSystem(ExternalSystem aExternalSystem) {
        externalSystem.setValue(aExternalSystem);
    }
    /* (non-Javadoc)
     * @see com.galtaren.finance.channel.Channel#getExternalSystem()
     */
    public ExternalSystem getExternalSystem() {
        return (ExternalSystem) externalSystem.getValue();
    }
}
