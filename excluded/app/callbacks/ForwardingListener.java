/*
 * Binds a fixed payload to a ry handler, so each a(mo, v63) call is passed on as
 * handler.a(payload, mo, v63).
 */
package app.callbacks;

import yads.bn1;
import yads.mo;
import yads.ry;
import yads.v63;

public final class ForwardingListener implements bn1 {
    public final ry handler;
    public final Object payload;

    public ForwardingListener(ry ryVar, Object obj) {
        this.handler = ryVar;
        this.payload = obj;
    }

    @Override
    public final void a(mo moVar, v63 v63Var) {
        this.handler.a(this.payload, moVar, v63Var);
    }
}
