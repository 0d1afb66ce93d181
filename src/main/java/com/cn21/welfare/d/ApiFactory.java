/*
 * Builds one Retrofit service over OkHttp for the access endpoints and returns each response as a
 * raw body inside an RxJava2 Observable. ApiClient creates it on the first getInstance call and
 * reads AppConstants' base URL and timeout only then, so both must be set before that call.
 */
package com.cn21.welfare.d;

import com.cn21.welfare.config.AppConstants;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class ApiFactory {

    public interface ApiService {
        @FormUrlEncoded
        @POST("access/login")
        Observable<ResponseBody> login(@FieldMap Map<String, String> params);

        @GET("access/getServerTime")
        Observable<ResponseBody> getServerTime();
    }

    /**
     * Process-wide singleton holding the one Retrofit service on AppConstants.baseUrl.
     */
    public static class ApiClient {
        /**
         * volatile lets the unlocked first check in getInstance see a fully built client, as
         * double-checked locking needs.
         */
        private static volatile ApiClient instance = null;
        private final ApiService service;

        private ApiClient() {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(AppConstants.timeoutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(AppConstants.timeoutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(AppConstants.timeoutMillis, TimeUnit.MILLISECONDS)
                    .build();
            // Retrofit rejects a base URL that doesn't end in '/', so AppConstants.baseUrl must
            // end with one.
            service = new Retrofit.Builder()
                    .baseUrl(AppConstants.baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }

        /**
         * A client is built only on the first call, or the first after instance is reset to null;
         * the second null check under the lock stops two threads from both building one.
         */
        public static ApiClient getInstance() {
            if (instance == null) {
                synchronized (ApiClient.class) {
                    if (instance == null) {
                        instance = new ApiClient();
                    }
                }
            }
            return instance;
        }

        public ApiService getApi() {
            return service;
        }

        /**
         * Returns the same object as getApi.
         */
        public ApiService getService() {
            return service;
        }
    }
}
