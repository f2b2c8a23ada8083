// Part of the web API stand-in (see StubServer): the points mall (V-coins and offline courses for points), spread
// records, V-coin spending (lessons, micro courses, course materials) and records, and the pay endpoints - which create orders that are
// never paid: no payment provider stands behind them (only a test's StubServer.confirmPayment marks one paid; the app's report or
// query of a paid order then credits it once).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.asp;
import static stubserver.StubServer.aspFail;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.match;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class Mall {

    private static Store store;

    static void register(StubServer s) {
        store = s.store;
        s.on("/MemberPoint/PointExchangeVCoin", true, Mall::pointsToCoins);
        s.on("/MemberPoint/QueryUserExchangeVCoinHistory", true, Mall::coinHistory);
        s.on("/MemberPoint/QueryExchangeOffLine", true, Mall::offlineOffers);
        s.on("/MemberPoint/AddExchangeOffLineApply", true, Mall::exchangeOffline);
        s.on("/MemberPoint/QueryUserExchangeOffLineHistory", true, Mall::offlineHistory);
        s.on("/MemberPoint/QueryUserWxSpreadInfo", true, Mall::spreadInfo);
        s.on("/MemberPoint/QueryHighestWxSpread", true, Mall::spreadRank);
        s.on("/WxMpFuns/CreateSpreadQR", false, r -> o("QRlink", store.server.url("/img/qr/spread-" + r.f("uid") + ".png")));
        s.on("/WxMpFuns/CreateMissionQR", false, r -> o("QRlink", store.server.url("/img/qr/mission-" + r.f("uid") + ".png")));
        s.on("/WxMpFuns/SpreadScan", false, Mall::spreadScan);
        s.on("/Account/QueryUserWebPayRec", true, Mall::spendRecords);
        s.on("/Account/QueryUserAppPayRec", true, Mall::paidOrders);
        s.on("/Account/QueryUseQAPayRec", true, r -> ok("data", StubServer.page(new ArrayList<>(), r.i("PageIndex", 1), 10)));
        s.on("/Account/CheckMiniCourseBuyState", true, Mall::miniBuyState);
        s.on("/Account/PayVideoItem", true, Mall::buyLesson);
        s.on("/Account/BuyMiniCourse", true, Mall::buyMiniCourse);
        s.on("/Resources/CheckUserMaterialPay", true, Mall::materialState);
        s.on("/Resources/PayTheCommonMaterial", true, Mall::buyMaterial);
        s.prefix("/material/", r -> Catalog.page("课程素材", "<p>素材 " + r.last() + "：请使用下载密码解压。</p>"));
        s.on("/consume_vlist.asp", false, Mall::boughtLessons);
        s.on("/pay_vlist.asp", false, Mall::topUps);
        s.on("/get_apple_good.asp", false, r -> asp(o("goods", store.array("goods"))));
        s.on("/Other/MiniPayChannel", true, r -> ok("channels", new JSONArray(List.of(o("channeId", "gh_standin_pay1"), o("channeId", "gh_standin_pay2")))));
        s.on("/order.asp", false, Mall::order);
        s.on("/pay/order", false, Mall::orderPage);
        s.on("/app_payok.asp", false, Mall::payOk);
        s.prefix("/api/Alipay/", Mall::alipay);
        s.on("/api/WxPay/CreateWxAppTrade", true, Mall::wxTrade);
        s.on("/api/WxPay/QueryWxAppTrade", true, Mall::wxQuery);
        s.on("/api/WxPay/QueryYLTradeV2", true, Mall::miniQuery);
    }

    private static String stamp() {
        return StubServer.now("yyyy.MM.dd HH:mm");
    }

    // ---- points mall ----------------------------------------------------------------------------------------------

    /** Two points buy one V-coin. */
    private static Object pointsToCoins(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("请先登录");
        int n = r.i("VNum", 0);
        if (n <= 0) return fail("请输入正确的兑换数量");
        if (n * 2 > a.points) return fail("积分不足，当前最多可兑换" + a.points / 2 + "V币");
        a.points -= n * 2;
        a.vcoin += n;
        a.coinExchanges.add(0, o("Description", "积分兑换" + n + "V币", "CostPoints", n * 2, "Status", "成功", "CreateTime", stamp()));
        return ok("msg", "兑换成功，获得" + n + "V币");
    }

    private static Object coinHistory(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        return ok("applyList", StubServer.page(a.coinExchanges, r.i("PageIndex", 1), r.i("PageSize", 10)));
    }

    private static Object offlineOffers(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        JSONArray out = new JSONArray();
        for (JSONObject c : store.courses.values()) {
            if (c.getIntValue("ExchangePoints") <= 0 || !r.f("Zid").isEmpty() && !r.f("Zid").equals(c.getString("Zid"))) continue;
            String cid = c.getString("Cid");
            boolean applied = false;
            if (a != null) for (JSONObject e : a.courseExchanges) applied |= cid.equals(e.getString("Cid"));
            out.add(o("Cid", cid, "Name", c.getString("Name"), "CourseCover", store.cover(cid), "ChangeValue", c.getIntValue("ExchangePoints"),
                    "IsOwned", a != null && a.offline.containsKey(cid), "IsApplied", applied, "MiniCourse", c.getBooleanValue("Mini")));
        }
        return ok("OffList", out);
    }

    /** Exchanging points for a course grants its offline (download) permission at once. */
    private static Object exchangeOffline(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        JSONObject c = store.course(r.f("Cid"));
        if (a == null) return fail("请先登录");
        if (c == null || c.getIntValue("ExchangePoints") <= 0) return fail("该课程不支持积分兑换");
        if (a.offline.containsKey(c.getString("Cid"))) return fail("您已拥有该课程的离线缓存权限");
        int cost = c.getIntValue("ExchangePoints");
        if (a.points < cost) return fail("积分不足，兑换需要" + cost + "积分");
        a.points -= cost;
        a.offline.put(c.getString("Cid"), new java.util.LinkedHashSet<>());
        a.courseExchanges.add(0, o("Cid", c.getString("Cid"), "CourseName", c.getString("Name"), "CostPoints", cost, "Status", "成功",
                "CreateTime", stamp(), "MiniCourse", c.getBooleanValue("Mini")));
        return ok("msg", "兑换成功，已开通《" + c.getString("Name") + "》的离线缓存权限");
    }

    private static Object offlineHistory(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        return a == null ? fail("用户不存在") : ok("applyList", new JSONArray(new ArrayList<>(a.courseExchanges)));
    }

    // ---- spread (WeChat followers brought by the user's QR code) ---------------------------------------------------

    private static int spreadTotal(Store.Account a) {
        int n = 0;
        for (JSONObject s : a.spreads) if ("有效".equals(s.getString("status"))) n += 5;
        return n;
    }

    private static Object spreadInfo(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        return ok("totalIncome", String.valueOf(spreadTotal(a)), "lastList", new JSONArray(new ArrayList<>(a.spreads)));
    }

    private static Object spreadRank(StubServer.Req r) {
        List<Store.Account> list = new ArrayList<>(store.accounts.values());
        list.removeIf(a -> spreadTotal(a) == 0);
        list.sort((x, y) -> spreadTotal(y) - spreadTotal(x));
        JSONArray out = new JSONArray();
        for (Store.Account a : list.subList(0, Math.min(10, list.size()))) out.add(o("userName", a.name, "total", String.valueOf(spreadTotal(a))));
        return ok("rankList", out);
    }

    /** The WeChat side of a spread: a WeChat user (openid) follows through uid's QR code; a new follower earns 5 points. */
    private static Object spreadScan(StubServer.Req r) {
        Store.Account a = store.user(r.f("uid"));
        String openid = r.f("openid");
        if (a == null || openid.isEmpty()) return fail("参数错误");
        boolean seen = false;
        for (Store.Account x : store.accounts.values()) for (JSONObject s : x.spreads) seen |= openid.equals(s.getString("wxOpenid"));
        a.spreads.add(0, o("wxOpenid", openid, "CreateDate", StubServer.now("yyyy-MM-dd HH:mm"), "status", seen ? "无效" : "有效"));
        if (!seen) a.points += 5;
        return ok("msg", seen ? "该微信用户已关注过" : "推广成功");
    }

    // ---- V-coin spending, materials -------------------------------------------------------------------------------

    /** Filter: none all, 1 lessons, 2 micro courses, 3 materials, 4 others; CourseFilter a course id (0 any). */
    private static Object spendRecords(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        String filter = r.f("Filter"), course = r.f("CourseFilter");
        List<JSONObject> list = new ArrayList<>();
        Map<String, String> courses = new LinkedHashMap<>();
        for (JSONObject s : a.spends) {
            String type = s.getString("SourceType");
            String kind = type.equals("视频") ? "1" : type.equals("微型小课") || type.equals("一键解锁") ? "2" : type.equals("素材") ? "3" : "4";
            courses.put(s.getString("ClassId"), s.getString("Class"));
            if (!filter.isEmpty() && !filter.equals(kind)) continue;
            if (!course.isEmpty() && !course.equals("0") && !course.equals(s.getString("ClassId"))) continue;
            list.add(s);
        }
        JSONArray counts = new JSONArray();
        for (Map.Entry<String, String> e : courses.entrySet()) counts.add(o("Cid", e.getKey(), "CourseName", e.getValue()));
        return ok("data", StubServer.page(list, r.i("PageIndex", 1), 10), "courseCount", counts);
    }

    /** Money payments: only paid orders show, and no order is ever paid here. */
    private static Object paidOrders(StubServer.Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (o.paid && o.uid.equals(r.f("Uid"))) list.add(o("ClassName", o.body, "PayDate", o.created, "Cost", o.amount, "ClassId", ""));
        }
        return ok("data", StubServer.page(list, r.i("PageIndex", 1), 10));
    }

    private static Object miniBuyState(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        JSONObject c = store.course(r.f("Cid"));
        if (a == null || c == null) return fail("参数错误");
        return ok("BuyState", c.getIntValue("Vcoin") == 0 || a.boughtCourses.contains(c.getString("Cid")));
    }

    /**
     * PayVideoItem (Uid, Vid, appTPW): spends the lesson's price (itemPrice) in V-coins. reType 1 paid now, 2 bought
     * before (the lesson, or its whole course) or not a paid lesson, 0 the account has signed in elsewhere.
     */
    private static Object buyLesson(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        JSONObject l = store.lesson(r.f("Vid"));
        if (a == null) return fail("请先登录");
        if (l == null) return fail("视频不存在");
        if (!a.tpw.equals(r.f("appTPW"))) return ok("reType", 0, "msg", "当前账号已经在其他设备登录");
        String vid = l.getString("Id");
        JSONObject c = store.courseOfLesson(vid);
        String cid = c.getString("Cid");
        if (!"3".equals(l.getString("Type")) || a.boughtLessons.contains(vid) || a.boughtCourses.contains(cid)) {
            return ok("reType", 2, "msg", "此视频已经支付过", "vMoney", String.valueOf(a.vcoin));
        }
        int price = l.getIntValue("Price");
        if (a.vcoin < price) return fail("V币余额不足，需要" + price + "V币，当前余额" + a.vcoin + "V币");
        a.vcoin -= price;
        a.boughtLessons.add(vid);
        a.spends.add(0, o("Title", l.getString("Title"), "Class", c.getString("Name"), "PayDate", StubServer.now("yyyy-MM-dd HH:mm"),
                "Cost", String.valueOf(price), "ClassId", cid, "SourceType", c.getBooleanValue("Mini") ? "微型小课" : "视频", "ArticleId", vid));
        return ok("reType", 1, "msg", "支付成功", "vMoney", String.valueOf(a.vcoin));
    }

    /** BuyMiniCourse (Uid, Cid, appTPW): unlocks a whole micro course for its V-coin price; reType as PayVideoItem. */
    private static Object buyMiniCourse(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        JSONObject c = store.course(r.f("Cid"));
        if (a == null) return fail("请先登录");
        if (c == null || !c.getBooleanValue("Mini")) return fail("课程不存在");
        if (!a.tpw.equals(r.f("appTPW"))) return ok("reType", 0, "msg", "当前账号已经在其他设备登录");
        String cid = c.getString("Cid");
        int price = c.getIntValue("Vcoin");
        if (price == 0 || a.boughtCourses.contains(cid)) return ok("reType", 2, "msg", "已购买本套课程", "vMoney", String.valueOf(a.vcoin));
        if (a.vcoin < price) return fail("V币余额不足，需要" + price + "V币，当前余额" + a.vcoin + "V币");
        a.vcoin -= price;
        a.boughtCourses.add(cid);
        a.spends.add(0, o("Title", "微型小课", "Class", c.getString("Name"), "PayDate", StubServer.now("yyyy-MM-dd HH:mm"),
                "Cost", String.valueOf(price), "ClassId", cid, "SourceType", "一键解锁", "ArticleId", ""));
        return ok("reType", 1, "msg", "购买成功，已解锁本套课程", "vMoney", String.valueOf(a.vcoin));
    }

    private static Object materialState(StubServer.Req r) {
        JSONObject c = store.course(r.f("Cid"));
        if (c == null) return fail("课程不存在");
        Store.Account a = store.user(r.f("Uid"));
        JSONObject m = c.getJSONObject("Material");
        boolean paid = m.getIntValue("price") == 0 || a != null && a.materials.contains(c.getString("Cid"));
        return ok("material", o("title", m.getString("title"), "price", m.getIntValue("price"), "isPaid", paid,
                "vMoney", a == null ? "0" : String.valueOf(a.vcoin)));
    }

    /** Spends the material's price in V-coins once; afterwards it only hands out the link and password again. */
    private static Object buyMaterial(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        JSONObject c = store.course(r.f("Cid"));
        if (a == null) return fail("请先登录");
        if (c == null) return fail("课程不存在");
        String cid = c.getString("Cid");
        JSONObject m = c.getJSONObject("Material");
        int price = m.getIntValue("price");
        if (price > 0 && !a.materials.contains(cid)) {
            if (a.vcoin < price) return fail("V币余额不足，需要" + price + "V币");
            a.vcoin -= price;
            a.spends.add(0, o("Title", m.getString("title"), "Class", c.getString("Name"), "PayDate", StubServer.now("yyyy-MM-dd HH:mm"),
                    "Cost", String.valueOf(price), "ClassId", cid, "SourceType", "素材", "ArticleId", ""));
        }
        a.materials.add(cid);
        return ok("msg", "获取成功", "downLoadLink", store.server.url("/material/" + cid + ".zip"), "downLoadPwd", md5(a.id + cid).substring(0, 4));
    }

    /** consume_vlist.asp: the course's lessons this user has unlocked (AllPay when the whole course is bought). */
    private static Object boughtLessons(StubServer.Req r) {
        Store.Account a = store.user(r.f("userId"));
        if (a == null || match(r.f("checkCode"), "APP_CODE_PLACEHOLDER" + a.id + "CHECK_SALT_PLACEHOLDER") < 0
                || !a.pw.equalsIgnoreCase(r.f("um"))) {
            return aspFail("校验失败");
        }
        JSONObject c = store.course(r.f("cid"));
        if (c == null) return aspFail("课程不存在");
        JSONArray view = new JSONArray();
        for (JSONObject l : Store.lessonsOf(c)) if (a.boughtLessons.contains(l.getString("Id"))) view.add(o("vId", l.getString("Id")));
        return asp(o("AllPay", a.boughtCourses.contains(c.getString("Cid")), "view", view));
    }

    /** pay_vlist.asp: the user's paid V-coin top-ups. */
    private static Object topUps(StubServer.Req r) {
        Store.Account a = store.user(r.f("userId"));
        if (a == null || match(r.f("checkCode"), r.f("app_Ver") + a.id + "YOUR_CHECK_SALT") < 0) return aspFail("校验失败");
        JSONArray pay = new JSONArray();
        for (Store.Order o : store.orders.values()) {
            if (o.paid && o.uid.equals(a.id) && o.kind.equals("vcoin")) pay.add(o("payYuan", o.amount, "payTime", o.created, "payVnum", vcoins(o.amount)));
        }
        return asp(o("pay", pay));
    }

    // ---- orders and payment (never paid) --------------------------------------------------------------------------

    /** The V-coins a top-up of this price buys: a product of get_apple_good.asp or of the discount promotion, else one a yuan. */
    static String vcoins(String price) {
        for (Object g : store.array("goods")) {
            JSONObject good = (JSONObject) g;
            if (good.getString("good_id").replace("元", "").equals(price)) return good.getString("good_vnum");
        }
        for (Object i : store.catalog.getJSONObject("discount").getJSONArray("items")) {
            if (String.valueOf(((JSONObject) i).getIntValue("price")).equals(price)) return ((JSONObject) i).getString("vNum");
        }
        return price;
    }

    /** A paid order gives what it bought once: the V-coins, or the course's offline permission. */
    private static void credit(Store.Order o) {
        Store.Account a = store.user(o.uid);
        if (!o.paid || o.credited || a == null) return;
        o.credited = true;
        if (o.kind.equals("vcoin")) a.vcoin += Integer.parseInt(vcoins(o.amount));
        else if (!a.offline.containsKey(o.course)) a.offline.put(o.course, new java.util.LinkedHashSet<>());
    }

    private static Store.Order newOrder(String uid, String kind, String amount, String body) {
        Store.Order o = new Store.Order();
        o.no = "ZX" + StubServer.now("yyyyMMddHHmmss") + store.digits(4);
        o.uid = uid;
        o.kind = kind;
        o.amount = amount;
        o.body = body;
        o.created = StubServer.now("yyyy-MM-dd HH:mm:ss");
        store.orders.put(o.no, o);
        return o;
    }

    /** order.asp: a V-coin top-up (userId, price) or an offline permission (userId, courseId, courseName, price, offlineNum). */
    private static Object order(StubServer.Req r) {
        Store.Account a = store.user(r.f("userId"));
        if (a == null) return aspFail("请先登录");
        if (r.f("price").isEmpty()) return aspFail("请选择金额");
        if (r.f("courseId").isEmpty()) {
            Store.Order o = newOrder(a.id, "vcoin", r.f("price"), r.f("price") + "元V币充值");
            return asp(o("url", o.no, "orderid", o.no, "mes", "订单已创建"));
        }
        JSONObject c = store.course(r.f("courseId"));
        if (c == null) return aspFail("课程不存在");
        Store.Order o = newOrder(a.id, "offline", r.f("price"), c.getString("Name") + "离线权限(" + r.f("offlineNum") + "台设备)");
        o.course = c.getString("Cid");
        return asp(o("orderid", o.no, "url", store.server.url("/pay/order?no=" + o.no), "mes", "订单已创建"));
    }

    private static Object orderPage(StubServer.Req r) {
        Store.Order o = store.orders.get(r.f("no"));
        if (o == null) return Catalog.page("订单不存在", "");
        return Catalog.page("订单支付", "<p>订单号：" + o.no + "</p><p>" + o.body + "：" + o.amount + "元</p><p>状态：待支付（本地替身服务器不收款）</p>");
    }

    /** app_payok.asp: the app reports a payment; the order is looked up and, unless it was paid, refused. */
    private static Object payOk(StubServer.Req r) {
        String no = r.f("out_trade_no"), fee = r.f("total_fee");
        if (match(r.f("checkCode"), no + fee + "YOUR_CHECK_SALT", no + fee + "YOUR_CHECK_CODE_SALT") < 0) return aspFail("校验失败");
        Store.Order o = store.orders.get(no);
        if (o == null) return aspFail("订单不存在");
        credit(o);
        return o.paid ? asp(o("reType", 1, "mes", "支付成功")) : aspFail("订单未支付，支付平台未确认收款");
    }

    /** CreateAlipayOrderVcoin (userId, total_fee), createAlipayOrderOffLine (body "cid|name|uid|num", total_fee). */
    private static Object alipay(StubServer.Req r) {
        String action = r.last(), fee = r.f("total_fee");
        Store.Order o;
        if (action.equals("CreateAlipayOrderVcoin")) {
            if (store.user(r.f("userId")) == null) return fail("请先登录");
            o = newOrder(r.f("userId"), "vcoin", fee, fee + "元V币充值");
        } else if (action.equals("createAlipayOrderOffLine")) {
            String[] b = r.f("body").split("\\|");
            if (b.length < 4 || store.user(b[2]) == null || store.course(b[0]) == null) return fail("订单信息不完整");
            o = newOrder(b[2], "offline", fee, b[1] + "离线权限(" + b[3] + "台设备)");
            o.course = b[0];
        } else {
            return fail("不支持的操作");
        }
        // The order string here puts out_trade_no, total_amount and subject at the top level and
        // signs it with only the md5 of the order number and fee. Alipay's app payment is
        // different: its order string carries those fields inside a JSON biz_content and is signed
        // with the merchant's RSA key, named by sign_type.
        String orderString = "app_id=standin&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.no + "&total_amount=" + fee
                + "&subject=" + o.body + "&sign=" + md5(o.no + fee);
        return ok("msg", "订单已创建", "orderString", orderString, "outTradeNo", o.no);
    }

    private static Object wxTrade(StubServer.Req r) {
        Store.Order o = store.orders.get(r.f("tradeNo"));
        if (o == null) return fail("订单不存在");
        String nonce = store.digits(16), time = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "wx" + md5(o.no).substring(0, 28);
        // This sign is the upper-case md5 of the prepayid, nonce and timestamp run together.
        // WeChat Pay's app payment instead signs every key=value pair, sorted by name, with the
        // merchant's API key appended.
        return ok("trade", o("appid", "YOUR_WECHAT_APP_ID", "partnerid", "standin-mch", "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", time, "sign", md5(prepay + nonce + time).toUpperCase()));
    }

    private static Object wxQuery(StubServer.Req r) {
        Store.Order o = store.orders.get(r.f("tradeNo"));
        if (o == null) return fail("订单不存在");
        boolean paid = o.paid;
        credit(o);
        return ok("msg", paid ? "支付成功" : "订单未支付", "trade", o("result_code", paid ? "SUCCESS" : "NOTPAY",
                "trade_state", paid ? "SUCCESS" : "NOTPAY", "out_trade_no", o.no));
    }

    private static Object miniQuery(StubServer.Req r) {
        String no = r.f("zxwTradeNo"), uid = r.f("uid");
        if (match(r.f("sign"), no + uid + "YOUR_PAY_SIGN_SALT", no + uid + "YOUR_PAY_SIGN_KEY") < 0) return fail("校验失败");
        Store.Order o = store.orders.get(no);
        if (o == null) return fail("订单不存在");
        credit(o);
        return o.paid ? ok("msg", "支付成功") : fail("订单未支付");
    }
}
