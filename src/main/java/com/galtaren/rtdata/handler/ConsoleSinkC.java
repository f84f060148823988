/*
 * Terminal handler that logs each message's name, thread id and footprint at debug level.
 */
package com.galtaren.rtdata.handler;

import com.galtaren.rtdata.DataHandler;
import com.galtaren.rtdata.RTMessage;

public class ConsoleSinkC
    extends DataHandlerC
    implements DataHandler {
    public RTMessage handle(RTMessage rtmsg) {
        this.getLog().debug(
            super.getName()
                + " --> Received RTMessage: "
                + rtmsg.getName()
                + " threadId: "
                + rtmsg.getThreadId()
                + " fp: "
                + rtmsg.getFootprint());
        // Returning the message unchanged lets any further controller still receive it.
        return rtmsg;
    }
}
