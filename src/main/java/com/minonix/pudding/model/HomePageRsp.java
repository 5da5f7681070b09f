/*
 * Response for the home page, whose data is a list of category items; the items have getters only,
 * so this class gives no way to edit them.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * @Description: 首页分类列表应答
 */
public class HomePageRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    private List<HomePageCateItem> data;

    /**
     * Returns the list itself, so changes made through it alter this response.
     */
    public List<HomePageCateItem> getData() {
        return data;
    }

    /**
     * 分类：id、标题、缩略图、资源总数
     */
    public static class HomePageCateItem {

        private int id;
        private String title;
        private String thumb;
        private int total;

        /**
         * A primitive int, so an id missing from the item reads as 0, not null.
         */
        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public int getTotal() {
            return total;
        }
    }
}
