package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id. With no server to issue tokens, the token is a random
 * UUID made once per process.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here, unlike Firebase, whose getToken gives null until a token has been issued.
     */
    public String getToken() {
        return token;
    }
}
