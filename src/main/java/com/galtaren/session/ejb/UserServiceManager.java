/*
 * Keeps an in-memory registry of logged-in users and their sessions for each webapp (context), and
 * publishes login, logout, alert and upload events as JMS messages through BusinessEventsManager.
 * A single shared instance holds a table of WebAppInfo entries, each mapping a user's object id to
 * a WebUser, which owns that user's session set. A second table maps each session back to its
 * WebUser so that session-based lookups need no search. Adding a session increments the
 * per-organization logged-in counters, and each removeUserSession variant decrements them, so
 * callers must pair the two. Locks nest from the webapp table to a WebAppInfo to a WebUser, and
 * slow invalidation and JMS work runs outside the WebUser lock where the code allows. A separate
 * static cache holds the auth token, channel, API version and formatting flag per user object id.
 */
package com.galtaren.session.ejb;

import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.jsp.JSPApplication;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.security.CryptC;
import com.galtaren.security.ejb.SecurityServiceC;
import com.galtaren.session.IdcUserSession;
import com.galtaren.session.IdcUserSessionC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserInfo;
import com.galtaren.user.UserUtilC;
import com.galtaren.userContainer.ChiefDealerUserCounterContainerC;
import com.galtaren.userContainer.LoggedInUsersOrgCounterContainerHandler;
import com.galtaren.userContainer.UserCounterContainer;
import com.galtaren.userContainer.UserCounterContainerC;
import com.galtaren.userContainer.UserCounterContainerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.servlet.http.HttpSession;

public class UserServiceManager 
{
    protected Log log = LogFactory.getLog(getClass());    
	/**
	 * Keys for the session-control JMS properties; SESSION_ID and USER_ID, like WEBAPP below, are
	 * also used as WorkflowMessage parameter names.
	 */
	public static final String TOPIC = "topic";
	public static final String EVENT = "event";
	public static final String SESSION_ID = "sessionId";
	public static final String USER_ID = "userId";
	public static final String REDIRECTOR_URL="redirector";
	public final String VIRTUAL_SERVER_NAME="VIRTUAL_SERVER_NAME";
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and the
	 * constructor's handler subscription happens exactly once.
	 */
	private static UserServiceManager _singleton = new UserServiceManager();
	/**
	 * Destination used only by _sendJMSMsg (login and logout events); init replaces it, while the
	 * alert, upload and logout broadcast methods publish to the literal "TOPIC.SESSIONCONTROL".
	 */
	private String _jmsDestination = "TOPIC.SESSIONCONTROL";
    /**
     * Keyed by webapp name; getWebApp creates entries on first use and removeWebappsWithoutUsers
     * drops an entry once its user map is empty.
     */
    private final Hashtable<String, WebAppInfo> _webappTable = new Hashtable<String, WebAppInfo>();	
    /**
     * Key is the session id with the session's hashCode appended as text, e.g. id "A1" and
     * hashCode 42 give "A1" + "42" = "A142"; getUser, getJSPApplication and getWebAppName find the
     * WebUser through it.
     */
    private Hashtable<String, WebUser> _sessionTable = new Hashtable<String, WebUser>();
    
    // Maintain count of logged in users per organization.
    private UserCounterContainer _loggedInUsersOrgContainer = new UserCounterContainerC();
	/**
	 * Updated in step with _loggedInUsersOrgContainer by the increment and decrement methods; only
	 * this container accepts handlers through subscribeLoggedInCDUsersHandler.
	 */
	private UserCounterContainer _loggedInCDUsersOrgContainer = new ChiefDealerUserCounterContainerC();

    public static final String WEBAPP = "webapp";
	public static final String REASON = "REASON";

    /**
     * Auth info of logged-in users, keyed by user object id, kept in memory for fast authentication.
     */
    private static ConcurrentHashMap<Long, UserInfo> authTokenUserCache = new ConcurrentHashMap<>();

	/**
	 * Returned by getApiVersion when a cached UserInfo has a null or blank API version.
	 */
	public static String DEFAULT_API_VERSION = "1.0";
    /**
     * Separates the user key from the rest of a decrypted auth token; getLoggedInUserFromAuthToken
     * and getSSOUser read everything before its first occurrence.
     */
    public static char AUTH_TOKEN_SEPARATOR = '~';



    /**
     * Private so the shared instance is the only one; the org-count handler is attached to the
     * general container only, not the chief-dealer container.
     */
    private UserServiceManager()
    {
		// Add handler.
		_loggedInUsersOrgContainer.subscribeHandler("LoggedInUsersOrgCounterContainerHandler",
		      new LoggedInUsersOrgCounterContainerHandler ());
    }

	public static UserServiceManager getInstance() {
		return _singleton;
	}

	/**
	 * Affects only events sent after the call, since _sendJMSMsg reads the field each time it
	 * publishes.
	 */
	public void init(String jmsDestination) {
		_jmsDestination = jmsDestination;
	}
	
    ////////////////////////////////////////////////////////////////////
    //		Methods to access and update WebAppInfo
    ////////////////////////////////////////////////////////////////////
	// by default, we allow a user to login from one web app only.
	public void setSingleLogin(String webapp, boolean value) {
		// The flag lives on the WebAppInfo entry, so it is lost whenever removeWebappsWithoutUsers
		// drops that entry, and a recreated entry starts again with singleLogin true.
		WebAppInfo o = getWebApp(webapp);
		o.singleLogin = value;
	}
	
	protected WebAppInfo getWebApp(String webapp) {
		if( log.isDebugEnabled() ) {
             log.debug("UserServiceManager.getWebApp: " + webapp);
		}
		 
		// A null name yields null rather than a new entry; the removeUserSession variants check
		// for null before they use the result.
		if( webapp == null ) {
             log.warn("UserServiceManager: webapp is null");		 
			 return null;
		}

		// Holding the table lock across get and put makes find-or-create atomic, so two threads
		// asking for the same new name share one WebAppInfo.
		synchronized(_webappTable) {
			WebAppInfo o = _webappTable.get(webapp);
			if( o == null ) {
				if( log.isDebugEnabled() ) {
		             log.debug("UserServiceManager: Webapp not available, returning a new webapp named " + webapp);
				}
				o = new WebAppInfo(webapp);
				_webappTable.put(webapp, o);
			}
			return o;			
		}
	}
	
