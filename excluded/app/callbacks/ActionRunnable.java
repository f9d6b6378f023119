/*
 * Runs one of many unrelated actions from a single Runnable, chosen by the integer kind given at
 * construction. The constructor only stores the kind and target. run() casts target to the type
 * that its branch expects and calls the matching static or instance method. A target whose type
 * does not match its kind throws ClassCastException when run. Any kind outside 0 to 26 falls
 * through to the default branch, which treats target as a TextInputLayout.
 */
package app.callbacks;

import android.os.HandlerThread;

import androidx.customview.widget.ViewDragHelper;

import com.cloud.hisavana.abtestkit.OnInitCompleteListener;
import com.cloud.hisavana.abtestkit.bean.OnlineABLayerDTO;
import com.cloud.sdk.commonutil.athena.SensorUtil;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import io.appmetrica.analytics.impl.e2_2;
import io.appmetrica.analytics.impl.u1_2;

import j0.i;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import yads.l00;
import yads.rb3;
import yads.sp2;
import yads.t62;
import yads.u61;
import yads.uj;
import yads.v62;
import yads.vg;
import yads.wg;
import yads.wt1;
import yads.yc2;
import yads.z92;

public final class ActionRunnable implements Runnable {
    /**
     * Branch selector read once per run; 0 to 26 have their own cases, and every other value,
     * negative included, takes the default branch.
     */
    public final int kind;
    /**
     * Held as Object and cast only inside run, so a wrong pairing of kind and target is caught
     * only when the task executes.
     */
    public final Object target;

    public ActionRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                rb3.a((rb3) this.target);
                return;
            case 1:
                ((sp2) this.target).b();
                return;
            case 2:
                t62.a((v62) this.target);
                return;
            case 3:
                u61.a((u61) this.target);
                return;
            case 4:
                ((uj) this.target).b();
                return;
            case 5:
                wg.a((vg) this.target);
                return;
            case 6:
                wt1.a((l00) this.target);
                return;
            case 7:
                wt1.a((wt1) this.target);
                return;
            case 8:
                yc2.a((yc2) this.target);
                return;
            case 9:
                z92.a((z92) this.target);
                return;
            case 10:
                // The owner is not run directly: it is wrapped in an IndexedTask of kind 4 and
                // handed to j on the owner's d field, which is cast first to k0.c_2 and then to i.
                f0.a_2 owner = (f0.a_2) this.target;
                k0.c_2 executor = (k0.c_2) owner.d;
                IndexedTask task = new IndexedTask(owner, 4);
                i dispatcher = (i) executor;
                dispatcher.j(task);
                return;
            case 11:
                ((io.appmetrica.analytics.impl.e) this.target).a();
                return;
            case 12:
                e2_2.a((e2_2) this.target);
                return;
            case 13:
                ((u1_2) this.target).e();
                return;
            case 14:
                u1_2.a((Object[]) this.target);
                return;
            case 15:
                ((io.appmetrica.analytics.impl.y0_2) this.target).o();
                return;
            case 16:
                // Does nothing when g is null; otherwise calls f with 0 and false.
                k4.c_2 controller = ((j.m_2) this.target).g;
                if (controller != null) {
                    controller.f(0, false);
                    return;
                }
                return;
            case 17:
                ((HandlerThread) this.target).quit();
                return;
            case 18:
                com.mbridge.msdk.config.component.common.file.a_2.i((String) this.target);
                return;
            case 19:
                com.cloud.hisavana.abtestkit.a_2.b((OnlineABLayerDTO) this.target);
                return;
            case 20:
                com.cloud.hisavana.abtestkit.a_2.c((OnInitCompleteListener) this.target);
                return;
            case 21:
                SsMediaSource.a((SsMediaSource) this.target);
                return;
            case 22:
                j7.a_2 holder = (j7.a_2) this.target;
                ((AtomicReference) holder.c).set(null);
                Map map = null;
                // The holder lock is taken before the map's own lock. The copy is made inside
                // both, so the receiver gets a frozen, unmodifiable snapshot that later writes to
                // current.a cannot change.
                synchronized (holder) {
                    if (((AtomicMarkableReference) holder.b).isMarked()) {
                        o3.d_2 current = (o3.d_2) ((AtomicMarkableReference) holder.b).getReference();
                        synchronized (current) {
                            map = Collections.unmodifiableMap(new HashMap(current.a));
                        }
                        AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) holder.b;
                        // Clears only the mark and keeps the reference. A second run with no new
                        // mark in between finds it unmarked and delivers nothing.
                        atomicMarkableReference.set(atomicMarkableReference.getReference(), false);
                    }
                }
                // The receiver is called outside both locks, and only when a snapshot was taken in
                // this run.
                if (map != null) {
                    s3.c_2 receiver = (s3.c_2) holder.d;
                    ((o3.g) receiver.b).h(receiver.a, map, holder.a_4);
                    return;
                }
                return;
            case 23:
                SensorUtil sensorUtil = (SensorUtil) this.target;
                // The flag l is set before this SensorUtil is removed as a listener from b.
                sensorUtil.l.set(true);
                sensorUtil.b.unregisterListener(sensorUtil);
                return;
            case 24:
                d2.h tracker = (d2.h) this.target;
                // Clears c before anything else. When the drag helper exists and g() reports true,
                // a is called with b. Otherwise, when state h is 2, s is called with b. In every
                // other case nothing more happens.
                tracker.c = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) tracker.e;
                ViewDragHelper viewDragHelper = sideSheetBehavior.i;
                if (viewDragHelper != null && viewDragHelper.g()) {
                    tracker.a(tracker.b);
                    return;
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.s(tracker.b);
                    return;
                } else {
                    return;
                }
            case 25:
                ((v2.d_2) this.target).s(true);
                return;
            case 26:
                v2.j_2 delegate = (v2.j_2) this.target;
                // The popup state is read once, so s and the field m receive the same value.
                boolean isPopupShowing = delegate.h.isPopupShowing();
                delegate.s(isPopupShowing);
                delegate.m = isPopupShowing;
                return;
            default:
                ((TextInputLayout) this.target).f.requestLayout();
                return;
        }
    }
}
