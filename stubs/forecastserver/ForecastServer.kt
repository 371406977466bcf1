// Stand-in for the forecast service, which cannot be had: serves the forecast JSON file given to it
// for every /forecast/ request, on a loopback port.
package forecastserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object ForecastServer {

    /**
     * Port 0 takes a free one; the server's address tells which.
     */
    fun start(forecast: File, port: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/forecast/") { exchange ->
            val body = forecast.readBytes()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }

    fun baseUrl(server: HttpServer) = "http://127.0.0.1:${server.address.port}/"
}
