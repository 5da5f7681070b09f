/*
 * One item of an add-to-collection request. It holds the collected item id, the resource id and a
 * source-database tag, which stays null unless the three-argument constructor or setRdb sets it.
 */
package com.minonix.pudding.model.data;

/**
 * @Description: 添加收藏体
 */
public class CollectionResourceReq {

	/**
	 * @Description:收藏资源itemId
	 */
	private int cid;
	/**
	 * @Description:资源id
	 */
	private int rid;
	/**
	 * @Description:资源来源数据库标识
	 */
	private String rdb;

	public CollectionResourceReq() {
	}

	public CollectionResourceReq(int cid, int rid) {
		this.cid = cid;
		this.rid = rid;
	}

	public CollectionResourceReq(int cid, int rid, String rdb) {
		this.cid = cid;
		this.rid = rid;
		this.rdb = rdb;
	}

	/**
	 * The int field is widened to long on return, but the setters take int, so the values never
	 * leave int range.
	 */
	public long getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public long getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getRdb() {
		return rdb;
	}

	public void setRdb(String rdb) {
		this.rdb = rdb;
	}
}
