/*
 * Creates organization contacts from file records and attaches each to an organization that
 * already exists in the database. load opens one transaction, fills the classification and
 * organization lookup maps from all stored objects, then passes the file to loadNewObjects with
 * the name of loadOrganizationContact, which reads both maps for each record. Both maps must be
 * filled first: they are null until then, and a record processed without them fails inside the try
 * block and yields null. Contacts are never looked up, so each accepted record makes a new
 * contact.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.ContactClassification;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationContact;
import com.galtaren.user.UserFactory;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads Organization Contacts from a specified file.
 *
 */
public class OrganizationContactLoaderC extends FileLoaderC implements DataLoader {
    public static final String NAME = "Integral5 Organization Contact Loader";
    public static final String ORG_KEY = "Organization";
    public static final String ADDRESS1_KEY = "Address1";
    public static final String ADDRESS2_KEY = "Address2";
    public static final String ADDRESS3_KEY = "Address3";
    public static final String ADDRESS4_KEY = "Address4";
    public static final String PHONE_KEY = "Phone";
    public static final String EMAIL_KEY = "Email";
    public static final String FAX_KEY = "Fax";
    public static final String TITLE_KEY = "Title";
    public static final String FIRST_NAME_KEY = "FirstName";
    public static final String LAST_NAME_KEY = "LastName";
    public static final String TELEX_KEY = "Telex";
    public static final String POSTAL_CODE_KEY = "PostalCode";
    public static final String URL_KEY = "URL";
    public static final String DEFAULT_KEY = "Default";

    /**
     * Stored organizations keyed by short name; a later object with the same short name replaces
     * an earlier one in the map.
     */
    private HashMap orgs;
    /**
     * Stored contact classifications keyed by short name, consulted for the Classification value
     * of each record.
     */
    private HashMap clsfs;

    public OrganizationContactLoaderC() {
        super(NAME);
    }

    /**
     * Loads data from a file
     *
     * @param aFileName the file to load data from
     */
    public boolean load(String aFileName) {
        boolean passed = true;

        // Every step's result is ANDed, but both map loaders always return true, so the file step
        // alone decides passed.
        startTransaction();
        passed &= loadClassifications();
        passed &= loadOrganizations();
        passed &= loadContacts4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    protected boolean loadClassifications() {
        clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(ContactClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }

        return true;
    }

    public boolean loadContacts4_0(String aFileName) {
        return loadNewObjects("OrganizationContacts", aFileName, "loadOrganizationContact");
    }

    public Object loadOrganizationContact(HashMap props) {
        OrganizationContact contact = null;
        String shortName = (String)props.get("ShortName");
        String longName = (String)props.get("LongName");
        String description = (String)props.get("Description");
        String address1 = (String)props.get(ADDRESS1_KEY);
        String address2 = (String)props.get(ADDRESS2_KEY);
        String address3 = (String)props.get(ADDRESS3_KEY);
        String address4 = (String)props.get(ADDRESS4_KEY);
        String phone = (String)props.get(PHONE_KEY);
        String email = (String)props.get(EMAIL_KEY);
        String fax = (String)props.get(FAX_KEY);
        String org = (String)props.get(ORG_KEY);
        String clsf = (String)props.get("Classification");
        String title = (String)props.get(TITLE_KEY);
        String firstName = (String)props.get(FIRST_NAME_KEY);
        String lastName = (String)props.get(LAST_NAME_KEY);
        String telex = (String)props.get(TELEX_KEY);
        String postalCode = (String)props.get(POSTAL_CODE_KEY);
        String url = (String)props.get(URL_KEY);
        String isDefault = (String)props.get(DEFAULT_KEY);

        try {
            // Records without ShortName are skipped and yield null without a log entry.
            if (shortName != null) {
                // get parent
                Organization orgE = (Organization) orgs.get(org);
                // The Organization value must name a stored organization; otherwise the record is
                // logged and skipped, so no contact is registered for it.
                if (orgE == null) {
                    log("\tunable to find organization " + org);
                    contact = null;
                }
                else {
                    // create new object
                    contact = UserFactory.newOrganizationContact();
                    contact = (OrganizationContact) getTransaction().registerObject(contact);
                    setNamedEntityAttributes(contact, props);
                    // The link is set on both sides: the contact joins the organization's contact
                    // collection and records the organization as its parent.
                    orgE.getContacts().add(contact);

                    contact.setOrganization(orgE);

                    // set additional attributes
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

                    // classification
                    ContactClassification clsfE = (ContactClassification) clsfs.get(clsf);
                    // An unknown or missing classification name is ignored silently and the
                    // contact's classification is left as it was.
                    if (clsfE != null) {
                        contact.setClassification(clsfE);
                    }

                    if (title != null)
                        contact.setTitle(title);
                    if (firstName != null)
                        contact.setFirstName(firstName);
                    if (lastName != null)
                        contact.setLastName(lastName);
                    if (telex != null)
                        contact.setTelexNumber(telex);
                    if (postalCode != null)
                        contact.setPostalCode(postalCode);
                    if (url != null)
                        contact.setWebURL(url);

                }
            }
        }
        catch (Exception e) {
            // Any exception, including failures in the setters, is logged with the short name and
            // the record yields null.
            logError("Error processing OrganizationContact " + shortName, e);
            contact = null;
        }

        return contact;
    }

    protected boolean loadOrganizations() {
        orgs = new HashMap();
        // Reads every stored Organization through getTransaction(), which load has already
        // started; the map is rebuilt from scratch on each call.
        Vector objs = getTransaction().readAllObjects(Organization.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            orgs.put(ne.getShortName(), ne);
        }

        return true;
    }

    public static void main(String[] args) {
        OrganizationContactLoaderC loader = new OrganizationContactLoaderC();

        try {
            // Options are applied from the command-line arguments before run; any exception from
            // either is logged rather than rethrown.
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading organization contacts", e);
        }
    }
}
