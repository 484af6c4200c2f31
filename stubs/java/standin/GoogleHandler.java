/*
 * Stand-in server: the google backend's calls (see StandInServer). Written by its part.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class GoogleHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/google/maps/api/directions/")) {
            DirectionsHandler.handle(exchange);
            return;
        }
        StandInServer.notFound(exchange);
    }
}
