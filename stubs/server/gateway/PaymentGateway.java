/*
 * Stand-in for the card-payment gateway (a billing service) the payment library posts to, served
 * in-process by MockWebServer. It reads the library's encrypted JSON requests, stores each payment
 * and answers it unpaid ("pending"), or as the stored payment of the same cart; a query answers the
 * stored status. Only a test's own markPaid() call makes a payment paid.
 */
package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PaymentGateway {
    public static final String PENDING = "pending", PAID = "paid";

    private final MockWebServer server = new MockWebServer();
    private final SecretKeySpec key;
    private final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();
    private final AtomicInteger lastReference = new AtomicInteger();

    /** key: the AES key the library's Encryptor was built with (16, 24 or 32 characters). */
    public PaymentGateway(String key) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /** Starts serving and points the library at it (system property paymentsdk.baseUrl). */
    public String start() throws IOException {
        server.start();
        String url = server.url("/").toString();
        System.setProperty("paymentsdk.baseUrl", url);
        return url;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Test-only: marks a stored payment paid, as a completed card payment would. */
    public void markPaid(String transactionReference) {
        transactions.get(transactionReference).addProperty("status", PAID);
    }

    private MockResponse answer(RecordedRequest request) {
        JsonObject body;
        try {
            body = JsonParser.parseString(decrypt(request.getBody().readByteArray())).getAsJsonObject();
        } catch (Exception e) {
            return error(400, "Unreadable request");
        }
        String profileId = text(body, "profile_id");
        if (profileId == null) return error(400, "Missing profile id");
        if ("/transactions".equals(request.getPath())) {
            if (text(body, "amount") == null || text(body, "currency") == null)
                return error(400, "Missing amount or currency");
            // a cart paid for (or still open) answers as its stored transaction
            for (JsonObject stored : transactions.values())
                if (profileId.equals(text(stored, "profile_id")) && text(body, "cart_id") != null
                        && text(body, "cart_id").equals(text(stored, "cart_id"))) return answer(stored);
            String reference = "TST" + lastReference.incrementAndGet();
            JsonObject transaction = new JsonObject();
            transaction.addProperty("profile_id", profileId);
            transaction.addProperty("cart_id", text(body, "cart_id"));
            transaction.addProperty("transaction_reference", reference);
            transaction.addProperty("status", PENDING);
            transactions.put(reference, transaction);
            return answer(transaction);
        }
        if ("/transactions/query".equals(request.getPath())) {
            JsonObject transaction = transactions.get(String.valueOf(text(body, "transaction_reference")));
            if (transaction == null || !profileId.equals(text(transaction, "profile_id")))
                return error(404, "Transaction not found");
            return answer(transaction);
        }
        return error(404, "Unknown endpoint");
    }

    /* The library prefixes its 16-character IV to the JSON before encrypting (AES/CBC), so any IV
       decrypts it: only the first block, that prefix, comes out wrong and is dropped. */
    private String decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
        byte[] plain = cipher.doFinal(data);
        return new String(plain, 16, plain.length - 16, StandardCharsets.UTF_8);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static MockResponse answer(JsonObject transaction) {
        JsonObject out = transaction.deepCopy();
        out.remove("profile_id");
        out.addProperty("message", PAID.equals(text(out, "status")) ? "Payment completed" : "Payment not completed");
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(out.toString());
    }

    private static MockResponse error(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(out.toString());
    }
}
