/*
 * Retrofit service whose methods each take the full request address through @Url and return an
 * RxJava Observable of the raw ResponseBody, leaving parsing to the caller. GET calls carry
 * optional query parameters, the POST sends a body the caller has already built, four multipart
 * overloads upload one part or a list, and the download is marked @Streaming so Retrofit does not
 * read the whole body into memory first.
 */
package com.ralrebex.game.network;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * @ClassName NetworkService
 * @Description 网络请求服务
 */
public interface NetworkService {

    // 网络请求，不带参数
    @GET
    Observable<ResponseBody> get(@Url String url);

    // 网络请求，带参数
    @GET
    Observable<ResponseBody> getWithMap(@Url String url, @QueryMap HashMap<String, String> map);

    // post请求
    @POST
    Observable<ResponseBody> postWithMap(@Url String url, @Body RequestBody requestBody);

    /**
     * The caller builds each MultipartBody.Part, including its form name, file name and media
     * type.
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Part List<MultipartBody.Part> files);

    @Multipart
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Part MultipartBody.Part file);

    /**
     * The parameter map goes into the URL query string, not into the multipart body.
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @QueryMap Map<String, String> parameterMap, @Part List<MultipartBody.Part> files);

    @Multipart
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @QueryMap Map<String, String> parameterMap, @Part MultipartBody.Part file);

    /**
     * GET 请求，文件下载
     *
     * @param url 完整地址
     * @return
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
