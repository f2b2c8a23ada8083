// Part of the web API stand-in (see StubServer): learn records, followed courses, daily sign-in by study time,
// app shares, missions, points and medals.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.asp;
import static stubserver.StubServer.aspFail;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class Study {

    private static final String[][] MISSIONS = {{"2", "手机绑定", "20"}, {"3", "邮箱绑定", "20"}, {"4", "微信公众号关注", "20"}, {"5", "开启通知提醒", "10"}};
    private static Store store;

    static void register(StubServer s) {
        store = s.store;
        s.on("/LearnRecord/UpdateUserSingleLearnRecord", true, Study::updateRecord);
        s.on("/LearnRecord/QueryUserAllLearnRecord", true, Study::allRecords);
        s.on("/LearnRecord/QueryUserCourseLastLearnRecord", true, Study::lastRecord);
        s.on("/LearnRecord/BatchAddOrUpdateUserLearnRecord", false, Study::batchRecords);
        s.on("/LearnRecord/BatchDeleteUserLearnRecord", true, Study::deleteRecords);
        s.on("/attention.asp", false, Study::attention);
        s.on("/CourseFavorite/DeleteCourseFavorite", true, Study::unfollow);
        s.on("/Account/QueryStudySigninByMonth", true, Study::signinMonth);
        s.on("/Account/AddStudySignin", true, Study::addStudySignin);
        s.on("/MedalMission/AddAppShare", true, Study::appShare);
        s.on("/MedalMission/GetUserMedalInfoByTag", true, Study::medalInfo);
        s.on("/MedalMission/SetUserMedalWearing", true, Study::wearMedal);
        s.on("/MemberPoint/QueryUserMission", true, Study::missions);
        s.on("/MemberPoint/AddUserPoints", true, Study::addPoints);
    }

    static int followers(String cid) {
        int n = 0;
        for (Store.Account a : store.accounts.values()) if (a.follows.contains(cid)) n++;
        return n;
    }

    // ---- learn records --------------------------------------------------------------------------------------------

    /** ViewTime as "yyyy-MM-dd HH:mm:ss", the form the players parse; now if the app sent something else. */
    private static String viewTime(String t) {
        t = t.trim();
        if (t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) t += ":00";
        return t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? t : StubServer.now("yyyy-MM-dd HH:mm:ss");
    }

    private static JSONObject record(Store.Account a, JSONObject lesson, String time, double point) {
        JSONObject c = store.courseOfLesson(lesson.getString("Id"));
        JSONObject rec = o("Vid", lesson.getString("Id"), "Cid", c.getString("Cid"), "Title", lesson.getString("Title"),
                "CourseName", c.getString("Name"), "ViewTime", time, "CourseCover", store.cover(c.getString("Cid")),
                "Zid", c.getString("Zid"), "MiniCourse", c.getBooleanValue("Mini"), "VideoTimePoint", point);
        JSONObject old = a.records.get(c.getString("Cid"));
        if (old == null || old.getString("ViewTime").compareTo(time) <= 0) {
            a.records.remove(c.getString("Cid"));
            a.records.put(c.getString("Cid"), rec);
        }
        a.studyDays.add(time.substring(0, 10));
        return a.records.get(c.getString("Cid"));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object updateRecord(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("请先登录");
        JSONObject lesson = store.lesson(r.f("Vid", ""));
        if (lesson == null) return fail("视频不存在");
        return ok("learnRecord", record(a, lesson, viewTime(r.f("ViewTime")), number(r.f("VideoTimePoint"))));
    }

    private static List<JSONObject> newestFirst(Store.Account a) {
        List<JSONObject> list = new ArrayList<>(a.records.values());
        list.sort((x, y) -> y.getString("ViewTime").compareTo(x.getString("ViewTime")));
        return list;
    }

    private static Object allRecords(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        return a == null ? fail("用户不存在") : ok("learnRecordList", new JSONArray(new ArrayList<>(newestFirst(a))));
    }

    private static Object lastRecord(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        JSONObject rec = a.records.get(r.f("Cid"));
        return rec == null ? fail("暂无该课程的学习记录") : ok("learnRecord", rec);
    }

    /**
     * JSON body {"Uid","Records":[{Cid,Vid,Title,VideoTimePoint,ViewTime}],"api_Sign"}; signed with its own secret, or
     * unsigned as the legacy record screen (StudyRecordActivity) sends it.
     */
    private static Object batchRecords(StubServer.Req r) {
        if (!r.f("api_Sign").isEmpty() && !store.server.signatureOk(r, "BatchAddOrUpdateUserLearnRecord", "YOUR_API_SIGN_SECRET")
                && !store.server.signatureOk(r, "BatchAddOrUpdateUserLearnRecord", StubServer.SIGN_SALT)) {
            return fail("签名验证失败");
        }
        Store.Account a = store.user(r.f("Uid"));
        if (a == null || r.json == null || r.json.getJSONArray("Records") == null) return fail("参数错误");
        int n = 0;
        for (Object x : r.json.getJSONArray("Records")) {
            JSONObject rec = (JSONObject) x;
            JSONObject lesson = store.lesson(rec.getString("Vid"));
            if (lesson == null) continue;
            record(a, lesson, viewTime(String.valueOf(rec.getString("ViewTime"))), rec.getDoubleValue("VideoTimePoint"));
            n++;
        }
        return ok("msg", "同步成功", "count", n);
    }

    private static Object deleteRecords(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        for (String cid : r.f("Cids").split(",")) a.records.remove(cid.trim());
        return ok("msg", "删除成功");
    }

    // ---- followed courses -----------------------------------------------------------------------------------------

    private static String tag(JSONObject c) {
        return c.getString("Zid") + "|" + c.getString("Cid");
    }

    /** attention.asp: mod 1 follow, 0 unfollow, 3 merge the listed ids and list all followed courses. */
    private static Object attention(StubServer.Req r) {
        Store.Account a = store.user(r.f("uid"));
        if (a == null) return aspFail("请先登录");
        String mod = r.f("mod");
        if (mod.equals("3")) {
            for (String cid : r.f("courseId").split(",")) if (store.course(cid) != null) a.follows.add(cid.trim());
            JSONArray list = new JSONArray();
            for (String cid : a.follows) {
                JSONObject c = store.course(cid);
                list.add(o("cid", cid, "name", c.getString("Name"), "wk", c.getBooleanValue("Mini") ? "True" : "False", "tag", tag(c)));
            }
            return asp(o("course", list));
        }
        JSONObject c = store.course(r.f("courseId"));
        if (c == null) return aspFail("课程不存在");
        if (mod.equals("1")) a.follows.add(c.getString("Cid"));
        else a.follows.remove(c.getString("Cid"));
        int num = c.getIntValue("FocusNum") + followers(c.getString("Cid"));
        return asp(o("num", String.valueOf(num), "tag", tag(c), "mes", mod.equals("1") ? "关注成功" : "已取消关注"));
    }

    private static Object unfollow(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        for (String cid : r.f("Cids").split(",")) a.follows.remove(cid.trim());
        return ok("msg", "删除成功");
    }

    // ---- sign-in, medals, missions --------------------------------------------------------------------------------

    private static Date day(String d) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(d);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    private static boolean nextDay(String a, String b) {
        return day(b).getTime() - day(a).getTime() <= 26L * 3600 * 1000 && day(b).after(day(a));
    }

    static int maxStreak(Store.Account a) {
        int best = 0, run = 0;
        String prev = null;
        for (String d : a.signins.keySet()) {
            run = prev != null && nextDay(prev, d) ? run + 1 : 1;
            best = Math.max(best, run);
            prev = d;
        }
        return best;
    }

    private static int lastStreak(Store.Account a) {
        int run = 0;
        String next = null;
        for (String d : a.signins.descendingKeySet()) {
            if (next != null && !nextDay(d, next)) break;
            run++;
            next = d;
        }
        return run;
    }

    private static Object signinMonth(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        Calendar cal = Calendar.getInstance();
        cal.setTime(day(r.f("Date").length() >= 10 ? r.f("Date").substring(0, 10) : StubServer.now("yyyy-MM-dd")));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        JSONArray out = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < days; i++) {
            String d = f.format(cal.getTime());
            out.add(o("SigninTime", d, "Cid", a.signins.getOrDefault(d, "")));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ok("StudySignin", out);
    }

    /**
     * The code of the best medal in after that is not in before, or 0. The app keeps this "newMedalCount" as
     * hasNewMedal and shows it as the medal type of its NewMedalDialog, so it is a medal code, not a count.
     */
    private static int newMedal(JSONArray before, JSONArray after) {
        int code = 0;
        for (Object m : after) if (!before.contains(m)) code = Math.max(code, (Integer) m);
        return code;
    }

    /**
     * AddStudySignin (Uid, Cid, StudyTime in seconds): three minutes of study in a day sign the user in for that day
     * (+5 points). Cid may be a lesson id (the micro-course player sends its lesson); the calendar keeps its course.
     */
    private static Object addStudySignin(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("请先登录");
        String today = StubServer.now("yyyy-MM-dd");
        if (a.signins.containsKey(today)) return ok("msg", "今日已打卡", "SigninDate", today, "newMedalCount", 0);
        if (r.i("StudyTime", 0) < 180) return fail("学习满3分钟自动打卡");
        JSONObject lesson = store.lesson(r.f("Cid"));
        String cid = lesson != null ? store.lessonCourse.get(lesson.getString("Id")) : r.f("Cid");
        JSONArray before = Accounts.medals(a);
        a.signins.put(today, cid);
        a.studyDays.add(today);
        a.points += 5;
        return ok("msg", "打卡成功，积分+5", "SigninDate", today, "newMedalCount", newMedal(before, Accounts.medals(a)));
    }

    /** AddAppShare (Uid): one more share for the sharing medal; the first share of a day earns 2 points. */
    private static Object appShare(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("请先登录");
        JSONArray before = Accounts.medals(a);
        a.shareCount++;
        boolean first = a.shareDays.add(StubServer.now("yyyy-MM-dd"));
        if (first) a.points += 2;
        return ok("msg", first ? "分享成功，积分+2" : "分享成功", "APPShareNum", a.shareCount,
                "newMedalCount", newMedal(before, Accounts.medals(a)));
    }

    private static Object medalInfo(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        String last = a.signins.isEmpty() ? "" : a.signins.lastKey();
        return ok("info", o("medalTag", r.f("Tag"), "maxContinuousSignin", maxStreak(a), "lastContinuousSigninDate", last,
                "lastContinuousSignin", lastStreak(a), "APPShareNum", a.shareCount, "totalStudyDays", a.studyDays.size(),
                "Medals", Accounts.medals(a)));
    }

    private static Object wearMedal(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        String tag = r.f("MedalTag");
        if (tag.isEmpty()) {
            a.medal = 0;
            return ok("msg", "解除佩戴成功");
        }
        JSONArray have = Accounts.medals(a);
        int code = 0;
        for (Object m : have) {
            int v = (Integer) m;
            if (tag.equals("CONTINUOUS_SIGN_IN") && v <= 5) code = Math.max(code, v);
            if (tag.equals("APP_SHARED") && v >= 6 && v <= 10) code = Math.max(code, v);
            if (tag.equals("STUDY_DAYS_3") && v == 11 || tag.equals("STUDY_DAYS_2") && v == 12 || tag.equals("STUDY_DAYS_1") && v == 13) code = v;
        }
        if (code == 0) return fail("尚未获得该勋章");
        a.medal = code;
        return ok("msg", "佩戴成功");
    }

    private static Object missions(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        JSONArray out = new JSONArray();
        out.add(o("Mission", "每日打卡", "IsComplete", a.signins.containsKey(StubServer.now("yyyy-MM-dd")), "Points", 5));
        for (String[] m : MISSIONS) out.add(o("Mission", m[1], "IsComplete", a.missions.contains(m[0]), "Points", Integer.parseInt(m[2])));
        return ok("MissionList", out);
    }

    /** Type 2 phone bound, 3 mail bound, 4 WeChat official account, 5 notifications (shares: AddAppShare). */
    private static Object addPoints(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("请先登录");
        String type = r.f("Type");
        for (String[] m : MISSIONS) {
            if (!m[0].equals(type)) continue;
            if (a.missions.contains(type)) return fail("该任务奖励已领取");
            if (type.equals("2") && a.phone.isEmpty()) return fail("请先绑定手机");
            if (type.equals("3") && a.email.isEmpty()) return fail("请先绑定邮箱");
            if (type.equals("4")) return fail("尚未关注微信公众号，请扫码关注后再领取");
            a.missions.add(type);
            a.points += Integer.parseInt(m[2]);
            return ok("msg", "领取成功，积分+" + m[2]);
        }
        return fail("未知的任务");
    }
}
