// Stand-in for Firebase Instance ID (com.google.firebase.iid); the served one needs Google's servers.
// Only the members this app calls; the token is made on this machine.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Keeps one random token per process; deleteInstanceId() drops it so the next getInstanceId()
 * makes a new one. getInstanceId() returns an already completed Task.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String current;
        synchronized (this) {
            if (token == null) {
                byte[] bytes = new byte[32];
                random.nextBytes(bytes);
                StringBuilder sb = new StringBuilder("local-");
                for (byte b : bytes) {
                    sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
                token = sb.toString();
            }
            current = token;
        }
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        });
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
