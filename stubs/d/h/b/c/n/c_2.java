// Stand-in for play-services' com.google.android.gms.tasks.OnCompleteListener (named
// d.h.b.c.n.c_2 by the code).
package d.h.b.c.n;

public interface c_2<T> {
    /** onComplete. */
    void a(h_2<T> task);
}
