package com.jalrotro.kommander.http;

import com.jalrotro.kommander.model.UpdateCheckModel;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Observable<ResponseBody> get(@Url String url);

    /**
     *检查是否有更新 包含更新信息
     */
    @GET("http://203.0.113.10/upgrade-check?appid=YOUR_APP_ID&ver=2.1.2")
    Observable<UpdateCheckModel> checkUpdate();
}
