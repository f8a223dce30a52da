package com.selrorio;

/**
 * A callback that the engine hands in for results that carry no value.
 */
public interface VoidCallback
{
    void Call();
}
