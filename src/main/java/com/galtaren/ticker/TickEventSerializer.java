/*
 * Two-way conversion: serialize turns an O into an I, and deserialize does the reverse.
 */
package com.galtaren.ticker;

public interface TickEventSerializer<I,O> {
    
    public I serialize(O input);
    
    public O deserialize(I output);
    
}
