package com.talvolin.connekt.binnenvaart.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the AccountAuthenticator to the system's AccountManager, which binds this service for
 * accounts of type com.talvolin.connekt.binnenvaart.
 */
public class AccountAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
