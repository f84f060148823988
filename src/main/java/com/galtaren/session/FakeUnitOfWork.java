package com.galtaren.session;

import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.eclipse.persistence.config.ReferenceMode;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.partitioning.PartitioningPolicy;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.eclipse.persistence.exceptions.ExceptionHandler;
import org.eclipse.persistence.exceptions.IntegrityChecker;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.exceptions.QueryException;
import org.eclipse.persistence.exceptions.ValidationException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.history.AsOfClause;
import org.eclipse.persistence.internal.databaseaccess.Platform;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.logging.SessionLogEntry;
import org.eclipse.persistence.platform.database.DatabasePlatform;
import org.eclipse.persistence.platform.server.ServerPlatform;
import org.eclipse.persistence.queries.AttributeGroup;
import org.eclipse.persistence.queries.Call;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.InMemoryQueryIndirectionPolicy;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.ExternalTransactionController;
import org.eclipse.persistence.sessions.IdentityMapAccessor;
import org.eclipse.persistence.sessions.Login;
import org.eclipse.persistence.sessions.ObjectCopyingPolicy;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEventManager;
import org.eclipse.persistence.sessions.SessionProfiler;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.changesets.UnitOfWorkChangeSet;
import org.eclipse.persistence.sessions.serializers.Serializer;

/**
 * Stands in wherever a UnitOfWork is required but nothing should reach the database. Every method
 * either does nothing or returns a fixed value: null for objects, false for flags and 0 for
 * numbers. The exceptions are isActive, registerNewObject and registerObject, so callers must be
 * ready for nulls everywhere else.
 */
public class FakeUnitOfWork implements UnitOfWork{

	/**
	 * No op
	 */
	public Set getReadOnlyClasses() {
		// A new empty set is returned on every call, so adding to it has no effect on later calls.
		return new HashSet();
	}

	/**
	 * No op
	 */
	public void addReadOnlyClass(Class aClass) {
		
	}

	/**
	 * No op
	 */
	public void addReadOnlyClasses(Collection classes) {
		
	}

	/**
	 * No op
	 */
	public void addReadOnlyClasses(Vector classes) {
		
	}

	/**
	 * No op
	 */
	public void assignSequenceNumber(Object object) throws DatabaseException {
		
	}

	/**
	 * No op
	 */
	public void assignSequenceNumbers() throws DatabaseException {
		
	}

	/**
	 * No op
	 */
	public void beginEarlyTransaction() throws DatabaseException {
		
	}

	/**
	 * No op
	 */
	public void commit() throws DatabaseException, OptimisticLockException {
		
	}

	/**
	 * No op
	 */
	public void commitAndResume() throws DatabaseException, OptimisticLockException {
		
	}

	/**
	 * No op
	 */
	public void commitAndResumeOnFailure() throws DatabaseException, OptimisticLockException {
		
	}

	/**
	 * No op
	 */
	public Object deepMergeClone(Object clone) {
		// Returns null instead of the merged working copy, so a caller that uses the result must
		// check for null.
		return null;
	}

	/**
	 * No op
	 */
	public Object deepRevertObject(Object clone) {
		return null;
	}

	/**
	 * No op
	 */
	public void deepUnregisterObject(Object clone) {
		
	}

	/**
	 * No op
	 */
	public void deleteAllObjects(Collection objects) {
		
	}

	/**
	 * No op
	 */
	public void deleteAllObjects(Vector objects) {
		
	}

	/**
	 * No op
	 */
	public Object deleteObject(Object object) {
		return null;
	}

	/**
	 * No op
	 */
	public void dontPerformValidation() {
		
	}

	/**
	 * No op
	 */
	public void forceUpdateToVersionField(Object clone, boolean isUpdate) {
		
	}

	/**
	 * No op
	 */
	public UnitOfWorkChangeSet getCurrentChanges() {
		return null;
	}

	/**
	 * No op
	 */
	public Object getOriginalVersionOfObject(Object registeredObject) {
		return null;
	}

	/**
	 * No op
	 */
	public AbstractSession getParent() {
		return null;
	}

	/**
	 * No op
	 */
	public UnitOfWorkChangeSet getUnitOfWorkChangeSet() {
		return null;
	}

