/*
 * Runs one of many deferred actions chosen by an integer code: the constructor stores the code, a
 * target and an argument, and run casts both to the types that code expects before acting. A
 * target or argument of another type fails with ClassCastException only when run is called. Most
 * codes forward the pair to one static method, while a few finish a scheduled job, pass on ad
 * events, restart loading of a URI or handle an RTSP message. Code 28 holds most of the logic: it
 * parses a received RTSP message, refuses server requests and advances the client's session state
 * on responses.
 */
package app.callbacks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;
import android.util.SparseArray;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspHeaders$Builder;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMessageUtil$RtspSessionHeader;
import com.google.android.exoplayer2.source.rtsp.c_2;
import com.google.android.exoplayer2.source.rtsp.d_2;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.c2_2;
import com.google.common.collect.h2_2;
import com.google.common.collect.r0_2;
import com.google.common.collect.t0_2;

import io.appmetrica.analytics.impl.Eb;
import io.appmetrica.analytics.impl.L0;
import io.appmetrica.analytics.impl.V;
import io.appmetrica.analytics.impl.dd;
import io.appmetrica.analytics.impl.ig;
import io.appmetrica.analytics.impl.jg;
import io.appmetrica.analytics.impl.tg;
import io.appmetrica.analytics.plugins.PluginErrorDetails;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import messages.Response;
import rtsp.Headers;
import rtsp.KeepAlive;
import rtsp.MessageUtil;
import rtsp.Request;
import rtsp.Sdp;
import rtsp.SdpParser;
import rtsp.SessionTiming;
import rtsp.TrackTiming;
import settings.FlagStore;
import yads.bg;
import yads.fr2;
import yads.g9_2;
import yads.j5_2;
import yads.l4_2;
import yads.ld1;
import yads.n7_2;
import yads.rq2;
import yads.s20;
import yads.so;
import yads.uk2;
import yads.vc1;
import yads.ve;
import yads.vk2;
import yads.wk2;
import yads.x02;
import yads.x22;
import yads.xk2;
import yads.y02;
import yads.yz1;

public final class SwitchTask implements Runnable {

    public final int type;
    public final Object target;
    public final Object argument;

