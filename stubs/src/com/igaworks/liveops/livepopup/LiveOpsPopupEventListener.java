package com.igaworks.liveops.livepopup;

/**
 * Stand-in for the IGAWorks LiveOps popup event callback (only handed on by the project).
 */
public interface LiveOpsPopupEventListener {
}
