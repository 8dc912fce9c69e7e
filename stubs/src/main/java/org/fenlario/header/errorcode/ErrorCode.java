// Platform stand-in: an error's code and details, as API replies show them.
package org.fenlario.header.errorcode;

public class ErrorCode {
    private final String code;
    private final String details;

    public ErrorCode(String code, String details) {
        this.code = code;
        this.details = details;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ": " + details;
    }
}
