/*
 * Keeps a ye source, an nx0 and a va0, and on invoke passes all three with the argument, cast to
 * af, to kb0.b when kind is 0.
 */
package app.callbacks;

import yads.af;
import yads.kb0;
import yads.nx0;
import yads.of1;
import yads.va0;
import yads.ye;

public final class PairCallback implements of1 {
    public final nx0 filter;
    public final int kind;
    public final va0 option;
    public final ye source;

    public PairCallback(ye yeVar, nx0 nx0Var, va0 va0Var, int i) {
        this.kind = i;
        this.source = yeVar;
        this.filter = nx0Var;
        this.option = va0Var;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0:
                kb0.b(this.source, this.filter, this.option, (af) obj);
                return;
            // Every kind other than 0, negative ones included, calls kb0.a.
            default:
                kb0.a(this.source, this.filter, this.option, (af) obj);
                return;
        }
    }
}
