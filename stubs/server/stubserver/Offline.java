// Part of the web API stand-in (see StubServer): lesson playback addresses (video.asp), the media itself, subtitles,
// and offline downloads - permission (offline.asp), device registration with its device limit (offline_chk.asp)
// and the download (play_ts.asp) in the app's download file format.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

import standin.MediaDuration;

import static stubserver.StubServer.asp;
import static stubserver.StubServer.aspFail;
import static stubserver.StubServer.match;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.o;

final class Offline {

    private static final String MEDIA_SECRET = "stub-media";
    private static Store store;
    /** The Range header of each play_ts.asp request ("" for none), for tests (StubServer.downloadRanges). */
    static final List<String> ranges = new java.util.concurrent.CopyOnWriteArrayList<>();

    static void register(StubServer s) {
        store = s.store;
        ranges.clear();
        s.on("/video.asp", false, Offline::playAddress);
        s.on("/offline.asp", false, Offline::permission);
        s.on("/offline_chk.asp", false, Offline::registerDevice);
        s.on("/play_ts.asp", false, Offline::download);
        s.prefix("/media/enc/", Offline::encrypted);
        s.prefix("/media/", Offline::plainMedia);
        s.prefix("/bclass/", Offline::touristMedia);
        s.prefix("/m3lk/subtitles/", Offline::subtitles);
    }

    // ---- the media ------------------------------------------------------------------------------------------------

    /**
     * A lesson's video as the stand-in has it: "STUBVIDEO", then lines lesson=, title= and duration= (seconds), padded
     * to MediaDuration.BYTES_PER_SECOND (4000) bytes a second of the lesson (the player stand-in's rate for a local
     * file), so a downloaded and decoded lesson plays for its own length.
     */
    static byte[] plain(JSONObject lesson) {
        String head = "STUBVIDEO\nlesson=" + lesson.getString("Id") + "\ntitle=" + lesson.getString("Title") + "\nduration="
                + lesson.getIntValue("Duration") + "\n";
        byte[] h = head.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[Math.max(lesson.getIntValue("Duration") * MediaDuration.BYTES_PER_SECOND, h.length)];
        Arrays.fill(b, (byte) '\n');
        System.arraycopy(h, 0, b, 0, h.length);
        return b;
    }

    /** The 10-byte XOR key that model.decode.FileDecodeHandle derives from the two 8-byte header blocks. */
    private static byte[] key(byte[] head, byte[] last, int code) {
        String hex = (reversedHex(head) + reversedHex(last)).toUpperCase();
        String digest = md5(hex);
        byte[] k = new byte[16];
        for (int i = 0; i < 16; i++) k[i] = (byte) Integer.parseInt(digest.substring(2 * i, 2 * i + 2), 16);
        int[] order = {3, 5, 8, 10, 15};
        byte[] out = new byte[10];
        for (int i = 0; i < 10; i++) out[i] = k[(order[code - 1] + i) % 16];
        return out;
    }

