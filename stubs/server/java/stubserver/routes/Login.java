/*
 * Serves every sign-in route from shared Store collections, so the routes depend on call order. A
 * code from the send-code routes must exist before register, SMS login or password reset can spend
 * it. The tk that signIn returns is what owner resolves for profile update, avatar upload and
 * password change. Password login tries the name as mobile, then email, then username, and counts
 * misses per name. Once three misses are recorded, each attempt also needs a captcha, and the
 * captcha record is consumed by every check. Passwords are compared as unsalted SHA-256 hex, and
 * avatar bytes live only in this instance's map, not in the store.
 */
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Multipart;
import stubserver.Store;
import stubserver.StubServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * The sign-in service of com.letv.loginsdk (LoginSdkApi, under "/sso"): password login (a captcha after
 * three failures), SMS codes (kept in the store and printed, as no SMS is sent), register, SMS quick
 * login, token check, profile read and update, avatar upload, country/area lists, server time and the
 * password web pages. Answers are flat: {"status":1|0,"errorCode":n,"message":..., fields...}.
 * Collections: accounts {username,mobile,email,passwordSha256,nickname,gender,birthday,address,picture,frozen}
 * (seeded by data/accounts.json; uid = id), sso_sessions {tk,uid}, sso_codes {to,code,type},
 * sso_captchas {captchaId,code}, sso_failures {account,count}.
 */
