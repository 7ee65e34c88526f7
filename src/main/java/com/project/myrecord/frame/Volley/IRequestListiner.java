/*
 * Callbacks WebHelper uses to hand back request results or errors, labeled by a caller-chosen key.
 */
package com.project.myrecord.frame.Volley;

/**
 *  网络请求接口
 */

public interface IRequestListiner {
    void RequestFailed(String Func, String str);
    void RequestFinish(String Func, String ret);
    void RequestError(String Func, String str); //网络不给力
}
