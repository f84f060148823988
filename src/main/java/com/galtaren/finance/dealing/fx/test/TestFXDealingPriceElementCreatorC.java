/*
 * Insert loop for FX dealing price elements. Each run opens a persistence session ten times and
 * builds an element whose price carries an offer rate with forward pips and empty side rates. It
 * registers the element in a unit of work and commits. Since it is a Runnable, several runners can
 * be put on separate threads, and the runner number in each log line tells them apart.
 */
package com.galtaren.finance.dealing.fx.test;

import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXDealingPriceElementC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSideRates;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

class TestFXDealingPriceElementCreatorC implements Runnable
{
    /**
     * Runner number, used only in log messages: runner 3 on iteration 4 logs "insertTest 3/4".
     */
    private int num = 0;
    Log log = LogFactory.getLog(this.getClass());

    public TestFXDealingPriceElementCreatorC(int i)
    {
	num = i;
    }

    public void run()
    {
        for(int i=0; i<10;i++)
        {
            log.info("insertTest " + num+'/'+i);
            try
            {
                // A new session is opened for each iteration, so each commit goes through its own
                // unit of work.
                Session session = PersistenceFactory.newSession();

                UnitOfWork uow = session.acquireUnitOfWork();
                FXRate offerRate = FXFactory.newFXRate();
                offerRate.setForwardPips(1.234);

                FXSideRates newSideRate = FXFactory.newFXSideRates();
                offerRate.setSideRates(newSideRate);

                FXPrice price = FXPriceFactory.newFXPrice();
                price.setOfferFXRate(offerRate);

                FXDealingPriceElement dpe = new FXDealingPriceElementC();
                dpe.setPrice(price);
                dpe.setStatus('T');

                uow.registerObject(dpe);
                uow.commit();
                Thread.sleep(100);
                log.info("insertTest completed " + num+'/'+i);
            }
            catch (Exception e)
            {
                // Failures are printed, not rethrown, so the loop goes on with the next iteration.
                e.printStackTrace();
            }
        }
    }
}
