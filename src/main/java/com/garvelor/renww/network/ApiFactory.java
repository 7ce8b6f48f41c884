/*
 * Declares the one GET endpoint, personateapp, which returns the settings list. It also builds a
 * Retrofit client for it with Gson parsing and RxJava 2 Observables.
 */
package com.garvelor.renww.network;

import com.garvelor.renww.config.AppConfig;
import com.garvelor.renww.entity.ProDataBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class ApiFactory {

    public interface OtherApi {
        @GET("personateapp")
        Observable<List<ProDataBean>> personateapp();
    }

    /**
     * Builds a new client on every call and reads BASE_URL at that moment, so a URL set beforehand
     * takes effect. Retrofit requires this base URL to end with '/'.
     */
    public static OtherApi getOtherApi() {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(OtherApi.class);
    }
}
