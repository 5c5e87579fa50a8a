/*
 * Stand-in for the kiosk's part of the publisher's portal, the calls the kiosk (KioskKitController)
 * makes on applicationController.php: titles, issues of a title, issue search, the user's
 * subscriptions, the source of an issue by its source id (issue/getSourceByZaveId), an issue with its
 * content source (issue/getIssueAndSource, as a content push asks it), user accounts
 * (hello with e-mail and password, account create/lookup/link/unlink/getMetadata), voucher redeem,
 * purchase restore, push notification subscribe/update_channel/unsubscribe and featured items.
 * Every other call goes to PortalStandIn.
 *
 * The catalogue is the file catalogue.json of the portal's data folder:
 *   {"titles":[{"id":..,"name":..,"description":..,"type":..,"periodicity":..,"languageCode":..,
 *               "creationDate":"<seconds>","products":[{"id":..,"object":"<sku>","type":..,"kind":..,"label":..}],
 *               "issues":[{"id":..,"name":..,"description":..,"number":..,"sku":"<empty when free>",
 *                          "publicationDate":<seconds>,"availability":"ReadyForSale","tags":[..],
 *                          "sources":[{"id":..,"type":"CONTENT|PREVIEW"}]}]}]}
 *   (the file of a source is the issue's file in the data folder, as PortalStandIn serves it)
 *   optional: "vouchers":[{"code":..,"issueId":..}],
 *             "featuredItems":[{"key":"phone|tablet|..","locale":"<language, none for every one>",
 *                               "id":..,"itemId":..,"enable":true,"index":..,"link":{"type":..,"src":..},"images":[..]}]
 * An issue is acquired by a session once the portal has added it to that session's account.
 * User accounts are those created through the portal (account create) while it runs: a session
 * opened or linked with an account's e-mail and password holds that account's issues, and an issue
 * added to it (free issue, voucher) goes to the account. The portal sells nothing: a voucher opens
 * only a free issue, an issue with a sku is not added (issue/add) and its file is not served, and a
 * store receipt (purchase restore) is refused.
 * Start: java -cp <classes and gson> com.ralvavan.portal.KioskPortalStandIn (same settings as PortalStandIn)
 */
