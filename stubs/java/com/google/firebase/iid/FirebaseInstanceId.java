// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, not served): there is no
// messaging service here, so the id's task fails and no token is ever delivered.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("no messaging service"));
    }
}
