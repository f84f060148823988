/*
 * Thrown by PromiseC.yield on a stop request, ending the task's perform.
 */
package com.galtaren.system.promise;

import com.galtaren.exception.IdcRuntimeException;

public class PromiseStoppedException extends IdcRuntimeException
{

}
