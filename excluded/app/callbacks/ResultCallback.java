/*
 * Holds a ye source and a pa0, and on invoke forwards both with the argument, cast to af, to one
 * of four kb0 methods chosen by kind.
 */
package app.callbacks;

import yads.af;
import yads.kb0;
import yads.of1;
import yads.pa0;
import yads.ye;

public final class ResultCallback implements of1 {
    public final pa0 callback;
    public final int kind;
    public final ye source;

    public ResultCallback(ye yeVar, pa0 pa0Var, int i) {
        this.kind = i;
        this.source = yeVar;
        this.callback = pa0Var;
    }

    @Override // yads.of1
    public final void invoke(Object obj) {
        // Kinds 0, 1 and 2 call c, a and b. Any other value calls d, so an out-of-range kind never
        // fails here but silently takes the d path.
        switch (this.kind) {
            case 0:
                kb0.c(this.source, this.callback, (af) obj);
                return;
            case 1:
                kb0.a(this.source, this.callback, (af) obj);
                return;
            case 2:
                kb0.b(this.source, this.callback, (af) obj);
                return;
            default:
                kb0.d(this.source, this.callback, (af) obj);
                return;
        }
    }
}
