/*
 * Separate header for main-control commands; it does not extend JuanReqBaseData. It takes the user
 * id from the login data itself and leaves mainctl for the caller to set.
 */
package com.minonix.pudding.model.data;

import com.minonix.pudding.util.AccountUtil;

import java.io.Serializable;

/**
 * @Description:主控命令请求头
 */
public class JuanReqMasterCmdData implements Serializable {

	private static final long serialVersionUID = -1L;

	public JuanReqMasterCmdData() {
		// Any exception while reading login data is printed and swallowed, so token and myid stay
		// null, just as when no login data exists.
		try {
			LoginData ld = AccountUtil.getLoginData();
			if (null != ld) {
				setToken(ld.getToken());
				setMyid(ld.getUserId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String token;
	private String myid;
	private String mainctl;

	public String getMainctl() {
		return mainctl;
	}

	public void setMainctl(String mainctl) {
		this.mainctl = mainctl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMyid() {
		return myid;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

}
