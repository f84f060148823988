/*
 * Applies administrative changes to price streams through the persistence layer: creating streams
 * under an organization's broker function, deleting them, and updating one attribute at a time.
 * Most mutating methods follow the same sequence. They reject invalid input, or return early when
 * the value is unchanged. They then start a transaction from the TransactionService obtained via
 * AdminFactory and edit the object returned by getRegisteredObject. Finally they send a remote
 * notification, record the change through PriceMakingChangeLogger and commit. Any Exception inside
 * that block is logged and the transaction released instead of committed, so callers learn of
 * failure only through a null or false result from the add and remove methods. getUsers and the
 * private helpers support the user setter and the scheduling and product paths.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.model.StreamSchedule;
import com.galtaren.broker.notify.Action;
import com.galtaren.broker.notify.NotificationFactory;
import com.galtaren.broker.notify.NotificationObserver;
import com.galtaren.broker.util.ObjectToStringTranslator;
import com.galtaren.broker.util.PriceMakingChangeLogger;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.transport.multicast.MulticastAddress;
import com.galtaren.transport.multicast.MulticastDao;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserPermissionClassification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The concrete stream service for persistence.
 */
public class StreamServiceC implements StreamService
{

	/**
	 * Logging framework.
	 */
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Builds a new list holding only the organization's users whose role passes isValid, in the
	 * iteration order of org.getUsers(). The organization's own collection is not changed here.
	 * The list is presized to the full user count because at most that many can pass. setUser
	 * treats this list as the set of users a stream may be assigned to.
	 */
	@Override
	public Collection<User> getUsers(Organization org) 
	{
		Collection<User> allUsers = org.getUsers();
		List<User> validUsers = new ArrayList<User>(allUsers.size());
		for (User user : allUsers)
		{
			if (isValid(user))
			{
				validUsers.add(user);
			}
		}
		return validUsers;
	}

	
	/**
	 * Accepts a user only when the "DirectFX_Role" custom field holds a
	 * UserPermissionClassification whose short name is exactly "LPUser" or "MARKETMAKER".
	 * String.equals makes the match case-sensitive, so "LPUser" passes and "lpuser" fails. A user
	 * with no value in that field fails through the null branch.
	 */
	private boolean isValid(User user) 
	{
		UserPermissionClassification permission 
			= (UserPermissionClassification)user.getCustomFieldValue("DirectFX_Role");
		
		if (permission == null)
		{
			return false;
		}
		else
		{
			String permissionName = permission.getShortName();
			return "LPUser".equals(permissionName) || "MARKETMAKER".equals(permissionName);
		}
	}

	/**
	 * Ensures the organization has a broker function, creating one through OrganizationService
	 * when getOrganizationFunction returns null. It then delegates to addStream(function, name)
	 * inside a transaction of its own. A blank or null name is rejected before any transaction
	 * starts.
	 */
	@Override
	public Stream addStream(Organization org, String name) 
	{
		// The message is built only when debug logging is enabled, so ordinary calls do no string
		// work; every method here repeats this guard.
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addStream ");
			s.append("{ org = ").append(org);
			s.append(", name = ").append(name);
			s.append('}');
			log.debug(s.toString());
		}

