package com.galtaren.netting;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.admin.CreditFunctorC;
import com.galtaren.netting.model.MarketSpotPrice;
import com.galtaren.netting.model.MarketSpotPriceC;
import com.galtaren.netting.model.NettingPortfolioC;
import com.galtaren.netting.model.NettingTradeRequest;
import com.galtaren.netting.model.NettingTradeRequestC;
import com.galtaren.netting.model.TradeRequestLeg;
import com.galtaren.netting.model.TradeRequestLegC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Netting RMM Admin Console functor to remove NettingPortfolio, NTR and TRL.
 **/
public class RemoveRMMNettingPortfolioFunctorC extends CreditFunctorC {


   /** mbean containing the properties that configures this functor **/
   NettingMBeanC mbean = NettingMBeanC.getInstance();

   /**
    * {@value} Number of portfolios deleted per unit of work
    **/
   static final int COMMIT_BATCH_SIZE = 100;

   /**
    * {@value} The batch size of records to commit and clear in memory
    **/
   static final int JUMBO_COMMIT_BATCH_SIZE = 100;

   /**
    * {@value} The maximum number of times to retry if OptimisticLockException
    * occured
    **/
   static final int MAXIMUM_RETRY = 3;
   
   /**
    * Creates the functor with the given name.
    **/
   public RemoveRMMNettingPortfolioFunctorC(String functorName)
   {
      // The functor name comes only from the constructor argument.
      super();
      setName(functorName);
   }

   /**
    * Removes old netting portfolios when purging is enabled.
    **/
   @Override
   public void execute()
   {
      try
      {
         // When purging is disabled, nothing is deleted and a warning is logged.
         if (mbean.isPurgeRMMRecords())
         {
            // initialize
            start();
            removeNettingPortfolio();
         }
         else
         {
            log.warn("RemoveRMMNettingPortfolioFunctorC.execute.INFO : Functor not executed. Purge disabled.");
         }
      }
      catch (Exception e)
      {
         log.error("RemoveRMMNettingPortfolioFunctorC.execute.ERROR.", e);
      }
      finally
      {
         // finish runs whether the purge succeeded, failed or was skipped.
         finish();
      }
      // A suspension requested during the run takes effect only after the run finishes.
      if (suspensionInitiated)
      {
         suspended = true;
      }
   }