package com.ralvavan.portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KioskPortalStandIn extends PortalStandIn {

    public static final String CATALOGUE_FILE = "catalogue.json";

    private final File _catalogueFile;
    private final Gson _kioskGson = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** session token -> issues added to that session's account */
    private final Map<String, Set<String>> _acquired = new ConcurrentHashMap<String, Set<String>>();
    /** e-mail -> account */
    private final Map<String, Account> _accounts = new ConcurrentHashMap<String, Account>();
    /** session token -> e-mail of the account linked to that session */
    private final Map<String, String> _linked = new ConcurrentHashMap<String, String>();
    /** session token -> push token and channels of the device */
    private final Map<String, Map<String, Object>> _notifications = new ConcurrentHashMap<String, Map<String, Object>>();

    private static final class Account {
        final String password;
        final String metadata;
        final Set<String> issues = ConcurrentHashMap.<String> newKeySet();

        Account(String password, String metadata) {
            this.password = password;
            this.metadata = metadata;
        }
    }

    static final int STATUS_LOGIN_USED = 205;
    static final int STATUS_USER_NOT_FOUND = 212;
    static final int STATUS_BAD_VOUCHER = 602;

    public KioskPortalStandIn(File dataFolder) {
        super(dataFolder);
        _catalogueFile = new File(dataFolder, CATALOGUE_FILE);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(setting("portal.port", "PORTAL_PORT", String.valueOf(DEFAULT_PORT)));
        File data = new File(setting("portal.data", "PORTAL_DATA", "stubs/portal-data"));
        KioskPortalStandIn portal = new KioskPortalStandIn(data);
        portal.start(port);
        System.out.println("portal on http://127.0.0.1:" + portal.getPort() + CORE_PATH + " serving " + data.getAbsolutePath());
    }

    @Override
    Map<String, Object> answer(Map<String, String> parameters) {
        Map<String, Object> request = BUNDLE_ID.equals(parameters.get("appCertificate")) ? readRequest(parameters.get("data")) : null;
        String pattern = request == null ? "" : String.valueOf(request.get("pattern"));
        String service = pattern + "/" + (request == null ? "" : request.get("service"));
        Object token = request == null ? null : request.get("token");

        if (service.equals("title/getAll") || service.equals("issue/getAll") || service.equals("issue/search")
                || service.equals("title/getAllCurrentSubscriptions")) {
            Set<String> acquired = token == null ? null : _acquired.get(token);
            if (acquired == null)
                return status(STATUS_NO_SESSION, "no session");
            if (service.equals("title/getAll"))
                return titles(acquired);
            if (service.equals("issue/getAll"))
                return issuesOfTitle(acquired, request);
            if (service.equals("issue/search"))
                return search(acquired, request);
            // the portal sells no subscription: the user holds none
            return data(Collections.<String, Object> singletonMap("products", new ArrayList<Object>()));
        }

        if (pattern.equals("hello") && request.get("email") != null)
            return helloUser(parameters, request);
        if (service.equals("issue/getSourceByZaveId"))
            return sourceOfZave(parameters, request);
        if (service.equals("issue/getIssueAndSource"))
            return issueAndSource(parameters, request);
        if (pattern.equals("account") || pattern.equals("notification") || service.equals("voucher/redeem")
                || service.equals("purchase/restore") || service.equals("featuredItems/get")) {
            Set<String> acquired = token == null ? null : _acquired.get(token);
            if (acquired == null)
                return status(STATUS_NO_SESSION, "no session");
            if (pattern.equals("account"))
                return account(parameters, String.valueOf(token), request);
            if (pattern.equals("notification"))
                return notification(String.valueOf(token), request);
            if (service.equals("voucher/redeem"))
                return redeem(String.valueOf(token), request);
            if (service.equals("featuredItems/get"))
                return featuredItems(request);
            // no store receipt can be checked here: the portal sells nothing
            if (request.get("receipt") == null || String.valueOf(request.get("receipt")).isEmpty())
                return status(STATUS_BAD_PARAMETER, "no receipt");
            return status(STATUS_NO_PRODUCT, "no product for this receipt");
        }

        Map<String, Object> answer = super.answer(parameters);
        boolean done = isOk(answer);
        if (done && pattern.equals("hello")) {
            Map<String, Object> data = readAnswerData(answer);
            if (data != null && data.get("token") != null)
                _acquired.put(String.valueOf(data.get("token")), ConcurrentHashMap.<String> newKeySet());
        } else if (done && pattern.equals("getSetupData") && token != null && _linked.containsKey(token)) {
            // the setup of a session opened with an account carries the account's metadata
            Map<String, Object> data = readAnswerData(answer);
            Account account = _accounts.get(_linked.get(token));
            if (data != null && data.get("user") instanceof Map && account != null && account.metadata != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> user = (Map<String, Object>) data.get("user");
                user.put("metadata", account.metadata);
                return data(data);
            }
        } else if (done && service.equals("issue/add") && token != null && _acquired.containsKey(token)) {
            acquire(String.valueOf(token), String.valueOf(request.get("issueId")));
        }
        return answer;
    }

    // Accounts

    /** A session opened with an account: the device's session, then linked to the account. */
    private Map<String, Object> helloUser(Map<String, String> parameters, Map<String, Object> request) {
        Account account = _accounts.get(String.valueOf(request.get("email")).toLowerCase(Locale.ROOT));
        if (account == null)
            return status(STATUS_USER_NOT_FOUND, "unknown user");
        if (!account.password.equals(request.get("password")))
            return status(STATUS_BAD_LOGIN, "wrong password");

        Map<String, Object> device = new LinkedHashMap<String, Object>(request);
        device.remove("email");
        device.remove("password");
        Map<String, Object> answer = answer(resealed(parameters, device));
        Map<String, Object> data = isOk(answer) ? readAnswerData(answer) : null;
        if (data == null)
            return answer;
        link(String.valueOf(data.get("token")), String.valueOf(request.get("email")).toLowerCase(Locale.ROOT), account);
        if (account.metadata != null)
            data.put("metadata", account.metadata);
        return data(data);
    }

    private Map<String, Object> account(Map<String, String> parameters, String token, Map<String, Object> request) {
        String service = String.valueOf(request.get("service"));
        String email = request.get("email") == null ? null : String.valueOf(request.get("email")).toLowerCase(Locale.ROOT);
        Account account = email == null ? null : _accounts.get(email);

        if (service.equals("create")) {
            if (email == null || email.isEmpty() || request.get("password") == null)
                return status(STATUS_BAD_PARAMETER, "no e-mail or password");
            Object metadatas = request.get("metadatas");
            if (_accounts.putIfAbsent(email, new Account(String.valueOf(request.get("password")),
                    metadatas == null ? null : _kioskGson.toJson(metadatas))) != null)
                return status(STATUS_LOGIN_USED, "e-mail already used");
            return status(STATUS_OK, "");
        } else if (service.equals("lookup")) {
            return account == null ? status(STATUS_USER_NOT_FOUND, "unknown user") : status(STATUS_OK, "");
        } else if (service.equals("link")) {
            if (account == null)
                return status(STATUS_USER_NOT_FOUND, "unknown user");
            if (!account.password.equals(request.get("password")))
                return status(STATUS_BAD_LOGIN, "wrong password");
            link(token, email, account);
            Map<String, Object> data = new HashMap<String, Object>();
            if (account.metadata != null)
                data.put("metadata", account.metadata);
            return data(data);
        } else if (service.equals("unlink")) {
            if (email == null || !email.equals(_linked.get(token)))
                return status(STATUS_BAD_PARAMETER, "device not linked to " + email);
            _linked.remove(token);
            // the device goes on with a session of its own, holding none of the account's issues
            Map<String, Object> device = new LinkedHashMap<String, Object>();
            device.put("pattern", "hello");
            device.put("uid", request.get("uid"));
            device.put("openUDID", request.get("uid"));
            Map<String, Object> answer = answer(resealed(parameters, device));
            Map<String, Object> data = isOk(answer) ? readAnswerData(answer) : null;
            return data == null ? answer : data(Collections.<String, Object> singletonMap("token", data.get("token")));
        } else if (service.equals("getMetadata")) {
            Account linked = _linked.get(token) == null ? null : _accounts.get(_linked.get(token));
            if (linked == null)
                return status(STATUS_USER_NOT_FOUND, "no account linked");
            Map<String, Object> data = new HashMap<String, Object>();
            if (linked.metadata != null)
                data.put("data", linked.metadata);
            return data(data);
        }
        return status(STATUS_BAD_PARAMETER, "unknown service account/" + service);
    }

    /** The session and the account then hold the issues of both. */
    private void link(String token, String email, Account account) {
        _linked.put(token, email);
        Set<String> acquired = _acquired.get(token);
        if (acquired != null) {
            account.issues.addAll(acquired);
            acquired.addAll(account.issues);
        }
        Set<String> library = library(token);
        if (library != null)
            library.addAll(account.issues);
    }

    private void acquire(String token, String issueId) {
        Set<String> acquired = _acquired.get(token);
        if (acquired != null)
            acquired.add(issueId);
        Set<String> library = library(token);
        if (library != null)
            library.add(issueId);
        Account account = _linked.get(token) == null ? null : _accounts.get(_linked.get(token));
        if (account != null)
            account.issues.add(issueId);
    }

    /**
     * A source of an issue, by the id the catalogue gives it in the issue's "sources": the file the
     * portal holds for the issue (as getSource answers it), under that id and type.
     */
    private Map<String, Object> sourceOfZave(Map<String, String> parameters, Map<String, Object> request) {
        Map<String, Object> source = null;
        for (Map<String, Object> title : catalogueTitles())
            for (Map<String, Object> issue : list(title.get("issues")))
                if (String.valueOf(issue.get("id")).equals(request.get("issueId")))
                    for (Map<String, Object> candidate : list(issue.get("sources")))
                        if (String.valueOf(candidate.get("id")).equals(request.get("zaveId")))
                            source = candidate;
        if (source == null)
            return status(STATUS_ISSUE_NOT_FOUND, "no source " + request.get("zaveId"));

        Map<String, Object> getSource = new LinkedHashMap<String, Object>(request);
        getSource.put("service", "getSource");
        getSource.put("kind", "DEFAULT");
        Map<String, Object> answer = super.answer(resealed(parameters, getSource));
        Map<String, Object> data = isOk(answer) ? readAnswerData(answer) : null;
        if (data == null)
            return answer;
        data.put("id", source.get("id"));
        data.put("type", source.get("type") == null ? "CONTENT" : source.get("type"));
        return data(data);
    }

    /**
     * An issue of the catalogue, with its first source that is no preview (as getSourceByZaveId
     * answers it) under "source".
     */
    private Map<String, Object> issueAndSource(Map<String, String> parameters, Map<String, Object> request) {
        for (Map<String, Object> title : catalogueTitles()) {
            for (Map<String, Object> issue : list(title.get("issues"))) {
                if (!String.valueOf(issue.get("id")).equals(request.get("issueId")))
                    continue;
                Map<String, Object> getSource = new LinkedHashMap<String, Object>(request);
                getSource.remove("zaveId");
                for (Map<String, Object> source : list(issue.get("sources")))
                    if (!getSource.containsKey("zaveId") && !"PREVIEW".equals(source.get("type")))
                        getSource.put("zaveId", String.valueOf(source.get("id")));
                Map<String, Object> answer = sourceOfZave(parameters, getSource);
                Map<String, Object> source = isOk(answer) ? readAnswerData(answer) : null;
                if (source == null)
                    return answer;
                Set<String> acquired = _acquired.get(String.valueOf(request.get("token")));
                Map<String, Object> issueInfo = issueInfo(title, issue, acquired == null ? Collections.<String> emptySet() : acquired);
                issueInfo.put("source", source);
                return data(Collections.<String, Object> singletonMap("issue", issueInfo));
            }
        }
        return status(STATUS_ISSUE_NOT_FOUND, "no issue " + request.get("issueId"));
    }

    @Override
    boolean isPaid(String issueId) {
        for (Map<String, Object> title : catalogueTitles())
            for (Map<String, Object> issue : list(title.get("issues")))
                if (String.valueOf(issue.get("id")).equals(issueId))
                    return issue.get("sku") != null && !String.valueOf(issue.get("sku")).isEmpty();
        return false;
    }

    // Vouchers, notifications, featured items

    /** A voucher of the catalogue opens its issue, when that issue is free. */
    private Map<String, Object> redeem(String token, Map<String, Object> request) {
        for (Map<String, Object> voucher : list(catalogue().get("vouchers"))) {
            if (!String.valueOf(voucher.get("code")).equals(request.get("code")))
                continue;
            String issueId = String.valueOf(voucher.get("issueId"));
            for (Map<String, Object> title : catalogueTitles()) {
                for (Map<String, Object> issue : list(title.get("issues"))) {
                    if (!issueId.equals(String.valueOf(issue.get("id"))))
                        continue;
                    if (issue.get("sku") != null && !String.valueOf(issue.get("sku")).isEmpty())
                        return status(STATUS_NO_PRODUCT, "no product for " + issueId);
                    acquire(token, issueId);
                    return status(STATUS_OK, "");
                }
            }
            return status(STATUS_ISSUE_NOT_FOUND, "no issue " + issueId);
        }
        return status(STATUS_BAD_VOUCHER, "unknown voucher");
    }

    private Map<String, Object> notification(String token, Map<String, Object> request) {
        String service = String.valueOf(request.get("service"));
        if (service.equals("subscribe")) {
            Object pushToken = request.get("notificationToken");
            if (pushToken == null || String.valueOf(pushToken).isEmpty())
                return status(STATUS_BAD_PARAMETER, "no notification token");
            Map<String, Object> device = new ConcurrentHashMap<String, Object>();
            device.put("notificationToken", pushToken);
            if (request.get("titles") != null)
                device.put("titles", request.get("titles"));
            _notifications.put(token, device);
            return status(STATUS_OK, "");
        } else if (service.equals("update_channel") || service.equals("unsubscribe")) {
            Map<String, Object> device = _notifications.get(token);
            if (device == null)
                return status(STATUS_BAD_PARAMETER, "device not subscribed");
            if (service.equals("unsubscribe"))
                _notifications.remove(token);
            else if (request.get("channels") != null)
                device.put("channels", request.get("channels"));
            return status(STATUS_OK, "");
        }
        return status(STATUS_BAD_PARAMETER, "unknown service notification/" + service);
    }

    /** The featured items of the catalogue under the key, for the locale asked. */
    private Map<String, Object> featuredItems(Map<String, Object> request) {
        List<Object> entries = new ArrayList<Object>();
        for (Map<String, Object> item : list(catalogue().get("featuredItems"))) {
            if (!String.valueOf(item.get("key")).equals(request.get("key")))
                continue;
            if (item.get("locale") != null && !item.get("locale").equals(request.get("forcedLocale")))
                continue;
            Map<String, Object> entry = new LinkedHashMap<String, Object>(item);
            entry.remove("key");
            entry.remove("locale");
            entries.add(entry);
        }
        return data(Collections.<String, Object> singletonMap("entries", entries));
    }

    // Catalogue calls

    private Map<String, Object> titles(Set<String> acquired) {
        List<Object> titles = new ArrayList<Object>();
        for (Map<String, Object> title : catalogueTitles()) {
            Map<String, Object> titleInfo = new LinkedHashMap<String, Object>(title);
            titleInfo.remove("issues");
            List<Object> products = new ArrayList<Object>();
            for (Map<String, Object> product : list(title.get("products")))
                products.add(Collections.singletonMap("product", product));
            titleInfo.put("products", products);
            titles.add(Collections.singletonMap("title", titleInfo));
        }
        return data(Collections.<String, Object> singletonMap("titles", titles));
    }

    private Map<String, Object> issuesOfTitle(Set<String> acquired, Map<String, Object> request) {
        Object titleId = request.get("titleId");
        List<Object> issues = new ArrayList<Object>();
        for (Map<String, Object> title : catalogueTitles()) {
            if (!String.valueOf(title.get("id")).equals(titleId))
                continue;
            for (Map<String, Object> issue : list(title.get("issues")))
                issues.add(Collections.singletonMap("issue", issueInfo(title, issue, acquired)));
        }
        return data(Collections.<String, Object> singletonMap("issues", issues));
    }

    /** Issues holding every token (separated by ';') in their name, description or tags. */
    private Map<String, Object> search(Set<String> acquired, Map<String, Object> request) {
        String tokens = request.get("tokens") == null ? "" : String.valueOf(request.get("tokens"));
        List<Object> issues = new ArrayList<Object>();
        for (Map<String, Object> title : catalogueTitles()) {
            for (Map<String, Object> issue : list(title.get("issues"))) {
                String text = (issue.get("name") + " " + issue.get("description") + " " + issue.get("tags")).toLowerCase(Locale.ROOT);
                boolean found = !tokens.isEmpty();
                for (String token : tokens.split(";"))
                    found = found && text.contains(token.toLowerCase(Locale.ROOT));
                if (found)
                    issues.add(Collections.singletonMap("issue", issueInfo(title, issue, acquired)));
            }
        }
        return data(Collections.<String, Object> singletonMap("issues", issues));
    }

    private static Map<String, Object> issueInfo(Map<String, Object> title, Map<String, Object> issue, Set<String> acquired) {
        Map<String, Object> issueInfo = new LinkedHashMap<String, Object>(issue);
        issueInfo.remove("tags");
        issueInfo.put("titleBundleId", title.get("id"));
        issueInfo.put("acquired", acquired.contains(String.valueOf(issue.get("id"))));
        return issueInfo;
    }

    private List<Map<String, Object>> catalogueTitles() {
        return list(catalogue().get("titles"));
    }

    private Map<String, Object> catalogue() {
        if (!_catalogueFile.isFile())
            return new HashMap<String, Object>();
        try (Reader reader = new InputStreamReader(new FileInputStream(_catalogueFile), StandardCharsets.UTF_8)) {
            Map<String, Object> catalogue = _kioskGson.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            return catalogue == null ? new HashMap<String, Object>() : catalogue;
        } catch (Exception e) {
            return new HashMap<String, Object>();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        if (value instanceof List)
            for (Object item : (List<Object>) value)
                if (item instanceof Map)
                    maps.add((Map<String, Object>) item);
        return maps;
    }

    // Envelope

    /** The parameters of a request, with other data sealed in. */
    private Map<String, String> resealed(Map<String, String> parameters, Map<String, Object> request) {
        byte[][] sealed = seal(SERVER_KEY, APPLICATION_KEY, _kioskGson.toJson(request));
        Map<String, String> envelope = new LinkedHashMap<String, String>();
        envelope.put("crypt", Base64.getEncoder().encodeToString(sealed[0]));
        envelope.put("crypted", Base64.getEncoder().encodeToString(sealed[1]));
        envelope.put("envKey", Base64.getEncoder().encodeToString(sealed[2]));
        Map<String, String> resealed = new HashMap<String, String>(parameters);
        resealed.put("data", Base64.getEncoder().encodeToString(_kioskGson.toJson(envelope).getBytes(StandardCharsets.UTF_8)));
        return resealed;
    }

    private Map<String, Object> readRequest(String data) {
        try {
            String envelope = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
            Map<String, String> sealed = _kioskGson.fromJson(envelope, new TypeToken<Map<String, String>>() {}.getType());
            String json = open(SERVER_KEY, APPLICATION_KEY, Base64.getDecoder().decode(sealed.get("crypt")),
                    Base64.getDecoder().decode(sealed.get("crypted")), Base64.getDecoder().decode(sealed.get("envKey")));
            return json == null ? null : _kioskGson.<Map<String, Object>> fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readAnswerData(Map<String, Object> answer) {
        try {
            Map<String, Object> envelope = (Map<String, Object>) answer.get("data");
            Map<String, Object> seal = (Map<String, Object>) envelope.get("seal");
            String json = open(SERVER_KEY, APPLICATION_KEY, Base64.getDecoder().decode((String) envelope.get("crypt")),
                    Base64.getDecoder().decode((String) seal.get("crypted")), Base64.getDecoder().decode((String) seal.get("envKey")));
            return json == null ? null : _kioskGson.<Map<String, Object>> fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean isOk(Map<String, Object> answer) {
        Object result = answer.get("result");
        return result instanceof Map && Integer.valueOf(STATUS_OK).equals(((Map<String, Object>) result).get("status"));
    }
}
