/*
 * Exercises TransactionalJMSManager by hand. main creates one instance, queues messages through
 * test1 and testMsgDescriptor, commits, calls test2 and then exits. The subclass hands the
 * superclass _table as its descriptor table through _getMsgDescriptorsTable and supplies a null
 * unit of work. printMsgDescTable lists whatever _table holds at that moment.
 */
package com.galtaren.jmsx.transactional.test;

import com.galtaren.jmsx.MessageDescriptor;
import com.galtaren.jmsx.transactional.TransactionalJMSManager;
import com.galtaren.message.MessageFactory;
import com.galtaren.user.UserC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Test class for TransactionalJMSManager
 *
 */
public class TestTransactionalJMSManager extends TransactionalJMSManager
{
	/**
	 * Returned by _getMsgDescriptorsTable, and the only Vector that printMsgDescTable reads and
	 * commit passes on.
	 */
	Vector _table = new Vector();

	public TestTransactionalJMSManager()
	{
		super();
	}

	protected Vector _getMsgDescriptorsTable()
	{
		return _table;
	}

	protected UnitOfWork _getUOW()
	{
		return null;
	}

	public void printMsgDescTable()
	{
		Iterator it = _table.iterator();
		while (it.hasNext())
		{
			MessageDescriptor md = (MessageDescriptor) it.next();
			System.out.println(md.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.jmsx.transactional.TransactionalJMSManager#commit(java.util.Vector)
	 */
	public void commit(Vector msgDes)
	{
		// The msgDes argument is ignored, so the null passed by main never reaches the superclass;
		// _table is committed instead.
		super.commit(_table);
	}

	public void test1() 
	{
		TextMessage txtMsg;
		try
		{
			sendMessage("TestTopic", "HelloWorld from TransactionalJMSManager-1.");

			txtMsg = createTextMessage("TestTopic");
			txtMsg.setText("HelloWorld from TransactionalJMSManager-2.");
			sendMessage("TestTopic", txtMsg, 2, 2, 0);

			txtMsg = createTextMessageForTopic("Sonic", "jdoe_developer.TRADING.TESTING");
			txtMsg.setText("HelloWorld from TransactionalJMSManager-3.");
			sendMessageToTopic("Sonic", "jdoe_developer.TRADING.TESTING", txtMsg);

			// Printed after the three sends so the table's contents can be checked before commit.
			printMsgDescTable();
			
		} catch (JMSException e)
		{
			log.error("Exception: ",e);
		}
	}

	public void test2()
	{
		// Only obtains the shared instance. The returned value is discarded.
		TransactionalJMSManager.getInstance();	
	}

	public void testMsgDescriptor()
	{
		MessageDescriptor md = new TestMessageDescriptor();
		sendMessage(md);
		printMsgDescTable();
	}
	
	public void testEnityMsgDescriptor()
	{
		MessageFactory.newWorkflowMessage();
		new UserC();
		HashMap map = new HashMap();
		map.put("Hello", "World");
		printMsgDescTable();
	}
	
	public static void main(String[] args) 
	{
		try
		{
			TestTransactionalJMSManager tjmgr = new TestTransactionalJMSManager();
			tjmgr.test1();
			tjmgr.testMsgDescriptor();
			// The null argument is harmless, because the override above always commits _table.
			tjmgr.commit (null);
			tjmgr.test2();
		} catch (Exception e)
		{
			log.error("Exception: ",e);
		}
		// Exits with status 0 even when an exception was logged above, and ends the JVM whatever
		// threads are still running.
		System.exit(0);
	}
}
