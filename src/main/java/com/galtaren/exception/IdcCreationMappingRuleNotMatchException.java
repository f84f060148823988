package com.galtaren.exception;

/**
 * Appropriate exception to throw when pool data transformation (mapping) for
 * the creation event can't find any rule.
 */
public class IdcCreationMappingRuleNotMatchException extends IdcException {
    // No new implementation
}
