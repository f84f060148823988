/*
 * Invokes the configured WorkflowMethods on a subject inside one transaction and ends that
 * transaction with a rollback flag derived from the failures. execute first calls
 * beginTransaction, which, for a new transaction, marks the read-only classes and then unmarks the
 * non-read-only ones on its unit of work. execute then invokes each method in iteration order,
 * gathers failures into one exception, calls endTransaction, and throws only afterwards. A
 * TransactionCalculator must be set before execute runs, since beginTransaction calls it directly.
 */
package com.galtaren.workflow;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcInvocationTargetException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.rule.RuleActionC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.transaction.TransactionCalculator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class WorkflowActionC extends RuleActionC implements WorkflowAction
{
	// New Line
	public static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Compared with each failing method's severity; at the default of 0, any IdcException with
	 * severity 0 or more forces rollback.
	 */
	protected int exceptionSeverity = 0;
	protected ValueHolderInterface transactionCalculator = null;
	protected ValueHolderInterface workflowMethods = null;
	protected ValueHolderInterface readOnlyClasses;
	protected ValueHolderInterface nonReadOnlyClasses;

	/**
	 * Wrapper over the TreeSet, built lazily by getWorkflowMethods and reused; it is transient, so
	 * it is rebuilt after resetTransients sets it to null.
	 */
	private transient OwnedEntityCollectionC oWorkflowMethods;
	
	public WorkflowActionC()
	{
		transactionCalculator = new ValueHolder();
		// This TreeSet has no comparator, so added methods must be mutually Comparable; they are
		// iterated in that sort order, and entries that compare equal are kept once.
		workflowMethods = new ValueHolder(new TreeSet());
		// These lists keep insertion order and duplicates, and their entries are read back as
		// class names and passed to Class.forName.
		readOnlyClasses = new ValueHolder(new ArrayList());
		nonReadOnlyClasses = new ValueHolder(new ArrayList());
	}

	@Override
	public void resetTransients()
	{
		super.resetTransients();
		oWorkflowMethods = null;
	}

	public Collection getReadOnlyClasses()
	{
		return (Collection) readOnlyClasses.getValue();
	}

	public void setReadOnlyClasses(Collection c)
	{
		// Clears and then copies, so a null argument leaves the list empty rather than keeping the
		// old entries.
		getReadOnlyClasses().clear();
		if (c != null)
		{
			getReadOnlyClasses().addAll(c);
		}
	}

	public void addReadOnlyClass(String className)
	{
		if (className != null && className.length() > 0)
		{
			getReadOnlyClasses().add(className);
		}
	}

	public Collection getNonReadOnlyClasses()
	{
		return (Collection) nonReadOnlyClasses.getValue();
	}

	public void setNonReadOnlyClasses(Collection c)
	{
		getNonReadOnlyClasses().clear();
		if (c != null)
		{
			getNonReadOnlyClasses().addAll(c);
		}
	}

	public void addNonReadOnlyClass(String className)
	{
		if (className != null && className.length() > 0)
		{
			getNonReadOnlyClasses().add(className);
		}
	}

	// TransactionCalculator
	public void setTransactionCalculator(TransactionCalculator newTxCalculator)
	{
		transactionCalculator.setValue(newTxCalculator);
	}

	public TransactionCalculator getTransactionCalculator()
	{
		return (TransactionCalculator) transactionCalculator.getValue();
	}

	// WorkflowMethod
	public void setWorkflowMethods(Collection newWorkflowMethods)
	{
		getWorkflowMethods().clear();
		if (newWorkflowMethods != null)
		{
			getWorkflowMethods().addAll(newWorkflowMethods);
		}
	}

	public Collection getWorkflowMethods()
	{
		if (oWorkflowMethods == null)
		{
			oWorkflowMethods = new OwnedEntityCollectionC(this, (Collection) workflowMethods.getValue());
		}
		return oWorkflowMethods;
	}

	public void addWorkflowMethod(WorkflowMethod newMethod)
	{
		getWorkflowMethods().add(newMethod);
	}

	// severity
	public void setExceptionSeverity(int severity)
	{
		exceptionSeverity = severity;
	}

	public int getExceptionSeverity()
	{
		return exceptionSeverity;
	}

	public void execute(Object subject) throws IdcException
	{
		// For debugging
		if (log.isDebugEnabled())
		{
			log.debug("WorkflowAction: using deprecated class WorkflowActionC");
			log.debug("WorkflowAction: execute action " + this + " using " + subject);
		}

		// Create a flag for rollback using transaction calculator
		boolean isTransactionRollback = false;

		// Initialize isNew
		Boolean isNew = null;

		IdcException actionException = null;
		// IS_NEW is read here and later handed to endTransaction; when no transaction is returned,
		// isNew stays null.
		IdcTransaction transaction = beginTransaction();
		if (transaction != null)
		{
			isNew = (Boolean) transaction.getAttribute("com.galtaren.transaction.IS_NEW");
		}

		// Does this action have any methods?
		Collection methods = getWorkflowMethods();
		if (log.isDebugEnabled())
		{
			log.debug("WorkflowAction: methods are " + methods);
		}
		if (methods != null)
		{
			Iterator methodIterator = methods.iterator();
			// All methods run even after a failure, because failures are collected rather than
			// stopping the loop.
			while (methodIterator.hasNext())
			{
				WorkflowMethod method = (WorkflowMethod) methodIterator.next();
				// Invoke the workflow method
				try
				{
					method.invoke(subject);
				}
				// Catch exceptions
				catch (IdcException methodException)
				{
					// Create and record nested exception if needed
					if (actionException == null)
					{
						actionException = new IdcWorkflowException();
					}
					actionException.addNestedException(methodException);
					// Example: with exceptionSeverity 5, a method failing at severity 3 is
					// recorded but endTransaction still gets isRollback false, while a failure at
					// severity 5 or 7 sets it true.
					if (methodException.getSeverity() >= getExceptionSeverity())
					{
						isTransactionRollback = true;
					}
					if (log.isInfoEnabled())
					{
						StringBuilder eMsg = new StringBuilder(512);
						eMsg.append("WorkflowActionC.execute(Object subject)");
						eMsg.append(NEW_LINE).append("action=").append(this);
						eMsg.append(NEW_LINE).append("IdcException severity=").append(methodException.getSeverity());
						eMsg.append(NEW_LINE).append("allowed severity=").append(getExceptionSeverity());
						eMsg.append(NEW_LINE).append("isTransactionRollback=").append(isTransactionRollback);
						eMsg.append(NEW_LINE).append("exception=").append(methodException);

						log.info(eMsg.toString());
					}

				}
				catch (Exception e)
				{
					if (log.isInfoEnabled())
					{
						StringBuilder eMsg = new StringBuilder(256);
						eMsg.append("WorkflowActionC.execute(Object subject)");
						eMsg.append(NEW_LINE).append("action=").append(this);
						eMsg.append(NEW_LINE).append("isTransactionRollback=").append(isTransactionRollback);
						eMsg.append(NEW_LINE).append("exception=").append(e);

						log.info(eMsg.toString());
					}

					// Create and record nested exception if needed
					if (actionException == null)
					{
						// The first non-Idc exception becomes the collecting exception; if an
						// IdcException came first, this one is nested in the existing
						// IdcWorkflowException instead.
						actionException = new IdcInvocationTargetException(e);
					}
					else
					{
						actionException.addNestedException(e);
					}
					// Any exception other than IdcException forces rollback, whatever the severity
					// threshold.
					isTransactionRollback = true;
				}
			}
		}

		// End transaction
		endTransaction(transaction, isTransactionRollback, isNew);

		// Throw the exception if needed
		if (actionException != null)
		{
			// Thrown only after endTransaction has run with the rollback flag, so the caller sees
			// the collected failures once the transaction is over.
			throw actionException;
		}
	}

	/**
	 * Begin the transaction.
	 */
	protected IdcTransaction beginTransaction() throws IdcException
	{
		IdcTransaction transaction = getTransactionCalculator().beginTransaction();
		// Guard against a null transaction
		if (transaction == null)
		{
			// With no transaction there is no unit of work to configure, so the class lists are
			// not read.
			return null;
		}

		// Get if isNew
		Boolean isNew = (Boolean) transaction.getAttribute("com.galtaren.transaction.IS_NEW");

		// Only a new transaction gets its read only classes configured
		if (isNew)
		{
			// Setup any read only relationships
			Iterator it = getReadOnlyClasses().iterator();
			// Reached only when IS_NEW is true; the unboxed check above throws
			// NullPointerException if the transaction lacks that attribute.
			while (it.hasNext())
			{
				String className = (String) it.next();
				try
				{
					Class c = Class.forName(className);
					transaction.getUOW().addReadOnlyClass(c);
				}
				catch (ClassNotFoundException cnfe)
				{
					// A missing class is logged and skipped, unless debug logging is on, in which
					// case setup stops with an IdcRuntimeException.
					log.error("WorkflowAction: ClassNotFound: " + className, cnfe);
					if (log.isDebugEnabled())
					{
						throw new IdcRuntimeException(cnfe);
					}
				}
				catch (Exception e)
				{
					// Any other failure ends the setup as an IdcException, before execute has
					// invoked any method.
					throw new IdcException(e);
				}
			}

			// Take off any non-read only relationships
			it = getNonReadOnlyClasses().iterator();
			// Runs after the read-only pass, so a class named in both lists ends up removed from
			// the unit of work's read-only classes.
			while (it.hasNext())
			{
				String className = (String) it.next();
				try
				{
					Class c = Class.forName(className);
					transaction.getUOW().removeReadOnlyClass(c);
				}
				catch (ClassNotFoundException cnfe)
				{
					log.error("WorkflowAction: ClassNotFound: " + className, cnfe);
					if (log.isDebugEnabled())
					{
						throw new IdcRuntimeException(cnfe);
					}
				}
				catch (Exception e)
				{
					throw new IdcException(e);
				}
			}
		}

		return transaction;

	}

	/**
	 * End the action's transaction.
	 */
	protected void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew) throws IdcException
	{
		if (log.isDebugEnabled())
		{
			StringBuilder msg = new StringBuilder(256);
			msg.append("WorkflowActionC.endTransaction");
			msg.append(", action=").append(this);
			msg.append(", transaction=").append(tx);
			msg.append(", isRollback=").append(isRollback);
			msg.append(", isNew=").append(isNew);
			log.debug(msg.toString());
		}

		// Passes on the IS_NEW value read in execute, which is null when beginTransaction returned
		// no transaction.
		getTransactionCalculator().endTransaction(tx, isRollback, isNew);
	}

	public Object getParameter(Object subject, String name)
	{
		return super.getParameter(subject, name);
	}
}
