// Part of the web API stand-in (see StubServer): accounts, sign-in (password, QQ/WeChat/Weibo, one-key, QR),
// registration, verification codes, account changes (user.asp), avatars and teacher applications.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.asp;
import static stubserver.StubServer.aspFail;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.match;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class Accounts {

    /** The phone number the one-key sign-in stand-in resolves every carrier token to. */
    static final String ONE_KEY_PHONE = "13900000000";
    /** The unionid the WeChat OAuth stand-in returns for any code. */
    static final String WECHAT_UNIONID = "wx-unionid-standin";

    private static Store store;

    static void register(StubServer s) {
        store = s.store;
        s.on("/login_new.asp", false, Accounts::loginNew);
        s.on("/login_other.asp", false, Accounts::loginOther);
        s.on("/reg_new.asp", false, Accounts::register);
        s.on("/user.asp", false, Accounts::user);
        s.on("/login.asp", false, Accounts::legacyLogin);
        s.on("/getphonecode.asp", false, Accounts::phoneKey);
        s.prefix("/login/api/VerifyCode/", Accounts::verifyCode);
        s.on("/login/api/AppOneKeyLogin/OneKeyLogin", true, Accounts::oneKeyLogin);
        s.on("/login/api/ScanLogin/ScanLoginStep1", true, Accounts::scanStep1);
        s.on("/login/api/ScanLogin/ScanLoginStep2", true, Accounts::scanStep2);
        s.on("/login/api/ScanLogin/NewToken", false, Accounts::scanNewToken);
        s.on("/login/api/ScanLogin/State", false, r -> o("loginToken", r.f("loginToken"), "state", store.scanTokens.get(r.f("loginToken"))));
        s.on("/sns/oauth2/access_token", false, Accounts::wechatToken);
        s.on("/Account/GetUserInfo", true, Accounts::userInfo);
        s.on("/Account/CheckUserNameEditChance", true, Accounts::nameEditChance);
        s.on("/Account/QueryUserAvatar", true, Accounts::avatars);
        s.on("/Account/SetUserAvatar", true, Accounts::setAvatar);
        s.on("/zt_html5/about_mail.html", false, r -> Catalog.page("邮箱地址说明", "<p>可使用的邮箱: " + store.array("emailDomains") + "</p>"));
        s.on("/Expert/IsExpert", true, Accounts::isExpert);
        s.on("/Expert/ApplyExpert", true, Accounts::applyExpert);
    }

    /** The user as login_new.asp, login_other.asp, reg_new.asp and user.asp (mod=info) send it. */
    static JSONObject userJson(Store.Account a) {
        return o("userId", a.id, "userPw", a.pw, "userName", a.name, "userPhone", a.phone, "userEmail", a.email,
                "userHead", store.server.url(a.head), "userQQ", a.openids.containsKey("1") ? "1" : "0",
                "userWX", a.openids.containsKey("2") ? "1" : "0", "userWB", a.openids.containsKey("3") ? "1" : "0",
                "userVnum", String.valueOf(a.vcoin), "userType", "普通会员", "userMedal", a.medal, "appTPW", a.tpw, "wxp", 1);
    }

    /** Medal codes: 1-5 sign-in levels, 6-10 share levels, 11-13 study days (10, 50, 100). */
    static JSONArray medals(Store.Account a) {
        JSONArray m = new JSONArray();
        int[] sign = {7, 14, 30, 60, 120};
        int[] share = {10, 30, 80, 150, 200};
        int streak = Study.maxStreak(a);
        for (int i = 0; i < 5; i++) if (streak >= sign[i]) m.add(i + 1);
        for (int i = 0; i < 5; i++) if (a.shareCount >= share[i]) m.add(i + 6);
        if (a.studyDays.size() >= 10) m.add(11);
        if (a.studyDays.size() >= 50) m.add(12);
        if (a.studyDays.size() >= 100) m.add(13);
        return m;
    }

    /** "5" becomes "五" and so on: the first digit of a getphonecode.asp token in Chinese, as the app prefixes it. */
    static String firstDigitToChinese(String code) {
        String cn = "零一二三四五六七八九";
        return code.isEmpty() || !Character.isDigit(code.charAt(0)) ? "" : String.valueOf(cn.charAt(code.charAt(0) - '0'));
    }

    // ---- password, third-party and registration -------------------------------------------------------------------

    private static Object loginNew(StubServer.Req r) {
        String name = r.f("userName"), pw = r.f("userPw"), ver = r.f("app_Ver"), openid = r.f("openid");
        int pair = match(r.f("checkCode"), name + pw + "run2020" + ver, name + pw + "YOUR_LOGIN_SALT" + ver,
                pw + "<check-code-salt>" + ver, openid + pw + "YOUR_REQUEST_SALT" + ver);
        String[] back = {"back2020", "YOUR_LOGIN_CHECK_SALT", "<check-back-salt>", "YOUR_RESPONSE_SALT"};
        if (pair < 0) return asp(o("reType", 0, "mes", "登录校验失败"));
        Store.Account a = store.byLogin(name);
        if (a == null || !a.pw.equalsIgnoreCase(pw)) return asp(o("reType", 0, "mes", "用户名或密码错误"));
        if ("1".equals(r.f("AutoLogin"))) {
            if (!a.tpw.equals(r.f("appTPW"))) return asp(o("reType", 0, "mes", "账号已在其他设备登录，请重新登录"));
        } else {
            a.tpw = store.token();
        }
        if (pair == 3 && !openid.isEmpty()) {
            String mode = r.f("mod", "mode");
            Store.Account bound = store.byOpenid(mode, openid);
            if (bound != null && bound != a) return asp(o("reType", 0, "mes", "该第三方账号已绑定其他用户"));
            a.openids.put(mode, openid);
        }
        return asp(o("reType", 1, "mes", "登录成功", "user", userJson(a), "checkB", md5(a.pw + back[pair] + ver)));
    }

    private static Object loginOther(StubServer.Req r) {
        String openid = r.f("openid"), mode = r.f("mode"), ver = r.f("app_Ver");
        int pair = match(r.f("checkCode"), openid + "run2020" + ver, openid + "CHECK_CODE_SALT_PLACEHOLDER" + ver,
                openid + "YOUR_REQUEST_SALT" + ver, openid + "SALT_PLACEHOLDER_1" + ver);
        String[] back = {"back2020", "CHECK_BACK_SALT_PLACEHOLDER", "YOUR_RESPONSE_SALT", "SALT_PLACEHOLDER_2"};
        if (pair < 0 || openid.isEmpty()) return aspFail("登录校验失败");
        Store.Account a = store.byOpenid(mode, openid);
        if (a == null) return asp(o("reType", 0, "mes", "该账号尚未绑定，请绑定已有账号或注册"));
        a.tpw = store.token();
        return asp(o("reType", 1, "mes", "登录成功", "user", userJson(a), "checkB", md5(a.id + back[pair] + ver)));
    }

    private static Object register(StubServer.Req r) {
        String phone = r.f("userPhone"), pw = r.f("userPw"), ver = r.f("app_Ver"), openid = r.f("openid");
        int pair = match(r.f("checkCode"), phone + pw + "CHECK_CODE_SALT" + ver, phone + pw + "<SIGN_SALT>" + ver);
        String[] back = {"CHECK_BACK_SALT", "<RESPONSE_SALT>"};
        if (pair < 0) return asp(o("reType", 0, "mes", "注册校验失败"));
        if (!phone.matches("1\\d{10}")) return asp(o("reType", 0, "mes", "手机号码格式不正确"));
        if (store.byPhone(phone) != null) return asp(o("reType", 0, "mes", "该手机号已注册"));
        if (pw.length() < 6) return asp(o("reType", 0, "mes", "密码长度至少6位"));
        if (!store.takeCode(phone, r.f("userCode"))) return asp(o("reType", 0, "mes", "验证码错误或已过期"));
        String mode = r.f("mod", "mode");
        if (!openid.isEmpty() && store.byOpenid(mode, openid) != null) return asp(o("reType", 0, "mes", "该第三方账号已绑定其他用户"));
        Store.Account a = store.newAccount(phone, md5(pw));
        a.phone = phone;
        a.tpw = store.token();
        if (!openid.isEmpty()) a.openids.put(mode, openid);
        return asp(o("reType", 1, "mes", "注册成功", "user", userJson(a), "checkB", md5(a.id + back[pair] + ver)));
    }

    /** The legacy HomeActivity sign-in. */
    private static Object legacyLogin(StubServer.Req r) {
        String pw = r.f("userPw");
        if (match(r.f("checkCode"), pw + "<LOGIN_SALT>") < 0) return asp(o("reType", 0, "mes", "登录校验失败"));
        Store.Account a = store.byLogin(r.f("userName"));
        if (a == null || !a.pw.equalsIgnoreCase(pw)) return asp(o("reType", 0, "mes", "用户名或密码错误"));
        return asp(o("reType", 1, "user", o("userName", a.name, "userId", a.id, "userEmail", a.email, "userType", "普通会员",
                "userVnum", String.valueOf(a.vcoin), "checkB", md5(a.id + "<LOGIN_CHECK_SALT>"))));
    }

    // ---- user.asp: account changes --------------------------------------------------------------------------------

    private static final String[] SALTS = {"YOUR_CHECK_CODE_SALT", "YOUR_CHECK_SALT", "YOUR_SIGN_SALT", "<SIGN_SALT>",
            "REQUEST_SALT", "CHECK_CODE_SALT", "YOUR_REQUEST_SALT", "<REQUEST_SALT>"};

    /** checkCode = md5(prefix + one of the app's salts + version). */
    private static boolean checked(StubServer.Req r, String prefix) {
        for (String salt : SALTS) if (r.f("checkCode").equalsIgnoreCase(md5(prefix + salt + r.f("app_Ver")))) return true;
        return false;
    }

    private static Object user(StubServer.Req r) {
        String mod = r.f("mod"), uid = r.f("userID", "userId"), pw = r.f("userPw"), ver = r.f("app_Ver");
        Store.Account a = store.user(uid);
        switch (mod) {
            case "forget": {
                String login = r.f("userID"), newPw = r.f("userPW");
                if (!checked(r, login + newPw)) return asp(o("reType", 0, "mes", "校验失败"));
                Store.Account f = login.contains("@") ? store.byMail(login) : store.byPhone(login);
                if (f == null) return asp(o("reType", 0, "mes", "该账号不存在"));
                if (newPw.length() < 6) return asp(o("reType", 0, "mes", "密码长度至少6位"));
                if (!store.takeCode(login, r.f("userCode"))) return asp(o("reType", 0, "mes", "验证码错误或已过期"));
                f.pw = md5(newPw);
                f.tpw = "";
                return asp(o("reType", 1, "mes", "密码已重置，请重新登录"));
            }
            case "EmailList":
                if (r.f("userCode").isEmpty()) return emailUsable(r.f("userEmail"), a);
                break;
            default:
                break;
        }
        if (a == null) return asp(o("reType", 0, "mes", "用户不存在"));
        switch (mod) {
            case "info":
                if (!checked(r, a.id + pw) || !a.pw.equalsIgnoreCase(pw)) return asp(o("reType", 0, "mes", "登录信息已失效，请重新登录"));
                if (!r.f("appTPW").isEmpty() && !r.f("appTPW").equals(a.tpw)) return asp(o("reType", 2, "mes", "账号已在其他设备登录，请重新登录"));
                return asp(o("reType", 1, "user", userJson(a)));
            case "CheckPhone": {
                if (!checked(r, a.id + pw)) return asp(o("reType", 0, "mes", "校验失败"));
                boolean pwOk = a.pw.equalsIgnoreCase(pw) || a.pw.equals(md5(pw));
                if (!pwOk || !a.phone.equals(r.f("userPhone"))) return asp(o("reType", 0, "mes", "手机号或密码不正确", "checkB", md5(a.id + "YOUR_LOGIN_SALT")));
                return asp(o("reType", 1, "mes", "验证成功", "checkB", md5(a.id + "YOUR_LOGIN_SALT")));
            }
            case "EmailList": {
                if (!checked(r, a.id + pw) || !a.pw.equalsIgnoreCase(pw)) return asp(o("reType", 0, "mes", "校验失败"));
                if (!a.email.equalsIgnoreCase(r.f("userEmail")) || !store.takeCode(a.email, r.f("userCode"))) {
                    return asp(o("reType", 0, "mes", "验证码错误或已过期", "checkB", md5(a.id + "RESPONSE_SALT")));
                }
                return asp(o("reType", 1, "mes", "验证成功", "checkB", md5(a.id + "RESPONSE_SALT")));
            }
            default:
                break;
        }
        if (!a.pw.equalsIgnoreCase(pw) && !mod.equals("password")) return asp(o("reType", 0, "mes", "登录信息已失效，请重新登录"));
        switch (mod) {
            case "phone":
            case "NewPhone": {
                String phone = r.f("userPhone");
                String prefix = mod.equals("phone") ? a.id + pw : r.f("userPhoneOld") + a.id + pw;
                if (!checked(r, prefix)) return asp(o("reType", 0, "mes", "校验失败"));
                if (mod.equals("NewPhone") && !a.phone.equals(r.f("userPhoneOld"))) return asp(o("reType", 0, "mes", "原手机号不正确"));
                if (!phone.matches("1\\d{10}")) return asp(o("reType", 0, "mes", "手机号码格式不正确"));
                Store.Account other = store.byPhone(phone);
                if (other != null && other != a) return asp(o("reType", 0, "mes", "该手机号已绑定其他账号"));
                if (!store.takeCode(phone, r.f("userCode"))) return asp(o("reType", 0, "mes", "验证码错误或已过期"));
                a.phone = phone;
                return asp(o("reType", 1, "mes", "绑定成功", "phone", phone));
            }
            case "email":
            case "NewEmail": {
                String mail = r.f("userEmail");
                String prefix = mod.equals("email") ? a.id + pw : r.f("userEmailOld") + a.id + pw;
                if (!checked(r, prefix)) return asp(o("reType", 0, "mes", "校验失败"));
                Store.Account other = store.byMail(mail);
                if (other != null && other != a) return asp(o("reType", 0, "mes", "该邮箱已绑定其他账号"));
                if (!store.takeCode(mail, r.f("userCode"))) return asp(o("reType", 0, "mes", "验证码错误或已过期"));
                a.email = mail;
                return asp(o("reType", 1, "mes", "绑定成功", "email", mail));
            }
            case "password": {
                String newPw = r.f("userPw");
                if (!checked(r, a.id + newPw)) return asp(o("reType", 0, "mes", "校验失败"));
                if (!a.pw.equalsIgnoreCase(r.f("userPwold"))) return asp(o("reType", 0, "mes", "原密码不正确"));
                if (newPw.length() < 6) return asp(o("reType", 0, "mes", "密码长度至少6位"));
                a.pw = md5(newPw);
                return asp(o("reType", 1, "mes", "密码修改成功"));
            }
            case "username": {
                String newName = r.f("userNameNew").trim();
                if (!checked(r, a.id + pw)) return asp(o("reType", 0, "mes", "校验失败"));
                if (a.nameEdited) return asp(o("reType", 0, "mes", "用户名只能修改一次"));
                if (newName.length() < 2 || newName.length() > 20) return asp(o("reType", 0, "mes", "用户名长度为2-20个字符"));
                if (store.byName(newName) != null) return asp(o("reType", 0, "mes", "该用户名已被使用"));
                a.name = newName;
                a.nameEdited = true;
                return asp(o("reType", 1, "mes", "用户名修改成功", "userName", newName));
            }
            case "bind": {
                String mode = r.f("open_mod"), openid = r.f("openid");
                if (!checked(r, a.id + pw) || openid.isEmpty()) return asp(o("reType", 0, "mes", "校验失败"));
                Store.Account other = store.byOpenid(mode, openid);
                if (other != null && other != a) return asp(o("reType", 0, "mes", "该第三方账号已绑定其他用户"));
                a.openids.put(mode, openid);
                return asp(o("reType", 1, "mes", "绑定成功"));
            }
            case "rebind":
                if (!checked(r, a.id + pw)) return asp(o("reType", 0, "mes", "校验失败"));
                if (a.openids.remove(r.f("open_mod")) == null) return asp(o("reType", 0, "mes", "尚未绑定"));
                return asp(o("reType", 1, "mes", "解除绑定成功"));
            default:
                return asp(o("reType", 0, "mes", "不支持的操作: " + mod));
        }
    }

    /** EmailList without a code: may this address receive codes (a known mail service, not used by another account)? */
    private static Object emailUsable(String mail, Store.Account self) {
        String domain = mail.contains("@") ? mail.substring(mail.indexOf('@') + 1).toLowerCase() : "";
        if (!store.array("emailDomains").contains(domain)) {
            return asp(o("reType", 0, "mes", "暂不支持该邮箱，请使用常用邮箱", "about_url", store.server.url("/zt_html5/about_mail.html")));
        }
        Store.Account other = store.byMail(mail);
        if (other != null && other != self) return asp(o("reType", 0, "mes", "该邮箱已绑定其他账号", "about_url", ""));
        return asp(o("reType", 1, "mes", ""));
    }

    // ---- verification codes ---------------------------------------------------------------------------------------

    private static Object phoneKey(StubServer.Req r) {
        String code = store.digits(4);
        store.phoneKeys.add(code);
        if (store.phoneKeys.size() > 50) store.phoneKeys.remove(0);
        return o("code", code, "tran", r.f("tran"));
    }

    /** An SMS request's check = md5(phone + version + key), key = the Chinese first digit + a getphonecode.asp token. */
    private static boolean phoneChecked(String phone, String ver, String check) {
        for (String k : store.phoneKeys) if (check.equalsIgnoreCase(md5(phone + ver + firstDigitToChinese(k) + k))) return true;
        return false;
    }

    private static Object verifyCode(StubServer.Req r) {
        String scene = r.last(), ver = r.f("ver"), check = r.f("check");
        boolean sms = scene.toLowerCase().contains("sms");
        String target = sms ? r.f("phone") : r.f("mail");
        if (scene.startsWith("DeleteAccountBy")) {
            if (match(check, target + ver + "<CHECK_SALT>") < 0) return fail("校验失败");
            Store.Account a = sms ? store.byPhone(target) : store.byMail(target);
            if (a == null) return fail("账号不存在");
            if (!store.takeCode(target, r.f("code"))) return fail("验证码错误或已过期");
            store.accounts.remove(a.id);
            return o("success", true, "msg", "账号已注销");
        }
        boolean checkOk = sms ? phoneChecked(target, ver, check) : match(check, target + ver + "<CHECK_SALT>") >= 0;
        if (!checkOk) return fail("校验失败，请重新获取");
        if (sms && !target.matches("1\\d{10}")) return fail("手机号码格式不正确");
        if (!sms && !target.contains("@")) return fail("邮箱格式不正确");
        Store.Account owner = sms ? store.byPhone(target) : store.byMail(target);
        Store.Account me = store.user(r.f("uid"));
        switch (scene) {
            case "SendSmsCodeForRegister":
                if (owner != null) return fail("该手机号已注册");
                break;
            case "sendSmsCodeForBundle":
            case "sendEmailCodeForBundleNew":
                if (owner != null && owner != me) return fail(sms ? "该手机号已绑定其他账号" : "该邮箱已绑定其他账号");
                break;
            case "sendSmsCodeForGetPwd":
            case "sendEmailCodeForGetPwd":
            case "SendSmsCodeForAccountDelete":
            case "SendEmailCodeForAccountDelete":
            case "sendEmailCodeForUnBundle":
                if (owner == null) return fail(sms ? "该手机号未注册" : "该邮箱未绑定账号");
                break;
            default:
                return fail("未知的验证码类型");
        }
        String[] last = store.codes.get(target);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60 * 1000) return fail("发送过于频繁，请稍后再试");
        String code = store.digits(6);
        store.codes.put(target, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // The code is only written to standard error, although the reply says it was sent. A real
        // code service delivers it by SMS or mail.
        System.err.println((sms ? "SMS to " : "Mail to ") + target + ": code " + code);
        return o("success", true, "msg", "验证码已发送", "interval", 60);
    }

    // ---- one-key, QR and WeChat sign-in ---------------------------------------------------------------------------

    private static Object oneKeyLogin(StubServer.Req r) {
        String token = r.f("SdkToken"), ver = r.f("AppVer", "app_Ver");
        if (token.isEmpty()) return fail("一键登录令牌无效");
        if (match(r.f("Sign"), token + ver + "YOUR_ONE_KEY_SIGN_SALT", token + ver + "SIGN_SALT_PLACEHOLDER", token + ver) < 0) {
            return fail("签名验证失败");
        }
        Store.Account a = store.byPhone(ONE_KEY_PHONE);
        boolean created = a == null;
        if (created) {
            a = store.newAccount("zx" + ONE_KEY_PHONE.substring(7) + store.digits(3), md5(store.token()));
            a.phone = ONE_KEY_PHONE;
        }
        a.tpw = store.token();
        return ok("userInfo", o("UserId", a.id, "UserName", a.name, "UserAvatar", store.server.url(a.head), "UserPhone", a.phone,
                "UserEmail", a.email, "UserType", "普通会员", "UserVnum", String.valueOf(a.vcoin), "UserQQ", a.openids.containsKey("1"),
                "UserWB", a.openids.containsKey("3"), "UserWX", a.openids.containsKey("2"), "UserPW", a.pw.toUpperCase(),
                "AppTPW", a.tpw, "IsNewUser", created));
    }

    /** The web page's side of QR sign-in: a new token and the text its QR code carries. */
    private static Object scanNewToken(StubServer.Req r) {
        String token = store.token();
        store.scanTokens.put(token, "new");
        return o("loginToken", token, "qrText", store.server.base() + "/login/scan?loginToken=" + token);
    }

    private static Object scanStep1(StubServer.Req r) {
        String token = r.f("LoginToken"), name = r.f("Uid");
        if (match(r.f("Sign"), token + name + "SIGN_SALT_PLACEHOLDER") < 0) return fail("签名验证失败");
        if (!"new".equals(store.scanTokens.get(token))) return fail("二维码已失效，请刷新网页后重新扫描");
        if (store.byName(name) == null) return fail("用户不存在");
        store.scanTokens.put(token, "scanned");
        return ok("msg", "扫描成功");
    }

    private static Object scanStep2(StubServer.Req r) {
        String token = r.f("LoginToken"), name = r.f("Uid");
        String state = store.scanTokens.get(token);
        if (state == null) return fail("二维码已失效");
        if ("true".equalsIgnoreCase(r.f("IsCancel"))) {
            store.scanTokens.put(token, "cancelled");
            return ok("msg", "已取消登录");
        }
        if (match(r.f("Sign"), token + name + "SCAN_LOGIN_SIGN_SALT") < 0) return fail("签名验证失败");
        Store.Account a = store.byName(name);
        if (!"scanned".equals(state) || a == null || !a.pw.equalsIgnoreCase(r.f("Pwd"))) return fail("登录确认失败");
        store.scanTokens.put(token, "confirmed:" + a.id);
        return ok("msg", "网页登录成功");
    }

    /**
     * Any non-empty code yields a token here, without reading the appid or secret and without
     * using up the code, and every caller gets the same openid and unionid. WeChat's access_token
     * service instead checks the app's credentials, accepts each code only once, and returns the
     * signed-in user's own openid.
     */
    private static Object wechatToken(StubServer.Req r) {
        if (r.f("code").isEmpty()) return o("errcode", 40029, "errmsg", "invalid code");
        return o("access_token", "wx-at-" + md5(r.f("code")), "expires_in", 7200, "refresh_token", "wx-rt-" + md5(r.f("code") + "r"),
                "openid", "wx-openid-standin", "scope", "snsapi_userinfo", "unionid", WECHAT_UNIONID);
    }

    // ---- webapi account calls -------------------------------------------------------------------------------------

    private static Object userInfo(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        return ok("user", o("UserId", a.id, "UserName", a.name, "UserAvatar", store.server.url(a.head), "Points", a.points,
                "VNum", a.vcoin, "MedalWearing", a.medal, "Medals", medals(a), "UserPhone", a.phone, "UserEmail", a.email));
    }

    private static Object nameEditChance(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        return a == null ? fail("用户不存在") : ok("IsEditName", a.nameEdited);
    }

    private static Object avatars(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        JSONArray list = new JSONArray();
        for (Object x : store.array("avatars")) {
            JSONObject av = (JSONObject) x;
            list.add(o("AvatarId", av.getString("AvatarId"), "Url", store.server.url(av.getString("Url"))));
        }
        return ok("CurrentUserAvatar", a.avatarId, "AvatarList", list);
    }

    private static Object setAvatar(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        for (Object x : store.array("avatars")) {
            JSONObject av = (JSONObject) x;
            if (av.getString("AvatarId").equals(r.f("AvatarId"))) {
                a.avatarId = av.getString("AvatarId");
                a.head = av.getString("Url");
                return ok("msg", "头像设置成功", "Url", store.server.url(a.head));
            }
        }
        return fail("头像不存在");
    }

    private static Object isExpert(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("用户不存在");
        if (a.expert.equals("approved")) return ok("msg", "已是讲师", "expert", o("Eid", a.eid, "Username", a.name));
        if (a.expert.equals("pending")) return fail("讲师申请审核中");
        return fail("尚未提交讲师申请");
    }

    private static Object applyExpert(StubServer.Req r) {
        Store.Account a = store.user(r.f("Uid"));
        if (a == null) return fail("请先登录");
        if (!a.expert.isEmpty()) return ok("expert", o("msg", "您的讲师申请正在审核中，请耐心等待"));
        if (r.f("Realname").isEmpty() || r.f("Tel").isEmpty() || r.f("Course").isEmpty()) return fail("请完整填写申请信息");
        a.expert = "pending";
        return ok("msg", "申请已提交", "expert", o("Realname", r.f("Realname"), "Status", "待审核"));
    }
}
