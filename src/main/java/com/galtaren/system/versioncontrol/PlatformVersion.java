package com.galtaren.system.versioncontrol;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDateTime;

/**
 * Methods to systemize the version of sql scripts installed on a datastore 
 */
public interface PlatformVersion extends NamedEntity {
  /**
   * @return String
   */
  String getdbVersion();

  /**
   * @return IdcDateTime
   */
  IdcDateTime getDateTimeCreated();

  /**
   * @return String
   */
  String getCreator();

  /**
   * Information regarding build #
   *
   * @return String
   */
  String getBuildNumber();

  /**
   * @return IdcDateTime
   */
  IdcDateTime getBuildDateTime();

  /**
   * @return String
   */
  String getBuildMachine();

  /**
   * @return String
   */
  String getBuildUser();

  /**
   * @return String
   */
  String getBuildDomain();

  /**
   * @param aDbVersion
   */
  void setdbVersion(String aDbVersion);

  /**
   * @param aDateTimecreated
   */
  void setDateTimeCreated(IdcDateTime aDateTimecreated);

  /**
   * @param aCreator
   */
  void setCreator(String aCreator);

  /**
   * @param aNumber
   */
  void setBuildNumber(String aNumber);

  /**
   * @param aDateTime
   */
  void setBuildDateTime(IdcDateTime aDateTime);

  /**
   * @param aMachine
   */
  void setBuildMachine(String aMachine);

  /**
   * @param aUser
   */
  void setBuildUser(String aUser);

  /**
   * @param aDomain
   */
  void setBuildDomain(String aDomain);
}
