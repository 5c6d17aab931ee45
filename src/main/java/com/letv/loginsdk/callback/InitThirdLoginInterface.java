package com.letv.loginsdk.callback;

/**
 * Note the parameter order: redirect_uri comes second and client_secret third, unlike the order
 * listed above.
 */
public interface InitThirdLoginInterface {

	/**
	 * 对第三方登陆后对第三方登陆的一系列处理
	 * 
	 * @param client_id
	 *            申请第三方登陆后获得key
	 * @param client_secret
	 *            申请第三方登陆后获得
	 * @param redirect_uri
	 *            回调地址
	 * @param response_type
	 *            显示登录界面
	 * @param scope
	 *            权限
	 * @param platformName
	 *            平台名称
	 * 
	 */
	void initThirdLogin(String client_id, String redirect_uri,
			String client_secret, String response_type, String scope,
			String platformName);
}
