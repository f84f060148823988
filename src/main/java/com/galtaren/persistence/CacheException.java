package com.galtaren.persistence;

import com.galtaren.exception.IdcException;

/**
 * This is an exception thrown from CacheManager is case of any error in processing cache operation.
 * 
 * 
 *
 */
public class CacheException extends IdcException {

}
