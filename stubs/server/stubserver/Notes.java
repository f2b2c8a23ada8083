// Part of the web API stand-in (see StubServer): the user's notes on lessons (CourseNote/*).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class Notes {

    private static final String[] TYPES = {"笔记", "重点", "疑问"};
    private static Store store;

    static void register(StubServer s) {
        store = s.store;
        s.on("/CourseNote/AddCourseNote", true, Notes::add);
        s.on("/CourseNote/EditCourseNote", true, Notes::edit);
        s.on("/CourseNote/DeleteCourseNote", true, Notes::delete);
        s.on("/CourseNote/QueryCourseNotes", true, Notes::list);
        s.on("/CourseNote/QueryCourseNotesSingle", true, Notes::single);
        s.on("/CourseNote/QueryCourseNoteCount", true, Notes::perCourse);
    }

    private static String clock(double seconds) {
        int s = (int) seconds;
        return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%02d:%02d", s / 60, s % 60);
    }

    static JSONObject json(Store.Note n) {
        JSONObject l = store.lesson(n.vid);
        return o("Id", Integer.parseInt(n.id), "Cid", Integer.parseInt(n.cid), "Articleid", Integer.parseInt(n.vid), "NoteType", n.type,
                "NtypeStr", TYPES[Math.max(0, Math.min(2, n.type))], "General", n.content, "NoteContent", n.content,
                "TimePoint", n.timePoint, "TimePointStr", clock(n.timePoint), "VideoName", l == null ? "" : l.getString("Title"),
                "CreateTimeStr", n.created);
    }

    private static Store.Note own(StubServer.Req r) {
        Store.Note n = store.notes.get(r.f("Nid"));
        return n != null && n.uid.equals(r.f("Uid")) ? n : null;
    }

    private static Object add(StubServer.Req r) {
        if (store.user(r.f("Uid")) == null) return fail("请先登录");
        JSONObject lesson = store.lesson(r.f("Articleid"));
        if (lesson == null) return fail("视频不存在");
        if (r.f("NoteContent").trim().isEmpty()) return fail("请输入笔记内容");
        Store.Note n = new Store.Note();
        n.id = store.seq();
        n.uid = r.f("Uid");
        n.vid = lesson.getString("Id");
        n.cid = store.lessonCourse.get(n.vid);
        n.type = r.i("NoteType", 0);
        n.content = r.f("NoteContent");
        try {
            n.timePoint = Double.parseDouble(r.f("TimePoint"));
        } catch (NumberFormatException e) {
            n.timePoint = 0;
        }
        n.created = StubServer.now("yyyy-MM-dd HH:mm");
        store.notes.put(n.id, n);
        return ok("msg", "保存成功", "note", json(n));
    }

    private static Object edit(StubServer.Req r) {
        Store.Note n = own(r);
        if (n == null) return fail("笔记不存在");
        if (r.f("NoteContent").trim().isEmpty()) return fail("请输入笔记内容");
        n.type = r.i("NoteType", n.type);
        n.content = r.f("NoteContent");
        return ok("msg", "修改成功", "note", json(n));
    }

    private static Object delete(StubServer.Req r) {
        int removed = 0;
        for (String id : r.f("Ids").split(",")) {
            Store.Note n = store.notes.get(id.trim());
            if (n != null && n.uid.equals(r.f("Uid"))) {
                store.notes.remove(n.id);
                removed++;
            }
        }
        return removed == 0 ? fail("笔记不存在") : ok("msg", "删除成功", "count", removed);
    }

    private static Object single(StubServer.Req r) {
        Store.Note n = own(r);
        return n == null ? fail("笔记不存在") : ok("note", json(n));
    }

    /** A course's notes; GroupBy 0 newest first, 1 in lesson order; "Keywrod" (sic) filters by content. */
    private static Object list(StubServer.Req r) {
        String kw = r.f("Keywrod", "Keyword");
        List<Store.Note> mine = new ArrayList<>();
        for (Store.Note n : store.notes.values()) {
            if (n.uid.equals(r.f("Uid")) && n.cid.equals(r.f("Cid")) && (kw.isEmpty() || n.content.contains(kw))) mine.add(n);
        }
        List<String> order = new ArrayList<>(store.lessons.keySet());
        if (r.i("GroupBy", 0) == 1) {
            mine.sort(Comparator.comparingInt((Store.Note n) -> order.indexOf(n.vid)).thenComparingDouble(n -> n.timePoint));
        } else {
            mine.sort(Comparator.comparingInt((Store.Note n) -> -Integer.parseInt(n.id)));
        }
        List<JSONObject> out = new ArrayList<>();
        for (Store.Note n : mine) out.add(json(n));
        return ok("data", StubServer.page(out, r.i("PageIndex", 1), 10));
    }

    /** QueryCourseNoteCount: the courses the user has notes in, with counts. */
    private static Object perCourse(StubServer.Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Note n : store.notes.values()) if (n.uid.equals(r.f("Uid"))) counts.merge(n.cid, 1, Integer::sum);
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JSONObject c = store.course(e.getKey());
            out.add(o("Cid", Integer.parseInt(e.getKey()), "ContainsNum", e.getValue(), "CourseCover", store.cover(e.getKey()),
                    "CourseName", c.getString("Name"), "MiniCourse", c.getBooleanValue("Mini")));
        }
        return ok("data", StubServer.page(out, r.i("PageIndex", 1), 10));
    }
}
