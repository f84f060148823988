/*
 * Stores the alert properties in fields and converts them to and from a flat text record.
 * serialize lets the parent write its part first, then appends the nine alert fields in a fixed
 * order, each ended by '&', and closes the block with '^'. deserialize mirrors this: the parent
 * consumes its prefix and returns the remainder, this class reads up to the '^', and the text
 * after it is handed back so a caller can continue with whatever follows. The field order in both
 * methods must stay identical.
 */
package com.galtaren.management.alert;

import com.galtaren.management.ManagementObjectC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

import java.sql.Timestamp;

public class AlertManagementObjectC extends ManagementObjectC implements AlertManagementObject
{
	private static final long   serialVersionUID = -698345716453721813L;

	private String              userOrganization;

	private String              user;

	private Timestamp           time;

	private String              reason;

	private String              provider;

	private String              currencyPair;

	private String              application;

	private String              channel;

	private String              clientVersion;

	@Override
    public ObjectIdentifier anonymousObjectIdentifier()
	{
		return null;
	}

	@Override
    public ManagementObjectFactory getObjectFactory()
	{
		return null;
	}

	@Override
    public String getUserOrganization()
	{
		return userOrganization;
	}

	@Override
    public void setUserOrganization(String org)
	{
		userOrganization = org;
	}

	@Override
    public String getUser()
	{
		return user;
	}

	@Override
    public void setUser(String id)
	{
		user = id;
	}

	@Override
    public Timestamp getTime()
	{
		return time;
	}

	@Override
    public void setTime(Timestamp time)
	{
		this.time = time;
	}

	@Override
    public String getReason()
	{
		return reason;
	}

	@Override
    public void setReason(String resId)
	{
		reason = resId;
	}

	@Override
    public String getProvider()
	{
		return provider;
	}

	@Override
    public void setProvider(String Id)
	{
		provider = Id;
	}

	@Override
    public String getCurrencyPair()
	{
		return currencyPair;
	}

	@Override
    public void setCurrencyPair(String pair)
	{
		currencyPair = pair;
	}

	@Override
    public String getApplication()
	{
		return application;
	}

	@Override
    public void setApplication(String app)
	{
		application = app;
	}

	@Override
    public String getChannel()
	{
		return channel;
	}

	@Override
    public void setChannel(String channel)
	{
		this.channel = channel;
	}

	@Override
    public String getClientVersion()
	{
		return clientVersion;
	}

	@Override
    public void setClientVersion(String version)
	{
		clientVersion = version;
	}

	@Override
	public String serialize()
	{
		StringBuilder sb = new StringBuilder(600).append(super.serialize());
		sb.append(userOrganization).append('&');
		sb.append(user).append('&');
		// A null time is written as an empty token, and any other time as epoch milliseconds, e.g.
		// a Timestamp 1000 ms after the epoch becomes "1000&".
		sb.append(time == null ? "" : time.getTime()).append('&');
		sb.append(reason).append('&');
		sb.append(provider).append('&');
		sb.append(currencyPair).append('&');
		sb.append(application).append('&');
		sb.append(channel).append('&');
		sb.append(clientVersion).append('&');
		// The '^' marks the end of this class's block, and deserialize uses the first '^' it
		// finds, so no field value may contain '^' or '&'.
		sb.append('^');
		return sb.toString();
	}

	@Override
	public String deserialize(String serialized)
	{
		// The parent strips and reads its own part and returns the rest, which must start with
		// this class's block.
		serialized = super.deserialize(serialized);
		int idxStart = 0;
		int idxEnd = 0;
		int idxUnused = 0;

		// If '^' is missing this gives -1, and substring then throws
		// StringIndexOutOfBoundsException.
		idxEnd = serialized.indexOf('^');
		String fields = serialized.substring(idxStart, idxEnd);
		// Everything after the '^' is returned unread for the caller.
		String returnStr = serialized.substring(idxEnd + 1);

		// Each field is cut from idxStart to the next '&', then idxStart moves past that '&'. For
		// "ORG&u1&..." the first cut is [0,3) = "ORG", and the next search starts at 4.
		idxEnd = fields.indexOf('&', idxStart);
		String tempStr = fields.substring(idxStart, idxEnd);
		// An empty token leaves the current field value untouched rather than clearing it, so
		// deserializing into a reused object keeps earlier values for blank fields.
		if (!isEmptyString(tempStr))
			userOrganization = tempStr;
		idxStart = idxEnd + 1;
		idxEnd = fields.indexOf('&', idxStart);
		tempStr = fields.substring(idxStart, idxEnd);
		if (!isEmptyString(tempStr))
			user = tempStr;
		idxStart = idxEnd + 1;
		idxEnd = fields.indexOf('&', idxStart);
		tempStr = fields.substring(idxStart, idxEnd);
		// A non-numeric time token makes Long.parseLong throw NumberFormatException.
		if (!isEmptyString(tempStr))
			time = new Timestamp(Long.parseLong(tempStr));
		idxStart = idxEnd + 1;
		idxEnd = fields.indexOf('&', idxStart);
		tempStr = fields.substring(idxStart, idxEnd);
		if (!isEmptyString(tempStr))
			reason = tempStr;
		idxStart = idxEnd + 1;
		idxEnd = fields.indexOf('&', idxStart);
		tempStr = fields.substring(idxStart, idxEnd);
		if (!isEmptyString(tempStr))
			provider = tempStr;
		idxStart = idxEnd + 1;
		idxEnd = fields.indexOf('&', idxStart);
		tempStr = fields.substring(idxStart, idxEnd);
		if (!isEmptyString(tempStr))
			currencyPair = tempStr;
		idxStart = idxEnd +1;
		idxEnd = fields.indexOf('&', idxStart);
		tempStr = fields.substring(idxStart, idxEnd);
		if (!isEmptyString(tempStr))
			application = tempStr;
		idxStart = idxEnd + 1;
		idxEnd = fields.indexOf('&', idxStart);
		tempStr = fields.substring(idxStart, idxEnd);
		if (!isEmptyString(tempStr))
            channel = tempStr;
        idxStart = idxEnd + 1;
        // The last field still needs its trailing '&'. Without it, indexOf returns -1 and
        // substring throws.
        idxEnd = fields.indexOf('&', idxStart);
        tempStr = fields.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
            clientVersion = tempStr;

		return returnStr;
	}

	@Override
	public String toString()
	{
		return new StringBuilder(500).append("AlertManagementObjectC{").append(
				super.toString()).append(" # userOrganization=").append(
				userOrganization).append(" # user=").append(user).append(
				" # time=").append(time).append(" # reason=").append(reason).append(
				" # provider=").append(provider).append(" # currencyPair=")
				.append(currencyPair).append(" # application=").append(
						application).append(" # channel=").append(channel)
				.append(" # clientVersion=").append(clientVersion).append("}")
				.toString();
	}
}
