// Stand-in for the Supabase backend, for local runs and tests (Supabase itself can't run here).
// It serves only what the parents' app calls: a GoTrue subset under /auth/v1 (sign-up, password
// sign-in, refresh, current user, sign-out) and a PostgREST subset under /rest/v1 (select, insert,
// upsert, update, delete, and the app's RPCs), on the JDK's HTTP server. Every answer is computed
// from the rows held in memory, which start from a seed file (see its "_comment"). Nothing plays
// the child phone: its rows are the seed, and nothing acts on the commands.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Tables the app reaches under /rest/v1. */
private val APP_TABLES = setOf("devices", "commands", "events", "places", "days", "tokens")

/** Internal tables: accounts (with plain passwords), families, pairing codes, failed join tries. */
private val INTERNAL_TABLES = setOf("users", "families", "codes", "tries")

/** Query parameters that are not filters. */
private val RESERVED = setOf("select", "order", "limit", "offset", "on_conflict", "columns")

private const val CODE_VALID_MS = 15 * 60_000L
private const val TRY_WINDOW_MS = 10 * 60_000L
private const val MAX_TRIES = 5
private const val SESSION_SECONDS = 3600L

/**
 * The stand-in server on 127.0.0.1:[port], its rows loaded from [seed] at [start].
 * Access is by the bearer token of a signed-in user; every signed-in user sees all rows.
 */
class SupabaseStandIn(private val port: Int, private val seed: File) {
    private val lock = Any()
    private val tables = mutableMapOf<String, MutableList<JsonObject>>()
    private val sessions = mutableListOf<Session>()
    private val random = SecureRandom()
    private var server: HttpServer? = null

    private class Session(val user: String, val access: String, val refresh: String)

    /** A failed request: HTTP status and error body. */
    private class Fail(val status: Int, val body: JsonObject) : Exception()

    private class Reply(val status: Int, val body: String? = null, val type: String = "application/json")

    /** Loads the seed and starts serving. */
    fun start() {
        load()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** A snapshot of a table's rows (app tables and internal ones). */
    fun rows(table: String): List<JsonObject> = synchronized(lock) { tables[table]?.toList() ?: emptyList() }

    // ---- seed ----

    private fun load() {
        val root = Json.parseToJsonElement(seed.readText()).jsonObject
        val now = System.currentTimeMillis()
        synchronized(lock) {
            tables.clear()
            sessions.clear()
            (APP_TABLES + INTERNAL_TABLES).forEach { tables[it] = mutableListOf() }
            root.forEach { (name, rows) ->
                if (rows is JsonArray) tables[name] = rows.map { resolve(it, now).jsonObject }.toMutableList()
            }
        }
    }

    // The seed's rule for values relative to the load time: {"$ago": ms} becomes the epoch ms that
    // long before, {"$daysAgo": n} the local date n days before as "yyyy-MM-dd", and
    // {"$text": value} the value written as JSON text (for devices.config).
    private fun resolve(e: JsonElement, now: Long): JsonElement {
        if (e is JsonArray) return JsonArray(e.map { resolve(it, now) })
        if (e !is JsonObject) return e
        return when (e.keys.singleOrNull()) {
            "\$ago" -> JsonPrimitive(now - e.values.first().jsonPrimitive.long)
            "\$daysAgo" -> JsonPrimitive(LocalDate.now().minusDays(e.values.first().jsonPrimitive.long).toString())
            "\$text" -> JsonPrimitive(resolve(e.values.first(), now).toString())
            else -> JsonObject(e.mapValues { resolve(it.value, now) })
        }
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(lock) { route(ex) }
        } catch (f: Fail) {
            Reply(f.status, f.body.toString())
        } catch (e: Exception) {
            Reply(500, pgError(e.toString()).toString())
        }
        val bytes = reply.body?.toByteArray()
        if (bytes != null) ex.responseHeaders.add("Content-Type", "${reply.type}; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1L)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.trimEnd('/')
        val method = ex.requestMethod
        val query = params(ex.requestURI.rawQuery)
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) null else Json.parseToJsonElement(text)
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val session = sessions.firstOrNull { it.access == token }
        val user = session?.let { s -> tables.getValue("users").firstOrNull { str(it, "id") == s.user } }
        val prefer = ex.requestHeaders["Prefer"].orEmpty().joinToString(",")
        return when {
            path == "/auth/v1/signup" && method == "POST" -> signUp(body.obj())
            path == "/auth/v1/token" && method == "POST" -> when (query["grant_type"]) {
                "password" -> signIn(body.obj())
                "refresh_token" -> refresh(body.obj())
                else -> authFail(400, "validation_failed", "Anmeldeart nicht unterstützt.")
            }
            path == "/auth/v1/user" && method == "GET" ->
                Reply(200, userJson(user ?: authFail(401, "bad_jwt", "Nicht angemeldet.")).toString())
            path == "/auth/v1/logout" && method == "POST" -> {
                if (session == null) authFail(401, "bad_jwt", "Nicht angemeldet.")
                sessions.remove(session)
                Reply(204)
            }
            path.startsWith("/rest/v1/rpc/") && method == "POST" -> rpc(path.removePrefix("/rest/v1/rpc/"), body, user)
            path.startsWith("/rest/v1/") -> table(method, path.removePrefix("/rest/v1/"), query, body, prefer, user)
            else -> throw Fail(404, pgError("Unbekannter Pfad: $method $path", "PGRST000"))
        }
    }

