/*
 * Sends JSON requests to the backend with OkHttp and reads answers into models with the shared
 * Jackson mapper from BaseModel. Each public call builds a path, query and optional body and hands
 * them to call, which adds the stored session token, then either blocks or enqueues according to
 * the callback. answer maps the HTTP result to success or a typed error, and every answer ends
 * with finished. login stores the returned account in preferences, from where getAccount and call
 * read it.
 */
package de.torralix.fleetbutler_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.models.Account;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.Link;
import de.torralix.fleetbutler_sdk.models.PayinSource;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The backend's client. The base URL is built from BuildConfig; the system property
 * "fleetbutler.backend" points it elsewhere (the backend replacement on this machine).
 */
public class Api {

    /**
     * The signed-in account is kept as JSON under this key in this preferences file.
     */
    private static final String PREFERENCES = "fleetbutler_sdk";
    private static final String KEY_ACCOUNT = "account";
    private static Api instance;

    public Team selectedTeam;

    /**
     * One client for all calls, so connections and threads are pooled.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized, so two threads asking first still share one instance.
     */
    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    /**
     * Read per request, so setting the property later redirects later calls.
     */
    private static String getBaseUrl() {
        return System.getProperty("fleetbutler.backend",
                BuildConfig.BACKEND_SCHEME_PRODUCTION + "://" + BuildConfig.BACKEND_DOMAIN_PRODUCTION);
    }

    /**
     * An unset payload flag is sent as the text "null".
     */
    public static class ParamsForPerformDigitalLicenseCheckBuilder {
        private Boolean sdkPayload;

        public ParamsForPerformDigitalLicenseCheckBuilder setSdkPayload(Boolean sdkPayload) {
            this.sdkPayload = sdkPayload;
            return this;
        }
    }

    /**
     * Null dates are left out of the query; unset flags are sent as "null".
     */
    public static class ParamsForGetCarBuilder {
        private Calendar from;
        private Calendar until;
        private Boolean isPrivate;
        private Boolean includeUnavailableCars;

        public ParamsForGetCarBuilder setFrom(Calendar from) {
            this.from = from;
            return this;
        }

        public ParamsForGetCarBuilder setUntil(Calendar until) {
            this.until = until;
            return this;
        }

        public ParamsForGetCarBuilder setIsPrivate(Boolean isPrivate) {
            this.isPrivate = isPrivate;
            return this;
        }

        public ParamsForGetCarBuilder setIncludeUnavailableCars(Boolean includeUnavailableCars) {
            this.includeUnavailableCars = includeUnavailableCars;
            return this;
        }
    }

    public static class ParamsForGetBookingPreviewBuilder {
        public Calendar from;
        public Calendar until;

        public ParamsForGetBookingPreviewBuilder setFrom(Calendar from) {
            this.from = from;
            return this;
        }

        public ParamsForGetBookingPreviewBuilder setUntil(Calendar until) {
            this.until = until;
            return this;
        }
    }

    // region - Session

    /**
     * Signs in; the account with its session is kept on the device until it is removed.
     */
    public void login(Context context, String email, String password, final Callback<Account> callback) {
        // The stored-account callback keeps the application context, so no activity is held while
        // the request runs.
        final Context appContext = context.getApplicationContext();
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        Callback<Account> storing = new Callback<Account>() {
            @Override
            public void success(Account account) {
                // Saved before the caller's success runs, so getAccount there already returns the
                // new account.
                preferences(appContext).edit().putString(KEY_ACCOUNT, json(account)).apply();
                callback.success(account);
            }

            @Override
            public void failure(Error error, JSONObject json) {
                callback.failure(error, json);
            }

            @Override
            public void finished() {
                callback.finished();
            }
        };
        // call picks blocking or enqueued mode from the callback it gets, so the wrapper copies
        // the caller's mode.
        storing.setAsync(callback.isAsync());
        call(context, "POST", "sessions", null, body, type(Account.class), storing);
    }

