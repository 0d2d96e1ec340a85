// Stand-in for the Toasty library's es.dmoral.toasty.Toasty, kept under the obfuscated name
// i.a.a.d_2 the app calls it by (Toasty isn't served). Each method answers with a plain
// android.widget.Toast carrying the given text and duration; the caller shows it. The styled
// kinds (error, success, info) differ only in Toasty's colours and icon, which are left out.
package i.a.a;

import android.content.Context;
import android.widget.Toast;

public class d_2 {

    /** Toasty.error(context, message, duration). */
    public static Toast a(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    /** Toasty.success(context, message, duration). */
    public static Toast c(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    /** Toasty.success(context, message, duration, withIcon). */
    public static Toast c(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /** Toasty.info(context, message, duration, withIcon). */
    public static Toast d(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
