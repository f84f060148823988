package com.galtaren.finance.channel;

import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntity;

/**
 * The purpose of this Class is to provide a means of associating a level of the FXChannelService to an
 * ExternalSystem such as Reuters
 */
public interface Channel extends NamedEntity {

    /**
     * Specifies the External system that will supply Market Data for this channel
     * @param aExternalSystem
     */
    public void setExternalSystem(ExternalSystem aExternalSystem);

    /**
     * Returns the External system that supplies Market Data for this channel
     * @return externalSystem
     */
    public ExternalSystem getExternalSystem() ;
}
