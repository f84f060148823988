package com.galtaren.broker.admin;

import com.galtaren.message.WorkflowMessage;

/*
  An instance of a MRFQ object can be in either the live map or the
  dead map.
*/

public interface MRFQ {


    /**
     * Key by which the service finds this MRFQ in its live or dead map.
     */
    String getMRFQId();

    void jsonOn(StringBuilder res);

    String getJSON();

    void doWorkflow(WorkflowMessage wc);

}
