package com.norlavex.socialization.google.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Resolves a failed Games connection: starts the resolution when there is one (true), else shows the error (false).
 */
public class BaseGameUtils {

	/**
	 * requestCode serves both the resolution and the error dialog. fallbackErrorMessage is a
	 * string resource id, shown only when Play services offers no dialog for the error code.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, int fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// The resolution intent is gone: try to connect again.
				client.connect();
				return false;
			}
		}

		Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, result.getErrorCode(), requestCode);
		// getErrorDialog returns null for codes it has no dialog for.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(activity).setMessage(activity.getString(fallbackErrorMessage)).setNeutralButton(android.R.string.ok, null).create();
		}
		dialog.show();
		return false;
	}

}
