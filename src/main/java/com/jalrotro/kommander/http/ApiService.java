/*
 * Retrofit interface for plain HTTP calls: it fetches any absolute URL as a raw response body and
 * fetches update-check information.
 */
package com.jalrotro.kommander.http;

import com.jalrotro.kommander.AppConst;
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
    @GET(AppConst.UPDATE_CHECK_URL)
    Observable<UpdateCheckModel> checkUpdate();
}
