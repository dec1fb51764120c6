/*
 * Attaches authorization to outgoing requests and, when a response signals a rejected token, gets
 * a new token and replays the request once. intercept sends the authorized request and then
 * branches on the status code. A 200 goes to handleLoginAPI, which starts tokenManager after login
 * or token calls. A 401, a 403, or a 500 from certain paths goes to refreshToken, which calls
 * requestNewToken, stores the new token, updates tokenManager and proceeds with a rebuilt request.
 * All of these steps hold one lock, so requests passing through this interceptor are handled one
 * at a time.
 */
package be.weltedex.utils.interceptor

import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.coreSDK.extensions.toMillisecond
import be.weltedex.data.source.remote.ApiService
import be.weltedex.utils.AppEvent
import be.weltedex.utils.RefreshTokenManager
import com.blankj.utilcode.util.LogUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

@ExperimentalSerializationApi
class AccessInterceptor(
  private val json: Json,
  internal val appEvent: AppEvent,
  internal val tokenManager: RefreshTokenManager,
  internal val sharedPrefersManager: SharedPrefersManager
) : Interceptor {
  /**
   * One lock is shared by all three methods. JVM monitors are reentrant, so the nested
   * synchronized blocks reached from intercept do not deadlock.
   */
  private val sync = Object()
  private val contentType = "application/json".toMediaType()
  /**
   * Attempts left when the refresh endpoint itself returns 500; at zero, or after a successful
   * refresh, it is reset to 3, and at zero a login event is emitted instead of retrying.
   */
  private var reloadCountDown = 3

  /**
   * Its only added interceptor is body logging, so calls made with this client do not come back
   * through this class.
   */
  private val httpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor().apply {
          level = HttpLoggingInterceptor.Level.BODY
        })
        .build()
  }

  /**
   * The base URL is read from sharedPrefersManager on first use only; the lazy value keeps it even
   * if the stored URL later changes.
   */
  private val retrofit by lazy {
    Retrofit.Builder()
        .baseUrl(sharedPrefersManager.getApiBaseUrl())
        .client(httpClient)
        .addConverterFactory(json.asConverterFactory(contentType))
        .build()
  }

  internal val apiService by lazy {
    retrofit.create(ApiService::class.java)
  }


  override fun intercept(chain: Interceptor.Chain): Response {
    return synchronized(sync) {
      var request = chain.request()
      // request keeps the unauthorized original, so refreshToken can rebuild it with the new
      // token.
      var response = chain.proceed(authorizedRequest(request, sharedPrefersManager).build())
      when (response.code) {
        200 -> response = handleLoginAPI(chain, response)
        // Server errors on a few endpoints are treated as an expired token
        500 -> {
          when {
            // Starting at 3, the first three 500s from the refresh path each decrement the count
            // and refresh again. The fourth finds 0, resets the count to 3, emits the login event
            // and returns the 500 unchanged.
            chain.request().url.encodedPath.contains("/api/v1/auth/token/refresh") -> if (reloadCountDown > 0) {
              reloadCountDown -= 1
              response = refreshToken(chain, response, request)
            } else {
              reloadCountDown = 3
              runBlocking {
                // runCatching keeps a failed emit from stopping the response being returned.
                runCatching { appEvent.loginEvent.emit(true) }
              }
            }

            // A 500 on any other path is returned unchanged.
            chain.request().url.encodedPath.contains("/api/v1/categories/products") ||
                chain.request().url.encodedPath.contains("/api/v1/products/validate_coupon") -> {
              response = refreshToken(chain, response, request)
            }
          }
        }

        401, 403 -> response = refreshToken(chain, response, request)
      }

      return@synchronized response
    }
  }


  private fun handleLoginAPI(chain: Interceptor.Chain, response: Response): Response {
    synchronized(sync) {
      when {
        chain.request().url.encodedPath.contains("/api/v1/login") -> {
          tokenManager.start()
        }
        // The refresh path also contains "/api/v1/auth/token/", so the endsWith check sends it to
        // the next branch instead.
        chain.request().url.encodedPath.contains("/api/v1/auth/token/") && !chain.request().url.encodedPath.endsWith(
          "refresh"
        ) -> {
          tokenManager.start()
        }
        // A successful refresh gives the refresh endpoint its attempts back.
        chain.request().url.encodedPath.endsWith("/api/v1/auth/token/refresh") -> reloadCountDown = 3
      }
    }

    return response
  }


  private fun refreshToken(chain: Interceptor.Chain, initialResponse: Response, request: Request): Response {
    synchronized(sync) {
      var response: Response = initialResponse
      var retrying = false
      try {
        // runBlocking holds the calling thread, and the lock, until the token request finishes.
        val authResponse = runBlocking {
          requestNewToken(this@AccessInterceptor, chain, request, initialResponse)
        }
        // With no token in the reply, the original response is returned still open.
        authResponse.data?.token?.let { newToken ->
          LogUtils.e(chain.request().url, "new token received")
          sharedPrefersManager.setAuthorization(newToken) // Update token
          tokenManager.reloadTime = 0
          tokenManager.refreshing = false
          tokenManager.updateLifeTime(authResponse.data?.tokenLifeTime?.toMillisecond())

          val newRequest = authorizedRequest(request, sharedPrefersManager, newToken)
          // The earlier response is closed before the chain is called again, so its connection is
          // released.
          response.close() // Close
          retrying = true
          response = chain.proceed(newRequest.build())  // New Call
        }
      } catch (error: Exception) {
        // A failed retry reaches the caller as its own error, as the original response is closed;
        // after a failed refresh the response handed back is still the original error response.
        if (retrying) throw error
        LogUtils.d("TokenAuth Error:", error)
        // Token state is cleared before signOutIfRefused is handed the original response.
        tokenManager.clear()
        runBlocking {
          signOutIfRefused(this@AccessInterceptor, chain, request, initialResponse)
        }
      }

      return response
    }
  }
}
