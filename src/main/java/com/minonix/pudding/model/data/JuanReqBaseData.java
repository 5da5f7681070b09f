/*
 * Common request header. Construction fills the app info, the current user id, a fixed app id and,
 * when login data exists, the session token. Each object therefore holds the account state from
 * the moment it was built.
 */
package com.minonix.pudding.model.data;

import com.minonix.pudding.util.AccountUtil;

import java.io.Serializable;

/**
 * @Description: 请求json内容 
 */
public class JuanReqBaseData implements Serializable{

	private static final long serialVersionUID = 1L;
	private ReqApp app;
	private String token;
	private String myid;
	private String appid;

	/**
	 * With no login data the token stays null. Subclass constructors run after this one, so they
	 * can rely on these fields being set.
	 */
	public JuanReqBaseData() {
		this.setApp(new ReqApp());
		setMyid(AccountUtil.getUserId());
		setAppId("xiaocan");
		LoginData ld = AccountUtil.getLoginData();
		if (null != ld) {
			this.setToken(ld.getToken());
		}
	}

	public String getAppid() {
		return appid;
	}

	public void setAppId(String appid) {
		this.appid = appid;
	}

	public ReqApp getApp() {
		return app;
	}

	public void setApp(ReqApp app) {
		this.app = app;
	}

	public String getMyid() {
		return myid;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
