/*
 * Carries a ye source and an Exception, and on invoke passes both with the argument, cast to af,
 * to one of four kb0 methods chosen by kind.
 */
package app.callbacks;

import yads.af;
import yads.kb0;
import yads.of1;
import yads.ye;

public final class ExceptionCallback implements of1 {
    public final Exception error;
    public final int kind;
    public final ye source;

    public ExceptionCallback(ye yeVar, Exception exc, int i) {
        this.kind = i;
        this.source = yeVar;
        this.error = exc;
    }

    @Override
    public final void invoke(Object obj) {
        // Kinds 0, 1 and 2 map to d, c and a. Any other value goes to b, so an out-of-range kind
        // still runs b.
        switch (this.kind) {
            case 0:
                kb0.d(this.source, this.error, (af) obj);
                return;
            case 1:
                kb0.c(this.source, this.error, (af) obj);
                return;
            case 2:
                kb0.a(this.source, this.error, (af) obj);
                return;
            default:
                kb0.b(this.source, this.error, (af) obj);
                return;
        }
    }
}
