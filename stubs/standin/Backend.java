// Stand-in for the payments backend server: an HTTP server on 127.0.0.1 with in-memory state seeded from backend-data.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The backend the app talks to, with the routes and reply shapes the app's code reads. One instance per start();
 * all state lives in memory and every request is handled under the instance lock.
 */
public final class Backend {
    private static final String CIPHER_KEY = "YOUR_CIPHER_KEY_";
    private static final Pattern MONEY = Pattern.compile("/api/application/(v1|v2)/money/([a-z-]+)");
    private static final int ADDED = 0, CONFIRMED = 1, KYC_DONE = 2;
    private static final String[] SENDER_FIELDS = {"mobile_number", "first_name", "last_name", "aadhaar", "pin_code",
        "address", "state", "dob"};

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final JsonObject user;
    private final JsonObject sales;
    /** Placeholder PNGs by path: the banners, a service icon per service id, the agent's photo. */
    private final Map<String, byte[]> images = new HashMap<>();
    private final int bannerCount;
    private final Map<String, Map<String, Sender>> senders = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private HttpServer server;
    private String lastOtp;
    private int seq, beneficiaryIds;

    /** A remitter of one money-transfer version. */
    private static final class Sender {
        final Map<String, String> details = new HashMap<>();
        String mobile, otp, ref;
        int stage = ADDED;
        BigDecimal limit;
        final List<Beneficiary> beneficiaries = new ArrayList<>();
    }

    private static final class Beneficiary {
        int id;
        String bankName, ifsc, account, name;
        boolean verified;
    }

    /** An OTP-guarded beneficiary action ("verify" or "delete") waiting under its reference ad1. */
    private record Pending(String kind, String mobile, String otp, Beneficiary beneficiary) {
    }

    private Backend(JsonObject seed) {
        this.seed = seed;
        JsonObject agent = seed.getAsJsonObject("agent");
        this.user = agent.getAsJsonObject("userdetails");
        this.sales = seed.getAsJsonObject("sales");
        JsonArray bannerColors = seed.getAsJsonArray("banner_colors");
        bannerCount = bannerColors.size();
        for (int i = 0; i < bannerCount; i++) {
            images.put("/banner/" + (i + 1) + ".png", png(Integer.parseInt(bannerColors.get(i).getAsString().substring(1), 16)));
        }
    }