	/**
	 * No op
	 */
	public int getValidationLevel() {
		// Zero is returned no matter what setValidationLevel was given, because no level is
		// stored.
		return 0;
	}

	/**
	 * No op
	 */
	public boolean hasChanges() {
		// Always false, because registered objects are never tracked.
		return false;
	}

	/**
	 * No op
	 */
	public boolean isActive() {
		// Reports active even though nothing can ever be committed, so code that checks isActive
		// before registering or committing still proceeds.
		return true;
	}

	/**
	 * No op
	 */
	public boolean isClassReadOnly(Class aClass) {
		return false;
	}

	/**
	 * No op
	 */
	public boolean isObjectRegistered(Object object) {
		return false;
	}

	/**
	 * No op
	 */
	public boolean isNestedUnitOfWork() {
		return false;
	}

	/**
	 * No op
	 */
	public Object mergeClone(Object clone) {
		return null;
	}

	/**
	 * No op
	 */
	public Object mergeCloneWithReferences(Object clone) {
		return null;
	}

	/**
	 * No op
	 */
	public Object newInstance(Class theClass) {
		return null;
	}

	/**
	 * No op
	 */
	public void performFullValidation() {
		
	}

	/**
	 * No op
	 */
	public void performPartialValidation() {
		
	}

	/**
	 * No op
	 */
	public void printRegisteredObjects() {
		
	}

	/**
	 * No op
	 */
	public Object refreshAndLockObject(Object object) {
		return null;
	}

	/**
	 * No op
	 */
	public Object refreshAndLockObject(Object object, short lockMode) {
		return null;
	}

	/**
	 * No op
	 */
	public Vector registerAllObjects(Collection objects) {
		// Null, not an empty Vector, so iterating the result throws a NullPointerException.
		return null;
	}

	/**
	 * No op
	 */
	public Vector registerAllObjects(Vector originalObjects) {
		return null;
	}

	/**
	 * No op
	 */
	public Object registerExistingObject(Object anExistingObject) {
		// Unlike registerObject and registerNewObject, this returns null rather than the argument,
		// so a caller that swaps in the result loses its reference.
		return null;
	}

	/**
	 * No op
	 */
	public Object registerNewObject(Object newObject) {
		// Hands back the argument itself rather than a clone, so the caller keeps editing its own
		// instance and can use it as it would a registered copy.
		return newObject;
	}

	/**
	 * No op
	 */
	public Object registerObject(Object domainObject) {
		// Like registerNewObject, the same instance comes back, so registration leaves the
		// caller's reference unchanged.
		return domainObject;
	}

	/**
	 * No op
	 */
	public void release() {
		
	}

	/**
	 * No op
	 */
	public void removeAllReadOnlyClasses() {
		
	}

	/**
	 * No op
	 */
	public void removeForceUpdateToVersionField(Object clone) {
		
	}

	/**
	 * No op
	 */
	public void removeReadOnlyClass(Class aClass) {
		
	}

	/**
	 * No op
	 */
	public void revertAndResume() {
		
	}

	/**
	 * No op
	 */
	public Object revertObject(Object clone) {
		return null;
	}

	/**
	 * No op
	 */
	public void setShouldNewObjectsBeCached(boolean shouldNewObjectsBeCached) {
		
	}

	/**
	 * No op
	 */
	public void setShouldPerformDeletesFirst(boolean shouldPerformDeletesFirst) {
		
	}

	/**
	 * No op
	 */
	public void setShouldThrowConformExceptions(int noConform) {
		
	}

	/**
	 * No op
	 */
	public void setValidationLevel(int newValidationLevel) {
		
	}

	/**
	 * No op
	 */
	public Object shallowMergeClone(Object clone) {
		return null;
	}

	/**
	 * No op
	 */
	public Object shallowRevertObject(Object clone) {
		return null;
	}

	/**
	 * No op
	 */
	public void shallowUnregisterObject(Object clone) {
		
	}

	/**
	 * No op
	 */
	public boolean shouldNewObjectsBeCached() {
		// The matching setter stores nothing, so all the should* getters keep their fixed false
		// values.
		return false;
	}

	/**
	 * No op
	 */
	public boolean shouldPerformDeletesFirst() {
		return false;
	}

