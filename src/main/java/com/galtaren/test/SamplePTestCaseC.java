/*
 * Opens its own Session, separate from the one login creates, reads every Organization and runs a
 * report query for the largest index. Exceptions fail the test.
 */
package com.galtaren.test;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.Organization;

import java.math.BigDecimal;
import java.util.Collection;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.sessions.Session;

public class SamplePTestCaseC extends PTestCaseC {

    public SamplePTestCaseC(String aName) {
        super(aName);
    }

    public void testSample() {
        try {
            Session session = PersistenceFactory.newSession();
            final Collection<Organization> organizations =
                session.readAllObjects(Organization.class);

            // For example, 5 organizations give 6.
            final int totalOrgs = organizations.size() + 1;

            int maxIndex = 0;
            final ReportQuery query = new ReportQuery(Organization.class, new ExpressionBuilder());
            query.addMaximum("index");
            Collection<ReportQueryResult> results = (Collection<ReportQueryResult>)session.executeQuery(query);
            if (results != null) {
                // Takes the first row's maximum as a BigDecimal and adds one, e.g. 41 becomes 42;
                // an empty result collection makes toArray()[0] throw, which the catch reports.
                maxIndex = ((BigDecimal)(((ReportQueryResult) results.toArray()[0]).get("index"))).intValue() + 1;
            }
        } catch (Exception e) {
            fail("testSample", e);
        }
    }
}
