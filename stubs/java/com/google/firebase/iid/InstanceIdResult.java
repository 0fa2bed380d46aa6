// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase, not served): the member the
// app reads. The FirebaseInstanceId stand-in never delivers one.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
