/*
 * Holds one course as the page sends it to operation, every field as a string.
 */
package com.obroria.dzb.weex.mydownload;

/**
 * descp：页面传来的下载数据
 */

public class DownLoadWxModel {
    public String courseId;
    public String state;
    public String progress;
    public String courseName;
    public String courseUrl;
    public String courseSize;
    public String courseImage;
}
