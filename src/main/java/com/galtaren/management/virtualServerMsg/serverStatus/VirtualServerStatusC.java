package com.galtaren.management.virtualServerMsg.serverStatus;

import com.galtaren.management.virtualServerMsg.VirtualServerMsg;

/**
 * Class representing the recognized Enable or Disable messages to be sent around
 * to all Vitual Servers.
 */
public class VirtualServerStatusC implements VirtualServerMsg
{
    
    /**
 * This is value set to true when message is initiated from the GridMon program.
 * Default value is false, so anyone else constructing this object is fine.
 */
private boolean initiatedByGM = false;
    
    /**
     * Carried in every message as msgId; its default of 0 survives parsing when the key is absent.
     */
    private long messageID;
    private String vsName;
    private String IPAddress;
    /**
     * Ports are kept as strings and copied through without any range check.
     */
    private String port;
    private String type;

    /**
     * persist and select are passed straight to the runtime bean by the handler: select is the
     * enabled state and persist is its persistence flag.
     */
    private boolean persist;
    private boolean select;

    private String userName;
    private String jmxPort;


    
    public String getJmxPort() {
        return jmxPort;
    }

    public void setJmxPort(String jmxPort) {
        this.jmxPort = jmxPort;
    }

    /**
     * @return Returns the messageID.
     */
    public long getMessageID()
    {
        return messageID;
    }

    /**
     * @param messageID
     *            The messageID to set.
     */
    public void setMessageID(long messageID)
    {
        this.messageID = messageID;
    }

    /**
     * @return Returns the vsName.
     */
    public String getVsName()
    {
        return vsName;
    }

    /**
     * @param vsName
     *            The vsName to set.
     */
    public void setVsName(String vsName)
    {
        this.vsName = vsName;
    }

    /**
     * @return Returns the iPAddress.
     */
    public String getIPAddress()
    {
        return IPAddress;
    }

    /**
     * @param IPAddress
     *            The IPAddress to set.
     */
    public void setIPAddress(String IPAddress)
    {
        this.IPAddress = IPAddress;
    }

    /**
     * @return Returns the port.
     */
    public String getPort()
    {
        return port;
    }

    /**
     * @param port
     *            The port to set.
     */
    public void setPort(String port)
    {
        this.port = port;
    }

    /**
     * @see com.galtaren.management.virtualServerMsg.VirtualServerMsg#getType()
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type
     *            The type to set.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return Returns the persist.
     */
    public boolean isPersist()
    {
        return persist;
    }

    /**
     * @param persist
     *            The persist to set.
     */
    public void setPersist(boolean persist)
    {
        this.persist = persist;
    }

    /**
     * @return Returns the select.
     */
    public boolean isSelect()
    {
        return select;
    }

    /**
     * @param select
     *            The select to set.
     */
    public void setSelect(boolean select)
    {
        this.select = select;
    }

