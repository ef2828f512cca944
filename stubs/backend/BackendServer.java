// Replacement for the fleet backend, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the endpoints the app's Api calls from in-memory data, loaded from seed.json beside
// this file, by computing each answer from the request and that data.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    public static final String SEED = "stubs/backend/seed.json";
    private static final int PAGE_SIZE = 5;

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final Map<String, JsonNode> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1 with the data of the seed file. */
    public BackendServer(File seed) throws IOException {
        data = mapper.readTree(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A failed request: the status and a message for the user. */
    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().split("/"),
                    query(exchange.getRequestURI().getRawQuery()), exchange);
        } catch (Failure failure) {
            status = failure.status;
            answer = mapper.createObjectNode().put("message", failure.getMessage());
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String[] path, Map<String, String> query, HttpExchange exchange) throws Failure, IOException {
        String route = method + " " + (path.length > 1 ? path[1] : "");
        if (route.equals("POST sessions")) {
            return signIn(mapper.readTree(exchange.getRequestBody()));
        }
        JsonNode user = sessions.get(Objects.toString(exchange.getRequestHeaders().getFirst("Authorization"), ""));
        if (user == null) {
            throw new Failure(401, "Please sign in.");
        }
        switch (route) {
            case "GET bookings":
                if (path.length == 2) return bookings(user, query);
                ObjectNode booking = booking(user, path[2]);
                if (path.length == 3) return withPricing(booking);
                if (path[3].equals("availability")) return availability(booking);
                if (path[3].equals("preview")) {
                    Instant from = instant(query, "from");
                    Instant until = instant(query, "until");
                    if (!until.isAfter(from)) throw new Failure(422, "The booking must end after it starts.");
                    return withPricing(booking.put("from", from.toString()).put("until", until.toString()));
                }
                break;
            case "GET cars":
                return car(user, path[2], instant(query, "from"), instant(query, "until"));
            case "POST booking_actions":
                return runActions(List.of(path[2]));
            case "POST qr_code_actions":
                String code = mapper.readTree(exchange.getRequestBody()).path("code").asText();
                for (JsonNode qrCode : data.path("qr_codes")) {
                    if (qrCode.path("code").asText().equals(code)) {
                        List<String> ids = new ArrayList<>();
                        qrCode.path("actions").forEach(id -> ids.add(id.asText()));
                        return runActions(ids);
                    }
                }
                throw new Failure(404, "This QR code is not known.");
            case "POST digital_license_check":
                return licenseCheck(user, "true".equals(query.get("sdk_payload")));
            case "GET payin_sources":
                return user.path("payin_sources");
            default:
        }
        throw new Failure(404, "Not found.");
    }

    private ObjectNode signIn(JsonNode request) throws Failure {
        for (JsonNode user : data.path("users")) {
            if (user.path("email").asText().equalsIgnoreCase(request.path("email").asText())
                    && user.path("password").asText().equals(request.path("password").asText())) {
                String token = UUID.randomUUID().toString();
                sessions.put("Bearer " + token, user);
                return mapper.createObjectNode().put("email", user.path("email").asText()).put("session_token", token)
                        .put("calendar_subscription_url", user.path("calendar_subscription_url").asText(null));
            }
        }
        throw new Failure(401, "The e-mail or the password is wrong.");
    }

    /** The user's bookings in the asked states, newest first, a page at a time. */
    private ArrayNode bookings(JsonNode user, Map<String, String> query) throws Failure {
        List<String> states = query.containsKey("states") ? Arrays.asList(query.get("states").split(",")) : null;
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode booking : data.path("bookings")) {
            if (booking.path("user").asText().equals(user.path("email").asText())
                    && (states == null || states.contains(booking.path("state").asText()))) {
                found.add(booking);
            }
        }
        found.sort((a, b) -> b.path("from").asText().compareTo(a.path("from").asText()));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        ArrayNode answer = mapper.createArrayNode();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            answer.add(withPricing(found.get(i).deepCopy()));
        }
        return answer;
    }

    private ObjectNode booking(JsonNode user, String id) throws Failure {
        for (JsonNode booking : data.path("bookings")) {
            if (booking.path("id").asText().equals(id) && booking.path("user").asText().equals(user.path("email").asText())) {
                return ((ObjectNode) booking).deepCopy();
            }
        }
        throw new Failure(404, "This booking is not known.");
    }

    private JsonNode carData(String id) throws Failure {
        for (JsonNode car : data.path("cars")) {
            if (car.path("id").asText().equals(id)) return car;
        }
        throw new Failure(404, "This car is not known.");
    }

    /** The car's bookings that block it: all but the cancelled ones, and but the one left out. */
    private List<JsonNode> blocking(String carId, JsonNode leftOut) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode booking : data.path("bookings")) {
            if (booking.path("car_id").asText().equals(carId) && !booking.path("state").asText().equals("cancelled")
                    && !booking.path("id").equals(leftOut.path("id"))) {
                found.add(booking);
            }
        }
        return found;
    }

    /**
     * The free time around the booking: from the end of the car's booking before it (else its own
     * start) to the start of the car's booking after it (else open-ended).
     */
    private ObjectNode availability(JsonNode booking) {
        Instant from = Instant.parse(booking.path("from").asText());
        Instant until = Instant.parse(booking.path("until").asText());
        Instant slotFrom = from;
        Instant slotUntil = null;
        Instant latestEnd = null;
        for (JsonNode other : blocking(booking.path("car_id").asText(), booking)) {
            Instant otherFrom = Instant.parse(other.path("from").asText());
            Instant otherUntil = Instant.parse(other.path("until").asText());
            if (!otherUntil.isAfter(from) && (latestEnd == null || otherUntil.isAfter(latestEnd))) latestEnd = otherUntil;
            if (!otherFrom.isBefore(until) && (slotUntil == null || otherFrom.isBefore(slotUntil))) slotUntil = otherFrom;
        }
        if (latestEnd != null) slotFrom = latestEnd;
        ObjectNode slot = mapper.createObjectNode().put("from", slotFrom.toString());
        return slotUntil == null ? slot.putNull("until") : slot.put("until", slotUntil.toString());
    }

    /** The car, free for the range unless a booking of another user overlaps it. */
    private ObjectNode car(JsonNode user, String id, Instant from, Instant until) throws Failure {
        ObjectNode car = ((ObjectNode) carData(id)).deepCopy();
        car.put("available", true);
        for (JsonNode booking : blocking(id, mapper.createObjectNode())) {
            if (!booking.path("user").asText().equals(user.path("email").asText())
                    && Instant.parse(booking.path("from").asText()).isBefore(until)
                    && Instant.parse(booking.path("until").asText()).isAfter(from)) {
                car.put("available", false).put("unavailability_reason",
                        "The car is booked from " + booking.path("from").asText() + " until " + booking.path("until").asText() + ".");
            }
        }
        return car;
    }

    /** The price of the booking's range: its minutes at the car's hourly rate, and the car's fee. */
    private ObjectNode withPricing(ObjectNode booking) throws Failure {
        JsonNode car = carData(booking.path("car_id").asText());
        long minutes = (Instant.parse(booking.path("until").asText()).toEpochMilli()
                - Instant.parse(booking.path("from").asText()).toEpochMilli()) / 60000;
        long time = Math.round(minutes * car.path("cents_per_hour").asDouble() / 60);
        long fee = car.path("booking_fee_cents").asLong();
        ObjectNode pricing = booking.putObject("pricing");
        pricing.set("total_to_pay", price(time + fee));
        pricing.putArray("lines").addObject().put("name", String.format(Locale.ROOT, "%d h %02d min", minutes / 60, minutes % 60))
                .set("amount", price(time));
        ArrayNode fees = pricing.putArray("fees");
        if (fee > 0) fees.addObject().put("name", "Booking fee").set("amount", price(fee));
        return booking;
    }

    private ObjectNode price(long cents) {
        return mapper.createObjectNode().put("cents", cents)
                .put("formatted", String.format(Locale.ROOT, "%d.%02d €", cents / 100, cents % 100));
    }

    /** Runs the actions in order; the first that fails stops the run with its reason. */
    private ObjectNode runActions(List<String> ids) throws Failure {
        List<String> messages = new ArrayList<>();
        for (String id : ids) {
            JsonNode action = null;
            for (JsonNode candidate : data.path("booking_actions")) {
                if (candidate.path("id").asText().equals(id)) action = candidate;
            }
            if (action == null) throw new Failure(404, "This action is not known.");
            if (action.has("failure")) throw new Failure(422, action.path("failure").asText());
            messages.add(action.path("message").asText());
        }
        return mapper.createObjectNode().put("title", "Done").put("message", String.join("\n", messages));
    }

    private ObjectNode licenseCheck(JsonNode user, boolean withPayload) {
        ObjectNode link = mapper.createObjectNode().put("href", "https://identity.example/check/" + user.path("email").asText());
        if (withPayload) {
            ObjectNode kyx = link.putObject("sdk_payload").putObject("ixrerex_kyx");
            kyx.set("license_workflow", user.path("license_workflow"));
            kyx.set("id_workflow", user.path("id_workflow"));
        }
        return link;
    }

    private static Instant instant(Map<String, String> query, String name) throws Failure {
        try {
            return Instant.from(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(query.get(name)));
        } catch (RuntimeException e) {
            throw new Failure(422, "The time " + name + " is missing or invalid.");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
