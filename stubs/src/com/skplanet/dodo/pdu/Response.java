// Stand-in for the ONE store IAP SDK's Response.
package com.skplanet.dodo.pdu;

public class Response {
    public final Result result = new Result();

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
    }
}
