/*
 * Stand-in for the AWS Security Token Service (STS): an HTTP server on 127.0.0.1 answering the
 * AssumeRole action of the query protocol (POST form Action=AssumeRole&Version=2011-06-15) with fresh
 * temporary credentials, refusing malformed input with an ErrorResponse, and recording every call.
 * Point an AWS SDK at it with aws.endpointUrlSts (or AWS_ENDPOINT_URL_STS) = http://127.0.0.1:<port>.
 */
package com.jalverex.stubs.awssts;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts and stops the stand-in and keeps the calls it got. In a test: {@code StsStubServer.start(0)}
 * (or {@code start(0, Duration)}), {@link #getEndpoint()}, {@link #calls()}, then {@link #stop()}.
 * By itself: {@code main(port [expirationSeconds])}.
 */
public final class StsStubServer implements AutoCloseable {

    private static final String HOST = "127.0.0.1";
    private static final String NAMESPACE = "https://sts.amazonaws.com/doc/2011-06-15/";
    private static final Duration DEFAULT_EXPIRATION = Duration.ofHours(1);

    private static final Pattern ROLE_ARN = Pattern.compile("^arn:aws[a-z-]*:iam::(\\d{12}):role/(?:[\\x21-\\x7E]*/)?([\\w+=,.@-]{1,64})$");
    private static final Pattern SESSION_NAME = Pattern.compile("^[\\w+=,.@-]{2,64}$");
    private static final Pattern EXTERNAL_ID = Pattern.compile("^[\\w+=,.@:/-]{2,1224}$");
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");
    private static final char[] UPPER_ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();
    private static final char[] SECRET_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** One AssumeRole call: what was asked, by which access key, and what was answered (errorCode null on success). */
    public record AssumeRoleCall(String roleArn, String roleSessionName, String externalId, String callerAccessKeyId,
            String accessKeyId, String secretAccessKey, String sessionToken, Instant expiration, String errorCode) {
    }

    private final SecureRandom random = new SecureRandom();
    private final List<AssumeRoleCall> calls = new CopyOnWriteArrayList<>();
    private final Map<String, String> roleIds = new ConcurrentHashMap<>();
    private volatile Duration expiration;
    private HttpServer server;

    private StsStubServer(Duration expiration) {
        this.expiration = expiration;
    }

    /** Starts a stand-in on 127.0.0.1 at the given port (0 = any free port), credentials lasting one hour. */
    public static StsStubServer start(int port) throws IOException {
        return start(port, DEFAULT_EXPIRATION);
    }

    /** Starts a stand-in whose credentials expire the given time after they are issued. */
    public static StsStubServer start(int port, Duration expiration) throws IOException {
        StsStubServer stub = new StsStubServer(expiration);
        stub.server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for aws.endpointUrlSts. */
    public String getEndpoint() {
        return "http://" + HOST + ":" + getPort();
    }

    /** Lifetime of the credentials issued from now on (a request's DurationSeconds overrides it). */
    public void setExpiration(Duration expiration) {
        this.expiration = expiration;
    }

    /** The AssumeRole calls received so far, refused ones included, in order. */
    public List<AssumeRoleCall> calls() {
        return List.copyOf(calls);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void close() {
        stop();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        Duration expiration = args.length > 1 ? Duration.ofSeconds(Long.parseLong(args[1])) : DEFAULT_EXPIRATION;
        StsStubServer stub = start(port, expiration);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("STS stand-in listening on " + stub.getEndpoint());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher credential = CREDENTIAL.matcher(authorization == null ? "" : authorization);
            // Only the presence of a Credential=<key id>/ scope in the Authorization header is
            // checked, and the key id is recorded. The signature is never verified, whereas AWS
            // STS rejects a request whose Signature Version 4 signature is missing or does not
            // match.
            if (!credential.find()) {
                reply(exchange, 403, error("MissingAuthenticationToken", "Request is missing Authentication Token"));
                return;
            }
            if (!"AssumeRole".equals(params.get("Action"))) {
                reply(exchange, 400, error("InvalidAction", "Could not find operation " + params.get("Action")
                        + " for version " + params.get("Version")));
                return;
            }
            assumeRole(exchange, params, credential.group(1));
        }
    }

    private void assumeRole(HttpExchange exchange, Map<String, String> params, String caller) throws IOException {
        String roleArn = params.get("RoleArn");
        String sessionName = params.get("RoleSessionName");
        String externalId = params.get("ExternalId");
        String duration = params.get("DurationSeconds");
        Matcher arn = ROLE_ARN.matcher(roleArn == null ? "" : roleArn);
        String invalid = null;
        if (roleArn == null || roleArn.length() < 20 || roleArn.length() > 2048 || !arn.matches()) {
            invalid = "Value '" + roleArn + "' at 'roleArn' is not a valid IAM role ARN";
        } else if (sessionName == null || !SESSION_NAME.matcher(sessionName).matches()) {
            invalid = "Value '" + sessionName + "' at 'roleSessionName' must be 2 to 64 characters of [\\w+=,.@-]";
        } else if (externalId != null && !EXTERNAL_ID.matcher(externalId).matches()) {
            invalid = "Value '" + externalId + "' at 'externalId' must be 2 to 1224 characters of [\\w+=,.@:/-]";
        } else if (duration != null && !(duration.matches("\\d{3,5}") && Integer.parseInt(duration) >= 900
                && Integer.parseInt(duration) <= 43200)) {
            // Only the 900 to 43200 range is enforced; AWS STS also refuses a DurationSeconds
            // above the role's configured maximum session duration, which defaults to one hour.
            invalid = "Value '" + duration + "' at 'durationSeconds' must be between 900 and 43200";
        }
        if (invalid != null) {
            calls.add(new AssumeRoleCall(roleArn, sessionName, externalId, caller, null, null, null, null, "ValidationError"));
            reply(exchange, 400, error("ValidationError", invalid));
            return;
        }
        // No role or trust policy is looked up, so any well-formed ARN in any account is assumed.
        // AWS STS answers AccessDenied when the role does not exist or its trust policy does not
        // allow the caller.
        String account = arn.group(1);
        String roleName = arn.group(2);
        Instant expires = Instant.now().plus(duration != null ? Duration.ofSeconds(Integer.parseInt(duration)) : expiration)
                .truncatedTo(ChronoUnit.SECONDS);
        String accessKeyId = "ASIA" + randomString(UPPER_ALNUM, 16);
        String secret = randomString(SECRET_CHARS, 40);
        String token = randomString(SECRET_CHARS, 356);
        String roleId = roleIds.computeIfAbsent(roleArn, k -> "AROA" + randomString(UPPER_ALNUM, 17));
        calls.add(new AssumeRoleCall(roleArn, sessionName, externalId, caller, accessKeyId, secret, token, expires, null));
        reply(exchange, 200, "<AssumeRoleResponse xmlns=\"" + NAMESPACE + "\">\n"
                + "  <AssumeRoleResult>\n"
                + "    <Credentials>\n"
                + "      <AccessKeyId>" + accessKeyId + "</AccessKeyId>\n"
                + "      <SecretAccessKey>" + secret + "</SecretAccessKey>\n"
                + "      <SessionToken>" + token + "</SessionToken>\n"
                + "      <Expiration>" + expires + "</Expiration>\n"
                + "    </Credentials>\n"
                + "    <AssumedRoleUser>\n"
                + "      <AssumedRoleId>" + roleId + ":" + sessionName + "</AssumedRoleId>\n"
                + "      <Arn>arn:aws:sts::" + account + ":assumed-role/" + roleName + "/" + sessionName + "</Arn>\n"
                + "    </AssumedRoleUser>\n"
                + "  </AssumeRoleResult>\n"
                + "  <ResponseMetadata>\n"
                + "    <RequestId>" + UUID.randomUUID() + "</RequestId>\n"
                + "  </ResponseMetadata>\n"
                + "</AssumeRoleResponse>\n");
    }

    private static String error(String code, String message) {
        return "<ErrorResponse xmlns=\"" + NAMESPACE + "\">\n"
                + "  <Error>\n"
                + "    <Type>Sender</Type>\n"
                + "    <Code>" + code + "</Code>\n"
                + "    <Message>" + escape(message) + "</Message>\n"
                + "  </Error>\n"
                + "  <RequestId>" + UUID.randomUUID() + "</RequestId>\n"
                + "</ErrorResponse>\n";
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    private String randomString(char[] alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet[random.nextInt(alphabet.length)]);
        }
        return sb.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
