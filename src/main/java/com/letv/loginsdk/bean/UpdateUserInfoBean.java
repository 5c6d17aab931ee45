package com.letv.loginsdk.bean;

/** Server answer with no fields read beyond the base ones. */
public class UpdateUserInfoBean extends LetvBaseBean {
}
