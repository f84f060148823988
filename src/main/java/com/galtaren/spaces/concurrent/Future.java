package com.galtaren.spaces.concurrent;

import java.util.concurrent.CompletableFuture;

/**
 * The outcome of a space write.
 */
public class Future<V> extends CompletableFuture<V> {
}
