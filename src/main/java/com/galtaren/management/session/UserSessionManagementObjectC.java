package com.galtaren.management.session;

import com.galtaren.management.ManagementObjectC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Holds one user's session as a management object. serialize and deserialize must list the same
 * fields in the same order, or every field after the first mismatch lands in the wrong member.
 */
public class UserSessionManagementObjectC extends ManagementObjectC implements UserSessionManagementObject {
    private static final long serialVersionUID = 2118090899982890585L;

    /**
     * the organization name corresponding to this user
     */
    private String orgName;

    /**
     * the client IP address from where user logged in
     */
    private String IPaddress;

    /**
     * the client computer's network
     */
    private String network;

    /**
     * the protocol used by the client
     */
    private String protocol;

    /**
     * the login time for this user session
     */
    private Timestamp loginTime;

    /**
     * the logout time for this user session
     */
    private Timestamp logoutTime;

    /**
     * whether the user is logged in
     */
    private boolean isLoggedIn;

    /**
     * reason for logging out
     */
    private String logoutReason;

    /**
     * tells whether the user is trading or not
     */
    private boolean isTrading;

    /**
     * the last time the user traded
     */
    private Timestamp lastTradeTime;

    /**
     * the response period for the user
     */
    private String responsePeriod;

    /**
     * the last access time of this user session
     */
    private Timestamp lastAccessTime;

    /**
     * the version of client application used by the user for login
     */
    private String clientVersion;

    /**
     * the broker organization
     */
    private String brokerOrgName;

    /**
     * the brand version
     */
    private String brandVersion;

    /**
     * the total memory as viewed by the Client
     */
    private String memory;

    /**
     * the number of cpus as viewed by the Client
     */
    private String cpuNumber;

    /**
     * the cpu type representation as viewed by the Client
     */
    private String cpuType;

    /**
     * the cpu speed as seen by the Client
     */
    private String cpuSpeed;

    /**
     * the highest latency found
     */
    private String highLatency;

    /**
     * the lowest latency found
     */
    private String lowLatency;

    /**
     * the number of test polls executed to detect latency
     */
    private String numPolls;

    /**
     * tells how the Client logged in
     */
    private int loginChannel = -1;

    /**
     * Overriding the <code>getObjectFactory</code> method of
     * {@link ManagementObjectC}.
     *
     * @return ManagementObjectFactory The factory that will create the object
     *         of this class
     */
    public ManagementObjectFactory getObjectFactory() {
        // Objects of this class are created through the session factory, not through the generic
        // management factory.
        return UserSessionFactory.instance();
    }

    /**
     * Overriding the anonymousObjectIdentifier method of
     * {@link ManagementObjectC}.
     *
     * @return ObjectIdentifier for this management object
     */

    public ObjectIdentifier anonymousObjectIdentifier() {
        return UserSessionFactory.anonymousObjectIdentifier();
    }

    /**
     * Constructor.
     */
    public UserSessionManagementObjectC() {

    }

    /**
     * Constructor.
     *
     * @param name        name of the user
     * @param orgName     name of the organization with which the user is associated
     * @param loginTime   logintime
     */
    public UserSessionManagementObjectC(String name, String orgName, IdcDateTime loginTime) {
        // The type tag is passed to the superclass with the name.
        super(name, "USERSESSION");
        // The time is copied into a new Timestamp, so later changes to the caller's object do not
        // reach this session. A null loginTime throws here.
        this.loginTime = new Timestamp(loginTime.asJdkDate().getTime());
        this.orgName = orgName;
        // Must run after loginTime and orgName are set, because the GUID is built from both.
        makeGUID();

    }

    /**
     * Constructor.
     *
     * @param name        name of the user
     * @param orgName     name of the organization with which the user is associated
     * @param loginTime   logintime
     */
    public UserSessionManagementObjectC(String name, String orgName, Date loginTime) {
        super(name, "USERSESSION");
        // A null loginTime throws here, before makeGUID could use it.
        this.loginTime = new Timestamp(loginTime.getTime());
        this.orgName = orgName;
        // Called last so that the GUID sees the final orgName and loginTime.
        makeGUID();

    }

    /**
     * @param guid setter for guid
     */
    public void setGuid(String guid) {
        // Replaces the GUID directly. Later changes to name, orgName or loginTime do not rebuild
        // it.
        this.guid = guid;
    }

    /**
     * {@inheritDoc}
     */
    public String getOrgName() {
        return orgName;
    }

