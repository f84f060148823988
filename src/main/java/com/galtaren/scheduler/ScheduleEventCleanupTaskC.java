package com.galtaren.scheduler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.runtime.RuntimeFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Deletes the schedule events that are not active i.e have a status of 'P'
 * 
 */
public class ScheduleEventCleanupTaskC
{
 /**
  * Used as both the cursor page size and the commit batch size, so each commit matches one page of
  * read rows.
  */
 private static final int CURSOR_SIZE = 50;
 protected Log log = LogFactory.getLog(getClass());

 /**
  * Deletes all expired schedule events
  * @return number of schedule events successfully deleted
  */
 public int deleteExpiredEvents()
 {
  // An empty list means no filter on event name.
  return deleteExpiredEvents(new ArrayList(1));
 }

 /**
  * List of eventNames used to filter the expired events.
  * @param eventNames
  * @return number of schedule events successfully deleted
  */
 public int deleteExpiredEvents(List eventNames)
 {
  return deleteExpiredEvents(eventNames,null);
 }

 /**
  * List of eventNames & olderThan time used to filter the expired events.
  * @param eventNames
  * @param olderThan if provided a filter is created with a specific olderThan to do selective cleanup
  * @return number of schedule events successfully deleted
  */
 public int deleteExpiredEvents(List eventNames, Long olderThan )
 {    
  int num = 0;

  if (log.isInfoEnabled())
  {
   // The log line is built only when info logging is enabled.
   if (eventNames.size() == 0)
   {
    StringBuilder buf = new StringBuilder("ScheduleEventCleanupTaskC: starting cleanup of all inactive schedule events");
    if (olderThan != null)
    {
     buf.append(" older than ");
     buf.append(olderThan);
     buf.append(" msec.");
    }
    log.info(buf.toString());
   } else
   {
    StringBuilder buf = new StringBuilder("ScheduleEventCleanupTaskC: starting cleanup of inactive schedule events with event names [");
    int len = eventNames.size();
    for (Iterator it = eventNames.iterator(); it.hasNext();)
    {
     String event = (String) it.next();
     buf.append(event);
     // len counts the names still to add, so the separator is left off after the last one.
     if (len > 1)
      buf.append(", ");
     len--;
    }
    buf.append(']');
    if (olderThan != null)
    {
     buf.append(" older than ");
     buf.append(olderThan);
     buf.append(" msec.");
    }
    log.info(buf.toString());
   }
  }
  try
  {
   ExpressionBuilder eb = new ExpressionBuilder();

   // Create expressions by using the expression builder.
   Expression expr1 = eb.get("status").equal('P');

   Expression sepExpr = eb.get("scheduleEventParameters");
   Expression expr2 = null;
   // With no olderThan, every inactive event whose time has passed qualifies; otherwise the cutoff
   // is now minus olderThan milliseconds.
   if (null == olderThan)
   {             
    Date now = new Date();
    expr2 = sepExpr.get("eventDateTime").lessThan(now);
   } else
   {
    Date now = new Date(System.currentTimeMillis() - olderThan.longValue());
    expr2 = sepExpr.get("eventDateTime").lessThan(now);
   }
   // Limits deletion to events for the default JNDI name or for the global virtual server.
   Expression expr3 = sepExpr.get("JNDIName").equal("Scheduler.Default");
   Expression exp5 = sepExpr.get("virtualServer").equal(RuntimeFactory.getServerRuntimeMBean().getGlobalVirtualServer());

   Expression expr = expr1.and(expr2).and(expr3.or(exp5));
   if (eventNames.size() > 0)
   {
    Expression expr4 = sepExpr.get("eventName").in(eventNames.toArray());
    expr = expr.and(expr4);
   }
   if (log.isDebugEnabled()) log.debug("ScheduleEventCleanupTaskC: expression to delete expired events is " + expr);

   ReadAllQuery query = new ReadAllQuery();
   query.setReferenceClass(ScheduleEventC.class);
   query.useCursoredStream(CURSOR_SIZE, CURSOR_SIZE);
   query.setSelectionCriteria(expr);

   Session session = PersistenceFactory.newSession();
   CursoredStream stream = (CursoredStream)session.executeQuery(query);
   try
   {
   UnitOfWork uow = session.acquireUnitOfWork();
   while (!stream.atEnd())
   {
    ScheduleEvent se = (ScheduleEvent)stream.read();
    ++num;
    log.info("ScheduleEventCleanupTaskC: deleting schedule event #" + num + ": " + se);
    uow.deleteObject(se);
    // Commits every 50 deletions and releases the rows already read, so memory stays bounded on
    // large tables.
    if (num % CURSOR_SIZE == 0)
    {
     uow.commit();
     stream.releasePrevious();
     uow = session.acquireUnitOfWork();
    }
   }
   // Commits the last partial batch; with no rows, the commit is empty.
   uow.commit();
   } finally
   {
    stream.close();
   }
   if (log.isInfoEnabled())
    log.info("ScheduleEventCleanupTaskC: completed cleanup of " + num + " inactive schedule events");
  } catch (PersistenceException pe)
  {
   // Only lookup failures are caught; num counts the events read up to the failure.
   log.error("ScheduleEventCleanupTaskC: failed to lookup schedule events from the database.", pe);
  }
  return (num);
 }

}
