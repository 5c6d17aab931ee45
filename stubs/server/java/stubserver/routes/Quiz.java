/*
 * Serves quiz lists, details, betting, withdrawal and private-quiz creation from the store,
 * booking every coin change on Mall's balance row and in the transactions collection. Each
 * response passes the quiz through view, which copies it, swaps banker_id for the banker's brief,
 * attaches each option's bets and whether the asking user bet, and adds a computed lottery_result
 * once the status is POST_LOTTERY and a key option is set. Listings keep the quizzes named by
 * repeated or comma-separated status parameters, or all but CANCELLED ones when none is given.
 * Creation checks a limit of five quizzes per banker per day, exactly two chosen options, a stake
 * of 10, 50 or 100, a six-character passcode when locked, and an end time before the event's. It
 * then stores the quiz and places the banker's own bet through the same bet path that users take.
 * A private quiz turns PRE_LOTTERY once every option is taken, and withdrawal is refused in that
 * case.
 */
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Store;
import stubserver.StubServer;

import static stubserver.routes.Json.bool;
import static stubserver.routes.Json.newestFirst;
import static stubserver.routes.Json.now;
import static stubserver.routes.Json.opt;
import static stubserver.routes.Json.parse;
import static stubserver.routes.Json.past;

/**
 * Routes of the app API: quizzes. Collections: quizzes (snake keys as entity.quiz.Quiz, plus
 * banker_id, match_id, created_time; question {id, stem, keyOptionId, options [{id, description}]}),
 * bets {quiz_id, user_id, chosen_option_id, coins_amount, betting_time}, quiz_events {name,
 * startTime, endTime, enabled, match_id, questionPrototypes}, quiz_settings {creation_enabled}.
 * Bets and own stakes debit balances.coins (Mall's), withdrawing refunds them. Answers add each
 * option's bettors, the asking user's bets, the banker and, once settled, the lottery result.
 */
public class Quiz implements StubServer.Routes {
    private static final String V = StubServer.API;
    static final int CREATE_LIMIT = 5;

