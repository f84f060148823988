package com.galtaren.finance.creditLimit.admin;

import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;

/**
 * This interface defines the functor class objects executed during a scheduled task
 * by the credit administration service. Each functor can also be invoked when
 * requested by a user and executed in a separate thread with the results reported
 * to the user upon completion.
 *
 *
 */
public interface CreditFunctor {

    /**
     * Returns name of the functor. The functor with specific name can be scheduled
     * to execute by the service.
     *
     * @return name of the functor
     */
    String getName();

    /**
     * Sets the name of the functor
     *
     * @param name of the functor
     */
    void setName(String name);

    /**
     * Executes the the functor
     */
    void execute();

    /**
     * Returns true when the functor is enabled. Only enabled functors are executed.
     *
     * @return true when the functor enabled
     */
    boolean isEnabled();

    /**
     * Sets enable state of the functor
     *
     * @param enable new value of the enable state of the functor
     */
    void setEnabled(boolean enable);

    /**
     * Start time of the functor execution
     *
     * @return Start time of the functor execution
     */
    IdcDateTime getStartTime();

    /**
     * End time of the functor execution
     *
     * @return End time of the functor execution
     */
    IdcDateTime getEndTime();

    /**
     * User who requested the execution
     *
     * @return user who requested the execution
     */
    User getUser();

    /**
     * True when the functor is running
     *
     * @return running state of the functor
     */
    boolean isRunning();

    /**
     * True when the functor is suspended after interruption
     *
     * @return suspended state of the functor
     */
    boolean isSuspended();

    /**
     * Suspend execution of the functor
     */
    void suspend();

    /**
     * Reset state of the functor so it can be executed from start
     */
    void reset();

}
