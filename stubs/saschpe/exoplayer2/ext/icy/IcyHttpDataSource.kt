// Stand-in for the ICY extension for ExoPlayer (saschpe.exoplayer2.ext.icy, not served here): an
// HTTP data source that asks the server for ICY metadata, hands the icy-* response headers to one
// listener, strips the metadata block that follows every icy-metaint bytes of audio, and hands each
// new StreamTitle and StreamUrl to the other. The player reads only the audio.
package saschpe.exoplayer2.ext.icy

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class IcyHttpDataSource internal constructor(
    private val client: OkHttpClient,
    private val userAgent: String?,
    private val headersListener: IcyHeadersListener?,
    private val metadataListener: IcyMetadataListener?
) : BaseDataSource(true) {

    interface IcyHeadersListener {
        fun onIcyHeaders(icyHeaders: IcyHeaders)
    }

    interface IcyMetadataListener {
        fun onIcyMetaData(icyMetadata: IcyMetadata)
    }

    data class IcyHeaders(
        val bitRate: Int, val genre: String?, val name: String?, val url: String?,
        val isPublic: Boolean, val metadataInterval: Int
    )

    data class IcyMetadata(val streamTitle: String?, val streamUrl: String?)

    private var response: Response? = null
    private var stream: InputStream? = null
    private var metadataInterval = 0
    private var audioLeft = 0
    private var lastMetadata: IcyMetadata? = null

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        // This stub sends neither dataSpec.position nor dataSpec.length to the server, so every
        // open reads the stream from its start and returns an unset length. The library's source
        // builds on ExoPlayer's OkHttpDataSource, which asks for a non-zero position or a set
        // length with a Range header.
        val request = Request.Builder().url(dataSpec.uri.toString()).header("Icy-MetaData", "1")
        userAgent?.let { request.header("User-Agent", it) }
        dataSpec.httpRequestHeaders.forEach { (name, value) -> request.header(name, value) }
        val response = try {
            client.newCall(request.build()).execute()
        } catch (e: IOException) {
            throw HttpDataSource.HttpDataSourceException(
                "Unable to connect", e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN)
        }
        this.response = response
        if (!response.isSuccessful) {
            response.close()
            throw HttpDataSource.InvalidResponseCodeException(
                response.code(), response.message(), response.headers().toMultimap(), dataSpec, ByteArray(0))
        }
        metadataInterval = response.header("icy-metaint")?.toIntOrNull() ?: 0
        audioLeft = metadataInterval
        headersListener?.onIcyHeaders(IcyHeaders(
            response.header("icy-br")?.toIntOrNull() ?: 0, response.header("icy-genre"),
            response.header("icy-name"), response.header("icy-url"),
            response.header("icy-pub") == "1", metadataInterval))
        stream = response.body()!!.byteStream()
        transferStarted(dataSpec)
        return C.LENGTH_UNSET.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        if (readLength == 0) return 0
        val input = stream ?: throw IOException("not open")
        if (metadataInterval > 0 && audioLeft == 0) {
            readMetadata(input)
            audioLeft = metadataInterval
        }
        val wanted = if (metadataInterval > 0) minOf(readLength, audioLeft) else readLength
        val read = input.read(buffer, offset, wanted)
        if (read == -1) return C.RESULT_END_OF_INPUT
        if (metadataInterval > 0) audioLeft -= read
        bytesTransferred(read)
        return read
    }

    /** One length byte (in 16-byte units), then `StreamTitle='…';StreamUrl='…';` padded with NULs. */
    private fun readMetadata(input: InputStream) {
        val length = input.read()
        if (length == -1) throw EOFException()
        if (length == 0) return
        val block = ByteArray(length * 16)
        var done = 0
        while (done < block.size) {
            val n = input.read(block, done, block.size - done)
            if (n == -1) throw EOFException()
            done += n
        }
        val text = String(block, Charsets.UTF_8).trimEnd('\u0000')
        val fields = Regex("(\\w+)='(.*?)';").findAll(text).associate { it.groupValues[1] to it.groupValues[2] }
        val metadata = IcyMetadata(fields["StreamTitle"], fields["StreamUrl"])
        if (metadata != lastMetadata) {
            lastMetadata = metadata
            metadataListener?.onIcyMetaData(metadata)
        }
    }

    override fun getUri(): Uri? = response?.request()?.url()?.toString()?.let { Uri.parse(it) }

    override fun close() {
        val wasOpen = response != null
        stream = null
        response?.close()
        response = null
        if (wasOpen) transferEnded()
    }
}
