/*
 * Stand-in for the club's SOAP billing service (Service.asmx), which can't be had here.
 * JDK only: an HTTP server on 127.0.0.1 that answers each SOAP 1.1 operation the app calls
 * (dispatching on the body element's name), with its state in memory, seeded from seed.txt
 * beside this file. It also serves the member photos under /Photo/.
 *
 * Run alone:  java stubs/billing/posbilling/BillingService.java [port] [data folder]
 * (port 8085 and stubs/billing/posbilling by default), then point the app's Url setting at
 * http://127.0.0.1:<port>/posbilling/Service.asmx and PhotoUrl at http://127.0.0.1:<port>/Photo/.
 */
package posbilling;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import javax.xml.parsers.DocumentBuilderFactory;

public class BillingService {

    static class Login { String id, userName, password, displayName, mode, staffTag; List<String> pos = new ArrayList<>(); }
    static class Member { String no, name, payType, clubMemberNo, clubId; }
    static class User { String id, memberNo, name; }
    static class Card { String id, tag, userId, type, qr; double prepaid, postpaid; boolean active; }
    static class Pos { String id, name, kind; List<Product> products = new ArrayList<>(); }
    static class Product { String code, name, unit, taxName; double rate, taxPercent; }
    static class Event { String date, name; double memberRate, guestRate; }
    static class Line { String code, name, taxName; double rate, qty, tax; }
    static class Kot { int headerId, kotNo; String memberNo, tag, login, pos, payMode, bearer, table, time; boolean open = true; List<Line> lines = new ArrayList<>(); }
    public static class Bill { int id; String billNo, kind, memberNo, tag, login, pos, payMode, bearer, table, time, heading; public boolean printed; List<Kot> kots = new ArrayList<>(); List<Line> lines = new ArrayList<>(); }
    static class Entry { int id; String event, date, memberNo, name, tag, payMode; int count; double amount; }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final String[] FOOTER = {
            "Thank you for your visit to the club restaurant",
            "Prices include the applicable taxes",
            "Please visit us again - Management"};

    final Path dataDir;
    final List<Login> logins = new ArrayList<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Card> cards = new ArrayList<>();
    final List<Pos> posList = new ArrayList<>();
    final List<String> tables = new ArrayList<>();
    final Map<String, String> bearers = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();
    final List<Kot> kots = new ArrayList<>();
    public final List<Bill> bills = new ArrayList<>();
    final List<Entry> entries = new ArrayList<>();
    int nextKotNo = 1, nextHeaderId = 501, nextBillId = 1001, nextEntryId = 1;
    HttpServer server;

