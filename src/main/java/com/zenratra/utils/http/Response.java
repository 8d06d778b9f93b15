package com.zenratra.utils.http;

/**
 * responseCode is the HTTP status, -1 when no answer came. errorCode and errorMsg are set when the
 * status is not 200: the status and its message, or -1 and the I/O error.
 */
public class Response {
    public byte[] responseContent = new byte[0];
    public int responseCode;
    public int errorCode;
    public String errorMsg;
}
