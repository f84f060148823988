/*
 * Receives a JSON string to distribute for a given macro chain id.
 */
package com.galtaren.broker.admin;

public interface MRFQUpdateDistributor {

    public void distributeUpdate(String macroChainId, String json );

}
