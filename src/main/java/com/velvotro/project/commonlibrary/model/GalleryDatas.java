/*
 * Gallery listing: a status flag, a base URL, a thumbnail string and a list of categories. Each
 * category holds images with a lock value, a url and a thumbnail. Fields are private and exposed
 * through getters only. Images build full URLs by joining strings with a header the caller
 * supplies.
 */
package com.velvotro.project.commonlibrary.model;

import com.velvotro.project.commonlibrary.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryDatas {
    private boolean status = false;
    private String baseUrl = "";
    private String thumbnail = "";

    public boolean getStatus() {
        return status;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<category> getInfo() {
        return info;
    }

    private List<category> info = new ArrayList<>();

    /**
     * Inner and not static, so each category is tied to an enclosing GalleryDatas and each image
     * to a category.
     */
    public class category {
        private String cat = "";
        private List<image> list = new ArrayList<>();

        public String getCat() {
            return cat;
        }

        public List<image> getList() {
            return list;
        }

        public class image {
            private int islock = 0;
            private String url = "";
            private String thumbnail = "";

            public int getIsLock() {
                return islock;
            }

            public String getUrl() {
                return url;
            }

            /**
             * No separator is added: header "h/" and url "a.jpg" give "h/a.jpg".
             */
            public String getOriginalUrl(String headerUrl) {
                return headerUrl + url;
            }

            public String getThumbnailUrl(String headerUrl,String wallpaperSuffix) {
                // A missing (null) or empty thumbnail falls back to the url plus wallpaperSuffix.
                if (!TextUtils.isEmpty(thumbnail)) {
                    return headerUrl + thumbnail;
                }

                // For example, an empty thumbnail with url "a.jpg" and suffix "_s" gives the
                // header followed by "a.jpg_s".
                return headerUrl + url + wallpaperSuffix;
            }
        }
    }
}
