/*
 * Scheduled job that sets to 'P' the status of active users who have gone a configured number of
 * days without logging in, or without any login since they were created. Each run picks one of two
 * paths from a setting: a cursored database query over users, or a per-namespace search for
 * inactive user sessions. Both paths then process each user the same way: skip exempt,
 * default-dealing and stream users, change status, write an audit event, and commit in batches of
 * 20. After each commit the job emails one notice per inactivated user to a single configured
 * address.
 */
package com.galtaren.user;

import com.galtaren.audit.AuditEventC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.rule.SendEmailAction;
import com.galtaren.rule.SendEmailActionC;
import com.galtaren.scheduler.ScheduleFunctorC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcSimpleDateFormat;
import com.galtaren.user.config.UserMBean;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class UserInactivationFunctor extends ScheduleFunctorC
{
	/**
	 * Set once by the static initializer; it stays null if that initializer fails.
	 */
	static private Log log = null;
	private String AUDIT_COMPONENT = "ADMIN_USER";
    private String AUDIT_ACTION = "USERINACTIVATION";
	/**
	 * Static and shared by every instance and run; filled on first use by setReadOnlyClasses and
	 * passed to each unit of work.
	 */
	private static Vector<Class> readOnlyClasses = new Vector<Class>(20);
    private String FXTRADER_PRODUCT = "FXTrader";
    private String DIRECTFX_PRODUCT = "DirectFX";
    private String ADMIN_PRODUCT = "Admin";
    private String DATE_FORMAT = "MM-dd-yyyy";
    /**
     * currentDate is set at the start of each run and read by every notification email of that
     * run, so concurrent runs on one instance would overwrite each other's value.
     */
    private String currentDate = null;    private static ServerMBean serverMBean = null;

    /**
     * Runs once when the class loads; any failure is only printed, which leaves log or serverMBean
     * null.
     */
    static
    {
        init();
    }

	private static void init()
	{
		try
		{
			log = LogFactory.getLog(Class.forName("com.galtaren.user.UserInactivationFunctor"));
	        serverMBean = ConfigurationFactory.getServerMBean();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	* This method does the work of inactivating the user which havent been  active on the system for a specific number
	* of days. 
	*/
	public void execute(WorkflowMessage msg)
	{
	    // With spaces persistence enabled, candidates come from user sessions instead of the user
	    // query below.
	    if(UserFactory.getUserMBean().isSpacesPersistenceEnabled()){
	        executeUsingUserSession(msg);
	        return;
	    }
	    
		long t0 = System.currentTimeMillis();
	    log.warn("UserInactivationFunctor.execute.INFO : Begin execute user inactivation functor.");
		CursoredStream cursor = null;
		int batchSize = 20;
		int num = 0;
		
		// The MM-dd-yyyy date is formatted once per run and reused in every email.
		IdcSimpleDateFormat sdf = new IdcSimpleDateFormat();
		sdf.applyPattern(DATE_FORMAT);
		currentDate = sdf.format(DateTimeFactory.newDate());

		try 
		{
			UserMBean userMBean	= UserFactory.getUserMBean();
			String daysText = userMBean.getUserInactivationDays();
			// A non-numeric setting throws NumberFormatException, which the catch below logs,
			// ending the run before any user is read.
			int userInactivationDays = Integer.parseInt(daysText);
			// A null excluded-users setting gives an empty list here.
			Vector excludeUsers = getExcludedUsers( userMBean.getExcludedUsers());
			String fromAddress = userMBean.getNotificationEmailFromAddr(); 
			String toAddress = userMBean.getNotificationEmailToAddr();
			// Read-only classes are not written back by the unit of work, so organizations,
			// namespaces and the other listed types reached through users are not updated on
			// commit.
			Session aSession = PersistenceFactory.newSession();
			UnitOfWork uow = aSession.acquireUnitOfWork();
    		setReadOnlyClasses();
    		uow.addReadOnlyClasses(getReadOnlyClasses());
    		
    		ExpressionBuilder userEb = new ExpressionBuilder();
			//(( last_login is null) and created_date < getDate() - userInactivationDays) or
			// (last_login is not null and last_login < getDate() - userInactivationDays)
			Expression lastLoginExpr = userEb.get("lastLogin");
			Expression createdDateExpr = userEb.get("createdDateTime");
			// With 90 days configured, the cutoff is today minus 90 days; a never-logged-in user
			// qualifies if created strictly before it, and a logged-in user qualifies if the last
			// login is on or before it.
			Expression notLoggedInExpr = (lastLoginExpr.isNull()).and((createdDateExpr.lessThan(DateTimeFactory.newDate().subtractDays(userInactivationDays))));
			Expression oldLoginExpr = ((lastLoginExpr.notNull()).and(
									lastLoginExpr.lessThanEqual(DateTimeFactory.newDate().subtractDays(userInactivationDays))));
			Expression userExpr = notLoggedInExpr.or(oldLoginExpr);
			
			//AND userid not in (excluded users)
			Expression userExpr1 = excludeUsers.isEmpty() ? null : userEb.get("shortName").notIn(excludeUsers);
			
			//And user status = A - active
        	Expression userExpr2 = userEb.get("status").equal('A');
        	
			// The combined filter is (never logged in and old) or (last login old), further
			// limited by the exclusion list when it is non-empty and by status 'A'.
			userExpr = userExpr.and(userExpr1).and(userExpr2);
        	ReadAllQuery raq = new ReadAllQuery(User.class, userExpr);
			// Rows are fetched 20 at a time, so the whole result set is not loaded at once.
			raq.useCursoredStream(batchSize, batchSize);  
        	cursor = (CursoredStream) aSession.executeQuery(raq);
        	Map<User, Integer> users = new HashMap<User, Integer>();
        	
        	while (!cursor.atEnd())         	
        	{
        		User user = (User) cursor.read();
        		/* Create a user object and check if the default dealing user for the org & exempted from auto inactivation flag. */
        		user = (User) uow.refreshObject(user);
        		if(user != null)
        		{
        			if(!user.isAutoInactivationExempt())
        			{
        				if(!(CounterpartyUtilC.isDefaultDealingUser(user) || CounterpartyUtilC.isStreamUser(user)))
        				{
        					// Changes must be made on the registered working copy; only that
        					// copy's changes are written at commit.
        					user = (User) uow.registerObject(user);
        					// The inactivity start is the last login, or the creation date if
        					// there is none; e.g. a start day of 19000 and a current day of 19120
        					// gives 120 days.
        					int days = (user.getLastLogin() != null) ?	user.getLastLogin().asDays() : DateTimeFactory.newDate(user.getCreatedDate()).asDays();
		        			int daysOfInactivity = DateTimeFactory.newDate().asDays() - days;
		        		    // Moving the status away from 'A' keeps this user out of later runs,
		        		    // since the query only selects status 'A'.
		        		    user.setStatus('P');
	                        User sessionContextUser = IdcUtilC.getSessionContextUser();
	                        if(sessionContextUser != null) {
	                        	// The modifier is recorded only when a session context user
	                        	// exists, and it is registered so it belongs to this unit of work.
	                        	user.setStatusLastModifiedBy((User)uow.registerObject(sessionContextUser));
	                        }
		        		    // The map holds only this batch's inactivated users; it is mailed and
		        		    // cleared after each commit.
		        		    users.put(user, daysOfInactivity);
		        		    // The audit event is registered in the same unit of work, so it is
		        		    // committed together with the status change.
		        		    updateUserInactivationAudit( msg, daysOfInactivity, user, uow);
		        		    log.info((new StringBuilder(200)).append("UIF.execute : User - ").append(user.getFullName())
		        		                    .append(" has been disabled following ").append(daysOfInactivity)
		        		                    .append(" days of inactivity. lastLogin=").append(user.getLastLogin())
		        		                    .append(",createdDate=").append(user.getCreatedDate()).toString());
        				}
        				else
        				{
        					log.info((new StringBuilder(200)).append("UIF.execute : Skipped inactivation due to default user or stream of the org. user=")
		        		                    .append(user.getFullName())
		        		                    .append(",exempt=").append(user.isAutoInactivationExempt())
		        		                    .append(",lastLogin=").append(user.getLastLogin())
		        		                    .append(",defaultUser=").append(user.getOrganization().getDefaultDealingUser()).toString());
        				}
        			}
        			else if (log.isDebugEnabled() )
        			{
        				log.debug((new StringBuilder(200)).append("UIF.execute : User is exempted or last login is null. user=")
		        		                    .append(user.getFullName()).append(",exempt=")
		        		                    .append(user.isAutoInactivationExempt())
		        		                    .append(",lastLogin=").append(user.getLastLogin())
		        		                    .append(",createdDateTime=").append(user.getCreatedDate()).toString());
        			}
	        	}
	        	else
	        	{
	        		log.warn("UIF.execute : User is coming null.");
	        	}
        		// Every row read counts toward the batch, including skipped and null users, so a
        		// commit happens after each 20 rows.
        		if (++num >= batchSize) 
        		{
              		num = 0;
              		// Emails go out only after the commit succeeds; if the commit throws, that
              		// batch is neither saved nor mailed.
              		uow.commit();
              		sendUserInactivationMailForUsers(users, fromAddress, toAddress);
              		users.clear();
              		// Frees the rows already read from the cursor's memory before reading on.
              		cursor.releasePrevious();
              		// A committed unit of work is not reused, so each batch gets a new one, and
              		// the read-only classes must be added again.
              		uow = aSession.acquireUnitOfWork();
        			uow.addReadOnlyClasses(getReadOnlyClasses());
              	}
        	}
        	// Commits the last partial batch; e.g. 45 rows commit at 20 and 40, then here for the
        	// last 5.
        	if (num > 0) 
        	{
          		uow.commit();
          		sendUserInactivationMailForUsers(users, fromAddress, toAddress);
			}
        	cursor.close();
		}
		catch(Exception e)
		{
			// Batches committed before the failure stay committed and mailed; only the current
			// batch is lost.
			log.error("UIF.execute : Error while Inacivating the user",  e);
			if (cursor != null) 
        	{
        		cursor.close();
        	}
		}
        log.info("UIF.execute : Finished executing user inactivation functor. took ms= "+(System.currentTimeMillis()-t0));
	}

    /** 
     * {@inheritDoc}
     */
    public String getDescription()
	{
		return "Functor to inactivate users which have been idle (not logging in the system) for a long time";
	}
	
	/**
	 * Session-based path: gathers inactive sessions from every namespace, then handles each
	 * session's user the same way as the query path, with batches of 20 commits and emails. The
	 * sessions are held in one list, not read through a cursor.
	 */
	public void executeUsingUserSession(WorkflowMessage msg)
    {
        long t0 = System.currentTimeMillis();
        log.warn("UserInactivationFunctor.executeUsingUserSession.INFO : Begin execute user inactivation functor.");

        int batchSize = 20;
        int num = 0;

        IdcSimpleDateFormat sdf = new IdcSimpleDateFormat();
        sdf.applyPattern(DATE_FORMAT);
        currentDate = sdf.format(DateTimeFactory.newDate());

        try {
            UserMBean userMBean = UserFactory.getUserMBean();
            String daysText = userMBean.getUserInactivationDays();
            int userInactivationDays = Integer.parseInt(daysText);
            Vector<String> excludeUsers = getExcludedUsers(userMBean.getExcludedUsers());
            String fromAddress = userMBean.getNotificationEmailFromAddr();
            String toAddress = userMBean.getNotificationEmailToAddr();
            Session aSession = PersistenceFactory.newSession();
            UnitOfWork uow = aSession.acquireUnitOfWork();
            setReadOnlyClasses();
            uow.addReadOnlyClasses(getReadOnlyClasses());

            // The array is sized to the exclusion list, so toArray fills it in place; the same
            // array is reused for every namespace.
            String[] excludedUsers = new String[excludeUsers.size()];
            // Namespaces come from the reference-data cache; the database is read only when the
            // cache has none.
            Map<Long, Entity> namespacesMap = (Map) ReferenceDataCacheC.getInstance().getObjectIdEntityMap().get(NamespaceC.class);
            Collection<Entity> namespaces = (namespacesMap != null) ? namespacesMap.values() : null;
            if(namespaces == null || namespaces.isEmpty()){
                namespaces = aSession.readAllObjects(NamespaceC.class);
                if(namespaces == null){
                    log.warn("executeUsingUserSession. can't find namespaces.");
                    // Returning here leaves nothing changed, and the finishing log line is
                    // skipped.
                    return;
                }
            }
           
            List<UserSession> inactiveSessions = new ArrayList<UserSession>();
            for (Entity namespace : namespaces) {
                String ns = ((NamedEntity)namespace).getShortName();
            	String[] users = excludeUsers.toArray(excludedUsers);
            	
            	List<UserSession> l = 
                        UserSessionQueryService.getInactiveUserSessions(ns, userInactivationDays, users);
                inactiveSessions.addAll(l);
			}
            
            Map<User, Integer> users = new HashMap<User, Integer>();

            for (UserSession userSession : inactiveSessions) {

                /*
                 * Create a user object and check if the default dealing user for the org & exempted from auto inactivation flag.
                 */
                
                User user = (User) ReferenceDataCacheC.getInstance()
                        .getEntityByObjectId(Integer.parseInt(userSession.get_id()), UserC.class);
                user = (User) uow.refreshObject(user);
                if (user != null) {
                    // This continue also skips the batch counter below, so users who are not
                    // active do not count toward the 20.
                    if(user.getStatus() != 'A'){continue;} // unless active do nothing.
                    if (!user.isAutoInactivationExempt()) {
                        if (!(CounterpartyUtilC.isDefaultDealingUser(user) || CounterpartyUtilC.isStreamUser(user))) {
                            user = (User) uow.registerObject(user);
                            int days = (user.getLastLogin() != null) ? user.getLastLogin().asDays() : DateTimeFactory.newDate(
                                    user.getCreatedDate()).asDays();
                            int daysOfInactivity = DateTimeFactory.newDate().asDays() - days;
                            user.setStatus('P');
                            User sessionContextUser = IdcUtilC.getSessionContextUser();
                            if (sessionContextUser != null) {
                                user.setStatusLastModifiedBy((User) uow.registerObject(sessionContextUser));
                            }
                            users.put(user, daysOfInactivity);
                            updateUserInactivationAudit(msg, daysOfInactivity, user, uow);
                            log.info((new StringBuilder(200)).append("UIF.executeUsingUserSession : User - ").append(
                                    user.getFullName()).append(" has been disabled following ").append(daysOfInactivity).append(
                                    " days of inactivity. lastLogin=").append(user.getLastLogin()).append(",createdDate=").append(
                                    user.getCreatedDate()).toString());
                        } else {
                            log
                                    .info((new StringBuilder(200))
                                            .append(
                                                    "UIF.executeUsingUserSession : Skipped inactivation due to default user or stream of the org. user=")
                                            .append(user.getFullName()).append(",exempt=").append(
                                                    user.isAutoInactivationExempt()).append(",lastLogin=").append(
                                                    user.getLastLogin()).append(",defaultUser=").append(
                                                    user.getOrganization().getDefaultDealingUser()).toString());
                        }
                    } else if (log.isDebugEnabled()) {
                        log.debug((new StringBuilder(200)).append(
                                "UIF.executeUsingUserSession : User is exempted or last login is null. user=").append(
                                user.getFullName()).append(",exempt=").append(user.isAutoInactivationExempt()).append(",lastLogin=").append(
                                user.getLastLogin()).append(",createdDateTime=").append(user.getCreatedDate()).toString());
                    }
                } else {
                    log.warn("UIF.executeUsingUserSession : User is null for session=" + userSession);
                }
                // Counts each processed session, including skipped exempt and null users, so a
                // commit happens after 20 of them.
                if (++num >= batchSize) {
                    num = 0;
                    uow.commit();
                    sendUserInactivationMailForUsers(users, fromAddress, toAddress);
                    users.clear();
                    uow = aSession.acquireUnitOfWork();
                    uow.addReadOnlyClasses(getReadOnlyClasses());
                }
            }
            if (num > 0) {
                uow.commit();
                sendUserInactivationMailForUsers(users, fromAddress, toAddress);
            }

        } catch (Exception e) {
            // No cursor needs closing on this path; earlier committed batches stay committed.
            log.error("UIF.execute : Error while Inacivating the user", e);

        }
        log.info("UIF.execute : Finished executing user inactivation functor. took ms= " +(System.currentTimeMillis() - t0));
    }

	private void sendUserInactivationMailForUsers(Map<User, Integer> users, String fromAddress, String toAddress) 
	{
		
		// Sends one email for each user in the batch, with that user's own inactivity days.
		for (Map.Entry entry : users.entrySet()) 
		{
			int daysOfInactivity = ((Integer) entry.getValue()).intValue();
			sendUserInacivationMail(daysOfInactivity, (User) entry.getKey(), fromAddress, toAddress);
		}
	}

	/**
	 * The subject and body are read from settings on every call, and both must be non-null. The
	 * notice goes to the single configured address, not to the user. Per-user values reach the
	 * email as custom fields under the keys defined at the end of the class.
	 */
	private void sendUserInacivationMail(int days, User user, String fromAddress, String toAddress)
	{
		try
		{
			String subject = UserFactory.getUserMBean().getUserInactivationEmailSubject();
			String bodyStr = UserFactory.getUserMBean().getUserInactivationEmailContent();
			String productName = getProductFromUser(user);
			String orgName = user.getNamespace().getShortName();
			if (subject != null && bodyStr != null)
	        {
				SendEmailAction emailAction = new SendEmailActionC();
	    		List<String> toEmailAddress = new ArrayList<String>();
	    		toEmailAddress.add(toAddress);
	    		emailAction.setTos(toEmailAddress);
	    		emailAction.setFrom(fromAddress);
	            emailAction.setSubject(subject);
	            emailAction.setBody(bodyStr);
	            emailAction.putCustomField(HOSTNAME, serverMBean.getHostName());
	            emailAction.putCustomField(ENVIRONMENT, serverMBean.getEnvironment());
	            emailAction.putCustomField(ORGANIZATION, orgName);
	            emailAction.putCustomField(PRODUCT_NAME, productName);
	            emailAction.putCustomField(USER_NAME, user.getShortName());
	            emailAction.putCustomField(CURRENT_DATE, currentDate);
	            emailAction.putCustomField(INACTIVATION_DAYS, days);
	            emailAction.execute(null);
	        }
	        else
	        {
	        	log.info("UIF.sendUserInacivationMail : No subject or email address is defined for user " + user.getShortName());
	        }
		}
		catch(Exception e)
		{
			log.warn("UIF.sendUserInactivationMail : Error in sending email to " + toAddress + "for user " + user.getShortName() + " . ");
		}
	}

	/**
	 * The acting user is the object carried by the message and must be a User. The inactivated
	 * user and its organization are stored as entities and, by short name, as string arguments 1
	 * to 4; arguments 3 and 4 repeat 1 and 2. The day count goes in argument 6 as a string.
	 */
	private void updateUserInactivationAudit(WorkflowMessage msg, int days, User user, UnitOfWork uow) 
	{
		AuditEventC audit = new AuditEventC();
	    audit = (AuditEventC) uow.registerObject(audit);
        audit.setComponent(AUDIT_COMPONENT);
        audit.setAction(AUDIT_ACTION);
		User user1 = (User) msg.getObject();
		// Refreshing reloads the acting user from the database before it is linked to the audit
		// event.
		user1 = (User) uow.refreshObject(user1);
        audit.setUser(user1);
        audit.setOrganization(user1.getOrganization());
        audit.setEntity1(user);
        audit.setEntity2(user.getOrganization());
        audit.setNamespace(user.getNamespace());
    	audit.setStringArg1(user.getShortName());
        audit.setStringArg2(user.getOrganization().getShortName());
    	audit.setStringArg3(user.getShortName());
        audit.setStringArg4(user.getOrganization().getShortName());
    	audit.setStringArg5(user.getClass().getName());
    	audit.setStringArg6(Integer.toString(days));
	}

	private static Vector getReadOnlyClasses()
	{
		return readOnlyClasses;
	}

	private static void setReadOnlyClasses()
	{
		// the list is shared across runs, so fill it only once
		if (!readOnlyClasses.isEmpty())
		{
			return;
		}
		// Six types are added: organization, namespace, display preference (class and interface),
		// namespace group and user custom field.
		readOnlyClasses.add(OrganizationC.class);
		readOnlyClasses.add(NamespaceC.class);
		readOnlyClasses.add(DisplayPreferenceC.class);
		readOnlyClasses.add(DisplayPreference.class); 
		readOnlyClasses.add(NamespaceGroupC.class);
		readOnlyClasses.add(UserCustomFieldC.class);
	}

    /**
     * Finds out the product name from User's DirectFX_Role
     * @param user the user whose role is checked
     * @return the product name
     */
    private String getProductFromUser(User user)
	{
		if (user.containsCustomFieldKey("DirectFX_Role") && user.getCustomFieldValue("DirectFX_Role") != null)
		{
			String roleName = 
			((UserPermissionClassificationC)user.getCustomFieldValue("DirectFX_Role")).getShortName(); 
			if (roleName != null) 
			{
				if (roleName.equalsIgnoreCase("Trader"))
				{
					return FXTRADER_PRODUCT;
				}
				else if (roleName.indexOf("Admin") < 0 && roleName.indexOf("ADMIN") < 0)
				{
					return DIRECTFX_PRODUCT;
				}
				else
				{
					return ADMIN_PRODUCT;
				}
			}
			else
			{
				return DIRECTFX_PRODUCT;
			}
		}
		else
		{
				return DIRECTFX_PRODUCT;
		}
	}

	private Vector<String> getExcludedUsers(String s)
	{
	    Vector<String> exUsers = new Vector<String>(3);
		if(s != null)
		{
			// The first hasMoreTokens uses whitespace delimiters, and nextToken(",") then switches
			// the delimiter to comma for the rest, so "u1,u2" gives ["u1", "u2"].
			StringTokenizer defaultLegalEntities = new StringTokenizer(s);
			while(defaultLegalEntities.hasMoreTokens())
			{
			    exUsers.add(defaultLegalEntities.nextToken(","));
			}
		}
		else
		{
			// A null setting returns an empty Vector.
			return exUsers;
		}
		return exUsers;
	}
	
	/**
	 * These are the custom-field keys that carry per-user values into each notification email.
	 */
	private static final String HOSTNAME = "hostName";
    private static final String ENVIRONMENT = "environment";
    private static final String ORGANIZATION = "organization";
    private static final String PRODUCT_NAME = "productName";
    private static final String USER_NAME = "userName";
    private static final String CURRENT_DATE = "currentDate";
    private static final String INACTIVATION_DAYS = "days";
}
