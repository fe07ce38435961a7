/*
 * On every widget update request the provider only starts MyService with an explicit intent,
 * keeping no state of its own.
 */
package jp.telnelio.main;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

//ウィジェットプロバイダ

public class MyAppwidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		//serviceを起動
		context.startService(new Intent(context, MyService.class));
	}
}
