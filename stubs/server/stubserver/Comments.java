// Part of the web API stand-in (see StubServer): comments on lessons (Remark/*), replies, likes, reports,
// deletion, the user's comment lists and comment pictures.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class Comments {

    private static Store store;

    static void register(StubServer s) {
        store = s.store;
        s.on("/Remark/QueryRemarks", true, Comments::remarks);
        s.on("/Remark/QueryReplys", true, Comments::replies);
        s.on("/Remark/AddNewRemark", true, Comments::add);
        s.on("/Remark/ChangeEndorse", true, Comments::endorse);
        s.on("/Remark/ReportRemark", true, Comments::report);
        s.on("/Remark/DelUserRemark", true, Comments::delete);
        s.on("/Remark/UserRemarkCount", true, Comments::perCourse);
        s.on("/Remark/UserCourseRemarkList", true, Comments::mine);
        s.on("/newan/api/UploadFile/UpLoadImageFromRemarkNew", false, Comments::upload);
        s.prefix("/upload/", r -> {
            byte[] b = store.uploads.get(r.last());
            return b == null ? StubServer.Resp.of(404, "text/plain", new byte[0]) : StubServer.Resp.of(200, "image/jpeg", b);
        });
    }

    private static String name(String uid) {
        Store.Account a = store.user(uid);
        return a == null ? "已注销用户" : a.name;
    }

    private static JSONArray images(Store.Remark m) {
        JSONArray out = new JSONArray();
        for (String id : m.images) out.add(o("FilePath", store.server.url("/upload/" + id)));
        return out;
    }

    private static List<Store.Remark> repliesOf(Store.Remark m) {
        List<Store.Remark> out = new ArrayList<>();
        for (Store.Remark x : store.remarks.values()) if (x.type == 1 && x.belongId.equals(m.id)) out.add(x);
        return out;
    }

    private static String videoName(Store.Remark m) {
        JSONObject l = store.lesson(m.vid);
        return l == null ? "" : l.getString("Title");
    }

    /** A comment as the comment lists read it, with up to five of its replies. */
    private static JSONObject remark(Store.Remark m, String viewer) {
        Store.Account a = store.user(m.uid);
        JSONArray replys = new JSONArray();
        List<Store.Remark> rs = repliesOf(m);
        for (int i = 0; i < Math.min(5, rs.size()); i++) replys.add(reply(rs.get(i)));
        return o("Remarkid", m.id, "UserName", name(m.uid), "Content", m.content, "CreatedDate", m.created,
                "UserAvatar", a == null ? "" : store.server.url(a.head), "IsCurrentUserEndorse", m.endorsers.contains(viewer),
                "ReplyCount", rs.size(), "EndorseCount", m.endorsers.size(), "SetTop", false, "MemberId", m.uid,
                "IsCustomerSrvice", false, "MedalWearing", a == null ? 0 : a.medal, "RemarkType", m.type, "Images", images(m),
                "Replys", replys, "Vid", m.vid, "Articleid", Integer.parseInt(m.vid), "VideoName", videoName(m),
                "AtUserName", m.atUid.isEmpty() ? "" : name(m.atUid));
    }

    /** A reply, with the "R" names of QueryReplys and of a comment's Replys. */
    private static JSONObject reply(Store.Remark m) {
        Store.Account a = store.user(m.uid);
        String at = m.atUid.isEmpty() ? "" : name(m.atUid);
        return o("RemarkidR", m.id, "UserNameR", name(m.uid), "ContentR", m.content, "Content", m.content,
                "CreatedDateR", m.created, "CreatedDate", m.created, "UserAvatarR", a == null ? "" : store.server.url(a.head),
                "AtUserNameR", at, "MemberIdR", m.uid, "RemarkTypeR", m.type, "ArticleidR", Integer.parseInt(m.vid),
                "ImagesR", images(m), "Images", images(m), "IsCustomerSrvice", false, "BelongId", m.belongId);
    }

    /** Comments of a lesson (Vid, or the players' unnamed field) or of a whole course (Cid); OrderBy 2 = most liked. */
    private static Object remarks(StubServer.Req r) {
        String vid = r.f("Vid", ""), cid = r.f("Cid"), viewer = r.f("CurrentUid");
        List<Store.Remark> list = new ArrayList<>();
        for (Store.Remark m : store.remarks.values()) {
            if (m.type != 0) continue;
            if (!vid.isEmpty() ? m.vid.equals(vid) : m.cid.equals(cid)) list.add(m);
        }
        list.sort(Comparator.comparingInt((Store.Remark m) -> -Integer.parseInt(m.id)));
        if (r.i("OrderBy", 1) == 2) list.sort(Comparator.comparingInt((Store.Remark m) -> -m.endorsers.size()));
        List<JSONObject> out = new ArrayList<>();
        for (Store.Remark m : list) out.add(remark(m, viewer));
        return ok("data", StubServer.page(out, r.i("PageIndex", 1), r.i("PageSize", 10)));
    }

    private static Object replies(StubServer.Req r) {
        Store.Remark parent = store.remarks.get(r.f("BelongId"));
        if (parent == null) return fail("评论不存在");
        List<JSONObject> out = new ArrayList<>();
        for (Store.Remark m : repliesOf(parent)) out.add(reply(m));
        return ok("data", StubServer.page(out, r.i("PageIndex", 1), 10));
    }

    private static Object add(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("请先登录");
        String content = r.f("Content").trim();
        JSONObject lesson = store.lesson(r.f("Vid"));
        if (lesson == null) return fail("视频不存在");
        if (content.isEmpty() && r.f("ImageIds").isEmpty()) return fail("请输入评论内容");
        Store.Remark m = new Store.Remark();
        m.id = store.seq();
        m.vid = lesson.getString("Id");
        m.cid = store.lessonCourse.get(m.vid);
        m.uid = a.id;
        m.type = r.i("RemarkType", 0);
        m.content = content;
        m.created = StubServer.now("yyyy-MM-dd HH:mm");
        if (m.type == 1) {
            Store.Remark parent = store.remarks.get(r.f("BelongId"));
            if (parent == null) return fail("回复的评论不存在");
            m.belongId = parent.type == 1 ? parent.belongId : parent.id;
            m.atUid = store.user(r.f("AtUid")) != null ? r.f("AtUid") : parent.uid;
        }
        for (String id : r.f("ImageIds").split(",")) if (store.uploads.containsKey(id)) m.images.add(id);
        store.remarks.put(m.id, m);
        JSONObject out = m.type == 1 ? reply(m) : remark(m, a.id);
        out.putAll(o("States", true, "Remarkid", m.id, "Content", m.content, "UserAvatar", store.server.url(a.head),
                "ReplyCount", repliesOf(m).size(), "EndorseCount", 0, "MemberId", a.id, "Vid", Integer.parseInt(m.vid),
                "UserName", a.name, "AtUserName", m.atUid.isEmpty() ? "" : name(m.atUid), "Images", images(m), "IsCustomerSrvice", false));
        return ok("msg", m.type == 1 ? "回复成功" : "评论成功", "remark", out);
    }

    private static Object endorse(StubServer.Req r) {
        Store.Remark m = store.remarks.get(r.f("Rid", ""));
        if (m == null) return fail("评论不存在");
        if (store.user(r.f("Uid")) == null) return fail("请先登录");
        boolean added = m.endorsers.add(r.f("Uid"));
        if (!added) m.endorsers.remove(r.f("Uid"));
        return ok("ActionFeedback", added ? "ADD" : "CANCEL", "EndorseCount", m.endorsers.size());
    }

    private static Object report(StubServer.Req r) {
        Store.Remark m = store.remarks.get(r.f("Rid"));
        if (m == null) return fail("评论不存在");
        if (store.user(r.f("Uid")) == null) return fail("请先登录");
        String entry = r.f("Uid") + ":" + r.f("Reason");
        if (m.reports.contains(entry)) return fail("您已举报过该评论");
        m.reports.add(entry);
        return ok("msg", "举报成功，我们会尽快处理");
    }

    private static Object delete(StubServer.Req r) {
        Store.Remark m = store.remarks.get(r.f("Rid"));
        if (m == null) return fail("评论不存在");
        if (!m.uid.equals(r.f("Uid"))) return fail("只能删除自己的评论");
        store.remarks.remove(m.id);
        store.remarks.values().removeIf(x -> x.belongId.equals(m.id));
        return ok("msg", "删除成功");
    }

    /** UserRemarkCount: the courses the user has commented on, with counts. */
    private static Object perCourse(StubServer.Req r) {
        Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (Store.Remark m : store.remarks.values()) if (m.uid.equals(r.f("Uid"))) counts.merge(m.cid, 1, Integer::sum);
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JSONObject c = store.course(e.getKey());
            out.add(o("Cid", Integer.parseInt(e.getKey()), "RemarkCount", e.getValue(), "CourseCover", store.cover(e.getKey()),
                    "CourseName", c.getString("Name"), "MiniCourse", c.getBooleanValue("Mini")));
        }
        return ok("data", StubServer.page(out, r.i("PageIndex", 1), 10));
    }

    /** QueryType: none = all, 0 my comments, 1 my replies, 2 replies to me. */
    private static Object mine(StubServer.Req r) {
        String uid = r.f("Uid"), cid = r.f("Cid"), type = r.f("QueryType");
        List<JSONObject> out = new ArrayList<>();
        List<Store.Remark> all = new ArrayList<>(store.remarks.values());
        all.sort(Comparator.comparingInt((Store.Remark m) -> -Integer.parseInt(m.id)));
        for (Store.Remark m : all) {
            if (!cid.isEmpty() && !m.cid.equals(cid)) continue;
            boolean mineC = m.uid.equals(uid) && m.type == 0, mineR = m.uid.equals(uid) && m.type == 1;
            boolean toMe = m.type == 1 && m.atUid.equals(uid) && !m.uid.equals(uid);
            boolean take = type.equals("0") ? mineC : type.equals("1") ? mineR : type.equals("2") ? toMe : mineC || mineR || toMe;
            if (!take) continue;
            out.add(o("Remarkid", m.id, "Content", m.content, "DateAndTimeStr", m.created, "Articleid", Integer.parseInt(m.vid),
                    "VideoName", videoName(m), "AtUserName", m.atUid.isEmpty() ? "" : name(m.atUid), "Publisher", name(m.uid),
                    "MemberId", m.uid, "RemarkType", m.type, "Images", images(m)));
        }
        return ok("data", StubServer.page(out, r.i("PageIndex", 1), 10));
    }

    /** Comment pictures: sign = md5("UpLoadImageFromRemarkNew<SIGN_SALT>" + yyyyMMddHH); fileData maps new ids to URLs. */
    private static Object upload(StubServer.Req r) {
        long hour = 3600L * 1000;
        boolean signed = false;
        for (long d = -1; d <= 1; d++) {
            String h = new java.text.SimpleDateFormat("yyyyMMddHH").format(new java.util.Date(System.currentTimeMillis() + d * hour));
            signed |= r.f("sign").equalsIgnoreCase(StubServer.md5("UpLoadImageFromRemarkNew<SIGN_SALT>" + h));
        }
        if (!signed) return fail("签名验证失败");
        if (store.user(r.f("uid")) == null) return fail("请先登录");
        if (r.files.isEmpty()) return fail("没有收到图片");
        JSONObject data = new JSONObject(true);
        for (byte[] b : r.files.values()) {
            String id = "img" + store.seq() + ".jpg";
            store.uploads.put(id, b);
            data.put(id, store.server.url("/upload/" + id));
        }
        return ok("msg", "上传成功", "fileData", data);
    }
}
