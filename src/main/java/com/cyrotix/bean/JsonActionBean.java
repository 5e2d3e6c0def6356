/*
 * Holds a target page name, an HTML flag and string parameters; the nested JsonAction wraps one
 * under allbuyaction. Without setters, only reflection can fill these fields from outside the
 * class.
 */
package com.cyrotix.bean;

import java.util.Map;

public class JsonActionBean {
    private String logicPage;
    private boolean useHtml;
    private Map<String, String> parameters;

    public String getLogicPage() {
        return logicPage;
    }

    public boolean isUseHtml() {
        return useHtml;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public static class JsonAction {
        private JsonActionBean allbuyaction;

        public JsonActionBean getAllbuyaction() {
            return allbuyaction;
        }
    }
}
