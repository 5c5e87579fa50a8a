/*
 * Stand-in for the catalogue part of the publisher's portal, the calls the kiosk (KioskKitController)
 * makes on applicationController.php: titles, issues of a title, issue search and the user's
 * subscriptions. Every other call goes to PortalStandIn.
 *
 * The catalogue is the file catalogue.json of the portal's data folder:
 *   {"titles":[{"id":..,"name":..,"description":..,"type":..,"periodicity":..,"languageCode":..,
 *               "creationDate":"<seconds>","products":[{"id":..,"object":"<sku>","type":..,"kind":..,"label":..}],
 *               "issues":[{"id":..,"name":..,"description":..,"number":..,"sku":"<empty when free>",
 *                          "publicationDate":<seconds>,"availability":"ReadyForSale","tags":[..]}]}]}
 * An issue is acquired by a session once the portal has added it to that session's account.
 * Start: java -cp <classes and gson> com.ralvavan.portal.KioskPortalStandIn (same settings as PortalStandIn)
 */
package com.ralvavan.portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
    private final Gson _kioskGson = new GsonBuilder().disableHtmlEscaping().create();
    /** session token -> issues added to that session's account */
    private final Map<String, Set<String>> _acquired = new ConcurrentHashMap<String, Set<String>>();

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
                return kioskStatus(STATUS_NO_SESSION, "no session");
            if (service.equals("title/getAll"))
                return titles(acquired);
            if (service.equals("issue/getAll"))
                return issuesOfTitle(acquired, request);
            if (service.equals("issue/search"))
                return search(acquired, request);
            // the portal sells no subscription: the user holds none
            return kioskData(Collections.<String, Object> singletonMap("products", new ArrayList<Object>()));
        }

        Map<String, Object> answer = super.answer(parameters);
        boolean done = isOk(answer);
        if (done && pattern.equals("hello")) {
            Map<String, Object> data = readAnswerData(answer);
            if (data != null && data.get("token") != null)
                _acquired.put(String.valueOf(data.get("token")), ConcurrentHashMap.<String> newKeySet());
        } else if (done && service.equals("issue/add") && token != null && _acquired.containsKey(token)) {
            _acquired.get(token).add(String.valueOf(request.get("issueId")));
        }
        return answer;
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
        return kioskData(Collections.<String, Object> singletonMap("titles", titles));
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
        return kioskData(Collections.<String, Object> singletonMap("issues", issues));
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
        return kioskData(Collections.<String, Object> singletonMap("issues", issues));
    }

    private static Map<String, Object> issueInfo(Map<String, Object> title, Map<String, Object> issue, Set<String> acquired) {
        Map<String, Object> issueInfo = new LinkedHashMap<String, Object>(issue);
        issueInfo.remove("tags");
        issueInfo.put("titleBundleId", title.get("id"));
        issueInfo.put("acquired", acquired.contains(String.valueOf(issue.get("id"))));
        return issueInfo;
    }

    private List<Map<String, Object>> catalogueTitles() {
        if (!_catalogueFile.isFile())
            return new ArrayList<Map<String, Object>>();
        try (Reader reader = new InputStreamReader(new FileInputStream(_catalogueFile), StandardCharsets.UTF_8)) {
            Map<String, Object> catalogue = _kioskGson.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            return list(catalogue == null ? null : catalogue.get("titles"));
        } catch (Exception e) {
            return new ArrayList<Map<String, Object>>();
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

    private static Map<String, Object> kioskStatus(int status, String message) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", status);
        result.put("message", message);
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("result", result);
        return answer;
    }

    private Map<String, Object> kioskData(Map<String, Object> data) {
        byte[][] sealed = seal(SERVER_KEY, APPLICATION_KEY, _kioskGson.toJson(data));
        Map<String, Object> seal = new HashMap<String, Object>();
        seal.put("crypted", Base64.getEncoder().encodeToString(sealed[1]));
        seal.put("envKey", Base64.getEncoder().encodeToString(sealed[2]));
        Map<String, Object> envelope = new HashMap<String, Object>();
        envelope.put("crypt", Base64.getEncoder().encodeToString(sealed[0]));
        envelope.put("seal", seal);
        Map<String, Object> answer = kioskStatus(STATUS_OK, "");
        answer.put("data", envelope);
        return answer;
    }
}
