/*
 * Stand-in for the publisher's portal: the applicationController.php service that ConnectionHelper
 * talks to, and the host of the .zave files it points at. It listens on 127.0.0.1 only.
 *
 * Settings (system property, else environment variable):
 *   portal.port / PORTAL_PORT  port to listen on (default 8642, the port of the shipped certificate)
 *   portal.data / PORTAL_DATA  folder of the issues it holds (default stubs/portal-data):
 *                              <issueId>.zave is a single file issue; a folder <issueId>/ holding
 *                              several .zave files is a multi part issue (parts in name order).
 * Start: java -cp <classes and gson> com.ralvavan.portal.PortalStandIn
 * Certificate for another port: ... com.ralvavan.portal.PortalStandIn --certificate <file>
 *
 * Requests and answers are sealed with the envelope of the dpconnect library (src/main/jni/dpconnect.c),
 * keyed by the server and application keys of the certificate it writes.
 */
package com.ralvavan.portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs a local HTTP service: the core path reads form parameters (a POST body, or a GET query) and
 * always answers 200 with JSON, and the file path streams issue files from the data folder. answer
 * checks the application id, then opens the sealed request, which takes an HMAC-SHA256 over envKey
 * then crypt and a ChaCha20 key unwrapped with the SHA-256 of the server key, and dispatches on
 * pattern and service. hello opens a session token with an empty library in _sessions, and every
 * later call needs it. issue/add fills that library, and issue/getSource answers only for issues
 * in it. start must run before getPort or getBaseUrl.
 */
public class PortalStandIn {

    public static final int DEFAULT_PORT = 8642;
    public static final String BUNDLE_ID = "com.infostant.asanext";
    public static final String SERVER_KEY = "portal-stand-in-server-key";
    public static final String APPLICATION_KEY = "portal-stand-in-application-key";
    public static final String CORE_PATH = "/applicationController.php";
    public static final String ZAVE_PATH = "/zave/";

    // statuses of the portal, as the client maps them
    static final int STATUS_OK = 0;
    static final int STATUS_NO_SESSION = 3;
    static final int STATUS_BAD_PARAMETER = 5;
    static final int STATUS_BAD_APPLICATION = 6;
    static final int STATUS_BAD_LOGIN = 202;
    static final int STATUS_ISSUE_NOT_FOUND = 305;
    static final int STATUS_NO_PRODUCT = 306;
    static final int STATUS_NOT_ACQUIRED = 309;

    // key of the certificate fields, as the application reads them
    private static final String CERTIFICATE_KEY = "REPLACE_WITH_CERTIFICATE_DECRYPTION_KEY";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final File _dataFolder;
    private final Gson _gson = new GsonBuilder().disableHtmlEscaping().create();
    /** session token -> issues added to that session's account */
    private final Map<String, Set<String>> _sessions = new ConcurrentHashMap<String, Set<String>>();
    /** stats received, in order */
    private final List<Map<?, ?>> _stats = new CopyOnWriteArrayList<Map<?, ?>>();
    private HttpServer _server;

    public PortalStandIn(File dataFolder) {
        _dataFolder = dataFolder;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(setting("portal.port", "PORTAL_PORT", String.valueOf(DEFAULT_PORT)));
        if (args.length == 2 && args[0].equals("--certificate")) {
            writeCertificate(new File(args[1]), port);
            return;
        }
        File data = new File(setting("portal.data", "PORTAL_DATA", "stubs/portal-data"));
        PortalStandIn portal = new PortalStandIn(data);
        portal.start(port);
        System.out.println("portal on http://127.0.0.1:" + portal.getPort() + CORE_PATH + " serving " + data.getAbsolutePath());
    }

