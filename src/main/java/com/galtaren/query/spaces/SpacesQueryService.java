package com.galtaren.query.spaces;

/**
 * Base class of the query services that read from the spaces.
 *
 * Each query of a subclass hands back a {@link QueryResult}: the status of the query and, when
 * it succeeded, what it found.
 */
public abstract class SpacesQueryService
{
    /**
     * The outcome of a spaces query: its status and what it found.
     *
     * @param <T> the type of what the query found
     */
    public static class QueryResult<T>
    {
        /**
         * Whether a query succeeded.
         */
        public enum Status
        {
            /**
             * SUCCESS means the query ran, not that anything was found. A single-deal lookup can
             * succeed with a null result.
             */
            SUCCESS, FAILURE
        }

        private T result;
        private Status status;

        public T getResult()
        {
            return result;
        }

        public void setResult( T aResult )
        {
            this.result = aResult;
        }

        public Status getStatus()
        {
            return status;
        }

        public void setStatus( Status aStatus )
        {
            this.status = aStatus;
        }
    }
}
