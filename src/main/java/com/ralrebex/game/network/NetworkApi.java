package com.ralrebex.game.network;

import com.ralrebex.game.model.BaseModel;
import com.ralrebex.game.network.test.DownloadResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName NetworkApi
 * @Description 请求数据的接口
 */
public interface NetworkApi {

    /**
     * 请求数据
     *
     * @param url
     * @param listener
     * @param <T>
     */
    <T extends BaseModel> void fetchData(String url, NetworkListener<T> listener);

    /**
     * 带参数请求数据
     *
     * @param url
     * @param map
     * @param listener
     * @param <T>
     */
    <T extends BaseModel> void fetchData(String url, HashMap<String, String> map, NetworkListener<T> listener);

    /**
     * 上传文件
     *
     * @param url
     * @param params
     * @param files
     * @param listener
     */
    void uploadFile(String url, Map<String, String> params, List<File> files, NetworkListener<Boolean> listener);

    /**
     * 上传文件
     *
     * @param url
     * @param params
     * @param file
     * @param listener
     */
    void uploadFile(String url, Map<String, String> params, File file, NetworkListener<Boolean> listener);

    /**
     * 上传数据
     *
     * @param url
     * @param params
     * @param listener
     */
    void uploadInfo(String url, HashMap<String, String> params, NetworkListener<Boolean> listener);

    /**
     * 下载文件
     *
     * @param url              下载地址
     * @param saveFileFullPath 保存文件的全路径
     */
    void downloadFile(String url, String saveFileFullPath, NetworkListener<DownloadResult> listener);
}
