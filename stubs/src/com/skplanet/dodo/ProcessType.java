// Stand-in for the ONE store IAP SDK's ProcessType.
package com.skplanet.dodo;

public enum ProcessType {
    FOREGROUND_IF_NEEDED
}
