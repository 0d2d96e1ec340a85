// Stand-in for play-services' com.google.android.gms.tasks.Task (named d.h.b.c.n.h_2 by the code).
// The stand-in services hand back tasks that have already succeeded; listeners are called on the
// main thread, as the library does.
package d.h.b.c.n;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class h_2<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final T result;

    public h_2(T result) {
        this.result = result;
    }

    /** addOnCompleteListener. */
    public h_2<T> a(final c_2<T> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(h_2.this);
            }
        });
        return this;
    }

    public h_2<T> addOnSuccessListener(Activity activity, final OnSuccessListener<? super T> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    /** The task has succeeded, so a failure listener is never called. */
    public h_2<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }

    /** isSuccessful. */
    public boolean e() {
        return true;
    }

    /** getException: a task that succeeded has none. */
    public Exception a() {
        return null;
    }

    /** getResult. */
    public T b() {
        return result;
    }
}
