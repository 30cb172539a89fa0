package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Hands a result to a Unity callback. SaveThread delivers it on the thread that made the proxy,
 * through that thread's Looper; a thread without a Looper gets it at once.
 */
public class BeldaVelCallbackProxy
{
    /**
     * SaveThread is the only mode, but the constructor still checks it.
     */
    public enum HandlerMode
    {
        SaveThread
    }

    private ILLLibSetCallback _callback;
    private Handler _handler;

    public BeldaVelCallbackProxy(ILLLibSetCallback callback, HandlerMode mode)
    {
        _callback = callback;
        // The Looper is read here, so delivery goes to the thread that built the proxy, not the
        // thread that calls OnCallback.
        Looper looper = Looper.myLooper();
        _handler = (mode == HandlerMode.SaveThread && looper != null) ? new Handler(looper) : null;
    }

    public void OnCallback(final boolean result)
    {
        deliver(new Runnable() {
            @Override
            public void run() {
                _callback.OnCallback(result);
            }
        });
    }

    public void OnCallback(final String result)
    {
        deliver(new Runnable() {
            @Override
            public void run() {
                _callback.OnCallback(result);
            }
        });
    }

    private void deliver(Runnable runnable)
    {
        // With no handler the callback runs at once on the calling thread, before OnCallback
        // returns.
        if (_handler != null) _handler.post(runnable);
        else runnable.run();
    }
}