    /**
     * @return Returns the userName.
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * @param userName
     *            The userName to set.
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Fields are written as comma-separated name=value pairs that parseControlMessage reads
        // back. A null field is written as the text "null", and a value holding ',' or '=' cannot
        // be read back intact.
        StringBuilder sb = new StringBuilder(128);

        // name value pair with each pair separated by a comma
        sb.append("vsName=").append(vsName).append(',');
        sb.append("ip=").append(IPAddress).append(',');
        sb.append("port=").append(port).append(',');
        sb.append("jmxPort=").append(jmxPort).append(',');
        sb.append("type=").append(type).append(',');
        sb.append("persist=").append(persist).append(',');
        sb.append("select=").append(select).append(',');
        sb.append("msgId=").append(messageID).append(',');
        sb.append("user=").append(userName).append(',');
        sb.append("initiatedByGM=").append(initiatedByGM).append(',');
        sb.append("initiatingVS=").append(initiatingVS).append(',');
        // The last pair has no trailing comma, so a split on ',' yields no empty trailing element.
        sb.append("initiatingIPAddress=").append(initiatingIPAddress);
        
        return sb.toString();

    }

    /**
     * Builds a message from the toString format. Unknown keys are skipped and missing keys keep
     * their defaults. A null message throws NullPointerException, and a non-numeric msgId throws
     * NumberFormatException.
     */
    public static VirtualServerMsg parseControlMessage(String message)
    {
        VirtualServerStatusC serverStatus = new VirtualServerStatusC();
        // name=value pairs separated by commas; pairs not of that form are ignored
        String[] memberStrs = message.split(",");
        for (String member : memberStrs)
        {
            // A value containing '=' splits into more than two parts and is dropped, and so is an
            // empty value such as "user=", because split drops trailing empty strings.
            String[] keyVal = member.split("=");
            if (keyVal.length == 2)
            {
                if ("vsName".equals(keyVal[0]))
                {
                    serverStatus.setVsName(keyVal[1]);
                }
                else if ("ip".equals(keyVal[0]))
                {
                    serverStatus.setIPAddress(keyVal[1]);
                }
                else if ("port".equals(keyVal[0]))
                {
                    serverStatus.setPort(keyVal[1]);
                }
                else if ("jmxPort".equals(keyVal[0]))
                {
                    serverStatus.setJmxPort(keyVal[1]);
                }                
                else if ("type".equals(keyVal[0]))
                {
                    serverStatus.setType(keyVal[1]);
                }
                else if ("persist".equals(keyVal[0]))
                {
                    // Boolean.parseBoolean is case-insensitive, so only "true" in any case gives
                    // true; "null" or any other text gives false.
                    serverStatus.setPersist(Boolean.parseBoolean(keyVal[1]));
                }
                else if ("select".equals(keyVal[0]))
                {
                    serverStatus.setSelect(Boolean.parseBoolean(keyVal[1]));
                }
                else if ("msgId".equals(keyVal[0]))
                {
                    // Long.parseLong rejects values outside the long range and text such as
                    // "null", so a message built from toString always needs a numeric msgId.
                    serverStatus.setMessageID(Long.parseLong(keyVal[1]));
                }
                else if ("user".equals(keyVal[0]))
                {
                    serverStatus.setUserName(keyVal[1]);
                }
                else if ("initiatedByGM".equals(keyVal[0]))
                {
                    serverStatus.setInitiatedByGM(Boolean.parseBoolean(keyVal[1]));
                }
                else if ("initiatingVS".equals(keyVal[0]))
                {
                    serverStatus.setInitiatingVS(keyVal[1]);
                }
                else if ("initiatingIPAddress".equals(keyVal[0]))
                {
                    serverStatus.setInitiatingIPAddress(keyVal[1]);
                }                                
            }
        }
        return serverStatus;
    }

    /* (non-Javadoc)
     * @see com.galtaren.management.virtualServerMsg.VirtualServerMsg#getInitiatingIPAddress()
     */
    public String getInitiatingIPAddress()
    {
        return this.initiatingIPAddress;
    }

    /* (non-Javadoc)
     * @see com.galtaren.management.virtualServerMsg.VirtualServerMsg#setInitiatingIPAddress(java.lang.String)
     */
    public void setInitiatingIPAddress(String initiatingIPAddress)
    {
        this.initiatingIPAddress = initiatingIPAddress;        
    }

    /**
     * initiatingVS.
     */
    private String initiatingVS;

    /* (non-Javadoc)
     * @see com.galtaren.management.virtualServerMsg.VirtualServerMsg#getInitiatingVS()
     */
    public String getInitiatingVS()
    {
        return this.initiatingVS;
    }

    /* (non-Javadoc)
     * @see com.galtaren.management.virtualServerMsg.VirtualServerMsg#setInitiatingVS(java.lang.String)
     */
    public void setInitiatingVS(String initiatingMachineName)
    {
        this.initiatingVS = initiatingMachineName;
        
    }

    /**
     * initiatingIPAddress.
     */
    private String initiatingIPAddress;



    /**
     * @return Returns the initiatedByGM.
     */
    public boolean isInitiatedByGM()
    {
        return this.initiatedByGM;
    }

    /**
     * @param initiatedByGM The flag to set.
     */
    public void setInitiatedByGM(boolean initiatedByGM)
    {
        this.initiatedByGM = initiatedByGM;
    }
}
