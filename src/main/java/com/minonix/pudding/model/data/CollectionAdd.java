/*
 * Add-to-collection request: it extends JuanReqData, so construction already fills the token, user
 * id and main-control id, and it carries a list of CollectionResourceReq items.
 */
package com.minonix.pudding.model.data;

import java.util.ArrayList;

/**
 * @Description: 添加收藏请求对象
 */
public class CollectionAdd extends JuanReqData {

	private ArrayList<CollectionResourceReq> ids;

	public CollectionAdd() {
	}
	
	public CollectionAdd(ArrayList<CollectionResourceReq> ids) {
		this.ids = ids;
	}

	public ArrayList<CollectionResourceReq> getIds() {
		return ids;
	}

	public void setIds(ArrayList<CollectionResourceReq> ids) {
		this.ids = ids;
	}

}
