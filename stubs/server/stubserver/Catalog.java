// Part of the web API stand-in (see StubServer): majors, plans, courses and their catalogues, search, articles,
// teachers, home-page configuration, update and licence checks and the site's plain web pages.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.asp;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class Catalog {

    private static Store store;

    static void register(StubServer s) {
        store = s.store;
        s.on("/Major/GetAllMajorPlus", true, Catalog::majors);
        s.on("/Major/GetMajorSoft", true, r -> ok("SoftList", filter(store.array("softs"), "Zid", r.f("Zid"))));
        s.on("/ProfessionPlan/GetAllPlanInfos", true, Catalog::plans);
        s.on("/Course/QueryClassicCourses", true, Catalog::classic);
        s.on("/Course/QueryMajorCourses", true, Catalog::majorCourses);
        s.on("/Course/GetAllCourseList", true, Catalog::allCourses);
        s.on("/Course/QueryCourseSingle", true, Catalog::single);
        s.on("/course2020.asp", false, r -> detail(r, false));
        s.on("/course2022_wk.asp", false, r -> detail(r, true));
        s.on("/Search/GetRecommendedKeywords", true, r -> ok("Keywords", store.array("keywords")));
        s.on("/Search/SearchCourse", true, Catalog::searchCourse);
        s.on("/Search/SearchVideo", true, Catalog::searchVideo);
        s.on("/Search/SearchArticle", true, Catalog::searchArticle);
        s.on("/Search/SearchExpert", true, Catalog::searchExpert);
        s.on("/ser_hot.asp", false, r -> asp(o("hot", store.array("hot"))));
        s.on("/TechArticles/QueryHotArticles", true, Catalog::hotArticles);
        s.on("/TechArticles/QueryMajorArticles", true, r -> ok("data", StubServer.page(articles("Zid", r.f("Zid")), r.i("PageIndex", 1), r.i("PageSize", 10))));
        s.on("/TechArticles/QueryCourseArticles", true, r -> ok("data", StubServer.page(articles("Cid", r.f("Cid")), 1, 4)));
        s.on("/TechArticles/Article", false, Catalog::articlePage);
        s.on("/Expert/GetRecommendExperts", true, Catalog::experts);
        s.on("/Expert/GetExpertCourses", true, Catalog::expertCourses);
        s.on("/Expert/GetExpertNetClasses", true, Catalog::netClasses);
        s.on("/MobileWeb/NetClassDetails", false, Catalog::netClassPage);
        s.on("/Other/QuerySlideList", true, Catalog::slides);
        s.on("/Other/AppGlobalConfig", true, r -> ok("Config", o("EnableGreyMode", false, "RemarkImageUploadLevel", 0, "EnableEveryoneRemarkImage", true)));
        s.on("/Other/HomePageModalType", true, r -> ok("type", 0));
        s.on("/Other/H5Promotion", true, r -> ok("config", promotion()));
        s.on("/Other/MemberPointModal", true, r -> ok("modal", promotion()));
        s.on("/Other/VCoinDiscountPromotion", true, Catalog::discount);
        s.on("/Other/QueryFirstTimeEnterAdConfig", true, r -> ok("AdConfig", o("DisableAD", false, "Channels", new JSONArray(List.of(1)),
                "OneselfAdPic", store.server.url("/img/ad/splash.jpg"), "OneselfAdType", 2, "OneselfAdValue", "1001")));
        s.on("/zy.asp", false, Catalog::plan);
        s.on("/index.asp", false, Catalog::legacyHome);
        s.on("/class_mes.asp", false, Catalog::courseMessages);
        s.on("/share.asp", false, Catalog::share);
        s.on("/update_chk.asp", false, Catalog::updateCheck);
        s.on(store.catalog.getJSONObject("app").getString("package"), false, Catalog::appPackage);
        s.on("/err_log.asp", false, r -> asp(o("reType", 1)));
        s.on("/license_chk.asp", false, Catalog::license);
        s.on("/zt_html5/about_fuwu.html", false, r -> page("用户协议", "<p>示例教育站用户服务协议（本地替身页面）。</p>"));
        s.on("/zt_html5/about_yinse.html", false, r -> page("隐私政策", "<p>示例教育站隐私政策（本地替身页面）。</p>"));
        s.on("/share/course", false, r -> {
            JSONObject c = store.course(r.f("cid"));
            return c == null ? page("课程不存在", "") : page(c.getString("Name"), "<p>" + c.getString("Summary") + "</p>");
        });
        s.on("/", false, r -> page("示例教育站", "<p>课程网站首页（本地替身页面）。</p>"));
        s.on("/login/newlogin/wbcallback", false, r -> page("微博登录", "<p>授权完成，请返回应用。</p>"));
        s.on("/YOUR_WPA_ID", false, r -> page("在线客服", "<p>客服暂不在线，请稍后再试。</p>"));
        s.on("/oor2XH2s", false, r -> page("在线客服", "<p>客服暂不在线，请稍后再试。</p>"));
        s.on("/AppClient/WxSpreadHelper", false, r -> page("推广说明", "<p>分享推广二维码，好友扫码关注后即可获得积分。</p>"));
    }

    /** license_chk.asp (license, usersb): this stand-in has issued no licences, so it refuses every one. */
    private static Object license(StubServer.Req r) {
        String license = r.f("license");
        String mes = license.isEmpty() ? "未提供授权码" : "授权码无效，本应用未获授权";
        return o("status", o("succeed", 0), "msg", mes, "data", o("licensed", false, "license", license, "mes", mes));
    }

    /**
     * update_chk.asp: the catalogue's "app" version is offered (reType 2, with its package and notes) to an app that
     * reports an older one; checkcode = md5(url + version + the asking screen's salt: chkMode 2 the about page, else
     * the start).
     */
    private static Object updateCheck(StubServer.Req r) {
        JSONObject app = store.catalog.getJSONObject("app");
        String ver = r.f("app_Ver"), latest = app.getString("version");
        if (!older(ver, latest)) return asp(o("reType", "1", "ver", ver, "mes", "当前已经是最新版本"));
        String url = store.server.url(app.getString("package"));
        String salt = "2".equals(r.f("chkMode")) ? "UPDATE_SALT_PLACEHOLDER" : "YOUR_UPDATE_SALT";
        return asp(o("reType", "2", "ver", latest, "soft_url", url, "about", app.getString("about"),
                "checkcode", StubServer.md5(url + latest + salt)));
    }

    /** Dotted versions compared number by number ("1.9" is older than "1.10"); a missing number counts as 0. */
    static boolean older(String ver, String latest) {
        String[] a = ver.split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i].replaceAll("\\D", "") : "", y = i < b.length ? b[i].replaceAll("\\D", "") : "";
            int m = x.isEmpty() ? 0 : Integer.parseInt(x), n = y.isEmpty() ? 0 : Integer.parseInt(y);
            if (m != n) return m < n;
        }
        return false;
    }

    /** The update package: as many bytes as the catalogue's "app" size says. */
    private static Object appPackage(StubServer.Req r) {
        // The body is all zero bytes, so only its length matches the catalogue. Unlike a real
        // Android package, it cannot be unpacked or installed, even though it is served with the
        // package-archive content type.
        return StubServer.Resp.of(200, "application/vnd.android.package-archive", new byte[store.catalog.getJSONObject("app").getIntValue("size")]);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static JSONArray filter(JSONArray all, String key, String value) {
        JSONArray out = new JSONArray();
        for (Object x : all) if (value.isEmpty() || value.equals(((JSONObject) x).getString(key))) out.add(x);
        return out;
    }

    private static JSONObject teacher(JSONObject course) {
        JSONObject t = store.teachers.get(course.getString("Eid"));
        return t == null ? new JSONObject() : t;
    }

    /** A course as the course lists (QueryClassicCourses, QueryMajorCourses, search, teacher pages) send it. */
    static JSONObject brief(JSONObject c) {
        String cid = c.getString("Cid");
        return o("Cid", cid, "Name", c.getString("Name"), "CourseName", c.getString("Name"), "CourseCover", store.cover(cid),
                "Summary", c.getString("Summary"), "About", c.getString("Summary"), "PubDateStr", c.getString("PubDate"),
                "ViewNum", c.getString("ViewNum"), "VideoNum", String.valueOf(Store.lessonsOf(c).size()),
                "FocusNum", String.valueOf(c.getIntValue("FocusNum") + Study.followers(cid)), "Rank", c.getString("Rank"),
                "MiniCourse", c.getBooleanValue("Mini"), "IsFree", c.getIntValue("Vcoin") == 0 && !hasPaidLessons(c),
                "Teacher", teacher(c).getString("Username"), "Zid", c.getString("Zid"));
    }

    private static boolean hasPaidLessons(JSONObject c) {
        for (JSONObject l : Store.lessonsOf(c)) if ("3".equals(l.getString("Type"))) return true;
        return false;
    }

    private static Object majors(StubServer.Req r) {
        JSONArray out = new JSONArray();
        for (Object x : store.array("majors")) {
            JSONObject m = (JSONObject) x;
            String icon = store.server.url(m.getString("Icon"));
            out.add(o("Zid", m.getString("Zid"), "MajorName", m.getString("MajorName"),
                    "MajorIcon", o("android", new JSONArray(List.of(icon, icon)), "ios", new JSONArray(List.of(icon)))));
        }
        return ok("Majors", out);
    }

    private static Object plans(StubServer.Req r) {
        JSONArray out = new JSONArray();
        for (Object x : store.array("plans")) {
            JSONObject p = (JSONObject) x;
            out.add(o("Id", p.getString("Id"), "Name", p.getString("Name"), "Logo", store.server.url(p.getString("Logo")), "About", p.getString("About")));
        }
        return ok("PlanInfos", out);
    }

    private static Object classic(StubServer.Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : store.courses.values()) if (c.getBooleanValue("Classic")) out.add(brief(c));
        return ok("list", out);
    }

    /**
     * Zid "1" is the newest courses of every major, newest first whatever the Order (the app sorts that list itself),
     * and "4" the hot ones, most followed first; Soft and Rank "0" or empty mean any; otherwise Order 2 sorts by
     * followers, 3 by views, else newest first.
     */
    private static Object majorCourses(StubServer.Req r) {
        String zid = r.f("Zid"), soft = r.f("Soft"), rank = r.f("Rank");
        boolean all = zid.equals("1") || zid.equals("4") || zid.isEmpty();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : store.courses.values()) {
            if (!all && !zid.equals(c.getString("Zid"))) continue;
            if (!soft.isEmpty() && !soft.equals("0") && !soft.equals(c.getString("Soft"))) continue;
            if (!rank.isEmpty() && !rank.equals("0") && !rank.equals(c.getString("Rank"))) continue;
            list.add(c);
        }
        int order = zid.equals("4") ? 2 : zid.equals("1") ? 0 : r.i("Order", 0);
        if (order == 2) list.sort(Comparator.comparingInt((JSONObject c) -> -c.getIntValue("FocusNum")));
        else if (order == 3) list.sort(Comparator.comparingInt((JSONObject c) -> -c.getIntValue("ViewNum")));
        else list.sort(Comparator.comparing((JSONObject c) -> c.getString("PubDate")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject c : list) out.add(brief(c));
        return ok("list", out);
    }

    private static Object allCourses(StubServer.Req r) {
        String kw = r.f("Keyword");
        JSONArray out = new JSONArray();
        for (JSONObject c : store.courses.values()) if (kw.isEmpty() || c.getString("Name").contains(kw)) out.add(brief(c));
        return ok("curseList", out);
    }

    private static Object single(StubServer.Req r) {
        JSONObject c = store.course(r.f("Cid"));
        if (c == null) return fail("课程不存在");
        JSONObject out = brief(c);
        out.putAll(o("CourseDetails", c.getString("Details"), "Vcoin", c.getString("Vcoin"), "ShipinNum", Store.lessonsOf(c).size(),
                "Eid", c.getString("Eid")));
        return ok("course", out);
    }

    /** course2020.asp (chapters) and course2022_wk.asp (micro course, flat list): a course's page data and catalogue. */
    private static Object detail(StubServer.Req r, boolean flat) {
        JSONObject c = store.course(r.f("courseId", "courseid"));
        if (c == null) return StubServer.aspFail("课程不存在");
        String cid = c.getString("Cid");
        JSONObject t = teacher(c);
        JSONArray recommend = new JSONArray();
        for (JSONObject other : store.courses.values()) {
            if (other != c && other.getString("Zid").equals(c.getString("Zid"))) {
                recommend.add(o("recommendCourseId", other.getString("Cid"), "recommendCourseImg", store.cover(other.getString("Cid")),
                        "recommendCourseName", other.getString("Name"), "RecommendCourseType", other.getBooleanValue("Mini") ? "1" : "0"));
            }
        }
        JSONArray homework = new JSONArray();
        for (Object h : c.getJSONArray("Homework")) homework.add(o("zyMesCon", h));
        JSONArray notices = new JSONArray();
        for (Object n : c.getJSONArray("Notices")) notices.add(o("courseMesCon", n));
        JSONArray list = new JSONArray();
        if (flat) {
            for (JSONObject l : Store.lessonsOf(c)) list.add(item(l, list.size() + 1));
        } else if (c.getJSONArray("Chapters") == null) {
            JSONArray items = new JSONArray();
            for (JSONObject l : Store.lessonsOf(c)) items.add(item(l, items.size() + 1));
            list.add(o("chapterTitle", c.getString("Name"), "Item", items));
        } else {
            for (Object ch : c.getJSONArray("Chapters")) {
                JSONArray items = new JSONArray();
                for (Object l : ((JSONObject) ch).getJSONArray("Lessons")) items.add(item((JSONObject) l, items.size() + 1));
                list.add(o("chapterTitle", ((JSONObject) ch).getString("Title"), "Item", items));
            }
        }
        JSONObject course = o("courseName", c.getString("Name"), "courseAbout", c.getString("Summary"), "courseId", cid,
                "courseTeacher", t.getString("Username"), "courseViewNum", c.getString("ViewNum"),
                "courseNum", String.valueOf(Store.lessonsOf(c).size()),
                "courseFocus", String.valueOf(c.getIntValue("FocusNum") + Study.followers(cid)), "courseOffLineType", c.getString("OfflinePrice") == null ? 1 : 2,
                "coursePubDate", c.getString("PubDate"), "courseImg", store.cover(cid), "ZId", c.getString("Zid"),
                "courseRank", c.getString("Rank"), "courseSoft", c.getString("Soft"), "courseScope", store.majorName(c.getString("Zid")),
                "courseBefore", "无", "courseVcoin", c.getString("Vcoin"));
        return asp(o("course", course, "courseSC", String.valueOf(Study.followers(cid)), "teacherId", c.getString("Eid"),
                "teacherImg", store.server.url(t.getString("Avatar")), "teacherTag", t.getString("Tag"),
                "teacherProfile", t.getString("Profile"), "teacherNickname", t.getString("Username"),
                "recommendCourse", recommend, "zyMes", homework, "courseMes", notices, "list", list));
    }

    /** Lesson types: 1 free, 2 free for signed-in users, 3 paid (itemPrice V-coins). */
    private static JSONObject item(JSONObject l, int xh) {
        return o("itemTitle", l.getString("Title"), "itemId", l.getString("Id"), "itemType", l.getString("Type"),
                "itemPrice", l.getString("Price"), "itemFz", "0", "itemXh", xh,
                "itemAllTime", String.valueOf(l.getIntValue("Duration")), "itemTestTime", String.valueOf(l.getIntValue("TestTime")),
                "itemUrl", store.server.url("/media/" + l.getString("Id") + ".mp4"));
    }

    // ---- search ---------------------------------------------------------------------------------------------------

    /** The keyword split into words, as the site highlights them. */
    private static JSONArray words(String kw) {
        JSONArray out = new JSONArray();
        for (String w : kw.trim().split("\\s+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    private static boolean hit(String text, JSONArray words) {
        if (text == null) return false;
        for (Object w : words) if (text.toLowerCase().contains(((String) w).toLowerCase())) return true;
        return false;
    }

    private static Object searchCourse(StubServer.Req r) {
        JSONArray words = words(r.f("Keyword"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : store.courses.values()) {
            if (hit(c.getString("Name"), words) || hit(c.getString("Summary"), words) || hit(teacher(c).getString("Username"), words)) hits.add(brief(c));
        }
        return ok("Keywords", words, "data", StubServer.page(hits, r.i("PageIndex", 1), 10));
    }

    private static Object searchVideo(StubServer.Req r) {
        JSONArray words = words(r.f("Keyword"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject l : store.lessons.values()) {
            JSONObject c = store.courseOfLesson(l.getString("Id"));
            if (!hit(l.getString("Title"), words) && !hit(c.getString("Name"), words)) continue;
            hits.add(o("Articleid", l.getString("Id"), "Title", l.getString("Title"), "Classid", c.getString("Cid"),
                    "Cname", c.getString("Name"), "Zname", store.majorName(c.getString("Zid")), "Author", teacher(c).getString("Username"),
                    "BelongMiniCourse", c.getBooleanValue("Mini")));
        }
        return ok("Keywords", words, "data", StubServer.page(hits, r.i("PageIndex", 1), 10));
    }

    private static Object searchArticle(StubServer.Req r) {
        JSONArray words = words(r.f("Keyword"));
        List<JSONObject> hits = new ArrayList<>();
        for (Object x : store.array("articles")) {
            JSONObject a = (JSONObject) x;
            if (hit(a.getString("Title"), words) || hit(a.getString("Body"), words)) hits.add(article(a));
        }
        return ok("Keywords", words, "data", StubServer.page(hits, r.i("PageIndex", 1), 10));
    }

    private static Object searchExpert(StubServer.Req r) {
        JSONArray words = words(r.f("Keyword"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : store.teachers.values()) {
            if (hit(t.getString("Username"), words) || hit(t.getString("Tag"), words) || hit(t.getString("Profile"), words)) {
                hits.add(o("Eid", t.getString("Eid"), "ExpertName", t.getString("Username"), "Avatar", store.server.url(t.getString("Avatar")),
                        "Tag", t.getString("Tag"), "Profile", t.getString("Profile")));
            }
        }
        return ok("Keywords", words, "data", StubServer.page(hits, r.i("PageIndex", 1), 10));
    }

    // ---- articles and teachers ------------------------------------------------------------------------------------

    private static JSONObject article(JSONObject a) {
        String id = a.getString("Id");
        return o("Id", id, "Title", a.getString("Title"), "CreateDate", a.getString("CreateDate"),
                "ReadingCount", a.getIntValue("ReadingCount") + store.articleReads.getOrDefault(id, 0),
                "Url", store.server.url("/TechArticles/Article?aid=" + id));
    }

    private static List<JSONObject> articles(String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (Object x : store.array("articles")) if (value.equals(((JSONObject) x).getString(key))) out.add(article((JSONObject) x));
        return out;
    }

    private static Object hotArticles(StubServer.Req r) {
        List<JSONObject> all = new ArrayList<>();
        for (Object x : store.array("articles")) all.add(article((JSONObject) x));
        all.sort(Comparator.comparingInt((JSONObject a) -> -a.getIntValue("ReadingCount")));
        return ok("hotArticles", new JSONArray(new ArrayList<>(all.subList(0, Math.min(all.size(), r.i("Limit", 4))))));
    }

    private static Object articlePage(StubServer.Req r) {
        for (Object x : store.array("articles")) {
            JSONObject a = (JSONObject) x;
            if (a.getString("Id").equals(r.f("aid"))) {
                store.articleReads.merge(a.getString("Id"), 1, Integer::sum);
                return page(a.getString("Title"), "<p>" + a.getString("CreateDate") + "</p><p>" + a.getString("Body") + "</p>");
            }
        }
        return StubServer.Resp.of(404, "text/html; charset=utf-8", page("文章不存在", "").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Object experts(StubServer.Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject t : store.teachers.values()) {
            if (out.size() >= r.i("Ouput", 50)) break;
            out.add(o("Eid", t.getString("Eid"), "Username", t.getString("Username"), "Avatar", store.server.url(t.getString("Avatar")),
                    "Profile", t.getString("Profile"), "Tag", t.getString("Tag")));
        }
        return ok("Recommend", out);
    }

    private static Object expertCourses(StubServer.Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : store.courses.values()) if (c.getString("Eid").equals(r.f("Eid"))) out.add(brief(c));
        return ok("courses", out);
    }

    private static Object netClasses(StubServer.Req r) {
        JSONArray out = new JSONArray();
        for (Object x : store.array("netClasses")) {
            JSONObject n = (JSONObject) x;
            if (!n.getString("Eid").equals(r.f("Eid"))) continue;
            JSONObject t = store.teachers.get(n.getString("Eid"));
            out.add(o("ClassId", n.getString("ClassId"), "ClassName", n.getString("ClassName"), "TeacherUserName", t.getString("Username"),
                    "TeacherRealName", t.getString("RealName"), "ClassCover", store.server.url("/img/netclass/" + n.getString("ClassId") + ".jpg"),
                    "LessonNum", n.getString("LessonNum"), "StudentNum", n.getString("StudentNum"), "StartTime", n.getString("StartTime")));
        }
        return ok("courses", out);
    }

    private static Object netClassPage(StubServer.Req r) {
        for (Object x : store.array("netClasses")) {
            JSONObject n = (JSONObject) x;
            if (n.getString("ClassId").equals(r.f("nid"))) {
                return page(n.getString("ClassName"), "<p>" + n.getString("LessonNum") + " 节课，" + n.getString("StartTime") + " 开课。</p>");
            }
        }
        return page("网络课堂", "<p>没有找到这个班级。</p>");
    }

    // ---- home page configuration ----------------------------------------------------------------------------------

    private static Object slides(StubServer.Req r) {
        JSONArray out = new JSONArray();
        for (Object x : store.array("slides")) {
            JSONObject s = (JSONObject) x;
            out.add(o("BannerImgurl", store.server.url(s.getString("BannerImgurl")), "BannerType", s.getIntValue("BannerType"),
                    "BannerYid", s.getString("BannerYid"), "MiniCourse", s.getBooleanValue("MiniCourse")));
        }
        return ok("slideList", out);
    }

    /** H5 and points pop-ups: none is running, so the window is over. */
    private static JSONObject promotion() {
        return o("debug", false, "tester", new JSONArray(), "startTime", "2024-01-01 00:00:00", "endTime", "2024-01-31 23:59:59",
                "H5Url", "", "modalPic", "", "bannerPic", "");
    }

    private static Object discount(StubServer.Req r) {
        JSONObject d = store.catalog.getJSONObject("discount");
        JSONArray items = new JSONArray();
        for (Object x : d.getJSONArray("items")) {
            JSONObject i = (JSONObject) x;
            items.add(o("id", i.getIntValue("id"), "price", i.getIntValue("price"), "vNum", i.getIntValue("vNum"), "icon", store.server.url(i.getString("icon"))));
        }
        return ok("discount", o("debug", false, "tester", new JSONArray(), "startTime", d.getString("startTime"), "endTime", d.getString("endTime"),
                "H5Url", "", "modalPic", "", "bannerPic", "", "items", items));
    }

    /** zy.asp: a career plan's page with its compulsory (jobBx) and optional (jobXx) courses. */
    private static Object plan(StubServer.Req r) {
        for (Object x : store.array("plans")) {
            JSONObject p = (JSONObject) x;
            if (!p.getString("Id").equals(r.f("jobId"))) continue;
            return asp(o("jobPic", store.server.url(p.getString("Logo")), "jobName", p.getString("Name"), "jobAbout", p.getString("About"),
                    "jobBx", planCourses(p.getJSONArray("Compulsory")), "jobXx", planCourses(p.getJSONArray("Optional"))));
        }
        return StubServer.aspFail("职业规划不存在");
    }

    private static JSONArray planCourses(JSONArray ids) {
        JSONArray out = new JSONArray();
        for (Object id : ids) {
            JSONObject c = store.course((String) id);
            out.add(o("courseName", store.majorName(c.getString("Zid")), "courseInfo", c.getString("Name"), "courseId", c.getString("Cid"),
                    "courseImg", store.cover(c.getString("Cid")), "courseNum", c.getString("ViewNum")));
        }
        return out;
    }

    /** The legacy home screen (HomeActivity): slides, majors with three courses each, plans. */
    private static Object legacyHome(StubServer.Req r) {
        JSONArray slides = new JSONArray();
        for (Object x : store.array("slides")) {
            JSONObject s = (JSONObject) x;
            slides.add(o("slide_imgurl", store.server.url(s.getString("BannerImgurl")), "slide_type", s.getString("BannerType"), "slide_yid", s.getString("BannerYid")));
        }
        JSONArray classes = new JSONArray();
        for (Object x : store.array("majors")) {
            JSONObject m = (JSONObject) x;
            JSONArray cs = new JSONArray();
            for (JSONObject c : store.courses.values()) {
                if (c.getString("Zid").equals(m.getString("Zid"))) {
                    cs.add(o("course_id", c.getString("Cid"), "course_name", c.getString("Name"), "course_imgUrl", store.cover(c.getString("Cid"))));
                }
            }
            classes.add(o("class_id", m.getString("Zid"), "class_name", m.getString("MajorName"), "class_logo", store.server.url(m.getString("Icon")), "course", cs));
        }
        JSONArray jobs = new JSONArray();
        for (Object x : store.array("plans")) {
            JSONObject p = (JSONObject) x;
            jobs.add(o("job_id", p.getString("Id"), "job_name", p.getString("Name"), "job_imgUrl", store.server.url(p.getString("Logo"))));
        }
        return asp(o("slide", slides, "class", classes, "job", jobs));
    }

    /** class_mes.asp: the latest notices of the given courses ("1001,1003,"); mesMode 0 homework, 1 notice. */
    private static Object courseMessages(StubServer.Req r) {
        JSONArray mes = new JSONArray();
        for (String cid : r.f("courseId").split(",")) {
            JSONObject c = store.course(cid);
            if (c == null) continue;
            for (Object h : c.getJSONArray("Homework")) mes.add(o("mesCid", cid, "mesMode", "0", "mesCon", h));
            for (Object n : c.getJSONArray("Notices")) mes.add(o("mesCid", cid, "mesMode", "1", "mesCon", n));
        }
        return asp(o("mes", mes));
    }

    private static Object share(StubServer.Req r) {
        JSONObject l = store.lesson(r.f("itemId"));
        if (l == null) return StubServer.aspFail("视频不存在");
        JSONObject c = store.courseOfLesson(l.getString("Id"));
        return asp(o("shareMes", "我正在学习《" + c.getString("Name") + "》的“" + l.getString("Title") + "”，一起来学吧："
                + store.server.url("/share/course?cid=" + c.getString("Cid") + "&vid=" + l.getString("Id")), "lx", r.f("lx")));
    }
}
