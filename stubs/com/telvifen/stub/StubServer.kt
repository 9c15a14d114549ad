/*
 * Stand-in for the app's backend server, which is not part of this project. It serves the JSON API
 * that data/ApiClient calls on localhost:8765 (R.string.api_base_url) from memory: accounts and
 * sessions, wallets, games, matches and their slots, coin-pack orders, transactions and the
 * content lists. Joining takes the fee and the slots; a verified order credits its coins. The
 * payment gateway is a billing service and not rebuilt: paidOrders, empty unless a test fills it,
 * says which orders it would report as paid.
 */
package com.telvifen.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors

object StubServer {
    const val PORT = 8765

    class Fail(val code: Int, message: String) : Exception(message)

    class Account(
        val id: String, val username: String, var password: String, val email: String, val phone: String,
        var firstName: String = "", var lastName: String = "", var verified: Boolean = false,
        var balance: Double = 0.0, var winnings: Double = 0.0, var bonus: Double = 0.0,
        val transactions: MutableList<JSONObject> = mutableListOf(),
    )

    class Slotted(val json: JSONObject, val taken: MutableMap<Int, String> = sortedMapOf())
    class Order(val id: String, val userId: String, val pack: JSONObject, var credited: Boolean = false)

    private var server: HttpServer? = null
    private val accounts = mutableListOf<Account>()
    private val sessions = mutableMapOf<String, Account>()
    private val matches = mutableListOf<Slotted>()
    private val orders = mutableMapOf<String, Order>()
    /** Orders the payment gateway stand-in reports as paid. */
    val paidOrders: MutableSet<String> = mutableSetOf()
    private var counter = 0

