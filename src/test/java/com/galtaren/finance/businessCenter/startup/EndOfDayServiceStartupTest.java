package com.galtaren.finance.businessCenter.startup;

import static org.junit.Assert.assertEquals;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.finance.businessCenter.EndOfDayService;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.system.io.PackageLoaderC;

import java.io.File;
import java.sql.Time;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.Test;

/**
 * The end-of-day service startup task, through the service of its factory, behind the licence
 * check: the roll-time business center (ROLLTIME, of the main namespace, beside a business center
 * of another name) is read from the database and gives the current trade date; with no
 * EndOfBusinessDay schedule event the roll time stays unscheduled and the start goes on.
 */
public class EndOfDayServiceStartupTest {

    @Test
    public void startupReadsTheRollTimeBusinessCenter() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        String starter = new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent();
        PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        newBusinessCenter(uow, "NYC", "America/New_York", "17:00:00");
        newBusinessCenter(uow, "ROLLTIME", "Pacific/Auckland", "07:00:00");
        uow.commit();

        assertEquals("Scheduled rolltime event", new EndOfDayServiceStartupC().startup("SystemStartup", null));
        EndOfDayService service = EndOfDayServiceFactory.getEndOfDayService();
        BusinessCenter rollTime = service.getRollTimeBusinessCenter();
        assertEquals("ROLLTIME", rollTime.getShortName());
        assertEquals("Pacific/Auckland", rollTime.getTimeZoneID());
        assertEquals(rollTime.getCurrentRolledDate(), service.getCurrentTradeDate());
    }

    private static void newBusinessCenter(UnitOfWork uow, String name, String timeZone, String rollTime) {
        BusinessCenter center = (BusinessCenter) uow.registerObject(BusinessCenterFactory.newBusinessCenter());
        center.setShortName(name);
        center.setTimeZoneID(timeZone);
        center.setRollTime(Time.valueOf(rollTime));
    }
}
