// Stand-in for xUtils3's org.xutils.http.RequestParams: URL, headers and form/multipart body parameters.
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final String uri;
    private boolean multipart;
    private final List<String[]> headers = new ArrayList<>();
    private final List<Object[]> body = new ArrayList<>(); // {name, String or File}

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        body.add(new Object[]{name, file});
        multipart = true;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public boolean isMultipart() {
        return multipart;
    }

    // Accepted; the stand-in keeps no cookies and caches nothing.
    public void setUseCookie(boolean useCookie) {
    }

    public void setCacheSize(long cacheSize) {
    }

    public void setCacheMaxAge(long cacheMaxAge) {
    }

    /**
     * These return {name, value} arrays, unlike xUtils3, whose getHeaders and getBodyParams return
     * its own Header and KeyValue objects.
     */
    public List<String[]> getHeaders() {
        return headers;
    }

    public List<Object[]> getBodyParams() {
        return body;
    }
}
