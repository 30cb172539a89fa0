// Stand-in for Google Play services' GoogleSignInAccount: a signed-in Google account (not the real library).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Only four getters here; the real account also offers email, ID token and more.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String serverAuthCode;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String displayName, String serverAuthCode, Set<Scope> grantedScopes) {
        this.id = id;
        this.displayName = displayName;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = new LinkedHashSet<>(grantedScopes);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Set<Scope> getGrantedScopes() {
        return new LinkedHashSet<>(grantedScopes);
    }
}
