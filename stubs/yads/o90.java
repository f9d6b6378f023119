/* Stand-in for the Yandex ads dialog handlers (no served package): each closes the dialog. */
package yads;

import android.content.DialogInterface;

public final class o90 {
    public static void a(DialogInterface dialog, int which) { dialog.dismiss(); }
    public static void b(DialogInterface dialog, int which) { dialog.dismiss(); }
}
