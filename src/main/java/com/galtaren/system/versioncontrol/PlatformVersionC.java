package com.galtaren.system.versioncontrol;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.time.IdcSimpleDateFormat;

/**
 * Default implementation of {@link PlatformVersion}.
 */
public class PlatformVersionC extends NamedEntityC implements PlatformVersion {
  protected String dbVersion;
  protected IdcDateTime dateTimeCreated;
  protected String creator;

  /**
   * Human readable build #.
   */
  protected String buildNumber;
  /**
   * When the actual build was compiled.
   */
  protected IdcDateTime buildDateTime;
  /**
   * Machine name where build was compiled.
   */
  protected String buildMachine;
  /**
   * The user account that was logged on when this build was compiled.
   */
  protected String buildUser;
  /**
   * The user login domain.
   */
  protected String buildDomain;

  /**
   * Creates a new PlatformVersionC object.
   */
  public PlatformVersionC() {
  }

  /**
   * Creates a new PlatformVersionC object.
   *
   * @param aShortName
   * @param aLongName
   * @param adbVersion
   * @param aDescription
   * @param aDateTimeCreated
   * @param aCreator
   */
  public PlatformVersionC(String aShortName, String aLongName,
    String adbVersion, String aDescription, IdcDateTime aDateTimeCreated,
    String aCreator) {
    // Name and description fields are inherited from NamedEntityC and set directly, without going
    // through setters. The build fields stay null until their setters are called.
    this.shortName = aShortName;
    this.longName = aLongName;
    this.dbVersion = adbVersion;
    this.description = aDescription;
    this.dateTimeCreated = aDateTimeCreated;
    this.creator = aCreator;
  }

  /**
   * {@inheritDoc}
   *
   * @return String
   */
  public String getdbVersion() {
    return this.dbVersion;
  }

  /**
   * {@inheritDoc}
   *
   * @return IdcDateTime
   */
  public IdcDateTime getDateTimeCreated() {
    return this.dateTimeCreated;
  }

  /**
   * {@inheritDoc}
   *
   * @return String
   */
  public String getCreator() {
    return this.creator;
  }

  /**
   * {@inheritDoc}
   *
   * @return String
   */
  public String getBuildNumber() {
    return this.buildNumber;
  }

  /**
   * {@inheritDoc}
   *
   * @return IdcDateTime
   */
  public IdcDateTime getBuildDateTime() {
    return this.buildDateTime;
  }

  /**
   * {@inheritDoc}
   *
   * @return String
   */
  public String getBuildMachine() {
    return this.buildMachine;
  }

  /**
   * {@inheritDoc}
   *
   * @return String
   */
  public String getBuildUser() {
    return this.buildUser;
  }

  /**
   * {@inheritDoc}
   *
   * @return String
   */
  public String getBuildDomain() {
    return this.buildDomain;
  }

  /**
   * {@inheritDoc}
   *
   * @param aDbVersion
   */
  public void setdbVersion(String aDbVersion) {
    this.dbVersion = aDbVersion;
  }

  /**
   * {@inheritDoc}
   *
   * @param aDateTimecreated
   */
  public void setDateTimeCreated(IdcDateTime aDateTimecreated) {
    this.dateTimeCreated = aDateTimecreated;
  }

  /**
   * {@inheritDoc}
   *
   * @param aCreator
   */
  public void setCreator(String aCreator) {
    this.creator = aCreator;
  }

  /**
   * {@inheritDoc}
   *
   * @param aNumber
   */
  public void setBuildNumber(String aNumber) {
    this.buildNumber = aNumber;
  }

  /**
   * {@inheritDoc}
   *
   * @param aDateTime
   */
  public void setBuildDateTime(IdcDateTime aDateTime) {
    this.buildDateTime = aDateTime;
  }

  /**
   * {@inheritDoc}
   *
   * @param aMachine
   */
  public void setBuildMachine(String aMachine) {
    this.buildMachine = aMachine;
  }

  /**
   * {@inheritDoc}
   *
   * @param aUser
   */
  public void setBuildUser(String aUser) {
    this.buildUser = aUser;
  }

  /**
   * {@inheritDoc}
   *
   * @param aDomain
   */
  public void setBuildDomain(String aDomain) {
    this.buildDomain = aDomain;
  }

  /**
   * Lists all version and build attributes.
   *
   * @return String
   */
  public String toString() {
    StringBuilder buf = new StringBuilder(400);
    // A new formatter is made on each call. Both dates are printed with zone, e.g. "2001-02-03
    // 04:05:06 GMT".
    IdcSimpleDateFormat formatter = DateTimeFactory.newIdcSimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss zzz");
    // super.toString() comes first, then every version and build field in brackets, comma
    // separated.
    buf.append(super.toString()).append('[').append("shortName=").append(
      this.shortName).append(',').append("longName=").append(this.longName)
      .append(',').append("dbVersion=").append(this.dbVersion).append(',')
      .append("dateTimeCreated=").append(formatter.format(this.dateTimeCreated))
      .append(',').append("creator=").append(this.creator).append(',').append(
      "description=").append(this.description).append(',').append(
      "buildNumber=").append(this.buildNumber).append(',').append(
      "buildDateTime=").append(formatter.format(this.buildDateTime)).append(
      ',').append("buildMachine=").append(this.buildMachine).append(',').append(
      "buildUser=").append(this.buildUser).append(',').append("buildDomain=")
      .append(this.buildDomain).append(']');

    return buf.toString();
  }
}