		// trim() makes a name consisting only of spaces, such as "   ", count as missing, so it
		// throws just as null does. This happens before start(), so there is no transaction to
		// release.
		if (name == null || name.trim().length() == 0)
		{
			throw new IdcNullArgumentException(String.class);
		}

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		Stream stream = null;
		try
		{
			OrganizationService orgService = AdminFactory.getInstance().getOrganizationService();
			BrokerOrganizationFunction function = orgService.getOrganizationFunction(org);
			if (function == null)
			{
				// A newly created function is made after this method's transaction has started,
				// and the commit below is reached only once a stream has also been created.
				function = orgService.addOrganizationFunction(org);
			}
			
			stream = addStream(function, name);
			if (stream == null)
			{
				// addStream(function, name) catches its own failures and returns null, so this
				// throw is how that failure reaches the catch block below and causes this
				// transaction to be released.
				throw new Exception("Failed to create Stream " + name);
			}
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addStream ");
			s.append("{ org = ").append(org);
			s.append(", name = ").append(name);
			s.append('}');
			log.error(s.toString(), e);
			// release is the failure counterpart of commit. For the transaction started above,
			// exactly one of the two runs, depending on whether the try block completed.
			txService.release(tx);
			stream = null;
		}
		return stream;
	}

	/**
	 * Creates a new stream via ModelFactory, names its registered object and adds that object to
	 * the registered function's stream list. When the function's organization has a multicast
	 * group, an address must also be allocated for the stream or the whole creation is abandoned.
	 * On success a remote add notification is sent and the transaction committed. The method
	 * returns the object from newStream, not the registered one, and returns null on any
	 * Exception.
	 */
	@Override
	public Stream addStream(BrokerOrganizationFunction function, String name) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addStream ");
			s.append("{ function = ").append(function);
			s.append(", name = ").append(name);
			s.append('}');
			log.debug(s.toString());
		}

		// Same blank-name rule as the organization overload, checked again here because this
		// public overload does not rely on a caller's check.
		if (name == null || name.trim().length() == 0)
		{
			throw new IdcNullArgumentException(String.class);
		}

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		Stream cacheStream = null;
		try
		{
			cacheStream = ModelFactory.getInstance().newStream();
			// The name is set on the object getRegisteredObject returns, which is also the object
			// added to the function and passed to notifyAdd. cacheStream is kept only as the
			// return value.
			Stream cloneStream = (Stream) cacheStream.getRegisteredObject();
			cloneStream.setShortName(name);
												
			// The function is swapped for its registered object before its stream collection is
			// changed, so both edits in this step are made on registered objects.
			function = (BrokerOrganizationFunction) function.getRegisteredObject();
			Collection<Stream> streams = function.getStreams();
			streams.add(cloneStream);
			
			//Creating a Stream Multicast Address
			if(function.getOrganization().getMulticastGroup() != null)
			{
				// addr stays null if creation throws. That exception is only logged, so the null
				// check below turns both a thrown error and a null result from MulticastDao into a
				// single failure path.
				MulticastAddress addr = null;
				try 
				{
					// The address is created in the unit of work of the session's current
					// transaction, taken from IdcSessionManager rather than from the tx variable
					// held here.
					addr = MulticastDao.createMulticastAddress(function.getOrganization().getMulticastGroup(), cloneStream, IdcSessionManager.getInstance().getTransaction().getUOW());
				} 
				catch (Exception e) 
				{
					log.error("StreamServiceC.addStream(function,name) : Exception while creating stream's multicast address - exception: ",e);
				}
				if(null == addr) {
					// Throwing here happens after the stream was already added to the function's
					// list. The outer catch then releases the transaction instead of committing
					// it, and the method returns null.
					throw new Exception("Failed to create Stream since no Multicast Address available for the created stream ...");	
				}
			}//end Multicast Address creation
			
			
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// The notification comes before commit and inside the try, so a failure while
			// notifying also prevents the commit.
			remote.notifyAdd(cloneStream);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addStream ");
			s.append("{ function = ").append(function);
			s.append(", name = ").append(name);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
			// Clearing cacheStream makes the method report failure as null, which is the signal
			// the organization overload checks for.
			cacheStream = null;
		}
		return cacheStream;
	}

	
	/**
	 * Attaches an already built stream to the function instead of creating one. The stream's short
	 * name must be non-blank, and its registered object is added to the registered function's
	 * streams. A multicast address is allocated when the organization has a group, then a remote
	 * add is sent and the addition is recorded with PriceMakingChangeLogger. The argument itself
	 * is returned on success, and null is returned on any failure inside the transaction.
	 */
	@Override
	public Stream addStream(BrokerOrganizationFunction function, Stream stream)
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addStream ");
			s.append("{ function = ").append(function);
			s.append(", stream = ").append(stream);
			s.append('}');
			log.debug(s.toString());
		}

		// The name checked is the stream's own short name; a blank one such as "  " is rejected
		// before the transaction starts.
		if (stream.getShortName() == null || stream.getShortName().trim().length() == 0)
		{
			throw new IdcNullArgumentException(String.class);
		}

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			Stream cloneStream = (Stream) stream.getRegisteredObject();
												
			function = (BrokerOrganizationFunction) function.getRegisteredObject();
			Collection<Stream> streams = function.getStreams();
			streams.add(cloneStream);
			
			//Creating a Stream Multicast Address
			if(function.getOrganization().getMulticastGroup() != null)
			{
				MulticastAddress addr = null;
				try 
				{
					addr = MulticastDao.createMulticastAddress(function.getOrganization().getMulticastGroup(), cloneStream, IdcSessionManager.getInstance().getTransaction().getUOW());
				} 
				catch (Exception e) 
				{
					log.error("StreamServiceC.addStream(function,stream) : Exception while creating stream's multicast address - exception: ",e);
				}
				if(null == addr) {
					throw new Exception("Failed to create Stream since no Multicast Address available for the created stream ...");
				}
			}//end Multicast Address creation
			
			
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyAdd(cloneStream);
			
			Action sAction = Action.STREAM;  
    		// The change is logged with code "A", no old value and the stream's short name as the
    		// new value. logChange receives the organization here, while the setters below pass
    		// the stream.
    		PriceMakingChangeLogger.logChange("A", function.getOrganization(), sAction, null,stream.getShortName());
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addStream ");
			s.append("{ function = ").append(function);
			s.append(", stream = ").append(stream);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
			// Setting the local to null makes the method return null, telling the caller the
			// stream was not attached.
			stream = null;
		}
		return stream;
	}

	
	

	/**
	 * Deletes a stream and everything attached to it in one transaction. It releases the stream's
	 * multicast address and detaches the stream from its broker function, clearing the function's
	 * default stream if it was this one. It then removes each product through ProductService,
	 * deletes the stream in the unit of work, notifies remote listeners and logs the change. The
	 * result is that of removing the stream from the function's collection, so false can mean
	 * either that the stream was absent from that collection or that an Exception caused a
	 * release.
	 */
	@Override
	public boolean removeStream(Stream stream) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeStream ");
			s.append("{ stream = ").append(stream);
			s.append('}');
			log.debug(s.toString());
		}

		boolean isRemoved = false;
		if (stream == null)
		{
			throw new IdcNullArgumentException(Stream.class);
		}

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try
		{			
			// The unit of work comes from the transaction just started; the deleteObject call
			// below is issued on it.
			UnitOfWork uow = txService.get().getUOW();
		
			//Removing a Stream Multicast Address
			try 
			{
                if (stream != null) 
                {
                	if (stream.getMulticastAddress() != null) 
                	{
                		MulticastAddress mcastAddr = stream.getMulticastAddress();
                		// The registered address object, not the stream's own reference, is
                		// edited. Its status is set to 'P' and its link back to the stream is
                		// cleared, leaving the address record itself in place.
                		mcastAddr = (MulticastAddress) mcastAddr.getRegisteredObject();
                		mcastAddr.setStatus('P');
                		mcastAddr.setStream(null);
                	}
                	else {
                		log.info(" StreamServiceC.removeStream(stream) No multicast address found associated with Stream");	
                	}
                }
			} 
			catch (Exception e) 
			{
				// A failure while releasing the address is only logged; the removal continues and
				// can still commit.
				log.error("StreamServiceC.removeStream(stream) : Exception while removing stream's multicast address - exception: ",e);
			}

	        
			
			// The stream is replaced by its registered object only here, after the address step
			// used the argument. From this point the collection removal, product cleanup and
			// delete all act on the registered object.
			stream = (Stream) stream.getRegisteredObject();
			BrokerOrganizationFunction function = stream.getBrokerOrganizationFunction();
			function = (BrokerOrganizationFunction) function.getRegisteredObject();
			Collection<Stream> streams = function.getStreams();
			// isRemoved is whatever Collection.remove reports. The steps below run whether it is
			// true or false, so a stream missing from the list is still deleted.
			isRemoved = streams.remove(stream);

			Stream defaultStream = function.getDefaultStream();
			// When isSameAs matches, the function's default is cleared, so the function does not
			// keep pointing at a stream being deleted.
			if (defaultStream != null && defaultStream.isSameAs(stream))
			{
				function.setDefaultStream(null);
			}

			ProductService productService = AdminFactory.getInstance().getProductService();
			// Each product of the stream is removed through ProductService within this same
			// transaction, before the stream itself is deleted.
			for (Product product : stream.getProducts())
			{
				productService.removeProduct(product);
			}

			// The delete is issued only after the stream has been detached from its function and
			// its products removed.
			uow.deleteObject(stream);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// Removal is notified by class and object id rather than by passing the stream object.
			remote.notifyRemove(stream.getClass(), stream.getObjectId());
			 
			Action sAction = Action.STREAM;  
    		// The change record carries the old short name and a null new value, the reverse of
    		// the add records, which carry only a new value.
    		PriceMakingChangeLogger.logChange("R", function.getOrganization(), sAction, stream.getShortName(),null);
			txService.commit(tx);
		}
		catch (Exception e)
		{
			log.error(this + ".removeStream: " + stream, e);
			txService.release(tx);
			// Any failure after the collection removal would otherwise leave isRemoved true, so it
			// is reset to report that nothing was committed.
			isRemoved = false;
		}
		return isRemoved;
	}

	/**
	 * Changes the stream's status character. The comparison with the current value uses the passed
	 * object before any transaction, so passing the status the stream already has returns at once,
	 * with no transaction, notification or change log.
	 */
	@Override
	public void setStatus(Stream stream, char status) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStatus ");
			s.append("{ stream = ").append(stream);
			s.append(", old status = ").append(stream.getStatus());
			s.append(", new status = ").append(status);
			s.append('}');
			log.debug(s.toString());
		}

		if (status == stream.getStatus())
		{
			return;
		}
		
		// Old and new values are rendered as strings before registration, from the passed object,
		// so the log records the status as it was before setStatus runs on the registered object.
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getStatus());
		String newValue = ObjectToStringTranslator.defaultTranslator(status);
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			// As in every setter, the update is applied to the registered object inside the
			// transaction rather than directly to the caller's object.
			stream = (Stream) stream.getRegisteredObject();
			stream.setStatus(status);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// notifyUpdate runs before commit, so a failure in it sends control to the catch and
			// the change is released rather than saved.
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_STATUS;  
    		// The change is recorded with code "U" and an Action naming the attribute. The setters
    		// that follow differ mainly in that Action, the setter they call and their input
    		// checks.
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStatus ");
			s.append("{ stream = ").append(stream);
			s.append(", status = ").append(status);
			s.append('}');
			log.error(s.toString(), e);
			// Setters only log failures and return normally; the caller is not told that the
			// update was released.
			txService.release(tx);
		}
	}

	
	/**
	 * Toggles whether the stream is enabled, following the same steps as setStatus. An unchanged
	 * flag returns before a transaction starts; a change is made on the registered stream,
	 * notified, and logged under STREAM_ENABLED.
	 */
	@Override
	public void setStreamEnabled(Stream stream, boolean isEnabled) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStreamStatus ");
			s.append("{ stream = ").append(stream);
			s.append(", old isEnabled = ").append(stream.isStreamEnabled());
			s.append(", new isEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}

		if (isEnabled == stream.isStreamEnabled())
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.isStreamEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
				
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setStreamEnabled(isEnabled);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_ENABLED;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStreamEnabled ");
			s.append("{ stream = ").append(stream);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * Replaces the stream's description. Null is allowed as a new value, and both old and new
	 * values are logged as given rather than through ObjectToStringTranslator.
	 */
	@Override
	public void setDescription(Stream stream, String description) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setDescription ");
			s.append("{ stream = ").append(stream);
			s.append(", old description = ").append(stream.getDescription());
			s.append(", new description = ").append(description);
			s.append('}');
			log.debug(s.toString());
		}
		// A null current description is compared safely; a null new value counts as a change
		// unless the current description is also null.
		if (stream.getDescription() == null ? description == null : stream.getDescription().equals(description))
		{
			return;
		}
		
		String oldValue = stream.getDescription();
		String newValue = description;
		

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setDescription(description);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_DESCRIPTION;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setDescription ");
			s.append("{ stream = ").append(stream);
			s.append(", description = ").append(description);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	
	/**
	 * Assigns the user for the stream, but only one of the users that getUsers returns for the
	 * stream's organization. Anyone else raises IdcIllegalArgumentException before a transaction
	 * is opened. Assigning the current user again returns without changes.
	 */
	@Override
	public void setUser(Stream stream, User user) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setUser ");
			s.append("{ stream = ").append(stream);
			s.append(", old user = ").append(stream.getUser());
			s.append(", new user = ").append(user);
			s.append('}');
			log.debug(s.toString());
		}
		
		// The organization is found through the stream's broker function; getOrganization decides
		// which object that function is read from.
		Organization org = getOrganization(stream);
		boolean validUser = false;
		Collection<User> users = getUsers(org);
		for (User user1 : users)
		{
			// Membership is checked with isSameAs against each valid user, and the first match
			// ends the search.
			if (user1.isSameAs(user))
			{
				validUser = true;
				break;
			}
		}
		if (!validUser)
		{
			throw new IdcIllegalArgumentException("Invalid user " + user + " for stream " + stream);
		}

		if (user.isSameAs(stream.getUser()))
		{
			return;
		}		
		// When the stream has no user yet, the old value is recorded as the literal "Null".
		String oldValue = ((stream.getUser() == null) ? "Null" : stream.getUser().getShortName());
		String newValue = user.getShortName();
				
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			// The user is also swapped for its registered object, so both ends of the new link are
			// registered objects.
			user = (User) user.getRegisteredObject();
			stream.setUser(user);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_USER;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setUser ");
			s.append("{ stream = ").append(stream);
			s.append(", user = ").append(user);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

		/**
		 * Resolves the stream's organization through its broker function. It reads the function
		 * from the registered object when getRegisteredObject returns one, and from the stream
		 * itself when that call returns null. setUser calls this before starting its own
		 * transaction.
		 */
		private Organization getOrganization(Stream stream) 
		{
		Stream streamClone = (Stream) stream.getRegisteredObject();
		BrokerOrganizationFunction function;
		if (streamClone == null)
		{
			function = stream.getBrokerOrganizationFunction();
		}
		else
		{
			function = streamClone.getBrokerOrganizationFunction();
		}
		Organization org = function.getOrganization();
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".getOrganization ");
			s.append("{ stream = ").append(stream);
			s.append(", streamClone = ").append(streamClone);
			s.append(", function = ").append(function);
			s.append(", org = ").append(org);
			s.append('}');
			log.debug(s.toString());
		}
		return org;
	}

	/**
	 * Same pattern for the spread-preserved flag: unchanged input returns early; otherwise the
	 * registered stream is updated, notified and logged as STREAM_SPREAD_PRESERVED.
	 */
	@Override
	public void setSpreadPreserved(Stream stream, boolean spreadPreserved) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setSpreadPreserved ");
			s.append("{ stream = ").append(stream);
			s.append(", old spreadPreserved = ").append(stream.isSpreadPreserved());
			s.append(", new spreadPreserved = ").append(spreadPreserved);
			s.append('}');
			log.debug(s.toString());
		}

		if (spreadPreserved == stream.isSpreadPreserved())
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.isSpreadPreserved());
		String newValue = ObjectToStringTranslator.defaultTranslator(spreadPreserved);
				
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setSpreadPreserved(spreadPreserved);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_SPREAD_PRESERVED;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setSpreadPreserved ");
			s.append("{ stream = ").append(stream);
			s.append(", spreadPreserved = ").append(spreadPreserved);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * Same pattern for the price-fixed flag, with the change recorded under STREAM_PRICE_FIXED; no
	 * products are refreshed for this flag.
	 */
	@Override
	public void setPriceFixed(Stream stream, boolean priceFixed) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setPriceFixed ");
			s.append("{ stream = ").append(stream);
			s.append(", old priceFixed = ").append(stream.isPriceFixed());
			s.append(", new priceFixed = ").append(priceFixed);
			s.append('}');
			log.debug(s.toString());
		}

		if (priceFixed == stream.isPriceFixed())
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.isPriceFixed());
		String newValue = ObjectToStringTranslator.defaultTranslator(priceFixed);
				
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setPriceFixed(priceFixed);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_PRICE_FIXED;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setPriceFixed ");
			s.append("{ stream = ").append(stream);
			s.append(", priceFixed = ").append(priceFixed);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * Same pattern for the instant-response flag, logged under STREAM_INSTANT_RESPONSE; an
	 * unchanged value never opens a transaction.
	 */
	@Override
	public void setInstantResponse(Stream stream, boolean instantResponse) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setInstantResponse ");
			s.append("{ stream = ").append(stream);
			s.append(", old instantResponse = ").append(stream.isInstantResponse());
			s.append(", new instantResponse = ").append(instantResponse);
			s.append('}');
			log.debug(s.toString());
		}

		if (instantResponse == stream.isInstantResponse())
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.isInstantResponse());
		String newValue = ObjectToStringTranslator.defaultTranslator(instantResponse);
		
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setInstantResponse(instantResponse);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_INSTANT_RESPONSE;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setInstantResponse ");
			s.append("{ stream = ").append(stream);
			s.append(", instantResponse = ").append(instantResponse);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * Renumbers the stream's configurations to consecutive sort orders starting at 0, in the order
	 * getConfigurations yields them. For example, three configurations holding 5, 2 and 9 become
	 * 0, 1 and 2. There is no early return, so a stream whose orders are already consecutive is
	 * still notified and logged.
	 */
	@Override
	public void sortConfigurations(Stream stream) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".sortConfigurations ");
			s.append("{ stream = ").append(stream);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		// The old orders are captured before the loop writes new ones, so the change log can show
		// both.
		String oldValue = ObjectToStringTranslator.translateSortOrders(stream.getConfigurations());

		try
		{
			int i = 0;
						
			for (Configuration configuration: stream.getConfigurations())
			{
				// Each configuration is registered before its order is set, while the loop still
				// iterates the passed stream's collection.
				configuration = (Configuration) configuration.getRegisteredObject();
				// i++ yields the current value before advancing, so the first configuration gets
				// 0, the second 1, and so on.
				configuration.setSortOrder(i++);
			}
			String newValue = ObjectToStringTranslator.translateSortOrders(stream.getConfigurations());
			
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_SORT_ORDER;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue, newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".sortConfigurations ");
			s.append("{ stream = ").append(stream);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
		
	}

	/**
	 * Switches the RFS channel flag. Unlike the plain flag setters, it also refreshes each
	 * configuration's products through updateProducts in the same transaction, so a failure there
	 * releases the flag change as well.
	 */
	@Override
	public void setRFSEnabled(Stream stream, boolean rfsEnabled) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRFSEnabled ");
			s.append("{ stream = ").append(stream);
			s.append(", old rfsEnabled = ").append(stream.isRFSEnabled());
			s.append(", new rfsEnabled = ").append(rfsEnabled);
			s.append('}');
			log.debug(s.toString());
		}

		if (rfsEnabled == stream.isRFSEnabled())
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.isRFSEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(rfsEnabled);		
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setRFSEnabled(rfsEnabled);

			// Products are refreshed only after the new flag has been set on the registered
			// stream, and before the notification goes out.
			updateProducts(stream);
			
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_RFS_CHANNEL;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRFSEnabled ");
			s.append("{ stream = ").append(stream);
			s.append(", rfsEnabled = ").append(rfsEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * Mirror of setRFSEnabled for the ESP channel flag, including the product refresh through
	 * updateProducts and the release of both on failure.
	 */
	@Override
	public void setESPEnabled(Stream stream, boolean espEnabled) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setESPEnabled ");
			s.append("{ stream = ").append(stream);
			s.append(", old espEnabled = ").append(stream.isESPEnabled());
			s.append(", new espEnabled = ").append(espEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
		if (espEnabled == stream.isESPEnabled())
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.isESPEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(espEnabled);
		
		
				
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setESPEnabled(espEnabled);

			updateProducts(stream);
			
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_ESP_CHANNEL;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setESPEnabled ");
			s.append("{ stream = ").append(stream);
			s.append(", espEnabled = ").append(espEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	
	/**
	 * Calls ProductService.setProducts with false for every configuration of the given stream; a
	 * stream without configurations leads to no calls. setRFSEnabled and setESPEnabled pass the
	 * registered stream. This method opens no transaction of its own and runs inside the caller's.
	 */
	private void updateProducts(Stream stream) 
	{
		ProductService productService = AdminFactory.getInstance().getProductService();
		for (Configuration config: stream.getConfigurations())
		{
			productService.setProducts(config, false);
		}		
	}

	/**
	 * Negative expiries are rejected with IdcIllegalArgumentException, while zero is accepted. The
	 * range check comes before the unchanged check, so a negative value throws even if the stream
	 * already holds it.
	 */
	@Override
	public void setRequestExpiry(Stream stream, long requestExpiry) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRequestExpiry ");
			s.append("{ stream = ").append(stream);
			s.append(", old requestExpiry = ").append(stream.getRequestExpiry());
			s.append(", new requestExpiry = ").append(requestExpiry);
			s.append('}');
			log.debug(s.toString());
		}

		if (requestExpiry < 0)
		{
			throw new IdcIllegalArgumentException("Invalid request expiration " + requestExpiry + " for stream " + stream);
		}
		else if (requestExpiry == stream.getRequestExpiry())
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getRequestExpiry());
		String newValue = ObjectToStringTranslator.defaultTranslator(requestExpiry);
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setRequestExpiry(requestExpiry);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_REQUEST_EXPIRY;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRequestExpiry ");
			s.append("{ stream = ").append(stream);
			s.append(", requestExpiry = ").append(requestExpiry);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * Accepts zero or any positive cache size. A negative size throws before a transaction starts;
	 * otherwise the usual unchanged check, registered update, notification and
	 * STREAM_QUOTE_CACHE_SIZE log follow.
	 */
	@Override
	public void setQuoteCacheSize(Stream stream, int quoteCacheSize) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuoteCacheSize ");
			s.append("{ stream = ").append(stream);
			s.append(", old quoteCacheSize = ").append(stream.getQuoteCacheSize());
			s.append(", new quoteCacheSize = ").append(quoteCacheSize);
			s.append('}');
			log.debug(s.toString());
		}
		if (quoteCacheSize < 0)
		{
			throw new IdcIllegalArgumentException("Invalid request expiration " + quoteCacheSize + " for stream " + stream);
		}
		else if (quoteCacheSize == stream.getQuoteCacheSize())
		{
			return;
		}

		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getQuoteCacheSize());
		String newValue = ObjectToStringTranslator.defaultTranslator(quoteCacheSize);
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setQuoteCacheSize(quoteCacheSize);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_QUOTE_CACHE_SIZE;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuoteCacheSize ");
			s.append("{ stream = ").append(stream);
			s.append(", quoteCacheSize = ").append(quoteCacheSize);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}

	/**
	 * Sets the longest tenor the stream allows, logged under STREAM_MAX_TENOR with both tenors
	 * rendered by defaultTranslator.
	 */
	@Override
	public void setMaximumTenor(Stream stream, Tenor maximumTenor) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaximumTenor ");
			s.append("{ stream = ").append(stream);
			s.append(", old maximumTenor = ").append(stream.getMaximumTenor());
			s.append(", new maximumTenor = ").append(maximumTenor);
			s.append('}');
			log.debug(s.toString());
		}

		// Equality is decided by Tenor.compareTo returning 0, and only when a maximum tenor is
		// already set. With no current tenor, the update always proceeds.
		if (stream.getMaximumTenor() != null 
			&& maximumTenor.compareTo(stream.getMaximumTenor()) == 0)
		{
			return;
		}

		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getMaximumTenor());
		String newValue = ObjectToStringTranslator.defaultTranslator(maximumTenor);
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setMaximumTenor(maximumTenor);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_MAX_TENOR;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaximumTenor ");
			s.append("{ stream = ").append(stream);
			s.append(", maximumTenor = ").append(maximumTenor);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * Sets the stream's legal entity. Both values are rendered through translateLegalEntity for
	 * the change log, and the new entity is registered before being linked.
	 */
	@Override
	public void setLegalEntity(Stream stream, LegalEntity legalEntity) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setLegalEntity ");
			s.append("{ stream = ").append(stream);
			s.append(", old setLegalEntity = ").append(stream.getLegalEntity());
			s.append(", new setLegalEntity = ").append(legalEntity);
			s.append('}');
			log.debug(s.toString());
		}

		// The unchanged check uses isSameAs and is skipped when the stream has no legal entity
		// yet, so the first assignment always writes.
		if (stream.getLegalEntity() != null 
			&& legalEntity.isSameAs(stream.getLegalEntity()))
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.translateLegalEntity(stream.getLegalEntity());
		String newValue = ObjectToStringTranslator.translateLegalEntity(legalEntity);
				
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			legalEntity = (LegalEntity) legalEntity.getRegisteredObject();
			stream.setLegalEntity(legalEntity);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_LEGAL_ENTITY;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setLegalEntity ");
			s.append("{ stream = ").append(stream);
			s.append(", LegalEntity = ").append(legalEntity);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * No range check is made here, so any long value, including a negative one, is stored once it
	 * differs from the current interval.
	 */
	@Override
	public void setMarketTimeInForceInterval(Stream stream,
			long marketTimeInForceInterval) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".marketTimeInForceInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", old marketTimeInForceInterval = ").append(stream.getMarketTimeInForceInterval());
			s.append(", new marketTimeInForceInterval = ").append(marketTimeInForceInterval);
			s.append('}');
			log.debug(s.toString());
		}

		if (marketTimeInForceInterval == stream.getMarketTimeInForceInterval())
		{
			return;
		}

		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getMarketTimeInForceInterval());
		String newValue = ObjectToStringTranslator.defaultTranslator(marketTimeInForceInterval);		
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setMarketTimeInForceInterval(marketTimeInForceInterval);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_MARKET_TIME_IN_FORCE_INTERVAL;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setTimeInForceInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", marketTimeInForceInterval = ").append(marketTimeInForceInterval);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}

	/**
	 * Like the market variant, this accepts any long value that differs from the current
	 * time-in-force interval and logs it under STREAM_TIME_IN_FORCE_INTERVAL.
	 */
	@Override
	public void setTimeInForceInterval(Stream stream,
			long timeInForceInterval) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setTimeInForceInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", old TimeInForceInterval = ").append(stream.getTimeInForceInterval());
			s.append(", new TimeInForceInterval = ").append(timeInForceInterval);
			s.append('}');
			log.debug(s.toString());
		}

		if (timeInForceInterval == stream.getTimeInForceInterval())
		{
			return;
		}
		
		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getTimeInForceInterval());
		String newValue = ObjectToStringTranslator.defaultTranslator(timeInForceInterval);
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setTimeInForceInterval(timeInForceInterval);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_TIME_IN_FORCE_INTERVAL;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setTimeInForceInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", timeInForceInterval = ").append(timeInForceInterval);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}

	@Override
	public void setQuotePublicationInterval(Stream stream,
			long quotePublicationInterval) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuotePublicationInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", old quotePublicationInterval = ").append(stream.getQuotePublicationInterval());
			s.append(", new quotePublicationInterval = ").append(quotePublicationInterval);
			s.append('}');
			log.debug(s.toString());
		}

		// The publication interval must be at least 1: 0 throws and 1 is stored. This is stricter
		// than the check-interval setter, which accepts zero.
		if (quotePublicationInterval <= 0)
		{
			throw new IdcIllegalArgumentException("Invalid quote publication interval " + quotePublicationInterval + " for stream " + stream);
		}
		else if (quotePublicationInterval == stream.getQuotePublicationInterval())
		{
			return;
		}

		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getQuotePublicationInterval());
		String newValue = ObjectToStringTranslator.defaultTranslator(quotePublicationInterval);

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setQuotePublicationInterval(quotePublicationInterval);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_QUOTE_PUBLICATION_INTERVAL;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuotePublicationInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", quotePublicationInterval = ").append(quotePublicationInterval);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}

	/**
	 * Sets how often quote publication is checked; zero is accepted and only negative values
	 * throw.
	 */
	@Override
	public void setQuotePublicationCheckInterval(Stream stream,
			long quotePublicationCheckInterval) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuotePublicationCheckInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", old quotePublicationCheckInterval = ").append(stream.getQuotePublicationCheckInterval());
			s.append(", new quotePublicationCheckInterval = ").append(quotePublicationCheckInterval);
			s.append('}');
			log.debug(s.toString());
		}

		if (quotePublicationCheckInterval < 0)
		{
			throw new IdcIllegalArgumentException("Invalid quote publication interval " + quotePublicationCheckInterval + " for stream " + stream);
		}
		else if (quotePublicationCheckInterval == stream.getQuotePublicationCheckInterval())
		{
			return;
		}

		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getQuotePublicationCheckInterval());
		String newValue = ObjectToStringTranslator.defaultTranslator(quotePublicationCheckInterval);
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setQuotePublicationCheckInterval(quotePublicationCheckInterval);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_QUOTE_PUBLICATION_CHECK_INTERVAL;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuotePublicationInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", quotePublicationInterval = ").append(quotePublicationCheckInterval);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}

	/**
	 * RFS counterpart of setQuotePublicationInterval, writing setQuotePublicationIntervalRFS. It
	 * rejects zero and negatives, so the smallest accepted value is 1.
	 */
	@Override
	public void setRFSQuotePublicationInterval(Stream stream,
			long quotePublicationInterval) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRFSQuotePublicationInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", old quotePublicationInterval = ").append(stream.getQuotePublicationIntervalRFS());
			s.append(", new quotePublicationInterval = ").append(quotePublicationInterval);
			s.append('}');
			log.debug(s.toString());
		}

		if (quotePublicationInterval <= 0)
		{
			throw new IdcIllegalArgumentException("Invalid RFS quote publication interval " + quotePublicationInterval + " for stream " + stream);
		}
		else if (quotePublicationInterval == stream.getQuotePublicationIntervalRFS())
		{
			return;
		}

		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getQuotePublicationIntervalRFS());
		String newValue = ObjectToStringTranslator.defaultTranslator(quotePublicationInterval);
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setQuotePublicationIntervalRFS(quotePublicationInterval);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_QUOTE_PUBLICATION_INTERVAL_RFS;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRFSQuotePublicationInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", quotePublicationInterval = ").append(quotePublicationInterval);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}

	/**
	 * RFS counterpart of the check-interval setter: zero is accepted, negatives throw, and the
	 * value is written through setQuotePublicationCheckIntervalRFS.
	 */
	@Override
	public void setRFSQuotePublicationCheckInterval(Stream stream,
			long quotePublicationCheckInterval) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRFSQuotePublicationCheckInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", old quotePublicationCheckInterval = ").append(stream.getQuotePublicationCheckIntervalRFS());
			s.append(", new quotePublicationCheckInterval = ").append(quotePublicationCheckInterval);
			s.append('}');
			log.debug(s.toString());
		}

		if (quotePublicationCheckInterval < 0)
		{
			throw new IdcIllegalArgumentException("Invalid RFS quote publication interval " + quotePublicationCheckInterval + " for stream " + stream);
		}
		else if (quotePublicationCheckInterval == stream.getQuotePublicationCheckIntervalRFS())
		{
			return;
		}

		String oldValue = ObjectToStringTranslator.defaultTranslator(stream.getQuotePublicationCheckIntervalRFS());
		String newValue = ObjectToStringTranslator.defaultTranslator(quotePublicationCheckInterval);
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		try
		{
			stream = (Stream) stream.getRegisteredObject();
			stream.setQuotePublicationCheckIntervalRFS(quotePublicationCheckInterval);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream);
			
			Action sAction = Action.STREAM_QUOTE_PUBLICATION_CHECK_INTERVAL_RFS;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRFSQuotePublicationInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", quotePublicationInterval = ").append(quotePublicationCheckInterval);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}

	/**
	 * Replaces the whole set of schedules with the given collection after registering each
	 * element. There is no unchanged check, so every call notifies and logs. The notification
	 * passes STREAM_SCHEDULERS_MODIFIED, unlike the plain notifyUpdate used by the other setters.
	 */
	@Override
	public void setStreamSchedulers(Stream stream,
			Collection<StreamSchedule> streamSchedulers) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStreamSchedulers ");
			s.append("{ stream = ").append(stream);
			s.append(", old streamSchedulers = ").append(stream.getStreamSchedules());
			s.append(", new streamSchedulers = ").append(streamSchedulers);
			s.append('}');
			log.debug(s.toString());
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();

		// Both descriptions are built from the passed stream's current schedules and the incoming
		// collection, each labelled with the stream's short name.
		String oldValue = ObjectToStringTranslator.translateStreamSchedulers(stream.getStreamSchedules(), stream.getShortName());
		String newValue = ObjectToStringTranslator.translateStreamSchedulers(streamSchedulers, stream.getShortName());
		try
		{
			stream = (Stream) stream.getRegisteredObject();
			
			// reregister the stream schedulers.
			streamSchedulers = register(streamSchedulers);
			// A null collection stays null through register and is handed to setStreamSchedules as
			// is.
			stream.setStreamSchedules(streamSchedulers);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(stream, Action.STREAM_SCHEDULERS_MODIFIED);
			
			Action sAction = Action.STREAM_SCHEDULER;  
    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
			
			txService.commit(tx);
		}
		catch (Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuotePublicationInterval ");
			s.append("{ stream = ").append(stream);
			s.append(", streamSchedulers = ").append(streamSchedulers);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}

	/**
	 * Returns a new list of the registered object of each element, in the collection's iteration
	 * order, or null when given null; an empty collection gives an empty list. The cast to E is
	 * unchecked because getRegisteredObject is called through Entity, so it holds only if that
	 * call returns an object of the element's own type.
	 */
	private <E extends Entity> List<E> register(Collection<E> originals) 
	{
		if (originals == null)
		{
			return null;
		}
		List<E> clones = new ArrayList<E>(originals.size());
		for (Entity entity : originals)
		{
			@SuppressWarnings("unchecked")
			E clone = (E)entity.getRegisteredObject();
			clones.add(clone);
		}
		return clones;
	}

	@Override
	public void setSEFLegalEntity(Stream stream, LegalEntity sefLegalEntity) 
	{
		if (log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setSEFLegalEntity ");
			s.append("{ stream = ").append(stream);
			s.append(", old SEFLegalEntity = ").append(stream.getSEFLegalEntity());
			s.append(", new SEFLegalEntity = ").append(sefLegalEntity);
			s.append('}');
			log.debug(s.toString());
		}
		
		// The update runs whenever either side is null or the two differ by isSameAs, so it is
		// skipped only when both are non-null and the same. Clearing an already empty value
		// therefore still writes, notifies and logs.
		if(stream.getSEFLegalEntity()==null || sefLegalEntity==null || (!stream.getSEFLegalEntity().isSameAs(sefLegalEntity)))
		{
		
				String oldValue = ObjectToStringTranslator.translateLegalEntity(stream.getSEFLegalEntity());
				String newValue = ObjectToStringTranslator.translateLegalEntity(sefLegalEntity);
						
				TransactionService txService = AdminFactory.getInstance().getTransactionService();
				IdcTransaction tx = txService.start();
		
				try
				{
					stream = (Stream) stream.getRegisteredObject();
					// Unlike setLegalEntity, a null entity is allowed. Only a non-null entity is
					// registered, and null passes straight through to clear the field.
					if(sefLegalEntity!=null)
						sefLegalEntity = (LegalEntity) sefLegalEntity.getRegisteredObject();
					stream.setSEFLegalEntity(sefLegalEntity);
		
					NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
					remote.notifyUpdate(stream);
					
					Action sAction = Action.STREAM_SEF_LEGAL_ENTITY;  
		    		PriceMakingChangeLogger.logChange("U", stream, sAction, oldValue,newValue);
					
					txService.commit(tx);
				}
				catch (Exception e)
				{
					StringBuilder s = new StringBuilder(200);
					s.append(this).append(".setSEFLegalEntity ");
					s.append("{ stream = ").append(stream);
					s.append(", SEFLegalEntity = ").append(sefLegalEntity);
					s.append('}');
					log.error(s.toString(), e);
					txService.release(tx);
				}
		}
		
	}

	

	
}
