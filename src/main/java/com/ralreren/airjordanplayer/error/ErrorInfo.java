/*
 * Describes one player error as a serializable value: a Domain naming the layer that raised it,
 * the what and extra integer codes, a message and a detail text. The class also defines the
 * integer code constants that callers put into what, and a ProxyServerInterfaceStatus enum whose
 * create method turns a numeric proxy interface status into a named constant. The constructor adds
 * the device IP address, Android release, model and SDK string to a non-null detail, so the detail
 * read back differs from the one passed in. setDetail stores its argument unchanged.
 */
package com.ralreren.airjordanplayer.error;

import android.os.Build;
import android.util.Log;

import com.ralreren.airjordanplayer.utils.NetworkUtil;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    /**
     * General player error codes, kept apart from the negative MediaPlayer runtime codes and the
     * 101–108 status codes below, so one int field can carry any of them.
     */
    public static final int ERR_NO_SOURCE_URL = 1;
    /**
     * Marked deprecated, so any use compiles with a warning; its value 2 must not be reused by
     * another constant.
     */
    @Deprecated
    public static final int ERR_LOAD_FAILED = 2;
    public static final int ERR_STREAM_QUALITYTYPE_NOT_SURRPORT = 3;
    public static final int ERR_ILLEGAL_STATE = 4;
    public static final int ERR_INVALID_URL = 5;
    public static final int ERR_MEDIA_ALREADY_PLAYING = 6;
    public static final int ERR_LOAD_SETDATASOURCE = 7;
    public static final int ERR_LOAD_PREPARE = 8;
    public static final int ERR_STREAM_CANNOT_PLAY = 9;
    public static final int ERR_STATUS = 10;

    public static final int ERR_INTERFACE_CODE_ERROR = 12;//播放器接口错误编码（会有可能是来自网络请求）


    /**
     * 播放器错误 （开始播放播放失败 可能来自于MediaPlayer）
     */
    public static final int ERR_MEDIAPLAYER_RUNTIME = -100;
    /**
     * Derived from the runtime base: -100 - 1 = -101 here and -100 - 2 = -102 for the video stream
     * code, so changing ERR_MEDIAPLAYER_RUNTIME shifts both.
     */
    public static final int ERR_MEDIAPLAYER_SERVER_DIED = ERR_MEDIAPLAYER_RUNTIME - 1;
    public static final int ERR_MEDIAPLAYER_VIDEO_STREAM = ERR_MEDIAPLAYER_RUNTIME - 2;



    //######################################## 使用通过验证身份方式需要获取的code ########################################
    /**
     * 点播需要购买
     */
    public static final int ERR_STATUS_VOD_PAY = 101;

    /**
     * 需要登录
     */
    public static final int ERR_STATUS_NOT_LOGIN = 102;

    /**
     * 参数错误
     */
    public static final int ERR_STATUS_PARAM_INVALID = 104;

    /**
     * 直播需要购买
     */
    public static final int ERR_STATUS_LIVE_PAY = 106;

    /**
     * 版权屏蔽
     */
    public static final int ERR_STATUS_BLOCKED = 107;

    /**
     * 片源链接信息生成错误
     **/
    public static final int ERR_STATUS_LINK_DATA_ERROR = 108;


    /**
     * Set by the constructor and replaceable through the setters; nothing is validated, so domain
     * and the strings may be null.
     */
    private Domain domain;
    /**
     * Primary and secondary integer codes; no range check is made, so any int is kept as given.
     */
    private int what;
    private int extra;
    private String message;
    private String detail;

    /**
     * The four layers an error can come from; nothing prevents a null domain.
     */
    public enum Domain {
        CDE,
        NetInterface,
        CorePlayer,
        MediaPlayer
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the text as given, without the network and device suffix that the constructor
     * appends.
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * 完整错误信息对象
     * @param domain 错误领域
     * @param what 错误码
     * @param extra 错误编码
     * @param message 错误信息
     * @param detail 错误详情
     */
    public ErrorInfo(Domain domain, int what, int extra, String message, String detail) {
        this.domain = domain;
        this.what = what;
        this.extra = extra;
        this.message = message;
        this.detail = detail;
        // Runs after the field assignments because it overwrites detail only when the argument is
        // non-null; a null detail therefore stays null.
        detailAddBasicInfo(detail);
    }


    /**
     * Logs the raw detail at warning level, then, for non-null input, replaces the detail field
     * with the input followed by CRLF-separated ip and systemVersion entries, then a model entry
     * joined to sdk_version by a comma. For input "timeout" the result starts with "timeout", then
     * "\r\n ip=" and the captured address, and so on. Each call queries NetworkUtil, so
     * constructing an ErrorInfo always performs that lookup.
     */
    private void detailAddBasicInfo(String strDeatail) {
        // Logged before the null check, so a null detail still writes a line reading
        // strDeatail:null.
        Log.w("PlayerViewController", "strDeatail:" + strDeatail);
        if (null != strDeatail) {
            StringBuilder stringBuilder = new StringBuilder(strDeatail);
            stringBuilder.append("\r\n ip=").append(NetworkUtil.captureCurrentIPAddress());
            stringBuilder.append("\r\n systemVersion=").append(Build.VERSION.RELEASE);
            stringBuilder.append("\r\n model=" + Build.MODEL);
            // Build.VERSION.SDK supplies the SDK level as a string.
            stringBuilder.append(",sdk_version=").append(Build.VERSION.SDK);
            detail = stringBuilder.toString();
        }


    }

    /**
     * 枚举代理服务器接口错误编码
     */
    public enum ProxyServerInterfaceStatus {
        /**第一类**/
        FREE_SCHEDULING(10000),                 //得到排队调度影响切片状态

        /**第二类**/
        BUSINESS_CLASS_CONTINENTAL_IP_LIMITED(1),            //欧美IP限制
        BUSINESS_CLASS_OVERSEAS_IP_LIMITED(2),               //境外IP限制
        BUSINESS_CLASS_USER_TOKEN_NOT_PROVIDED(3),           //没有提供用户’token’
        BUSINESS_CLASS_VIDEO_NOFOUND(4),                     //该视频没有要求的清晰度
        BUSINESS_CLASS_VOD_COPYRIGHTRE_STRICTIONS(5),        //点播视频版权限制台
        BUSINESS_CLASS_PAID_VIDEO(6),                        //付费视频
        BUSINESS_CLASS_ALBUM_VIDEO(7),                       //专辑视频
        BUSINESS_CLASS_AUTHEN_FAILED(8),                     //sso,etp认证失败
        BUSINESS_CLASS_TOKEN_FAILED(9),                      //token验证失败
        BUSINESS_CLASS_PREVIEWED(10),                        //预览过
        BUSINESS_CLASS_ANOTHER_MACHINE_LOGINED(11),          //您的帐号已在另外一台设备上观看此类视频

        /**第三类**/
        //Media Server calss 1001-1999
        /**
         * 获取媒资信息时访问接口失败(连接超时或者错误，SIP端口不可达)
         */
        MEDIA_SERVER_INFORMATION_ACCESS_FAILURE(1001),
        /**
         * 获取媒资信息时访问接口超时
         */
        MEDIA_SERVER_INFORMATION_ACCESS_TIMEOUT(1002),
        /**
         * 媒资接口数据错误(即为：网络正常，服务器返回值非预期，如果接口返回的结果无法解析成期望格式或者code不是预期值)
         */
        MEDIA_SERVER_INFORMATION_ACCESS_DATAERROR(1003),
        /**
         * 获取媒资信息时的其他错误
         */
        MEDIA_SERVER_INFORMATION_ACCESS_OTHERERROR(1004),

        /**
         * 访问直播接口失败 (连接超时或者错误)
         */
        STREAM_LIVE_INTERFACE_ACCESS_FAILURE(2001),
        /**
         * 访问直播接口超时
         */
        STREAM_LIVE_INTERFACE_ACCESS_TIMEOUT(2002),
        /**
         * 直播接口数据错误
         */
        STREAM_LIVE_INTERFACE_ACCESS_DATAERROR(2003),
        /**
         * 访问直播接口时的其他错误
         */
        STREAM_LIVE_INTERFACE_ACCESS_OTHERERROR(2004),


        //Boss calss 3001-3006

        /**
         * 播放的时候连接BOSS失败(连接超时或者错误)
         */
        BOSS_INTERFACE_ACCESS_FAILURE(3001),

        /**
         * 播放的时候访问BOSS超时
         */
        BOSS_INTERFACE_ACCESS_TIMEOUT(3002),
        /**
         * 播放的时候BOSS数据错误
         */
        BOSS_INTERFACE_ACCESS_DATAERROR(3003),
        /**
         * 播放的时候BOSS的其他错误
         */
        BOSS_INTERFACE_ACCESS_OTHERERROR(3004),
        /**
         * BOSS返回码错误，试看结束(点播返回码)
         */
        BOSS_INTERFACE_VOD_AUTHENTICATION(3005),
        /**
         * BOSS返回码错误，试看结束(直播返回码)
         */
        BOSS_INTERFACE_LIVE_AUTHENTICATION(3006),

        //Others
        OTHERERROR(9999);
        /**
         * Starts at -1, but each constant's constructor overwrites it, so value() returns the
         * number written in that constant's declaration.
         */
        private int value = -1;

        ProxyServerInterfaceStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }


        /**
         * Maps a numeric status to its constant, with one case for each declared constant, so
         * create(c.value()) returns c for every constant here. Any other code, such as 0, 12 or
         * 1005, falls to default and returns null, so callers must check for null. Example:
         * create(3005) returns BOSS_INTERFACE_VOD_AUTHENTICATION. A newly added constant also
         * needs a matching case, or create can never return it.
         */
        public static ProxyServerInterfaceStatus create(int errorCode) {
            ProxyServerInterfaceStatus InterfaceStatus = null;
            switch (errorCode) {
                case 1:
                    InterfaceStatus = BUSINESS_CLASS_CONTINENTAL_IP_LIMITED;
                    break;
                case 2:
                    InterfaceStatus = BUSINESS_CLASS_OVERSEAS_IP_LIMITED;
                    break;
                case 3:
                    InterfaceStatus = BUSINESS_CLASS_USER_TOKEN_NOT_PROVIDED;
                    break;
                case 4:
                    InterfaceStatus = BUSINESS_CLASS_VIDEO_NOFOUND;
                    break;
                case 5:
                    InterfaceStatus = BUSINESS_CLASS_VOD_COPYRIGHTRE_STRICTIONS;
                    break;
                case 6:
                    InterfaceStatus = BUSINESS_CLASS_PAID_VIDEO;
                    break;
                case 7:
                    InterfaceStatus = BUSINESS_CLASS_ALBUM_VIDEO;
                    break;
                case 8:
                    InterfaceStatus = BUSINESS_CLASS_AUTHEN_FAILED;
                    break;
                case 9:
                    InterfaceStatus = BUSINESS_CLASS_TOKEN_FAILED;
                    break;
                case 10:
                    InterfaceStatus = BUSINESS_CLASS_PREVIEWED;
                    break;
                case 11:
                    InterfaceStatus = BUSINESS_CLASS_ANOTHER_MACHINE_LOGINED;
                    break;
                //1xxx
                case 1001:
                    InterfaceStatus = MEDIA_SERVER_INFORMATION_ACCESS_FAILURE;
                    break;
                case 1002:
                    InterfaceStatus = MEDIA_SERVER_INFORMATION_ACCESS_TIMEOUT;
                    break;
                case 1003:
                    InterfaceStatus = MEDIA_SERVER_INFORMATION_ACCESS_DATAERROR;
                    break;
                case 1004:
                    InterfaceStatus = MEDIA_SERVER_INFORMATION_ACCESS_OTHERERROR;
                    break;
                //2xxx
                case 2001:
                    InterfaceStatus = STREAM_LIVE_INTERFACE_ACCESS_FAILURE;
                    break;
                case 2002:
                    InterfaceStatus = STREAM_LIVE_INTERFACE_ACCESS_TIMEOUT;
                    break;
                case 2003:
                    InterfaceStatus = STREAM_LIVE_INTERFACE_ACCESS_DATAERROR;
                    break;
                case 2004:
                    InterfaceStatus = STREAM_LIVE_INTERFACE_ACCESS_OTHERERROR;
                    break;
                //3xxx
                case 3001:
                    InterfaceStatus = BOSS_INTERFACE_ACCESS_FAILURE;
                    break;
                case 3002:
                    InterfaceStatus = BOSS_INTERFACE_ACCESS_TIMEOUT;
                    break;
                case 3003:
                    InterfaceStatus = BOSS_INTERFACE_ACCESS_DATAERROR;
                    break;
                case 3004:
                    InterfaceStatus = BOSS_INTERFACE_ACCESS_OTHERERROR;
                    break;
                case 3005:
                    InterfaceStatus = BOSS_INTERFACE_VOD_AUTHENTICATION;
                    break;
                case 3006:
                    InterfaceStatus = BOSS_INTERFACE_LIVE_AUTHENTICATION;
                    break;
                //9xxx
                case 9999:
                    InterfaceStatus = OTHERERROR;
                    break;
                //10000
                case 10000:
                    InterfaceStatus = FREE_SCHEDULING;
                    break;
                default:
                    break;
            }
            return InterfaceStatus;
        }

    }
}
