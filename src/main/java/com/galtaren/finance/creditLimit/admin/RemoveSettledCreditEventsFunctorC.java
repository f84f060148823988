package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.time.IdcDate;

/** 
 * This functor is responsible for removing the credit events that have been settled for more than a week.
 */
public class RemoveSettledCreditEventsFunctorC extends CreditFunctorC
{
    /**
     * Constructor.
     */
    public RemoveSettledCreditEventsFunctorC( String name )
    {
        setName( name);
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

                /* Load up the current business date... */
                IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();

                /* delete the settled credit events in batches of 2000 */
                CreditUtilizationManagerC.getInstance().deleteSettledCreditUtilizationEvents(
                        businessDate.subtractDays( 7 ), 2000, true, this );
            }
            else
            {
                log.warn( "RemoveSettledCreditEventsFunctorC.execute.INFO : Functor not executed. this=" +
                          this + ",isRemoveCreditEnabled=" + creditAdminConfigMBean.isRemoveCreditEnabled() );
            }
        }
        catch( Exception ex )
        {
            // TODO internationalize messages
            log.error( "RemoveSettledCreditEventsFunctorC.execute.ERROR.", ex );
        }
        finally
        {
            // finish() also runs on the disabled path, where start() was not called.
            finish();
        }

        // Suspension requested while running is recorded only after finish().
        if( suspensionInitiated )
        {
            suspended = true;
        }
    }
}