    @Synchronized
    fun start() {
        reset()
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("localhost", PORT), 0).apply {
            createContext("/api/") { handle(it) }
            executor = Executors.newFixedThreadPool(4)
            start()
        }
    }

    /** Puts the seed data back, forgetting every change. */
    @Synchronized
    fun reset() {
        accounts.clear(); sessions.clear(); matches.clear(); orders.clear(); paidOrders.clear(); counter = 0
        accounts += Account("1", "demo", "demo123", "demo@example.com", "9000000001", "Demo", "Player", true, balance = 100.0, winnings = 20.0)
        accounts += Account("2", "ace_gamer", "secret1", "ace@example.com", "9000000002", winnings = 900.0)
        accounts += Account("3", "pro_player", "secret2", "pro@example.com", "9000000003", winnings = 450.0)
        counter = 3
        accounts[0].record("Deposit", 100.0, "Welcome pack")
        seedSettings()
        fun match(id: Int, game: String, title: String, mode: String, fee: Double, prize: Double, status: String, slots: Int, taken: List<Int>) =
            Slotted(
                JSONObject().put("id", "$id").put("gameId", game).put("title", title).put("mode", mode).put("entryFee", fee)
                    .put("prizePool", prize).put("players", "$slots players").put("status", status)
                    .put("startTime", "Today 9:00 PM").put("totalSlots", slots).put("resultStatus", ""),
                taken.associateWithTo(sortedMapOf()) { "Seed" },
            )
        matches += match(1, "g1", "Free Fire Squad Scrim", "Squad", 10.0, 500.0, "upcoming", 12, listOf(1, 2))
        matches += match(2, "g2", "BGMI Solo Classic", "Solo", 0.0, 100.0, "live", 8, listOf(1))
        matches += match(3, "g1", "Free Fire Clash Final", "Squad", 20.0, 1000.0, "completed", 8, (1..8).toList()).also {
            it.json.put("resultStatus", "declared").put("winners", JSONArray()
                .put(JSONObject().put("rank", 1).put("name", "ace_gamer").put("prize", 600))
                .put(JSONObject().put("rank", 2).put("name", "pro_player").put("prize", 400)))
        }
        matches += match(4, "g3", "Ludo Duo Cup", "Duo", 150.0, 250.0, "upcoming", 4, emptyList())
    }

    private val hubs = JSONArray()
        .put(JSONObject().put("id", "h1").put("name", "Battle Royale"))
        .put(JSONObject().put("id", "h2").put("name", "Board Games"))
    private val games = JSONArray()
        .put(JSONObject().put("id", "g1").put("name", "Free Fire").put("hubId", "h1"))
        .put(JSONObject().put("id", "g2").put("name", "BGMI").put("hubId", "h1"))
        .put(JSONObject().put("id", "g3").put("name", "Ludo").put("hubId", "h2"))
    private val packs = JSONArray()
        .put(JSONObject().put("id", 1).put("title", "Starter Pack").put("subtitle", "").put("amountInr", 10).put("totalCoins", 10).put("bonusCoins", 0))
        .put(JSONObject().put("id", 2).put("title", "Value Pack").put("subtitle", "").put("amountInr", 50).put("totalCoins", 55).put("bonusCoins", 5))
        .put(JSONObject().put("id", 3).put("title", "Pro Pack").put("subtitle", "Best value").put("amountInr", 100).put("totalCoins", 120).put("bonusCoins", 20))
    private val announcements = JSONArray()
        .put(JSONObject().put("id", "a1").put("title", "Weekend Mega Cup").put("message", "Double prize pool on all squad matches this weekend.").put("time", "Today"))
        .put(JSONObject().put("id", "a2").put("title", "Maintenance").put("message", "Short maintenance on Monday at 2 AM.").put("time", "Yesterday"))
    private val offers = JSONArray()
        .put(JSONObject().put("id", "o1").put("title", "First Deposit Bonus").put("description", "Get 20% extra coins on your first pack.").put("url", "https://example.com/first-deposit"))
        .put(JSONObject().put("id", "o2").put("title", "Invite Friends").put("description", "Share your referral code with friends.").put("url", ""))
    val settings: JSONObject = JSONObject()

    private fun seedSettings() = settings
        .put("support_url", "https://example.com/support")
        .put("privacy_text", "Your data stays with us and is used only to run your matches and wallet.")
        .put("terms_text", "Play fair. One account per player. Coins have no cash value outside the app.")
        .put("referral_text", "Invite friends with your code and both of you get bonus coins.")
        .put("developer_visible", "true")
        .put("developer_text", "Built by the app team.")

    private fun Account.toJson() = JSONObject().put("id", id).put("username", username).put("firstName", firstName)
        .put("lastName", lastName).put("email", email).put("phone", phone).put("userCode", "SX$id").put("isVerified", verified)
        .put("balance", balance).put("winnings", winnings).put("bonusCoins", bonus)

    private fun Slotted.toJson() = JSONObject(json.toString()).put("takenSlots", JSONArray(taken.keys.toList()))

    private fun Account.record(type: String, amount: Double, note: String) {
        transactions.add(0, JSONObject().put("id", "t${++counter}").put("type", type).put("amount", amount).put("note", note).put("time", "Just now"))
    }

    private fun session(account: Account): JSONObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = account
        return JSONObject().put("token", token).put("user", account.toJson())
    }

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            val text = exchange.requestBody.bufferedReader().readText()
            synchronized(this) { 200 to route(exchange, if (text.isBlank()) JSONObject() else JSONObject(text)) }
        } catch (e: Fail) {
            e.code to JSONObject().put("error", e.message).toString()
        } catch (e: Exception) {
            400 to JSONObject().put("error", "Bad request").toString()
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange, body: JSONObject): String {
        val path = exchange.requestURI.path.removePrefix("/api/").trimEnd('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val method = exchange.requestMethod
        val user by lazy {
            sessions[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: throw Fail(401, "Please login again")
        }
        val parts = path.split("/")
        return when {
            method == "POST" && path == "auth/register" -> {
                val username = body.optString("username").trim()
                val fields = listOf("username", "email", "phone", "password").map { body.optString(it).trim() }
                if (fields.any { it.isEmpty() }) throw Fail(400, "Please fill all fields")
                if (accounts.any { it.username.equals(username, ignoreCase = true) }) throw Fail(409, "Username already taken")
                val account = Account("${++counter}", username, body.getString("password"), fields[1], fields[2])
                accounts += account
                session(account).toString()
            }
            method == "POST" && path == "auth/login" -> {
                val account = accounts.firstOrNull { it.username == body.optString("username") && it.password == body.optString("password") }
                    ?: throw Fail(401, "Invalid username or password")
                session(account).toString()
            }
            method == "GET" && path == "me" -> user.toJson().toString()
            method == "PUT" && path == "me" -> {
                user.firstName = body.optString("firstName"); user.lastName = body.optString("lastName")
                user.toJson().toString()
            }
            method == "POST" && path == "me/password" -> {
                if (body.optString("oldPassword") != user.password) throw Fail(400, "Old password is wrong")
                if (body.optString("newPassword").length < 6) throw Fail(400, "New password must be at least 6 characters")
                user.password = body.getString("newPassword")
                "{}"
            }
            method == "GET" && path == "hubs" -> hubs.toString()
            method == "GET" && path == "games" -> games.toString()
            method == "GET" && path == "matches" -> {
                val gameId = query["gameId"] ?: "all"
                JSONArray(matches.filter { gameId == "all" || it.json.getString("gameId") == gameId }.map { it.toJson() }).toString()
            }
            method == "GET" && parts.size == 2 && parts[0] == "matches" -> findMatch(parts[1]).toJson().toString()
            method == "POST" && parts.size == 3 && parts[0] == "matches" && parts[2] == "join" -> join(user, findMatch(parts[1]), body)
            method == "GET" && path == "packs" -> packs.toString()
            method == "POST" && path == "orders" -> {
                val pack = (0 until packs.length()).map { packs.getJSONObject(it) }.firstOrNull { it.getInt("id") == body.optInt("packId") }
                    ?: throw Fail(404, "Pack not found")
                val order = Order("ord${++counter}", user.id, pack)
                orders[order.id] = order
                JSONObject().put("orderId", order.id).put("sessionId", UUID.randomUUID().toString()).toString()
            }
            method == "POST" && parts.size == 3 && parts[0] == "orders" && parts[2] == "verify" -> {
                val order = orders[parts[1]]?.takeIf { it.userId == user.id } ?: throw Fail(404, "Order not found")
                if (!order.credited && order.id in paidOrders) {
                    order.credited = true
                    val bonus = order.pack.getDouble("bonusCoins")
                    user.balance += order.pack.getDouble("totalCoins") - bonus
                    user.bonus += bonus
                    user.record("Deposit", order.pack.getDouble("totalCoins"), order.pack.getString("title"))
                }
                JSONObject().put("status", if (order.credited) "paid" else "pending").toString()
            }
            method == "GET" && path == "transactions" -> JSONArray(user.transactions).toString()
            method == "GET" && path == "leaderboard" -> JSONArray(accounts.filter { it.winnings > 0 }.sortedByDescending { it.winnings }
                .mapIndexed { i, a -> JSONObject().put("rank", i + 1).put("username", a.username).put("winnings", a.winnings) }).toString()
            method == "GET" && path == "announcements" -> announcements.toString()
            method == "GET" && path == "offers" -> offers.toString()
            method == "GET" && path == "settings" -> settings.toString()
            else -> throw Fail(404, "Not found")
        }
    }

    private fun findMatch(id: String) = matches.firstOrNull { it.json.getString("id") == id } ?: throw Fail(404, "Match not found")

    /** Takes every asked slot or none: the fee comes from the deposit first, then from winnings. */
    private fun join(user: Account, match: Slotted, body: JSONObject): String {
        val slotsJson = body.optJSONArray("slots") ?: JSONArray()
        val namesJson = body.optJSONArray("names") ?: JSONArray()
        val slots = List(slotsJson.length()) { slotsJson.getInt(it) }
        val names = List(namesJson.length()) { namesJson.getString(it).trim() }
        if (match.json.getString("status") == "completed") throw Fail(400, "This match is closed")
        if (slots.isEmpty() || slots.size != names.size || names.any { it.length < 3 }) throw Fail(400, "Give one player name per slot")
        if (slots.toSet().size != slots.size || slots.any { it !in 1..match.json.getInt("totalSlots") }) throw Fail(400, "Invalid slot")
        if (slots.any { it in match.taken }) throw Fail(409, "Slot already taken")
        val cost = match.json.getDouble("entryFee") * slots.size
        if (user.balance + user.winnings < cost) throw Fail(402, "Insufficient balance")
        val fromBalance = minOf(user.balance, cost)
        user.balance -= fromBalance
        user.winnings -= cost - fromBalance
        slots.zip(names).forEach { (slot, name) -> match.taken[slot] = name }
        if (cost > 0) user.record("Join", -cost, match.json.getString("title"))
        return user.toJson().toString()
    }
}
