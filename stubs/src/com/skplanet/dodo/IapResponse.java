// Stand-in for the ONE store IAP SDK's response: its JSON content.
package com.skplanet.dodo;

public class IapResponse {
    private final String content;

    IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.length();
    }

    public String getContentToString() {
        return content;
    }
}
