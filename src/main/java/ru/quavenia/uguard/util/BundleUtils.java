/*
 * Reads the row id a Bundle holds under the BaseColumns id key; a missing key gives 0.
 */
package ru.quavenia.uguard.util;

import android.os.Bundle;
import android.provider.BaseColumns;

public final class BundleUtils {

	public static long getRowId(Bundle data) {
		return data.getLong(BaseColumns._ID);
	}

}
