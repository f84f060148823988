/*
 * Holds one user's session state as plain fields with getters and setters: login, logout and
 * failed-login times, the failed-attempt count, user name, virtual server, and created and
 * modified times. The class is serialized under "us", and each field under its own short name.
 * UserSessionQueryService reads these objects from the USERSESSION space and caches them by user
 * id. Its inactivity query filters on the short names "llini", "ctm" and "n", so renaming them
 * changes what that query matches.
 */
package com.galtaren.user;

import com.galtaren.spaces.DefaultSpaceEntity;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.LongSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

/**
 * User session properties.
 */
@ClassSerializer(name = "us")
public class UserSession extends DefaultSpaceEntity {

    /**
     * A value of 0 means no recorded login, and getInactiveUserSessions then judges the session by
     * createdTime. Otherwise the value is compared with a cut-off taken from Date.getTime(), so it
     * is read as epoch milliseconds.
     */
    @FieldSerializer(shortName = "llini", views = {AllViews.class}, serializeUsing = NumberSerializer.class)
    private long lastLoginTime;

    @FieldSerializer(shortName = "lloutt", views = {AllViews.class}, serializeUsing = NumberSerializer.class)
    private long lastLogoutTime;

    /**
     * The setter stores any int it is given, with no bound or reset here.
     */
    @FieldSerializer(shortName = "nFLA", views = {AllViews.class}, serializeUsing = NumberSerializer.class)
    private int numberFailedLoginAttempts;

    @FieldSerializer(shortName = "lflint", views = {AllViews.class}, serializeUsing = NumberSerializer.class)
    private long lastFailedLoginTime;

    /**
     * Matched by short name "n" against the excluded users in getInactiveUserSessions.
     */
    @FieldSerializer(shortName = "n", views = {AllViews.class}, serializeUsing = StringSerializer.class)
    private String userName;

    /**
     * Checked against the cut-off with less-than-or-equal, and only when lastLoginTime is 0.
     */
    @FieldSerializer(shortName = "ctm", serializeUsing = LongSerializer.class)
    private long createdTime;

    @FieldSerializer(shortName = "vs", serializeUsing = StringSerializer.class, views = {AllViews.class})
    private String virtualServer;

    @FieldSerializer(shortName = "mt", serializeUsing = NumberSerializer.class, views = {AllViews.class})
    private long modifiedTime;

    public UserSession() {
        super();
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getLastLogoutTime() {
        return lastLogoutTime;
    }

    public void setLastLogoutTime(long lastLogoutTime) {
        this.lastLogoutTime = lastLogoutTime;
    }

    public int getNumberFailedLoginAttempts() {
        return numberFailedLoginAttempts;
    }

    public void setNumberFailedLoginAttempts(int maxFailedAttempts) {
        this.numberFailedLoginAttempts = maxFailedAttempts;
    }

    public long getLastFailedLoginTime() {
        return lastFailedLoginTime;
    }

    public void setLastFailedLoginTime(long lastFailedLoginTime) {
        this.lastFailedLoginTime = lastFailedLoginTime;
    }


    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the createdTime
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * @param createdTime the createdTime to set
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }


    /**
     * @return the virtualServer
     */
    public String getVirtualServer() {
        return virtualServer;
    }

    /**
     * @param virtualServer the virtualServer to set
     */
    public void setVirtualServer(String virtualServer) {
        this.virtualServer = virtualServer;
    }

    /**
     * @return the modifiedTime
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * @param modifiedTime the modifiedTime to set
     */
    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
