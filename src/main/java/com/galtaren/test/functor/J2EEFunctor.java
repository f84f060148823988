package com.galtaren.test.functor;

/**
 * Marker interface for functors that run in a J2EE environment.
 */
public interface J2EEFunctor {
}
