/*
 * A content provider used only for its onCreate hook, with data methods that return null or 0.
 * When its context is the Application and AppHost is not yet initialized, it stores the
 * application in AppHost, sets unityPlayerAttached to true, and registers an
 * ActivityLifecycleDispatcher for activity lifecycle callbacks.
 */
package org.galvivo.foundation.apphost;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class AppHostProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		Context eventContext = getContext();
		// Any other kind of context leaves AppHost untouched.
		if(eventContext instanceof Application) {		
			Application application = (Application)eventContext;
			if(!AppHost.isInitialized()) {
				AppHost.application = application; 
				try { 
					AppHost.unityPlayerAttached = true;
				} catch (Throwable e) {
					AppHost.unityPlayerAttached = false;
				}				
				AppHost.lifecycleDispatcher = new ActivityLifecycleDispatcher(application.getApplicationContext());
				application.registerActivityLifecycleCallbacks(AppHost.lifecycleDispatcher);
			}
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
