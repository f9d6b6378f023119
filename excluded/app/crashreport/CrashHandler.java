/*
 * Routes several unrelated callbacks through one class, and each instance serves one role
 * according to what `target` holds: DASH loader errors, analytics event forwarding, exception
 * tracking, app bar window insets, or uncaught-exception handling. Each method casts `target` to
 * the type its role needs, so calling a method meant for another role throws ClassCastException.
 * The static `instance` is the handler that `TrackedException.report` sends to.
 */
package app.crashreport;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import settings.SettingsProvider;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.base.o;
import com.google.common.base.q_2;
import com.google.common.collect.c2_2;

import events.TrackerConfig;

import callbacks.TaskCallback;

import logging.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import crash.UncaughtExceptionTask;
import crash.CrashController;
import crash.TaskUtils;

import org.json.JSONObject;

import util.ThreadChecks;

public final class CrashHandler implements OnApplyWindowInsetsListener, LoaderErrorThrower, analytics.EventSink {
    /**
     * Read by `TrackedException.report` with no null check, so it must be assigned before any
     * report is made.
     */
    public static volatile CrashHandler instance;

    // The object this instance works on; its type depends on which role the instance serves.
    public Object target;

    public CrashHandler(Object target) {
        this.target = target;
    }

    /**
     * Rethrows any loader error first, then the manifest's stored fatal error if one was recorded;
     * `target` must be a DashMediaSource.
     */
    @Override
    public void maybeThrowError() throws IOException {
        DashMediaSource mediaSource = (DashMediaSource) target;
        mediaSource.loader.maybeThrowError();
        if (mediaSource.manifestFatalError != null) {
            throw mediaSource.manifestFatalError;
        }
    }

    /**
     * Starts with an empty HashMap as `target`.
     */
    public CrashHandler() {
        target = new HashMap();
    }

    /**
     * Same order of checks as the no-argument overload, but passes the retry threshold on to the
     * loader.
     */
    @Override
    public void maybeThrowError(int minRetryCount) throws IOException {
        DashMediaSource mediaSource = (DashMediaSource) target;
        mediaSource.loader.maybeThrowError(minRetryCount);
        if (mediaSource.manifestFatalError != null) {
            throw mediaSource.manifestFatalError;
        }
    }

    // Logs the "_ae" event unless its origin, its name or one of the bundle's keys is blocked.
    @Override
    public void sendEvent(Bundle bundle) {
        bridge.AnalyticsBridgeImpl bridgeImpl = (bridge.AnalyticsBridgeImpl) ((bridge.AnalyticsBridge) target);
        if (rules.EventRules.blockedOrigins.contains("clx") || rules.EventRules.blockedEvents.contains("_ae")) {
            return;
        }
        c2_2 blockedParams = rules.EventRules.blockedParams;
        int size = blockedParams.e;
        // `index` is incremented before `get(index - 1)`, so positions 0 through size-1 are
        // checked; any blocked key in the bundle drops the whole event.
        int index = 0;
        while (index < size) {
            index++;
            if (bundle.containsKey((String) blockedParams.get(index - 1))) {
                return;
            }
        }
        // Writes into the caller's bundle before logging, so the caller sees "_r" set afterwards.
        bundle.putLong("_r", 1L);
        bridgeImpl.connector.logEvent("clx", "_ae", bundle);
    }

    /**
     * Sends an "ev_athena" event for the exception; nothing is sent when no tracker id is
     * configured or when the message contains "addJSON".
     */
    public void trackException(TrackedException trackedException) {
        int tid = TrackerConfig.tid;
        if (tid == 0) {
            Logger.log("trackException tid not configure");
            return;
        }
        String messageText = trackedException.getMessageText();
        if (messageText.contains("addJSON")) {
            return;
        }
        events.EventBuilder event = new events.EventBuilder();
        event.putInt(1, 1, "count");
        event.putString(0, "eid", messageText);
        event.putInt(android.os.Process.myPid(), 2, "pid");
        event.putBundle(trackedException.getExtras(), "extra", 2);

        Object target = this.target;
        Throwable cause = trackedException.getCause();

        // A null cause leaves the stack trace null. SQLiteFullException keeps only its class name.
        // Otherwise the trace of the cause's own cause is used if it has one, and is cut to 2048
        // characters, so a 5000-character trace keeps its first 2048.
        String stackTrace = null;
        if (cause != null) {
            if (cause instanceof SQLiteFullException) {
                stackTrace = "" + cause.getClass().getName();
            } else {
                stackTrace = "";
                if (cause.getCause() != null) {
                    stackTrace = stackTrace + Log.getStackTraceString(cause.getCause());
                } else {
                    stackTrace = stackTrace + Log.getStackTraceString(cause);
                }
                if (stackTrace.length() > 2048) {
                    stackTrace = stackTrace.substring(0, 2048);
                }
            }
        }
        event.putText("stackTrace", stackTrace);
        // Messages containing "sql" get the files-dir usable space under "_usableSpace"; `target`
        // must be a Context, and 0 is stored if the lookup fails.
        if (messageText.contains("sql")) {
            long usableSpace = 0L;
            try {
                usableSpace = ((Context) target).getFilesDir().getUsableSpace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            JSONObject json = event.json;
            String key = "_" + "usableSpace";
            try {
                json.put(key, usableSpace);
            } catch (Exception exception2) {
                Logger.error(Log.getStackTraceString(exception2));
            }
        }
        Tracker.getInstance(tid).track("ev_athena", event, tid);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        AppBarLayout appBarLayout = (AppBarLayout) target;
        // The insets are kept only while the layout fits system windows; otherwise null is stored.
        WindowInsetsCompat insets = appBarLayout.getFitsSystemWindows() ? windowInsetsCompat : null;
        // Redraw and relayout happen only when the stored insets change. The original insets are
        // returned unchanged.
        if (!Objects.equals(appBarLayout.h, insets)) {
            appBarLayout.h = insets;
            appBarLayout.setWillNotDraw(!(appBarLayout.x != null && appBarLayout.getTopInset() > 0));
            appBarLayout.requestLayout();
        }
        return windowInsetsCompat;
    }

    /**
     * Leaves `target` null.
     */
    public CrashHandler(int unused) {
    }

    /**
     * Ties the new iterator to this instance together with the splitter and the text.
     */
    public Iterator splitIterator(q_2 splitter, CharSequence charSequence) {
        return new o(this, splitter, charSequence);
    }

    /**
     * Holding the controller's monitor for the whole call handles concurrent uncaught exceptions
     * one at a time.
     */
    public void handleUncaughtException(SettingsProvider settingsProvider, Thread thread, Throwable throwable) {
        CrashController controller = (CrashController) target;
        synchronized (controller) {
            String message = "Handling uncaught exception \"" + throwable + "\" from thread " + thread.getName();
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
            ThreadChecks.checkThread();
            long currentTimeMillis = System.currentTimeMillis();
            concurrent.TaskQueue queue = controller.workers.common;
            UncaughtExceptionTask exceptionTask = new UncaughtExceptionTask(controller, currentTimeMillis, throwable, thread, settingsProvider);
            Task task;
            // The task is chained onto the queue's tail under its lock, so it runs after earlier
            // queued work. This thread then blocks until the task ends. Timeout and other failures
            // are only logged and never propagate.
            synchronized (queue.lock) {
                task = queue.tail = queue.tail.continueWithTask(queue.executor, new TaskCallback(exceptionTask, 14));
            }
            try {
                TaskUtils.awaitResult(task);
            } catch (TimeoutException timeout) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }
}