    @Override
    public void register(StubServer s) {
        final Store st = s.store();
        s.route("GET " + V + "/quizzes", q -> {
            List<JsonObject> out = new ArrayList<>();
            Set<String> statuses = statuses(q);
            java.util.Map<String, String> match = new java.util.HashMap<>(q.query);
            match.remove("status");
            List<JsonObject> all = StubServer.filter(st.all("quizzes"), match);
            all.sort(Comparator.comparing((JsonObject o) -> o.get("event_id").getAsInt())
                    .thenComparing(o -> !"PUBLIC".equals(opt(o, "type")))
                    .thenComparing(o -> -o.get("id").getAsLong()));
            for (JsonObject o : all) if (shown(o, statuses)) out.add(view(st, o, q.query("user_id")));
            q.page(out);
        });
        s.route("GET " + V + "/quizzes/status", q -> q.ok(new com.google.gson.JsonPrimitive(
                bool(st.collection("quiz_settings").get(0), "creation_enabled"))));
        s.route("GET " + V + "/quizzes/{id}", q -> {
            JsonObject o = st.get("quizzes", q.path("id"));
            if (o == null) q.error(404, "竞猜不存在"); else q.ok(view(st, o, q.query("user_id")));
        });
        s.route("POST " + V + "/quizzes/{id}/bets", q -> {
            JsonObject o = st.get("quizzes", q.path("id")), b = q.json();
            String uid = b.has("bettor") ? opt(b.getAsJsonObject("bettor"), "user_id") : null;
            String err = o == null ? "竞猜不存在" : uid == null || uid.isEmpty() ? "请先登录" : bet(st, o, uid,
                    opt(b, "chosenOptionId"), b.has("coinsAmount") ? b.get("coinsAmount").getAsInt() : 0);
            if (err != null) { q.error(400, err); return; }
            JsonObject quiz = st.get("quizzes", q.path("id"));
            if ("PRIVATE".equals(opt(quiz, "type")) && untaken(st, quiz) == 0) quiz.addProperty("status", "PRE_LOTTERY");
            q.ok(null);
        });
        s.route("DELETE " + V + "/quizzes/{id}", q -> {
            JsonObject o = st.get("quizzes", q.path("id"));
            if (o == null || !"IN_PROGRESS".equals(opt(o, "status")) || untaken(st, o) == 0) {
                q.error(400, "已有人应战，不能撤回");
                return;
            }
            o.addProperty("status", "CANCELLED");
            for (JsonObject b : st.find("bets", "quiz_id", o.get("id").getAsString())) {
                String uid = b.get("user_id").getAsString();
                move(st, uid, b.get("coins_amount").getAsInt(), "DEPOSIT", "撤回竞猜退还");
                st.delete("bets", b.get("id").getAsString());
            }
            q.ok(null);
        });
        s.route("GET " + V + "/quiz-events/enabled", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : st.all("quiz_events")) if (bool(e, "enabled")) out.add(e);
            q.page(out);
        });
        s.route("POST " + V + "/quiz-events/{id}/quizzes", q -> create(st, q));
        s.route("GET " + V + "/users/{uid}/quizzes", q -> {
            String uid = q.path("uid");
            String banker = q.param("is_banker");
            boolean bankerOnly = "1".equals(banker) || "true".equals(banker);
            Set<String> statuses = statuses(q);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : newestFirst(st.all("quizzes"))) {
                boolean mine = uid.equals(opt(o, "banker_id"));
                if (!mine && !bankerOnly) for (JsonObject b : st.find("bets", "quiz_id", o.get("id").getAsString()))
                    mine |= uid.equals(b.get("user_id").getAsString());
                if (mine && shown(o, statuses)) out.add(view(st, o, uid));
            }
            q.page(out);
        });
        s.route("GET " + V + "/users/search", q -> {
            String sq = q.query("sq") == null ? "" : q.query("sq").toLowerCase();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : st.all("users")) {
                String nick = opt(u, "nickname");
                if (nick == null || sq.isEmpty() || !nick.toLowerCase().contains(sq)) continue;
                JsonObject r = new JsonObject();
                r.addProperty("userId", u.get("id").getAsString());
                r.addProperty("nickname", nick);
                out.add(r);
            }
            q.page(out);
        });
    }

    /** Statuses asked for: repeated "status" params and comma lists, from the query or a form body. */
    private static Set<String> statuses(StubServer.Req q) {
        Set<String> out = new HashSet<>();
        List<String> raw = new ArrayList<>();
        String query = q.exchange.getRequestURI().getRawQuery();
        if (query != null) raw.add(query);
        String ct = q.header("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) raw.add(q.body());
        for (String r : raw)
            for (String kv : r.split("&"))
                if (kv.startsWith("status="))
                    for (String v : java.net.URLDecoder.decode(kv.substring(7), java.nio.charset.StandardCharsets.UTF_8).split(","))
                        if (!v.trim().isEmpty()) out.add(v.trim());
        return out;
    }

    /** Withdrawn quizzes only when asked for by status. */
    private static boolean shown(JsonObject o, Set<String> statuses) {
        String s = opt(o, "status");
        return statuses.isEmpty() ? !"CANCELLED".equals(s) : statuses.contains(s);
    }

    /** Places a bet; the refusal text, or null when placed. */
    private static String bet(Store st, JsonObject quiz, String uid, String optionId, int amount) {
        String qid = quiz.get("id").getAsString();
        if (!"IN_PROGRESS".equals(opt(quiz, "status")) || past(opt(quiz, "end_time"))) return "竞猜已截止";
        if (!option(quiz, optionId)) return "选项不存在";
        for (JsonObject b : st.find("bets", "quiz_id", qid)) {
            if (uid.equals(b.get("user_id").getAsString())) return "已下注";
            if ("PRIVATE".equals(opt(quiz, "type")) && optionId.equals(b.get("chosen_option_id").getAsString())) return "该选项已有人投注";
        }
        if (amount != quiz.get("preset_quota").getAsInt()) return "投注数额不符";
        if (Mall.coins(st, uid) < amount) return "乐高币余额不足";
        move(st, uid, -amount, "WITHDRAWAL", "竞猜投注");
        JsonObject b = new JsonObject();
        b.addProperty("quiz_id", quiz.get("id").getAsLong());
        b.addProperty("user_id", uid);
        b.addProperty("chosen_option_id", optionId);
        b.addProperty("coins_amount", amount);
        b.addProperty("betting_time", now());
        st.create("bets", b);
        return null;
    }

    /** Adds delta to the user's coins and records the transaction. */
    private static void move(Store st, String uid, int delta, String type, String remarks) {
        int coins = Mall.coins(st, uid) + delta;   // makes the balance row first when there is none
        st.get("balances", uid).addProperty("coins", coins);
        JsonObject t = new JsonObject();
        t.addProperty("userId", uid);
        t.addProperty("type", type);
        t.addProperty("coins_amount", Math.abs(delta));
        t.addProperty("remarks", remarks);
        t.addProperty("createdTime", now());
        st.create("transactions", t);
    }

    /** POST of a private quiz on an event: the rules, then the quiz and the banker's own bet. */
    private static void create(Store st, StubServer.Req q) throws ParseException {
        JsonObject event = st.get("quiz_events", q.path("id")), b = q.json();
        String uid = b.has("banker") ? opt(b.getAsJsonObject("banker"), "user_id") : null;
        if (event == null || !bool(event, "enabled")) { q.error(400, "赛事不可用"); return; }
        if (uid == null || uid.isEmpty()) { q.error(400, "请先登录"); return; }
        String today = now().substring(0, 10);
        int made = 0;
        for (JsonObject o : st.find("quizzes", "banker_id", uid)) if (opt(o, "created_time") != null && opt(o, "created_time").startsWith(today)) made++;
        if (made >= CREATE_LIMIT) {
            JsonObject e = new JsonObject();
            e.addProperty("code", 2);
            JsonArray m = new JsonArray();
            m.add("创建次数超过五次");
            e.add("messages", m);
            q.send(200, e);
            return;
        }
        JsonObject proto = null;
        for (JsonElement e : event.getAsJsonArray("questionPrototypes"))
            if (e.getAsJsonObject().get("id").getAsString().equals(opt(b, "question_id"))) proto = e.getAsJsonObject();
        List<String> ids = new ArrayList<>();
        if (b.has("candidate_option_ids")) for (JsonElement e : b.getAsJsonArray("candidate_option_ids")) ids.add(e.getAsString());
        JsonArray options = new JsonArray();
        if (proto != null) for (JsonElement e : proto.getAsJsonArray("options"))
            if (ids.contains(e.getAsJsonObject().get("id").getAsString())) options.add(e);
        if (proto == null || ids.size() != 2 || options.size() != 2) { q.error(400, "须选择两个选项"); return; }
        int stake = b.has("preset_quota") ? b.get("preset_quota").getAsInt() : 0;
        if (!Arrays.asList(10, 50, 100).contains(stake)) { q.error(400, "投注数额须为10、50或100"); return; }
        boolean locked = b.has("passcode_required") && b.get("passcode_required").getAsBoolean();
        String passcode = opt(b, "passcode");
        if (locked && (passcode == null || passcode.length() != 6)) { q.error(400, "密码须为六位"); return; }
        String end = opt(b, "end_time");
        if (end == null || past(end) || parse(end) > parse(opt(event, "endTime"))) { q.error(400, "截止时间须早于赛事结束时间"); return; }
        JsonArray bets = b.getAsJsonArray("bets");
        String own = bets == null || bets.size() == 0 ? null : opt(bets.get(0).getAsJsonObject(), "chosenOptionId");
        if (own == null || !ids.contains(own)) { q.error(400, "请选择自己的选项"); return; }
        if (Mall.coins(st, uid) < stake) { q.error(400, "乐高币余额不足"); return; }

        JsonObject quiz = new JsonObject();
        quiz.addProperty("status", "IN_PROGRESS");
        quiz.addProperty("type", "PRIVATE");
        quiz.addProperty("betting_mode", "PRESET_QUOTA");
        quiz.add("event_id", event.get("id"));
        quiz.add("event_name", event.get("name"));
        if (event.has("match_id")) quiz.add("match_id", event.get("match_id"));
        quiz.addProperty("title", "小桌擂台");
        quiz.addProperty("preset_quota", stake);
        quiz.addProperty("coins_amount", stake);
        quiz.addProperty("maximum_limits_of_participants", 2);
        quiz.addProperty("passcode_required", locked);
        quiz.addProperty("passcode", locked ? passcode : "");
        quiz.addProperty("start_time", now());
        quiz.addProperty("end_time", end);
        quiz.addProperty("banker_id", uid);
        quiz.addProperty("created_time", now());
        quiz.add("question_id", proto.get("id"));
        JsonObject question = new JsonObject();
        question.add("id", proto.get("id"));
        question.add("stem", proto.get("stem"));
        question.add("options", options);
        quiz.add("question", question);
        st.create("quizzes", quiz);
        bet(st, quiz, uid, own, stake);
        q.ok(view(st, quiz, uid));
    }

    /** Options nobody has bet on. */
    private static int untaken(Store st, JsonObject quiz) {
        Set<String> taken = new HashSet<>();
        for (JsonObject b : st.find("bets", "quiz_id", quiz.get("id").getAsString())) taken.add(b.get("chosen_option_id").getAsString());
        int n = 0;
        for (JsonElement e : quiz.getAsJsonObject("question").getAsJsonArray("options"))
            if (!taken.contains(e.getAsJsonObject().get("id").getAsString())) n++;
        return n;
    }

    private static boolean option(JsonObject quiz, String optionId) {
        for (JsonElement e : quiz.getAsJsonObject("question").getAsJsonArray("options"))
            if (e.getAsJsonObject().get("id").getAsString().equals(optionId)) return true;
        return false;
    }

    /** The quiz as the app reads it, seen by user uid (may be null). */
    private static JsonObject view(Store st, JsonObject quiz, String uid) {
        JsonObject v = quiz.deepCopy();
        v.remove("banker_id");
        if (quiz.has("banker_id")) v.add("banker", Users.brief(st, opt(quiz, "banker_id")));
        List<JsonObject> bets = newestFirst(st.find("bets", "quiz_id", quiz.get("id").getAsString()));
        String key = opt(quiz.getAsJsonObject("question"), "keyOptionId");
        boolean mine = false;
        int winners = 0, losers = 0, won = 0, lost = 0;
        for (JsonElement e : v.getAsJsonObject("question").getAsJsonArray("options")) {
            JsonObject option = e.getAsJsonObject();
            String oid = option.get("id").getAsString();
            JsonArray involved = new JsonArray();
            boolean me = false;
            for (JsonObject b : bets) {
                if (!oid.equals(b.get("chosen_option_id").getAsString())) continue;
                String bettor = b.get("user_id").getAsString();
                me |= bettor.equals(uid);
                int coins = b.get("coins_amount").getAsInt();
                if (oid.equals(key)) { winners++; won += coins; } else { losers++; lost += coins; }
                JsonObject bv = new JsonObject();
                bv.add("bettor", Users.brief(st, bettor));
                bv.addProperty("coinsAmount", coins);
                bv.add("bettingTime", b.get("betting_time"));
                bv.addProperty("chosenOptionId", oid);
                bv.addProperty("quizId", quiz.get("id").getAsString());
                involved.add(bv);
            }
            option.addProperty("aggregatedBettorsCount", involved.size());
            option.add("involvedBets", involved);
            option.addProperty("loginUserIsBet", me);
            mine |= me;
        }
        v.addProperty("login_user_is_bet", mine);
        if ("POST_LOTTERY".equals(opt(quiz, "status")) && key != null) {
            JsonObject r = new JsonObject();
            r.add("quiz_id", quiz.get("id"));
            r.addProperty("total_input_coins", won + lost);
            r.addProperty("winner_input_coins", won);
            r.addProperty("loser_input_coins", lost);
            r.addProperty("winner_actual_earnings", lost);
            r.addProperty("winners_count", winners);
            r.addProperty("losers_count", losers);
            r.addProperty("lottery_confirmed", true);
            v.add("lottery_result", r);
        }
        return v;
    }
}
