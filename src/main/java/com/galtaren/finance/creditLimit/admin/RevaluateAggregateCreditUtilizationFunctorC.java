package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.time.IdcDate;

/** 
 * This functor is responsible for forcing all the relevant aggregate credit utilizations
 * to be re-calculated.
 * <p>This functor will only run when its enabled flag and the "end of day aggregate credit util revaluation
 * enabled" configuration parameter are both enabled.
 */
public class RevaluateAggregateCreditUtilizationFunctorC extends CreditFunctorC
{
    /**
     * Constructor.
     */
    public RevaluateAggregateCreditUtilizationFunctorC( String name )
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
            // This uses the revaluation flag, not isRemoveCreditEnabled, so it is controlled
            // separately from the purge functors.
            if( isEnabled() && creditAdminConfigMBean.isEndOfDayAggregateCreditUtilizationRevaluationEnabled() )
            {
                start();

                /* Load up the current business date... */
                IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();

                /* Clear the current transaction before the following code. */
                // TODO need a much lighter way to do this.
                IdcSessionManager sessionManager = IdcSessionManager.getInstance();
                // The current transaction is cleared so the recalculation does not join a
                // transaction left on this thread. It is cleared again afterwards so nothing from
                // the recalculation carries over.
                sessionManager.setTransaction( null );

                /* re-calculate all relevant aggregate credit utilizations. */
                CreditUtilizationManagerC.getInstance().recalculateAllAggregateCreditUtilizations( businessDate, this );

                /* clear the transaction again. */
                sessionManager.setTransaction( null );

                /* finish off this functor's execution. */
                finish();
            }
            else
            {
                // There is no finally block in this class. finish() is called only on the success
                // and exception paths, never when the functor is disabled.
                log.warn( "RevaluateAggregateCreditUtilizationFunctorC.execute.INFO : Functor not executed. this=" + 
                          this + ",isEODCreditUtilizationRevaluationEnabled=" +
                          creditAdminConfigMBean.isEndOfDayAggregateCreditUtilizationRevaluationEnabled() );
            }

        }
        catch( Exception ex )
        {
            // TODO internationalize messages
            log.error( "RevaluateAggregateCreditUtilizationFunctorC.execute.ERROR.", ex );

            /* Finish off this functor's execution. */
            finish();
        }
    }
}
