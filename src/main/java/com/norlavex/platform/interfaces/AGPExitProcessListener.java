/*
 * A single callback that carries the boolean outcome of an exit.
 */
package com.norlavex.platform.interfaces;

public interface AGPExitProcessListener {

    void onExitProcess(boolean exit);

}
