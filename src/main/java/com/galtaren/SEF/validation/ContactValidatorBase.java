package com.galtaren.SEF.validation;

import com.galtaren.finance.counterparty.CounterpartyContact;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.user.Address;
import com.galtaren.user.Contact;
import com.galtaren.user.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks that a contact or address has every required field. Subclasses decide whether a gap is
 * logged, collected or thrown.
 */
public abstract class ContactValidatorBase {

    protected NamedEntity entity;
    protected String entityTypeName;

    public ContactValidatorBase(NamedEntity entity, String entityTypeName) {
        this.entity = entity;
        this.entityTypeName = entityTypeName;
    }

    /**
     * A null contact is reported once as a contact error and the fields are never checked.
     */
    public boolean validate(Contact contact) {
        if (contact == null) {
            handleContactError();
            return false;
        } else {
            return validateContactFields(contact);
        }
    }

    public boolean validateAddress(Address address) {
        if (address == null) {
            handleContactError();
            return false;
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        loadAddressFieldsToValidate(address, fields);
        boolean passed = true;
        // Uses "check && passed" so every field is still checked after a failure and each gap is
        // reported, not only the first.
        for (String fieldName : fields.keySet()) {
            passed = validateContactField(fieldName, fields.get(fieldName)) && passed;
        }
        return passed;
    }

    private void loadAddressFieldsToValidate(Address address, Map<String, String> fields) {

        fields.put("address line1", address.getAddressLine1());
        fields.put("address line2", address.getAddressLine2());
        fields.put("address line3", address.getAddressLine3());
        // Address line 4 is checked under the label "state".
        fields.put("state", address.getAddressLine4());
        fields.put("postal code", address.getPostalCode());
        fields.put("country", address.getCountry());
    }

    private boolean validateContactFields(Contact contact) {
        // LinkedHashMap keeps insertion order, so errors come out in a fixed order, address fields
        // first.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        loadAddressFieldsToValidate(contact, fields);
        fields.put("phone number", contact.getPhoneNumber());
        fields.put("email address", contact.getEmailAddress());
        fields.put("last name", contact.getLastName());
        fields.put("first name", contact.getFirstName());
        fields.put("fax number", contact.getFaxNumber());

        boolean passed = true;
        for (String fieldName : fields.keySet()) {
            passed = validateContactField(fieldName, fields.get(fieldName)) && passed;
        }
        passed = validateExtraFields(contact) && passed;
        return passed;
    }

    protected boolean validateExtraFields(Contact contact) {
        boolean passed = true;
        if (contact instanceof CounterpartyContact) {
            CounterpartyContact counterpartyContact = (CounterpartyContact) contact;
            String complianceFunction = counterpartyContact.getContactFunction();
            passed = validateContactField("contact function", complianceFunction);
            // A description is required only when the contact function is "OTHR". The short
            // circuit skips the check and its error otherwise.
            passed = (!"OTHR".equals(complianceFunction)
                    || validateContactField("contact function description",
                            counterpartyContact.getContactFunctionDesc()))
                    && passed;
        }
        // User entities must also have encrypted DOB and SSN values. Only presence is checked, not
        // the contents.
        if (entity instanceof User) {
            User user = (User) entity;
            passed = validateContactField("DOB", user.getEncryptedDOB()) && passed;
            passed = validateContactField("SSN", user.getEncryptedSSN()) && passed;
        }
        return passed;
    }

    protected boolean validateContactField(String fieldName, String fieldValue) {
        boolean result;

        if (!isDefined(fieldValue)) {
            handleFieldError(fieldName);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Null and "" count as missing. Whitespace-only strings count as defined.
     */
    private static boolean isDefined(String contactDetail) {
        return !(contactDetail == null || "".equals(contactDetail));
    }

    protected abstract void handleContactError();

    protected abstract void handleFieldError(String fieldName);
}
