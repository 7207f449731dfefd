// Stand-in for the ICY extension for ExoPlayer (saschpe.exoplayer2.ext.icy, not served here): makes
// IcyHttpDataSources over the OkHttp client that the app hands it.
package saschpe.exoplayer2.ext.icy

import com.google.android.exoplayer2.upstream.DataSource
import okhttp3.OkHttpClient

class IcyHttpDataSourceFactory private constructor(
    private val client: OkHttpClient,
    private val userAgent: String?,
    private val headersListener: IcyHttpDataSource.IcyHeadersListener?,
    private val metadataListener: IcyHttpDataSource.IcyMetadataListener?
) : DataSource.Factory {

    override fun createDataSource(): DataSource =
        IcyHttpDataSource(client, userAgent, headersListener, metadataListener)

    class Builder(private val client: OkHttpClient) {
        private var userAgent: String? = null
        private var headersListener: IcyHttpDataSource.IcyHeadersListener? = null
        private var metadataListener: IcyHttpDataSource.IcyMetadataListener? = null

        fun setUserAgent(userAgent: String) = apply { this.userAgent = userAgent }

        fun setIcyHeadersListener(listener: IcyHttpDataSource.IcyHeadersListener) =
            apply { headersListener = listener }

        fun setIcyMetadataChangeListener(listener: IcyHttpDataSource.IcyMetadataListener) =
            apply { metadataListener = listener }

        fun build() = IcyHttpDataSourceFactory(client, userAgent, headersListener, metadataListener)
    }
}