	/**
	 * User is always logged into one web application at a time.
	 * WebApp is also known as the context name.
	 * @param webapp Webapp (context) name
	 * @param user
	 * @param session
	 * @param allWebApps Whether or not, we enforce single login across all webapps
	 */
	public void addUserSession(String webapp, User user, IdcUserSession session, boolean allWebApps) {
		// When set, the user's sessions are invalidated in every other webapp whose singleLogin
		// flag is true before the new session is added.
		if (allWebApps) {
			try
			{
				// Remove any sessions of the user in other webapps
				List<String> allWebAppInfos = getAllWebApps();
				for (String wa : allWebAppInfos) {
					// The current webapp is skipped here because WebAppInfo.addUserSession already
					// applies its own singleLogin rule to it.
					if(!webapp.equals(wa)) {   // Skip the current webapp
						WebAppInfo webAppInfo = getWebApp(wa);
						if(webAppInfo.singleLogin) {   // Enforce single login here
							WebUser webUser = webAppInfo.getUser(Long.toString(user.getObjectID()));
							if (webUser != null) {
								webUser.invalidateAllSessions("logged_out_by_duplicate_login");
							}
						}
					}
				}
			}
			catch(RuntimeException e) {
				log.error("Exception --> " + e.getMessage(),e);
			}
		}
		
		// Add the session
		addUserSession(webapp, user, session);
	}

	/**
	 * User is always logged into one web application at a time.
	 * WebApp is also known as the context name.
	 * @param webapp Webapp (context) name
	 * @param user
	 * @param session Browser session
	 */
	public void addUserSession(String webapp, User user, IdcUserSession session) {
		try
		{
           log.warn("UserServiceManager.addUserSession.INFO - WebApp : " + webapp 
		   + " User : " + user + " Session : " + session + " sessionid : " + session.getId());
		   
		    String userId;

			// Get the WebAppInfo  for given context name. If not present create new.
		    WebAppInfo o = getWebApp(webapp);			
			// Creates the WebUser if needed, invalidates its earlier sessions when this webapp
			// enforces single login, stores the session and sends the "login" event.
			o.addUserSession(user,session);
			userId = Long.toString(user.getObjectID());
	
			// Registers the reverse lookup only after o.addUserSession, so o.getUser returns the
			// WebUser that now holds this session.
			_sessionTable.put(session.getId() + session.hashCode(), o.getUser(userId));

			// Increment org logged in user counts here
			incrementLoggedInUsersOrgCount(user, webapp);

			// Only IdcUserSessionC exposes an HttpSession whose timeout can be changed; other
			// session types keep their existing timeout.
			if(session instanceof IdcUserSessionC)
			{
				HttpSession httpSession = session.getHttpSession();
				
				if(null != httpSession)
				{
					// Session timeout configured for the webapp; -2 keeps the session's default.
				    int sessionTimeout = -2;
					// Strip a leading '/' from the webapp name.
					if(webapp != null && webapp.startsWith("/"))
					{
						// The configuration is looked up without the leading slash, e.g. "/trade"
						// is looked up as "trade"; a null webapp leaves the -2 marker in place.
						sessionTimeout = ConfigurationFactory.getServerMBean().getWebAppSessionTimeout(webapp.substring(1),user);
					}
					else if(webapp != null) {
						sessionTimeout = ConfigurationFactory.getServerMBean().getWebAppSessionTimeout(webapp,user);
					}
				
					// -2 means no timeout was configured for this webapp and user, so the
					// container's default interval is left alone.
					if(sessionTimeout != -2){
				
						// If the configured sessionTimeout is -2, 
						// httpsession.setMaxInactiveInterval() is not called.
				
						log.warn(new StringBuilder(50)
						                .append("User : ").append(user.getShortName())
						                .append(" using session MaxInactive interval as ")
						                .append(sessionTimeout).append(" seconds.").toString());
						httpSession.setMaxInactiveInterval(sessionTimeout);
					}
				}
			}
		}
		catch(RuntimeException e){
		   log.error("Exception --> " + e.getMessage(),e);
		}
	}

	public void removeUser(String webapp, User user, String reason) {
		// Delegates with the object id rendered as a decimal string, the same form used as the key
		// in each WebAppInfo.
		removeUser(webapp, Long.toString(user.getObjectId()), reason);
	}

	public void removeUser(String webapp, String userId, String reason) {
		WebAppInfo o = getWebApp(webapp);
		// Invalidates every session the user has in this webapp and then deletes the WebUser
		// entry, so a later emptiness check can drop the webapp.
		o.removeUser(userId, reason);

		// Remove empty webapps from memory.
		removeWebappsWithoutUsers(o);
	}
	
	/**
	 * Remove all sessions for the specified user
	 * @param user
	 * @param reason
	 */
	public void invalidateAllSessionsOfUser(User user, String reason) {
		// For every webapp, takes a snapshot of the user's sessions and removes each through
		// removeUserSession, which also clears the session table entry and decrements the org
		// counts.
		String userID = Long.toString(user.getObjectID());
		List<String> allWebApps = getAllWebApps();
		for (String webApp : allWebApps) {
			List<IdcUserSession> userSessions = getAllUserSessions(webApp, userID);
			for (IdcUserSession userSession : userSessions) {
				removeUserSession(webApp, user, userSession, reason);
			}
		}
	}

	public void removeUserSession(String webapp, 
								  User user,
								  IdcUserSession session, String reason) {
		// Defaults to invalidating the underlying session as well as untracking it.
		removeUserSession(webapp, user, session, reason, true);
	}

	public void removeUserSession(String webapp, 
								  User user,
								  IdcUserSession session, 
								  String reason,
								  boolean invalidate) {
		// The log message still calls session.getId(), so session must not be null even on this
		// early exit.
		if(user == null) {
			log.error("UserServiceManager.removeUserSession.ERROR - Unable to perform user session cleanup. Null User Passed."
			+ " Details - webapp: " + webapp + " user: " + user + " sessionId: "
				+ session.getId() + " invalidate: " + invalidate);
			return;
		}
			
		log.warn("UserServiceManager.removeUserSession.INFO - webapp: " + webapp + " user: " + user 
			+ " userId: " + user.getObjectID() + " sessionId: " + session.getId() + " invalidate: " + invalidate);

		// A null webapp cannot be looked up, so nothing is removed and the counts stay as they
		// are.
		if( webapp == null ) {
             log.warn("UserServiceManager: removeUserSession for NULL webapp user: " + user 
				+ " userId: " + user.getObjectID() + " sessionId: " + session.getId()+ " invalidate: " + invalidate);
			return;
		}

        String userId = Long.toString(user.getObjectID());
		WebAppInfo o = getWebApp(webapp);
		if( o != null ) {
            WebUser wu = o.getUser(userId);
			if( wu != null ) {
				// With invalidate false the session is still removed from the WebUser and a logout
				// event is sent, but session.invalidate() is not called.
				wu.invalidateAndRemoveSession(session,reason,invalidate);
			}
			// The reverse-lookup entry is removed even when the user is not found in this webapp.
			_sessionTable.remove(session.getId() + session.hashCode());

			// Decrement org logged in user counts here
			decrementLoggedInUsersOrgCount(user, webapp);

			// Remove empty webapps from memory.
			removeWebappsWithoutUsers(o);
		}
	}
	
