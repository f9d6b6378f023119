/*
 * Calls one of two static methods on a tv2 target: kind 0 calls rv2.a, and every other kind calls
 * tv2.b.
 */
package app.callbacks;

import yads.rv2;
import yads.tv2;

public final class ArgRunnable implements Runnable {
    public final tv2 target;
    public final int kind;

    public ArgRunnable(tv2 tv2Var, int i) {
        this.kind = i;
        this.target = tv2Var;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                rv2.a(this.target);
                return;
            default:
                tv2.b(this.target);
                return;
        }
    }
}
