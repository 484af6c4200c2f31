/*
 * Delivers one JSON reply to the page by loading a javascript: URL that calls the page's
 * nativeResponse function with the escaped JSON as a single-quoted string. WebBridge.respond posts
 * it to the web view.
 */
package com.elvetro.sdk;

final class NativeResponseTask implements Runnable {
    final WebBridge bridge;
    final String json;

    NativeResponseTask(WebBridge peer, String json) {
        this.bridge = peer;
        this.json = json;
    }

    @Override
    public final void run() {
        bridge.webView.loadUrl("javascript:nativeResponse('" + escapeJsString(json) + "')");
    }

    private static String escapeJsString(String value) {
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029' || c > 0x7e) {
                // A character above U+FFFF arrives as two surrogate chars; each is escaped on its
                // own and JavaScript joins them again.
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
