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
        // The base URL is read on every call, but the client below is built once, with the config
        // seen at first use.
        val baseUrl = OnePay.config.environment.baseUrl

        val mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(client)
            .build()

        return mRetrofit.create(PaymentApi::class.java)
    }

    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        // Add log level
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        readTimeout(1L, TimeUnit.MINUTES)
        connectTimeout(1L, TimeUnit.MINUTES)
        writeTimeout(1L, TimeUnit.MINUTES)

        // Auth is added before logging, so the logger sees the added headers.
        addInterceptor(createAuthInterceptor())
        addInterceptor(logging)
    }.build()

    private fun createAuthInterceptor(): Interceptor {
        // This OnePayConfig instance is captured once; assigning a new OnePay.config later does
        // not change the keys sent.
        val config = OnePay.config

        return Interceptor { chain ->
            applyAuthHeaders(config, chain)
        }
    }

    private fun applyAuthHeaders(
        config: OnePayConfig,
        chain: Interceptor.Chain
    ): Response {
        val original =  chain.request()

        // addHeader appends, so a request that already carries one of these names sends it twice.
        val request: Request = original.newBuilder()
            .addHeader("Accept", "*/*")
            .addHeader("Content-Type", "application/json")
            .addHeader("x-api-key", config.apiKey)
            .addHeader("x-secret-key", config.secretKey)
            .build()
        return chain.proceed(request)
    }
}
