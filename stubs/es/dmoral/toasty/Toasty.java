// Stand-in for the Toasty library's es.dmoral.toasty.Toasty (Toasty isn't served). Each method
// answers with a plain android.widget.Toast carrying the given text and duration; the caller shows
// it. The styled kinds (error, success, info) differ only in Toasty's colours and icon, which are
// left out.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * The withIcon argument is ignored here; in Toasty it decides whether the icon is drawn.
 */
public class Toasty {

    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
