/*
 * Calls a() on the rp2 target when kind is 0 and b() for every other kind.
 */
package app.callbacks;

import yads.rp2;

public final class DualRunnable implements Runnable {
    public final rp2 target;
    public final int kind;

    public DualRunnable(rp2 rp2Var, int i) {
        this.kind = i;
        this.target = rp2Var;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.a();
                return;
            default:
                this.target.b();
                return;
        }
    }
}
