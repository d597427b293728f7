/*
 * Declares the payment gateway's Retrofit endpoints as suspend calls that return raw Responses.
 * Creating an order posts its map as a JSON body, while processing a payment and fetching
 * transaction details send their maps as query parameters.
 */
package onepay.network

import com.velsatec.onepay.models.CreateOrderResponseModel
import com.velsatec.onepay.models.ProcessPaymentResponse
import com.velsatec.onepay.models.TransactionDetailsResponseModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface PaymentApi {
    @POST("/api/payment/create")
    suspend fun createOrder(@Body map: HashMap<String, Any?>): Response<CreateOrderResponseModel>

    @GET("/api/payment/process")
    suspend fun processPayment(@QueryMap map: HashMap<String, Any?>): Response<ProcessPaymentResponse>

    @GET("/api/payment/details")
    suspend fun getTransactionDetails(@QueryMap map: HashMap<String, Any?>?): Response<TransactionDetailsResponseModel>

}
