package com.selrorio;

/**
 * A result callback that the engine hands in; it receives the result object.
 */
public interface ObjectCallback
{
    void Call(Object obj);
}
