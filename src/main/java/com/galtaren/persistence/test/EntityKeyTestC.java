/*
 * JUnit 3 tests around entity creation. main runs only testEntity, through suite(), and that test
 * constructs entities between separator lines and asserts nothing. testCreationNegative checks
 * that an invalid key string is rejected.
 */
package com.galtaren.persistence.test;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.NamedEntityC;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * tests EntityKey instances
 *
 */
public class EntityKeyTestC extends TestCase {

	/**
	 * Constructor.
	 * @param name
	 */
	public EntityKeyTestC(String name) {
		super(name);
	}

	public static void main(String[] args) {
		TestRunner.run(suite());
	}
	
	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTest(new EntityKeyTestC("testEntity"));
		return suite;
	}

	public void testEntity() {
		System.out.println("------------");
		new EntityC();
		System.out.println("------------");
		new EntityC();
		System.out.println("------------");
		new NamedEntityC();
		System.out.println("------------");
	}
	
	public void testCreationPositive() {
		int numFails = 0;
	}

	public void testCreationNegative() {
		int numFails = 0;
		try {
			String ek5 = "abc";
			try {
				EntityFactory.newEntityKey(ek5);
				// fail throws an Error, which the catch (Exception) below does not catch. So the
				// test fails if "abc" is accepted, and passes if newEntityKey throws any
				// exception.
				fail("illegal creation string");
			} catch(Exception e) {
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			fail("negative creation");
		}
	}
	
}
