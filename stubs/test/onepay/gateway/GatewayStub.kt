// Stand-in for the OnePay payment gateway, which can't be had here: a small working server on the
// JDK's HTTP server, listening on 127.0.0.1, that keeps its orders in memory. It serves the three
// calls of onepay.network.PaymentApi and a minimal payment page for each order.
package onepay.gateway

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class GatewayStub(private val apiKey: String, private val secretKey: String) : AutoCloseable {
    /** The user agent that the payment page expects its WebView to send. */
    val engine = "OnePayCheckout/1.0"

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val orders = ConcurrentHashMap<String, JsonObject>()
    private val counter = AtomicInteger()
    private val gson = Gson()

    val baseUrl = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/payment/create") { send(it, if (authorized(it)) create(it) else unauthorized()) }
        server.createContext("/api/payment/process") { send(it, if (authorized(it)) process(it) else unauthorized()) }
        server.createContext("/api/payment/details") { send(it, if (authorized(it)) details(it) else unauthorized()) }
        server.createContext("/pay/complete") { send(it, complete(it)) }
        server.createContext("/pay") { page(it) }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun authorized(ex: HttpExchange) =
        ex.requestHeaders.getFirst("x-api-key") == apiKey && ex.requestHeaders.getFirst("x-secret-key") == secretKey

    private fun unauthorized() = 401 to failure("Invalid API key or secret key")

    private fun failure(message: String) = JsonObject().apply {
        addProperty("success", false)
        addProperty("message", message)
    }

    private fun success(message: String, data: JsonObject) = JsonObject().apply {
        addProperty("success", true)
        addProperty("message", message)
        add("data", data)
    }

    private fun create(ex: HttpExchange): Pair<Int, JsonObject> {
        val body = gson.fromJson(ex.requestBody.reader(), JsonObject::class.java) ?: JsonObject()
        val id = "order_${counter.incrementAndGet()}"
        val order = JsonObject().apply {
            addProperty("id", "txn_${counter.get()}")
            addProperty("orderId", id)
            addProperty("paymentStatus", "PENDING")
            add("customerPhone", body.get("customerPhone"))
            add("customerName", body.get("customerName"))
            add("customerEmail", body.get("customerEmail"))
            addProperty("createdAt", Instant.now().toString())
            add("amount", body.get("amount"))
        }
        orders[id] = order
        val data = JsonObject().apply {
            addProperty("id", id)
            add("amount", order.get("amount"))
            add("name", order.get("customerName"))
            add("phone", order.get("customerPhone"))
            add("email", order.get("customerEmail"))
        }
        return 200 to success("Order created", data)
    }

    private fun process(ex: HttpExchange): Pair<Int, JsonObject> {
        val id = query(ex)["id"]
        if (orders[id] == null) return 404 to failure("Order not found: $id")
        val data = JsonObject().apply {
            addProperty("script", "$baseUrl/pay?id=$id")
            addProperty("engine", engine)
        }
        return 200 to success("Payment page ready", data)
    }

    private fun details(ex: HttpExchange): Pair<Int, JsonObject> {
        val id = query(ex)["id"]
        val order = orders[id] ?: return 404 to failure("Order not found: $id")
        return 200 to success("Transaction details", order)
    }

    /** What the payment page's buttons ask for: the order's payment ends with the given status. */
    private fun complete(ex: HttpExchange): Pair<Int, JsonObject> {
        val params = query(ex)
        val order = orders[params["id"]] ?: return 404 to JsonObject().apply {
            addProperty("status", "failed")
            addProperty("message", "Order not found")
        }
        val status = if (params["status"] == "success") "success" else "failed"
        order.addProperty("paymentStatus", if (status == "success") "SUCCESS" else "FAILED")
        return 200 to JsonObject().apply {
            addProperty("status", status)
            add("orderId", order.get("orderId"))
            add("transactionId", order.get("id"))
            add("amount", order.get("amount"))
        }
    }

    private fun page(ex: HttpExchange) {
        val id = query(ex)["id"]
        if (orders[id] == null) return send(ex, 404 to failure("Order not found: $id"))
        val html = """<!DOCTYPE html>
            |<html><body>
            |<p>Order $id: ${orders[id]!!.get("amount")}</p>
            |<button onclick="finish('success')">Pay</button>
            |<button onclick="finish('failed')">Cancel</button>
            |<script>
            |function finish(status) {
            |  fetch('/pay/complete?id=$id&status=' + status, {method: 'POST'})
            |    .then(function (r) { return r.text(); })
            |    .then(function (t) { OnePaySdkView.closePaymentPage(t); });
            |}
            |</script>
            |</body></html>""".trimMargin()
        val bytes = html.toByteArray()
        ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun send(ex: HttpExchange, answer: Pair<Int, JsonObject>) {
        val bytes = gson.toJson(answer.second).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(answer.first, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
