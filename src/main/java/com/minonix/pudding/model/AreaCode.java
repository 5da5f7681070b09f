/*
 * Read-only row of a calling-code list: no method sets show, code or name, and the letter
 * constructor fills only letter, leaving the other three null.
 */
package com.minonix.pudding.model;

/**
 * @Description: 国家/地区区号，如 show "+86"、code "86"、name "中国"；由字母构造的是分组标题行
 */
public class AreaCode {

    private String show;
    private String code;
    private String name;
    private String letter;

    public AreaCode() {
    }

    public AreaCode(String letter) {
        this.letter = letter;
    }

    public String getShow() {
        return show;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLetter() {
        return letter;
    }
}
