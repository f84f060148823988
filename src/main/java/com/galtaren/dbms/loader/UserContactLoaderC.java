package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.ContactClassification;
import com.galtaren.user.User;
import com.galtaren.user.UserContact;
import com.galtaren.user.UserFactory;

import java.util.HashMap;
import java.util.Vector;

/**
 * This is an implementation of a DataLoader tasked to take a file containing
 * User Contact information and create the corresponding UserContact object.
 */
public class UserContactLoaderC extends FileLoaderC implements DataLoader {

	public static final String NAME = "Integral5 User Contact Loader";

	public static final String USER_KEY = "User";
	public static final String FIRST_NAME_KEY = "FirstName";
	public static final String LAST_NAME_KEY = "LastName";
	public static final String ADDRESS1_KEY = "Address1";
	public static final String ADDRESS2_KEY = "Address2";
	public static final String ADDRESS3_KEY = "Address3";
	public static final String ADDRESS4_KEY = "Address4";
	public static final String PHONE_KEY = "Phone";
	public static final String EMAIL_KEY = "Email";
	public static final String FAX_KEY = "Fax";

	/**
	 * Default Constructor
	 */
	public UserContactLoaderC() {
		super(NAME);
	}

	/**
	 * This method takes a file and populates the DBMS with UserContact objects.
	 *
	 * @param aFileName
	 *            the file containing data to import into the DBMS
	 * @return true if the import was successful.
	 */
	public boolean load(String aFileName) {
		// Classifications and users are read before the contacts, because loadUserContact resolves
		// both by short name from these maps.
		boolean passed = true;
		this.startTransaction();
		// make sure we have classifications loaded no matter what
		passed &= this.loadClassifications();
		// make sure we have users loaded no matter what
		passed &= this.loadUsers();
		// load each contact from the file
		passed &= this.loadContacts4_0(aFileName);
		// end the transaction
		this.endTransaction(passed);
		return (passed);
	}

	private HashMap users;
	private HashMap clsfs;

	/**
	 * @return true on success
	 */
	protected boolean loadClassifications() {
		clsfs = new HashMap();
		Vector objs = getTransaction().readAllObjects(ContactClassification.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			clsfs.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Loads the contacts from the given file.
	 *
	 * @param aFileName
	 * @return true on success
	 */
	public boolean loadContacts4_0(String aFileName) {
		return (this.loadNewObjects("UserContacts", aFileName, "loadUserContact"));
	}

	/**
	 * This method creates the object from the contents of props and returns it.
	 *
	 * @param props
	 *            a map of the property values to use when creating the object
	 * @return the new object.
	 */
	public Object loadUserContact(HashMap props) {
		UserContact contact = null;
		String shortName = (String) props.get("ShortName");
		String firstName = (String) props.get(FIRST_NAME_KEY);
		String lastName = (String) props.get(LAST_NAME_KEY);
		String address1 = (String) props.get(ADDRESS1_KEY);
		String address2 = (String) props.get(ADDRESS2_KEY);
		String address3 = (String) props.get(ADDRESS3_KEY);
		String address4 = (String) props.get(ADDRESS4_KEY);
		String phone = (String) props.get(PHONE_KEY);
		String email = (String) props.get(EMAIL_KEY);
		String fax = (String) props.get(FAX_KEY);
		String userKey = (String) props.get(USER_KEY);
		String clsf = (String) props.get("Classification");

		try {
			// Rows without ShortName produce no contact. Every other row always creates a new
			// contact, so reloading the same file adds duplicates.
			if (shortName != null) {
				contact = UserFactory.newUserContact();
				contact = (UserContact) getTransaction().registerObject(contact);
				setNamedEntityAttributes(contact, props);
				// Absent columns leave the field unset rather than overwriting it with null.
				if (firstName != null)
					contact.setFirstName(firstName);
				if (lastName != null)
					contact.setLastName(lastName);
				if (address1 != null)
					contact.setAddressLine1(address1);
				if (address2 != null)
					contact.setAddressLine2(address2);
				if (address3 != null)
					contact.setAddressLine3(address3);
				if (address4 != null)
					contact.setAddressLine4(address4);
				if (phone != null)
					contact.setPhoneNumber(phone);
				if (email != null)
					contact.setEmailAddress(email);
				if (fax != null)
					contact.setFaxNumber(fax);

				// A missing or unknown User key leaves the contact unattached; the contact is
				// still created.
				User userE = (User) users.get(userKey);
				if (userE != null)
					userE.setContact(contact);

				ContactClassification clsfE = (ContactClassification) clsfs.get(clsf);
				if (clsfE != null) {
					contact.setClassification(clsfE);
				}
			}
		} catch (Exception e) {
			logError("Error processing UserContact " + shortName, e);
			contact = null;
		}
		return (contact);
	}

	protected boolean loadUsers() {
		users = new HashMap();
		Vector objs = getTransaction().readAllObjects(User.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			users.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * This method is invoked from the command line.
	 *
	 * @param args
	 *            an array of arguments passed directly to the DataLoader
	 */
	public static void main(String[] args) {
		UserContactLoaderC loader = new UserContactLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading user contacts", e);
		}
	}
}
