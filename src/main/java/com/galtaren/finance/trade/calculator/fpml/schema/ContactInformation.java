package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML contact information: telephone numbers, e-mail addresses and the address.
 */
@XmlType(name = "ContactInformation", propOrder = {"telephone", "email", "address"})
public class ContactInformation {

    protected List<TelephoneNumber> telephone;
    protected List<String> email;
    protected Address address;

    // No setter exists: callers add to the live list returned here, which is created empty on
    // first call and so is never null.
    public List<TelephoneNumber> getTelephone() {
        if (telephone == null) {
            telephone = new ArrayList<TelephoneNumber>();
        }
        return telephone;
    }

    // Same lazy live list as telephone.
    public List<String> getEmail() {
        if (email == null) {
            email = new ArrayList<String>();
        }
        return email;
    }

    public void setAddress(Address value) {
        this.address = value;
    }
}
