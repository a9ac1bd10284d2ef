package com.vallerio.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget host a new WidgetListFactory, built on the application context, for each
 * adapter binding.
 */
public class WidgetService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return(new WidgetListFactory(getApplicationContext(), intent));
	}
}
