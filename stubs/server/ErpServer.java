/*
 * Stand-in for the ERP server at https://erp.example, which cannot be had here: a small HTTPS
 * server with its own data (stubs/server/erp-data.json: users, locations, billing and order series,
 * payment accounts, customers, products with their lots and shelves, purchases, invoices and
 * orders). It computes every answer from that data and the request: sign-in sessions, the billing
 * set-up, customer and product search, lots, stock and histories, invoices and orders with their
 * PDFs, the stock and customer lookups and the shelf settings.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErpServer {
    private static final String COOKIE = "erp_session";
    private static final Pattern ROUTE = Pattern.compile("/api/(billing/)?(customers|products|stock|invoices|orders)/([^/]+)/(.+)");
    /** Signed-in sessions: cookie value to username. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The server's data; each start() loads it afresh from stubs/server/erp-data.json. */
    public static JSONObject data;
    private static HttpsServer server;

    private ErpServer() {
    }

    public static synchronized void start() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/erp-data.json")), StandardCharsets.UTF_8));
        for (JSONObject invoice : all("invoices")) invoice.put("netAmt", net(byId("series", invoice.getLong("seriesId")), invoice.getJSONArray("lines")));
        for (JSONObject order : all("orders")) order.put("netAmt", net(byId("orderSeries", order.getLong("seriesId")), order.getJSONArray("lines")));
        if (server != null) return;
        server = Https.start("erp.example");
        server.createContext("/api/", ErpServer::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String session = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
            JSONObject user = session == null ? null : find("users", "username", sessions.get(session));
            if (path.equals("/api/login") && method.equals("POST")) {
                JSONObject body = new JSONObject(Https.body(exchange));
                JSONObject login = find("users", "username", body.optString("username"));
                if (login == null || !login.getString("password").equals(body.optString("password"))) {
                    Https.json(exchange, 401, error("Wrong username or password"));
                    return;
                }
                String value = Https.randomHex(16);
                sessions.put(value, login.getString("username"));
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + value + "; Path=/; Secure; HttpOnly");
                Https.json(exchange, 200, new JSONObject().put("user", publicUser(login)));
            } else if (user == null) {
                Https.json(exchange, 401, error("Not signed in"));
            } else if (path.equals("/api/session")) {
                Https.json(exchange, 200, new JSONObject().put("user", publicUser(user)));
            } else if (path.equals("/api/logout") && method.equals("POST")) {
                sessions.remove(session);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                Https.json(exchange, 200, new JSONObject().put("ok", true));
            } else if (path.endsWith("/print.pdf")) {
                print(exchange, path);
            } else if (method.equals("POST")) {
                post(exchange, path, user, new JSONObject(Https.body(exchange)));
            } else {
                Object answer = get(path, query, user);
                if (answer == null) Https.json(exchange, 404, error("Not found"));
                else Https.json(exchange, 200, answer instanceof JSONArray ? new JSONObject().put("rows", answer) : answer);
            }
        } catch (RefusedException e) {
            Https.json(exchange, e.status, error(e.getMessage()));
        } catch (JSONException | RuntimeException e) {
            Https.json(exchange, 400, error("Bad request: " + e.getMessage()));
        }
    }

    /** Answers a GET with an object, or with an array that is sent as {"rows": [...]}. */
    private static Object get(String path, Map<String, String> query, JSONObject user) throws JSONException {
        String q = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        JSONObject series = byId("series", parseLong(query.get("series")));
        long location = query.containsKey("location") && !query.get("location").isEmpty() ? parseLong(query.get("location")) : series == null ? 0 : series.getLong("locationId");
        if (path.equals("/api/billing/init")) return init(user);
        if (path.equals("/api/billing/customers") || path.equals("/api/customers")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject customer : all("customers")) if (contains(customer, q, "name", "alias", "mobile")) rows.add(customer);
            return page(rows, query);
        }
        if (path.equals("/api/billing/products")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject product : all("products")) {
                boolean hit = "1".equals(query.get("scan")) ? product.getString("barcode").equals(query.get("q")) : contains(product, q, "name", "code", "barcode");
                if (hit) rows.add(productRow(product, firstLot(product.getLong("id"), location), series, location));
            }
            return page(rows, query);
        }
        if (path.equals("/api/billing/invoices/today")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject invoice : all("invoices")) {
                boolean seriesMatch = query.getOrDefault("series", "").isEmpty() || invoice.getString("seriesId").equals(query.get("series"));
                if (seriesMatch && invoice.getString("date").equals(LocalDate.now().toString())) rows.add(0, summary(invoice));
            }
            return new JSONArray(rows);
        }
        if (path.equals("/api/billing/orders")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : all("orders")) if (mine(user, order.getLong("locationId"))) rows.add(0, summary(order));
            return new JSONArray(rows);
        }
        if (path.equals("/api/stock")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject product : all("products")) {
                if (!contains(product, q, "name", "code", "barcode")) continue;
                double stock = 0;
                double mrp = 0;
                for (JSONObject lot : all("lots")) {
                    if (lot.getLong("productId") != product.getLong("id") || !mine(user, lot.getLong("locationId"))) continue;
                    stock += lot.getDouble("stock");
                    mrp = Math.max(mrp, lot.getDouble("mrp"));
                }
                rows.add(new JSONObject().put("id", product.get("id")).put("name", product.get("name")).put("stockUnit1", stock).put("mrp", mrp).put("shelfId", product.get("masterShelfId")));
            }
            return page(rows, query);
        }
        if (path.equals("/api/shelf/products")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject product : all("products")) if (contains(product, q, "name", "code", "alias")) rows.add(product);
            return page(rows, query);
        }
        Matcher route = ROUTE.matcher(path);
        if (!route.matches()) return null;
        long id = parseLong(route.group(3));
        String rest = route.group(4);
        if (route.group(2).equals("customers")) {
            JSONObject customer = byId("customers", id);
            if (customer == null) return null;
            if (rest.equals("summary")) return new JSONObject().put("customer", customerSummary(customer, location));
            if (rest.equals("pending-orders")) {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject order : all("orders")) if (order.getLong("customerId") == id && order.getString("status").equals("pending")) rows.add(summary(order));
                return new JSONArray(rows);
            }
            List<JSONObject> rows = new ArrayList<>();
            if (rest.startsWith("product-history/")) {
                for (JSONObject invoice : all("invoices")) {
                    if (invoice.getLong("customerId") != id) continue;
                    for (JSONObject line : list(invoice.getJSONArray("lines"))) {
                        if (!rest.equals("product-history/" + line.getLong("productId"))) continue;
                        JSONObject lot = find("lots", "lotId", line.getString("lotId"));
                        rows.add(0, new JSONObject().put("invoiceNo", invoice.get("invoiceNo")).put("EntryDate", invoice.get("date")).put("Batch", lot == null ? "" : lot.getString("batch"))
                            .put("Qty", line.getDouble("qty")).put("Rate", line.getDouble("rate")).put("TradeDisc", line.optDouble("tradeDisc", 0)));
                    }
                }
                return new JSONArray(rows);
            }
            if (!rest.equals("history-items")) return null;
            Map<Long, double[]> bought = new LinkedHashMap<>();
            for (JSONObject invoice : all("invoices")) {
                if (invoice.getLong("customerId") != id) continue;
                for (JSONObject line : list(invoice.getJSONArray("lines"))) {
                    double[] sums = bought.computeIfAbsent(line.getLong("productId"), key -> new double[2]);
                    sums[0] += line.getDouble("qty");
                    sums[1] += line.getDouble("qty") * line.getDouble("rate");
                }
            }
            for (Map.Entry<Long, double[]> entry : bought.entrySet()) {
                JSONObject product = byId("products", entry.getKey());
                rows.add(new JSONObject().put("id", product.get("id")).put("name", product.get("name")).put("generic", product.get("generic"))
                    .put("stockUnit1", stock(lots(entry.getKey(), location, false))).put("shelfId", shelf(product, location)).put("avgRate", round2(entry.getValue()[1] / entry.getValue()[0])));
            }
            return page(rows, query);
        }
        JSONObject product = byId("products", id);
        if (product == null) return null;
        if (rest.equals("lots")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject lot : lots(id, location, "1".equals(query.get("includeOutOfStock")))) rows.add(productRow(product, lot, series, location));
            return new JSONArray(rows);
        }
        if (rest.equals("pick-lot")) {
            JSONObject lot = firstLot(id, location);
            return lot == null || lot.getDouble("stock") <= 0 ? new JSONObject() : new JSONObject().put("product", productRow(product, lot, series, location));
        }
        if (rest.equals("alternatives")) return alternatives(product, query.getOrDefault("mode", ""), series, location);
        if (rest.equals("store-stock")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject place : all("locations")) {
                List<JSONObject> held = lots(id, place.getLong("id"), false);
                if (held.isEmpty()) continue;
                rows.add(new JSONObject().put("branch", place.get("branch")).put("location", place.get("name")).put("stockUnit1", stock(held))
                    .put("shelfId", shelf(product, place.getLong("id"))).put("lots", held.size()));
            }
            return new JSONArray(rows);
        }
        if (rest.equals("history/purchase")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject purchase : all("purchases")) if (purchase.getLong("productId") == id) rows.add(0, purchase);
            return new JSONArray(rows);
        }
        if (rest.equals("history/sales")) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject invoice : all("invoices")) {
                for (JSONObject line : list(invoice.getJSONArray("lines"))) {
                    if (line.getLong("productId") != id) continue;
                    rows.add(0, new JSONObject().put("docNo", invoice.get("invoiceNo")).put("partyName", byId("customers", invoice.getLong("customerId")).get("name"))
                        .put("qty", line.getDouble("qty")).put("rate", line.getDouble("rate")).put("tradeDisc", line.optDouble("tradeDisc", 0)));
                }
            }
            return new JSONArray(rows);
        }
        if (rest.equals("shelf-settings")) {
            JSONArray places = new JSONArray();
            JSONArray shelves = new JSONArray();
            for (JSONObject entry : all("shelves")) shelves.put(entry.get("shelfId"));
            for (JSONObject place : all("locations")) {
                JSONObject own = shelfEntry(id, place.getLong("id"));
                places.put(new JSONObject(place.toString()).put("shelfId", own == null ? "" : own.get("shelfId")).put("canEdit", mine(user, place.getLong("id"))));
            }
            return new JSONObject().put("product", new JSONObject().put("id", id).put("product", product.get("name")).put("masterShelfId", product.get("masterShelfId")))
                .put("shelves", shelves).put("locations", places);
        }
        return null;
    }

    private static void post(HttpExchange exchange, String path, JSONObject user, JSONObject body) throws IOException, JSONException {
        if (path.equals("/api/billing/invoices")) {
            Https.json(exchange, 200, new JSONObject().put("invoice", summary(saveInvoice(user, body))));
        } else if (path.equals("/api/billing/orders")) {
            Https.json(exchange, 200, new JSONObject().put("order", summary(saveOrder(user, body))));
        } else if (path.startsWith("/api/products/") && path.endsWith("/shelf-settings")) {
            JSONObject product = byId("products", parseLong(path.split("/")[3]));
            if (product == null) throw new RefusedException(404, "Unknown product");
            for (JSONObject update : list(body.optJSONArray("locationUpdates"))) {
                long location = parseLong(update.getString("locationId"));
                if (!mine(user, location)) throw new RefusedException(403, "Location " + location + " is not yours to edit");
            }
            product.put("masterShelfId", body.getString("masterShelfId"));
            for (JSONObject update : list(body.optJSONArray("locationUpdates"))) {
                long location = parseLong(update.getString("locationId"));
                JSONObject entry = shelfEntry(product.getLong("id"), location);
                if (entry == null) data.getJSONArray("shelves").put(entry = new JSONObject().put("productId", product.get("id")).put("locationId", location));
                entry.put("shelfId", update.getString("shelfId"));
            }
            Https.json(exchange, 200, new JSONObject().put("ok", true));
        } else {
            Https.json(exchange, 404, error("Not found"));
        }
    }

    private static JSONObject saveInvoice(JSONObject user, JSONObject body) throws JSONException {
        JSONObject series = byId("series", body.getLong("seriesId"));
        if (series == null || !mine(user, series.getLong("locationId"))) throw new RefusedException(400, "Unknown billing series");
        JSONObject customer = customer(body);
        String mode = body.getString("paymentMode");
        if (!mode.equals("cash") && !mode.equals("card") && !mode.equals("credit")) throw new RefusedException(400, "Unknown payment mode " + mode);
        JSONObject account = byId("paymentAccounts", body.optLong("paymentAccountId"));
        if (mode.equals("card") && (account == null || !account.getString("type").equals("card"))) throw new RefusedException(400, "Card payment needs a card account");
        JSONArray lines = body.getJSONArray("lines");
        if (lines.length() == 0) throw new RefusedException(400, "The bill has no lines");
        Map<JSONObject, Double> taken = new HashMap<>();
        for (JSONObject line : list(lines)) {
            JSONObject product = product(line);
            JSONObject lot = find("lots", "lotId", line.optString("lotId"));
            if (lot == null || lot.getLong("productId") != product.getLong("id") || lot.getLong("locationId") != series.getLong("locationId")) throw new RefusedException(400, "Unknown lot for " + product.getString("name"));
            double units = baseQty(product, line, line.getDouble("qty")) + baseQty(product, line, line.optDouble("freeQty", 0));
            taken.merge(lot, units, Double::sum);
            if (taken.get(lot) > lot.getDouble("stock") + 0.000001) throw new RefusedException(400, "Insufficient stock: " + product.getString("name") + " batch " + lot.getString("batch"));
        }
        double net = net(series, lines);
        double paid = 0;
        for (JSONObject payment : list(body.optJSONArray("payments"))) paid += payment.getDouble("amount");
        if (Math.abs(paid - net) > 0.005) throw new RefusedException(400, "Payments of " + paid + " do not match the bill total " + net);
        for (Map.Entry<JSONObject, Double> entry : taken.entrySet()) entry.getKey().put("stock", round2(entry.getKey().getDouble("stock") - entry.getValue()));
        if (mode.equals("credit")) customer.put("balance", round2(customer.getDouble("balance") + net));
        int number = series.getInt("nextInvoice");
        series.put("nextInvoice", number + 1);
        JSONObject invoice = new JSONObject().put("id", data.getJSONArray("invoices").length() + 1).put("seriesId", series.get("id"))
            .put("invoiceNo", series.getString("series") + "/" + number).put("date", LocalDate.now().toString()).put("customerId", customer.get("id"))
            .put("locationId", series.get("locationId")).put("paymentMode", mode).put("lines", lines).put("netAmt", net);
        data.getJSONArray("invoices").put(invoice);
        return invoice;
    }

    private static JSONObject saveOrder(JSONObject user, JSONObject body) throws JSONException {
        JSONObject series = byId("orderSeries", body.getLong("seriesId"));
        if (series == null || !mine(user, series.getLong("locationId"))) throw new RefusedException(400, "Unknown order series");
        JSONObject customer = customer(body);
        JSONArray lines = body.getJSONArray("lines");
        if (lines.length() == 0) throw new RefusedException(400, "The order has no lines");
        for (JSONObject line : list(lines)) {
            if (line.getDouble("qty") <= 0) throw new RefusedException(400, "Invalid qty for " + product(line).getString("name"));
        }
        int number = series.getInt("nextOrder");
        series.put("nextOrder", number + 1);
        JSONObject order = new JSONObject().put("id", data.getJSONArray("orders").length() + 1).put("seriesId", series.get("id"))
            .put("orderNo", series.getString("series") + "/" + number).put("date", LocalDate.now().toString()).put("customerId", customer.get("id"))
            .put("locationId", series.get("locationId")).put("status", "pending").put("lines", lines).put("netAmt", net(series, lines));
        data.getJSONArray("orders").put(order);
        return order;
    }

    private static void print(HttpExchange exchange, String path) throws IOException, JSONException {
        String[] parts = path.split("/");
        boolean invoices = parts[3].equals("invoices");
        JSONObject document = null;
        for (JSONObject row : all(invoices ? "invoices" : "orders")) if ((row.get("seriesId") + ":" + row.get("id")).equals(parts[4])) document = row;
        if (document == null) {
            Https.json(exchange, 404, error("No such " + (invoices ? "invoice" : "order")));
            return;
        }
        List<String> text = new ArrayList<>();
        text.add((invoices ? "Invoice " + document.getString("invoiceNo") : "Order " + document.getString("orderNo")) + "  " + document.getString("date"));
        text.add("Customer: " + byId("customers", document.getLong("customerId")).getString("name"));
        for (JSONObject line : list(document.getJSONArray("lines"))) {
            JSONObject product = byId("products", line.getLong("productId"));
            text.add(product.getString("name") + "  x " + line.get("qty") + " @ Rs. " + String.format(Locale.US, "%.2f", line.getDouble("rate")));
        }
        text.add("Total: Rs. " + String.format(Locale.US, "%.2f", document.getDouble("netAmt")));
        Https.send(exchange, 200, "application/pdf", pdf(text));
    }

    /** A one-page PDF with one line of Helvetica text per entry. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 16 TL");
        for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JSONObject init(JSONObject user) throws JSONException {
        JSONArray series = new JSONArray();
        JSONArray orderSeries = new JSONArray();
        for (JSONObject row : all("series")) if (mine(user, row.getLong("locationId"))) series.put(withLocation(row));
        for (JSONObject row : all("orderSeries")) if (mine(user, row.getLong("locationId"))) orderSeries.put(withLocation(row));
        if (series.length() == 0) throw new RefusedException(403, "No billing location is assigned to " + user.getString("username"));
        return new JSONObject().put("series", series).put("orderSeries", orderSeries).put("paymentAccounts", data.getJSONArray("paymentAccounts"));
    }

    private static JSONObject withLocation(JSONObject row) throws JSONException {
        return new JSONObject(row.toString()).put("location", byId("locations", row.getLong("locationId")).getString("name"));
    }

    private static JSONArray alternatives(JSONObject product, String mode, JSONObject series, long location) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject other : all("products")) {
            if (!other.getString("generic").equals(product.getString("generic"))) continue;
            if (mode.equals("near")) {
                for (JSONObject lot : lots(other.getLong("id"), location, false)) rows.add(productRow(other, lot, series, location));
            } else if (mode.equals("margin") || other != product) {
                JSONObject lot = firstLot(other.getLong("id"), location);
                if (lot != null && lot.getDouble("stock") > 0) rows.add(productRow(other, lot, series, location));
            }
        }
        if (mode.equals("near")) rows.sort(Comparator.comparing(row -> row.optString("expiry")));
        if (mode.equals("margin")) rows.sort(Comparator.comparingDouble(row -> -row.optDouble("margin")));
        return new JSONArray(rows);
    }

    /** A product as the billing screen lists it, with the given lot's batch, stock and prices. */
    private static JSONObject productRow(JSONObject product, JSONObject lot, JSONObject series, long location) throws JSONException {
        JSONObject row = new JSONObject(product.toString());
        row.remove("masterShelfId");
        row.put("shelfId", shelf(product, location));
        if (lot == null) return row.put("stockUnit1", 0);
        // An "M" series bills at MRP, tax included; others bill at the lot's rate with tax on top.
        boolean mrpBilling = series == null || series.optString("billingRate", "M").trim().equalsIgnoreCase("M");
        double rate = mrpBilling ? lot.getDouble("mrp") : lot.getDouble("rate");
        double beforeTax = mrpBilling ? rate / (1 + product.getDouble("taxRate") / 100) : rate;
        return row.put("lotId", lot.get("lotId")).put("batch", lot.get("batch")).put("expiry", lot.get("expiry")).put("stockUnit1", lot.get("stock"))
            .put("rate", rate).put("mrp", lot.get("mrp")).put("costRate", lot.get("cost")).put("margin", round2((beforeTax - lot.getDouble("cost")) / beforeTax * 100));
    }

    private static JSONObject customerSummary(JSONObject customer, long location) throws JSONException {
        double today = 0;
        double here = 0;
        double everywhere = 0;
        int bills = 0;
        for (JSONObject invoice : all("invoices")) {
            if (invoice.getLong("customerId") != customer.getLong("id")) continue;
            double amount = invoice.getDouble("netAmt");
            everywhere += amount;
            if (invoice.getLong("locationId") != location) continue;
            here += amount;
            bills++;
            if (invoice.getString("date").equals(LocalDate.now().toString())) today += amount;
        }
        return new JSONObject(customer.toString()).put("todayAmount", today).put("lifetimeAmount", here).put("allBranchLifetimeAmount", everywhere)
            .put("avgBill", bills == 0 ? 0 : round2(here / bills));
    }

    private static JSONObject summary(JSONObject document) throws JSONException {
        JSONObject row = new JSONObject().put("id", document.get("id")).put("seriesId", document.get("seriesId")).put("netAmt", document.get("netAmt"))
            .put("customer", byId("customers", document.getLong("customerId")).get("name"));
        if (document.has("invoiceNo")) return row.put("invoiceNo", document.get("invoiceNo"));
        double due = 0;
        JSONArray lines = document.getJSONArray("lines");
        for (JSONObject line : list(lines)) due += baseQty(byId("products", line.getLong("productId")), line, line.getDouble("qty"));
        String status = document.getString("status");
        return row.put("orderNo", document.get("orderNo")).put("rawStatus", status).put("statusLabel", status.substring(0, 1).toUpperCase(Locale.ROOT) + status.substring(1))
            .put("items", lines.length()).put("dueQty", due);
    }

    /** The bill total: each line's qty at its rate, less trade and scheme discounts, taxed unless the series bills at MRP, rounded to the rupee. */
    private static double net(JSONObject series, JSONArray lines) throws JSONException {
        boolean mrpBilling = series.optString("billingRate", "M").trim().equalsIgnoreCase("M");
        double total = 0;
        for (JSONObject line : list(lines)) {
            JSONObject product = product(line);
            double gross = baseQty(product, line, line.getDouble("qty")) * line.getDouble("rate");
            double afterTrade = gross - gross * line.optDouble("tradeDisc", 0) / 100;
            String schemeType = line.optString("schemeDiscType", "A");
            double scheme = schemeType.equals("P") || schemeType.equals("A") ? line.optDouble("schemeDisc", 0) * afterTrade / 100 : line.getDouble("qty") * line.optDouble("schemeDisc", 0);
            double amount = afterTrade - scheme;
            total += round2(mrpBilling ? amount : amount + amount * product.getDouble("taxRate") / 100);
        }
        return Math.round(total);
    }

    private static double baseQty(JSONObject product, JSONObject line, double qty) {
        return "2".equals(line.optString("qtyUnit", "1")) ? qty / Math.max(1, product.optDouble("conversion", 1)) : qty;
    }

    private static JSONObject customer(JSONObject body) throws JSONException {
        JSONObject customer = byId("customers", body.optLong("customerId"));
        if (customer == null) throw new RefusedException(400, "Unknown customer");
        return customer;
    }

    private static JSONObject product(JSONObject line) throws JSONException {
        JSONObject product = byId("products", line.optLong("productId"));
        if (product == null) throw new RefusedException(400, "Unknown product " + line.optString("productId"));
        return product;
    }

    /** The product's lots at a location by expiry, first to go first; only lots in stock unless asked. */
    private static List<JSONObject> lots(long productId, long location, boolean includeOutOfStock) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject lot : all("lots")) {
            if (lot.getLong("productId") == productId && lot.getLong("locationId") == location && (includeOutOfStock || lot.getDouble("stock") > 0)) rows.add(lot);
        }
        rows.sort(Comparator.comparing(lot -> lot.optString("expiry")));
        return rows;
    }

    private static double stock(List<JSONObject> lots) throws JSONException {
        double stock = 0;
        for (JSONObject lot : lots) stock += lot.getDouble("stock");
        return stock;
    }

    /** The lot to sell first: the earliest in stock, else the earliest of all, else null. */
    private static JSONObject firstLot(long productId, long location) throws JSONException {
        List<JSONObject> inStock = lots(productId, location, false);
        if (!inStock.isEmpty()) return inStock.get(0);
        List<JSONObject> any = lots(productId, location, true);
        return any.isEmpty() ? null : any.get(0);
    }

    private static String shelf(JSONObject product, long location) throws JSONException {
        JSONObject entry = shelfEntry(product.getLong("id"), location);
        return entry == null ? product.getString("masterShelfId") : entry.getString("shelfId");
    }

    private static JSONObject shelfEntry(long productId, long location) throws JSONException {
        for (JSONObject entry : all("shelves")) if (entry.getLong("productId") == productId && entry.getLong("locationId") == location) return entry;
        return null;
    }

    private static boolean mine(JSONObject user, long location) throws JSONException {
        JSONArray locations = user.getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) if (locations.getLong(i) == location) return true;
        return false;
    }

    private static boolean contains(JSONObject row, String q, String... fields) {
        for (String field : fields) if (row.optString(field).toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    private static JSONArray page(List<JSONObject> rows, Map<String, String> query) {
        int size = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 20;
        int from = (query.containsKey("page") ? Integer.parseInt(query.get("page")) - 1 : 0) * size;
        return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        return new JSONObject().put("username", user.get("username")).put("name", user.get("name"));
    }

    private static JSONObject byId(String name, long id) throws JSONException {
        return find(name, "id", String.valueOf(id));
    }

    private static JSONObject find(String name, String field, String value) throws JSONException {
        for (JSONObject row : all(name)) if (row.optString(field).equals(value)) return row;
        return null;
    }

    private static List<JSONObject> all(String name) throws JSONException {
        return list(data.getJSONArray(name));
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) rows.add(array.optJSONObject(i));
        return rows;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String cookie(String header) {
        for (String part : header == null ? new String[0] : header.split(";")) {
            if (part.trim().startsWith(COOKIE + "=")) return part.trim().substring(COOKIE.length() + 1);
        }
        return null;
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JSONObject error(String message) {
        return new JSONObject(Map.of("error", message));
    }

    /** A request the server refuses, with its HTTP status and the message shown to the user. */
    private static final class RefusedException extends RuntimeException {
        final int status;

        RefusedException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