    private static String reversedHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (int i = b.length - 1; i >= 0; i--) s.append(String.format("%02x", b[i] & 0xff));
        return s.toString();
    }

    /**
     * The app's download format: "51zxw00", an encryption type byte (1), 8 + 8 key bytes, 32 bytes of padding, then
     * the body XORed with the 10-byte key. Written from the plain bytes; the app's own decoder plays it.
     */
    static byte[] encode(byte[] plain, long seed) {
        Random rnd = new Random(seed);
        byte[] head = new byte[8], last = new byte[8];
        rnd.nextBytes(head);
        rnd.nextBytes(last);
        int code = 1;
        byte[] k = key(head, last, code);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("51zxw00".getBytes(StandardCharsets.US_ASCII));
        out.write(code);
        out.writeBytes(head);
        out.writeBytes(last);
        out.writeBytes(new byte[32]);
        byte[] body = plain.clone();
        for (int i = 0; i < body.length; i++) body[i] ^= k[i % 10];
        out.writeBytes(body);
        return out.toByteArray();
    }

    private static StubServer.Resp media(JSONObject lesson, byte[] bytes, String type, String range) {
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            try {
                from = Math.min(bytes.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            } catch (RuntimeException ignored) {
                from = 0;
            }
        }
        StubServer.Resp resp = StubServer.Resp.of(from > 0 ? 206 : 200, type, Arrays.copyOfRange(bytes, from, bytes.length));
        if (from > 0) resp.headers.put("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        resp.headers.put("Accept-Ranges", "bytes");
        resp.headers.put("X-Duration", String.valueOf(lesson.getIntValue("Duration")));
        return resp;
    }

    private static StubServer.Resp notFound() {
        return StubServer.Resp.of(404, "text/plain", new byte[0]);
    }

    /** /media/<lessonId>.mp4: the plain video, as the play URLs in the catalogue point at it. */
    private static Object plainMedia(StubServer.Req r) {
        JSONObject l = store.lesson(r.last().replaceAll("\\..*$", ""));
        return l == null ? notFound() : media(l, plain(l), "video/mp4", r.range);
    }

    /** /bclass/<courseId>/<chapter>-<item>.mp4: guest-mode playback of a classic course's lesson. */
    private static Object touristMedia(StubServer.Req r) {
        String[] p = r.path.split("/");
        JSONObject c = p.length >= 4 ? store.course(p[2]) : null;
        if (c == null || c.getJSONArray("Chapters") == null) return notFound();
        try {
            String[] ci = p[3].replace(".mp4", "").split("-");
            JSONObject ch = c.getJSONArray("Chapters").getJSONObject(Integer.parseInt(ci[0]) - 1);
            JSONObject l = ch.getJSONArray("Lessons").getJSONObject(Integer.parseInt(ci[1]) - 1);
            return media(l, plain(l), "video/mp4", r.range);
        } catch (RuntimeException e) {
            return notFound();
        }
    }

    /** /media/enc/<lessonId>.flv?u=<user>&t=<token>: the encoded video that video.asp hands out. */
    private static Object encrypted(StubServer.Req r) {
        JSONObject l = store.lesson(r.last().replaceAll("\\..*$", ""));
        if (l == null || !r.f("t").equals(md5(l.getString("Id") + r.f("u") + MEDIA_SECRET))) return notFound();
        return media(l, encode(plain(l), l.getString("Id").hashCode()), "video/x-flv", r.range);
    }

    private static Object subtitles(StubServer.Req r) {
        String[] p = r.path.split("/");
        JSONObject c = p.length >= 5 ? store.course(p[3]) : null;
        JSONObject l = store.lesson(p[p.length - 1].replace(".srt", "").replaceAll("_.*$", ""));
        if (c == null || l == null || !c.getString("Cid").equals(store.lessonCourse.get(l.getString("Id")))) return notFound();
        String srt = "1\n00:00:01,000 --> 00:00:05,000\n" + l.getString("Title") + "\n\n2\n00:00:05,000 --> 00:00:10,000\n"
                + c.getString("Name") + "\n\n";
        return StubServer.Resp.of(200, "text/plain; charset=utf-8", srt.getBytes(StandardCharsets.UTF_8));
    }

    // ---- online playback ------------------------------------------------------------------------------------------

    /** May this user (null: a guest) play the lesson? Type 1 free, 2 signed-in users, 3 bought or a free preview. */
    static boolean mayPlay(Store.Account a, JSONObject lesson) {
        String type = lesson.getString("Type");
        if ("1".equals(type)) return true;
        if (a == null) return false;
        if ("2".equals(type)) return true;
        String cid = store.lessonCourse.get(lesson.getString("Id"));
        return a.boughtLessons.contains(lesson.getString("Id")) || a.boughtCourses.contains(cid) || lesson.getIntValue("TestTime") > 0;
    }

    /**
     * video.asp (itemId, netId, userId or 0, um = password md5, appTPW, checkcode): data.type 0 with the video's
     * address, or 2 when the account has signed in elsewhere; data.video.checkcode = md5(userId + videoUrl + salt).
     */
    private static Object playAddress(StubServer.Req r) {
        JSONObject lesson = store.lesson(r.f("itemId"));
        if (lesson == null) return aspFail("视频不存在");
        String uid = r.f("userId").isEmpty() ? "0" : r.f("userId");
        Store.Account a = uid.equals("0") ? null : store.user(uid);
        if (!uid.equals("0")) {
            if (a == null || !a.pw.equalsIgnoreCase(r.f("um"))) return aspFail("登录信息已失效，请重新登录");
            if (!a.tpw.equals(r.f("appTPW"))) return asp(o("type", "2", "mes", "当前账号已经在其他设备登录"));
        }
        if (!mayPlay(a, lesson)) return aspFail(a == null ? "请先登录" : "请先购买该视频");
        String id = lesson.getString("Id");
        String url = store.server.url("/media/enc/" + id + ".flv?line=" + r.i("netId", 0) + "&u=" + uid + "&t=" + md5(id + uid + MEDIA_SECRET));
        return asp(o("type", "0", "video", o("videoUrl", url, "videoTitle", lesson.getString("Title"), "videoAutoplay", "1",
                "videoLine", r.i("netId", 0), "videoDuration", lesson.getIntValue("Duration"),
                "checkcode", md5(uid + url + "YOUR_CHECKCODE_SALT").toUpperCase())));
    }

    // ---- offline download -----------------------------------------------------------------------------------------

    private static int deviceLimit(JSONObject c) {
        return Integer.parseInt(c.getString("OfflineNum"));
    }

    /**
     * offline.asp: reType 1 permitted (with the lesson list, offlineOne "1" when this device is registered), 2 no
     * offline permission, 3 the device limit is reached, 4 signed in elsewhere; checkcode = md5(user + course + salt).
     */
    private static Object permission(StubServer.Req r) {
        String uid = r.f("userId"), cid = r.f("courseId"), ver = r.f("app_Ver"), device = r.f("usersb");
        int pair = match(r.f("checkcode"), "G" + ver + uid + cid + "<REQUEST_SALT>", "G" + ver + uid + cid + "YOUR_REQUEST_SALT");
        if (pair < 0) return aspFail("校验失败");
        String cc = md5(uid + cid + (pair == 0 ? "<RESPONSE_SALT>" : "YOUR_RESPONSE_SALT")).toUpperCase();
        Store.Account a = store.user(uid);
        JSONObject c = store.course(cid);
        if (a == null || !a.pw.equalsIgnoreCase(r.f("userPW"))) return aspFail("登录信息已失效，请重新登录");
        if (c == null) return aspFail("课程不存在");
        if (!a.tpw.equals(r.f("appTPW"))) return asp(o("reType", 4, "mes", "当前账号已经在其他设备登录", "checkcode", cc));
        Set<String> devices = a.offline.get(cid);
        if (devices == null) {
            return asp(o("reType", 2, "mes", "尚未购买本课程的离线缓存权限", "checkcode", cc, "offlinePrice", c.getString("OfflinePrice"),
                    "offlineNum", c.getString("OfflineNum"), "courseName", c.getString("Name")));
        }
        if (!devices.contains(device) && devices.size() >= deviceLimit(c)) {
            return asp(o("reType", 3, "mes", "已超出可用设备数", "checkcode", cc, "offlinePrice", c.getString("OfflinePrice"),
                    "offlineNum", c.getString("OfflineNum"), "courseName", c.getString("Name")));
        }
        JSONArray items = new JSONArray();
        List<JSONObject> lessons = Store.lessonsOf(c);
        for (int i = 0; i < lessons.size(); i++) {
            JSONObject l = lessons.get(i);
            items.add(o("itemTitle", l.getString("Title"), "itemFilename", l.getString("Title") + ".flv", "itemUrl", l.getString("Id") + ".flv",
                    "itemXh", i + 1, "itemSize", encode(plain(l), 0).length));
        }
        boolean registered = devices.contains(device);
        return asp(o("reType", 1, "checkcode", cc, "item", items, "offlineOne", registered ? "1" : "0",
                "offlineTxt", "本课程离线权限可在" + deviceLimit(c) + "台设备上使用，已使用" + devices.size() + "台。确定在本设备缓存吗？",
                "offlineNum", c.getString("OfflineNum"), "usedNum", devices.size()));
    }

    /** offline_chk.asp: registers the device for the course; reType 1 done, 2 over the device limit, 3 no permission. */
    private static Object registerDevice(StubServer.Req r) {
        String uid = r.f("userId"), cid = r.f("courseId"), device = r.f("usersb");
        if (match(r.f("checkCode"), r.f("app_Ver") + uid + cid + "YOUR_REQUEST_SALT" + device) < 0) return aspFail("校验失败");
        Store.Account a = store.user(uid);
        JSONObject c = store.course(cid);
        if (a == null || c == null) return aspFail("参数错误");
        Set<String> devices = a.offline.get(cid);
        String reType;
        if (devices == null) reType = "3";
        else if (devices.contains(device) || devices.size() < deviceLimit(c)) {
            devices.add(device);
            reType = "1";
        } else reType = "2";
        return asp(o("reType", reType, "checkcode", md5(uid + cid + "YOUR_RESPONSE_SALT" + reType), "usedNum", devices == null ? 0 : devices.size()));
    }

    /** play_ts.asp (userid, courseid, itemurl, line, app_Ver, checkcode = md5(version + course + itemurl + salt)). */
    private static Object download(StubServer.Req r) {
        String uid = r.f("userid"), cid = r.f("courseid"), item = r.f("itemurl");
        ranges.add(r.range == null ? "" : r.range);
        if (match(r.f("checkcode"), r.f("app_Ver") + cid + item + "YOUR_CHECKCODE_SALT") < 0) {
            return StubServer.Resp.of(403, "text/plain", "bad checkcode".getBytes(StandardCharsets.UTF_8));
        }
        Store.Account a = store.user(uid);
        JSONObject l = store.lesson(item.replaceAll("\\..*$", ""));
        if (a == null || l == null || !cid.equals(store.lessonCourse.get(l.getString("Id"))) || !a.offline.containsKey(cid)) {
            return StubServer.Resp.of(403, "text/plain", "no offline permission".getBytes(StandardCharsets.UTF_8));
        }
        StubServer.Resp resp = media(l, encode(plain(l), l.getString("Id").hashCode()), "application/octet-stream", r.range);
        resp.headers.put("Content-Disposition", "attachment; filename=\"" + l.getString("Id") + ".flv\"");
        return resp;
    }
}
