// Part of the web API stand-in (see StubServer): the in-memory state and the catalogue read from /catalog.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {

    static final class Account {
        String id;
        String name;
        String pw;
        String phone = "";
        String email = "";
        /** avatar picture path on this server */
        String head = "";
        String avatarId = "1";
        String tpw = "";
        int points;
        int vcoin;
        int medal;
        boolean nameEdited;
        /** teacher application: "" none, "pending", "approved" */
        String expert = "";
        /** the catalogue teacher (Eid) an approved teacher account stands for */
        String eid = "";
        final Map<String, String> openids = new HashMap<>();
        /** date (yyyy-MM-dd) to the course studied that day; a sign-in needs three minutes of study. */
        final TreeMap<String, String> signins = new TreeMap<>();
        final Set<String> studyDays = new LinkedHashSet<>();
        final Set<String> shareDays = new LinkedHashSet<>();
        int shareCount;
        final Set<String> missions = new LinkedHashSet<>();
        final Map<String, JSONObject> records = new LinkedHashMap<>();
        final Set<String> follows = new LinkedHashSet<>();
        /** course id to the devices registered for its offline permission */
        final Map<String, Set<String>> offline = new LinkedHashMap<>();
        final Set<String> materials = new LinkedHashSet<>();
        final Set<String> boughtLessons = new LinkedHashSet<>();
        final Set<String> boughtCourses = new LinkedHashSet<>();
        final List<JSONObject> spends = new ArrayList<>();
        final List<JSONObject> courseExchanges = new ArrayList<>();
        final List<JSONObject> coinExchanges = new ArrayList<>();
        final List<JSONObject> spreads = new ArrayList<>();
    }

    static final class Remark {
        String id;
        String vid;
        String cid;
        String uid;
        int type;
        String belongId = "";
        String atUid = "";
        String content;
        String created;
        final List<String> images = new ArrayList<>();
        final Set<String> endorsers = new LinkedHashSet<>();
        final List<String> reports = new ArrayList<>();
    }

    static final class Note {
        String id;
        String uid;
        String cid;
        String vid;
        int type;
        String content;
        double timePoint;
        String created;
    }

    static final class Order {
        String no;
        String uid;
        String kind;
        String amount;
        String body;
        String created;
        /** the course of an offline permission order */
        String course;
        boolean paid;
        boolean credited;
    }

    final StubServer server;
    final JSONObject catalog;
    final Map<String, JSONObject> courses = new LinkedHashMap<>();
    final Map<String, JSONObject> lessons = new LinkedHashMap<>();
    final Map<String, String> lessonCourse = new HashMap<>();
    final Map<String, JSONObject> teachers = new LinkedHashMap<>();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** phone or mail to {code, time}; a code is good for ten minutes and is used up by the change it allows. */
    final Map<String, String[]> codes = new HashMap<>();
    /** tokens handed out by getphonecode.asp, which salt the SMS requests */
    final List<String> phoneKeys = new ArrayList<>();
    final Map<String, Remark> remarks = new LinkedHashMap<>();
    final Map<String, Note> notes = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** QR sign-in tokens: state "new", "scanned", "confirmed:<user id>" or "cancelled" */
    final Map<String, String> scanTokens = new LinkedHashMap<>();
    final Map<String, Integer> articleReads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;
    private int nextSeq = 1;

    Store(StubServer server) {
        this.server = server;
        try (InputStream in = Store.class.getResourceAsStream("/catalog.json")) {
            if (in == null) throw new IllegalStateException("catalog.json is not on the class path");
            catalog = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Object t : catalog.getJSONArray("teachers")) teachers.put(((JSONObject) t).getString("Eid"), (JSONObject) t);
        for (Object c : catalog.getJSONArray("courses")) {
            JSONObject course = (JSONObject) c;
            courses.put(course.getString("Cid"), course);
            for (JSONObject l : lessonsOf(course)) {
                lessons.put(l.getString("Id"), l);
                lessonCourse.put(l.getString("Id"), course.getString("Cid"));
            }
        }
        Account demo = newAccount("demo", StubServer.md5("demo123"));
        demo.phone = "13800000000";
        demo.points = 200;
        demo.vcoin = 20;
        demo.offline.put("1001", new LinkedHashSet<>());
        demo.courseExchanges.add(StubServer.o("Cid", "1001", "CourseName", "Photoshop 入门教程", "CostPoints", 100,
                "Status", "成功", "CreateTime", "2025.01.05 10:20", "MiniCourse", false));
        // A teacher's account: 李明 (Eid 201), password teacher123, for the teacher zone (comment management).
        Account teacher = newAccount("李明", StubServer.md5("teacher123"));
        teacher.phone = "13800000201";
        teacher.expert = "approved";
        teacher.eid = "201";
    }

    // ---- accounts -------------------------------------------------------------------------------------------------

    Account newAccount(String name, String pwMd5) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.name = name;
        a.pw = pwMd5;
        a.head = "/img/avatar/1.png";
        accounts.put(a.id, a);
        return a;
    }

    Account user(String id) {
        return id == null ? null : accounts.get(id.trim());
    }

    /** By user name, phone or mail, as the sign-in form accepts any of them. */
    Account byLogin(String login) {
        for (Account a : accounts.values()) {
            if (a.name.equals(login) || a.phone.equals(login) || (!a.email.isEmpty() && a.email.equalsIgnoreCase(login))) return a;
        }
        return null;
    }

    Account byName(String name) {
        for (Account a : accounts.values()) if (a.name.equals(name)) return a;
        return null;
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) if (!phone.isEmpty() && a.phone.equals(phone)) return a;
        return null;
    }

    Account byMail(String mail) {
        for (Account a : accounts.values()) if (!mail.isEmpty() && a.email.equalsIgnoreCase(mail)) return a;
        return null;
    }

    /** mode 1 QQ, 2 WeChat, 3 Weibo */
    Account byOpenid(String mode, String openid) {
        for (Account a : accounts.values()) if (openid.equals(a.openids.get(mode))) return a;
        return null;
    }

    String token() {
        return StubServer.md5(random.nextLong() + ":" + System.nanoTime()).toUpperCase();
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String seq() {
        return String.valueOf(nextSeq++);
    }

    /** Uses up the code sent to the phone or mail if it matches and is not older than ten minutes. */
    boolean takeCode(String target, String code) {
        String[] c = codes.get(target);
        if (c == null || code.isEmpty() || !c[0].equals(code)) return false;
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60 * 1000) return false;
        codes.remove(target);
        return true;
    }

    // ---- catalogue ------------------------------------------------------------------------------------------------

    JSONObject course(String cid) {
        return cid == null ? null : courses.get(cid.trim());
    }

    JSONObject lesson(String id) {
        return id == null ? null : lessons.get(id.trim());
    }

    JSONObject courseOfLesson(String lessonId) {
        return course(lessonCourse.get(lessonId));
    }

    static List<JSONObject> lessonsOf(JSONObject course) {
        List<JSONObject> out = new ArrayList<>();
        if (course.getJSONArray("Lessons") != null) {
            for (Object l : course.getJSONArray("Lessons")) out.add((JSONObject) l);
        } else {
            for (Object ch : course.getJSONArray("Chapters")) {
                for (Object l : ((JSONObject) ch).getJSONArray("Lessons")) out.add((JSONObject) l);
            }
        }
        return out;
    }

    JSONArray array(String name) {
        return catalog.getJSONArray(name);
    }

    String cover(String cid) {
        return server.url("/m/img/kcbm/" + cid + ".jpg");
    }

    String majorName(String zid) {
        for (Object m : array("majors")) if (((JSONObject) m).getString("Zid").equals(zid)) return ((JSONObject) m).getString("MajorName");
        return "";
    }
}