	/**
	 * No op
	 */
	public boolean shouldPerformFullValidation() {
		return false;
	}

	/**
	 * No op
	 */
	public boolean shouldPerformNoValidation() {
		// All three validation queries return false together, so no validation mode is ever
		// reported as in effect.
		return false;
	}

	/**
	 * No op
	 */
	public boolean shouldPerformPartialValidation() {
		return false;
	}

	/**
	 * No op
	 */
	public void unregisterObject(Object clone) {
		
	}

	/**
	 * No op
	 */
	public void validateObjectSpace() {
		
	}

	/**
	 * No op
	 */
	public void writeChanges() {
		
	}

	/**
	 * No op
	 */
	public Object getReference(Class theClass, Object primaryKey) {
		return null;
	}

	/**
	 * No op
	 */
	public boolean shouldOrderUpdates() {
		return false;
	}

	/**
	 * No op
	 */
	public void setShouldOrderUpdates(boolean shouldOrderUpdates) {
		
	}

	/**
	 * No op
	 */
	public Session acquireHistoricalSession(AsOfClause clause) {
		return null;
	}

	/**
	 * No op
	 */
	public UnitOfWork acquireUnitOfWork() {
		// No nested unit of work is available; a caller that acquires one receives null.
		return null;
	}

	/**
	 * No op
	 */
	public UnitOfWork acquireUnitOfWork(ReferenceMode referenceMode) {
		return null;
	}

	/**
	 * No op
	 */
	public void addJPAQuery(DatabaseQuery query) {
		
	}

	/**
	 * No op
	 */
	public void addQuery(String name, DatabaseQuery query) {
		
	}

	/**
	 * No op
	 */
	public void clearIntegrityChecker() {
		
	}

	/**
	 * No op
	 */
	public void clearProfile() {
		
	}

	/**
	 * no op
	 */
	public boolean containsObjectInIdentityMap(Object object) {
		return false;
	}

	/**
	 * No op
	 */
	public boolean containsObjectInIdentityMap(Vector primaryKey, Class theClass) {
		return false;
	}

	/**
	 * No op
	 */
	public boolean containsQuery(String name) {
		return false;
	}

	/**
	 * No op
	 */
	public Object copy(Object original) {
		return null;
	}

	/**
	 * No op
	 */
	public Object copy(Object original, AttributeGroup group) {
		return null;
	}

	/**
	 * No op
	 */
	public Object copyObject(Object object) {
		return null;
	}

	/**
	 * No op
	 */
	public Object copyObject(Object object, ObjectCopyingPolicy policy) {
		return null;
	}

	/**
	 * No op
	 */
	public boolean doesObjectExist(Object anObject) throws DatabaseException {
		// Always false, so a caller deciding between insert and update will treat every object as
		// new.
		return false;
	}

	/**
	 * No op
	 */
	public void dontLogMessages() {
		
	}

	/**
	 * No op
	 */
	public int executeNonSelectingCall(Call call) {
		// Zero rows are reported as affected, because no call is run.
		return 0;
	}

