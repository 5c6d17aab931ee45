/*
 * Builds small JSON monitoring counters and posts them on a background AsyncTask. Both onAppReport
 * overloads pack the key, version prefix and count into a string array for APPReportAsyncTask. The
 * task reads the CDE service version from the global helper, assembles the payload by string
 * concatenation and posts it as the isBinaryData form field. The target URL comes from the
 * player.monitor.url system property, with a built-in default.
 */
package com.ralreren.airjordanplayer.statistic;

import android.os.AsyncTask;

import com.ralreren.airjordanplayer.VideoPlayerInfrastructureContext;
import com.ralreren.airjordanplayer.utils.LogOut;

import java.util.HashMap;

public class novaStatService {
    private static String TAG = "novaStatService";
    private static novaStatService instance = null;
    /**
     * Created on first use, without locking.
     */
    public static novaStatService instance() {
        if (instance == null) {
            instance = new novaStatService();
        }
        return instance;
    }


    /*
     * @brief 上传APP监控系统统计数据，计数为1
     * @param key 上传数据的key，其中"."替换为"_"，多个key用"::"分隔
     * @param servicversion 上报字段c的前缀，后接CDE服务版本号
     * */
    public static void onAppReport( String key, String servicversion ){
        // Passes an empty count, which the task reports as 1 for every key.
        new APPReportAsyncTask().execute(new String[]{ key, servicversion, "" });
    }
    
     /*
     * @brief 上传APP监控系统统计数据
     * @param key 上传数据的key，其中"."替换为"_"，多个key用"::"分隔
     * @param serviceVersion 上报字段c的前缀，后接CDE服务版本号
     * @param count 上报的计数，为空时按1上报
     * */
    public static void onAppReport( String key, String serviceVersion, String count ){
        new APPReportAsyncTask().execute(new String[]{ key, serviceVersion, count });
    }
    
    public static class APPReportAsyncTask extends AsyncTask<String, Void, Integer> {
        String jsonString;
        @Override
        protected Integer doInBackground( String... params ) {
            String key = params[0];
            String servicversion = params[1];
            String count = params[2];
            // The "c" field joins the caller's prefix and this service version with "_".
            String serviceVersion = VideoPlayerInfrastructureContext.getGlobalCdeHelper().getServiceVersion();
            String jsonString;

            // Example: key "a.b::c", prefix "P" and count "" produce
            // {"c":"P_<version>","code":"000","i":{"a_b":1,"c":1}}. A count of "5" puts 5 in place
            // of each 1. The last key gets no trailing comma.
            if ( key.contains("::") ) {
                jsonString = "{\"c\":\""+servicversion +"_"+serviceVersion+"\",\"code\":\"000\",\"i\":{";
                // a::b::c --> add json_info of
                // { "a" : xxx, "b" : xxx, "c" : xxx}
                String[] keys = key.split("::");

                for ( int i = 0; i < keys.length; i++ ) {
                    if( i<keys.length-1 ){
                        if( count.length() != 0 )
                            jsonString = jsonString + "\""+ keys[i].replaceAll("\\.", "_") +"\":"+ count +",";
                        else
                            jsonString = jsonString + "\""+ keys[i].replaceAll("\\.", "_") +"\":1,";
                    }
                    else{
                        if( count.length() != 0 )
                            jsonString = jsonString + "\""+ keys[i].replaceAll("\\.", "_") +"\":"+ count;
                        else
                            jsonString = jsonString + "\""+ keys[i].replaceAll("\\.", "_") +"\":1";
                    }
                }
                jsonString = jsonString + "}}";
            } else {
                // Single-key form: dots in the key also become underscores, and an empty count is
                // sent as 1.
                if( count.length() != 0 )
                    jsonString = "{\"c\":\""+servicversion +"_"+serviceVersion+"\",\"code\":\"000\",\"i\":{\""+ key.replaceAll("\\.", "_") +"\":"+ count +"}}";
                else
                    jsonString = "{\"c\":\""+servicversion +"_"+serviceVersion+"\",\"code\":\"000\",\"i\":{\""+ key.replaceAll("\\.", "_") +"\":1}}";
            }

            HashMap <String, String> params_ = new HashMap <String, String>();

            params_.put("isBinaryData", jsonString);
            LogOut.i("VideoPlayer", "postString is " + jsonString);
            // The response is ignored, and the task always returns null.
            HttpUtil.postRequest(System.getProperty("player.monitor.url", "http://monitor.example:6001/FlashP2PMonitorNew/RealTimeReport"), params_);
            
            return null;
        }
    }
}