	/**
	 * Removes by ids when only the session id string is known; each tracked session with that id
	 * is dropped from the session table and counted down before the WebUser invalidates it.
	 */
	public void removeUserSession(String webapp, String userId, String sessionId, String reason) {
		if( log.isDebugEnabled() )
            log.debug("UserServiceManager: removeUserSession for webapp: " + webapp + 
				" userId: " + userId + " sessionId: " + sessionId);
				
		if( webapp == null ) {
             log.warn("UserServiceManager: removeUserSession for NULL webapp userId: " + userId + 
				" sessionId: " + sessionId);
			return;
		}
		
		WebAppInfo o = getWebApp(webapp);
		if( o != null ) {
			// The WebAppInfo lock is held for the whole removal; getUser, the WebUser's own
			// synchronized methods and removeWebappsWithoutUsers lock it again re-entrantly or
			// nest inside it.
			synchronized(o) {
				WebUser wu = o.getUser(userId);				
				if( wu != null ) {
					// getSessionsList returns a copy, so the loop is unaffected when
					// invalidateAndRemoveSession later changes the set.
					for (IdcUserSession s : wu.getSessionsList()) {
						if (s.getId().equals(sessionId)) {
							_sessionTable.remove(s.getId() + s.hashCode());
							// Decrement org logged in user counts here
							decrementLoggedInUsersOrgCount(wu.getUser(), webapp);
						}
					}
					wu.invalidateAndRemoveSession(sessionId,reason,true);
				}
				// Remove empty webapps from memory.
				removeWebappsWithoutUsers(o);
			}
		}
	}

	/**
	 * Returns null for a null session, a session never added through addUserSession, or one
	 * already removed, since the lookup relies on the id-plus-hashCode key.
	 */
	public User getUser(IdcUserSession session) {
	    if(null == session){
	      return null;
	    }
		WebUser webUser = _sessionTable.get(session.getId() + session.hashCode());
		
		if (webUser != null) {
			return webUser.getUser();
		}
		
		return null;
	}

	/**
	 * The JSPApplication is the one read from the first session that created this WebUser; later
	 * sessions of the same user share it.
	 */
	public JSPApplication getJSPApplication(IdcUserSession session) {
		WebUser webUser = _sessionTable.get(session.getId() + session.hashCode());

		if (webUser != null) {
			return webUser.getJSPApplication();
		}

		return null;
	}

	public String getWebAppName(IdcUserSession session) {
		WebUser webUser = _sessionTable.get(session.getId() + session.hashCode());

		if (webUser != null) {
			return webUser.getWebAppName();
		}

		return null;
	}

	
	/**
	 * Remove empty webapps from memory.
	 */
	private void removeWebappsWithoutUsers(WebAppInfo o)
	{
		if( log.isDebugEnabled() )
			log.debug("UserServiceManager: removing webapps without users, webapp name is " + o.webapp);

		// Locks on the WebAppInfo so the size check does not overlap a user being added through
		// its synchronized blocks; the table removal itself is synchronized by Hashtable.
		synchronized(o)
		{
			int size = o.users.size();
			if(size == 0)
				_webappTable.remove(o.webapp);
		}
	}
	
	@SuppressWarnings({"UseOfObsoleteCollectionType"})
	public ArrayList<String> getAllWebApps() {
		ArrayList<String> l = new ArrayList<String>();
		synchronized(_webappTable) {
			for (String o : _webappTable.keySet()) {
				l.add(o);
			}		
		}
		return l;
	}
	
	@SuppressWarnings({"UseOfObsoleteCollectionType"})
	public ArrayList<User> getAllUsers(String webapp) {
		WebAppInfo o = getWebApp(webapp);
		return o.getUsersList();
	}

	@SuppressWarnings({"UseOfObsoleteCollectionType"})
	public ArrayList<IdcUserSession> getAllUserSessions(String webapp, String userObjectId) {
		WebAppInfo w = getWebApp(webapp);
		WebUser wu = w.getUser(userObjectId);
		if( wu != null ) {
			return wu.getSessionsList();
		}
		
		return new ArrayList<IdcUserSession>(0);		
	}
	
