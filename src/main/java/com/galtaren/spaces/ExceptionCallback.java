package com.galtaren.spaces;

/**
 * Called with the entity whose write to a space failed.
 */
public interface ExceptionCallback {
    void handleException(SpaceEntity spaceEntity, Exception ex);
}
