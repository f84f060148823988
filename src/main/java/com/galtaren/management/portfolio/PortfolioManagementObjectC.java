/*
 * Holds one portfolio's fields on top of the inherited management-object state and converts them
 * to and from a flat text form. serialize() appends, after the superclass output, 21 fields in a
 * fixed order, each followed by '&', and closes the section with '^'. deserialize() first lets the
 * superclass consume its part, then reads the same 21 fields in the same order and returns the
 * text left after '^'. Those two methods must list fields in identical order. Several accessor
 * pairs are aliases that read and write the same field.
 */
package com.galtaren.management.portfolio;

import com.galtaren.management.ManagementObjectC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

import java.sql.Date;
import java.sql.Timestamp;

public class PortfolioManagementObjectC extends ManagementObjectC
  implements PortfolioManagementObject
{

  /**
   * Fixed so that Java serialization treats instances as the same class across builds of this
   * code.
   */
  private static final long serialVersionUID = -7203182114630148944L;

  /**
   * Returns the shared PortfolioFactory instance, so every portfolio object reports the same
   * factory.
   */
  public ManagementObjectFactory getObjectFactory()
  {
    return PortfolioFactory.instance();
  }

  /**
   * Delegates to PortfolioFactory's static method and adds no state of its own.
   */
  public ObjectIdentifier anonymousObjectIdentifier()
  {
    return PortfolioFactory.anonymousObjectIdentifier();
  }

  /**
   * Leaves every field at its Java default (null, 0 or false), which matches the state reset()
   * produces for the fields declared here.
   */
  public PortfolioManagementObjectC()
  {
  }

  public PortfolioManagementObjectC(String portfolioName)
  {
    // Passes the portfolio name and the fixed string "PORTPOLIO" to the superclass constructor.
    super(portfolioName, "PORTPOLIO");
  }

  public String toString()
  {
    // Builds a one-line debug string with the inherited text first, then labelled fields separated
    // by " # "; the state field is printed under the label "status".
    return new StringBuilder(4000).append(
      "PortfolioManagementObjectC{").append(
      super.toString()).append(
      " # portfolioID=").append(
      portfolioID).append(" # organization=").append(
      organization).append(" # brokerOrganization=").append(
      brokerOrganization).append(" # status=").append(
      state).append(" # tradeCount=").append(
      tradeCount).append(" # channel=").append(
      channel).append(" # classification=").append(
      classification).append(" # user=").append(
      user).append(" # externalRequestId=").append(
      externalRequestId).append(" # provider=").append(
      provider).append(" # cancelReason=").append(
      cancelReason).append(" # failureReason=").append(
      failureReason).append(" # originatingUser=").append(
      originatingUser).append(" # tradeDate=").append(
      tradeDate).append(" # lastEventDate=").append(
      lastEventDate).append(" # timeSubmitted=").append(
      timeSubmitted).append(" # lastEventTime=").append(
      lastEventTime).append(" # expiryTime=").append(
      expiryTime).append(" # portfolioStatus=").append(
      portfolioStatus).append(" # allocation=").append(
      allocation).append("}").toString() ;
  }

  public String serialize()
  {
    // Starts from the superclass output, so this section follows the parent's and deserialize()
    // must let the parent parse first.
    StringBuilder sb = new StringBuilder(6000).append(super.serialize());

    // Each field is written as its text plus '&', so a value containing '&' or '^' would shift
    // every later field when parsed back.
    sb.append(portfolioID).append('&');
    sb.append(organization).append('&');
    sb.append(brokerOrganization).append('&');
    sb.append(state).append('&');
    sb.append(tradeCount).append('&');
    sb.append(channel).append('&');
    sb.append(classification).append('&');
    sb.append(user).append('&');
    sb.append(externalRequestId).append('&');
    sb.append(provider).append('&');
    sb.append(cancelReason).append('&');
    sb.append(failureReason).append('&');
    sb.append(originatingUser).append('&');
    // Dates and timestamps are written as epoch milliseconds, for example a tradeDate whose
    // getTime() is 86400000 becomes "86400000&"; sub-millisecond nanos of a Timestamp are not
    // carried.
    sb.append((tradeDate != null) ? Long.valueOf(tradeDate.getTime()) : null)
    .append('&');
    sb.append((lastEventDate != null) ? Long.valueOf(lastEventDate.getTime())
      : null).append('&');
    sb.append((timeSubmitted != null) ? Long.valueOf(timeSubmitted.getTime())
      : null).append('&');
    sb.append((lastEventTime != null) ? Long.valueOf(lastEventTime.getTime())
      : null).append('&');
    sb.append((expiryTime != null) ? Long.valueOf(expiryTime.getTime()) : null)
    .append('&');
    sb.append(portfolioStatus).append('&');
    sb.append(nettingPlanName).append('&');
    sb.append(allocation).append('&');
    // The '^' ends this class's section, so deserialize() can split on the first '^' after the
    // parent's part.
    sb.append('^');
    return sb.toString();
  }

  public String deserialize(String input)
  {
    // The superclass consumes its own section and returns the remainder, which is all that the
    // following steps parse.
    input = super.deserialize(input);

    int idxStart = 0;
    int idxEnd = 0;
    int idxSpare = 0;

    // The first '^' marks the end of this section; if there is none, indexOf gives -1 and
    // substring throws StringIndexOutOfBoundsException.
    idxEnd = input.indexOf('^');
    String head = input.substring(idxStart, idxEnd);
    // Text after the '^' is returned to the caller so any following section can still be parsed.
    String returnStr = input.substring(idxEnd + 1);
    String tempStr = null;

    // Each field is read the same way: find the next '&', take the text before it, then move
    // idxStart past it; for head "P1&ORG&..." this yields idxEnd 2, tempStr "P1", and next
    // idxStart 3.
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    // An empty segment leaves the field at whatever value it already held, so an object that was
    // not reset first can keep stale data.
    if (!isEmptyString(tempStr))
    {
      portfolioID = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      organization = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      brokerOrganization = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      state = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      // Integer.parseInt throws NumberFormatException if the segment is not a plain decimal int.
      tradeCount = Integer.parseInt(tempStr);
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      channel = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      classification = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      user = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      externalRequestId = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      provider = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      cancelReason = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      failureReason = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      originatingUser = tempStr;
    }

    idxStart = idxEnd + 1;
    // These five date fields search input rather than head, but head is input's prefix from index
    // 0, so the indices match and the result is the same while the '&' lies before the first '^'.
    idxEnd = input.indexOf('&', idxStart);
    tempStr = input.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      // The stored millisecond count is turned back into a java.sql.Date with new Date(long).
      tradeDate = new Date(Long.parseLong(tempStr));
    }

    idxStart = idxEnd + 1;
    idxEnd = input.indexOf('&', idxStart);
    tempStr = input.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      lastEventDate = new Date(Long.parseLong(tempStr));
    }

    idxStart = idxEnd + 1;
    idxEnd = input.indexOf('&', idxStart);
    tempStr = input.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      // Timestamps are rebuilt from milliseconds, so they carry millisecond precision only.
      timeSubmitted = new Timestamp(Long.parseLong(tempStr));
    }

    idxStart = idxEnd + 1;
    idxEnd = input.indexOf('&', idxStart);
    tempStr = input.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      lastEventTime = new Timestamp(Long.parseLong(tempStr));
    }

    idxStart = idxEnd + 1;
    idxEnd = input.indexOf('&', idxStart);
    tempStr = input.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      expiryTime = new Timestamp(Long.parseLong(tempStr));
    }

    idxStart = idxEnd + 1;
    // Parsing returns to head for the last three fields, continuing from the index just after the
    // expiryTime separator.
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      portfolioStatus = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      nettingPlanName = tempStr;
    }

    idxStart = idxEnd + 1;
    idxEnd = head.indexOf('&', idxStart);
    tempStr = head.substring(idxStart, idxEnd);

    if (!isEmptyString(tempStr))
    {
      // Boolean.parseBoolean yields true only for "true" in any letter case; any other non-empty
      // text sets allocation to false.
      allocation = Boolean.parseBoolean(tempStr);
    }

    // Returns only the text after this section's '^'; the parsed values live in the fields.
    return returnStr;
  }

  /**
   * Clears the parent state first, then every field declared here to its default, including
   * salesDealerOrg, which serialize() does not write.
   */
  public void reset()
  {
    super.reset();
    portfolioID = null;
    organization = null;
    brokerOrganization = null;
    state = null;
    tradeCount = 0;
    channel = null;
    classification = null;
    user = null;
    externalRequestId = null;
    provider = null;
    salesDealerOrg = null;
    cancelReason = null;
    failureReason = null;
    originatingUser = null;
    tradeDate = null;
    lastEventDate = null;
    timeSubmitted = null;
    lastEventTime = null;
    expiryTime = null;
    portfolioStatus = null;
    nettingPlanName = null;
    allocation = false;
  }

  private String portfolioID;
  private String organization;
  private String brokerOrganization; // intended for cptyA
  private String state;
  private int tradeCount;
  private String channel;
  private String classification;
  private String user;
  private String externalRequestId;
  private String provider;
  /**
   * Reached through its getter, setter and reset(); serialize(), deserialize() and toString() do
   * not include it.
   */
  private String salesDealerOrg;
  private String cancelReason;
  private String failureReason;
  private String originatingUser;

  /**
   * Kept as java.sql.Date and written as epoch milliseconds by serialize().
   */
  private java.sql.Date tradeDate;

  private java.sql.Date lastEventDate;
  /**
   * Timestamps are written as epoch milliseconds, dropping sub-millisecond nanos.
   */
  private java.sql.Timestamp timeSubmitted;
  private java.sql.Timestamp lastEventTime;

  private java.sql.Timestamp expiryTime;

  private String portfolioStatus;
  private String nettingPlanName;
  private boolean allocation;

  public String getPortfolioID()
  {
    return portfolioID;
  }

  public void setPortfolioID(String portfolioID)
  {
    this.portfolioID = portfolioID;
  }

  /**
   * Alias of getOrganization(): both read the organization field.
   */
  public String getCptyAOrg()
  {
    return organization;
  }

  /**
   * Alias of setOrganization(): writing through either name changes the same field.
   */
  public void setCptyAOrg(String organization)
  {
    this.organization = organization;
  }

  /**
   * Alias of getState(): both read the state field, which toString() also labels "status".
   */
  public String getStatus()
  {
    return state;
  }

  /**
   * Writes the same state field as setState().
   */
  public void setStatus(String status)
  {
    state = status;
  }

  /**
   * Alias of getBrokerOrganization(): both read brokerOrganization.
   */
  public String getBrokerForCptyA()
  {
    return brokerOrganization;
  }

  /**
   * Writes the same field as setBrokerOrganization().
   */
  public void setBrokerForCptyA(String orgId)
  {
    brokerOrganization = orgId;
  }

  public String getOrganization()
  {
    return organization;
  }

  public void setOrganization(String organization)
  {
    this.organization = organization;
  }

  public String getBrokerOrganization()
  {
    return brokerOrganization;
  }

  public void setBrokerOrganization(String brokerOrganization)
  {
    this.brokerOrganization = brokerOrganization;
  }

  public String getState()
  {
    return state;
  }

  public void setState(String state)
  {
    this.state = state;
  }

  /**
   * Defaults to 0 and is written as its decimal text by serialize().
   */
  public int getTradeCount()
  {
    return tradeCount;
  }

  public void setTradeCount(int tradeCount)
  {
    this.tradeCount = tradeCount;
  }

  public String getChannel()
  {
    return channel;
  }

  public void setChannel(String channel)
  {
    this.channel = channel;
  }

  public String getClassification()
  {
    return classification;
  }

  public void setClassification(String classification)
  {
    this.classification = classification;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getExternalRequestId()
  {
    return externalRequestId;
  }

  public void setExternalRequestId(String externalRequestId)
  {
    this.externalRequestId = externalRequestId;
  }

  public String getProvider()
  {
    return provider;
  }

  public void setProvider(String provider)
  {
    this.provider = provider;
  }

  public String getSalesDealerOrg()
  {
    return salesDealerOrg;
  }

  public void setSalesDealerOrg(String salesDealerOrg)
  {
    this.salesDealerOrg = salesDealerOrg;
  }

  public String getCancelReason()
  {
    return cancelReason;
  }

  public void setCancelReason(String cancelReason)
  {
    this.cancelReason = cancelReason;
  }

  public String getFailureReason()
  {
    return failureReason;
  }

  public void setFailureReason(String failureReason)
  {
    this.failureReason = failureReason;
  }

  public String getOriginatingUser()
  {
    return originatingUser;
  }

  public void setOriginatingUser(String originatingUser)
  {
    this.originatingUser = originatingUser;
  }

  public Date getTradeDate()
  {
    return tradeDate;
  }

  public void setTradeDate(Date tradeDate)
  {
    this.tradeDate = tradeDate;
  }

  public Date getLastEventDate()
  {
    return lastEventDate;
  }

  public void setLastEventDate(Date lastEventDate)
  {
    this.lastEventDate = lastEventDate;
  }

  public Timestamp getTimeSubmitted()
  {
    return timeSubmitted;
  }

  public void setTimeSubmitted(Timestamp timeSubmitted)
  {
    this.timeSubmitted = timeSubmitted;
  }

  public Timestamp getLastEventTime()
  {
    return lastEventTime;
  }

  public void setLastEventTime(Timestamp lastEventTime)
  {
    this.lastEventTime = lastEventTime;
  }

  public Timestamp getExpiryTime()
  {
    return expiryTime;
  }

  public void setExpiryTime(Timestamp expiryTime)
  {
    this.expiryTime = expiryTime;
  }

  public String getPortfolioStatus()
  {
    return portfolioStatus;
  }

  public void setPortfolioStatus(String portfolioStatus)
  {
    this.portfolioStatus = portfolioStatus;
  }

  public String getNettingPlanName()
  {
    return nettingPlanName;
  }

  public void setNettingPlanName(String nettingPlanName)
  {
    this.nettingPlanName = nettingPlanName;
  }

  /**
   * Defaults to false and is written as "true" or "false" by serialize().
   */
  public boolean isAllocation()
  {
    return allocation;
  }

  public void setAllocation(boolean isAllocation)
  {
    this.allocation = isAllocation;
  }

}
