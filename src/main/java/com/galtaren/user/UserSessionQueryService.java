package com.galtaren.user;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.spaces.PersistenceServiceConfiguration;
import com.galtaren.spaces.Criteria;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.QueryBuilder;
import com.galtaren.spaces.spi.CriteriaSet;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides the ability to query the user sessions metaspace.
 */
public class UserSessionQueryService {

    /**
     * Single instance; the constructor is private and every method is static.
     */
    static UserSessionQueryService usqs = new UserSessionQueryService();


    static Log log = LogFactory.getLog(UserSessionQueryService.class);

    /**
     * Keyed by user object id as a string; entries are never evicted here.
     */
    static Map<String, UserSession> _cache = new ConcurrentHashMap<String, UserSession>();

    private UserSessionQueryService() {

    }

    public static Map<String, UserSession> get_Cache() {
        return _cache;
    }

    /**
     * It attempts to get the user session from _cache. If not it queries the spaces store
     *
     * @param user
     * @return
     */
    public static UserSession getUserSession(User user) {
        // Uses the object id as the cache key and the namespace short name to pick the metaspace.
        String key = String.valueOf(user.getObjectId());
        return _getUserSession(key, user.getNamespace().getShortName(), true);
    }

    /**
     * Queries the spaces store for the user's session, bypassing the cache.
     */
    public static UserSession refreshCache(User user) {
        log.info("refresh cache. Id=" + user.getObjectId() + ",name=" + user.getFullName());
        String key = String.valueOf(user.getObjectId());
        // Reads fresh from the store by passing false; a session found is stored in the
        // cache.
        return _getUserSession(key, user.getNamespace().getShortName(), false);
    }

    /**
     * Queries the spaces store for the user's session, bypassing the cache.
     */
    public static UserSession refreshCache(String userId, String namespace) {
        return _getUserSession(userId, namespace, false);
    }


    /**
     * Returns the user session, from the cache if useCache is set and the session is cached,
     * otherwise from the spaces store; found sessions are cached.
     */
    static UserSession _getUserSession(String userId, String namespace, boolean useCache) {
        UserSession usss = null;
        if (!useCache) {
            usss = queryUserSession(userId, namespace);
            if (usss != null) {
                _cache.put(userId, usss);
            }
            return usss;
        }
        usss = _cache.get(userId);
        if (usss != null) {
            return usss;
        } else {
            // Locks on the key string; the cache is checked again inside the lock so a second
            // caller reuses a session found by the first.
            synchronized (userId) {
                usss = _cache.get(userId);
                if (usss != null) {
                    return usss;
                }

                usss = queryUserSession(userId, namespace);

                // Misses are not cached, so a user without a session is queried again on every
                // call.
                if (usss != null) {
                    _cache.put(userId, usss);
                }
            }
        }


        return usss;
    }

    /**
     * Queries the spaces store for the user session with the given id; returns null if
     * the metaspace is unavailable or the query fails.
     */
    public static UserSession queryUserSession(String id, String ns) {
        long st = System.nanoTime();

        String metaspaceName = PersistenceServiceConfiguration.getUserSessionMetaspaceName();
        String spaceName = "USERSESSION";
        try {
            Metaspace ms = Metaspaces.getInstance().getMetaspace(ns, metaspaceName);
            if (ms == null) {
                // No metaspace for the namespace gives null, the same as no session.
                return null;
            }
            QueryBuilder queryBuilder = ms.createNewQueryBuilder(ns, spaceName);
            queryBuilder = queryBuilder.add(ms.defaultCriteriaSet().is("_id", id));
            UserSession uss = (UserSession) queryBuilder.build().getSingleResult(UserSession.class);
            // Elapsed time is logged in microseconds, nanoseconds divided by 1000.
            log.info("qus Id=" + id + ",session=" + uss + ",timetaken=" + (System.nanoTime() - st) / 1000);
            return uss;
        } catch (Exception ex) {
            log.error("getUserSession: Exception in query ", ex);
        }

        return null;
    }


    /**
     * Returns the sessions of users whose last login, or creation if they never logged in,
     * is older than the given number of days, except for the excluded users.
     *
     * @param namespace
     * @param userInactivationDays
     * @param excludeUsers
     * @return
     */
    public static List<UserSession>  getInactiveUserSessions(String namespace, int userInactivationDays, String... excludeUsers) {
        String metaspaceName = PersistenceServiceConfiguration.getUserSessionMetaspaceName();
        String spaceName = "USERSESSION";
        ArrayList<UserSession> result = new ArrayList<UserSession>();

        try {
            Metaspace ms = Metaspaces.getInstance().getMetaspace(namespace, metaspaceName);
            if (ms == null) {
                return result;
            }
            QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespace, spaceName);
            // Example: with 30 days, sessions whose last login is earlier than 30 days before now
            // qualify.
            IdcDate cutOffDate = DateTimeFactory.newDate().subtractDays(userInactivationDays);

            CriteriaSet cs = ms.defaultCriteriaSet();
            // last login was NOT null and last login date is < cut off date
            Criteria lastLoginNotNull = cs.notEquals("llini", new Integer(0));
            // A login time of 0 means never logged in; those sessions are aged by creation time
            // instead.
            Criteria lastLoginLessThanCutOff = cs.lessThan("llini", new Long(cutOffDate.asJdkDate().getTime()));
            Criteria lastLoginStale = cs.and(lastLoginNotNull, lastLoginLessThanCutOff);
            // last login was null and createdTime <= cut off date
            Criteria lastLoginNull = cs.is("llini", new Integer(0));
            // The creation check uses less than or equal, while the login check is strictly less
            // than.
            Criteria createdDateLessThanCutOff = cs.lessThanEquals("ctm", new Long(cutOffDate.asJdkDate().getTime()));
            Criteria createdDateStale = cs.and(lastLoginNull, createdDateLessThanCutOff);

            // don't check the excluded users
            Criteria excludedUsersCS = cs.notIn("n", excludeUsers);

            Criteria c1 = cs.or(lastLoginStale, createdDateStale);

            // Excluded names are applied to both branches of the or.
            Criteria finalCS = cs.and(c1, excludedUsersCS);

            queryBuilder.add(finalCS);
            List<UserSession> uss = queryBuilder.build().getResultList(UserSession.class);
            result.addAll(uss);

        } catch (Exception ex) {
            log.error("getUserSession: Exception in query ", ex);
        }

        // Returns an empty list, not null, when there is no metaspace or the query fails.
        return result;
    }
}
