// Stand-in for Google's sign-in service, which needs the Google Play services app: it returns the
// token that the device's AccountManager holds for the Google account and scope, and refuses an
// account that has none, as the real service refuses an account it doesn't know.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, AuthenticatorException, OperationCanceledException {
        Account account = new Account(accountName, "com.google");
        String token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
        if (token == null) {
            // Here a missing token raises AuthenticatorException, whereas the real GoogleAuthUtil
            // reports failures as GoogleAuthException.
            throw new AuthenticatorException("No token for account " + accountName);
        }
        return token;
    }
}
