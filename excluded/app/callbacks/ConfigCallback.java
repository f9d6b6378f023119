/*
 * Adapts one of two kb0 methods to the of1 callback interface: the owner and configuration
 * captured at construction are passed, with the invoked object cast to af, to kb0.a for type 0 and
 * to kb0.b for any other type.
 */
package app.callbacks;

import yads.af;
import yads.de2;
import yads.kb0;
import yads.of1;
import yads.qn0;
import yads.ye;

public final class ConfigCallback implements of1 {

    public final int type;
    public final ye owner;
    public final de2 config;

    public ConfigCallback(ye owner, qn0 config, int i) {
        this.type = i;
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final void invoke(Object o) {
        switch (this.type) {
            case 0:
                kb0.a(this.owner, this.config, (af) o);
                return;
            default:
                kb0.b(this.owner, this.config, (af) o);
                return;
        }
    }
}
