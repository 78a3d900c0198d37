// Stands in for the app's backend: its data and rules (users, tokens, SMS codes, orders, ledger,
// messages, skills, real-name records, tests, feedback), seeded from seed.json and changed by requests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

public class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A refusal: answered as {"code":code,"msg":message,"data":null}. */
    public static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class District { public String code, name, letter; public boolean hot; }
    public static class Banner { public int id; public String title, image; }
    public static class Question { public int id; public String question, result; }
    public static class Skill { public int id; public String name; }

    public static class User {
        public int id;
        public String mobile, nick_name, head_url = "", client_id, joined;
        public Integer referrer;
        public Map<String, String> real = new LinkedHashMap<>();
        public String account_name = "", open_bank = "", bank_card = "";
        public Set<Integer> skills = new TreeSet<>();
        public List<String> certificates = new ArrayList<>();
        public List<String> tests = new ArrayList<>(); // dates of passed tests
    }

    public static class Order {
        public int id, orderstate;
        public Integer worker; // user id, null while open
        public String orderno, servicename, servicedesc, servicedate, orderremark, linkman, linktel, address,
                district, amount, image, checkcode, appeptdate;
        public double lat, lng;
        public List<Map<String, String>> fees = new ArrayList<>();
        public List<String> images = new ArrayList<>(), vouchers = new ArrayList<>();
    }

    /** A ledger row; recorded = false while pending (e.g. an order waiting to be paid). */
    public static class Entry {
        public int id, user;
        public Integer order;
        public String title, date;
        public double amount;
        public boolean recorded;
    }

    public static class Msg {
        public int id, user;
        public String title, content, date, icon;
        public boolean read;
    }

    public static class Feedback {
        public int user;
        public String message, date;
    }

    static final String[] REAL = {"real_name", "id_card", "education", "census", "emergency_tel",
            "card_face", "card_con", "card_whole", "is_real_name"};

    // seed data
    public String service_tel;
    public List<District> districts;
    public List<Banner> banners, trainings;
    public List<String> educations;
    public List<Skill> skills;
    public List<Question> questions;
    public Map<String, String> welcome, pages;
    public List<User> users;
    public List<Order> orders;
    public List<Entry> ledger;
    public List<Msg> messages;
    // state made by requests
    public final transient Map<String, User> tokens = new HashMap<>();
    public final transient Map<String, String> codes = new HashMap<>(); // last code sent per mobile
    final transient Map<String, String> unused = new HashMap<>();
    public final transient List<Feedback> feedback = new ArrayList<>();
    public final transient List<String> uploads = new ArrayList<>(); // stored file names
    final transient Random random = new Random();
    transient int seq = 1000;

    static Store from(JsonElement seed) {
        Store s = GSON.fromJson(seed, Store.class);
        int i = 0;
        for (Msg m : s.messages) {
            m.id = ++i;
            m.date = when(m.date);
            if (m.icon == null) m.icon = "/files/msg.png";
        }
        i = 0;
        for (Entry e : s.ledger) {
            e.id = ++i;
            e.date = when(e.date);
        }
        for (Order o : s.orders) {
            o.servicedate = when(o.servicedate);
            o.appeptdate = when(o.appeptdate);
        }
        for (User u : s.users) {
            u.joined = when(u.joined);
            fill(u.real);
        }
        return s;
    }

    /** "-1 10:30" is yesterday at 10:30, "+2" the day after tomorrow; other text stays as it is. */
    static String when(String s) {
        if (s == null || !s.matches("[+-]\\d+( .*)?")) return s;
        String[] p = s.split(" ", 2);
        return LocalDate.now().plusDays(Integer.parseInt(p[0])) + (p.length > 1 ? " " + p[1] : "");
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static void fill(Map<String, String> real) {
        for (String k : REAL) real.putIfAbsent(k, k.equals("is_real_name") ? "false" : "");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static int num(Map<String, String> q, String key, int def) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    /** Paging: page is 1-based; more = page * pagesize < total. */
    static Map<String, Object> page(List<?> all, Map<String, String> q) {
        int p = Math.max(1, num(q, "page", 1)), size = Math.max(1, num(q, "pagesize", 10));
        int from = Math.min(all.size(), (p - 1) * size), to = Math.min(all.size(), p * size);
        return map("more", p * size < all.size(), "list", new ArrayList<>(all.subList(from, to)));
    }

    // ---- read access for tests ----

    public synchronized User user(String mobile) {
        return users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    public synchronized Order order(int id) {
        return orders.stream().filter(o -> o.id == id).findFirst().orElse(null);
    }

    public synchronized List<Entry> ledger(User u) {
        return ledger.stream().filter(e -> e.user == u.id).collect(Collectors.toList());
    }

    public synchronized List<Msg> messages(User u) {
        return messages.stream().filter(m -> m.user == u.id).collect(Collectors.toList());
    }

    public synchronized double balance(User u) {
        return round(ledger(u).stream().filter(e -> e.recorded).mapToDouble(e -> e.amount).sum());
    }

    public synchronized long unread(User u) {
        return messages(u).stream().filter(m -> !m.read).count();
    }

    // ---- rules ----

    public synchronized String sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Refusal(400, "手机号格式不正确");
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(mobile, code);
        unused.put(mobile, code);
        // No SMS is sent here: the code is only printed and kept in codes and unused, where
        // lastCode and Login read it, unlike the real backend's SMS gateway.
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    /** The Login rule without the code: makes the user if new and hands a fresh token. */
    public synchronized String loginToken(String mobile) {
        User u = user(mobile);
        if (u == null) {
            u = new User();
            u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            u.mobile = mobile;
            u.nick_name = "橙鸟师傅" + mobile.substring(Math.max(0, mobile.length() - 4));
            u.joined = now();
            fill(u.real);
            users.add(u);
            message(u, welcome.get("title"), welcome.get("content"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    public synchronized void message(User u, String title, String content) {
        Msg m = new Msg();
        m.id = ++seq;
        m.user = u.id;
        m.title = title;
        m.content = content;
        m.date = now();
        m.icon = "/files/msg.png";
        messages.add(m);
    }

    synchronized void entry(User u, String title, double amount, boolean recorded, Integer order) {
        Entry e = new Entry();
        e.id = ++seq;
        e.user = u.id;
        e.title = title;
        e.amount = round(amount);
        e.recorded = recorded;
        e.order = order;
        e.date = now();
        ledger.add(e);
    }

    private Order mine(User u, String id) {
        Order o = order(Integer.parseInt(id));
        if (o == null || !Objects.equals(o.worker, u.id)) throw new Refusal(404, "订单不存在");
        return o;
    }

    private static List<Map<String, Object>> items(List<Entry> l) {
        return l.stream().sorted(Comparator.comparing((Entry e) -> e.date).thenComparing(e -> e.id).reversed())
                .map(e -> map("title", e.title, "date", e.date, "amount", String.format(Locale.ROOT, "%+.2f", e.amount)))
                .collect(Collectors.toList());
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Title of a page served under /pages/ (banner/1, training/2, group, sign) or Home/.., or null. */
    synchronized String pageTitle(String path) {
        String[] p = path.split("/");
        if (p.length == 2 && p[1].matches("\\d+")) {
            List<Banner> l = p[0].equals("banner") ? banners : p[0].equals("training") ? trainings : List.of();
            return l.stream().filter(b -> b.id == Integer.parseInt(p[1])).map(b -> b.title).findFirst().orElse(null);
        }
        return pages.get(path);
    }

    private Banner find(List<Banner> l, String id) {
        return l.stream().filter(b -> String.valueOf(b.id).equals(id)).findFirst()
                .orElseThrow(() -> new Refusal(404, "不存在"));
    }

    private static <T> T body(String json, TypeToken<T> type) {
        T t = GSON.fromJson(json, type.getType());
        if (t == null) throw new Refusal(400, "缺少请求体");
        return t;
    }

    /** One api call: name is "Mine/X" or "BaseData/X", id the path's last part (or null). */
    @SuppressWarnings("unchecked")
    synchronized Object call(String token, String name, String id, Map<String, String> q, String json) {
        User u = tokens.get(token);
        if (name.startsWith("Mine/") && u == null && !name.equals("Mine/SendCode") && !name.equals("Mine/Login"))
            throw new Refusal(401, "请先登录");
        Map<String, Object> b = json.isEmpty() || json.startsWith("[") ? Map.of() : body(json, new TypeToken<Map<String, Object>>() {});
        switch (name) {
            case "Mine/SendCode":
                sendCode((String) b.get("mobile"));
                return true;
            case "Mine/Login": {
                String mobile = (String) b.get("mobile"), code = (String) b.get("check_code");
                if (code == null || !code.equals(unused.get(mobile))) throw new Refusal(400, "验证码错误");
                unused.remove(mobile);
                String token2 = loginToken(mobile);
                tokens.get(token2).client_id = (String) b.get("client_id");
                return token2;
            }
            case "Mine/Cash":
                return map("real_name", u.account_name.isEmpty() ? u.real.get("real_name") : u.account_name,
                        "open_bank", u.open_bank, "bank_card", u.bank_card, "service_tel", service_tel,
                        "amount", null, "balance", balance(u));
            case "Mine/ApplyCash": {
                double amount = b.get("amount") instanceof Number ? round(((Number) b.get("amount")).doubleValue()) : 0;
                if (amount <= 0 || amount > balance(u)) throw new Refusal(400, "提现金额无效");
                u.account_name = String.valueOf(b.get("real_name"));
                u.open_bank = String.valueOf(b.get("open_bank"));
                u.bank_card = String.valueOf(b.get("bank_card"));
                entry(u, "提现", -amount, true, null);
                return balance(u);
            }
            case "Mine/OrderList": {
                int tab = num(q, "tab", 0);
                return page(orders.stream().filter(o -> Objects.equals(o.worker, u.id) && (tab == 0 || o.orderstate == tab))
                        .sorted(Comparator.comparing((Order o) -> o.appeptdate).thenComparing(o -> o.id).reversed())
                        .map(o -> map("id", o.id, "orderstate", o.orderstate, "servicename", o.servicename,
                                "servicedate", o.servicedate, "servicedesc", o.servicedesc, "price", o.amount, "image", o.image))
                        .collect(Collectors.toList()), q);
            }
            case "Mine/OrderContent": {
                Order o = mine(u, id);
                return map("id", o.id, "orderstate", o.orderstate, "orderno", o.orderno, "appeptdate", o.appeptdate,
                        "linkman", o.linkman, "linktel", o.linktel, "address", o.address, "amount", o.amount,
                        "servicename", o.servicename, "servicedesc", o.servicedesc, "orderremark", o.orderremark,
                        "image", o.image, "images", o.images, "fees", o.fees);
            }
            case "Mine/SignIn": {
                Order o = mine(u, id);
                if (o.orderstate != 1) throw new Refusal(409, "订单不是待签到状态");
                if (!o.checkcode.equals(q.get("checkCode"))) throw new Refusal(400, "签到码错误");
                o.orderstate = 2;
                return true;
            }
            case "Mine/Accept": {
                Order o = order(Integer.parseInt(id));
                if (o == null) throw new Refusal(404, "订单不存在");
                if (o.worker != null) throw new Refusal(409, "订单已被抢");
                o.worker = u.id;
                o.orderstate = 1;
                o.appeptdate = now();
                return true;
            }
            case "Mine/AcceptContent": {
                Order o = order(Integer.parseInt(id));
                if (o == null) throw new Refusal(404, "订单不存在");
                if (o.worker != null && o.worker != u.id) throw new Refusal(409, "订单已被抢");
                return map("linkman", o.linkman, "linktel", o.linktel, "address", o.address, "amount", o.amount,
                        "servicename", o.servicename, "servicedate", o.servicedate, "servicedesc", o.servicedesc,
                        "orderremark", o.orderremark, "image", o.image, "images", o.images, "fees", o.fees);
            }
            case "Mine/AcceptList": {
                double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
                return page(orders.stream().filter(o -> o.worker == null && o.district.equals(q.get("city")))
                        .map(o -> map("id", o.id, "servicename", o.servicename, "servicedate", o.servicedate,
                                "address", o.address, "distance", Math.round(km(lat, lng, o.lat, o.lng) * 10) / 10.0,
                                "price", o.amount, "image", o.image))
                        .sorted(Comparator.comparing(m -> (Double) m.get("distance")))
                        .collect(Collectors.toList()), q);
            }
            case "Mine/Share":
                return map("qr", "/files/qr" + u.id + ".png", "list", users.stream()
                        .filter(x -> Objects.equals(x.referrer, u.id)).sorted(Comparator.comparing((User x) -> x.joined).reversed())
                        .map(x -> map("name", x.nick_name, "mobile", x.mobile, "date", x.joined)).collect(Collectors.toList()));
            case "Mine/Balance": {
                String yesterday = LocalDate.now().minusDays(1).toString();
                return map("head_url", u.head_url, "nick_name", u.nick_name, "total", balance(u),
                        "yesterday", round(ledger(u).stream().filter(e -> e.recorded && e.amount > 0 && e.date.startsWith(yesterday))
                                .mapToDouble(e -> e.amount).sum()),
                        "notrecorded", items(ledger(u).stream().filter(e -> !e.recorded).collect(Collectors.toList())));
            }
            case "Mine/BalanceList":
                return page(items(ledger(u).stream().filter(e -> e.recorded).collect(Collectors.toList())), q);
            case "Mine/TestList":
                return questions;
            case "Mine/Test": {
                Map<Integer, String> given = new HashMap<>();
                for (Question x : body(json, new TypeToken<List<Question>>() {})) given.put(x.id, x.result);
                for (Question x : questions)
                    if (!x.result.equals(given.get(x.id))) throw new Refusal(400, "第" + x.id + "题有误");
                u.tests.add(now());
                return true;
            }
            case "Mine/Skill":
                return map("skills", skills.stream().map(s -> map("id", s.id, "name", s.name, "seleched", u.skills.contains(s.id)))
                        .collect(Collectors.toList()), "certificates", u.certificates);
            case "Mine/UpdateSkill": {
                List<Map<String, Object>> l = (List<Map<String, Object>>) b.get("skills");
                u.skills.clear();
                for (Map<String, Object> s : l)
                    if (Boolean.TRUE.equals(s.get("seleched"))) u.skills.add(((Number) s.get("id")).intValue());
                u.certificates = new ArrayList<>((List<String>) b.get("certificates"));
                return true;
            }
            case "Mine/RealName": {
                Map<String, Object> m = new LinkedHashMap<>(u.real);
                m.put("mobile", u.mobile);
                return m;
            }
            case "Mine/UpdateRealName":
                if ("true".equals(u.real.get("is_real_name"))) throw new Refusal(409, "已实名认证");
                for (String k : REAL) u.real.put(k, b.get(k) == null ? "" : String.valueOf(b.get(k)));
                u.real.put("is_real_name", "false"); // waits for review
                return true;
            case "Mine/UploadVoucher": {
                Order o = mine(u, String.valueOf(b.get("id")));
                if (o.orderstate != 2) throw new Refusal(409, "订单不是服务中状态");
                o.vouchers = new ArrayList<>((List<String>) b.get("files"));
                o.orderstate = 3;
                entry(u, "订单收入-" + o.servicename, Double.parseDouble(o.amount), false, o.id);
                return true;
            }
            case "Mine/Feedback": {
                Feedback f = new Feedback();
                f.user = u.id;
                f.message = (String) b.get("message");
                f.date = now();
                feedback.add(f);
                return true;
            }
            case "Mine/MessageList":
                return page(messages(u).stream().sorted(Comparator.comparing((Msg m) -> m.date).thenComparing(m -> m.id).reversed())
                        .map(m -> map("id", m.id, "title", m.title, "content", m.content, "date", m.date, "icon", m.icon, "read", m.read))
                        .collect(Collectors.toList()), q);
            case "Mine/ReadMessage":
            case "Mine/DelMessage": {
                Msg m = messages(u).stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst()
                        .orElseThrow(() -> new Refusal(404, "消息不存在"));
                if (name.equals("Mine/ReadMessage")) m.read = true;
                else messages.remove(m);
                return true;
            }
            case "Mine/UnreadMessage":
                return unread(u);
            case "BaseData/Home":
                return map("banners", banners.stream().map(x -> map("id", x.id, "image", x.image)).collect(Collectors.toList()),
                        "trainingcenter", trainings.stream().limit(4).map(x -> map("id", x.id, "title", x.title, "image", x.image))
                                .collect(Collectors.toList()),
                        "unreadmessage", u != null && unread(u) > 0, "signurl", "/pages/sign", "groupurl", "/pages/group");
            case "BaseData/Banner":
                return map("url", "/pages/banner/" + find(banners, id).id);
            case "BaseData/TrainingCenter":
                return map("url", "/pages/training/" + find(trainings, id).id);
            case "BaseData/TrainingCenterList":
                return page(trainings.stream().map(x -> map("id", x.id, "title", x.title, "image", x.image))
                        .collect(Collectors.toList()), q);
            case "BaseData/EducationList":
                return educations;
            case "BaseData/DisyrictList":
                return map("hots", districts.stream().filter(d -> d.hot).map(d -> map("code", d.code, "name", d.name, "letter", d.letter))
                                .collect(Collectors.toList()),
                        "list", districts.stream().map(d -> map("code", d.code, "name", d.name, "letter", d.letter))
                                .collect(Collectors.toList()));
            case "BaseData/Position": {
                Order o = order(Integer.parseInt(q.get("serviceID")));
                if (o == null) throw new Refusal(404, "订单不存在");
                return map("result", map("location", map("lat", o.lat, "lng", o.lng), "title", o.address,
                        "ad_info", map("adcode", o.district)));
            }
            default:
                throw new Refusal(404, "未知接口");
        }
    }
}