   /**
    * Deletes netting portfolios without a trade date or older than 30 days
    * before the current trade date.
    */
   public void removeNettingPortfolio()
   {
      // The start time is used for the elapsed milliseconds in the closing log line.
      long t0 = System.currentTimeMillis();
      log.info(new StringBuilder(200).append("RRMMNPFC.removeNettingPortfolio : Start deleting old Netting Portfolio").toString());
      
      // Temp working variables
      int num = 0;
      // Counts portfolios read from the cursor. A batch that later fails is still counted.
      int totalRemoved = 0;
      // Counts full batches only; the final partial batch is not counted.
      int completedBatchCount = 0;

      // Resources
      CursoredStream cursor = null;

      try
      {
         // get the from trade date
         IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
         // The cut-off is 30 days before the current trade date. A trade date 31 days back
         // matches, while one exactly 30 days back does not, because the comparison is strictly
         // less-than.
         IdcDate cutOffDate = businessDate.subtractDays(30);
         // The same session serves both the cursor read and every delete unit of work.
         Session session = PersistenceFactory.newSession();

         // configure the read query
         ReadAllQuery raq = new ReadAllQuery();
         raq.setReferenceClass(NettingPortfolioC.class);
         // The cursor fetches rows in pages of 100, which matches the delete batch size.
         raq.useCursoredStream(COMMIT_BATCH_SIZE, JUMBO_COMMIT_BATCH_SIZE);
         raq.setSelectionCriteria(getNettingPortfoliosExpression(cutOffDate));

         // execute the cursored stream
         cursor = (CursoredStream) session.executeQuery(raq);
         Collection<NettingPortfolioC> cues = null;

         // iterate over the result set
         while (!cursor.atEnd())
         {
            // init our iterators
            if (num == 0)
            {
               // A fresh list is started for each batch, so deleted portfolios are not carried
               // into the next one.
               cues = new ArrayList<NettingPortfolioC>(COMMIT_BATCH_SIZE);
            }
            cues.add((NettingPortfolioC) cursor.read());

            // increment our iterators
            num++;
            totalRemoved++;

            // check whether we've read enough
            if (num >= COMMIT_BATCH_SIZE)
            {
               // delete the batch and release resources
               deleteNettingPortfolioCollection(session, cues);
               // Resetting the count here is what starts a new list on the next read.
               num = 0;
               // Frees rows already consumed so memory stays bounded on large purges. It must run
               // after the delete has used those objects.
               cursor.releasePrevious();
               completedBatchCount++;
               log.info(new StringBuilder(200).append("RRMMNPFC.removeNettingPortfolio : totalRemoved=").append(totalRemoved).append(",batchNum=").append(
                     completedBatchCount).toString());
            }
         }

         // delete the used up buffer
         if (num > 0)
         {
            // Deletes the last partial batch. For example, 250 rows give two full batches of 100
            // here plus one of 50.
            deleteNettingPortfolioCollection(session, cues);
         }
         if (log.isInfoEnabled())
         {
            log.info(new StringBuilder(200).append("RRMMNPFC.removeNettingPortfolio : Removed count=").append(totalRemoved).toString());
         }
         // The cursor is closed again in finally, so it is closed on the error path as well.
         cursor.close();
      }
      catch (Exception e)
      {
         // A failed batch stops the whole purge. Batches already committed stay deleted.
         log.error("RRMMNPFC.removeNettingPortfolio : Error in removing NettingPortfolio.", e);
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
      log.info(new StringBuilder(200).append("RRMMNPFC.removeNettingPortfolio : End deleting old Netting Portfolios").append(",totalRemoved=").append(
            totalRemoved).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
   }

   /**
    * Delete a collection of {@link NettingPortfolioC}.
    * 
    * @param session
    * @param npList
    * @throws IdcException
    **/
   private void deleteNettingPortfolioCollection(Session session, Collection<NettingPortfolioC> npList) throws IdcException
   {
      // init our retryNum flags
      int retryNum = 0;

      // repeat while optimistic locks cause problems, up to retryNum times max
      while (true)
      {
         // Each attempt uses a new unit of work, so changes from a failed commit are never reused.
         try
         {
            // acquire units of work
            UnitOfWork uow = session.acquireUnitOfWork();

            // remove the read only classes
            uow.removeReadOnlyClass(NettingPortfolioC.class);
            // These classes must be writable in this unit of work, or the deletes would not take
            // effect.
            uow.removeReadOnlyClass(NettingTradeRequestC.class);
            uow.removeReadOnlyClass(TradeRequestLegC.class);
            uow.removeReadOnlyClass(MarketSpotPriceC.class);

            // for each portfolio in the collection
            for (NettingPortfolioC np : npList)
            {
               // we need to refresh after retries
               if (retryNum > 0)
               {
                  // On a retry the portfolio is reloaded to pick up its current version. A null
                  // result means another process has already removed it.
                  np = (NettingPortfolioC) uow.refreshObject(np);
               }

               // the portfolio may already have been deleted
               if (np != null)
               {
                  // Children are read from the registered working copy so they are deleted inside
                  // this unit of work.
                  np = (NettingPortfolioC) uow.registerObject(np);

                  // get and delete the trade legs, ntr's, market prices and portfolio
                  for (NettingTradeRequest ntr : np.getInputRequestPojos())
                  {
                     ntr = (NettingTradeRequest) uow.registerObject(ntr);
                     for (TradeRequestLeg trl : ntr.getTradeLegs())
                     {
                        trl = (TradeRequestLeg) uow.registerObject(trl);
                        // Each leg is deleted before its parent request.
                        uow.deleteObject(trl);
                     }                     
                     // The request is deleted only after all of its legs.
                     uow.deleteObject(ntr);
                  }
                  for (MarketSpotPrice msp : np.getMarketPrices())
                  {
                     msp = (MarketSpotPrice) uow.registerObject(msp);
                     uow.deleteObject(msp);
                  }
                  // The portfolio itself is deleted last, after its requests and market prices.
                  uow.deleteObject(np);
               }
            }

            // attempt to commit the updates
            uow.commit();
            // The loop ends only on a successful commit or when the retry limit is reached.
            break;
         }
         catch (IdcOptimisticLockException e)
         {

            // handle a maximum number of retried
            if (++retryNum >= MAXIMUM_RETRY)
            {
               // After 3 optimistic lock failures, the batch is given up and the whole purge
               // stops.
               log.info("RRMMNPFC.deleteNettingPortfolioCollection  : OptimisticLockException maximum retry exceeded.");
               // Any other exception leaves this method right away, without retrying.
               throw new IdcException();
            }
         }
      }
   }

   /**
    * Get the netting portfolios expression. Trade date null or before the given date.
    * 
    * @param date
    *           of removal.
    * @return the Expression to use for the read query to get list of netting
    *         portfolios.
    **/
   private Expression getNettingPortfoliosExpression(IdcDate date)
   {
      // Initialize expression builder
      ExpressionBuilder eb = new ExpressionBuilder();

      // Portfolios that have no trade date are always selected for removal.
      Expression exp1 = eb.get("tradeDate").isNull();
      // Use sql date to compare dates.
      Expression exp2 = eb.get("tradeDate").lessThan(date.asSqlDate());
      // A portfolio matches if its trade date is null or strictly before the cut-off.
      return exp1.or(exp2);
   }
}
