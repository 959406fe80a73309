/*
 * Restarts AppService when the package-restarted broadcast arrives, after dropping intents with an
 * empty action; AppService.startAppService itself skips the start while a service instance is
 * alive.
 */
package com.zalvilix.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.doctor.service.AppService;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

public class HandlePackageActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (StringUtilBase.stringIsEmpty(action))
			return;
		if (action.equals(Intent.ACTION_PACKAGE_RESTARTED)) {
			LogUtilBase.LogD(null, "HandlePackageActionReceiver ACTION_PACKAGE_RESTARTED");
			AppService.startAppService(context);
		}
	}

}
