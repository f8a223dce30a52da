/*
 * Relays the activity's lifecycle callbacks and activity results to every registered ILifeCycle
 * client, in the order the clients were added. AddClient and RemoveClient are synchronized, and
 * the dispatch methods copy the list before calling out. The Vector allows duplicates, so a client
 * added twice is called twice, and RemoveClient removes only the first copy.
 */
package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

import java.util.Vector;

public class LifeCycle
{
    /**
     * Registration order is call order for every dispatch method below.
     */
    private Vector<ILifeCycle> m_Clients = new Vector<ILifeCycle>();

    /**
     * The constructor is package-private, so only code in com.selrorio can create the relay.
     */
    LifeCycle()
    {
    }

    synchronized public void AddClient(ILifeCycle client)
    {
        m_Clients.add(client);
    }

    synchronized public void RemoveClient(ILifeCycle client)
    {
        m_Clients.remove(client);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The clients are copied first, so a client added during dispatch is not called until the
        // next callback, and one removed during dispatch does not shift the others.
        final ILifeCycle[] clients = m_Clients.toArray(new ILifeCycle[0]);
        for(int i = 0; i < clients.length; ++i)
        {
            // An exception thrown by a client stops the loop, so clients later in the list miss
            // this callback.
            clients[i].onCreate(savedInstanceState);
        }
    }

    public void onStart()
    {
        final ILifeCycle[] clients = m_Clients.toArray(new ILifeCycle[0]);
        for(int i = 0; i < clients.length; ++i)
        {
            clients[i].onStart();
        }
    }

    public void onRestart()
    {
        final ILifeCycle[] clients = m_Clients.toArray(new ILifeCycle[0]);
        for(int i = 0; i < clients.length; ++i)
        {
            clients[i].onRestart();
        }
    }

    public void onResume()
    {
        final ILifeCycle[] clients = m_Clients.toArray(new ILifeCycle[0]);
        for(int i = 0; i < clients.length; ++i)
        {
            clients[i].onResume();
        }
    }

    public void onPause()
    {
        final ILifeCycle[] clients = m_Clients.toArray(new ILifeCycle[0]);
        for(int i = 0; i < clients.length; ++i)
        {
            clients[i].onPause();
        }
    }

    public void onStop()
    {
        final ILifeCycle[] clients = m_Clients.toArray(new ILifeCycle[0]);
        for(int i = 0; i < clients.length; ++i)
        {
            clients[i].onStop();
        }
    }

    public void onDestroy()
    {
        final ILifeCycle[] clients = m_Clients.toArray(new ILifeCycle[0]);
        for(int i = 0; i < clients.length; ++i)
        {
            clients[i].onDestroy();
        }
    }

    /**
     * Nothing here filters by requestCode, so each client sees every result, including codes it
     * never started, and has to check the code itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        final ILifeCycle[] clients = m_Clients.toArray(new ILifeCycle[0]);
        for(int i = 0; i < clients.length; ++i)
        {
            clients[i].onActivityResult(requestCode, resultCode, data);
        }
    }
}
