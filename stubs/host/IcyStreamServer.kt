// Stand-in for the radio stream server (stream.example, which the hosts file in stubs/ points at
// this machine): answers GET /live on 127.0.0.1:80 over HTTP/1.0 as an ICY server does for a client
// that asks for metadata, and serves the pictures of stubs/covers/ under /covers/. The stream is
// silent MP3 frames with a metadata block after every METADATA_INTERVAL bytes; block n carries
// titles[n], and the last title stays once they run out.
package host

import java.io.File
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

class IcyStreamServer(private val titles: List<String>, private val streamUrl: String = "http://stream.example/") {

    private val server = ServerSocket(80, 8, InetAddress.getByName("127.0.0.1"))
    private val clients = mutableListOf<Socket>()

    init {
        thread(isDaemon = true, name = "icy-server") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                synchronized(clients) { clients.add(socket) }
                thread(isDaemon = true, name = "icy-client") { serve(socket) }
            }
        }
    }

    private fun serve(socket: Socket) = try {
        val reader = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val requestLine = reader.readLine() ?: ""
        val headers = generateSequence { reader.readLine()?.takeIf { it.isNotEmpty() } }.toList()
        val wantsMetadata = headers.any { it.equals("Icy-MetaData: 1", ignoreCase = true) }
        val out = socket.getOutputStream().buffered()
        val cover = File("stubs" + requestLine.split(" ").getOrElse(1) { "" })
        if (requestLine.startsWith("GET /covers/") && cover.isFile) {
            out.write("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\n\r\n".toByteArray() + cover.readBytes())
            out.flush()
        } else if (!requestLine.startsWith("GET /live ")) {
            out.write("HTTP/1.0 404 Not Found\r\n\r\n".toByteArray())
            out.flush()
        } else {
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Stand-in radio\r\n" +
                    "icy-br: 128\r\n" + (if (wantsMetadata) "icy-metaint: $METADATA_INTERVAL\r\n" else "") +
                    "\r\n").toByteArray(Charsets.ISO_8859_1))
            stream(out, wantsMetadata)
        }
    } catch (e: Exception) {
        // the client went away
    } finally {
        socket.close()
    }

    private fun stream(out: OutputStream, withMetadata: Boolean) {
        val frame = ByteArray(FRAME_SIZE).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC4.toByte() }
        var position = 0L
        var block = 0
        while (true) {
            for (b in frame) {
                out.write(b.toInt())
                position++
                if (withMetadata && position % METADATA_INTERVAL == 0L) {
                    out.write(metadata(titles[minOf(block, titles.size - 1)]))
                    block++
                }
            }
            out.flush()
        }
    }

    private fun metadata(title: String): ByteArray {
        val text = "StreamTitle='$title';StreamUrl='$streamUrl';".toByteArray(Charsets.UTF_8)
        val blocks = (text.size + 15) / 16
        return byteArrayOf(blocks.toByte()) + text + ByteArray(blocks * 16 - text.size)
    }

    fun stop() {
        server.close()
        synchronized(clients) { clients.forEach { it.close() } }
    }

    companion object {
        const val METADATA_INTERVAL = 4096

        /** One MPEG-1 Layer III frame at 128 kbit/s and 44.1 kHz, mono; all zero after its header: silence. */
        const val FRAME_SIZE = 417
    }
}
