/*
 * Provides one shared success callback that passes its result, cast to InstanceIdResult, to
 * MainApplication.storeFirebaseToken. The private constructor keeps instance the only object.
 */
package com.evrevia;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

final class TokenListener implements OnSuccessListener {

    static final OnSuccessListener instance = new TokenListener();

    private TokenListener() {

    }

    @Override
    public void onSuccess(final Object o) {
        MainApplication.storeFirebaseToken((InstanceIdResult) o);
    }

}
