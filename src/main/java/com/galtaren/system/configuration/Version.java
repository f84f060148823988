package com.galtaren.system.configuration;

import com.galtaren.system.runtime.IdcRuntimeMBeanC;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runtime MBean holding the system and build identity. All fields are set only by the full
 * constructor, and no setters exist.
 */
public class Version extends IdcRuntimeMBeanC implements VersionMBean {

    /** Constant value for the dateTime format. */
    static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss zzz";

    /** Short name for system. */
    private String shortName;

    /** Long name for system. */
    private String longName;

    /** Version of database template used. */
    private String dbVersion;

    /** Date/time the system was created. */
    private Date dateTimeCreated;

    /** Creator of system. */
    private String creator;

    /** Description of system. */
    private String description;

    /** UUID of Build. */
    private String buildUUID;

    /** Build Number. */
    private String buildNumber;

    /** Date/time that build was performed. */
    private Date buildDateTime;

    /** Name of machine the build was performed on. */
    private String buildMachine;

    /** User who performed build. */
    private String buildUser;

    /** Domain of user who performed build. */
    private String buildDomain;

    /**
     * Leaves every field null. toString() passes both Date fields to the formatter, so on an
     * instance built this way it may fail rather than print.
     */
    public Version() {
    }

    /**
     * Constructor.
     */
    public Version(String aShortName, String aLongName, String adbVersion, String aDescription,
            Date aDateTimeCreated, String aCreator, String aBuildUUID, String aBuildNumber,
            Date aBuildDateTime, String aBuildMachine, String aBuildUser, String aBuildDomain) {
        // Fields are stored as given, with no checks. The Date references are kept rather than
        // copied.
        shortName = aShortName;
        longName = aLongName;
        dbVersion = adbVersion;
        description = aDescription;
        dateTimeCreated = aDateTimeCreated;
        creator = aCreator;
        buildUUID = aBuildUUID;
        buildNumber = aBuildNumber;
        buildDateTime = aBuildDateTime;
        buildMachine = aBuildMachine;
        buildUser = aBuildUser;
        buildDomain = aBuildDomain;
    }

    @Override
    public String getMBeanName() {
        // The name, type and description identify this bean in the MBean registry.
        return "Version";
    }

    @Override
    public String getMBeanType() {
        return "ServerRuntime";
    }

    @Override
    public String getMBeanDescription() {
        return "Integral5 Version Runtime MBean";
    }

    /**
     * Get the short name of the system.
     *
     * @return the short name of the system.
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Get the long name of the system.
     *
     * @return the long name of the system.
     */
    public String getLongName() {
        return longName;
    }

    /**
     * Get the version of the database template.
     *
     * @return the version of the database template.
     */
    public String getdbVersion() {
        return dbVersion;
    }

    /**
     * Get the description of the system.
     *
     * @return the description of the system.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the date of creation of the system.
     *
     * @return the date of creation of the system.
     */
    public Date getDateTimeCreated() {
        return dateTimeCreated;
    }

    /**
     * Get the creator of the system.
     *
     * @return the creator of the system.
     */
    public String getCreator() {
        return creator;
    }

    /**
     * Returns the build number of the system.
     *
     * @return the build number of the system.
     */
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Returns the build dateTime of the system.
     *
     * @return the build dateTime of the system.
     */
    public Date getBuildDateTime() {
        return buildDateTime;
    }

    /**
     * Returns the machine name that the build was performed on.
     *
     * @return the machine name that the build was performed on.
     */
    public String getBuildMachine() {
        return buildMachine;
    }

    /**
     * Returns the user name who performed the build on the system.
     *
     * @return the user name who performed the build on the system.
     */
    public String getBuildUser() {
        return buildUser;
    }

    /**
     * Returns the domain of the user who performed the build.
     *
     * @return the domain of the user who performed the build.
     */
    public String getBuildDomain() {
        return buildDomain;
    }

    /**
     * Returns the UUID of the build.
     *
     * @return the UUID of the build.
     */
    public String getBuildUUID() {
        return buildUUID;
    }

    @Override
    public String toString() {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe and
        // must not be shared. It uses the default time zone, shown by "zzz", for example
        // "2020-01-02 03:04:05 UTC". buildUUID is left out of the output.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_FORMAT);
        return super.toString() + "[" + "shortName=" + shortName + "," + "longName=" + longName + "," + "dbVersion="
                + dbVersion + "," + "dateTimeCreated=" + formatter.format(dateTimeCreated) + "," + "creator="
                + creator + "," + "description=" + description + "," + "buildNumber=" + buildNumber + ","
                + "buildDateTime=" + formatter.format(buildDateTime) + "," + "buildMachine=" + buildMachine + ","
                + "buildUser=" + buildUser + "," + "buildDomain=" + buildDomain + "]";
    }

    //Testing Code
    public static void main(String[] args) {
        // Built with the no-argument constructor, so every printed property is null.
        VersionMBean mbean = new Version();
        mbean.printProperties();
    }
}
