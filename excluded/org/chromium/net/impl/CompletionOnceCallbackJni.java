/*
 * Sends the completion callback's native call to native code through N, and lets tests replace the
 * Natives implementation that get() returns.
 */
package org.chromium.net.impl;

import internal.J.N;
import internal.org.jni_zero.CheckDiscard;
import internal.org.jni_zero.a_2;
import internal.org.jni_zero.internal.NullUnmarked;

@CheckDiscard
@NullUnmarked
class CompletionOnceCallbackJni implements CompletionOnceCallback.Natives {
    private static a_2 sOverride;

    @Override // org.chromium.net.impl.CompletionOnceCallback.Natives
    public void run(long nativePtr, int result) {
        N.MGR2x4WJ(nativePtr, result);
    }

    public CompletionOnceCallbackJni() {
    }

    /**
     * Returns whatever was last passed to setInstanceForTesting if it is non-null; otherwise it
     * builds a new bridge on every call, so callers share no instance.
     */
    public static CompletionOnceCallback.Natives get() {
        Object instance;
        a_2 override = sOverride;
        if (override != null && (instance = override.a) != null) {
            return (CompletionOnceCallback.Natives) instance;
        }
        return new CompletionOnceCallbackJni();
    }

    public static void setInstanceForTesting(CompletionOnceCallback.Natives natives) {
        if (sOverride == null) {
            sOverride = a_2.a();
        }
        sOverride.a = natives;
    }
}
