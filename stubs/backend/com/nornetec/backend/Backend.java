// Stand-in for the app's backend server (the host behind ApiService): a small in-memory replacement
// on a loopback port, for runs and tests. It shares no code with the app.
package com.nornetec.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class Backend extends NanoHTTPD {

    /** Judges a store purchase token. The default refuses all; only test code may supply another. */
    public interface PurchaseVerifier {
        boolean verify(String productId, String token);
    }

    public static final long DEFAULT_SESSION_LIFETIME = 24 * 3600;
    static final long SUBSCRIPTION_LIFETIME = 30 * 24 * 3600;
    static final int GROUP_SHOWN = 6;
    static final String[] TAGS = {"center", "left", "right"};
    // code, name, latitude, longitude of a rough centre; ZZ for sessions without a location
    static final String[][] COUNTRIES = {
            {"NO", "Norway", "61", "9"}, {"SE", "Sweden", "62", "15"}, {"DE", "Germany", "51", "10"},
            {"FR", "France", "46", "2"}, {"GB", "United Kingdom", "54", "-2"}, {"ES", "Spain", "40", "-4"},
            {"IT", "Italy", "42.8", "12.8"}, {"US", "United States", "39", "-98"}, {"BR", "Brazil", "-10", "-52"},
            {"IN", "India", "22", "79"}, {"JP", "Japan", "36", "138"}, {"AU", "Australia", "-25", "134"},
            {"ZA", "South Africa", "-29", "24"}, {"ZZ", "Unknown", "0", "0"}};
    static final String[] REASONS = {"Spam", "Nudity or sexual content", "Harassment", "Fake profile", "Other"};
    // id, product id, title, priority
    static final String[][] PLANS = {{"1", "subscription_basic", "Basic", "1"}, {"2", "subscription_elite", "Elite", "2"}};

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        long id;
        String email, password, socialId, accountType, fullName, dob, pushToken, activationPin, resetPin;
        boolean activated;
        Sess session;
        Set<Long> favorites = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(); // session ids, user ids
        Sub sub; // the user's one subscription record, from the first accepted purchase on
    }

    static class Sess {
        long id, created;
        User user;
        String nickname, status;
        String[] country = COUNTRIES[COUNTRIES.length - 1];
        double lon, lat;
        boolean closed;
        int pings;
        List<Med> medias = new ArrayList<>();
    }

    static class Med {
        long id, size;
        String type, url, thumb, duration, tag;
    }

    static class Chat {
        long id;
        Sess a, b;
        Map<Long, Long> seen = new HashMap<>(); // session id -> last message id it has synced
    }

    static class Msg {
        long id, time;
        int iSeeYou;
        Chat chat;
        Sess from, to;
        String text;
        Med media;
        boolean hiddenFrom, hiddenTo; // cleared from the sender's or the recipient's media library
    }

    static class Sub {
        long id, updateAt, expires;
        String[] plan;
        String tokenHash;
    }

    private final File mDir;
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextId = 1;
    private long mSessionLifetime = DEFAULT_SESSION_LIFETIME;
    private int mMinVersion;
    private PurchaseVerifier mVerifier = (productId, token) -> false;
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<Long, Sess> mSessions = new HashMap<>();
    private final Map<Long, Chat> mChats = new HashMap<>();
    private final List<Msg> mMessages = new ArrayList<>();
    private final Map<String, File> mFiles = new HashMap<>();
    private final List<JsonObject> mReports = new ArrayList<>();
    private final List<Map<String, String>> mPushes = new ArrayList<>();

    public Backend(int port) throws IOException {
        this(port, 0);
    }

    public Backend(int port, int minVersion) throws IOException {
        super("127.0.0.1", port);
        mMinVersion = minVersion;
        mDir = Files.createTempDirectory("backend-media").toFile();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public synchronized void setPurchaseVerifier(PurchaseVerifier verifier) {
        mVerifier = verifier != null ? verifier : (productId, token) -> false;
    }

    public synchronized void setMinVersion(int minVersion) {
        mMinVersion = minVersion;
    }

    /** Applies to every session, the running ones too (their countdown is created + lifetime - now). */
    public synchronized void setSessionLifetime(long seconds) {
        mSessionLifetime = seconds;
    }

    /** The push data maps sent so far, oldest first: {"my_id": recipient session id, "message": JSON}. */
    public synchronized List<Map<String, String>> pushes() {
        return new ArrayList<>(mPushes);
    }

    /** How many keep-alive pings the session has sent while live. */
    public synchronized int pings(long sessionId) {
        return mSessions.get(sessionId).pings;
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(mReports);
    }

    public synchronized String activationPin(String email) {
        User u = byEmail(email);
        return u == null ? null : u.activationPin;
    }

    public synchronized String resetPin(String email) {
        User u = byEmail(email);
        return u == null ? null : u.resetPin;
    }

    @Override
    public void stop() {
        super.stop();
        for (File f : mFiles.values()) f.delete();
        mDir.delete();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        if (args.length > 1) backend.setSessionLifetime(Long.parseLong(args[1]));
        backend.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Backend running at " + backend.baseUrl());
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) session.parseBody(files);
            Map<String, String> p = new HashMap<>(session.getParms());
            files.remove("postData");
            // NanoHTTPD keeps a multipart text part that carries its own Content-Type as a file, and
            // names the second and later file parts with a number after the part name
            for (String key : new ArrayList<>(files.keySet())) {
                String path = files.remove(key), name = key.replaceFirst("\\d+$", "");
                if (name.equals("media") || name.equals("thumbnail")) {
                    files.put(name, path);
                    p.put(name, p.remove(key));
                } else {
                    // an empty part has no temp file: NanoHTTPD gives "" as its path
                    p.put(key, path.isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                }
            }
            String path = session.getUri();
            if (path.startsWith("/media/") || path.startsWith("/flags/")) return file(path);
            Object out;
            synchronized (this) {
                out = route(path, session.getHeaders().get("accesstoken"), p, files);
            }
            if (out == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            if (out instanceof String)
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8", (String) out);
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", GSON.toJson(out));
        } catch (Fail e) {
            return error(e.code, e.getMessage());
        } catch (NumberFormatException | com.google.gson.JsonSyntaxException e) {
            return error(11006, "Bad request");
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response error(int code, String message) {
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json; charset=UTF-8",
                GSON.toJson(obj("error", obj("code", code, "message", message))));
    }

    private Object route(String path, String token, Map<String, String> p, Map<String, String> f) throws IOException {
        if (path.startsWith("/api/v1/auth/check_email/")) return checkEmail(path.substring(25));
        if (path.startsWith("/api/v1/auth/activate/")) return activate(path.substring(22));
        switch (path) {
            case "/api/v1/auth/signup": return signUp(p);
            case "/api/v1/auth/set_token": user(token).pushToken = p.get("push_token"); return ok();
            case "/api/v2/auth/login": return login(p);
            case "/api/v2/auth/signon": return signOn(token, p);
            case "/api/v1/auth/logout": return logout(token, p);
            case "/api/v1/auth/resend_activation": return resend(p);
            case "/api/v1/auth/change_password": return changePassword(user(token), p);
            case "/api/v1/auth/forgot_password": return forgot(p);
            case "/api/v1/auth/reset_password": return reset(p);
            case "/api/v1/social/get_profile": return profile(user(token));
            case "/api/v1/social/set_profile": return setProfile(user(token), p);
            case "/api/v2/social/set_session": return setSession(user(token), p, f);
            case "/api/v2/social/get_session": return session(live(user(token)));
            case "/api/v2/social/set_session_media": return setSessionMedia(live(user(token)), p, f);
            case "/api/v2/social/close_session": live(user(token)).closed = true; return ok();
            case "/api/v2/social/update_location": return updateLocation(live(user(token)), p);
            case "/api/v2/social/ping": live(user(token)).pings++; return ok();
            case "/api/v2/social/get_people_nearby": return people(live(user(token)), p, true);
            case "/api/v2/social/get_people_worldwide": return people(live(user(token)), p, false);
            case "/api/v2/social/add_favorite": user(token).favorites.add(sess(p, "favored_id").id); return ok();
            case "/api/v2/social/remove_favorite": user(token).favorites.remove(num(p, "favored_id")); return ok();
            case "/api/v2/social/get_favored_ids": return GSON.toJsonTree(user(token).favorites);
            case "/api/v2/social/get_favorites": return favorites(user(token));
            case "/api/v2/social/block": return block(user(token), p);
            case "/api/v1/social/get_report_reasons": return reasons();
            case "/api/v1/social/report": return report(user(token), p);
            case "/api/v2/social/send_message": return send(live(user(token)), p, f);
            case "/api/v2/social/sync_chats": return sync(user(token), p);
            case "/api/v2/social/get_media_library": return library(user(token), p, false);
            case "/api/v2/social/clear_media_library": return library(user(token), p, true);
            case "/api/v2/billing/get_subscription_plans": user(token); return plans();
            case "/api/v2/billing/get_user_subscription": return obj("user_subscription", userSub(user(token).sub));
            case "/api/v2/billing/update_subscription": return updateSubscription(user(token), p);
            case "/api/v2/billing/update_subscriptions": return updateSubscriptions(user(token), p);
            case "/api/v1/auth/check_version": return checkVersion(p);
            case "/api/v1/social/get_terms": return page("Terms of use", "Be kind. Sessions and chats expire; do not share what others send you.");
            case "/api/v1/social/get_about": return page("About", "Open a short-lived session, meet people nearby or worldwide, and chat while it lasts.");
            default: return null;
        }
    }

    // Accounts

    private Object signUp(Map<String, String> p) {
        String email = need(p, "email"), type = p.getOrDefault("account_type", "email");
        boolean byMail = "email".equals(type);
        if (byMail && byEmail(email) != null) throw new Fail(11004, "This e-mail is already registered");
        String password = byMail ? need(p, "password") : null, socialId = byMail ? p.get("social_id") : need(p, "social_id");
        User u = newUser(p, type, socialId);
        u.password = password;
        u.pushToken = p.get("push_token");
        u.activated = !byMail;
        if (byMail) u.activationPin = mail(u, "activation");
        return obj("activated", u.activated ? 1 : 0, "activation_pin", u.activationPin, "access_token", u.activated ? issue(u) : null);
    }

    private Object login(Map<String, String> p) {
        String type = p.getOrDefault("account_type", "email");
        User u;
        if ("facebook".equals(type) || "google".equals(type)) {
            String socialId = need(p, "social_id");
            u = mUsers.stream().filter(x -> type.equals(x.accountType) && socialId.equals(x.socialId)).findFirst().orElse(null);
            if (u == null) {
                u = newUser(p, type, socialId);
                u.activated = true;
            }
        } else {
            u = byEmail(need(p, "email"));
            if (u == null) throw new Fail(11003, "No account uses this e-mail");
            if (!u.password.equals(p.get("password"))) throw new Fail(11002, "Wrong password");
        }
        if (p.get("push_token") != null) u.pushToken = p.get("push_token");
        return loginResponse(u, u.activated ? issue(u) : null);
    }

    private User newUser(Map<String, String> p, String type, String socialId) {
        User u = new User();
        u.id = mNextId++;
        u.accountType = type;
        u.socialId = socialId;
        u.email = p.get("email");
        u.fullName = p.get("full_name");
        u.dob = p.get("date_of_birth");
        mUsers.add(u);
        return u;
    }

    private Object signOn(String token, Map<String, String> p) {
        User u = user(token);
        if (p.get("push_token") != null) u.pushToken = p.get("push_token");
        return loginResponse(u, token);
    }

    private Object logout(String token, Map<String, String> p) {
        User u = user(token);
        mTokens.remove(token);
        if (u.pushToken != null && u.pushToken.equals(p.get("push_token"))) u.pushToken = null;
        return ok();
    }

    private Object checkEmail(String email) {
        if (byEmail(email) != null) throw new Fail(11004, "This e-mail is already registered");
        return ok();
    }

    private Object activate(String code) {
        User u = mUsers.stream().filter(x -> code.equals(x.activationPin)).findFirst().orElse(null);
        if (u == null) throw new Fail(11005, "Wrong activation code");
        u.activated = true;
        u.activationPin = null;
        return loginResponse(u, issue(u));
    }

    private Object resend(Map<String, String> p) {
        User u = byEmail(need(p, "email"));
        if (u == null) throw new Fail(11003, "No account uses this e-mail");
        if (u.activated) throw new Fail(11007, "This account is already activated");
        u.activationPin = mail(u, "activation");
        return obj("activation_pin", u.activationPin);
    }

    private Object changePassword(User u, Map<String, String> p) {
        if (u.password == null || !u.password.equals(p.get("old_password"))) throw new Fail(11002, "Wrong password");
        u.password = need(p, "new_password");
        return ok();
    }

    private Object forgot(Map<String, String> p) {
        User u = byEmail(need(p, "email"));
        if (u == null) throw new Fail(11003, "No account uses this e-mail");
        u.resetPin = mail(u, "password reset");
        return obj("reset_pin", u.resetPin);
    }

    private Object reset(Map<String, String> p) {
        String pin = need(p, "reset_pin");
        User u = mUsers.stream().filter(x -> pin.equals(x.resetPin)).findFirst().orElse(null);
        if (u == null) throw new Fail(11005, "Wrong reset code");
        u.password = need(p, "password");
        u.resetPin = null;
        return ok();
    }

    private Object setProfile(User u, Map<String, String> p) {
        String email = p.get("email");
        if (email != null && !email.equalsIgnoreCase(u.email) && "email".equals(u.accountType) && byEmail(email) != null)
            throw new Fail(11004, "This e-mail is already registered");
        if (email != null) u.email = email;
        if (p.get("full_name") != null) u.fullName = p.get("full_name");
        if (p.get("date_of_birth") != null) u.dob = p.get("date_of_birth");
        return profile(u);
    }

    // Sessions

    private Object setSession(User u, Map<String, String> p, Map<String, String> f) throws IOException {
        if (!f.containsKey("media")) throw new Fail(11006, "A picture or video is required");
        Sess s = new Sess();
        s.id = mNextId++;
        s.created = now();
        s.user = u;
        s.nickname = need(p, "nickname");
        s.status = p.get("status");
        locate(s, p);
        s.medias.add(store(p, f, "center"));
        if (u.session != null) u.session.closed = true;
        u.session = s;
        mSessions.put(s.id, s);
        return session(s);
    }

    private Object setSessionMedia(Sess s, Map<String, String> p, Map<String, String> f) throws IOException {
        Med current = media(s, p.get("existing_media_id")), successor = media(s, p.get("successor_media_id"));
        if (f.containsKey("media")) {
            String tag = need(p, "tag");
            s.medias.removeIf(m -> m == current || tag.equals(m.tag));
            s.medias.add(store(p, f, tag));
        } else if (current != null && successor != null) {
            String tag = current.tag;
            current.tag = successor.tag;
            successor.tag = tag;
        } else if (current != null) {
            s.medias.remove(current);
        } else {
            throw new Fail(11006, "Nothing to change");
        }
        return session(s);
    }

    private Object updateLocation(Sess s, Map<String, String> p) {
        locate(s, p);
        return session(s);
    }

    private void locate(Sess s, Map<String, String> p) {
        s.lon = Double.parseDouble(p.getOrDefault("longitude", "0"));
        s.lat = Double.parseDouble(p.getOrDefault("latitude", "0"));
        s.country = COUNTRIES[COUNTRIES.length - 1];
        if (!located(s)) return;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < COUNTRIES.length - 1; i++) {
            double d = distance(s.lat, s.lon, Double.parseDouble(COUNTRIES[i][2]), Double.parseDouble(COUNTRIES[i][3]));
            if (d < best) {
                best = d;
                s.country = COUNTRIES[i];
            }
        }
    }

    // People

    private Object people(Sess me, Map<String, String> p, boolean nearby) {
        boolean eliteOnly = "1".equals(p.get("elite"));
        List<Sess> found = new ArrayList<>();
        for (Sess s : mSessions.values())
            if (alive(s) && s.user != me.user && !blocked(me, s) && (!eliteOnly || elite(s.user))) found.add(s);
        found.sort(Comparator.comparingLong((Sess s) -> -s.created));
        Map<String, List<Sess>> groups = new LinkedHashMap<>();
        if (nearby) {
            for (String title : new String[]{"Within 1 km", "Within 10 km", "Within 100 km", "Farther away"})
                groups.put(title, new ArrayList<>());
            found.sort(Comparator.comparingDouble(s -> far(me, s)));
            for (Sess s : found) {
                double d = far(me, s);
                groups.get(d <= 1 ? "Within 1 km" : d <= 10 ? "Within 10 km" : d <= 100 ? "Within 100 km" : "Farther away").add(s);
            }
        } else {
            found.sort(Comparator.comparing(s -> s.country[1]));
            for (Sess s : found) groups.computeIfAbsent(s.country[1], k -> new ArrayList<>()).add(s);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<Sess>> g : groups.entrySet()) {
            if (g.getValue().isEmpty()) continue;
            JsonArray sessions = new JsonArray();
            for (Sess s : g.getValue()) sessions.add(session(s));
            out.add(obj("title", g.getKey(), "count", Math.min(GROUP_SHOWN, sessions.size()),
                    "session_count", sessions.size(), "sessions", sessions));
        }
        return out;
    }

    private Object favorites(User u) {
        JsonArray out = new JsonArray();
        for (long id : u.favorites) {
            Sess s = mSessions.get(id);
            if (alive(s) && (u.session == null || !blocked(u.session, s))) out.add(session(s));
        }
        return out;
    }

    private Object block(User u, Map<String, String> p) {
        Sess s = sess(p, "session_id");
        if ("1".equals(p.get("action_block"))) u.blocked.add(s.user.id);
        else u.blocked.remove(s.user.id);
        return ok();
    }

    private Object reasons() {
        JsonArray out = new JsonArray();
        for (int i = 0; i < REASONS.length; i++) out.add(obj("id", i + 1, "reason", REASONS[i]));
        return out;
    }

    private Object report(User u, Map<String, String> p) {
        Sess s = sess(p, "session_id");
        long reason = num(p, "reason_id");
        if (reason < 1 || reason > REASONS.length) throw new Fail(11008, "Unknown reason");
        mReports.add(obj("reporter_id", u.id, "session_id", s.id, "reason_id", reason, "details", p.get("details"), "time", now()));
        return ok();
    }

    // Chat

    private Object send(Sess me, Map<String, String> p, Map<String, String> f) throws IOException {
        Sess to = sess(p, "session_id");
        if (to.user == me.user) throw new Fail(11006, "You cannot write to yourself");
        long chatId = num(p, "chat_id");
        Chat c = null;
        if (chatId != 0) {
            c = mChats.get(chatId);
            if (c == null || (c.a != me && c.b != me) || (c.a != to && c.b != to) || !alive(c.a) || !alive(c.b))
                throw new Fail(11025, "This chat has expired");
        } else {
            for (Chat x : mChats.values())
                if ((x.a == me && x.b == to) || (x.a == to && x.b == me)) c = x;
        }
        if (to.closed) throw new Fail(11017, to.nickname + " has closed the session");
        if (!alive(to)) throw new Fail(11016, to.nickname + "'s session has expired");
        if (me.user.blocked.contains(to.user.id)) throw new Fail(11020, "You have blocked " + to.nickname + ". Unblock to send messages.");
        if (to.user.blocked.contains(me.user.id)) throw new Fail(11020, to.nickname + " does not accept your messages");
        if (c == null) {
            c = new Chat();
            c.id = mNextId++;
            c.a = me;
            c.b = to;
            mChats.put(c.id, c);
        }
        Msg m = new Msg();
        m.id = mNextId++;
        m.time = now();
        m.chat = c;
        m.from = me;
        m.to = to;
        m.text = p.get("message");
        m.iSeeYou = Integer.parseInt(p.getOrDefault("iseeyou", "0"));
        if (f.containsKey("media")) m.media = store(p, f, null);
        mMessages.add(m);
        JsonObject push = obj("id", m.id, "chat_id", c.id, "message", m.text, "message_time", m.time,
                "message_type", m.media == null ? "text" : m.media.type, "iseeyou", m.iSeeYou, "full", true,
                "sender_id", me.id, "sender_name", me.nickname, "sender_thumb", defaultThumb(me),
                "sender_status", me.status, "media", media(m.media));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("my_id", String.valueOf(to.id));
        data.put("message", GSON.toJson(push));
        mPushes.add(data);
        return chatMessage(m);
    }

    private Object sync(User u, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (long id : GSON.fromJson(p.getOrDefault("chat_ids", "[]"), long[].class)) {
            Chat c = mChats.get(id);
            if (c == null || !alive(c.a) || !alive(c.b) || (c.a.user != u && c.b.user != u)) continue;
            Sess me = c.a.user == u ? c.a : c.b, other = me == c.a ? c.b : c.a;
            Msg last = null;
            int fresh = 0;
            long seen = c.seen.getOrDefault(me.id, 0L);
            for (Msg m : mMessages) {
                if (m.chat != c) continue;
                last = m;
                if (m.to == me && m.id > seen) fresh++;
            }
            if (last != null) c.seen.put(me.id, last.id);
            out.add(obj("id", c.id, "countdown", Math.min(left(c.a), left(c.b)), "participant", session(other),
                    "new_messages", fresh, "last_message", last == null ? null : chatMessage(last)));
        }
        return out;
    }

    private Object library(User u, Map<String, String> p, boolean clear) {
        live(u);
        boolean sent = "1".equals(p.get("sent"));
        JsonArray out = new JsonArray();
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            Msg m = mMessages.get(i);
            if (m.media == null || (sent ? m.from.user != u || m.hiddenFrom : m.to.user != u || m.hiddenTo)) continue;
            if (clear && sent) m.hiddenFrom = true;
            else if (clear) m.hiddenTo = true;
            else out.add(media(m.media));
        }
        return clear ? ok() : out;
    }

    // Billing

    private Object plans() {
        JsonArray out = new JsonArray();
        for (String[] plan : PLANS) out.add(plan(plan));
        return out;
    }

    private Object updateSubscription(User u, Map<String, String> p) {
        Sub s = purchase(u, verified(p.get("product_id"), p.get("purchase_token")), p.get("purchase_token"));
        if (s == null) throw new Fail(11027, "No valid subscription");
        return userSub(s);
    }

    private Object updateSubscriptions(User u, Map<String, String> p) {
        // Both purchases answer for the one record, which takes the higher valid plan (the second on a tie).
        String[] plan1 = verified(p.get("product_id_1"), p.get("purchase_token_1"));
        String[] plan2 = verified(p.get("product_id_2"), p.get("purchase_token_2"));
        if (plan1 == null && plan2 == null) throw new Fail(11027, "No valid subscription");
        boolean first = plan2 == null || (plan1 != null && Integer.parseInt(plan1[3]) > Integer.parseInt(plan2[3]));
        Sub s = first ? purchase(u, plan1, p.get("purchase_token_1")) : purchase(u, plan2, p.get("purchase_token_2"));
        return obj("user_subscription_1", userSub(s), "user_subscription_2", userSub(s));
    }

    /** The plan of a purchase the store vouches for, else null. */
    private String[] verified(String productId, String token) {
        for (String[] plan : PLANS) if (plan[1].equals(productId) && token != null && mVerifier.verify(productId, token)) return plan;
        return null;
    }

    /** Puts a verified purchase on the user's one record: a new token starts a new period, and a change moves update_at on. */
    private Sub purchase(User u, String[] plan, String token) {
        if (plan == null) return null;
        String hash = sha256(token);
        if (u.sub == null) {
            u.sub = new Sub();
            u.sub.id = mNextId++;
        }
        Sub s = u.sub;
        if (!hash.equals(s.tokenHash)) s.expires = now() + SUBSCRIPTION_LIFETIME;
        if (!hash.equals(s.tokenHash) || s.plan != plan) s.updateAt = Math.max(now(), s.updateAt + 1);
        s.tokenHash = hash;
        s.plan = plan;
        return s;
    }

    private boolean elite(User u) {
        Sub s = u.sub;
        return s != null && s.expires > now() && "2".equals(s.plan[3]);
    }

    private Object checkVersion(Map<String, String> p) {
        int version = Integer.parseInt(need(p, "version_number"));
        return obj("version", mMinVersion, "update_type", version < mMinVersion ? "force" : "none");
    }

    // JSON of the objects

    private JsonObject profile(User u) {
        return obj("full_name", u.fullName, "email", u.email, "date_of_birth", u.dob, "account_type", u.accountType);
    }

    private JsonObject loginResponse(User u, String token) {
        return obj("activated", u.activated ? 1 : 0, "access_token", token,
                "session", token != null && alive(u.session) ? session(u.session) : null, "profile", profile(u));
    }

    private JsonObject session(Sess s) {
        JsonArray medias = new JsonArray();
        for (String tag : TAGS) for (Med m : s.medias) if (tag.equals(m.tag)) medias.add(media(m));
        JsonObject country = obj("code", s.country[0], "name", s.country[1],
                "country_flag", baseUrl() + "flags/" + s.country[0] + ".png");
        return obj("id", s.id, "nickname", s.nickname, "status", s.status, "elite", elite(s.user) ? 1 : 0,
                "country", country, "medias", medias, "countdown", left(s));
    }

    private JsonObject media(Med m) {
        return m == null ? null : obj("id", m.id, "type", m.type, "url", m.url, "thumb", m.thumb,
                "duration", m.duration, "size", m.size, "tag", m.tag);
    }

    private JsonObject chatMessage(Msg m) {
        return obj("id", m.id, "chat_id", m.chat.id, "message", m.text, "message_time", m.time,
                "iseeyou", m.iSeeYou, "sender", session(m.from), "media", media(m.media));
    }

    private JsonObject plan(String[] plan) {
        return obj("id", Long.parseLong(plan[0]), "product_id", plan[1], "title", plan[2], "priority", Integer.parseInt(plan[3]));
    }

    private JsonObject userSub(Sub s) {
        return s == null ? null : obj("id", s.id, "subscription", plan(s.plan), "expired", s.expires > now() ? 0 : 1,
                "update_at", s.updateAt, "purchase_token_hash", s.tokenHash);
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject ok() {
        return obj("success", 1);
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    // State helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private User byEmail(String email) {
        for (User u : mUsers) if ("email".equals(u.accountType) && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User user(String token) {
        User u = token == null ? null : mTokens.get(token);
        if (u == null) throw new Fail(11001, "Please sign in again");
        return u;
    }

    private String issue(User u) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, u);
        return token;
    }

    /** Makes a pin and prints it, standing in for the e-mail that would carry it. */
    private String mail(User u, String what) {
        String pin = String.format("%06d", mRandom.nextInt(1000000));
        System.out.println("[mail to " + u.email + "] your " + what + " pin: " + pin);
        return pin;
    }

    private Sess live(User u) {
        Sess s = u.session;
        if (s == null) throw new Fail(11013, "You have no session");
        if (s.closed) throw new Fail(11015, "Your session is closed");
        if (left(s) <= 0) throw new Fail(11014, "Your session has expired");
        return s;
    }

    private long left(Sess s) {
        return Math.max(0, s.created + mSessionLifetime - now());
    }

    private boolean alive(Sess s) {
        return s != null && !s.closed && left(s) > 0;
    }

    private static boolean blocked(Sess a, Sess b) {
        return a.user.blocked.contains(b.user.id) || b.user.blocked.contains(a.user.id);
    }

    private Sess sess(Map<String, String> p, String key) {
        Sess s = mSessions.get(num(p, key));
        if (s == null) throw new Fail(11008, "Unknown session");
        return s;
    }

    private static Med media(Sess s, String id) {
        if (id == null) return null;
        for (Med m : s.medias) if (m.id == Long.parseLong(id)) return m;
        throw new Fail(11008, "Unknown media");
    }

    private static String defaultThumb(Sess s) {
        for (Med m : s.medias) if ("center".equals(m.tag)) return m.thumb;
        return null;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(11006, "Missing " + key);
        return v;
    }

    private static long num(Map<String, String> p, String key) {
        return Long.parseLong(need(p, key).trim());
    }

    private static boolean located(Sess s) {
        return s.lat != 0 || s.lon != 0;
    }

    /** Kilometres between two sessions; sessions without a location are farthest. */
    private static double far(Sess a, Sess b) {
        return located(a) && located(b) ? distance(a.lat, a.lon, b.lat, b.lon) : Double.MAX_VALUE;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // Media files

    /** Keeps the uploaded "media" (and "thumbnail") part and describes it. */
    private Med store(Map<String, String> p, Map<String, String> f, String tag) throws IOException {
        Med m = new Med();
        m.id = mNextId++;
        m.tag = tag;
        String name = p.get("media") == null ? "" : p.get("media");
        String mime = getMimeTypeForFile(name);
        m.type = p.get("media_type") != null ? p.get("media_type") : mime == null ? "image" : mime.substring(0, mime.indexOf('/'));
        File file = keep(m.id + ext(name), f.get("media"));
        m.url = baseUrl() + "media/" + file.getName();
        m.size = (file.length() + 999) / 1000;
        if (f.containsKey("thumbnail"))
            m.thumb = baseUrl() + "media/" + keep(m.id + "_thumb" + ext(p.get("thumbnail")), f.get("thumbnail")).getName();
        else if ("image".equals(m.type)) m.thumb = m.url;
        if (!"image".equals(m.type)) m.duration = duration(file);
        return m;
    }

    private File keep(String name, String tempPath) throws IOException {
        File file = new File(mDir, name);
        Files.copy(Paths.get(tempPath), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        mFiles.put(name, file);
        return file;
    }

    private static String ext(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase();
    }

    /** "m:ss" from the movie header of an MP4/3GP file, "0:00" when there is none. */
    private static String duration(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        for (int i = 0; i + 36 < b.length; i++) {
            if (b[i] != 'm' || b[i + 1] != 'v' || b[i + 2] != 'h' || b[i + 3] != 'd') continue;
            ByteBuffer bb = ByteBuffer.wrap(b, i + 4, b.length - i - 4);
            boolean v1 = bb.getInt() >>> 24 == 1;
            bb.position(bb.position() + (v1 ? 16 : 8));
            long scale = bb.getInt() & 0xffffffffL, length = v1 ? bb.getLong() : bb.getInt() & 0xffffffffL;
            long seconds = scale == 0 ? 0 : Math.round((double) length / scale);
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }
        return "0:00";
    }

    private Response file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/flags/")) {
            for (String[] c : COUNTRIES) {
                if (!(c[0] + ".png").equals(name)) continue;
                byte[] png = flag(c[0]);
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
            }
        } else {
            File file;
            synchronized (this) {
                file = mFiles.get(name);
            }
            if (file != null)
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), new FileInputStream(file), file.length());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    /** A three-stripe flag whose colours follow from the country code. */
    private static byte[] flag(String code) throws IOException {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        int h = code.hashCode();
        int[] colours = {h * 0x9E3779B1, h * 0x85EBCA6B, h * 0xC2B2AE35};
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 24; x++) image.setRGB(x, y, colours[y * 3 / 16] & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
