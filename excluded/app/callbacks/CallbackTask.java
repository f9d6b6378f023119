/*
 * Adapts one of two kb0 methods to the of1 callback interface: invoke passes the owner, key and
 * start and end times fixed at construction, plus the incoming object cast to af, to kb0.b when
 * type is 0 and to kb0.a for any other type.
 */
package app.callbacks;

import yads.af;
import yads.kb0;
import yads.of1;
import yads.ye;

public final class CallbackTask implements of1 {

    public final int type;
    public final ye owner;
    public final String key;
    public final long startTime;
    public final long endTime;

    public CallbackTask(ye owner, String key, long startTime, long endTime, int type) {
        this.type = type;
        this.owner = owner;
        this.key = key;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void invoke(Object o) {
        switch (this.type) {
            case 0:
                kb0.b(this.owner, this.key, this.startTime, this.endTime, (af) o);
                break;
            default:
                kb0.a(this.owner, this.key, this.startTime, this.endTime, (af) o);
                break;
        }
    }
}
