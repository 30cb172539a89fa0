/*
 * Launch activity that keeps a list of listeners and, after the framework's own handling, passes
 * its resume, pause, stop and destroy events to each of them in the order they were added.
 * Activity results go to the same list but stop at the first listener that takes them.
 */
package com.beldavel.LLActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldavel.LLActivity.util.LLInterfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's launch activity. It forwards its life-cycle events and activity results to the
 * handlers that the game layer adds.
 */
public class LLActivity extends Activity
{
    /**
     * Set to the newest instance in onCreate and never cleared.
     */
    public static LLActivity selfInstance;

    private List<LLInterfaces.ILLActivityListener> _handlers = new ArrayList<>();

    public void AddHandler(LLInterfaces.ILLActivityListener handler)
    {
        // No duplicate check: a listener added twice hears each event twice.
        _handlers.add(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        selfInstance = this;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        for (LLInterfaces.ILLActivityListener handler : _handlers) handler.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        for (LLInterfaces.ILLActivityListener handler : _handlers) handler.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (LLInterfaces.ILLActivityListener handler : _handlers) handler.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        for (LLInterfaces.ILLActivityListener handler : _handlers) handler.onDestroy();
    }

    /**
     * Handlers are asked in order until one takes the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (LLInterfaces.ILLActivityListener handler : _handlers) {
            // A result that no listener takes is dropped.
            if (handler.onActivityResult(requestCode, resultCode, data)) break;
        }
    }
}