    /**
     * A repeated query key keeps only its last value here, so two filters on one column reduce to
     * the last one; PostgREST applies both and combines them with AND.
     */
    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            dec(it.substringBefore("=")) to dec(it.substringAfter("=", ""))
        }

    private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    // ---- Auth (GoTrue subset) ----

    private fun signUp(b: JsonObject): Reply {
        val email = str(b, "email").trim().lowercase()
        val password = str(b, "password")
        if (email.isEmpty() || password.isEmpty()) authFail(400, "validation_failed", "E-Mail und Passwort nötig.")
        val users = tables.getValue("users")
        if (users.any { str(it, "email") == email }) authFail(422, "user_already_exists", "Diese E-Mail ist schon registriert.")
        val user = buildJsonObject {
            put("id", UUID.randomUUID().toString()); put("email", email); put("password", password)
            put("created_at", System.currentTimeMillis())
        }
        users += user
        // The client reads a sign-up answer both as a session and as the user itself.
        return Reply(200, JsonObject(session(user) + userJson(user)).toString())
    }

    private fun signIn(b: JsonObject): Reply {
        val email = str(b, "email").trim().lowercase()
        val user = tables.getValue("users").firstOrNull { str(it, "email") == email && str(it, "password") == str(b, "password") }
            ?: authFail(400, "invalid_credentials", "E-Mail oder Passwort falsch.")
        return Reply(200, session(user).toString())
    }

    private fun refresh(b: JsonObject): Reply {
        val old = sessions.firstOrNull { it.refresh == str(b, "refresh_token") }
            ?: authFail(400, "refresh_token_not_found", "Sitzung abgelaufen. Bitte neu anmelden.")
        sessions.remove(old)
        val user = tables.getValue("users").firstOrNull { str(it, "id") == old.user }
            ?: authFail(400, "user_not_found", "Konto gibt es nicht mehr.")
        return Reply(200, session(user).toString())
    }

    /** A new session (fresh token pair) for [user], as GoTrue answers it. */
    private fun session(user: JsonObject): JsonObject {
        val s = Session(str(user, "id"), token(), token())
        sessions += s
        return buildJsonObject {
            put("access_token", s.access); put("token_type", "bearer")
            put("expires_in", SESSION_SECONDS); put("expires_at", System.currentTimeMillis() / 1000 + SESSION_SECONDS)
            put("refresh_token", s.refresh)
            put("user", userJson(user))
        }
    }

    private fun userJson(user: JsonObject): JsonObject {
        val created = Instant.ofEpochMilli(num(user, "created_at")).toString()
        return buildJsonObject {
            put("id", str(user, "id")); put("aud", "authenticated"); put("role", "authenticated")
            put("email", str(user, "email")); put("email_confirmed_at", created)
            put("created_at", created); put("updated_at", created)
            putJsonObject("app_metadata") { put("provider", "email"); putJsonArray("providers") { add(JsonPrimitive("email")) } }
            putJsonObject("user_metadata") {}
            putJsonArray("identities") {}
        }
    }

    private fun token(): String = ByteArray(24).also(random::nextBytes).let(Base64.getUrlEncoder().withoutPadding()::encodeToString)

    private fun authFail(status: Int, code: String, msg: String): Nothing =
        throw Fail(status, buildJsonObject { put("code", status); put("error_code", code); put("msg", msg) })

    // ---- PostgREST subset ----

    private fun table(method: String, name: String, q: Map<String, String>, body: JsonElement?, prefer: String, user: JsonObject?): Reply {
        if (name !in APP_TABLES) throw Fail(404, pgError("Tabelle unbekannt: $name", "PGRST205"))
        if (user == null) throw Fail(401, pgError("Nicht angemeldet.", "PGRST301"))
        val rows = tables.getValue(name)
        // columns is reserved here but never read, so a bulk insert stores every key of each
        // object; PostgREST writes only the listed columns.
        val filters = q.filterKeys { it !in RESERVED }
        val hit = { r: JsonObject -> filters.all { (col, op) -> matches(r[col], op) } }
        val back = "return=representation" in prefer
        fun answer(list: List<JsonObject>, status: Int) = if (back) Reply(status, JsonArray(list).toString()) else Reply(if (status == 201) 201 else 204)
        return when (method) {
            "GET" -> Reply(200, JsonArray(select(rows.filter(hit), q)).toString())
            "POST" -> answer(insert(name, rows, body, q, "resolution=merge-duplicates" in prefer), 201)
            "PATCH" -> {
                val patch = body as? JsonObject ?: fail("Änderung fehlt.")
                answer(rows.indices.filter { hit(rows[it]) }.map { i -> JsonObject(rows[i] + patch).also { rows[i] = it } }, 200)
            }
            "DELETE" -> {
                val gone = rows.filter(hit)
                rows.removeAll { hit(it) }
                answer(gone, 200)
            }
            else -> throw Fail(405, pgError("Methode nicht unterstützt: $method"))
        }
    }

    private fun matches(v: JsonElement?, op: String): Boolean {
        val t = text(v)
        return when {
            // Only eq and in are accepted, and eq compares the text form of the stored value with
            // the literal. PostgREST's further operators, such as neq, gt, is or like, give a 400
            // here.
            op.startsWith("eq.") -> t == op.substring(3)
            op.startsWith("in.(") && op.endsWith(")") -> t in list(op.substring(4, op.length - 1))
            else -> fail("Filter nicht unterstützt: $op")
        }
    }

    /** The values of an `in.(…)` list; a value may be quoted "…" with \-escapes. */
    private fun list(s: String): List<String> {
        if (s.isEmpty()) return emptyList()
        val out = mutableListOf<String>()
        val cur = StringBuilder()
        var quoted = false
        var i = 0
        while (i < s.length) {
            val c = s[i]
            when {
                c == '\\' && quoted && i + 1 < s.length -> cur.append(s[++i])
                c == '"' -> quoted = !quoted
                c == ',' && !quoted -> { out += cur.toString(); cur.clear() }
                else -> cur.append(c)
            }
            i++
        }
        out += cur.toString()
        return out
    }

    private fun select(found: List<JsonObject>, q: Map<String, String>): List<JsonObject> {
        var list = found
        // Stable sorts from the last order term to the first give the multi-column order.
        q["order"]?.split(",")?.reversed()?.forEach { term ->
            val parts = term.trim().split(".")
            val desc = "desc" in parts
            val nullsFirst = "nullsfirst" in parts
            list = list.sortedWith { a, b -> compare(a[parts[0]], b[parts[0]], desc, nullsFirst) }
        }
        q["offset"]?.toIntOrNull()?.let { list = list.drop(it) }
        q["limit"]?.toIntOrNull()?.let { list = list.take(it) }
        // select keeps only the listed top-level keys. PostgREST aliases, casts and embedded
        // resources are not understood here, so such an entry matches no key and the value is
        // dropped.
        val cols = q["select"]?.takeIf { it != "*" }?.split(",")?.map { it.trim() } ?: return list
        return list.map { r -> JsonObject(r.filterKeys { it in cols }) }
    }

    // Nulls go last unless nullsfirst; numbers compare as numbers, everything else as text.
    private fun compare(a: JsonElement?, b: JsonElement?, desc: Boolean, nullsFirst: Boolean): Int {
        val x = text(a)
        val y = text(b)
        // Nulls sort last in both directions unless nullsfirst is given, whereas PostgreSQL puts
        // nulls first by default for desc. Values also compare as numbers only when both parse as
        // one, and otherwise as text, not by column type.
        if (x == null || y == null) return if (x == y) 0 else if ((x == null) == nullsFirst) -1 else 1
        val n = x.toDoubleOrNull()
        val m = y.toDoubleOrNull()
        val c = if (n != null && m != null) n.compareTo(m) else x.compareTo(y)
        return if (desc) -c else c
    }

    /** Inserts (or, with [upsert], merges into the row with the same conflict key) and returns the rows written. */
    private fun insert(name: String, rows: MutableList<JsonObject>, body: JsonElement?, q: Map<String, String>, upsert: Boolean): List<JsonObject> {
        // No schema is kept: any key of an inserted or patched object is stored, where PostgREST
        // rejects an unknown column.
        val items = when (body) {
            is JsonArray -> body.map { it as? JsonObject ?: fail("Zeile ist kein Objekt.") }
            is JsonObject -> listOf(body)
            else -> fail("Zeilen fehlen.")
        }
        val keys = (q["on_conflict"] ?: if (name == "tokens") "user_id" else "id").split(",").map { it.trim() }
        return items.map { item ->
            val i = rows.indexOfFirst { r -> keys.all { k -> text(item[k]) != null && text(r[k]) == text(item[k]) } }
            when {
                i >= 0 && upsert -> JsonObject(rows[i] + item).also { rows[i] = it }
                // A duplicate is a 409 even with resolution=ignore-duplicates, since only
                // merge-duplicates is read; PostgREST skips such rows instead.
                i >= 0 -> throw Fail(409, pgError("Schlüssel schon vorhanden: " + keys.joinToString { "$it=${text(item[it])}" }, "23505"))
                "id" in item -> item.also { rows += it }
                else -> JsonObject(item + ("id" to JsonPrimitive(UUID.randomUUID().toString()))).also { rows += it }
            }
        }
    }

    // ---- RPCs ----

    private fun rpc(name: String, body: JsonElement?, user: JsonObject?): Reply {
        // A licence server's stand-in: it refuses every request, there is no way to pass it.
        if (name == "license") throw Fail(403, pgError("Lizenz abgelehnt: kein Lizenzserver erreichbar."))
        if (user == null) throw Fail(401, pgError("Nicht angemeldet.", "PGRST301"))
        // join_family and new_code take one parameter, whatever the caller names it.
        val arg = text((body as? JsonObject)?.values?.firstOrNull()).orEmpty().trim()
        return when (name) {
            "ensure_family" -> Reply(200, family(user), "text/plain")
            "join_family" -> Reply(200, join(user, arg), "text/plain")
            "new_code" -> newCode(user, arg)
            "delete_account" -> { deleteAccount(user); Reply(204) }
            else -> throw Fail(404, pgError("Funktion unbekannt: $name", "PGRST202"))
        }
    }

    /** The caller's family id; a new family on the first call. */
    private fun family(user: JsonObject): String = str(user, "family_id").ifEmpty {
        val id = UUID.randomUUID().toString()
        tables.getValue("families") += buildJsonObject { put("id", id); put("created_at", System.currentTimeMillis()) }
        setFamily(str(user, "id"), id)
        id
    }

    private fun join(user: JsonObject, code: String): String {
        val uid = str(user, "id")
        val now = System.currentTimeMillis()
        val tries = tables.getValue("tries")
        if (tries.count { str(it, "user_id") == uid && num(it, "at") > now - TRY_WINDOW_MS } >= MAX_TRIES)
            fail("Zu viele Versuche. In 10 Minuten nochmals.")
        val row = tables.getValue("codes").firstOrNull { str(it, "code") == code }
        val problem = when {
            row == null -> "Code unbekannt."
            num(row, "expires_at") <= now -> "Code abgelaufen."
            str(row, "kind") != "parent" -> "Das ist ein Kinderhandy-Code, kein Eltern-Code."
            else -> null
        }
        if (row == null || problem != null) {
            tries += buildJsonObject { put("user_id", uid); put("at", now) }
            fail(problem ?: "Code unbekannt.")
        }
        val fid = str(row, "family_id")
        val before = str(user, "family_id")
        setFamily(uid, fid)
        dropIfEmpty(before)
        return fid
    }

    private fun newCode(user: JsonObject, kind: String): Reply {
        if (kind != "device" && kind != "parent") fail("Unbekannte Code-Art: $kind")
        val fid = family(user)
        val codes = tables.getValue("codes")
        var code: String
        do {
            code = "%06d".format(random.nextInt(1_000_000))
        } while (codes.any { str(it, "code") == code })
        val expires = System.currentTimeMillis() + CODE_VALID_MS
        codes += buildJsonObject {
            put("code", code); put("family_id", fid); put("kind", kind)
            put("expires_at", expires); put("created_by", str(user, "id"))
        }
        return Reply(200, buildJsonArray { add(buildJsonObject { put("code", code); put("expires_at", expires) }) }.toString())
    }

    /** Removes the caller's account, membership, push token and sessions, and the family once empty. */
    private fun deleteAccount(user: JsonObject) {
        val uid = str(user, "id")
        val fid = str(user, "family_id")
        tables.getValue("users").removeAll { str(it, "id") == uid }
        tables.getValue("tokens").removeAll { str(it, "user_id") == uid }
        sessions.removeAll { it.user == uid }
        dropIfEmpty(fid)
    }

    private fun dropIfEmpty(fid: String) {
        if (fid.isNotEmpty() && tables.getValue("users").none { str(it, "family_id") == fid })
            tables.getValue("families").removeAll { str(it, "id") == fid }
    }

    private fun setFamily(uid: String, fid: String) {
        val users = tables.getValue("users")
        val i = users.indexOfFirst { str(it, "id") == uid }
        users[i] = JsonObject(users[i] + ("family_id" to JsonPrimitive(fid)))
    }

    // ---- helpers ----

    private fun fail(message: String): Nothing = throw Fail(400, pgError(message))

    private fun pgError(message: String, code: String = "P0001") = buildJsonObject {
        put("code", code); put("message", message); put("details", JsonNull); put("hint", JsonNull)
    }

    private fun JsonElement?.obj(): JsonObject = this as? JsonObject ?: JsonObject(emptyMap())

    /** A value as PostgREST compares it in filters: the text of a scalar, null for SQL null. */
    private fun text(v: JsonElement?): String? = when (v) {
        null, JsonNull -> null
        is JsonPrimitive -> v.content
        else -> v.toString()
    }

    private fun str(o: JsonObject, k: String) = text(o[k]).orEmpty()

    private fun num(o: JsonObject, k: String) = text(o[k])?.toDoubleOrNull()?.toLong() ?: 0L
}

/** Starts the stand-in: port from `standin.port` (54321), seed from `standin.seed`; blocks. */
fun main() {
    val port = System.getProperty("standin.port")?.toInt() ?: 54321
    val seed = File(System.getProperty("standin.seed") ?: "stubs/supabase/seed.json")
    SupabaseStandIn(port, seed).start()
    println("Supabase-Stand-in läuft auf http://localhost:$port (Daten: $seed)")
    Thread.currentThread().join()
}
