/*
 * Scheduled job that logs a start line and an end line around the local weekly merge of positions.
 */
package com.galtaren.finance.positions;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.scheduler.ScheduleFunctor;
import com.galtaren.scheduler.ScheduleFunctorC;

/**
 * Scheduled functor that merges the positions at end of week.
 */
public class PositionsEndOfWeekFunctorC extends ScheduleFunctorC implements ScheduleFunctor
{   
   	protected Log log = LogFactory.getLog(this.getClass());

	public String getDescription()
    {
       return "Functor to merge the positions at end of week. ";
    }

    /**
     * An exception from the merge propagates to the scheduler, and the end line is logged only
     * when the merge succeeds.
     */
    public void execute(WorkflowMessage msg)
	{
    	log.warn("PositionsEndOfWeekFunctorC.INFO :: Started ");
		PositionsDBHandlerC.executeLocalWeeklyEOD();
		log.warn("PositionsEndOfWeekFunctorC.INFO :: Ends ");
	}

	
}
