/*
 * Stores a ye source with a long and an int for one kb0.a call at invoke time. Which constructor
 * was used, long-then-int or int-then-long, sets kind 0 or 1.
 */
package app.callbacks;

import yads.af;
import yads.kb0;
import yads.of1;
import yads.ye;

public final class LongIntCallback implements of1 {
    public final long longValue;
    public final int intValue;
    public final int kind;
    public final ye source;

    public LongIntCallback(ye yeVar, long j, int i) {
        // Kind 0 is fixed by the (long, int) parameter order, not passed in by the caller.
        this.kind = 0;
        this.source = yeVar;
        this.longValue = j;
        this.intValue = i;
    }

    public LongIntCallback(ye yeVar, int i, long j) {
        // Kind 1 comes from the swapped (int, long) order, and invoke later picks the kb0.a
        // overload with that same order.
        this.kind = 1;
        this.source = yeVar;
        this.intValue = i;
        this.longValue = j;
    }

    @Override
    public final void invoke(Object obj) {
        // For example, new LongIntCallback(s, 5L, 2) invokes kb0.a(s, 5L, 2, af), while new
        // LongIntCallback(s, 2, 5L) invokes kb0.a(s, 2, 5L, af).
        switch (this.kind) {
            case 0:
                kb0.a(this.source, this.longValue, this.intValue, (af) obj);
                return;
            default:
                kb0.a(this.source, this.intValue, this.longValue, (af) obj);
                return;
        }
    }
}
