package com.galtaren.audit;

import java.io.Serializable;
import java.util.Comparator;

/**
 * <p>Title: AuditEventDateTimeComparatorC</p>
 * <p>Description: Comparator used to sort Audit logs by DateTime.</p>
 */

public class AuditEventDateTimeComparatorC implements Comparator, Serializable {
    
    // Constructor
    
    /**
     * Default Constructor.
     */
    public AuditEventDateTimeComparatorC() {
    }
    
    
    // Public Methods
    
    public int compare(Object obj1, Object obj2) {
        // Both arguments must be AuditEvents; anything else throws ClassCastException.
        AuditEvent ne1 = (AuditEvent) obj1;
        AuditEvent ne2 = (AuditEvent) obj2;
        
        // This gives ascending order by date time. A null date time on the first event throws
        // NullPointerException.
        return (ne1.getDateTime().compareTo(ne2.getDateTime()));
    }
}