public final class Login implements StubServer.Routes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, byte[]> avatars = new HashMap<>();

    @Override public void register(final StubServer s) {
        final Store st = s.store();
        s.route("GET /sso/domain", q -> {
            String area = q.query("area") == null ? "CN" : q.query("area");
            JsonObject r = ok();
            r.addProperty("countrySsoUrl", "http://" + q.header("Host"));
            r.addProperty("countryID", area);
            r.addProperty("countryCode", "CN".equals(area) ? "0086" : "HK".equals(area) ? "00852" : "001");
            r.addProperty("countryImage", "");
            send(q, r);
        });
        s.route("GET /sso/time", q -> {
            JsonObject r = ok();
            r.addProperty("stime", System.currentTimeMillis() / 1000);
            send(q, r);
        });
        s.route("GET /sso/countries", q -> {
            JsonObject r = ok();
            JsonArray list = new JsonArray();
            String[][] rows = {{"0086", "中国大陆"}, {"00852", "中国香港"}, {"001", "美国"}};
            for (String[] c : rows) {
                JsonObject o = new JsonObject();
                o.addProperty("countryAreaId", c[0]);
                o.addProperty("countryAreaName", c[1]);
                o.addProperty("countryAreaImage", "");
                list.add(o);
            }
            r.add("list", list);
            send(q, r);
        });
        s.route("GET /sso/areas", q -> {
            JsonObject r = ok();
            JsonArray provinces = new JsonArray();
            String[][] rows = {{"北京", "北京"}, {"上海", "上海"}, {"广东", "广州", "深圳", "珠海"}, {"浙江", "杭州", "宁波"}};
            for (String[] p : rows) {
                JsonObject o = new JsonObject();
                o.addProperty("name", p[0]);
                JsonArray cities = new JsonArray();
                for (int i = 1; i < p.length; i++) cities.add(p[i]);
                o.add("cities", cities);
                provinces.add(o);
            }
            r.add("provinces", provinces);
            send(q, r);
        });
        s.route("GET /sso/agreement", q -> {
            JsonObject r = ok();
            r.addProperty("url", "http://" + q.header("Host") + "/sso/agreement.html");
            send(q, r);
        });
        s.route("GET /sso/captcha", q -> {
            JsonObject r = ok();
            r.addProperty("url", "http://" + q.header("Host") + "/sso/captcha/image");
            send(q, r);
        });
        s.route("GET /sso/captcha/image", q -> {
            String code = digits(4);
            JsonObject c = new JsonObject();
            c.addProperty("captchaId", token());
            c.addProperty("code", code);
            st.create("sso_captchas", c);
            BufferedImage img = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 96, 40);
            g.setColor(Color.BLUE);
            g.drawString(code, 30, 26);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            q.exchange.getResponseHeaders().add("Set-Cookie", "captchaId=" + c.get("captchaId").getAsString() + "; Path=/");
            q.send(200, "image/png", png.toByteArray());
        });
        s.route("GET /sso/sendcode", q -> sendCode(st, q, q.query("mobile"), "mobile", q.query("type")));
        s.route("GET /sso/sendemailcode", q -> sendCode(st, q, q.query("email"), "email", "reg"));
        s.route("GET /sso/checkmobile", q -> send(q, account(st, "mobile", q.query("mobile")) == null ? ok() : fail(1011, "该手机号已注册")));
        s.route("GET /sso/checkemail", q -> send(q, account(st, "email", q.query("email")) == null ? ok() : fail(1011, "该邮箱已注册")));
        s.route("POST /sso/login", q -> {
            String name = q.param("loginname");
            JsonObject a = account(st, "mobile", name);
            if (a == null) a = account(st, "email", name);
            if (a == null) a = account(st, "username", name);
            String key = name == null ? "" : name;
            JsonObject failures = st.first("sso_failures", "account", key);
            if (failures != null && failures.get("count").getAsInt() >= 3 && !captchaOk(st, q)) {
                send(q, fail(1035, "请输入正确的验证码"));
                return;
            }
            if (a == null || !a.has("passwordSha256") || !sha256(q.param("password")).equals(a.get("passwordSha256").getAsString())) {
                if (failures == null) {
                    failures = new JsonObject();
                    failures.addProperty("account", key);
                    failures.addProperty("count", 0);
                    failures = st.create("sso_failures", failures);
                }
                failures.addProperty("count", failures.get("count").getAsInt() + 1);
                send(q, fail(1002, "用户名或密码错误"));
                return;
            }
            if (failures != null) st.delete("sso_failures", failures.get("id").getAsString());
            signIn(st, q, a);
        });
        s.route("POST /sso/checktk", q -> {
            JsonObject session = st.first("sso_sessions", "tk", q.param("tk"));
            if (session == null) {
                send(q, fail(1014, "登录已失效，请重新登录"));
                return;
            }
            JsonObject r = ok();
            r.addProperty("uid", session.get("uid").getAsString());
            send(q, r);
        });
        s.route("POST /sso/register", q -> {
            String mobile = q.param("mobile"), password = q.param("password");
            if (account(st, "mobile", mobile) != null) {
                send(q, fail(1011, "该手机号已注册"));
            } else if (password == null || password.length() < 6 || password.length() > 16) {
                send(q, fail(1006, "密码为6-16位字符"));
            } else if (!useCode(st, mobile, "reg", q.param("code")) && !useCode(st, mobile, "shortloginreg", q.param("code"))) {
                // The code page resends with type shortloginreg, so either kind registers.
                send(q, fail(1022, "验证码错误"));
            } else {
                JsonObject a = newAccount(st, mobile);
                a.addProperty("passwordSha256", sha256(password));
                JsonObject r = ok();
                r.addProperty("uid", a.get("id").getAsString());
                send(q, r);
            }
        });
        s.route("POST /sso/smslogin", q -> {
            String mobile = q.param("mobile");
            if (!useCode(st, mobile, "shortloginreg", q.param("code"))) {
                send(q, fail(1022, "验证码错误"));
                return;
            }
            JsonObject a = account(st, "mobile", mobile);
            signIn(st, q, a == null ? newAccount(st, mobile) : a);
        });
        s.route("GET /sso/user", q -> {
            JsonObject a = st.get("accounts", q.query("uid"));
            if (a == null) send(q, fail(1001, "用户不存在")); else send(q, profile(a, ok()));
        });
        s.route("GET /sso/user/update", q -> {
            JsonObject a = owner(st, q.query("tk"));
            if (a == null || !a.get("id").getAsString().equals(q.query("uid"))) {
                send(q, fail(1014, "登录已失效，请重新登录"));
                return;
            }
            if (q.query("gender") != null) a.addProperty("gender", Integer.parseInt(q.query("gender")));
            if (q.query("birthday") != null) a.addProperty("birthday", q.query("birthday"));
            if (q.query("province") != null) a.addProperty("address", (q.query("province") + " " + (q.query("city") == null ? "" : q.query("city"))).trim());
            if (q.query("nickname") != null) {
                String nick = q.query("nickname").trim();
                if (nick.isEmpty() || nick.length() > 20) { send(q, fail(1040, "昵称为1-20个字符")); return; }
                a.addProperty("nickname", nick);
            }
            send(q, ok());
        });
        s.route("POST /sso/user/head", q -> {
            JsonObject a = owner(st, q.query("tk"));
            List<Multipart.FilePart> parts = q.multipart().files;
            byte[] image = parts.isEmpty() ? null : parts.get(0).bytes;
            if (a == null) { send(q, fail(1014, "登录已失效，请重新登录")); return; }
            if (image == null || image.length == 0) { send(q, fail(1060, "没有图片")); return; }
            String uid = a.get("id").getAsString();
            avatars.put(uid, image);
            String url = "http://" + q.header("Host") + "/sso/avatar/" + uid + "?v=" + System.currentTimeMillis();
            a.addProperty("picture", url);
            JsonObject r = ok();
            r.addProperty("picture", url);
            send(q, r);
        });
        s.route("GET /sso/avatar/{uid}", q -> {
            byte[] image = avatars.get(q.path("uid"));
            if (image == null) q.error(404, "no avatar"); else q.send(200, "image/jpeg", image);
        });
        s.route("GET /sso/oauth/{rest*}", q -> send(q, fail(1099, "暂不支持第三方登录")));
        s.route("GET /sso/findpwd", q -> html(q, "找回密码", "<form action='/sso/sendcode'><input type='hidden' name='type' value='findpwd'>"
                + "手机号<input name='mobile'><input type='submit' value='获取验证码'></form><form method='post'>手机号<input name='mobile'><br>"
                + "验证码<input name='code'><br>新密码<input name='password' type='password'><br><input type='submit' value='重置密码'></form>"));
        s.route("POST /sso/findpwd", q -> {
            JsonObject a = account(st, "mobile", q.param("mobile"));
            String password = q.param("password");
            if (a == null || !useCode(st, q.param("mobile"), "findpwd", q.param("code"))) html(q, "找回密码", "验证码错误");
            else if (password == null || password.length() < 6 || password.length() > 16) html(q, "找回密码", "密码为6-16位字符");
            else { a.addProperty("passwordSha256", sha256(password)); html(q, "找回密码", "密码已重置，请返回登录"); }
        });
        s.route("GET /sso/modifypwd", q -> html(q, "修改密码", "<form method='post'><input type='hidden' name='tk' value='"
                + escape(q.query("tk")) + "'>原密码<input name='old' type='password'><br>新密码<input name='password' type='password'><br>"
                + "<input type='submit' value='修改密码'></form>"));
        s.route("POST /sso/modifypwd", q -> {
            JsonObject a = owner(st, q.param("tk"));
            String password = q.param("password");
            if (a == null || !a.has("passwordSha256") || !sha256(q.param("old")).equals(a.get("passwordSha256").getAsString())) html(q, "修改密码", "原密码错误");
            else if (password == null || password.length() < 6 || password.length() > 16) html(q, "修改密码", "密码为6-16位字符");
            else { a.addProperty("passwordSha256", sha256(password)); html(q, "修改密码", "密码已修改"); }
        });
    }

    private static void sendCode(Store st, StubServer.Req q, String to, String field, String type) {
        if (to == null || ("mobile".equals(field) ? !to.matches("\\d{6,15}") : !to.contains("@"))) {
            send(q, fail(1010, "mobile".equals(field) ? "手机号格式错误" : "邮箱格式错误"));
            return;
        }
        if ("reg".equals(type) && account(st, field, to) != null) {
            send(q, fail(1011, "该帐号已注册"));
            return;
        }
        if ("findpwd".equals(type) && account(st, field, to) == null) {
            send(q, fail(1001, "用户不存在"));
            return;
        }
        for (JsonObject old : st.find("sso_codes", "to", to)) st.delete("sso_codes", old.get("id").getAsString());
        JsonObject c = new JsonObject();
        c.addProperty("to", to);
        c.addProperty("code", digits(6));
        c.addProperty("type", type == null ? "" : type);
        st.create("sso_codes", c);
        System.out.println("[sso] code for " + to + " (" + type + "): " + c.get("code").getAsString());
        send(q, ok());
    }

    /** True (and the code spent) when code is the last one sent to `to` for type. */
    private static boolean useCode(Store st, String to, String type, String code) {
        for (JsonObject c : st.find("sso_codes", "to", to)) {
            if (c.get("type").getAsString().equals(type) && c.get("code").getAsString().equals(code)) {
                st.delete("sso_codes", c.get("id").getAsString());
                return true;
            }
        }
        return false;
    }

    private static boolean captchaOk(Store st, StubServer.Req q) {
        JsonObject c = st.first("sso_captchas", "captchaId", q.param("captchaId"));
        if (c == null) return false;
        st.delete("sso_captchas", c.get("id").getAsString());
        return c.get("code").getAsString().equalsIgnoreCase(String.valueOf(q.param("captcha")));
    }

    private static void signIn(Store st, StubServer.Req q, JsonObject a) {
        if (a.has("frozen") && a.get("frozen").getAsBoolean()) {
            send(q, fail(1003, "帐号已冻结"));
            return;
        }
        JsonObject session = new JsonObject();
        session.addProperty("tk", token());
        session.addProperty("uid", a.get("id").getAsString());
        st.create("sso_sessions", session);
        JsonObject r = profile(a, ok());
        r.addProperty("ssoTK", session.get("tk").getAsString());
        send(q, r);
    }

    private static JsonObject newAccount(Store st, String mobile) {
        JsonObject a = new JsonObject();
        a.addProperty("username", mobile);
        a.addProperty("mobile", mobile);
        a.addProperty("nickname", "球友" + mobile.substring(Math.max(0, mobile.length() - 4)));
        a.addProperty("gender", 0);
        a.addProperty("picture", "");
        a.addProperty("frozen", false);
        return st.create("accounts", a);
    }

    /** The account's public fields (never the password) added to r. */
    private static JsonObject profile(JsonObject a, JsonObject r) {
        r.addProperty("uid", a.get("id").getAsString());
        for (String k : new String[]{"username", "nickname", "mobile", "email", "gender", "birthday", "address"}) {
            if (a.has(k)) r.add(k, a.get(k));
        }
        JsonElement pic = a.get("picture");
        for (String k : new String[]{"picture", "picture200x200", "picture70x70", "picture50x50"}) {
            if (pic != null) r.add(k, pic);
        }
        return r;
    }

    /** The account signed in with token tk (a session of "sso_sessions"), or null. */
    static JsonObject owner(Store st, String tk) {
        JsonObject session = st.first("sso_sessions", "tk", tk);
        return session == null ? null : st.get("accounts", session.get("uid").getAsString());
    }

    private static JsonObject account(Store st, String field, String value) {
        return value == null || value.isEmpty() ? null : st.first("accounts", field, value);
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("errorCode", 0);
        r.addProperty("message", "");
        return r;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("errorCode", code);
        r.addProperty("message", message);
        return r;
    }

    private static void send(StubServer.Req q, JsonObject r) {
        q.send(200, r);
    }

    private static void html(StubServer.Req q, String title, String body) {
        q.send(200, "text/html; charset=utf-8", ("<html><head><meta name='viewport' content='width=device-width'><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
