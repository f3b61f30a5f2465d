// Stand-in for xUtils3's org.xutils.ex.HttpException: an HTTP status other than 2xx (getCode()).
package org.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {
    private final int code;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "errorCode: " + code + ", msg: " + getMessage();
    }
}
