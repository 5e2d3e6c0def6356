package com.cyrotix.bean;

import java.util.List;
import java.util.Map;

/**
 * Public fields with no accessors. The long times default to 0, and the other fields default to
 * null or false.
 */
public class NotificationBean {
    public String id;
    public String content;
    public String status;
    public SnapshotBean image;
    public long createTime;
    public long readTime;
    public long expiredTime;
    public String logicPage;
    public String logicPageId;
    public boolean useHtml;
    public Map<String, String> parameters;

    public static class Notices extends BasicMessage {
        public List<NotificationBean> notices;
    }
}
