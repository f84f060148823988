package com.galtaren.test.functor;

/**
 * Marker interface for functors: small test steps, each with its own execute methods, that run
 * in the server's own process.
 */
public interface Functor {
}
