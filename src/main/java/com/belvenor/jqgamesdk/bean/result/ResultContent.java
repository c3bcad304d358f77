/*
 * Generic envelope for a server answer. The head tells whether the call worked and carries the
 * message, and the body holds the typed payload for that request. There are no setters, so values
 * only come in when an answer is parsed.
 */
package com.belvenor.jqgamesdk.bean.result;

/**
 * Every server answer: a head with the response code and message, and a body of type T.
 */
public class ResultContent<T> {

    private Head head;
    private T body;

    public Head getHead() {
        return head;
    }

    public T getBody() {
        return body;
    }

    public static class Head {
        /**
         * "00000" is success; any other code comes with a message to show.
         */
        private String responseCode;
        private String responseMsg;

        public String getResponseCode() {
            return responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }
    }
}
