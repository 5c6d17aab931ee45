package com.letv.loginsdk.bean;

/** Server answer with no fields read beyond the base ones. */
public class AgreementBean extends LetvBaseBean {
}
