// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (named d.h.e.k.a_2 by the code).
package d.h.e.k;

public class a_2 {
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    /** getToken. */
    public String a() {
        return token;
    }
}
