/*
 * Persistence test that inserts one StagingEventTimesC row. It fills every timing setter with the
 * same current timestamp and a random transaction ID, registers the object in an EclipseLink unit
 * of work, and commits. Any exception fails the test through PTestCaseC.fail. The test checks only
 * that the insert does not throw, and does not read the row back.
 */
package com.galtaren.finance.dealing.test;

import com.galtaren.finance.dw.StagingEventTimes;
import com.galtaren.finance.dw.StagingEventTimesC;
import com.galtaren.test.PTestCaseC;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.eclipse.persistence.sessions.UnitOfWork;

public class StagingEventTimesPTest extends PTestCaseC {

    static String name = StagingEventTimesC.class.getName();
    
    public StagingEventTimesPTest(String name) {
        super(name);
    }

    /**
     * Runs in this order: acquire a unit of work, build and fill the object, register it, then
     * commit.
     */
    public void testStagingEventTimes() {
        try {
            UnitOfWork uow1 = null;

            uow1 = getPersistenceSession().acquireUnitOfWork();

            StagingEventTimesC stagingEventTimes1 = new StagingEventTimesC();
            // Filling the object before registration matters because registerObject returns a
            // working copy. Values set on the original after that point would not be part of what
            // the unit of work tracks.
            updateObject(stagingEventTimes1);

            StagingEventTimes stagingEventTimes2 = (StagingEventTimes) uow1.registerObject(stagingEventTimes1);

            // The commit performs the insert. A mapping or constraint error surfaces here and is
            // sent to fail.
            uow1.commit();
        } catch (Exception e) {
            fail("testStagingEventTimes", e);
        }
    }

    private void updateObject(StagingEventTimesC object) {
        // One Timestamp instance is created and shared, so every event column gets the same
        // instant.
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());

        object.setOAOrderPublishedByAdaptor(timestamp);
        object.setOAOrderMatchedByAdaptor(timestamp);
        object.setRateEffective(timestamp);
        object.setRateSentByAdpt(timestamp);
        object.setQuoteCreatedByApp(timestamp);
        object.setRateSentByApp(timestamp);
        object.setRateQueriedByUser(timestamp);
        // A fresh UUID gives each run its own transaction ID.
        object.setTransactionId(UUID.randomUUID().toString());
        object.setRateRcvdByAdpt(timestamp);
        object.setRateRcvdByApp(timestamp);
        object.setRateRcvdByProxy(timestamp);
        object.setRateSentByProxy(timestamp);
        object.setRateRcvdByUser(timestamp);
        object.setRateDisplayedByUser(timestamp);
        object.setRateAcceptedByUser(timestamp);
        object.setAcceptanceSentByUser(timestamp);
        object.setAcceptanceSentByApp(timestamp);
        object.setAcceptanceRcvdByAdaptor(timestamp);
        object.setAcceptanceSentByAdaptor(timestamp);
        object.setVerificationRcvdFromProvider(timestamp);
        object.setVerificationRcvdByApp(timestamp);
        object.setVerificationSentByApp(timestamp);
        object.setRejectionRcvdFromProvider(timestamp);
        object.setRejectionRcvdByApp(timestamp);
        object.setRejectionSentByApp(timestamp);
        object.setRateAggregatedByApp(timestamp);
        object.setOrderRcvdByApp(timestamp);
        object.setOrderMatchedByApp(timestamp);
        object.setOAOrderRcvdByAdaptor(timestamp);
        object.setConfirmedByUser(timestamp);
        object.setNextRateRcvdByApp(timestamp);
    }

}
