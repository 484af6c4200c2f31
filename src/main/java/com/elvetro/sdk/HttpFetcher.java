/*
 * Downloads a URL with HttpURLConnection and returns the whole body as one string, or an empty
 * string when connecting or reading throws. The stream and connection are released in a finally
 * block in every case.
 */
package com.elvetro.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpFetcher {
    static String fetchUrl(String url) throws IOException {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        String result = "";
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // readLine strips line terminators and nothing is added back, so a body of two
                // lines "a" and "b" comes back as "ab".
                sb.append(readLine);
            }
            // result is assigned only after the loop ends, so an exception part-way through
            // reading leaves it as the empty string.
            result = sb.toString();
            bufferedReader.close();
        } catch (Exception e) {
            // Failures return whatever was read so far, usually an empty string
        } finally {
            if (inputStream != null) {
                // An IOException from close here escapes the method, because the catch above
                // covers only the try block.
                inputStream.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }
}
