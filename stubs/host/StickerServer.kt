// Stands in for the sticker keyboard's server (its host is hidden in the app): a small HTTP server on 127.0.0.1
// serving the files of stubs/data/stickers under /stickerkeyboard/v2/, and pointing the app's host setting at it.
package stubs.host

import com.elvalia.stickerlibdata.data.remote.StickerApiHost
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object StickerServer {

    private const val PREFIX = "/stickerkeyboard/v2/"
    private var server: HttpServer? = null

    /** Kept across stops: the app reads its host setting once per process. */
    private var port = 0

    private val folder: File by lazy { File(StickerServer::class.java.getResource("/stubs-data/stickers")!!.toURI()) }

    /** Starts serving (again, on the same port) and sets the app's host setting to this server. */
    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val file = File(folder, path.removePrefix(PREFIX))
                if (!path.startsWith(PREFIX) || !file.isFile || !file.canonicalPath.startsWith(folder.canonicalPath)) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    exchange.responseHeaders.add("Content-Type", if (file.name.endsWith(".json")) "application/json" else "image/png")
                    exchange.sendResponseHeaders(200, file.length())
                    exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
                }
                exchange.close()
            }
            start()
        }
        port = server!!.address.port
        System.setProperty(StickerApiHost.PROPERTY, "http://127.0.0.1:$port")
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