	/**
	 * No op
	 */
	public void executeNonSelectingSQL(String sqlString) {
		
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(DatabaseQuery query) throws EclipseLinkException {
		// Every executeQuery overload returns null rather than an empty result, so callers that
		// expect a collection must check for null.
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(DatabaseQuery databaseQuery, List argumentValues) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Class domainClass) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Object arg1) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Vector argumentValues) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(DatabaseQuery query, Vector argumentValues) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Class domainClass, Object arg1) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Class domainClass,
			Vector argumentValues) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Object arg1, Object arg2) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Class domainClass,
			Object arg1, Object arg2) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Object arg1, Object arg2,
			Object arg3) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, List argumentValues) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Class domainClass,
			Object arg1, Object arg2, Object arg3) {
		return null;
	}

	/**
	 * No op
	 */
	public Object executeQuery(String queryName, Class domainClass,
			List argumentValues) {
		return null;
	}

	/**
	 * No op
	 */
	public Vector executeSQL(String sqlString) {
		return null;
	}

	/**
	 * No op
	 */
	public Vector executeSelectingCall(Call call) {
		return null;
	}

	/**
	 * no op
	 */
	public Session getActiveSession() {
		return null;
	}

	/**
	 * no op
	 */
	public UnitOfWork getActiveUnitOfWork() {
		return null;
	}

	/**
	 * No op
	 */
	public Vector getAllFromIdentityMap(Expression selectionCriteria,
			Class domainClass, Record translationRow) throws QueryException {
		return null;
	}

	/**
	 * No op
	 */
	public Vector getAllFromIdentityMap(Expression expression,
			Class descriptor, Record record,
			InMemoryQueryIndirectionPolicy inMemoryQueryIndirectionPolicy)
			throws QueryException {
		return null;
	}

	/**
	 * No op
	 */
	public AsOfClause getAsOfClause() {
		return null;
	}

	/**
	 * No op
	 */
	public ReferenceMode getDefaultReferenceMode() {
		return null;
	}

	/**
	 * No op
	 */
	public ClassDescriptor getClassDescriptor(Class domainClass) {
		return null;
	}

	/**
	 * No op
	 */
	public ClassDescriptor getClassDescriptor(Object domainObject) {
		return null;
	}

	/**
	 * No op
	 */
	public ClassDescriptor getClassDescriptorForAlias(String alias) {
		return null;
	}

	/**
	 * No op
	 */
	public Login getDatasourceLogin() {
		return null;
	}

	/**
	 * No op
	 */
	public Platform getDatasourcePlatform() {
		return null;
	}

	/**
	 * No op
	 */
	public ClassDescriptor getDescriptor(Class domainClass) {
		return null;
	}

	/**
	 * No op
	 */
	public ClassDescriptor getDescriptor(Object domainObject) {
		return null;
	}

	/**
	 * No op
	 */
	public ClassDescriptor getDescriptorForAlias(String alias) {
		return null;
	}

	/**
	 * No op
	 */
	public Map getDescriptors() {
		return null;
	}

	/**
	 * No op
	 */
	public List getJPAQueries() {
		return null;
	}

	/**
	 * No op
	 */
	public SessionEventManager getEventManager() {
		return null;
	}

	/**
	 * No op
	 */
	public ExceptionHandler getExceptionHandler() {
		return null;
	}

	/**
	 * No op
	 */
	public ExternalTransactionController getExternalTransactionController() {
		return null;
	}

	/**
	 * No op
	 */
	public Object getFromIdentityMap(Object primaryKey) {
		return null;
	}

	/**
	 * No op
	 */
	public Object getFromIdentityMap(Vector primaryKey, Class theClass) {
		return null;
	}

	/**
	 * No op
	 */
	public Object getFromIdentityMap(Expression expression, Class theClass,
			Record translationRow) throws QueryException {
		return null;
	}

	/**
	 * No op
	 */
	public Object getFromIdentityMap(Expression expression, Class descriptor,
			Record record,
			InMemoryQueryIndirectionPolicy inMemoryQueryIndirectionPolicy)
			throws QueryException {
		return null;
	}

	/**
	 * No op
	 */
	public IdentityMapAccessor getIdentityMapAccessor() {
		return null;
	}

	/**
	 * No op
	 */
	public IntegrityChecker getIntegrityChecker() {
		return null;
	}

	/**
	 * No op
	 */
	public Writer getLog() {
		return null;
	}

	/**
	 * No op
	 */
	public int getLogLevel() {
		// Zero is returned for every category, and setLogLevel does not change it.
		return 0;
	}

	/**
	 * No op
	 */
	public int getLogLevel(String category) {
		return 0;
	}

	/**
	 * No op
	 */
	public DatabaseLogin getLogin() {
		return null;
	}

	/**
	 * No op
	 */
	public String getName() {
		return null;
	}

	/**
	 * No op
	 */
	public Number getNextSequenceNumberValue(Class domainClass) {
		return null;
	}

	/**
	 * No op
	 */
	public DatabasePlatform getPlatform() {
		return null;
	}

	/**
	 * No op
	 */
	public SessionProfiler getProfiler() {
		return null;
	}

	/**
	 * No op
	 */
	public Project getProject() {
		return null;
	}

	/**
	 * No op
	 */
	public Map getProperties() {
		return null;
	}

	/**
	 * No op
	 */
	public Object getProperty(String name) {
		return null;
	}

	/**
	 * No op
	 */
	public Map getQueries() {
		return null;
	}

	/**
	 * No op
	 */
	public DatabaseQuery getQuery(String name) {
		return null;
	}

	/**
	 * No op
	 */
	public DatabaseQuery getQuery(String name, List arguments) {
		return null;
	}

	/**
	 * No op
	 */
	public DatabaseQuery getQuery(String name, Vector arguments) {
		return null;
	}

	/**
	 * No op
	 */
	public ServerPlatform getServerPlatform() {
		return null;
	}

	/**
	 * No op
	 */
	public SessionLog getSessionLog() {
		return null;
	}

	/**
	 * No op
	 */
	public Object getWriteLockValue(Object domainObject) {
		return null;
	}

	/**
	 * No op
	 */
	public Object getWriteLockValue(Vector primaryKey, Class domainClass) {
		return null;
	}

	/**
	 * No op
	 */
	public Object handleException(RuntimeException exception)
			throws RuntimeException {
		// The exception is swallowed and null is returned rather than rethrown, even though the
		// signature allows a RuntimeException.
		return null;
	}

	/**
	 * No op
	 */
	public Object handleSevere(RuntimeException exception)
			throws RuntimeException {
		return null;
	}

	/**
	 * no op
	 */
	public boolean hasCacheSynchronizationManager() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean hasDescriptor(Class domainClass) {
		return false;
	}

	/**
	 * no op
	 */
	public boolean hasExceptionHandler() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean hasExternalTransactionController() {
		return false;
	}

	/**
	 * no op
	 */
	public void initializeAllIdentityMaps() {
		
	}

	/**
	 * no op
	 */
	public void initializeIdentityMap(Class domainClass) {
		
	}

	/**
	 * no op
	 */
	public void initializeIdentityMaps() {
		
	}

	/**
	 * no op
	 */
	public boolean isClientSession() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean isConnected() {
		// Reports not connected even though isActive reports true; callers that branch on either
		// must accept that mismatch.
		return false;
	}

	/**
	 * no op
	 */
	public boolean isDatabaseSession() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean isDistributedSession() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean isFinalizersEnabled() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean isInProfile() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean isRemoteSession() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean isRemoteUnitOfWork() {
		return false;
	}

	/**
	 * no op
	 */
	public Object getId(Object object) throws ValidationException {
		return null;
	}

	/**
	 * no op
	 */
	public boolean isServerSession() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean isSessionBroker() {
		return false;
	}

	/**
	 * no op
	 */
	public boolean isUnitOfWork() {
		// False even though this class implements UnitOfWork, so code that checks the type this
		// way will not treat it as a unit of work.
		return false;
	}

	/**
	 * no op
	 */
	public Vector keyFromObject(Object domainObject)
			throws ValidationException {
		return null;
	}

	/**
	 * no op
	 */
	public void log(SessionLogEntry logEntry) {
		
	}

	/**
	 * no op
	 */
	public void logDebug(String message) {
		
	}

	/**
	 * no op
	 */
	public void logDebug(String message, Object[] args) {
		
	}

	/**
	 * no op
	 */
	public void logException(Exception exception) {
		
	}

	/**
	 * no op
	 */
	public void logMessage(String message) {
		
	}

	/**
	 * no op
	 */
	public void logMessage(String message, Object[] args) {
		
	}

	/**
	 * no op
	 */
	public void logMessages() {
		
	}

	/**
	 * no op
	 */
	public void printIdentityMap(Class domainClass) {
		
	}

	/**
	 * no op
	 */
	public void printIdentityMaps() {
		
	}

	/**
	 * no op
	 */
	public Object putInIdentityMap(Object domainObject) {
		return null;
	}

	/**
	 * no op
	 */
	public Object putInIdentityMap(Object domainObject, Vector primaryKey) {
		return null;
	}

	/**
	 * no op
	 */
	public Object putInIdentityMap(Object domainObject, Vector key,
			Object writeLockValue) {
		return null;
	}

	/**
	 * no op
	 */
	public Vector readAllObjects(Class theClass) throws DatabaseException {
		// Null, not an empty Vector, so loops over the result need a null guard.
		return null;
	}

	/**
	 * no op
	 */
	public Vector readAllObjects(Class theClass, String sqlString)
			throws DatabaseException {
		return null;
	}

	/**
	 * no op
	 */
	public Vector readAllObjects(Class theClass, Call aCall)
			throws DatabaseException {
		return null;
	}

	/**
	 * no op
	 */
	public Vector readAllObjects(Class theClass, Expression expression)
			throws DatabaseException {
		return null;
	}

	/**
	 * no op
	 */
	public Object readObject(Class theClass) throws DatabaseException {
		return null;
	}

	/**
	 * no op
	 */
	public Object readObject(Object domainObject) throws DatabaseException {
		return null;
	}

	/**
	 * no op
	 */
	public Object readObject(Class theClass, String sqlString)
			throws DatabaseException {
		return null;
	}

	/**
	 * no op
	 */
	public Object readObject(Class theClass, Call aCall)
			throws DatabaseException {
		return null;
	}

	/**
	 * no op
	 */
	public Object readObject(Class theClass, Expression expression)
			throws DatabaseException {
		return null;
	}

	/**
	 * no op
	 */
	public Object refreshObject(Object object) {
		return null;
	}

	/**
	 * no op
	 */
	public void removeFromIdentityMap(Object object) {
		
	}

	/**
	 * no op
	 */
	public void removeFromIdentityMap(Vector key, Class theClass) {
		
	}

	/**
	 * no op
	 */
	public void removeProperty(String name) {
		
	}

	/**
	 * no op
	 */
	public void removeQuery(String name) {
		
	}

	/**
	 * no op
	 */
	public void setDefaultReferenceMode(ReferenceMode referenceMode) {
		
	}

	/**
	 * no op
	 */
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		
	}

	/**
	 * no op
	 */
	public void setExternalTransactionController(
			ExternalTransactionController externalTransactionController) {
		
	}

	/**
	 * no op
	 */
	public void setIntegrityChecker(IntegrityChecker checker) {
		
	}

	/**
	 * no op
	 */
	public void setIsFinalizersEnabled(boolean isEnabled) {
		
	}

	/**
	 * no op
	 */
	public void setQueryTimeoutDefault(int value) {
		
	}

	/**
	 * no op
	 */
	public PartitioningPolicy getPartitioningPolicy() {
		return null;
	}

	/**
	 * no op
	 */
	public void setPartitioningPolicy(PartitioningPolicy policy) {
		
	}

	/**
	 * no op
	 */
	public void setLog(Writer log) {
		
	}

	/**
	 * no op
	 */
	public void setLogLevel(int level) {
		
	}

	/**
	 * no op
	 */
	public void setName(String name) {
		
	}

	/**
	 * no op
	 */
	public void setProfiler(SessionProfiler profiler) {
		
	}

	/**
	 * no op
	 */
	public void setProperty(String name, Object property) {
		
	}

	/**
	 * no op
	 */
	public void setSessionLog(SessionLog log) {
		
	}

	/**
	 * no op
	 */
	public void setShouldLogMessages(boolean shouldLogMessages) {
		
	}

	/**
	 * no op
	 */
	public boolean shouldLog(int level, String category) {
		// Since this is false for every level and category, callers that guard log calls with it
		// will build no messages.
		return false;
	}

	/**
	 * no op
	 */
	public boolean shouldLogMessages() {
		return false;
	}

	/**
	 * no op
	 */
	public void updateWriteLockValue(Object domainObject, Object value) {
		
	}

	/**
	 * no op
	 */
	public void updateWriteLockValue(Vector key, Class theClass, Object value) {
		
	}

	/**
	 * no op
	 */
	public boolean usesExternalTransactionController() {
		return false;
	}

	/**
	 * no op
	 */
	public void validateCache() {
		
	}

	/**
	 * no op
	 */
	public CommitOrderType getCommitOrder() {
		return null;
	}

	/**
	 * no op
	 */
	public void setCommitOrder(CommitOrderType order) {
		
	}

	/**
	 * no op
	 */
	public void setQueryTimeoutUnitDefault(TimeUnit queryTimeoutDefault) {
		
	}

	/**
	 * no op
	 */
	public Serializer getSerializer() {
		return null;
	}

	/**
	 * no op
	 */
	public void setSerializer(Serializer serializer) {
		
	}

}
