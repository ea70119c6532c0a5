// Stand-in for Firebase Instance ID (com.google.firebase.iid); the served one needs Google's servers.
// Only the members this app calls; the token is made on this machine.
package com.google.firebase.iid;

/** The result of FirebaseInstanceId.getInstanceId(). */
public interface InstanceIdResult {
    String getToken();
}