    public SwitchTask(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Codes 0 to 17 and 21 to 26 hand target and argument to a static method; several
                // share a method name with different parameter types, so the casts pick the
                // overload, and in codes 7, 8 and 16 the class's own instance is the argument
                // rather than the target.
                s20.a((s20) target, (String) argument);
                break;
            case 1:
                so.a((so) target, (g9_2) argument);
                break;
            case 2:
                uk2.a((uk2) target, (ld1) argument);
                break;
            case 3:
                uk2.a((uk2) target, (l4_2) argument);
                break;
            case 4:
                vc1.b((vc1) target, (g9_2) argument);
                break;
            case 5:
                ve.a((ve) target, (bg) argument);
                break;
            case 6:
                vk2.a((vk2) target, (j5_2) argument);
                break;
            case 7:
                vk2.a((n7_2) target, (vk2) argument);
                break;
            case 8:
                wk2.a((l4_2) target, (wk2) argument);
                break;
            case 9:
                wk2.a((wk2) target, (fr2) argument);
                break;
            case 10:
                x02.a((x02) target, (y02) argument);
                break;
            case 11:
                x02.a((x02) target, (List) argument);
                break;
            case 12:
                x02.a((x02) target, (x22) argument);
                break;
            case 13:
                x02.a((x02) target, (l4_2) argument);
                break;
            case 14:
                xk2.a((xk2) target, (j5_2) argument);
                break;
            case 15:
                xk2.a((xk2) target, (rq2) argument);
                break;
            case 16:
                xk2.a((n7_2) target, (xk2) argument);
                break;
            case 17:
                yz1.a((yz1) target, (j5_2) argument);
                break;
            case 18:
                JobService jobService = (JobInfoSchedulerService) target;
                JobParameters params = (JobParameters) argument;
                int i = JobInfoSchedulerService.b;
                // Passing false reports the job as done without asking the system to reschedule
                // it.
                jobService.jobFinished(params, false);
                break;
            case 19:
                com.google.android.exoplayer2.source.ads.a_2 prepareListener = (com.google.android.exoplayer2.source.ads.a_2) target;
                MediaPeriodId mediaPeriodId = (MediaSource.MediaPeriodId) argument;
                AdsMediaSource adsMediaSource =
                        prepareListener.b;
                // The period id's ad group index and its index within that group tell the loader
                // which ad has finished preparing.
                adsMediaSource.adsLoader.handlePrepareComplete(
                        adsMediaSource,
                        mediaPeriodId.adGroupIndex,
                        mediaPeriodId.adIndexInAdGroup);
                break;
            case 20:
                com.google.android.exoplayer2.source.ads.b_2 componentListener = (com.google.android.exoplayer2.source.ads.b_2) target;
                AdPlaybackState adPlaybackState = (AdPlaybackState) argument;
                // While b is set on the listener, the new ad playback state is dropped instead of
                // being forwarded to c.
                if (!componentListener.b) {
                    componentListener.c.onAdPlaybackState(adPlaybackState);
                }
                break;
            case 21:
                ServerSideAdInsertionMediaSource.a(
                        (ServerSideAdInsertionMediaSource) target, (com.google.common.collect.x0_2) argument);
                break;
            case 22:
                Eb.a((Eb) target, (V) argument);
                break;
            case 23:
                L0.a((L0) target, (PluginErrorDetails) argument);
                break;
            case 24:
                dd.a((dd) target, (List) argument);
                break;
            case 25:
                ig.a((jg) target, (tg) argument);
                break;
            case 26:
                jg.b((tg) target, (Throwable) argument);
                break;
            case 27:
                com.google.android.exoplayer2.source.hls.playlist.b_2 playlistLoader =
                        (com.google.android.exoplayer2.source.hls.playlist.b_2) target;
                Uri uri = (Uri) argument;
                // The j flag is cleared before b loads the URI, so b starts with it false.
                playlistLoader.j = false;
                playlistLoader.b(uri);
                break;
            case 28:
                {
                    // Handles an incoming RTSP message: responses complete pending requests,
                    // requests from the server are answered with 405.
                    com.google.android.exoplayer2.source.rtsp.a_2 messageListener = (com.google.android.exoplayer2.source.rtsp.a_2) target;
                    // The message arrives as lines: a start line, header lines, one empty line,
                    // then body lines; both branches below rely on that layout.
                    List<String> list = (List<String>) argument;
                    // An empty header set, reused for the requests this handler sends after a
                    // redirect or an accepted capability reply.
                    h2_2 emptyHeaders = h2_2.h;
                    c_2 client = messageListener.b;
                    // The raw received lines go to c_2.e before any parsing; the outgoing 405
                    // reply lines are passed to the same method later.
                    c_2.e(client, list);
                    com.google.android.exoplayer2.source.rtsp.b_2 sender = client.i;
                    SparseArray pendingRequests = client.h;
                    Pattern pattern = MessageUtil.STATUS_LINE_PATTERN;
                    // The first line decides the branch: a match with the status-line pattern
                    // means a response, and anything else must match the request-line pattern or
                    // checkArgument throws.
                    if (!pattern.matcher((CharSequence) list.get(0)).matches()) {
                        Matcher matcher = MessageUtil.REQUEST_LINE_PATTERN.matcher((CharSequence) list.get(0));
                        Assertions.checkArgument(matcher.matches());
                        // The non-null checks on the matcher groups make a start line without a
                        // method or URI fail here.
                        MessageUtil.parseMethod(Assertions.checkNotNull(matcher.group(1)));
                        Uri.parse(Assertions.checkNotNull(matcher.group(2)));
                        // The empty line must come after the start line. For lines [request line,
                        // "CSeq: 3", ""] indexOf gives 2, so the headers are sublist(1, 2) and the
                        // body is empty.
                        int indexOf = list.indexOf("");
                        Assertions.checkArgument(indexOf > 0);
                        Headers requestHeaders = new RtspHeaders$Builder().addAll(list.subList(1, indexOf)).build();
                        String separator = MessageUtil.LINE_SEPARATOR;
                        new com.google.common.base.j_2(separator).b((List) list.subList(indexOf + 1, list.size()));
                        // A request without a CSeq header fails checkNotNull, and a non-numeric
                        // value fails parseInt; either exception leaves run without a reply being
                        // sent.
                        int parseInt = Integer.parseInt(Assertions.checkNotNull(requestHeaders.value("CSeq")));
                        c_2 owner = sender.c;
                        // Each request from the server is refused with status 405 and an empty
                        // body; the header builder gets the request's CSeq along with fields d and
                        // m of the sender's owner.
                        Response response = new Response(405, new RtspHeaders$Builder(owner.d, owner.m, parseInt).build(), "");
                        Headers responseHeaders = (Headers) response.headers;
                        int status = response.status;
                        Assertions.checkArgument(responseHeaders.value("CSeq") != null);
                        com.google.common.collect.m0_2 builder = new com.google.common.collect.m0_2(4);
                        String reasonPhrase;
                        // Maps the status code to its reason phrase; any code not listed throws
                        // IllegalArgumentException. Here the status is always 405, giving "Method
                        // Not Allowed".
                        switch (status) {
                            case 200:
                                reasonPhrase = "OK";
                                break;
                            case 301:
                                reasonPhrase = "Move Permanently";
                                break;
                            case 302:
                                reasonPhrase = "Move Temporarily";
                                break;
                            case 400:
                                reasonPhrase = "Bad Request";
                                break;
                            case 401:
                                reasonPhrase = "Unauthorized";
                                break;
                            case 404:
                                reasonPhrase = "Not Found";
                                break;
                            case 405:
                                reasonPhrase = "Method Not Allowed";
                                break;
                            case 454:
                                reasonPhrase = "Session Not Found";
                                break;
                            case 455:
                                reasonPhrase = "Method Not Valid In This State";
                                break;
                            case 456:
                                reasonPhrase = "Header Field Not Valid";
                                break;
                            case 457:
                                reasonPhrase = "Invalid Range";
                                break;
                            case 461:
                                reasonPhrase = "Unsupported Transport";
                                break;
                            case 500:
                                reasonPhrase = "Internal Server Error";
                                break;
                            case 505:
                                reasonPhrase = "RTSP Version Not Supported";
                                break;
                            default:
                                throw new IllegalArgumentException();
                        }
                        // Builds the status line, for example "RTSP/1.0 405 Method Not Allowed".
                        builder.a(Util.formatInvariant("%s %s %s", "RTSP/1.0", Integer.valueOf(status), reasonPhrase));
                        t0_2 headerMap = responseHeaders.map;
                        // Every value of every header becomes its own "name: value" line, in the
                        // key order of the map, so a header with two values yields two lines.
                        Iterator it = headerMap.f.keySet().k_3();
                        while (it.hasNext()) {
                            String name = (String) it.next();
                            r0_2 values = headerMap.get(name);
                            for (int index = 0; index < values.size(); index++) {
                                builder.a(Util.formatInvariant("%s: %s", name, values.get(index)));
                            }
                        }
                        // An empty line ends the headers and the body follows; with the empty body
                        // used here the list ends in two empty strings.
                        builder.a("");
                        builder.a((String) response.body);
                        c2_2 lines = builder.g();
                        c_2.e(owner, lines);
                        // The assembled lines are handed to owner.k.d right after the same c_2.e
                        // call made for received messages.
                        owner.k.d(lines);
                        // Raises sender.a to at least one past the server's CSeq: with a = 3 and
                        // CSeq 7 it becomes 8, while a = 10 stays 10.
                        sender.a = Math.max(sender.a, parseInt + 1);
                        break;
                    } else {
                        Matcher statusMatcher = pattern.matcher((CharSequence) list.get(0));
                        Assertions.checkArgument(statusMatcher.matches());
                        // The first group of the status line is the numeric code, such as 200 or
                        // 401, which selects the handling below.
                        int statusCode = Integer.parseInt(Assertions.checkNotNull(statusMatcher.group(1)));
                        int separatorIndex = list.indexOf("");
                        Assertions.checkArgument(separatorIndex > 0);
                        Headers headers = new RtspHeaders$Builder().addAll(list.subList(1, separatorIndex)).build();
                        String body = new com.google.common.base.j_2(MessageUtil.LINE_SEPARATOR).b((List) list.subList(separatorIndex + 1, list.size()));
                        int cSeq = Integer.parseInt(Assertions.checkNotNull(headers.value("CSeq")));
                        d_2 sessionListener = client.b;
                        // Responses are matched to sent requests by CSeq. One with no pending
                        // entry is ignored, and the entry is removed before handling, so a second
                        // response with the same CSeq is ignored too.
                        Request request = (Request) pendingRequests.get(cSeq);
                        if (request != null) {
                            pendingRequests.remove(cSeq);
                            int method = request.method;
                            try {
                                // Non-200 codes: 301 and 302 follow a redirect, 401 may retry once
                                // with credentials, and any other code, including a 401 that
                                // cannot be retried, is reported as a playback error.
                                if (statusCode != 200) {
                                    if (statusCode != 401) {
                                        if (statusCode == 301 || statusCode == 302) {
                                            // Field p is a state value: -1 is left unchanged here,
                                            // while other values drop back to 0 on redirect. The
                                            // handling below moves it to 1 on a session reply,
                                            // from 1 to 2 on playback start and from 2 back to 1
                                            // on method code 5.
                                            if (client.p != -1) {
                                                client.p = 0;
                                            }
                                            // A redirect without Location is reported as a
                                            // timeline failure; otherwise the URI is split into a
                                            // location without user info (j) and parsed user info
                                            // (l), and a request with method code 2 is sent to the
                                            // new location.
                                            String location = headers.value("Location");
                                            if (location == null) {
                                                sessionListener.onSessionTimelineRequestFailed("Redirection without new location.", null);
                                            } else {
                                                Uri redirectUri = Uri.parse(location);
                                                client.j = MessageUtil.removeUserInfo(redirectUri);
                                                client.l = MessageUtil.parseUserInfo(redirectUri);
                                                Uri sessionUri = client.j;
                                                sender.c(sender.a(2, client.m, emptyHeaders, sessionUri));
                                            }
                                            return;
                                        }
                                    } else if (client.l != null && !client.r) {
                                        r0_2 authHeaders = (r0_2) headers.map.get(Headers.canonicalName("WWW-Authenticate"));
                                        if (authHeaders.isEmpty()) {
                                            throw ParserException.createForMalformedManifest(
                                                    "Missing WWW-Authenticate header in a 401 response.", null);
                                        }
                                        // Parses each WWW-Authenticate value in turn into o and
                                        // stops at the first whose b equals 2; if none does, o
                                        // holds the last one parsed. An empty list throws before
                                        // this, and that ParserException is reported as a playback
                                        // error.
                                        for (int index = 0; index < authHeaders.size() && (client.o = MessageUtil.parseAuthenticationHeader((String) authHeaders.get(index))).b != 2; index++) {
                                        }
                                        sender.b();
                                        // Setting r after sender.b() means a second 401 skips this
                                        // branch and is reported as an error, so credentials are
                                        // tried only once.
                                        client.r = true;
                                        return;
                                    }
                                    // The error message is the method name and status code joined
                                    // by a space, such as the name followed by " 404".
                                    c_2.d(client,
                                            new RtspMediaSource.RtspPlaybackException(
                                                    MessageUtil.methodName(method) + " " + statusCode));
                                } else {
                                    // A 200 reply is handled by the method code of the request it
                                    // answers; codes 1, 3, 7, 8, 9, 11 and 12 need no further
                                    // action.
                                    switch (method) {
                                        case 1:
                                        case 3:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 11:
                                        case 12:
                                            break;
                                        case 2:
                                            // The body is parsed as a session description. A range
                                            // attribute sets the timing, else the default is used;
                                            // a bad range or a description without playable tracks
                                            // is reported as a timeline failure instead of an
                                            // update.
                                            Sdp description = SdpParser.parse(body);
                                            SessionTiming timing = SessionTiming.DEFAULT;
                                            String range = (String) description.attributes.get("range");
                                            if (range != null) {
                                                try {
                                                    timing = SessionTiming.parse(range);
                                                } catch (ParserException e) {
                                                    sessionListener.onSessionTimelineRequestFailed("SDP format error.", e);
                                                    break;
                                                }
                                            }
                                            c2_2 tracks = c_2.c(description, client.j);
                                            if (tracks.isEmpty()) {
                                                sessionListener.onSessionTimelineRequestFailed("No playable track.", null);
                                                break;
                                            } else {
                                                sessionListener.onSessionTimelineUpdated(timing, tracks);
                                                // q is set only after tracks were found and the
                                                // listener updated.
                                                client.q = true;
                                                break;
                                            }
                                        case 4:
                                            // Once client.n holds the keep-alive created on
                                            // playback start, these replies need nothing more.
                                            // Before that, method code 2 is sent unless a
                                            // non-empty Public list omits it, so an empty list
                                            // counts as support.
                                            r0_2 publicMethods = r0_2.o(MessageUtil.parsePublicHeader(headers.value("Public")));
                                            if (client.n != null) {
                                                break;
                                            } else {
                                                if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                                    sessionListener.onSessionTimelineRequestFailed("DESCRIBE not supported.", null);
                                                    break;
                                                } else {
                                                    Uri describeUri = client.j;
                                                    sender.c(sender.a(2, client.m, emptyHeaders, describeUri));
                                                    break;
                                                }
                                            }
                                        case 5:
                                            // Valid only in state 2; it returns to 1 and clears s.
                                            // When t holds a value other than the one written
                                            // after each playback start, that position in
                                            // milliseconds is passed to k.
                                            Assertions.checkState(client.p == 2);
                                            client.p = 1;
                                            client.s = false;
                                            long seekPositionUs = client.t;
                                            if (seekPositionUs != -9223372036854775807L) {
                                                client.k(Util.usToMs(seekPositionUs));
                                                break;
                                            }
                                            break;
                                        case 6:
                                            String rangeHeader = headers.value("Range");
                                            // A missing Range header uses default timing; a
                                            // malformed one throws ParserException, which the
                                            // catch below turns into a playback error. A malformed
                                            // RTP-Info header is ignored and leaves the track
                                            // timing list empty.
                                            SessionTiming playbackTiming = rangeHeader == null ? SessionTiming.DEFAULT : SessionTiming.parse(rangeHeader);
                                            c2_2 trackTimings = c2_2.f;
                                            try {
                                                String rtpInfo = headers.value("RTP-Info");
                                                if (rtpInfo != null) {
                                                    trackTimings = TrackTiming.parse(rtpInfo, client.j);
                                                }
                                            } catch (ParserException unused) {
                                            }
                                            r0_2 timingList = r0_2.o(trackTimings);
                                            // Requires state 1 and moves to 2.
                                            Assertions.checkState(client.p == 1);
                                            client.p = 2;
                                            if (client.n == null) {
                                                // The keep-alive is created only on the first start;
                                                // its started flag keeps it from being posted twice,
                                                // and its first run comes 30000 ms later.
                                                KeepAlive keepAlive = new KeepAlive(client);
                                                client.n = keepAlive;
                                                if (!keepAlive.started) {
                                                    keepAlive.started = true;
                                                    keepAlive.handler.postDelayed(keepAlive, 30000L);
                                                }
                                            }
                                            // t is reset to this value after each start, which the
                                            // method-code-5 branch treats as no pending position.
                                            client.t = -9223372036854775807L;
                                            // The start time from the Range header is converted
                                            // from milliseconds to microseconds before it is
                                            // passed on.
                                            client.c.onPlaybackStarted(Util.msToUs(playbackTiming.startTimeMs), timingList);
                                            break;
                                        case 10:
                                            String session = headers.value("Session");
                                            String transport = headers.value("Transport");
                                            // Both Session and Transport headers are required;
                                            // missing either, or a Session value that does not
                                            // match the pattern, throws ParserException.
                                            if (session != null && transport != null) {
                                                Matcher sessionMatcher = MessageUtil.SESSION_HEADER_PATTERN.matcher(session);
                                                if (!sessionMatcher.matches()) {
                                                    throw ParserException.createForMalformedManifest(String.valueOf(session), null);
                                                }
                                                String sessionId = (String) Assertions.checkNotNull(sessionMatcher.group(1));
                                                String timeoutGroup = sessionMatcher.group(2);
                                                // The timeout defaults to 60000 ms; a second group
                                                // of "30" gives 30 * 1000 = 30000 ms, and a value
                                                // too large for an int throws NumberFormatException,
                                                // rethrown as ParserException.
                                                long timeoutMs = 60000;
                                                if (timeoutGroup != null) {
                                                    try {
                                                        timeoutMs = Integer.parseInt(timeoutGroup) * 1000L;
                                                    } catch (NumberFormatException e) {
                                                        throw ParserException.createForMalformedManifest(String.valueOf(session), e);
                                                    }
                                                }
                                                RtspMessageUtil$RtspSessionHeader sessionHeader =
                                                        new RtspMessageUtil$RtspSessionHeader(sessionId, timeoutMs);
                                                // Any state but -1 moves to 1, the session id is
                                                // stored in m, which later requests such as the
                                                // redirect one pass to sender.a, and client.h() is
                                                // called.
                                                Assertions.checkState(client.p != -1);
                                                client.p = 1;
                                                client.m = sessionHeader.sessionId;
                                                client.h();
                                                break;
                                            } else {
                                                throw ParserException.createForMalformedManifest(
                                                        "Missing mandatory session or transport header", null);
                                            }
                                        // Unknown method codes throw IllegalStateException, which
                                        // the ParserException catch does not handle, so it leaves
                                        // run.
                                        default:
                                            throw new IllegalStateException();
                                    }
                                }
                            } catch (ParserException e) {
                                // Every ParserException from the branches above, including the
                                // malformed header cases, ends as a playback error reported
                                // through c_2.d.
                                c_2.d(client, new RtspMediaSource.RtspPlaybackException(e));
                            }
                        }
                        break;
                    }
                }
            // Any code other than 0 to 28, negative codes included, stores FALSE under the
            // argument key in the FlagStore target.
            default:
                ((FlagStore) target).put((String) argument, Boolean.FALSE);
                break;
        }
    }
}
