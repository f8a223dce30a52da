package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

import java.util.Vector;

/**
 * Forwards activity lifecycle callbacks to the registered clients in registration order.
 */
public class LifeCycle
{
    /**
     * Add and remove lock this object, and Vector also locks each call.
     */
    private Vector<ILifeCycle> m_Clients = new Vector<ILifeCycle>();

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
        // The size is read once, so a client added during dispatch is not called until the next
        // callback.
        final int size = m_Clients.size();
        for(int i = 0; i < size; ++i)
        {
            m_Clients.get(i).onCreate(savedInstanceState);
        }
    }

    public void onStart()
    {
        final int size = m_Clients.size();
        for(int i = 0; i < size; ++i)
        {
            m_Clients.get(i).onStart();
        }
    }

    public void onRestart()
    {
        final int size = m_Clients.size();
        for(int i = 0; i < size; ++i)
        {
            m_Clients.get(i).onRestart();
        }
    }

    public void onResume()
    {
        final int size = m_Clients.size();
        for(int i = 0; i < size; ++i)
        {
            m_Clients.get(i).onResume();
        }
    }

    public void onPause()
    {
        final int size = m_Clients.size();
        for(int i = 0; i < size; ++i)
        {
            m_Clients.get(i).onPause();
        }
    }

    public void onStop()
    {
        final int size = m_Clients.size();
        for(int i = 0; i < size; ++i)
        {
            m_Clients.get(i).onStop();
        }
    }

    public void onDestroy()
    {
        final int size = m_Clients.size();
        for(int i = 0; i < size; ++i)
        {
            m_Clients.get(i).onDestroy();
        }
    }

    /**
     * Every client receives every result and must filter by requestCode itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        final int size = m_Clients.size();
        for(int i = 0; i < size; ++i)
        {
            m_Clients.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }
}