    /** Gives each service an icon of its own hue and the agent a photo, at URLs on this server. */
    private void placeholders() {
        int n = 0;
        for (JsonElement group : seed.getAsJsonArray("services")) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("data")) {
                JsonObject service = item.getAsJsonObject();
                String path = "service/" + service.get("service_id").getAsString() + ".png";
                images.put("/" + path, png(Color.HSBtoRGB(n++ * 0.618034f, 0.7f, 0.75f) & 0xFFFFFF));
                service.addProperty("service_image", baseUrl() + path);
            }
        }
        images.put("/photo.png", png(0x6D4C41));
        user.addProperty("profile_photo", baseUrl() + "photo.png");
    }

    /** Starts a freshly seeded server on 127.0.0.1 at a free port. */
    public static Backend start() {
        try {
            Backend backend = new Backend(loadSeed());
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            backend.server.createContext("/", backend::handle);
            backend.server.start();
            backend.placeholders();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads backend-data.json from the class path (next to this class), else from stubs/standin/ under the working dir. */
    private static JsonObject loadSeed() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("backend-data.json");
        File file = new File("stubs/standin/backend-data.json");
        if (in == null && !file.isFile()) {
            throw new FileNotFoundException("standin/backend-data.json is neither on the class path nor at "
                    + file.getAbsolutePath());
        }
        if (in == null) {
            in = new FileInputStream(file);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String token() {
        return user.get("api_token").getAsString();
    }

    public synchronized String lastOtp() {
        return lastOtp;
    }

    public synchronized String walletBalance() {
        return user.get("user_balance").getAsString();
    }

    public synchronized void setWalletBalance(String balance) {
        user.addProperty("user_balance", money(new BigDecimal(balance.trim())));
    }

    /** The services groups, as check-balance's recharge_badge gives them (JSON array text). */
    public String servicesJson() {
        return gson.toJson(seed.get("services"));
    }

    /** The banners, [{"image": url}, ...], as JSON array text. */
    public String bannersJson() {
        return gson.toJson(banners());
    }

    /** A userdetails value of the agent as it stands now (also "username" and "password"); null when unknown. */
    public synchronized String agentValue(String key) {
        JsonElement value = user.has(key) ? user.get(key) : seed.getAsJsonObject("agent").get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    /** The sender's available limit ("25000.00"), or null when that version has no such sender. */
    public synchronized String senderLimit(String version, String mobile) {
        Sender sender = senders(version).get(mobile);
        return sender == null ? null : money(sender.limit);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".png")) {
                byte[] image = images.get(path);
                send(exchange, image != null ? 200 : 404, "image/png", image != null ? image : new byte[0]);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            int code = 200;
            JsonElement reply;
            if (!token().equals(params.get("api_token"))) {
                reply = fail("Unauthenticated");
            } else {
                reply = route(path, params);
                if (reply == null) {
                    reply = fail("Not found");
                    code = 404;
                }
            }
            send(exchange, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | GeneralSecurityException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    gson.toJson(fail("Server error")).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
            }
        }
    }

    private static String arg(Map<String, String> params, String key) {
        return params.getOrDefault(key, "");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private JsonElement route(String path, Map<String, String> p) throws GeneralSecurityException {
        switch (path) {
            case "/api/application/v1/check-balance":
                return checkBalance();
            case "/api/application/v1/get-outlet-id":
                return obj("status", "success", "message", "Outlet id fetched", "outlet_id", seed.get("outlet_id"),
                        "icici_agent_id", seed.get("icici_agent_id"));
            case "/api/application/v1/fund-request-list":
                return obj("status", "success", "fund_requests", seed.get("fund_requests"));
            case "/api/reports/status-type":
                return obj("status", seed.get("status_types"));
            default:
                break;
        }
        Matcher m = MONEY.matcher(path);
        if (!m.matches()) {
            return null;
        }
        Map<String, Sender> all = senders(m.group(1));
        String mobile = arg(p, "mobile_number");
        switch (m.group(2)) {
            case "sender-by-mobile":
                return senderByMobile(all.get(mobile), mobile);
            case "sender-by-account":
                return senderByAccount(all, arg(p, "account_number"));
            case "add-sender":
                return addSender(all, mobile, p);
            case "confirm-add-sender":
                return confirmAddSender(all.get(mobile), p);
            case "sender-kyc":
                return senderKyc(all.get(mobile), mobile, p);
            case "beneficiary-list":
                return beneficiaryList(all.get(mobile));
            case "add-beneficiary":
                return addBeneficiary(all.get(mobile), mobile, p);
            case "confirm-add-beneficiary":
                return confirmBeneficiaryAction("verify", mobile, p, all.get(mobile));
            case "delete-beneficiary":
                return deleteBeneficiary(all.get(mobile), mobile, p);
            case "confirm-delete-beneficiary":
                return confirmBeneficiaryAction("delete", mobile, p, all.get(mobile));
            case "bank-list":
                return obj("status", "success", "bank_list", seed.get("banks"));
            case "charges":
                return charges(p);
            case "transfer":
                return transfer(all.get(mobile), p);
            default:
                return null;
        }
    }

    // ---- home ----

    private JsonObject checkBalance() throws GeneralSecurityException {
        JsonObject data = obj("userdetails", user, "companydetails", seed.getAsJsonObject("agent").get("companydetails"),
                "banner", banners(), "recharge_badge", seed.get("services"), "sales", sales,
                "total_notification", seed.get("total_notification"));
        return obj("status", "success", "message", "Balance fetched", "data", encrypt(gson.toJson(data)));
    }

    private JsonArray banners() {
        JsonArray banners = new JsonArray();
        for (int i = 1; i <= bannerCount; i++) {
            banners.add(obj("image", baseUrl() + "banner/" + i + ".png"));
        }
        return banners;
    }

    // ---- senders ----

    private Map<String, Sender> senders(String version) {
        return senders.computeIfAbsent(version, v -> new HashMap<>());
    }

    private JsonObject senderByMobile(Sender s, String mobile) {
        if (mobile.isEmpty()) {
            return fail("The mobile number field is required.");
        }
        if (s == null) {
            return obj("status", "failure", "message", "Sender not registered", "data", obj("is_otp", "0"));
        }
        if (s.stage != KYC_DONE) {
            // A sender who backed out of KYC confirms a fresh OTP too: both screens open KYC on that success.
            sendSenderOtp(s);
            return obj("status", "failure", "message", (s.stage == ADDED ? "" : "Sender KYC pending, ")
                    + "OTP sent to sender mobile", "ad1", s.ref, "ad2", "", "data", obj("is_otp", "1"));
        }
        return senderFound(s);
    }

    private JsonObject senderFound(Sender s) {
        return obj("status", "success", "message", "Sender found", "data", obj("name",
                s.details.get("first_name") + " " + s.details.get("last_name"),
                "mobile_number", s.mobile, "total_limit", money(s.limit)));
    }

    private JsonObject senderByAccount(Map<String, Sender> all, String account) {
        for (Sender s : all.values()) {
            if (s.stage == KYC_DONE && find(s, account) != null) {
                return senderFound(s);
            }
        }
        return fail("No sender found for this account");
    }

    private JsonObject addSender(Map<String, Sender> all, String mobile, Map<String, String> p) {
        String problem = missing(p, SENDER_FIELDS);
        if (problem == null && !mobile.matches("\\d{10}")) {
            problem = "Mobile number must be 10 digits";
        } else if (problem == null && !arg(p, "aadhaar").matches("\\d{12}")) {
            problem = "Aadhaar number must be 12 digits";
        } else if (problem == null && !arg(p, "pin_code").matches("\\d{6}")) {
            problem = "PIN code must be 6 digits";
        }
        Sender s = all.get(mobile);
        if (problem != null || (s != null && s.stage == KYC_DONE)) {
            return fail(problem != null ? problem : "Sender already registered");
        }
        if (s != null && s.stage == CONFIRMED) {
            return obj("status", "success", "message", "Sender verified, complete KYC");
        }
        if (s == null) {
            s = new Sender();
            s.mobile = mobile;
            s.limit = new BigDecimal(seed.get("sender_limit").getAsString());
            all.put(mobile, s);
        }
        for (String field : SENDER_FIELDS) {
            s.details.put(field, arg(p, field));
        }
        sendSenderOtp(s);
        return obj("status", "pending", "message", "OTP sent to sender mobile", "ad1", s.ref, "ad2", "");
    }

    /** "The x field is required." for the first empty field, or null. */
    private static String missing(Map<String, String> p, String... fields) {
        for (String field : fields) {
            if (arg(p, field).isEmpty()) {
                return "The " + field.replace('_', ' ') + " field is required.";
            }
        }
        return null;
    }

    private void sendSenderOtp(Sender s) {
        s.otp = newOtp(s.mobile);
        s.ref = newRef();
    }

    private JsonObject confirmAddSender(Sender s, Map<String, String> p) {
        String ad1 = arg(p, "ad1");
        if (s == null || s.stage == KYC_DONE || !arg(p, "otp").equals(s.otp)
                || !(ad1.isEmpty() || ad1.equals(s.ref))) {
            return fail("Invalid OTP");
        }
        s.stage = CONFIRMED;
        s.otp = null;
        return obj("status", "success", "message", "Sender verified");
    }

    private JsonObject senderKyc(Sender s, String mobile, Map<String, String> p) {
        JsonObject errors = new JsonObject();
        for (String field : new String[]{"mobile_number", "latitude", "longitude"}) {
            if (missing(p, field) != null) {
                JsonArray messages = new JsonArray();
                messages.add(missing(p, field));
                errors.add(field, messages);
            }
        }
        if (errors.size() > 0) {
            return obj("errors", errors);
        }
        if (!captureSucceeded(p.get("biometric_data"))) {
            return fail("Biometric data invalid");
        }
        if (s == null || s.stage == ADDED) {
            return fail("Sender " + mobile + " is not verified");
        }
        s.stage = KYC_DONE;
        return obj("status", "success", "message", "KYC completed", "ad1", newRef(), "ad2", "");
    }

    /** True for PID_DATA whose Resp has errCode 0 and which carries the encrypted Data. */
    private static boolean captureSucceeded(String pidData) {
        Document doc = RdService.parse(pidData);
        if (doc == null || !"PidData".equals(doc.getDocumentElement().getTagName())) {
            return false;
        }
        Element resp = (Element) doc.getElementsByTagName("Resp").item(0);
        Element data = (Element) doc.getElementsByTagName("Data").item(0);
        return resp != null && "0".equals(resp.getAttribute("errCode")) && data != null
                && !data.getTextContent().trim().isEmpty();
    }

    // ---- beneficiaries ----

    private static Beneficiary find(Sender s, String account) {
        for (Beneficiary b : s.beneficiaries) {
            if (b.account.equals(account)) {
                return b;
            }
        }
        return null;
    }

    private JsonObject beneficiaryList(Sender s) {
        if (s == null) {
            return fail("Sender not registered");
        }
        JsonArray list = new JsonArray();
        for (Beneficiary b : s.beneficiaries) {
            list.add(obj("id", b.id, "beneficiary_id", b.id, "bank_name", b.bankName, "mobile_number", s.mobile,
                    "beneficiary_name", b.name, "ifsc_code", b.ifsc, "account_number", b.account,
                    "is_verify", b.verified ? "Verified" : "Not Verified", "status_id", 1));
        }
        return obj("status", "success", "message", "Beneficiaries fetched", "beneficiaries", list);
    }

    /** Why s can't act (unknown, OTP or KYC pending), or null when its KYC is done. */
    private static String notReady(Sender s) {
        return s == null || s.stage == ADDED ? "Sender not registered" : s.stage == CONFIRMED ? "Sender KYC pending" : null;
    }

    private JsonObject addBeneficiary(Sender s, String mobile, Map<String, String> p) {
        if (notReady(s) != null) {
            return fail(notReady(s));
        }
        String bankId = arg(p, "bank_id");
        String account = arg(p, "account_number");
        if (bankId.isEmpty()) {
            Beneficiary b = find(s, account);
            if (b == null) {
                return fail("Beneficiary not found");
            }
            if (b.verified) {
                return fail("Beneficiary already verified");
            }
            String ref = pend("verify", mobile, b);
            return obj("status", "pending", "message", "OTP sent", "ad1", ref, "ad2", "",
                    "dmtbeneficiary_id", String.valueOf(b.id));
        }
        JsonObject bank = null;
        for (JsonElement e : seed.getAsJsonArray("banks")) {
            if (e.getAsJsonObject().get("bank_id").getAsString().equals(bankId)) {
                bank = e.getAsJsonObject();
            }
        }
        String ifsc = arg(p, "ifsc_code").toUpperCase();
        String problem = missing(p, "ifsc_code", "account_number", "beneficiary_name");
        if (problem == null && bank == null) {
            problem = "Unknown bank";
        } else if (problem == null && !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            problem = "Invalid IFSC code";
        } else if (problem == null && !account.matches("\\d{6,18}")) {
            problem = "Invalid account number";
        } else if (problem == null && find(s, account) != null) {
            problem = "Beneficiary already added";
        }
        if (problem != null) {
            return fail(problem);
        }
        Beneficiary b = new Beneficiary();
        b.id = ++beneficiaryIds;
        b.bankName = bank.get("bank_name").getAsString();
        b.ifsc = ifsc;
        b.account = account;
        b.name = arg(p, "beneficiary_name");
        s.beneficiaries.add(b);
        return obj("status", "success", "message", "Beneficiary added");
    }

    /** The sender's beneficiary named by the beneficiary_id parameter, or null. */
    private static Beneficiary byId(Sender s, Map<String, String> p) {
        for (Beneficiary b : s == null ? new ArrayList<Beneficiary>() : s.beneficiaries) {
            if (String.valueOf(b.id).equals(arg(p, "beneficiary_id"))) {
                return b;
            }
        }
        return null;
    }

    private JsonObject deleteBeneficiary(Sender s, String mobile, Map<String, String> p) {
        Beneficiary b = byId(s, p);
        return b == null ? fail("Beneficiary not found")
                : obj("status", "pending", "message", "OTP sent", "ad1", pend("delete", mobile, b), "ad2", "");
    }

    /** Sends an OTP for a beneficiary action; returns its reference ad1. */
    private String pend(String kind, String mobile, Beneficiary b) {
        String ref = newRef();
        pending.put(ref, new Pending(kind, mobile, newOtp(mobile), b));
        return ref;
    }

    private JsonObject confirmBeneficiaryAction(String kind, String mobile, Map<String, String> p, Sender s) {
        String ref = arg(p, "ad1");
        Pending action = pending.get(ref);
        if (s == null || action == null || !action.kind().equals(kind) || !action.mobile().equals(mobile)
                || !action.otp().equals(arg(p, "otp"))) {
            return fail("Invalid OTP");
        }
        pending.remove(ref);
        if (kind.equals("delete")) {
            s.beneficiaries.remove(action.beneficiary());
            return obj("status", "success", "message", "Beneficiary deleted");
        }
        action.beneficiary().verified = true;
        return obj("status", "success", "message", "Beneficiary verified");
    }

    // ---- charges and transfer ----

    /** The amount in whole rupees, or -1 when it is not a positive whole number. */
    private static int amount(Map<String, String> p) {
        try {
            BigDecimal amount = new BigDecimal(arg(p, "amount"));
            return amount.signum() > 0 ? amount.intValueExact() : -1;
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }

    /** Rows {amount, charges, total_amount}: chunks of at most 5000, each charged max(10, 1% rounded down). */
    private static JsonArray chargeRows(int amount) {
        JsonArray rows = new JsonArray();
        for (int left = amount; left > 0; left -= 5000) {
            int chunk = Math.min(left, 5000);
            rows.add(obj("amount", chunk, "charges", charge(chunk), "total_amount", chunk + charge(chunk)));
        }
        return rows;
    }

    private static int charge(int chunk) {
        return Math.max(10, chunk / 100);
    }

    private JsonObject charges(Map<String, String> p) {
        int amount = amount(p);
        return amount <= 0 ? fail("Enter a valid amount")
                : obj("status", "success", "message", "Charges fetched", "list", chargeRows(amount));
    }

    private JsonObject transfer(Sender s, Map<String, String> p) {
        if (notReady(s) != null) {
            return fail(notReady(s));
        }
        int amount = amount(p);
        if (byId(s, p) == null) {
            return fail("Beneficiary not found");
        }
        if (amount <= 0) {
            return fail("Enter a valid amount");
        }
        int charges = 0;
        for (int left = amount; left > 0; left -= 5000) {
            charges += charge(Math.min(left, 5000));
        }
        BigDecimal wallet = new BigDecimal(walletBalance());
        BigDecimal debit = BigDecimal.valueOf(amount + charges);
        if (s.limit.compareTo(BigDecimal.valueOf(amount)) < 0) {
            return fail("Amount exceeds the sender's available limit of " + money(s.limit));
        }
        if (wallet.compareTo(debit) < 0) {
            return fail("Insufficient wallet balance");
        }
        s.limit = s.limit.subtract(BigDecimal.valueOf(amount));
        user.addProperty("user_balance", money(wallet.subtract(debit)));
        sales.addProperty("today_sale", money(new BigDecimal(sales.get("today_sale").getAsString()).add(BigDecimal.valueOf(amount))));
        String utr = String.valueOf(100000000000L + (long) (random.nextDouble() * 900000000000L));
        return obj("status", "success", "message", "Transfer successful", "utr", utr, "amount", amount,
                "balance", walletBalance());
    }

    // ---- helpers ----

    private String newOtp(String mobile) {
        lastOtp = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("OTP for " + mobile + ": " + lastOtp);
        return lastOtp;
    }

    private String newRef() {
        return "AD" + (++seq) + (1000 + random.nextInt(9000));
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject fail(String message) {
        return obj("status", "failure", "message", message);
    }

    /** A JSON object of key/value pairs (String, Number or JsonElement values). */
    private static JsonObject obj(Object... pairs) {
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("obj() takes key/value pairs");
        }
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add(key, ((JsonElement) v).deepCopy());
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else {
                o.addProperty(key, (String) v);
            }
        }
        return o;
    }

    /** AES/CBC/PKCS5Padding with the UTF-8 bytes of the cipher key; Base64 of IV || ciphertext. */
    private String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CIPHER_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(16 + sealed.length).put(iv).put(sealed).array());
    }

    /** A 64x32 PNG of one RGB colour. */
    private static byte[] png(int rgb) {
        int width = 64, height = 32;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(9))) {
            pixels.writeTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(typed);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
