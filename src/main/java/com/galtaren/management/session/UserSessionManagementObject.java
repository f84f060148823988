/*
 * Declares the data kept about one user session: its organisation; where it connects from (IP
 * address, network, protocol); when it logged in, logged out, last traded and was last accessed;
 * whether it is logged in and trading; and the client's version, brand, broker, CPU, memory,
 * latency and poll count. Every property is a getter and setter pair, and each time is exposed
 * both as an IdcDateTime and as a java.util.Date.
 */
package com.galtaren.management.session;

import com.galtaren.management.ManagementObject;
import com.galtaren.time.IdcDateTime;

import java.util.Date;

public interface UserSessionManagementObject extends ManagementObject
{
    // ACCESSORS
    public String getOrgName();

    public void setOrgName(String arg);

    public String getIPaddress();

    public void setIPaddress(String string);

    public String getNetwork();

    public void setNetwork(String network);

    public String getProtocol();

    public void setProtocol(String string);

    public IdcDateTime getLoginTime();

    public void setLoginTime(IdcDateTime idcTime);

    public IdcDateTime getLogoutTime();

    public void setLogoutTime(IdcDateTime logoutTime);

    /**
     * Date-based counterparts of the IdcDateTime accessors above; whether setting one view changes
     * the other is decided by the implementing class.
     */
    public Date getLoginDate();

    public void setLoginDate(Date loginDate);

    public Date getLogoutDate();

    public void setLogoutDate(Date logoutDate);

    public boolean isLoggedIn();

    public void setLoggedIn(boolean arg);

    public String getLogoutReason();

    public void setLogoutReason(String reason);

    public boolean isTrading();

    public void setTrading(boolean trading);

    public IdcDateTime getLastTradeTime();

    public void setLastTradeTime(IdcDateTime lastTradeTime);

    public Date getLastTradeDate();

    public void setLastTradeDate(Date lastTradeDate);

    public String getResponsePeriod();

    public void setResponsePeriod(String responsePeriod);

    public IdcDateTime getLastAccessTime();

    public void setLastAccessTime(IdcDateTime lastAccessTime);

    public Date getLastAccessDate();

    public void setLastAccessDate(Date lastAccessDate);

    public String getClientVersion();

    public void setClientVersion(String version);

    public String getBrokerOrganization();

    public void setBrokerOrganization(String brokerOrg);

    public String getBrandVersion();

    public void setBrandVersion(String version);

    /**
     * Client machine figures such as memory, CPU count and speed, latencies and poll count are
     * kept as strings, so this interface enforces no unit or numeric range.
     */
    public String getMemory();

    public void setMemory(String memory);

    public String getCpuNumber();

    public void setCpuNumber(String numCPu);

    public String getCpuType();

    public void setCpuType(String cpuType);

    public String getCpuSpeed();

    public void setCpuSpeed(String cpuSpeed);

    public String getHighLatency();

    public void setHighLatency(String highLatency);

    public String getLowLatency();

    public void setLowLatency(String lowLatency);

    public String getNumPolls();

    public void setNumPolls(String numPolls);

    /**
     * Unlike the other client details, the login channel is an int.
     */
    public int getLoginChannel();

    public void setLoginChannel(int loginChannel);

}
