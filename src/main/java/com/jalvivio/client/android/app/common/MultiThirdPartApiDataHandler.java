package com.jalvivio.client.android.app.common;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory registry of the third-party SSO web logins: the configured entries by position, the
 * status and saved web view state of each client's login, and the web views preloaded per URL.
 */
public class MultiThirdPartApiDataHandler {

    private static final MultiThirdPartApiDataHandler instance = new MultiThirdPartApiDataHandler();

    private final List<MultiThirdPartySSOModel> multiThirdPartySSOModels = new ArrayList<>();
    private final HashMap<MultiThirdPartyKey, MultiThirdPartyValues> multiThirdPartyKeyMultiThirdPartyValuesHashMap = new HashMap<>();
    private final HashMap<String, MultiPartyWebview> multiPartyWebviews = new HashMap<>();

    public static MultiThirdPartApiDataHandler GetInstance() {
        return instance;
    }

    public synchronized void setMultiThirdPartySSOModels(List<MultiThirdPartySSOModel> models) {
        multiThirdPartySSOModels.clear();
        multiThirdPartySSOModels.addAll(models);
    }

    public synchronized List<MultiThirdPartySSOModel> getMultiThirdPartySSOModels() {
        return new ArrayList<>(multiThirdPartySSOModels);
    }

    /**
     * The configured entries without those lacking a client id, one per client id.
     */
    public synchronized List<MultiThirdPartySSOModel> getMultiThirdPartySSOModelsRemoveDeplicateAndNull() {
        List<MultiThirdPartySSOModel> models = new ArrayList<>();
        Set<String> clientIds = new HashSet<>();
        for (MultiThirdPartySSOModel model : multiThirdPartySSOModels) {
            if (model != null && model.getClientId() != null && clientIds.add(model.getClientId())) {
                models.add(model);
            }
        }
        return models;
    }

    public synchronized MultiThirdPartySSOModel findMultiThirdPartySSOModelByPosition(int position) {
        return position >= 0 && position < multiThirdPartySSOModels.size() ? multiThirdPartySSOModels.get(position) : null;
    }

    public synchronized MultiThirdPartyValues findMultiThirdPartyValuesByPosition(int position) {
        MultiThirdPartySSOModel model = findMultiThirdPartySSOModelByPosition(position);
        if (model == null) {
            return null;
        }
        return multiThirdPartyKeyMultiThirdPartyValuesHashMap.get(
                new MultiThirdPartyKey(model.getClientId(), model.getClientSecret(), null));
    }

    public synchronized HashMap<MultiThirdPartyKey, MultiThirdPartyValues> getMultiThirdPartyKeyMultiThirdPartyValuesHashMap() {
        return multiThirdPartyKeyMultiThirdPartyValuesHashMap;
    }

    /**
     * Registers a login that has started for the client, under the URL it will load.
     */
    public synchronized void putMultiThirdPartyApi(String clientId, String clientSecret, String url, MultiThirdPartApiStatus status) {
        MultiThirdPartyKey key = new MultiThirdPartyKey(clientId, clientSecret, url);
        multiThirdPartyKeyMultiThirdPartyValuesHashMap.remove(key);
        multiThirdPartyKeyMultiThirdPartyValuesHashMap.put(key, new MultiThirdPartyValues(status, null));
    }

    /**
     * Records the new status of a login and the web view state saved with it.
     */
    public synchronized void putMultiThirdPartyApi(MultiThirdPartyKey key, MultiThirdPartApiStatus status, Bundle state) {
        multiThirdPartyKeyMultiThirdPartyValuesHashMap.put(key, new MultiThirdPartyValues(status, state));
    }

    /**
     * Keeps a web view preloaded for the client under the URL it was asked to load.
     */
    public synchronized void putMultiThirdPartyApi(String clientId, String url, WebView webView) {
        multiPartyWebviews.put(url, new MultiPartyWebview(clientId, webView));
    }

    public synchronized MultiPartyWebview findMultiThirdPartyKeyByURLWebview(String url) {
        return multiPartyWebviews.get(url);
    }

    public synchronized void removeMultiThirdPartyKeyByURLWebview(String url) {
        multiPartyWebviews.remove(url);
    }

    public synchronized MultiThirdPartyKey findMultiThirdPartyKeyByRequestAuthGrantUrl(String url) {
        for (MultiThirdPartyKey key : multiThirdPartyKeyMultiThirdPartyValuesHashMap.keySet()) {
            if (key.getRequestAuthGrantUrl() != null && key.getRequestAuthGrantUrl().equals(url)) {
                return key;
            }
        }
        return null;
    }

    public synchronized MultiThirdPartyKey findMultiThirdPartyKeyByWebUrl(String url) {
        for (Map.Entry<MultiThirdPartyKey, MultiThirdPartyValues> entry : multiThirdPartyKeyMultiThirdPartyValuesHashMap.entrySet()) {
            if (entry.getKey().getWebUrl() != null && entry.getKey().getWebUrl().equals(url)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The login's web view now loads newUrl (its grant filled in).
     */
    public synchronized void updateMultiThirdPartyKey(MultiThirdPartyKey key, String newUrl) {
        key.setWebUrl(newUrl);
    }
}
