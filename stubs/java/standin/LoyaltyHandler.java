/*
 * Stand-in server: the loyalty backend's calls (see StandInServer). Written by its part.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class LoyaltyHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.notFound(exchange);
    }
}
