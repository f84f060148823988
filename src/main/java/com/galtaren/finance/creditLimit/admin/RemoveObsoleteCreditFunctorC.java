package com.galtaren.finance.creditLimit.admin;

import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationFactory;
import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationEventC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.IdcDate;

import java.util.Vector;

import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/** 
 * This functor is responsible for removing the old credit data (IdcCreditUtilEvents and
 * IdcDailyCredUtilC).
 */
public class RemoveObsoleteCreditFunctorC extends CreditFunctorC
{
    /** The purge configuration mbean mainly meant to provide access to the batch configuration. */
    protected DealingDataPurgeConfigurationMBean purgeConfigMBean = DealingDataPurgeConfigurationFactory
            .getDealingDataPurgeConfigurationMBean();
    
    
    /**
     * Constructor.
     */
    public RemoveObsoleteCreditFunctorC( String name )
    {
        setName( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute()
    {
        try
        {
            if( isEnabled() && creditAdminConfigMBean.isRemoveCreditEnabled() )
            {
                start();

                /* remove old records */
                if( isEnabled() && creditAdminConfigMBean.isRemoveCreditEnabled() )
                {
                    // Each purge step re-reads both enabled flags, so disabling the functor
                    // part-way skips the remaining steps rather than letting them all run.
                    deleteOldCreditUtilEventsByDirectSql();
                }
                if( isEnabled() && creditAdminConfigMBean.isRemoveCreditEnabled() )
                {
                    deleteOldCreditUtilsByDirectSql();
                }

                /* Load up the current business date... */
                IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();

                /* find date to remove all records to */
                IdcDate cutOffDate = businessDate.subtractDays( 1 );

                /* delete the settled credit events up to the cut-off date */
                CreditUtilizationManagerC.getInstance().deleteSettledCreditUtilizationEvents( cutOffDate,
                        Integer.MAX_VALUE, true, this );

                /* delete the old credit utils */
                if( isEnabled() && creditAdminConfigMBean.isRemoveCreditEnabled() )
                {
                    CreditUtilizationManagerC.getInstance().deleteSettledDailyCreditUtilizations(cutOffDate,
                            Integer.MAX_VALUE, true, this);
                }
            }
            else
            {
                log.warn( "RemoveObsoleteCreditFunctorC.execute.INFO : Functor not executed. this=" + 
                          this + ",isRemoveCreditEnabled=" + creditAdminConfigMBean.isRemoveCreditEnabled() );
            }
        }
        catch( Exception ex )
        {
            // TODO internationalize messages
            log.error( "RemoveObsoleteCreditFunctorC.execute.ERROR.", ex );
        }
        finally
        {
            // finish() runs even when the functor was disabled or start() was never reached.
            finish();
        }

        // A suspension requested during the run only becomes the suspended state after finish().
        if( suspensionInitiated )
        {
            suspended = true;
        }
    }

    /**
     * Method to delete the old data using native sql direct to the database.
     */
    private void deleteOldCreditUtilEventsByDirectSql()
    {
        long t0 = System.currentTimeMillis();
        
        int batchCount = 0;
        int deletedCueTotalCount = 0;
        
        long oldRecordCount = 0;
        try
        {
            /* get the batch size from the purge configuration */
            int batchSize = purgeConfigMBean.getCommitBatchSize( CreditUtilizationEventC.class.getSimpleName() );

            /* set default batch size to 10000 */
            batchSize = batchSize > 0 ? batchSize : 10000;

            /* get the number of records */
            oldRecordCount = getOldCreditUtilEventCount();
            if( oldRecordCount == 0 )
            {
                // A count of zero also comes back when the count query fails, so a failed count
                // skips the purge instead of aborting it.
                log.info( "ROCF.deleteOldCreditUtilEventsByDirectSql : There are not credit util events to remove." );
                return;
            }
            
            /* calculate the number of batches */
            batchCount = oldRecordCount > batchSize ? (((int) oldRecordCount) / batchSize) + 1 : 1;
            
            // The loop runs batchCount + 1 times because of "<=", so it can issue one or two more
            // deletes than needed. Any extra delete matches no rows and has no effect.
            for( int i = 0; i <= batchCount; i++ )
            {
                long dt = System.currentTimeMillis();
                deleteOldCreditUtilEvents( batchSize );
                // This adds the requested batch size whether or not the delete succeeded or
                // matched that many rows. The logged total is therefore an upper bound, not a true
                // count.
                deletedCueTotalCount+=batchSize;
                log.info( new StringBuilder( 200 ).append( "ROCF.deleteOldCreditUtilEventsByDirectSql : Stats for batchNum=" )
                        .append( i+1 )
                        .append( ",deletedCount=" ).append( deletedCueTotalCount )
                        .append( ",timeTaken=" ).append( System.currentTimeMillis() - dt )
                        .append( ",oldRecordCount=" ).append( oldRecordCount )
                        .toString() );

                // The flags are checked after every batch, so turning the feature off stops the
                // purge within one batch.
                if( !isEnabled() || !creditAdminConfigMBean.isRemoveCreditEnabled() )
                {
                    break;
                }

                /* wait a little bit before 'going in' again */
                long sleepDelay = purgeConfigMBean.getBatchSleepInterval();
                // A zero or negative interval means the batches run back to back with no pause.
                if( sleepDelay > 0 )
                {
                    Thread.sleep( sleepDelay );
                }
            }
        }
        catch( Exception ex )
        {
            /* there was an error, so make sure it gets logged and the loop is exited */
            // TODO internationalize messages
            log.error( "ROCF.deleteOldCreditUtilEventsByDirectSql : Exception while removing the old data", ex );
        }
        // This line also runs after an early failure. Totals then show whatever was reached before
        // the exception.
        log.info( "ROCF.deleteOldCreditUtilEventsByDirectSql : Removed a total of " + deletedCueTotalCount + " time taken=" +
                (System.currentTimeMillis() - t0) + ",batchNum=" + batchCount + ",oldRecordCount=" + oldRecordCount );
    }

    /**
     * Method to delete the old data using native sql direct to the database.
     */
    private void deleteOldCreditUtilsByDirectSql()
    {
        long t0 = System.currentTimeMillis();
        
        int batchCount = 0;
        int deletedCuTotalCount = 0;
        
        long oldRecordCount = 0;
        try
        {
            /* get the batch size from the purge configuration */
            int batchSize = purgeConfigMBean.getCommitBatchSize( CreditUtilizationC.class.getSimpleName() );

            /* set default batch size to 10000 */
            batchSize = batchSize > 0 ? batchSize : 10000;

            /* get the number of records */
            oldRecordCount = getOldCreditUtilCount();
            if( oldRecordCount == 0 )
            {
                log.info( "ROCF.deleteOldCreditUtilsByDirectSql : There are not credit utils to remove." );
                return;
            }
            
            /* calculate the number of batches */
            batchCount = oldRecordCount > batchSize ? (((int) oldRecordCount) / batchSize) + 1 : 1;
            
            // The "<=" bound adds one extra delete pass, which removes nothing once the rows are
            // gone.
            for( int i = 0; i <= batchCount; i++ )
            {
                long dt = System.currentTimeMillis();
                deleteOldCreditUtils( batchSize );
                // This total counts requested rows, not confirmed deletions.
                deletedCuTotalCount+=batchSize;
                log.info( new StringBuilder( 200 ).append( "ROCF.deleteOldCreditUtilsByDirectSql : Stats for batchNum=" ).append( i+1 )
                        .append( ",deletedCount=" ).append( deletedCuTotalCount )
                        .append( ",timeTaken=" ).append( System.currentTimeMillis() - dt )
                        .append( ",oldRecordCount=" ).append( oldRecordCount )
                        .toString() );

                // The enabled flags are re-checked between batches so the purge can be stopped
                // mid-run.
                if( !isEnabled() || !creditAdminConfigMBean.isRemoveCreditEnabled() )
                {
                    break;
                }

                /* wait a little bit before 'going in' again */
                long sleepDelay = purgeConfigMBean.getBatchSleepInterval();
                if( sleepDelay > 0 )
                {
                    Thread.sleep( sleepDelay );
                }
            }
        }
        catch( Exception ex )
        {
            /* there was an error, so make sure it gets logged and the loop is exited */
            // TODO internationalize messages
            log.error( "ROCF.deleteOldCreditUtilsByDirectSql : Exception while removing the old data", ex );
        }
        log.info( "ROCF.deleteOldCreditUtilsByDirectSql : Removed a total of " + deletedCuTotalCount + " time taken=" +
                (System.currentTimeMillis() - t0) + ",batchNum=" + batchCount + ",oldRecordCount=" + oldRecordCount );
    }

    /**
     * Helper method to get the old credit util event count.
     * 
     * @return me's the count of the credit util events older than yesterday.
     */
    public long getOldCreditUtilEventCount()
    {
        long recordCount = 0;
        try
        {
            long t0 = System.currentTimeMillis();

            Session session = PersistenceFactory.newSession();
            // SYSDATE - 1 is database time minus one day. This cut-off is separate from the
            // business date that execute() uses for its later steps.
            Vector orphanCount = session.executeSQL( "SELECT COUNT(*) FROM IDCCREDITUTILEVT WHERE POSSTLMTDATE < SYSDATE -1" );

            // An empty or null result is treated as zero rows, which makes the caller skip
            // deleting.
            if( orphanCount == null || orphanCount.isEmpty() )
            {
                return recordCount;
            }
            Record dbRecord = (Record) orphanCount.get( 0 );
            if( dbRecord == null )
            {
                return recordCount;
            }
            // The column key "COUNT(*)" relies on how the driver names this result (a decimal on
            // Oracle, a long on H2); a mismatch ends up in the catch block and returns 0.
            Number count = (Number) dbRecord.get( "COUNT(*)" );
            recordCount = count.longValue();
            
            log.info( new StringBuilder( 200 ).append( "ROCF.getOldCreditUtilEventCount : Query for count took " )
                    .append( System.currentTimeMillis() - t0 )
                    .append( ",recordCount=" ).append( recordCount )
                    .toString() );
        }
        catch( Exception ex )
        {
            // Errors are logged and turned into a count of 0, never thrown to the caller.
            log.error( "ROCF.getOldCreditUtilEventCount : exception while getting the credit util event record count.", ex );
        }

        return recordCount;
    }

    /**
     * Helper method to get the old credit utils count.
     * 
     * @return me's the count of the daily credit utils older than yesterday.
     */
    public long getOldCreditUtilCount()
    {
        long recordCount = 0;
        try
        {
            long t0 = System.currentTimeMillis();

            Session session = PersistenceFactory.newSession();
            // Only rows of type IdcDailyCredUtilC are counted. The delete below uses the same
            // filter, so the counted and deleted sets match.
            Vector orphanCount = session.executeSQL( "SELECT COUNT(*) FROM IDCCREDITUTIL WHERE CUDATE  < SYSDATE -1 AND TYPE='IdcDailyCredUtilC'");

            if( orphanCount == null || orphanCount.isEmpty() )
            {
                return recordCount;
            }
            Record dbRecord = (Record) orphanCount.get( 0 );
            if( dbRecord == null )
            {
                return recordCount;
            }
            Number count = (Number) dbRecord.get( "COUNT(*)" );
            recordCount = count.longValue();
            
            log.info( new StringBuilder( 200 ).append( "ROCF.getOldCreditUtilCount : Query for count took " )
                    .append( System.currentTimeMillis() - t0 )
                    .append( ",recordCount=" ).append( recordCount )
                    .toString() );
        }
        catch( Exception ex )
        {
            log.error( "ROCF.getOldCreditUtilCount : exception while getting the credit util record count.", ex );
        }

        return recordCount;
    }

    /**
     * Helper method to remove a batch of the old credit util events.
     * 
     * @param batchSize me's the deletion batch size.
     * @return me's a flag, true if success, false otherwise.
     */
    public boolean deleteOldCreditUtilEvents( int batchSize )
    {
        try
        {
            Session session = PersistenceFactory.newSession();
            // ROWNUM < batchSize + 1 limits each statement to at most batchSize rows. Example: a
            // batch size of 10000 gives ROWNUM < 10001.
            String deleteSql = "DELETE FROM IDCCREDITUTILEVT WHERE POSSTLMTDATE < SYSDATE -1 AND ROWNUM < " + (batchSize + 1);
            // The return value is not checked, so the caller cannot tell how many rows were
            // removed. Each call gets a new session from PersistenceFactory.
            session.executeNonSelectingSQL( deleteSql );
            return true;
        }
        catch( Exception ex )
        {
            log.error( "ROCF.deleteOldCreditUtilEvents : exception while deleting credit util events.", ex );
            // Callers ignore this false result, so a failing delete does not stop the batch loop.
            return false;
        }
    }

    /**
     * Helper method to remove a batch of the old credit utils.
     * 
     * @param batchSize me's the deletion batch size.
     * @return me's a flag, true if success, false otherwise.
     */
    public boolean deleteOldCreditUtils( int batchSize )
    {
        try
        {
            Session session = PersistenceFactory.newSession();
            // The WHERE filter must match the one in getOldCreditUtilCount so that the batch count
            // lines up with the rows being deleted.
            String deleteSql = "DELETE FROM IDCCREDITUTIL WHERE CUDATE  < SYSDATE -1 AND TYPE='IdcDailyCredUtilC' AND ROWNUM < " + (batchSize + 1);
            session.executeNonSelectingSQL( deleteSql );
            return true;
        }
        catch( Exception ex )
        {
            log.error( "ROCF.deleteOldCreditUtils : exception while deleting credit utils.", ex );
            return false;
        }
    }
}
