/*
 * A single click callback that takes no arguments.
 */
package com.norlavex.platform.interfaces;

public interface AGPFloateMenuIconClickListener {

    void onClick();

}