    static String setting(String property, String env, String defaultValue) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty())
            value = System.getenv(env);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public synchronized int start(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        _server.createContext(CORE_PATH, this::handleCore);
        _server.createContext(ZAVE_PATH, this::handleZave);
        _server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (_server != null) {
            _server.stop(0);
            _server = null;
        }
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public List<Map<?, ?>> getStats() {
        return _stats;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** @return the issues added to the account of a session, null when there is no such session */
    Set<String> library(Object token) {
        return token == null ? null : _sessions.get(token);
    }

    // Core service

    private void handleCore(HttpExchange exchange) throws IOException {
        Map<String, Object> answer;
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            answer = answer(readParameters(readAll(exchange.getRequestBody())));
        } else if (query != null) {
            // a request built as an url (stats)
            answer = answer(readParameters(query));
        } else {
            // a plain GET is the client's availability ping
            answer = status(STATUS_BAD_PARAMETER, "no request");
        }
        byte[] body = _gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** The body is "&key=value&..." with values not URL encoded (Base64 keeps its '+'). */
    static Map<String, String> readParameters(String body) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0)
                parameters.put(pair.substring(0, index), pair.substring(index + 1));
        }
        return parameters;
    }

    Map<String, Object> answer(Map<String, String> parameters) {
        if (!BUNDLE_ID.equals(parameters.get("appCertificate")))
            return status(STATUS_BAD_APPLICATION, "unknown application");

        Map<String, Object> request;
        try {
            String envelope = new String(Base64.getDecoder().decode(parameters.get("data")), StandardCharsets.UTF_8);
            Map<String, String> sealed = _gson.fromJson(envelope, new TypeToken<Map<String, String>>() {}.getType());
            String json = open(SERVER_KEY, APPLICATION_KEY, Base64.getDecoder().decode(sealed.get("crypt")),
                    Base64.getDecoder().decode(sealed.get("crypted")), Base64.getDecoder().decode(sealed.get("envKey")));
            request = json == null ? null : _gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null)
            return status(STATUS_BAD_PARAMETER, "unreadable data");

        String pattern = String.valueOf(request.get("pattern"));
        if (pattern.equals("hello"))
            return hello(request);

        Set<String> library = request.get("token") != null ? _sessions.get(request.get("token")) : null;
        if (library == null)
            return status(STATUS_NO_SESSION, "no session");

        String service = pattern + "/" + request.get("service");
        if (pattern.equals("getSetupData")) {
            Map<String, Object> user = new HashMap<String, Object>();
            user.put("isTester", Boolean.FALSE);
            return data(Map.of("user", user));
        } else if (service.equals("issue/add")) {
            return addIssue(library, request);
        } else if (service.equals("issue/getSource")) {
            return getSource(library, request);
        } else if (service.equals("addStats/data")) {
            if (!(request.get("stats") instanceof Map))
                return status(STATUS_BAD_PARAMETER, "no stats");
            _stats.add((Map<?, ?>) request.get("stats"));
            return status(STATUS_OK, "");
        }
        return status(STATUS_BAD_PARAMETER, "unknown service " + service);
    }

    private Map<String, Object> hello(Map<String, Object> request) {
        if (request.get("uid") == null)
            return status(STATUS_BAD_PARAMETER, "no device");
        // no user accounts are held: only device sessions open
        if (request.get("email") != null)
            return status(STATUS_BAD_LOGIN, "unknown user");

        String token = UUID.randomUUID().toString();
        _sessions.put(token, ConcurrentHashMap.newKeySet());
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("applicationBundleId", BUNDLE_ID);
        data.put("tester", Boolean.FALSE);
        data.put("token", token);
        return data(data);
    }

    private Map<String, Object> addIssue(Set<String> library, Map<String, Object> request) {
        String issueId = (String) request.get("issueId");
        if (findIssue(issueId) == null)
            return status(STATUS_ISSUE_NOT_FOUND, "no issue " + issueId);
        // the issues held are free: a receipt names a product this portal does not sell
        Object receipt = request.get("receipt");
        if (receipt != null && !receipt.toString().isEmpty())
            return status(STATUS_NO_PRODUCT, "no product for " + issueId);
        // an issue for sale is had only with the receipt of its purchase
        if (isPaid(issueId))
            return status(STATUS_NOT_ACQUIRED, "issue " + issueId + " not acquired");
        library.add(issueId);
        return status(STATUS_OK, "");
    }

    private Map<String, Object> getSource(Set<String> library, Map<String, Object> request) {
        String issueId = (String) request.get("issueId");
        File issue = findIssue(issueId);
        if (issue == null)
            return status(STATUS_ISSUE_NOT_FOUND, "no issue " + issueId);
        if (!library.contains(issueId))
            return status(STATUS_NOT_ACQUIRED, "issue " + issueId + " not acquired");

        List<File> parts = new ArrayList<File>();
        if (issue.isDirectory()) {
            File[] files = issue.listFiles((dir, name) -> name.endsWith(".zave"));
            Arrays.sort(files);
            parts.addAll(Arrays.asList(files));
        } else {
            parts.add(issue);
        }
        if (parts.isEmpty())
            return status(STATUS_ISSUE_NOT_FOUND, "no source for " + issueId);

        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("applicationId", BUNDLE_ID);
        data.put("hash", hashOf(parts));
        data.put("source", zaveUrl(issueId, issue, parts.get(0)));
        data.put("filesize", parts.get(0).length());
        if (issue.isDirectory() && "MULTI_PART".equals(request.get("kind"))) {
            data.put("kind", "MULTI_PART");
            List<Map<String, Object>> resources = new ArrayList<Map<String, Object>>();
            for (File part : parts.subList(1, parts.size())) {
                Map<String, Object> resource = new LinkedHashMap<String, Object>();
                resource.put("id", part.getName().substring(0, part.getName().length() - ".zave".length()));
                resource.put("filesize", part.length());
                resource.put("src", zaveUrl(issueId, issue, part));
                resources.add(resource);
            }
            data.put("resources", resources);
        } else {
            data.put("kind", "DEFAULT");
        }
        return data(data);
    }

    /** @return whether the issue is for sale: the issues held here are free */
    boolean isPaid(String issueId) {
        return false;
    }

    private File findIssue(String issueId) {
        if (issueId == null || !isPlainName(issueId))
            return null;
        File folder = new File(_dataFolder, issueId);
        if (folder.isDirectory())
            return folder;
        File file = new File(_dataFolder, issueId + ".zave");
        return file.isFile() ? file : null;
    }

    private String zaveUrl(String issueId, File issue, File part) {
        return getBaseUrl() + ZAVE_PATH + (issue.isDirectory() ? issueId + "/" : "") + part.getName();
    }

    /**
     * The hash of the folder that the app unzips the parts into (the entries of each zip's directory,
     * as the app's unzip reads them), as its reader checks it: the MD5 of each file (descriptors
     * .proj and .xml whole, other files by their first 40960 bytes; none in a folder whose name
     * starts with '.', nor .nomedia and .readerpersistence), with the empty .downloaded marker that
     * the download adds, sorted, then the MD5 of them all.
     */
    private static String hashOf(List<File> parts) {
        try {
            List<String> hashes = new ArrayList<String>();
            hashes.add(md5(new byte[0]));
            for (File part : parts) {
                try (ZipFile zip = new ZipFile(part)) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        String name = entry.getName();
                        String folder = name.substring(0, name.lastIndexOf('/') + 1);
                        String fileName = name.substring(folder.length());
                        if (entry.isDirectory() || ("/" + folder).contains("/.")
                                || fileName.equals(".nomedia") || fileName.equals(".readerpersistence"))
                            continue;
                        boolean descriptor = fileName.endsWith(".proj") || fileName.endsWith(".xml");
                        try (InputStream in = zip.getInputStream(entry)) {
                            hashes.add(md5(descriptor ? in.readAllBytes() : in.readNBytes(40960)));
                        }
                    }
                } catch (ZipException e) {
                    // a part that is no zip unzips to no file
                }
            }
            Collections.sort(hashes);
            return md5(String.join("", hashes).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static Map<String, Object> status(int status, String message) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", status);
        result.put("message", message);
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("result", result);
        return answer;
    }

    Map<String, Object> data(Map<String, Object> data) {
        byte[][] sealed = seal(SERVER_KEY, APPLICATION_KEY, _gson.toJson(data));
        Map<String, Object> seal = new HashMap<String, Object>();
        seal.put("crypted", Base64.getEncoder().encodeToString(sealed[1]));
        seal.put("envKey", Base64.getEncoder().encodeToString(sealed[2]));
        Map<String, Object> envelope = new HashMap<String, Object>();
        envelope.put("crypt", Base64.getEncoder().encodeToString(sealed[0]));
        envelope.put("seal", seal);
        Map<String, Object> answer = status(STATUS_OK, "");
        answer.put("data", envelope);
        return answer;
    }

    // File host

    private void handleZave(HttpExchange exchange) throws IOException {
        String[] names = exchange.getRequestURI().getPath().substring(ZAVE_PATH.length()).split("/");
        File file = _dataFolder;
        for (String name : names)
            file = isPlainName(name) ? new File(file, name) : null;
        // the file of an issue for sale goes to nobody: no purchase is made here
        String issueId = names.length > 1 ? names[0] : names[0].replaceFirst("\\.zave$", "");
        if (file == null || !file.isFile() || isPaid(issueId) || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream os = exchange.getResponseBody(); InputStream in = new FileInputStream(file)) {
            in.transferTo(os);
        }
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    // Envelope, as dpconnect builds it

    /** @return crypt, crypted (the seal) and envKey */
    public static byte[][] seal(String serverKey, String applicationKey, String text) {
        try {
            byte[] key = new byte[32];
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(key);
            RANDOM.nextBytes(nonce);
            byte[] crypt = chacha20(key, nonce, 1, text.getBytes(StandardCharsets.UTF_8));
            byte[] envKey = new byte[44];
            System.arraycopy(nonce, 0, envKey, 0, 12);
            System.arraycopy(chacha20(sha256(serverKey), nonce, 0, key), 0, envKey, 12, 32);
            return new byte[][] { crypt, hmac(applicationKey, envKey, crypt), envKey };
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the text, or null when the seal does not match the keys */
    public static String open(String serverKey, String applicationKey, byte[] crypt, byte[] crypted, byte[] envKey) {
        try {
            if (envKey.length != 44 || !MessageDigest.isEqual(hmac(applicationKey, envKey, crypt), crypted))
                return null;
            byte[] nonce = Arrays.copyOfRange(envKey, 0, 12);
            byte[] key = chacha20(sha256(serverKey), nonce, 0, Arrays.copyOfRange(envKey, 12, 44));
            return new String(chacha20(key, nonce, 1, crypt), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] chacha20(byte[] key, byte[] nonce, int counter, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("ChaCha20", "SunJCE");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, counter));
        return cipher.doFinal(data);
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmac(String key, byte[] first, byte[] second) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update(first);
        return mac.doFinal(second);
    }

    // Certificate

    /**
     * Writes the application certificate pointing at this portal on 127.0.0.1:port, with its keys
     * and bundle id, and no licence.
     */
    public static void writeCertificate(File file, int port) throws IOException {
        String base = "http://127.0.0.1:" + port;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
        xml.append("  <portal></portal>\n  <access>\n");
        xml.append("    <mode>").append(field("production")).append("</mode>\n");
        xml.append("    <coreUrl>").append(field(base + CORE_PATH)).append("</coreUrl>\n");
        xml.append("    <kyashuUrl>").append(field(base + "/wsapi/ImageDownload.php?service=portal")).append("</kyashuUrl>\n");
        xml.append("    <mediaUrl>").append(field(base + "/media/")).append("</mediaUrl>\n");
        xml.append("    <portalUrl>").append(field(base + "/")).append("</portalUrl>\n");
        xml.append("  </access>\n");
        xml.append("  <serverKey>").append(field(SERVER_KEY)).append("</serverKey>\n");
        xml.append("  <applicationKey>").append(field(APPLICATION_KEY)).append("</applicationKey>\n");
        xml.append("  <applicationDetails>\n");
        xml.append("    <bundleId>").append(field(BUNDLE_ID)).append("</bundleId>\n");
        xml.append("    <name>").append(field("ZaveReader")).append("</name>\n");
        xml.append("    <iconUrl>").append(field(base + "/media/icon")).append("</iconUrl>\n");
        xml.append("    <appLicenses></appLicenses>\n");
        xml.append("  </applicationDetails>\n</root>\n");
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(xml.toString());
        }
    }

    private static String field(String value) {
        try {
            byte[] text = value.getBytes(StandardCharsets.UTF_8);
            byte[] padded = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(CERTIFICATE_KEY.getBytes(StandardCharsets.US_ASCII), 32), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
