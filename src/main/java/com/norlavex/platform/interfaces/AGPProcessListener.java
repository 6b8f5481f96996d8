/*
 * Callbacks for finish, error and cancel, each carrying a result Bundle.
 */
package com.norlavex.platform.interfaces;

import android.os.Bundle;

public interface AGPProcessListener {

    void onFinish(Bundle bundle);

    void onError(Bundle bundle);

    void onCancel(Bundle bundle);

}
