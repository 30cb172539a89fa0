// Stand-in for Google Play services' GoogleSignInClient: sign-in screen intent, silent sign-in, sign-out (not the real library).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private static final int SIGN_IN_REQUIRED = 4; // CommonStatusCodes.SIGN_IN_REQUIRED

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = GoogleSignIn.screenIntent(GoogleSignIn.ACTION_SIGN_IN, options.scopes);
        if (options.serverClientId != null) {
            intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        }
        return intent;
    }

    /**
     * Completes at once from the process-wide account; the real call may refresh the sign-in over
     * the network.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "Sign-in required")));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
