// Stand-in for Google Play services' GoogleSignIn: the process-wide signed-in account and Google's screens (not the real library).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";
    static final String ACTION_CONSENT = "com.google.android.gms.auth.standin.CONSENT";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_AGREED_BY = "agreedBy";
    private static final int SIGN_IN_CANCELLED = 12501; // GoogleSignInStatusCodes.SIGN_IN_CANCELLED

    static volatile GoogleSignInAccount signedIn;

    private GoogleSignIn() {}

    /**
     * The context is ignored here: there is one process-wide account, set by agreeOnScreen and
     * cleared by signOut.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /**
     * The account argument is ignored here, and consent goes to whoever is signed in when the
     * screen is agreed.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        activity.startActivityForResult(screenIntent(ACTION_CONSENT, Arrays.asList(scopes)), requestCode);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = signedIn;
        if (data == null || account == null || !account.getId().equals(data.getStringExtra(EXTRA_AGREED_BY))) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(account);
    }

    // Stands for Google's sign-in and consent screens, for runs and tests that play the user: on
    // agreeing, call it with the screen's Intent and answer RESULT_OK with the Intent it returns.
    // Sign-in screen: signs in the account given with the screen's scopes (and a new server auth
    // code if the screen asks for one). Consent screen: grants its scopes to the signed-in account
    // (if there is none, nothing is granted).
    public static Intent agreeOnScreen(Intent screen, String accountId, String displayName) {
        if (!ACTION_SIGN_IN.equals(screen.getAction()) && !ACTION_CONSENT.equals(screen.getAction())) {
            throw new IllegalArgumentException("Not a sign-in or consent screen: " + screen);
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String uri : screen.getStringArrayExtra(EXTRA_SCOPES)) scopes.add(new Scope(uri));
        GoogleSignInAccount account = signedIn;
        if (ACTION_SIGN_IN.equals(screen.getAction())) {
            String authCode = screen.hasExtra(EXTRA_SERVER_CLIENT_ID) ? "4/" + UUID.randomUUID() : null;
            account = new GoogleSignInAccount(Objects.requireNonNull(accountId, "accountId"), displayName, authCode, scopes);
        } else if (account != null) {
            scopes.addAll(account.getGrantedScopes());
            account = new GoogleSignInAccount(account.getId(), account.getDisplayName(), account.getServerAuthCode(), scopes);
        }
        signedIn = account;
        return new Intent().putExtra(EXTRA_AGREED_BY, account == null ? null : account.getId());
    }

    static Intent screenIntent(String action, Collection<Scope> scopes) {
        String[] uris = scopes.stream().map(Scope::getScopeUri).toArray(String[]::new);
        return new Intent(action).putExtra(EXTRA_SCOPES, uris);
    }
}