    /**
     * {@inheritDoc}
     */
    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }


    /**
     * {@inheritDoc}
     */
    public String getIPaddress() {
        return IPaddress;
    }

    /**
     * {@inheritDoc}
     */
    public void setIPaddress(String IPaddress) {
        this.IPaddress = IPaddress;
    }


    /**
     * {@inheritDoc}
     */
    public String getNetwork() {
        return network;
    }

    /**
     * {@inheritDoc}
     */
    public void setNetwork(String network) {
        this.network = network;
    }


    /**
     * {@inheritDoc}
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * {@inheritDoc}
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * {@inheritDoc}
     */
    public IdcDateTime getLoginTime() {
        if (loginTime == null) {
            return null;
        }
        // A new IdcDateTime is built on each call, so callers cannot change the stored time
        // through it.
        return DateTimeFactory.newDateTime(this.loginTime);
    }

    /**
     * {@inheritDoc}
     */
    public void setLoginTime(IdcDateTime loginTime) {
        // The argument must not be null. Clearing the time through this setter is not possible.
        this.loginTime = new Timestamp(loginTime.asJdkDate().getTime());
    }


    /**
     * {@inheritDoc}
     */
    public IdcDateTime getLogoutTime() {
        if (logoutTime == null) {
            return null;
        }
        return DateTimeFactory.newDateTime(this.logoutTime);
    }

    /**
     * {@inheritDoc}
     */
    public void setLogoutTime(IdcDateTime logoutTime) {
        // The argument must not be null.
        this.logoutTime = new Timestamp(logoutTime.asJdkDate().getTime());
    }

    /**
     * {@inheritDoc}
     */
    public Date getLoginDate() {
        // Returns the stored Timestamp itself, not a copy. Changing it with setTime changes this
        // session.
        return this.loginTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setLoginDate(Date loginTime) {
        // The argument must not be null. The value is copied into a new Timestamp.
        this.loginTime = new Timestamp(loginTime.getTime());
    }

    /**
     * {@inheritDoc}
     */
    public Date getLogoutDate() {
        // Returns the stored Timestamp itself, or null if no logout was recorded.
        return this.logoutTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setLogoutDate(Date logoutTime) {
        // The argument must not be null.
        this.logoutTime = new Timestamp(logoutTime.getTime());
    }


    /**
     * {@inheritDoc}
     */
    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * {@inheritDoc}
     */
    public void setLoggedIn(boolean loggedIn) {
        this.isLoggedIn = loggedIn;
    }


    /**
     * {@inheritDoc}
     */
    public String getLogoutReason() {
        return logoutReason;
    }

    /**
     * {@inheritDoc}
     */
    public void setLogoutReason(String logoutReason) {
        this.logoutReason = logoutReason;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isTrading() {
        return isTrading;
    }

    /**
     * {@inheritDoc}
     */
    public void setTrading(boolean trading) {
        this.isTrading = trading;
    }


    /**
     * {@inheritDoc}
     */
    public IdcDateTime getLastTradeTime() {
        if (lastTradeTime == null) {
            return null;
        }
        return DateTimeFactory.newDateTime(this.lastTradeTime);
    }

    /**
     * {@inheritDoc}
     */
    public void setLastTradeTime(IdcDateTime lastTradeTime) {
        // The argument must not be null.
        this.lastTradeTime = new Timestamp(lastTradeTime.asJdkDate().getTime());
    }


    /**
     * {@inheritDoc}
     */
    public Date getLastTradeDate() {
        // Returns the stored Timestamp itself, not a copy.
        return lastTradeTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setLastTradeDate(Date lastTradeTime) {
        // The argument must not be null.
        this.lastTradeTime = new Timestamp(lastTradeTime.getTime());
    }

    /**
     * {@inheritDoc}
     */
    public String getResponsePeriod() {
        return responsePeriod;
    }

    /**
     * {@inheritDoc}
     */
    public void setResponsePeriod(String responsePeriod) {
        this.responsePeriod = responsePeriod;
    }


    /**
     * @return Returns the lastAccessTime.
     */
    public IdcDateTime getLastAccessTime() {
        if (lastAccessTime == null) {
            return null;
        }
        return DateTimeFactory.newDateTime(this.lastAccessTime);
    }

    /**
     * @param lastAccessTime The lastAccessTime to set.
     */
    public void setLastAccessTime(IdcDateTime lastAccessTime) {
        // The argument must not be null.
        this.lastAccessTime = new Timestamp(lastAccessTime.asJdkDate().getTime());
    }


    /**
     * {@inheritDoc}
     */
    public Date getLastAccessDate() {
        // Returns the stored Timestamp itself, not a copy.
        return this.lastAccessTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setLastAccessDate(Date lastAccessTime) {
        // The argument must not be null.
        this.lastAccessTime = new Timestamp(lastAccessTime.getTime());
    }

    /**
     * {@inheritDoc}
     */
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * {@inheritDoc}
     */
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }


    /**
     * @return Returns the brokerOrgName.
     */
    public String getBrokerOrganization() {
        return brokerOrgName;
    }

    /**
     * @param brokerOrg The brokerOrgName to set.
     */
    public void setBrokerOrganization(String brokerOrg) {
        this.brokerOrgName = brokerOrg;
    }


    /**
     * @return The brand version
     */
    public String getBrandVersion() {
        return brandVersion;
    }

    /**
     * @param brandVersion The brand version
     */
    public void setBrandVersion(String brandVersion) {
        this.brandVersion = brandVersion;
    }

    /**
     * @return The total memory as viewed by the Client
     */
    public String getMemory() {
        return memory;
    }

    /**
     * @param memory The total memory as viewed by the Client
     */
    public void setMemory(String memory) {
        this.memory = memory;
    }

    /**
     * @return the number of cpus as viewed by the Client
     */
    public String getCpuNumber() {
        return cpuNumber;
    }

    /**
     * @param cpuNumber the number of cpus as viewed by the Client
     */
    public void setCpuNumber(String cpuNumber) {
        this.cpuNumber = cpuNumber;
    }

    /**
     * @return the cpu Type representation as viewed by the Client
     */
    public String getCpuType() {
        return cpuType;
    }

    /**
     * @param cpuType the cpu Type representation as viewed by the Client
     */
    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    /**
     * @return the cpu speed as seen by the Client
     */
    public String getCpuSpeed() {
        return cpuSpeed;
    }

    /**
     * @param cpuSpeed the cpu speed as seen by the Client
     */
    public void setCpuSpeed(String cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }


    /**
     * @return the highLatency
     */
    public String getHighLatency() {
        return highLatency;
    }


    /**
     * @param highLatency the highest latency found to set
     */
    public void setHighLatency(String highLatency) {
        this.highLatency = highLatency;
    }


    /**
     * @return the lowest latency found
     */
    public String getLowLatency() {
        return lowLatency;
    }


    /**
     * @param lowLatency the lowLatency to set
     */
    public void setLowLatency(String lowLatency) {
        this.lowLatency = lowLatency;
    }


    /**
     * @return the number of test polls executed to detect latency
     */
    public String getNumPolls() {
        return numPolls;
    }


    /**
     * @param numPolls the number of test polls executed to detect latency to set
     */
    public void setNumPolls(String numPolls) {
        this.numPolls = numPolls;
    }

    /**
     * {@inheritDoc}
     */
    protected void makeGUID() {

        // GUID is name, server, orgName and login epoch millis, joined by GUID_DELIMITER. For
        // example, name u1, server s1, org o1 and login 1000 give u1, s1, o1 and 1000 with the
        // delimiter between them. A null name, server or orgName is written as the text null. A
        // null loginTime throws.
        this.guid = new StringBuilder(200)
                .append(this.name).append(GUID_DELIMITER)
                .append(this.server).append(GUID_DELIMITER)
                .append(this.orgName).append(GUID_DELIMITER)
                .append(this.loginTime.getTime())
                .toString();

    }


    /**
     * {@inheritDoc}
     */

    public int getLoginChannel() {
        // The default is -1 until a channel is set.
        return loginChannel;
    }

    /**
     * {@inheritDoc}
     */

    public void setLoginChannel(int loginChannel) {
        this.loginChannel = loginChannel;
    }


    /**
     * {@inheritDoc}
     */

    public String serialize() {

        StringBuilder sb = new StringBuilder(1000);

        // The superclass fields come first. deserialize strips them with super.deserialize before
        // reading this class's fields.
        sb.append(super.serialize());

        // Each field ends with '&'. A null String is written as the text null, which deserialize
        // skips. No value may contain '&' or '^', or the fields after it shift.
        sb.append(orgName).append('&');
        sb.append(IPaddress).append('&');
        sb.append(network).append('&');
        sb.append(protocol).append('&');

        // Times are written as epoch millis, and as an empty field when null.
        sb.append(loginTime == null ? "" : loginTime.getTime()).append('&');
        sb.append(logoutTime == null ? "" : logoutTime.getTime()).append('&');

        // Written in upper case. Boolean.parseBoolean ignores case, so these still read back as
        // true and false.
        sb.append((isLoggedIn) ? "TRUE" : "FALSE").append('&');
        sb.append(logoutReason).append('&');

        sb.append((isTrading) ? "TRUE" : "FALSE").append('&');
        sb.append((lastTradeTime == null) ? "" : lastTradeTime.getTime()).append('&');

        sb.append(responsePeriod).append('&');

        sb.append((lastAccessTime == null) ? "" : lastAccessTime.getTime()).append('&');
        sb.append(clientVersion).append('&');

        sb.append(brokerOrgName).append('&');


        sb.append(brandVersion).append('&');
        sb.append(memory).append('&');
        sb.append(cpuNumber).append('&');
        sb.append(cpuType).append('&');
        sb.append(cpuSpeed).append('&');
        sb.append(highLatency).append('&');
        sb.append(lowLatency).append('&');
        sb.append(numPolls).append('&');
        // Always a number, never null. -1 is written when no channel was set.
        sb.append(loginChannel).append('&');

        // The caret ends this class's block. Anything a subclass appends follows it.
        sb.append("\u005E");
        return sb.toString();

    }


    /**
     * {@inheritDoc}
     */

    public String deserialize(String serialized) {

        // The superclass consumes its own prefix and returns the remainder, which starts with this
        // class's fields.
        serialized = super.deserialize(serialized);

        int idxStart = 0;
        int idxEnd = 0;
        int idxSpare = 0;

        // Everything before the first caret belongs to this class. If there is no caret, indexOf
        // returns -1 and substring throws.
        idxEnd = serialized.indexOf('\u005E');

        String fields = serialized.substring(idxStart, idxEnd);
        // The text after the caret is handed back for any subclass to parse.
        String returnStr = serialized.substring(idxEnd + 1);

        // Each step reads up to the next '&'. A missing delimiter gives -1 and throws
        // StringIndexOutOfBoundsException, so truncated input fails rather than yielding partial
        // defaults.
        idxEnd = fields.indexOf('&', idxStart);
        String tempStr = fields.substring(idxStart, idxEnd);
        // The text null leaves the current value in place instead of storing the word. The same
        // rule applies to each String field below.
        if (!"null".equals(tempStr)) {
            orgName = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            IPaddress = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            network = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            protocol = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // An empty field means the time was null, so the current value is kept. Non-numeric text
        // throws NumberFormatException.
        if (!isEmptyString(tempStr)) {
            loginTime = new Timestamp(Long.parseLong(tempStr));
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr)) {
            logoutTime = new Timestamp(Long.parseLong(tempStr));
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // Any text other than true, in any case, gives false.
        isLoggedIn = Boolean.parseBoolean(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            logoutReason = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        // Any text other than true, in any case, gives false.
        isTrading = Boolean.parseBoolean(tempStr);

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr)) {
            lastTradeTime = new Timestamp(Long.parseLong(tempStr));
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            responsePeriod = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr)) {
            lastAccessTime = new Timestamp(Long.parseLong(tempStr));
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            clientVersion = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            brokerOrgName = tempStr;
        }


        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            brandVersion = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            memory = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            cpuNumber = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            cpuType = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            cpuSpeed = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            highLatency = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            lowLatency = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            numPolls = tempStr;
        }

        idxStart = idxEnd + 1;
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr)) {
            // Parsed as an int. Non-numeric text throws NumberFormatException.
            loginChannel = Integer.parseInt(tempStr);
        }
        // The remainder after this class's caret, for the caller to continue parsing.
        return returnStr;


    }


    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Times print in Timestamp's own format, not as millis. The layout is for reading only and
        // cannot be fed back to deserialize.
        return new StringBuilder(400)
                .append("UserSessionManagementObjectC{")
                .append(super.toString())
                .append(" # orgName=").append(orgName)
                .append(" # BrokerOrgName=").append(brokerOrgName)
                .append(" # IPaddress=").append(IPaddress)
                .append(" # network=").append(network)
                .append(" # protocol=").append(protocol)
                .append(" # loginTime=").append(loginTime)
                .append(" # logoutTime=").append(logoutTime)
                .append(" # isLoggedIn=").append(isLoggedIn)
                .append(" # logoutReason=").append(logoutReason)
                .append(" # isTrading=").append(isTrading)
                .append(" # lastTradeTime=").append(lastTradeTime)
                .append(" # responsePeriod=").append(responsePeriod)
                .append(" # lastAccessTime=").append(lastAccessTime)
                .append(" # clientVersion=").append(clientVersion)
                .append(" # brandVersion=").append(brandVersion)
                .append(" # memory=").append(memory)
                .append(" # cpuNumber=").append(cpuNumber)
                .append(" # cpuType=").append(cpuType)
                .append(" # cpuSpeed=").append(cpuSpeed)
                .append(" # highLatency=").append(highLatency)
                .append(" # lowLatency=").append(lowLatency)
                .append(" # numPolls=").append(numPolls)
                .append(" # loginChannel=").append(loginChannel)
                .append("}")
                .toString();
    }


}
