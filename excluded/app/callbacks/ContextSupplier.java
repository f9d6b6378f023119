/*
 * Supplies a value from one of four sn0 methods, chosen by the type given at construction and
 * called with the stored Context on every get: 0 uses a, 1 uses b, 2 uses c, and any other value
 * uses d.
 */
package app.callbacks;

import android.content.Context;

import yads.b53;
import yads.sn0;

public final class ContextSupplier implements b53 {

    public final int type;
    public final Context context;

    public ContextSupplier(Context context, int i) {
        this.type = i;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return sn0.a(this.context);
            case 1:
                return sn0.b(this.context);
            case 2:
                return sn0.c(this.context);
            default:
                return sn0.d(this.context);
        }
    }
}