	/**
	 * Linear scan over the snapshot; the first session whose id matches is returned, null if none
	 * matches.
	 */
	public IdcUserSession getUserSession(String webapp, String userObjectId, String sessionId) {
		@SuppressWarnings({"UseOfObsoleteCollectionType"}) ArrayList<IdcUserSession> l = getAllUserSessions(webapp, userObjectId);
		for (IdcUserSession session : l) {
			if( session.getId().equals(sessionId) ) {
				return session;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live table rather than a copy; callers that iterate it need to synchronize on
	 * it, as getAllWebApps does.
	 */
	public Hashtable<? extends String, ? extends WebAppInfo> getWebappTable() {
		return _webappTable;
	}
	
	/**
	 * Builds and publishes one session-control event to _jmsDestination; used for the "login" and
	 * "logout" events of WebUser.
	 */
	private void _sendJMSMsg(String event, String webapp, User user, String sessionId,
							 String reason,String sessionTimeoutURL, String redirectorPath)
	{			
		String userId = "";
		String brokerOrgName = "";
		String orgName = "";
		
		// With a null user, the user id and both organization names are sent as empty strings
		// rather than omitted.
		if(user != null)
		{
			userId = Long.toString(user.getObjectID());
			// Users whose organization has no broker organization are sent an empty
			// BrokerOrganization value.
			Organization brokerOrg = user.getOrganization().getBrokerOrganization();
			
			if(brokerOrg != null)
				brokerOrgName = brokerOrg.getShortName();
				
			orgName = user.getOrganization().getShortName();
		}
		
		// The same session id, user id and webapp go both into the message body parameters and
		// into the JMS properties below, so listeners can filter on properties without reading the
		// body.
		WorkflowMessage msg = MessageFactory.newWorkflowMessage();
		msg.setParameterValue(SESSION_ID, sessionId);
		msg.setParameterValue(USER_ID, userId);
		msg.setParameterValue(WEBAPP, webapp);	
		msg.setTopic("SESSION");	
		msg.setEventName(event);
		HashMap<String, String> jmsProperties = new HashMap<String, String>();
		ServerMBean serverMBean = ConfigurationFactory.getServerMBean();
		jmsProperties.put(SESSION_ID, sessionId);
		jmsProperties.put(USER_ID, userId);
		jmsProperties.put(WEBAPP, webapp);
		jmsProperties.put(TOPIC, "SESSION");
		jmsProperties.put(EVENT, event);
		// The redirector path is stored as given, null included, since HashMap accepts null
		// values.
		jmsProperties.put(REDIRECTOR_URL, redirectorPath);
		jmsProperties.put(VIRTUAL_SERVER_NAME,serverMBean.getVirtualServerName());

		
		// REASON is added only when supplied; login events pass null, so they never carry it.
		if( reason != null )
			jmsProperties.put(REASON, reason);
		
		// Send an empty string instead of a null timeout URL.
		if (null == sessionTimeoutURL){
		    sessionTimeoutURL = "";
		}

		jmsProperties.put("sessionTimeoutURL", sessionTimeoutURL);
		jmsProperties.put("BrokerOrganization", brokerOrgName);
		jmsProperties.put("Organization", orgName);

		// Publish failures are logged and not rethrown, so login and logout processing continues
		// when messaging is down.
		try {
			BusinessEventsManager.getInstance().update(_jmsDestination, msg, 
							jmsProperties, DeliveryMode.PERSISTENT, null, null);
		} catch (JMSException e) {
            log.error("UserServiceManager: Exception: ", e);
		} catch (IOException e) {
            log.error("UserServiceManager: Exception: ", e);
		}
	}
	
	/**
	 * Inner class so it can use the outer log; one instance per webapp name, holding that webapp's
	 * users and its single-login flag.
	 */
	private class WebAppInfo {
		/**
		 * True by default: a new login to this webapp ends the user's previous sessions here.
		 */
		private boolean singleLogin = true;
		/**
		 * Keyed by the user's object id as a decimal string; all access is guarded by this
		 * instance's lock.
		 */
		@SuppressWarnings({"UseOfObsoleteCollectionType"}) private HashMap<String, WebUser> users = new HashMap<String, WebUser>();
		// Webapp name, used by removeWebappsWithoutUsers in the outer class.
		private String webapp = null;
		
		public WebAppInfo(String webapp)
		{
			super();
			this.webapp = webapp;
		}
		
		/**
		 * Finds or creates the WebUser under the lock, then invalidates and adds sessions outside
		 * it, so JMS and persistence work does not block other users of this webapp.
		 */
		void addUserSession(User user, IdcUserSession session) {
			String userId = Long.toString(user.getObjectID());
			WebUser wu;

			
			synchronized(this) {
				wu = users.get(userId);
				if( wu == null ) {
					if (log.isDebugEnabled()) {
						log.debug("UserServiceManager: WebUser not available, creating a new one to be added. WebUser's userid is " + userId);
					}
					// The JSPApplication is taken from the session that first creates the WebUser;
					// it is not refreshed for later sessions.
					JSPApplication jspApplication = (JSPApplication) session.getAttribute("com.galtaren.jsp.JSPApplication");
					wu = new WebUser(webapp, user, jspApplication);
					users.put(userId, wu);
				}
			}
			// Old sessions are ended before the new one is added, so the new session is never
			// among those invalidated.
			if( singleLogin ) {
				// get rid of previous sessions.
				wu.invalidateAllSessions("logged_out_by_duplicate_login");
			}
			wu.addSession(session);
		}
		
		/**
		 * Synchronized because the backing HashMap is not thread-safe.
		 */
		synchronized WebUser getUser(String userId) {
			return users.get(userId);
		}
		
		void removeUser(String userId, String reason) {
			removeUser(userId, true, reason);
		}
		
		/**
		 * Looks up and removes under separate lock holds so the invalidation, with its JMS and
		 * persistence calls, runs without the WebAppInfo lock.
		 */
		void removeUser(String userId, boolean invalidateAllSessions, String reason) {
			WebUser u;
			synchronized(this) {
				u = users.get(userId);
			}
			if( u != null && invalidateAllSessions ) {
				u.invalidateAllSessions(reason);
			}
			synchronized(this) {
				users.remove(userId);
			}		
		}
		
		@SuppressWarnings({"UseOfObsoleteCollectionType"})
		synchronized ArrayList<User> getUsersList() {
			ArrayList<User> l = new ArrayList<User>();
			for (WebUser wUser : users.values()) {
				User user = wUser.user;
				l.add(user);
			}
			return l;			
		}

	}
	
	/**
	 * One per user per webapp: the user, that user's open sessions, the time of the last session
	 * change, and the JSPApplication captured when it was created.
	 */
	private class WebUser {		
		private User user;
		private String userId;
		/**
		 * Updated by _ping on every add, remove or invalidate-all; isUserActive compares it with
		 * the current time.
		 */
		private long accessTime = System.currentTimeMillis();
		/**
		 * Guarded by this instance's lock; holds the user's open sessions in this webapp.
		 */
		@SuppressWarnings({"UseOfObsoleteCollectionType"}) private HashSet<IdcUserSession> sessions = new HashSet<IdcUserSession>();
		private String webapp;
		private JSPApplication jspApplication;
		
		public WebUser(String webapp, User user, JSPApplication jspApplication) {
			this.user = user;
			this.userId = Long.toString(user.getObjectID());
			this.webapp = webapp;
			this.jspApplication = jspApplication;
		}

		JSPApplication getJSPApplication() {
			return jspApplication;
		}

		User getUser() {
			return user;
		}

		String getWebAppName() {
			return webapp;
		}
		
		/**
		 * Works in two phases: empties the session set into a local list under the lock, then
		 * invalidates each session and sends its logout event outside the lock.
		 */
		void invalidateAllSessions(String reason) {
			@SuppressWarnings({"UseOfObsoleteCollectionType"}) ArrayList<IdcUserSession> l = new ArrayList<IdcUserSession>();			
			synchronized(this) {				
				if (log.isDebugEnabled()) {
					printAll();
					log.debug("UserServiceManager: invalidating all sessions for user " + user);
				}
				_ping();
				// Draining through the iterator leaves the set empty before any session is
				// invalidated, so later lookups no longer see these sessions.
				Iterator<IdcUserSession> it = sessions.iterator();
				while(it.hasNext()) {
					IdcUserSession httpSession = it.next();
					l.add(httpSession);
					it.remove();
				}
			}
			
			String sessionId = null;
			for(IdcUserSession httpSession: l) {
				try {
					sessionId = httpSession.getId();
					// Attributes are read before invalidate(); a session that is already invalid
					// is expected to throw IllegalStateException here, which the catch below logs
					// as already invalidated.
					User loggedInUser = (User)httpSession.getAttribute("user");
					
					String redirectorPath = (String)httpSession.getAttribute("redirector");				
					String sessionTimeoutURL = null;
					if(loggedInUser != null)
						sessionTimeoutURL = (String)loggedInUser.getOrganization().getCustomFieldValue("SessionTimeoutURL");
					
					if( log.isDebugEnabled() )
                        log.debug("UserServiceManager: invalidating session... " + httpSession);	
					
					// The reason is stored on the session before it is invalidated, so it is
					// present while the invalidation is processed.
					if( reason != null )
						httpSession.setAttribute(REASON, reason);
					
					// An invalidate failure is logged and ignored so the logout time is still
					// recorded and the logout event is still sent.
					try {
						httpSession.invalidate();
					} catch(Exception e) {
						//Ignored
						log.error("Exception(Ignored): ", e);
					}
					setUserLogoutTime(loggedInUser);
					// The event carries this WebUser's user, while the logout time is recorded for
					// the user stored in the session attribute.
					_sendJMSMsg("logout", webapp, user, sessionId, reason, sessionTimeoutURL, redirectorPath);
				}
				catch (IllegalStateException eI) {
	                log.warn("UserServiceManager: Session " + sessionId + " is already invalidated for user " 
					+ (user == null ? "NULL" : user.getFullName()));
				}
				catch(Exception e) {
					log.warn("UserServiceManager: error when invalidating http session for user: " + user, e);
				}
			}			
		}
		
		/**
		 * Adds under the lock, then sends the "login" event outside it using this WebUser's webapp
		 * name.
		 */
		void addSession(IdcUserSession session) {
			synchronized(this) {
				printAll();
				_ping();
				sessions.add(session);
			}
			_sendJMSMsg("login", webapp, user, session.getId(), null, null, null);
		}
		
		/**
		 * Defaults to invalidating the session as well as removing it.
		 */
		synchronized void invalidateAndRemoveSession(IdcUserSession session, String reason) {
			invalidateAndRemoveSession(session,reason,true);
		}

		synchronized void invalidateAndRemoveSession(IdcUserSession session,
			String reason, boolean invalidateSession) {
			invalidateAndRemoveSession(session.getId(), reason, invalidateSession);
		}

		/**
		 * Removes every session whose id matches from the set, then processes only the first
		 * match: sets the reason, optionally invalidates, records the logout time and sends one
		 * "logout" event.
		 */
		synchronized void invalidateAndRemoveSession(String sessionId,
			String reason, boolean invalidateSession) {
				
			if (log.isDebugEnabled()) {
				printAll();
				log.debug("UserServiceManager$WebUser.invalidateAndRemoveSession: sessionId="
					+ sessionId + " : reason=" + reason + " : invalidateSession=" + invalidateSession);
			}
			_ping();			
			@SuppressWarnings({"UseOfObsoleteCollectionType"})ArrayList<IdcUserSession> l = new ArrayList<IdcUserSession>();
			// Every session is copied into l while only the matching ones are removed from the
			// set, so the second loop can still reach a match after its removal.
			Iterator<IdcUserSession> it = sessions.iterator();
			while(it.hasNext()) {
				IdcUserSession httpSession = it.next();
				l.add(httpSession);
				if(httpSession.getId().equals(sessionId)) {
					it.remove();
				}
			}

			for (IdcUserSession session : l) {
				String sessionIdToRemove = session.getId();
				try
				{
					User loggedInUser = (User)session.getAttribute("user");
					
					// Non-matching sessions are only logged; the loop stops after the first match
					// is handled.
					if(session.getId().equals(sessionId)) {
						String sessionTimeoutURL = null;
						String redirectorPath = null;

						redirectorPath = (String)session.getAttribute("redirector");
						// The timeout URL is the organization's SessionTimeoutURL custom field of
						// the user stored in the session.
						sessionTimeoutURL = (String)loggedInUser.getOrganization().getCustomFieldValue("SessionTimeoutURL");

						if (log.isDebugEnabled()) {
							log.debug("UserServiceManager$WebUser.invalidateAndRemoveSession: MATCH: ");
						}

						if( reason != null ) {
							session.setAttribute( REASON, reason );
						}
						
						// With invalidateSession false the session is dropped from tracking and
						// the logout event is still sent, but the session itself stays valid.
						if( invalidateSession ) {
							try {
								session.invalidate();
							} catch(Exception e) {
								if( log.isInfoEnabled() )
                                    log.info("UserServiceManager$WebUser.invalidateAndRemoveSession: error invalidating session "+session.getId(),e);
							}
						}
						setUserLogoutTime(loggedInUser);
						
						_sendJMSMsg("logout", webapp, user, sessionIdToRemove, reason, sessionTimeoutURL, redirectorPath);
						// The matching session has been handled.
						break;
					} else {
						if( log.isDebugEnabled() )
                            log.debug("UserServiceManager$WebUser.invalidateAndRemoveSession: NOT A MATCH: ");
					}
				} catch (IllegalStateException eI) {
					try {
						sessions.remove(session);	
					} catch (IllegalStateException ex) {
					} catch (ConcurrentModificationException e) {					
                        // ignore
                    }

                    // The stack trace is logged only when debug logging is on; otherwise the
                    // warning carries just the session id and the user's name.
                    if (log.isDebugEnabled())
                    	log.warn("UserServiceManager: Session " + sessionId + " is already invalidated for user " + (user == null ? "NULL" : user.getFullName()), eI);
                    else
                        log.warn("UserServiceManager: Session " + sessionId + " is already invalidated for user " + (user == null ? "NULL" : user.getFullName()));
                } catch (Exception e) {
                	if( log.isDebugEnabled() )
                         log.warn("UserServiceManager$WebUser.invalidateAndRemoveSession: error processing session "+sessionIdToRemove,e);
					else
                		log.warn("UserServiceManager$WebUser.invalidateAndRemoveSession: error processing session "+sessionIdToRemove);
				}
			}
		}
		
		/**
		 * Returns a copy so callers can loop over it while sessions are added or removed.
		 */
		@SuppressWarnings({"UseOfObsoleteCollectionType"}) synchronized ArrayList<IdcUserSession> getSessionsList() {
			ArrayList<IdcUserSession> l = new ArrayList<IdcUserSession>();
			for (IdcUserSession session : sessions) {
				l.add(session);
			}
			return l;			
		}
		
		/**
		 * Not synchronized itself; every caller in this class holds the WebUser lock when calling
		 * it.
		 */
		void _ping() {
			accessTime = System.currentTimeMillis();
		}
		
		/**
		 * True when the user has at least one session and the last change is within duration
		 * milliseconds, e.g. duration 60000 and a change 30000 ms ago with one session gives true.
		 */
		synchronized boolean isUserActive(long duration) {
			return sessions.size() > 0 && System.currentTimeMillis() - accessTime <= duration;
		}
		
		/**
		 * Reads the session set without locking; the callers here call it while holding the
		 * WebUser lock.
		 */
		void printAll() {
			if (log.isDebugEnabled()) {
				log.debug("UserServiceManager$WebUser.printAll: START.");
				for (IdcUserSession session : sessions) {
					log.debug(userId + "-->" + session.getId());
				}
				log.debug("UserServiceManager$WebUser.printAll: END.");
			}				
		}
	}	

	/**
	 * Sends one "systemalert" message per session of every user in every webapp, with the alert
	 * text as REASON and the timeout as the TIMEOUT property, e.g. 30000 becomes "30000".
	 */
	public void sendSystemAlert(String alertMsg, long alertTimeout) {
		if( log.isInfoEnabled() )
            log.info("UserServiceManager: sending system alert <" + alertMsg + "> to all users using timeout " + alertTimeout);
					
		// Works from snapshots of webapp names, users and sessions, so sessions added during the
		// broadcast may not get the alert.
		for (String webApp : UserServiceManager.getInstance().getAllWebApps()) {
			for (User user : UserServiceManager.getInstance().getAllUsers(webApp)) {
				for (IdcUserSession hs : getAllUserSessions(webApp, user.getObjectId() + "")) {
					if( log.isInfoEnabled() )
                    	log.info("UserServiceManager: sending alert to user " + user.getName() + " (" + webApp + "): " + hs);
					
					WorkflowMessage msg = MessageFactory.newWorkflowMessage();
					msg.setParameterValue(SESSION_ID, hs.getId());
					msg.setParameterValue(USER_ID, "" + user.getObjectId());
					msg.setParameterValue(WEBAPP, webApp);	
					msg.setTopic("SESSION");	
					msg.setEventName("systemalert");
					HashMap<String, String> jmsProperties = new HashMap<String, String>();
					jmsProperties.put(SESSION_ID, hs.getId());
					jmsProperties.put(USER_ID, "" + user.getObjectId());
					jmsProperties.put(WEBAPP, webApp);
					jmsProperties.put(TOPIC, "SESSION");
					jmsProperties.put(EVENT, "systemalert");
					jmsProperties.put(REASON, alertMsg);
					jmsProperties.put("TIMEOUT", "" + alertTimeout);

					try {
						// Published to the literal "TOPIC.SESSIONCONTROL" destination, not the one
						// set through init.
						BusinessEventsManager.getInstance().update("TOPIC.SESSIONCONTROL", msg, 
						jmsProperties, DeliveryMode.PERSISTENT, null, null);
					} catch (JMSException e) {
						log.error("UserServiceManager: error when sending system alert: " + e);
					} catch (IOException e) {
						log.error("UserServiceManager:  error when sending system alert: " + e);
					}
				}
			}
		}
	}
	
	/**
	 * 	Sends an upload request JMS message with the given data to every session of the user.
	 * 	
	 * @param user User to send the request to
	 * @param data Data sent with the request
	 */
	public void sendUploadRequest(User user, String data)
	{
		if(user == null)
		{
			log.warn("UserServiceManager: skip sending upload request for data <" + data + "> to NULL user");
			return;
		}
		
		if( log.isInfoEnabled() )
			log.info("UserServiceManager: sending upload request for data <" + data + "> to user " + user.getFullName());
					
		for (String webApp : UserServiceManager.getInstance().getAllWebApps()) 
		{
			// The object id is turned into a string with + "" to match the decimal keys in each
			// WebAppInfo.
			for (IdcUserSession hs : getAllUserSessions(webApp, user.getObjectId() + ""))
			{
				if( log.isInfoEnabled() )
                	log.info("UserServiceManager: sending upload request for data <" + data + "> to user " + user.getName() + " (" + webApp + "): " + hs);
				
				WorkflowMessage msg = MessageFactory.newWorkflowMessage();
				msg.setParameterValue(SESSION_ID, hs.getId());
				msg.setParameterValue(USER_ID, "" + user.getObjectId());
				msg.setParameterValue(WEBAPP, webApp);	
				msg.setTopic("SESSION");	
				msg.setEventName("upload");
				HashMap<String, String> jmsProperties = new HashMap<String, String>();
				jmsProperties.put(SESSION_ID, hs.getId());
				jmsProperties.put(USER_ID, "" + user.getObjectId());
				jmsProperties.put(WEBAPP, webApp);
				jmsProperties.put(TOPIC, "SESSION");
				jmsProperties.put(EVENT, "upload");
				jmsProperties.put(REASON, "upload request");
				jmsProperties.put("DATA", data);

				try
				{
					BusinessEventsManager.getInstance().update("TOPIC.SESSIONCONTROL", msg, 
					jmsProperties, DeliveryMode.PERSISTENT, null, null);
				}
				catch (JMSException e)
				{
					log.error("UserServiceManager: error when sending upload request: " + e);
				}
				catch (IOException e)
				{
					log.error("UserServiceManager:  error when sending upload request: " + e);
				}
			}
		}
	}

	/**
	 * A name that UserFactory does not resolve leads to a null user, which the overload logs and
	 * skips.
	 */
	public void sendUploadRequest(String userName, String data) {
        User user = UserFactory.getUser(userName);
		sendUploadRequest(user, data);
	}



	/**
	 * 	Send System Logout Message to all sessions of all users.
	 */
	public void sendLogoutMessage() {
		if( log.isInfoEnabled() )
            log.info("UserServiceManager: sending system logout message to all users");
					
		for (String webApp : UserServiceManager.getInstance().getAllWebApps()) {
			for (User user : UserServiceManager.getInstance().getAllUsers(webApp)) {
				for (IdcUserSession hs : getAllUserSessions(webApp, user.getObjectId() + "")) {
					if( log.isInfoEnabled() )
                    	log.info("UserServiceManager: sending logout message to user " + user.getName() + " (" + webApp + "): " + hs);
					
					WorkflowMessage msg = MessageFactory.newWorkflowMessage();
					msg.setParameterValue(SESSION_ID, hs.getId());
					msg.setParameterValue(USER_ID, "" + user.getObjectId());
					msg.setParameterValue(WEBAPP, webApp);	
					msg.setTopic("SESSION");	
					msg.setEventName("systemalert");
					HashMap<String, String> jmsProperties = new HashMap<String, String>();
					jmsProperties.put(SESSION_ID, hs.getId());
					jmsProperties.put(USER_ID, "" + user.getObjectId());
					jmsProperties.put(WEBAPP, webApp);
					jmsProperties.put(TOPIC, "SESSION");
					jmsProperties.put(EVENT, "logout");
					jmsProperties.put(REASON, "Forced System Logout");

					try {
						BusinessEventsManager.getInstance().update("TOPIC.SESSIONCONTROL", msg, 
						jmsProperties, DeliveryMode.PERSISTENT, null, null);
					} catch (JMSException e) {
						log.error("UserServiceManager: error when sending logout: " + e);
					} catch (IOException e) {
						log.error("UserServiceManager:  error when sending logout: " + e);
					}
				}
			}
		}
	}

    /**
     * Same message as the broadcast variant, limited to the sessions of the user with this object
     * id in each webapp.
     */
    public	void	sendLogoutMessage		(	long		userId	)
    {
        String uid = Long.toString(userId);
		
		if( log.isInfoEnabled() ) {
            log.info("UserServiceManager: sending system logout message user #"+uid);
		}
							
		for (String webApp : UserServiceManager.getInstance().getAllWebApps()) {
			for (IdcUserSession hs : getAllUserSessions(webApp, uid)) {
				if( log.isInfoEnabled() ) {
                    log.info("UserServiceManager: sending logout message to user #" + uid + " (" + webApp + "): " + hs);
				}
				
				WorkflowMessage msg = MessageFactory.newWorkflowMessage();
				msg.setParameterValue(SESSION_ID, hs.getId());
				msg.setParameterValue(USER_ID, uid);
				msg.setParameterValue(WEBAPP, webApp);	
				msg.setTopic("SESSION");	
				msg.setEventName("systemalert");
				HashMap<String, String> jmsProperties = new HashMap<String, String>();
				jmsProperties.put(SESSION_ID, hs.getId());
				jmsProperties.put(USER_ID, uid);
				jmsProperties.put(WEBAPP, webApp);
				jmsProperties.put(TOPIC, "SESSION");
				jmsProperties.put(EVENT, "logout");
				jmsProperties.put(REASON, "Forced System Logout");
	
				try {
					BusinessEventsManager.getInstance().update("TOPIC.SESSIONCONTROL", msg, 
					jmsProperties, DeliveryMode.PERSISTENT, null, null);
				} catch(JMSException e) {
                    log.error("UserServiceManager: error when sending logout: "+e);
				} catch (IOException e) {
                    log.error("UserServiceManager:  error when sending logout: " + e);
				}
	        }
		}
    }
    
    
	public void sendLogoutMessage(String userName) {
		
		if((userName == null) || (userName.indexOf('@') <= 0) ) {
            log.warn("UserName passed is null or does not contain Namespace");			
		}
		else {
			try {
				// An unknown name makes getUser return null, and the resulting
				// NullPointerException is caught and logged as a user missing from the database.
				sendLogoutMessage(UserFactory.getUser(userName).getObjectID());
			}
			catch(NullPointerException e) {
                log.warn("Username passed in sendLogoutMessage() does not exist in DB.");
			}
		}		
	}	

	/**
	 * 	Sets the user's last logout time, unless the user is null,
	 * 	persistence is in read-only mode or the user is a dynamic user.
	 */
	protected void setUserLogoutTime(User user) {
		if(user == null)
		{
		    log.warn("UserServiceManager: skip setting last logout time for null user");
			return;
		}		
		
		boolean readOnlyMode = PersistenceFactory.getPersistenceMBean().isPersistenceReadOnlyMode();
		if(readOnlyMode)
		{
		    if(log.isDebugEnabled())
			    log.debug("UserServiceManager: skip setting last logout time for user " 
				         + user.getFullName() + " since app is in read-only mode");					    					
			return;
		}
		
		try
		{
			// Skip dynamic users during logout processing.
			if (!UserUtilC.DYNAMIC_USER_CLSF.equals(user.getUserClassification()))
				SecurityServiceC.getInstance().handleLogout(user, true);
		}
		catch(IdcOptimisticLockException ole)
		{
			if( log.isDebugEnabled() )
                    log.debug("UserServiceManager: exception in setting last logout time for user " 
					+ user.getFullName() + " -- retrying...");
			try
			{			
				SecurityServiceC.getInstance().handleLogout(user, false);
			}
			catch(Exception e)
			{
			  log.error("UserServiceManager: exception in setting last logout time for user " 
					+ user.getFullName(),e);
			}
		}
		catch(Exception pe)
		{
			log.error("UserServiceManager: " 
					+ " exception in setting last logout time for user " + user.getFullName(),pe);
		}
	}


	/**
	 * Send System Logout Message for the specified user.
	 */
	public void sendLogoutMessage(long userId, boolean isForced) {

		if(isForced) {
	        String uid = Long.toString(userId);

			if( log.isInfoEnabled() ) {
	            log.info("UserServiceManager: sending forced logout message to user #"+uid);
			}
			
			WorkflowMessage msg = MessageFactory.newWorkflowMessage();
			msg.setParameterValue(USER_ID, uid);
			msg.setTopic("SESSION");	
			msg.setEventName("systemalert");
			HashMap<String, String> jmsProperties = new HashMap<String, String>();
			jmsProperties.put(USER_ID, uid);
			jmsProperties.put(TOPIC, "SESSION");
			jmsProperties.put(EVENT, "logout");
			jmsProperties.put(REASON, "Forced System Logout");

			try {
				BusinessEventsManager.getInstance().update("TOPIC.SESSIONCONTROL", msg, 
				jmsProperties, DeliveryMode.PERSISTENT, null, null);
			} catch(JMSException e) {
				log.error("UserServiceManager: error when sending logout: "+e);
			} catch (IOException e) {
				log.error("UserServiceManager:  error when sending logout: " + e);
			}
			
		} else {
			sendLogoutMessage(userId);
		}

	}

	/**
	 * Send System Logout Message for the specified user.
	 */
	public void sendLogoutMessage(String userName, boolean isForced) {

		if((userName == null) || (userName.indexOf('@') <= 0) ) {
            log.warn("UserName passed is null or does not contain Namespace");			
		}
		else {
			try {
				sendLogoutMessage(UserFactory.getUser(userName).getObjectID(), isForced);
			}
			catch(NullPointerException e) {
                log.warn("Username passed in sendLogoutMessage() does not exist in DB.");
			}
		}		
	}
	
	
	/**
	 * 	Return true if account is currently logged in, false otherwise.
	 */
	public boolean isUserCurrentlyLoggedin(String userName, String namespace)
	{	
		User user = UserFactory.getUser(userName + '@' + namespace);
		
		if (user != null)
		{
			return isUserCurrentlyLoggedin(user);
		}
		else
		{
			return false;
		}	
		
	}

	public boolean isUserCurrentlyLoggedin(String userFullName) {
		User user = UserFactory.getUser(userFullName);
		return user!=null && isUserCurrentlyLoggedin(user);
	}	

	/**
	 * True as soon as any webapp holds at least one session for the user's object id.
	 */
	public boolean isUserCurrentlyLoggedin(User user){
		String userID = Long.toString(user.getObjectID());	
		@SuppressWarnings({"UseOfObsoleteCollectionType"}) List<String> allWebApps = UserServiceManager.getInstance().getAllWebApps();	
		for (String webApp : allWebApps) {
			@SuppressWarnings({"UseOfObsoleteCollectionType"}) List<IdcUserSession> userSessions = getAllUserSessions(webApp, userID);
			if (userSessions != null && userSessions.size() > 0) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * 	Get the logged in users, rather than a set of (non-unique) sessions.
     *	@return a collection of User objects, or an empty set if no users are currently logged in.
     *	Thrown exceptions are swallowed.
     */
	@SuppressWarnings({"UseOfObsoleteCollectionType"})
	public Collection<User> getAllLoggedInUsers()
	{
	    // Collected into a HashSet so a user found in several webapps is added once when the User
	    // objects compare equal.
	    Collection<User> loggedInUsers = new HashSet<>();
	    
	    try
	    {
            List<String> allWebApps = UserServiceManager.getInstance().getAllWebApps();
			for (String webApp : allWebApps) {
				List<User> users = getAllUsers(webApp);
				if (users != null) {
					loggedInUsers.addAll(users);
				}
			}
	    }
	    catch(Exception e)
	    {
            log.error("UserServiceManager.getAllLoggedInUsers.ERROR : Exception while getting all logged in users.", e);
	    }
	    
	    return loggedInUsers;
	}

	/**
	 * Reads the per-organization counter kept by incrementLoggedInUsersOrgCount; a null name gives
	 * false without querying the container.
	 */
	public boolean hasLoggedInUsers(String orgName) {
		return (orgName != null) && (_loggedInUsersOrgContainer.getCount(orgName) > 0);
	}

	public boolean hasLoggedInCDUsers(String orgName) {
		return (orgName != null) && (_loggedInCDUsersOrgContainer.getCount(orgName) > 0);
	}
	
	/**
	 * Both containers receive every change, so each counts the same logins in its own way.
	 */
	public void incrementLoggedInUsersOrgCount(User user, String webApp) {
		_loggedInUsersOrgContainer.incCount(user, webApp);
		_loggedInCDUsersOrgContainer.incCount(user, webApp);
	}

	public void decrementLoggedInUsersOrgCount(User user, String webApp) {
        _loggedInUsersOrgContainer.decCount(user, webApp);
        _loggedInCDUsersOrgContainer.decCount(user, webApp);
	}
								
	/**
	 * Returns the map given by the container's getInternalMap, keyed by organization.
	 */
	public final Map<String, Map<String, User>> getLoggedInUsersOrgContainerDetails() {
		return _loggedInUsersOrgContainer.getInternalMap();
	}

	public final Map<String, Map<String, User>> getLoggedInCDUsersOrgContainerDetails() {
		return _loggedInCDUsersOrgContainer.getInternalMap();
	}
	
	/**
	 * Handlers can be attached and detached at runtime only on the chief-dealer container.
	 */
	public void subscribeLoggedInCDUsersHandler(String name, UserCounterContainerHandler handler) {
		_loggedInCDUsersOrgContainer.subscribeHandler(name, handler);
	}
	public void unsubscribeLoggedInCDUsersHandler(String name) {
		_loggedInCDUsersOrgContainer.unsubscribeHandler(name);
	} 

    /**
     * Stores one UserInfo per user object id, replacing any earlier entry, so the last login's
     * token wins whatever the webapp.
     */
    public void addUserInfo(User user, String authToken)
    {
		UserInfo userInfo = new UserInfo(authToken);
		authTokenUserCache.put(user.getObjectId(), userInfo);
    }

	public void addUserInfo(User user, String authToken, String apiVersion)
	{
		UserInfo userInfo = new UserInfo(authToken, apiVersion);
		authTokenUserCache.put(user.getObjectId(), userInfo);
	}

	public void addUserInfo(User user, String authToken, String channel, String apiVersion, boolean fixedFormatting)
	{
		UserInfo userInfo = new UserInfo(authToken, channel, apiVersion, fixedFormatting);
		authTokenUserCache.put(user.getObjectId(), userInfo);
	}

    /**
     * After removal, getAuthToken and getUserChannel return null, getApiVersion returns null and
     * isFixedFormatting returns true for this user.
     */
    public void removeAuthToken(User user)
    {
        authTokenUserCache.remove(user.getObjectId());
    }

    public String getAuthToken(User user)
    {
        UserInfo userInfo = authTokenUserCache.get(user.getObjectId());
        if (userInfo != null)
            return userInfo.getAuthToken();
        return null;
    }

    /**
     * Decrypts the token, takes the text before the first '~' as the user key, resolves the user,
     * and returns it only if the cached token equals the given encrypted token exactly.
     */
    public User getLoggedInUserFromAuthToken(String authToken)
    {
        String decryptedValue = CryptC.decryptURLSafeString(authToken);
        // A decrypted value without '~' makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException to the caller.
        String userId = decryptedValue.substring(0, decryptedValue.indexOf(AUTH_TOKEN_SEPARATOR));
        User user = UserFactory.getUser(userId);
		String authTokeOfLoggedinUser = (user == null) ? null : getAuthToken(user);
		if (authTokeOfLoggedinUser != null && authTokeOfLoggedinUser.equals(authToken)) {
			return user;
        }
        return null;
    }

	/**
	 * Resolves the user from the token's prefix without checking the token against the cache, so
	 * any decryptable token naming a user returns that user.
	 */
	public User getSSOUser(String authToken) {
		String decryptedToken = CryptC.decryptURLSafeString(authToken);
		String userId = decryptedToken.substring(0, decryptedToken.indexOf(AUTH_TOKEN_SEPARATOR));

		return UserFactory.getUser(userId);
	}
    
    public String getUserChannel(User user)
    {
        UserInfo userInfo = authTokenUserCache.get(user.getObjectId());
        if (userInfo != null)
            return userInfo.getChannel();
        return null;
    }

	/**
	 * A cached null or blank version such as "  " returns "1.0"; a user with no cache entry
	 * returns null.
	 */
	public String getApiVersion(User user) {
		UserInfo userInfo = authTokenUserCache.get(user.getObjectId());
		if (userInfo != null) {
			return userInfo.getApiVersion() == null || userInfo.getApiVersion().trim().length() == 0 ? DEFAULT_API_VERSION : userInfo.getApiVersion();
		}
		return null;
	}

	/**
	 * True is returned when the user has no cache entry.
	 */
	public boolean isFixedFormatting(User user) {
		UserInfo userInfo = authTokenUserCache.get(user.getObjectId());
		if (userInfo != null) {
			return userInfo.isFixedFormatting();
		}
		return true;
	}

	/**
	 * Returns the cached entry itself, or null when none is stored for the user.
	 */
	public UserInfo getUserInfo(User user) {
		return authTokenUserCache.get(user.getObjectID());
	}
}