    /**
     * The signed-in account, or null when nobody is signed in.
     */
    public Account getAccount(Context context) {
        String stored = preferences(context).getString(KEY_ACCOUNT, null);
        try {
            // A stored value that no longer parses reads as signed out.
            return stored != null ? BaseModel.getObjectMapper().readValue(stored, Account.class) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // endregion

    // region - Calls

    public void getBookings(Context context, int page, List<String> states, Callback<List<Booking>> callback) {
        Map<String, String> query = new HashMap<>();
        query.put("page", String.valueOf(page));
        // Page is always sent; states go as one comma list, e.g. RUNNING,UPCOMING, and are omitted
        // for null or empty.
        if (states != null && !states.isEmpty()) {
            query.put("states", String.join(",", states));
        }
        // A collection type lets the mapper read a JSON array of bookings.
        call(context, "GET", "bookings", query, null,
                BaseModel.getObjectMapper().getTypeFactory().constructCollectionType(List.class, Booking.class), callback);
    }

    public void getBooking(Context context, Integer bookingId, Callback<Booking> callback) {
        call(context, "GET", "bookings/" + bookingId, null, null, type(Booking.class), callback);
    }

    public void getBookingAvailability(Context context, Integer bookingId, Callback<AvailabilitySlot> callback) {
        call(context, "GET", "bookings/" + bookingId + "/availability", null, null, type(AvailabilitySlot.class), callback);
    }

    public void getBookingPreview(Context context, Integer bookingId, ParamsForGetBookingPreviewBuilder params, Callback<Booking> callback) {
        Map<String, String> query = new HashMap<>();
        putDate(query, "from", params.from);
        putDate(query, "until", params.until);
        call(context, "GET", "bookings/" + bookingId + "/preview", query, null, type(Booking.class), callback);
    }

    public void getCar(Context context, Integer carId, ParamsForGetCarBuilder params, Callback<Car> callback) {
        Map<String, String> query = new HashMap<>();
        putDate(query, "from", params.from);
        putDate(query, "until", params.until);
        query.put("is_private", String.valueOf(params.isPrivate));
        query.put("include_unavailable_cars", String.valueOf(params.includeUnavailableCars));
        call(context, "GET", "cars/" + carId, query, null, type(Car.class), callback);
    }

    public void performBookingAction(Context context, String actionId, Callback<AppUserNotification> callback) {
        // An empty map still gives a "{}" body, which OkHttp needs for POST.
        call(context, "POST", "booking_actions/" + actionId, null, new HashMap<>(), type(AppUserNotification.class), callback);
    }

    public void performQrCodeActions(Context context, String qrCode, Callback<AppUserNotification> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", qrCode);
        call(context, "POST", "qr_code_actions", null, body, type(AppUserNotification.class), callback);
    }

    public void performDigitalLicenseCheck(Context context, ParamsForPerformDigitalLicenseCheckBuilder params, Callback<Link> callback) {
        Map<String, String> query = new HashMap<>();
        // The flag goes in the query even though the request is a POST with an empty JSON body.
        query.put("sdk_payload", String.valueOf(params.sdkPayload));
        call(context, "POST", "digital_license_check", query, new HashMap<>(), type(Link.class), callback);
    }

    public void getPayinSources(Context context, Callback<List<PayinSource>> callback) {
        call(context, "GET", "payin_sources", null, null,
                BaseModel.getObjectMapper().getTypeFactory().constructCollectionType(List.class, PayinSource.class), callback);
    }

    // endregion

    private static JavaType type(Class<?> modelClass) {
        return BaseModel.getObjectMapper().getTypeFactory().constructType(modelClass);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Serialization failures surface as IllegalArgumentException.
     */
    private static String json(Object value) {
        try {
            return BaseModel.getObjectMapper().writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void putDate(Map<String, String> query, String name, Calendar calendar) {
        if (calendar != null) {
            // Dates are written with the shared mapper's date format.
            query.put(name, BaseModel.getObjectMapper().getDateFormat().format(calendar.getTime()));
        }
    }

    /**
     * Runs the request and answers the callback: async on OkHttp's threads with the answer posted
     * to the main thread, or else right here.
     */
    private <T> void call(Context context, String method, String path, Map<String, String> query,
                          Object body, final JavaType resultType, final Callback<T> callback) {
        // The path is appended after a slash; HttpUrl.get throws IllegalArgumentException if the
        // result is not a valid http or https URL. Query values are encoded by the builder, in the
        // map's iteration order.
        HttpUrl.Builder url = HttpUrl.get(getBaseUrl() + "/" + path).newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url.build())
                .method(method, body == null ? null : RequestBody.create(json(body), MediaType.get("application/json")));
        // The token is read from preferences on each request, so a new login applies to the next
        // call.
        Account account = getAccount(context);
        if (account != null && account.sessionToken != null) {
            request.header("Authorization", "Bearer " + account.sessionToken);
        }
        Call httpCall = client.newCall(request.build());
        // Blocking mode runs the request on the calling thread, which on Android must not be the
        // main thread.
        if (!callback.isAsync()) {
            Runnable answer;
            try (Response response = httpCall.execute()) {
                // The answer is built inside the try so the body is read before the response
                // closes; it runs only after.
                answer = answer(response, resultType, callback);
            } catch (IOException e) {
                // Any I/O failure, including a timeout, is reported as NO_CONNECTION.
                answer = failure(callback, Callback.Error.NO_CONNECTION, null);
            }
            answer.run();
            return;
        }
        // Enqueued mode reads the response on OkHttp's thread and posts only the finished answer
        // to the main looper, so callbacks run on the main thread.
        httpCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(failure(callback, Callback.Error.NO_CONNECTION, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed once answer has read its body.
                try (Response closing = response) {
                    new Handler(Looper.getMainLooper()).post(answer(closing, resultType, callback));
                }
            }
        });
    }

    private <T> Runnable answer(Response response, JavaType resultType, Callback<T> callback) {
        String text;
        try {
            // A missing body counts as empty text.
            text = response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            return failure(callback, Callback.Error.NO_CONNECTION, null);
        }
        if (!response.isSuccessful()) {
            // 401 and 404 get their own errors; any other non-2xx status, such as 500, is
            // REQUEST_FAILED.
            Callback.Error error = response.code() == 401 ? Callback.Error.UNAUTHORIZED
                    : response.code() == 404 ? Callback.Error.NOT_FOUND : Callback.Error.REQUEST_FAILED;
            JSONObject json;
            try {
                // The error body is kept as JSON when it parses, so messageOf can show the
                // backend's message; an HTML page or empty body gives null.
                json = new JSONObject(text);
            } catch (JSONException e) {
                json = null;
            }
            return failure(callback, error, json);
        }
        final T result;
        try {
            ObjectMapper mapper = BaseModel.getObjectMapper();
            // An empty success body is read as "{}"; a body that does not fit resultType becomes
            // INVALID_RESPONSE.
            result = mapper.readValue(text.isEmpty() ? "{}" : text, resultType);
        } catch (IOException e) {
            return failure(callback, Callback.Error.INVALID_RESPONSE, null);
        }
        // success then finished, both on the thread that runs the returned Runnable.
        return () -> {
            callback.success(result);
            callback.finished();
        };
    }

    /**
     * Every failure path ends with finished too, so callers can drop progress indicators in one
     * place.
     */
    private static <T> Runnable failure(final Callback<T> callback, final Callback.Error error, final JSONObject json) {
        return () -> {
            callback.failure(error, json);
            callback.finished();
        };
    }
}
