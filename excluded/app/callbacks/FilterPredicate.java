/*
 * Predicate whose kind fixes the argument type: kind 0 casts to Map.Entry, and every other kind
 * casts to String, before calling rd0.a.
 */
package app.callbacks;

import java.util.Map;

import yads.qg2;
import yads.rd0;

public final class FilterPredicate implements qg2 {
    public final int kind;

    public FilterPredicate(int i) {
        this.kind = i;
    }

    @Override // yads.qg2
    public final boolean apply(Object obj) {
        switch (this.kind) {
            case 0:
                return rd0.a((Map.Entry) obj);
            default:
                return rd0.a((String) obj);
        }
    }
}
