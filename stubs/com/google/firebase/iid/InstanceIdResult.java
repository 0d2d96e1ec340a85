// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: the token an instance id
// request answers with.
package com.google.firebase.iid;

/**
 * Firebase's InstanceIdResult is an interface that also has getId.
 */
public class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
