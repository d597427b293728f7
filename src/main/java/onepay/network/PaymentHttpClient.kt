/*
 * Builds PaymentApi instances on demand. Each call makes a fresh Retrofit bound to the current
 * base URL, with Gson conversion, but every instance shares one OkHttpClient. Each request passes
 * first through the auth interceptor and then through a logging interceptor. The auth interceptor
 * stamps accept, content-type, API-key and secret-key headers. The headers, and the base URL
 * unless a system property overrides it, come from OnePay.getConfig().
 */
package onepay.network

import com.velsatec.onepay.OnePay
import com.velsatec.onepay.models.OnePayConfig
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal object PaymentHttpClient {
    fun createPaymentApi(): PaymentApi {
        // The base URL is read on every call; the onepay.baseUrl system property, when set, points
        // the SDK at another gateway.
        val baseUrl = System.getProperty("onepay.baseUrl") ?: OnePay.getConfig().environment.baseUrl

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(client)
            .build()

        return retrofit.create(PaymentApi::class.java)
    }

    /**
     * Built once when the object is first used, so timeouts and interceptors are fixed for every
     * API it creates; each of the three timeouts is one minute.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        // Add log level
        val logging = HttpLoggingInterceptor()
        // At level NONE the logging interceptor passes traffic through without writing anything.
        logging.level = HttpLoggingInterceptor.Level.NONE

        readTimeout(1L, TimeUnit.MINUTES)
        connectTimeout(1L, TimeUnit.MINUTES)
        writeTimeout(1L, TimeUnit.MINUTES)

        addInterceptor(createAuthInterceptor())
        addInterceptor(logging)
    }.build()

    private fun createAuthInterceptor(): Interceptor {
        // The config is read for each request, so a later initialize with other keys sends those.
        return Interceptor { chain ->
            applyAuthHeaders(OnePay.getConfig(), chain)
        }
    }

    private fun applyAuthHeaders(
        config: OnePayConfig,
        chain: Interceptor.Chain
    ): Response {
        val original =  chain.request()

        // addHeader appends rather than replaces, so a header the request already carries is sent
        // a second time.
        val request: Request = original.newBuilder()
            .addHeader("Accept", "*/*")
            .addHeader("Content-Type", "application/json")
            .addHeader("x-api-key", config.apiKey)
            .addHeader("x-secret-key", config.secretKey)
            .build()
        return chain.proceed(request)
    }
}
