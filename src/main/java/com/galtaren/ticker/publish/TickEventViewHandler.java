/*
 * Callback receiving each newly published view, passed untyped as Object.
 */
package com.galtaren.ticker.publish;

public interface TickEventViewHandler
{

    public void viewUpdated(Object view);
}
