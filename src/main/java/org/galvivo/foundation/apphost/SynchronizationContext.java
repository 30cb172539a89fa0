/*
 * Binds a Handler to one Looper so work can be posted to that looper's thread, and reports whether
 * the caller already runs on it.
 */
package org.galvivo.foundation.apphost;

import android.os.Handler;
import android.os.Looper;

public class SynchronizationContext
{
	public Looper looper;
	public Handler handler;
	public SynchronizationContext(Looper looper)
	{
		this.looper = looper;
		handler = new Handler(this.looper);
	}
	
	public boolean isSynchronized()
	{
		return Looper.myLooper() == this.looper;
	}
	
	public void post(Runnable runnable)
	{
		handler.post(runnable);
	}
}
