package com.galtaren.cluster.message;

/**
 * A message broadcast by a cluster instance when it has been nominated leader.
 *
 */
public interface LeaderChosen extends LeaderElection {
}
