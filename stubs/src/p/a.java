package p;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's internal attribution-result callback, which the SDK's own
 * AppsFlyerLib$1 implements: data received, or the failure.
 */
public interface a {

    void ˎ(Map<String, String> data);

    void ˋ(String error);
}
