/*
 * Adds the current main-control id, read from AccountUtil after the base constructor has filled
 * the token, user id and app fields.
 */
package com.minonix.pudding.model.data;

import com.minonix.pudding.util.AccountUtil;

/**
 * @Description: 请求json内容
 */
public class JuanReqData extends JuanReqBaseData {

	private static final long serialVersionUID = 1L;

	private String mainctl;

	public JuanReqData() {
		setMainctl(AccountUtil.getCurrentMasterId());
	}

	public String getMainctl() {
		return mainctl;
	}

	public void setMainctl(String mainctl) {
		this.mainctl = mainctl;
	}

}
