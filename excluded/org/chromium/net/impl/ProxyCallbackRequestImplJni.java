/*
 * Forwards the proxy-callback request's cancel and proceed calls to native code through N, using a
 * native pointer. Tests can swap in another Natives implementation, which get() then returns.
 */
package org.chromium.net.impl;

import internal.J.N;
import internal.org.jni_zero.CheckDiscard;
import internal.org.jni_zero.a_2;
import internal.org.jni_zero.internal.NullUnmarked;

@CheckDiscard
@NullUnmarked
class ProxyCallbackRequestImplJni implements ProxyCallbackRequestImpl.Natives {
    private static a_2 sOverride;

    @Override // org.chromium.net.impl.ProxyCallbackRequestImpl.Natives
    public void cancel(long nativePtr) {
        N.MLpcvWs2(nativePtr);
    }

    @Override // org.chromium.net.impl.ProxyCallbackRequestImpl.Natives
    public boolean proceed(long nativePtr, String[] headers) {
        // Passes the headers array to native code and returns its boolean result unchanged.
        return N.ML1ZNMN3(nativePtr, headers);
    }

    public ProxyCallbackRequestImplJni() {
    }

    public static ProxyCallbackRequestImpl.Natives get() {
        Object instance;
        a_2 override = sOverride;
        if (override != null && (instance = override.a) != null) {
            return (ProxyCallbackRequestImpl.Natives) instance;
        }
        return new ProxyCallbackRequestImplJni();
    }

    public static void setInstanceForTesting(ProxyCallbackRequestImpl.Natives natives) {
        // The holder is created on first use. Passing null clears the substitute, so get() goes
        // back to building new bridges.
        if (sOverride == null) {
            sOverride = a_2.a();
        }
        sOverride.a = natives;
    }
}
