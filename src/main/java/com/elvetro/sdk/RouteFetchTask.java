package com.elvetro.sdk;

import android.os.AsyncTask;

/**
 * Downloads route JSON off the main thread, then passes it to RouteParseTask.
 */
final class RouteFetchTask extends AsyncTask {
    final String url;
    final CSMockSimulator simulator;


    RouteFetchTask(CSMockSimulator simulator, String url) {
        this.simulator = simulator;
        this.url = url;
    }

    private String fetchContent() {
        try {
            return HttpFetcher.fetchUrl(this.url);
        } catch (Exception e) {
            // On failure clearMockTripActive is called and an empty string goes on to parsing, where it
            // yields no route.
            CSMockSimulator.clearMockTripActive(this.simulator);
            return "";
        }
    }

    protected final Object doInBackground(Object[] params) {
        return fetchContent();
    }

    protected final void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        new RouteParseTask(this.simulator).execute(new String[]{(String) result});
    }
}
