package com.galtaren.system.configuration;

import com.galtaren.system.runtime.IdcRuntimeMBean;

import java.util.Date;

/**
 * Read-only view of the system and build identity. It exposes getters only, and Version implements
 * it.
 */
public interface VersionMBean extends IdcRuntimeMBean {

    /**
     * Get the short name of the system.
     *
     * @return the short name of the system.
     */
    public String getShortName();

    /**
     * Get the long name of the system.
     *
     * @return the long name of the system.
     */
    public String getLongName();

    /**
     * Get the version of the database template.
     *
     * @return the version of the database template.
     */
    public String getdbVersion();

    /**
     * Get the description of the system.
     *
     * @return the description of the system.
     */
    public String getDescription();

    /**
     * Get the creator of the system.
     *
     * @return the creator of the system.
     */
    public String getCreator();

    /**
     * Get the date of creation of the system.
     *
     * @return the date of creation of the system.
     */
    public Date getDateTimeCreated();

    /**
     * Returns the UUID of the build.
     *
     * @return the UUID of the build.
     */
    public String getBuildUUID();

    /**
     * Returns the build number of the system.
     *
     * @return the build number of the system.
     */
    public String getBuildNumber();

    /**
     * Returns the machine name that the build was performed on.
     *
     * @return the machine name that the build was performed on.
     */
    public String getBuildMachine();

    /**
     * Returns the user name who performed the build on the system.
     *
     * @return the user name who performed the build on the system.
     */
    public String getBuildUser();

    /**
     * Returns the domain of the user who performed the build.
     *
     * @return the domain of the user who performed the build.
     */
    public String getBuildDomain();

    /**
     * Returns the build dateTime of the system.
     *
     * @return the build dateTime of the system.
     */
    public Date getBuildDateTime();

}