    public BillingService(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        String today = LocalDate.now().format(DAY);
        for (String raw : Files.readAllLines(dataDir.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (raw.isBlank() || raw.startsWith("#")) continue;
            String[] f = raw.split("\\|", -1);
            switch (f[0]) {
                case "login": {
                    Login l = new Login();
                    l.id = f[1]; l.userName = f[2]; l.password = f[3]; l.displayName = f[4]; l.mode = f[5]; l.staffTag = f[6];
                    l.pos.addAll(List.of(f[7].split(",")));
                    logins.add(l);
                    break;
                }
                case "member": {
                    Member m = new Member();
                    m.no = f[1]; m.name = f[2]; m.payType = f[3]; m.clubMemberNo = f[4]; m.clubId = f[5];
                    members.put(m.no, m);
                    break;
                }
                case "user": {
                    User u = new User();
                    u.id = f[1]; u.memberNo = f[2]; u.name = f[3];
                    users.put(u.id, u);
                    break;
                }
                case "card": {
                    Card c = new Card();
                    c.id = f[1]; c.tag = f[2].toLowerCase(Locale.ROOT); c.userId = f[3]; c.type = f[4];
                    c.prepaid = Double.parseDouble(f[5]); c.postpaid = Double.parseDouble(f[6]);
                    c.active = "Y".equals(f[7]); c.qr = f[8];
                    cards.add(c);
                    break;
                }
                case "pos": {
                    Pos p = new Pos();
                    p.id = f[1]; p.name = f[2]; p.kind = f[3];
                    posList.add(p);
                    break;
                }
                case "product": {
                    Product p = new Product();
                    p.code = f[2]; p.name = f[3]; p.unit = f[4]; p.rate = Double.parseDouble(f[5]);
                    p.taxName = f[6]; p.taxPercent = Double.parseDouble(f[7]);
                    posById(f[1]).products.add(p);
                    break;
                }
                case "table": tables.add(f[1]); break;
                case "bearer": bearers.put(f[1], f[2]); break;
                case "event": {
                    Event e = new Event();
                    e.date = "today".equals(f[1]) ? today : f[1]; e.name = f[2];
                    e.memberRate = Double.parseDouble(f[3]); e.guestRate = Double.parseDouble(f[4]);
                    events.add(e);
                    break;
                }
                default: throw new IOException("unknown seed record: " + raw);
            }
        }
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free one); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BillingService service = new BillingService(Paths.get(args.length > 1 ? args[1] : "stubs/billing/posbilling"));
        int port = service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Billing service stand-in on http://127.0.0.1:" + port + "/posbilling/Service.asmx");
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/Photo/")) {
                Path file = dataDir.resolve("Photo").resolve(Paths.get(path).getFileName().toString());
                if (Files.isRegularFile(file)) {
                    reply(exchange, 200, "image/gif", Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, "text/plain", "no photo".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
            Element operation = firstElement(firstElement(root));
            List<String> params = new ArrayList<>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) params.add(n.getTextContent());
            }
            String name = operation.getLocalName();
            String result;
            synchronized (this) {
                result = dispatch(name, params);
            }
            String body = result.isEmpty() ? "<" + name + "Result />"
                    : "<" + name + "Result>" + escape(result) + "</" + name + "Result>";
            reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\""
                    + operation.getNamespaceURI() + "\">" + body + "</" + name + "Response>"));
        } catch (Exception e) {
            reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode>"
                    + "<faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"));
        }
    }

    String dispatch(String operation, List<String> p) {
        switch (operation) {
            case "LoginCheck": return loginCheck(p.get(0), p.get(1));
            case "GetLoginDetails": return loginDetails(p.get(0));
            case "GetCardDetails": return cardDetails(p.get(0));
            case "GetUserDetails": return userDetails(p.get(0));
            case "CardActivate": return activate(p.get(0), p.get(1));
            case "GetQrCode": return qrCode(p.get(0));
            case "GetPOS": return posNames(p.get(0));
            case "GetPOSID": return posId(p.get(0));
            case "GetProductName": return productName(p.get(0));
            case "GetProductPOS": return productList(p.get(0));
            case "GetAddGrid": return addGrid(p.get(0), p.get(1), p.get(2), p.get(5));
            case "GetTableList": return tableList();
            case "PaymodeValidation": return validate(p.get(4), p.get(5), p.get(6));
            case "GetKOTUser": return kotUsers(p.get(0));
            case "SavePOSKOT": return saveKot(p);
            case "PrintKotReceipt":
            case "PrintSingleKotReceipt": return printKot(p.get(0));
            case "LoadKotDelete": return memberKots(p.get(0));
            case "KotDelete": return deleteKot(p.get(0));
            case "LoadKot": return openKotMembers(p.get(0));
            case "SavePOS": return saveBill(p.get(0));
            case "PrintReceipt": return printBill(p.get(0));
            case "PrintProvReceipt": return printProvisional(p.get(0));
            case "LoadBillRePrint": return todaysBills(p.get(0), "POS");
            case "LoadEveBillRePrint": return todaysBills(p.get(0), "Event");
            case "GetEventName": return eventNames(p.get(0));
            case "SavePOSEvent": return saveEventBill(p);
            case "PrintEventReceipt": return printEventBill(p.get(0));
            case "GetEventCardDetails": return eventCardDetails(p.get(0), p.get(2));
            case "SaveEventsMember": return saveEntry(p);
            case "PrintEventTicket": return printTicket(p.get(0));
            case "PrintCheck": return printCheck(p.get(0));
            default: throw new IllegalArgumentException("Unknown operation " + operation);
        }
    }

    // ---- logins and cards ----

    String loginCheck(String userName, String password) {
        for (Login l : logins) {
            if (l.userName.equalsIgnoreCase(userName.trim()) && l.password.equals(password)) return loginReply(l);
        }
        return "";
    }

    String loginDetails(String tag) {
        for (Login l : logins) {
            if (l.staffTag.equalsIgnoreCase(tag.trim())) return loginReply(l);
        }
        return "";
    }

    /** The client reads a 9-character reply as empty, so a good one is never 9 long. */
    static String loginReply(Login l) {
        String reply = l.id + "~" + l.displayName + "~" + l.mode;
        return reply.length() == 9 ? reply + "~" : reply;
    }

    Card card(String tag) {
        for (Card c : cards) {
            if (c.tag.equalsIgnoreCase(tag.trim())) return c;
        }
        return null;
    }

    Card activeCard(String tag) {
        Card c = card(tag);
        return c != null && c.active && users.containsKey(c.userId) ? c : null;
    }

    Member memberOf(Card c) {
        return members.get(users.get(c.userId).memberNo);
    }

    String cardDetails(String tag) {
        Card c = activeCard(tag);
        if (c == null) return "";
        Member m = memberOf(c);
        String reply = join("~", m.no, users.get(c.userId).name, c.userId, c.type, money(c.prepaid),
                money(c.postpaid), m.payType, c.id);
        return "Affiliate Member".equals(m.payType) ? reply + "~" + m.clubMemberNo + "~" + m.clubId : reply;
    }

    String userDetails(String memberNo) {
        StringJoiner list = new StringJoiner("#");
        for (User u : users.values()) {
            if (u.memberNo.equalsIgnoreCase(memberNo.trim())) list.add(u.name + "~" + u.id);
        }
        return list.toString();
    }

    String activate(String userId, String tag) {
        if (!users.containsKey(userId)) return "Unknown user " + userId;
        Card c = card(tag);
        if (c == null) {
            c = new Card();
            c.id = String.valueOf(cards.size() + 1); c.tag = tag.trim().toLowerCase(Locale.ROOT); c.type = "2"; c.qr = "";
            cards.add(c);
        }
        c.userId = userId;
        c.active = true;
        return "Card Activated";
    }

    String qrCode(String qr) {
        for (Card c : cards) {
            if (c.qr.equals(qr.trim())) return c.tag;
        }
        return "";
    }

    /** Checks a card before billing: refusals are 10 characters or more, "OK" passes. */
    String validate(String payMode, String tag, String payType) {
        Card c = activeCard(tag);
        if (c == null) return "Card is not active";
        boolean debit = "Dr. Card".equals(payMode);
        if (!debit && ("Room".equals(payType) || "Affiliate Member".equals(payType))) {
            return payType + " cards can use only debit mode";
        }
        if (debit && "1".equals(c.type)) return "This card is valid for credit only";
        if (debit && c.prepaid <= 0) return "No prepaid balance on the card";
        return "OK";
    }

    // ---- POS, products and tables ----

    Pos posById(String id) {
        for (Pos p : posList) {
            if (p.id.equals(id)) return p;
        }
        throw new IllegalArgumentException("unknown POS " + id);
    }

    Pos posByName(String name) {
        for (Pos p : posList) {
            if (p.name.equalsIgnoreCase(name == null ? "" : name.trim())) return p;
        }
        return null;
    }

    String posId(String posName) {
        Pos p = posByName(posName);
        return p == null ? "" : p.id;
    }

    String posNames(String loginId) {
        for (Login l : logins) {
            if (l.id.equals(loginId)) return String.join("~", l.pos);
        }
        return "";
    }

    String productName(String posName) {
        Pos p = posByName(posName);
        return p == null || p.products.isEmpty() ? "" : p.products.get(0).name;
    }

    String productList(String posName) {
        Pos p = posByName(posName);
        StringJoiner list = new StringJoiner("~");
        if (p != null) {
            for (Product pr : p.products) list.add(pr.name + " (" + pr.code + ")");
        }
        return list.toString();
    }

    /** The typed product is "Name (Code)"; Total = Rate x Qty + Tax. */
    String addGrid(String posName, String typed, String qtyText, String bearer) {
        Pos p = posByName(posName);
        if (p == null) return "";
        String text = typed.trim();
        String code = text.contains("(") && text.endsWith(")")
                ? text.substring(text.lastIndexOf('(') + 1, text.length() - 1).trim() : text;
        for (Product pr : p.products) {
            if (pr.code.equals(code) || pr.name.equalsIgnoreCase(text)) {
                double qty = Double.parseDouble(qtyText);
                double tax = round(pr.rate * qty * pr.taxPercent / 100);
                String bearerId = bearers.containsKey(bearer == null ? "" : bearer.trim()) ? bearer.trim() : "0";
                return join("~", pr.code, pr.name, pr.unit, money(pr.rate), money(qty), money(tax),
                        money(round(pr.rate * qty + tax)), p.id, bearerId, money(pr.taxPercent), p.name, "0", "0");
            }
        }
        return "";
    }

    String tableList() {
        StringJoiner list = new StringJoiner("#");
        for (String t : tables) {
            boolean occupied = false;
            for (Kot k : kots) occupied |= k.open && t.equals(k.table);
            list.add(t + "~" + (occupied ? "Y" : "N"));
        }
        return list.toString();
    }

    // ---- KOTs ----

    static double kotTotal(Kot k) {
        double total = 0;
        for (Line l : k.lines) total += l.rate * l.qty + l.tax;
        return round(total);
    }

    Login login(String id) {
        for (Login l : logins) {
            if (l.id.equals(id)) return l;
        }
        return null;
    }

    /** posdetails: sections by "~" (codes, units, rates, qtys, taxes, ...), entries by "|". */
    String saveKot(List<String> p) {
        Card c = activeCard(p.get(3));
        Pos pos = posByName(p.get(4));
        if (c == null || pos == null) return "Card or POS not found";
        String[] sections = p.get(5).split("~", -1);
        String[] codes = sections[0].split("\\|"), rates = sections[2].split("\\|"),
                qtys = sections[3].split("\\|"), taxes = sections[4].split("\\|");
        String[] header = p.get(6).split("\\^", -1);
        Kot k = new Kot();
        k.headerId = nextHeaderId++;
        k.kotNo = nextKotNo++;
        k.memberNo = memberOf(c).no; k.tag = c.tag; k.login = p.get(7); k.pos = pos.name;
        k.payMode = header[1]; k.bearer = header[5]; k.table = p.get(13) == null ? "" : p.get(13).trim();
        k.time = LocalDateTime.now().format(TIME);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].isEmpty()) continue;
            Line line = new Line();
            line.code = codes[i];
            line.name = codes[i];
            line.taxName = "";
            for (Product pr : pos.products) {
                if (pr.code.equals(codes[i])) { line.name = pr.name; line.taxName = pr.taxName; }
            }
            line.rate = Double.parseDouble(rates[i]);
            line.qty = Double.parseDouble(qtys[i]);
            line.tax = Double.parseDouble(taxes[i]);
            k.lines.add(line);
        }
        if (k.lines.isEmpty()) return "No items to save";
        kots.add(k);
        return "KOT No " + k.kotNo + " Saved~" + k.headerId;
    }

    Kot kot(String headerId) {
        for (Kot k : kots) {
            if (String.valueOf(k.headerId).equals(headerId.trim())) return k;
        }
        return null;
    }

    String printKot(String headerId) {
        Kot k = kot(headerId);
        if (k == null) return "KOT Not Found";
        Member m = members.get(k.memberNo);
        Login steward = login(k.login);
        StringJoiner rows = new StringJoiner("#");
        for (Line l : k.lines) {
            rows.add(join("~", k.pos, m.no, m.name, String.valueOf(k.headerId), k.tag, k.time,
                    steward == null ? "" : steward.displayName, payModeName(k.payMode), k.bearer, l.code,
                    money(l.rate), money(round(l.rate * l.qty)), l.name, money(l.qty), String.valueOf(k.kotNo), k.table));
        }
        return rows.toString();
    }

    static String payModeName(String payMode) {
        return "2".equals(payMode) ? "Debit" : "Credit";
    }

    String kotUsers(String loginId) {
        Map<String, Kot> last = new LinkedHashMap<>();
        for (Kot k : kots) {
            if (k.open && k.login.equals(loginId)) last.put(k.memberNo, k);
        }
        StringJoiner list = new StringJoiner("#");
        for (Kot k : last.values()) {
            list.add(join("~", k.memberNo, String.valueOf(k.kotNo), k.tag, k.payMode, members.get(k.memberNo).name, k.table));
        }
        return list.toString();
    }

    /** The member's open KOTs, oldest first. */
    List<Kot> openKots(String memberNo) {
        List<Kot> open = new ArrayList<>();
        for (Kot k : kots) {
            if (k.open && k.memberNo.equalsIgnoreCase(memberNo.trim())) open.add(k);
        }
        return open;
    }

    String memberKots(String memberNo) {
        StringJoiner list = new StringJoiner("#");
        for (Kot k : openKots(memberNo == null ? "" : memberNo)) {
            list.add(join("~", String.valueOf(k.kotNo), String.valueOf(k.headerId), k.time, money(kotTotal(k))));
        }
        return list.toString();
    }

    String deleteKot(String headerId) {
        Kot k = kot(headerId);
        if (k == null || !k.open) return "KOT not found";
        k.open = false;
        return "KOT No " + k.kotNo + " Deleted";
    }

    /** Members with open KOTs as six "~" fields, each a "#" list in the same member order. */
    String openKotMembers(String memberNo) {
        Map<String, Double> amounts = new LinkedHashMap<>();
        Map<String, String> tags = new LinkedHashMap<>();
        for (Kot k : kots) {
            if (k.open && (memberNo.trim().isEmpty() || k.memberNo.equalsIgnoreCase(memberNo.trim()))) {
                amounts.merge(k.memberNo, kotTotal(k), Double::sum);
                tags.putIfAbsent(k.memberNo, k.tag);
            }
        }
        if (amounts.isEmpty()) return "";
        StringJoiner nos = new StringJoiner("#"), tagList = new StringJoiner("#"), names = new StringJoiner("#"),
                totals = new StringJoiner("#");
        for (Map.Entry<String, Double> e : amounts.entrySet()) {
            nos.add(e.getKey());
            tagList.add(tags.get(e.getKey()));
            names.add(members.get(e.getKey()).name);
            totals.add(money(e.getValue()));
        }
        return join("~", nos.toString(), tagList.toString(), names.toString(), nos.toString(), names.toString(), totals.toString());
    }

    // ---- bills ----

    /** Debit lowers the prepaid balance, credit raises the postpaid usage. */
    void settle(String tag, String payMode, double amount) {
        Card c = card(tag);
        if ("2".equals(payMode)) c.prepaid = round(c.prepaid - amount);
        else c.postpaid = round(c.postpaid + amount);
    }

    String saveBill(String memberNo) {
        Bill b = new Bill();
        b.kots.addAll(openKots(memberNo));
        if (b.kots.isEmpty()) return "No open KOT to bill";
        Kot first = b.kots.get(0);
        b.id = nextBillId++; b.billNo = "POS-" + b.id; b.kind = "POS"; b.memberNo = first.memberNo; b.tag = first.tag;
        b.login = first.login; b.pos = first.pos; b.payMode = first.payMode; b.bearer = first.bearer;
        b.table = first.table; b.time = LocalDateTime.now().format(TIME);
        for (Kot k : b.kots) {
            k.open = false;
            settle(k.tag, k.payMode, kotTotal(k));
        }
        bills.add(b);
        return "Bill No " + b.billNo + " Saved~" + b.id;
    }

    Bill bill(String id) {
        for (Bill b : bills) {
            if (String.valueOf(b.id).equals(id.trim())) return b;
        }
        return null;
    }

    String printBill(String id) {
        Bill b = bill(id);
        return b == null || !"POS".equals(b.kind) ? "" : receipt(b.billNo, b.time, b.kots);
    }

    String printProvisional(String memberNo) {
        List<Kot> open = openKots(memberNo);
        return open.isEmpty() ? "" : receipt("Provisional", LocalDateTime.now().format(TIME), open);
    }

    /** One row per bill line, 36 "~" fields; row 0 carries the totals of up to eight taxes. */
    String receipt(String billNo, String time, List<Kot> billKots) {
        Kot first = billKots.get(0);
        Member m = members.get(first.memberNo);
        Login steward = login(first.login);
        Map<String, Double> taxes = new LinkedHashMap<>();
        double sub = 0, taxTotal = 0;
        StringJoiner kotNos = new StringJoiner(",");
        for (Kot k : billKots) {
            kotNos.add(String.valueOf(k.kotNo));
            for (Line l : k.lines) {
                sub += l.rate * l.qty;
                taxTotal += l.tax;
                if (taxes.size() < 8 || taxes.containsKey(l.taxName)) taxes.merge(l.taxName, l.tax, Double::sum);
            }
        }
        List<String> taxNames = new ArrayList<>(taxes.keySet());
        StringJoiner rows = new StringJoiner("#");
        boolean firstRow = true;
        for (Kot k : billKots) {
            for (Line l : k.lines) {
                List<String> f = new ArrayList<>(List.of(k.pos, m.no, m.name, billNo, k.tag, time,
                        steward == null ? "" : steward.displayName, payModeName(k.payMode), k.bearer, l.name,
                        money(l.qty), money(round(l.rate * l.qty))));
                for (int t = 0; t < 8; t++) {
                    boolean used = firstRow && t < taxNames.size();
                    f.add(used ? taxNames.get(t) : "");
                    f.add(used ? money(round(taxes.get(taxNames.get(t)))) : "");
                }
                f.addAll(List.of(money(round(sub)), money(round(taxTotal)), money(round(sub + taxTotal)),
                        FOOTER[0], FOOTER[1], FOOTER[2], kotNos.toString(), first.table));
                rows.add(String.join("~", f));
                firstRow = false;
            }
        }
        return rows.toString();
    }

    String todaysBills(String loginId, String kind) {
        String today = LocalDate.now().format(DAY);
        StringJoiner list = new StringJoiner("#");
        for (Bill b : bills) {
            if (b.kind.equals(kind) && b.login.equals(loginId) && b.time.startsWith(today)) {
                double amount = 0;
                for (Kot k : b.kots) amount += kotTotal(k);
                for (Line l : b.lines) amount += l.rate * l.qty;
                list.add(join("~", b.billNo, String.valueOf(b.id), b.memberNo, money(round(amount))));
            }
        }
        return list.toString();
    }

    String printCheck(String id) {
        Bill b = bill(id);
        if (b == null) return "Bill not found";
        b.printed = true;
        return "Bill " + b.billNo + " marked printed";
    }

    // ---- events ----

    String eventNames(String date) {
        String day = date.replace(" ", "");
        StringJoiner list = new StringJoiner("~");
        for (Event e : events) {
            if (e.date.equals(day)) list.add(e.name);
        }
        return list.toString();
    }

    Event event(String name) {
        for (Event e : events) {
            if (e.name.equalsIgnoreCase(name == null ? "" : name.trim())) return e;
        }
        return null;
    }

    String saveEventBill(List<String> p) {
        Card c = activeCard(p.get(3));
        Pos pos = posByName(p.get(4));
        double amount;
        try {
            amount = Double.parseDouble(p.get(2).trim());
        } catch (NumberFormatException e) {
            return "Enter a valid amount";
        }
        if (c == null || pos == null || amount <= 0) return "Card, POS or amount not valid";
        String payMode = p.get(13);
        if ("2".equals(payMode) && c.prepaid < amount) return "Not enough prepaid balance";
        Bill b = new Bill();
        b.id = nextBillId++; b.billNo = "EVT-" + b.id; b.kind = "Event"; b.memberNo = memberOf(c).no; b.tag = c.tag;
        b.login = p.get(6); b.pos = pos.name; b.payMode = payMode; b.bearer = p.get(12); b.table = "";
        b.time = LocalDateTime.now().format(TIME); b.heading = pos.name;
        Line line = new Line();
        line.name = p.get(5).isEmpty() ? productName(pos.name) : p.get(5);
        line.qty = 1; line.rate = amount; line.taxName = "";
        b.lines.add(line);
        settle(c.tag, payMode, amount);
        bills.add(b);
        return "Event Bill No " + b.billNo + " Saved~" + b.id;
    }

    String printEventBill(String id) {
        Bill b = bill(id);
        if (b == null || !"Event".equals(b.kind)) return "Bill not found";
        Line l = b.lines.get(0);
        return join("~", b.heading, l.name + " : " + money(l.rate), b.tag, b.time, money(l.rate), b.billNo,
                b.memberNo, members.get(b.memberNo).name, b.bearer);
    }

    String eventCardDetails(String tag, String eventName) {
        Card c = activeCard(tag);
        Event e = event(eventName);
        if (c == null || e == null) return "";
        return join("$", memberOf(c).no, users.get(c.userId).name, c.userId, c.id, money(e.memberRate),
                money(e.guestRate), money(c.prepaid));
    }

    /** MemberID, MemberAccNo, UserId, TransDate, EventName, PayMode, Amount, CardId, Userdetails, Count */
    String saveEntry(List<String> p) {
        Card c = activeCard(p.get(7));
        Event e = event(p.get(4));
        if (c == null || e == null) return "Card or event not valid";
        double amount;
        int count;
        try {
            amount = Double.parseDouble(p.get(6).trim());
            count = Integer.parseInt(p.get(9).trim());
        } catch (NumberFormatException ex) {
            return "Enter a valid count and amount";
        }
        if (count < 1) return "Enter a valid count and amount";
        if ("2".equals(p.get(5)) && c.prepaid < amount) return "Not enough prepaid balance";
        Entry entry = new Entry();
        entry.id = nextEntryId++; entry.event = e.name; entry.date = p.get(3).replace(" ", "");
        entry.memberNo = memberOf(c).no; entry.name = p.get(8); entry.tag = c.tag; entry.payMode = p.get(5);
        entry.count = count; entry.amount = amount;
        settle(c.tag, entry.payMode, amount);
        entries.add(entry);
        return "Entry Saved#" + entry.id;
    }

    String printTicket(String id) {
        for (Entry e : entries) {
            if (String.valueOf(e.id).equals(id.trim())) {
                return join("#", "EVENT ENTRY", e.event, "Date : " + e.date, "Member No : " + e.memberNo,
                        "Name : " + e.name, "Count : " + e.count, "Amount : " + money(e.amount),
                        "Entry No : " + e.id);
            }
        }
        return "";
    }

    // ---- helpers ----

    static String join(String separator, String... fields) {
        return String.join(separator, fields);
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("empty SOAP element " + parent.getLocalName());
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
