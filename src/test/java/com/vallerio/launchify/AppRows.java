package com.vallerio.launchify;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.launchify.receiver.NotificationReceiverIntent;
import com.vallerio.widget.WidgetProvider;
import com.vallerio.widget.WidgetService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Usage history rows, started services and the notification's app slots, for the app tests. */
final class AppRows {

    private AppRows() {
    }

    /**
     * A device keeps a copy of the intent a PendingIntent is made from; Robolectric keeps the
     * object itself, which the notification code goes on changing for the next slot.
     */
    @Implements(PendingIntent.class)
    public static class SnapshotPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }

    /** The date key of the day daysAgo days back, as the app stores it. */
    static String day(int daysAgo) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return "" + MyApplication.dateFormat.parse(MyApplication.dateFormat.format(calendar.getTime())).getTime();
    }

    /** Today's AppUsageHistory row for pkg; columns are name/value pairs. */
    static void add(String pkg, int status, Object... columns) throws Exception {
        addOn(0, pkg, status, columns);
    }

    static void addOn(int daysAgo, String pkg, int status, Object... columns) throws Exception {
        ContentValues row = new ContentValues();
        row.put("package_name", pkg);
        row.put("date", day(daysAgo));
        row.put("status", status);
        for (int i = 0; i < columns.length; i += 2) {
            row.put((String) columns[i], (Integer) columns[i + 1]);
        }
        UsageDatabaseHelper helper = new UsageDatabaseHelper(Device.app());
        helper.getWritableDatabase().insert("AppUsageHistory", null, row);
        helper.close();
    }

    /** The statuses of pkg's rows. */
    static List<Integer> statuses(String pkg) {
        UsageDatabaseHelper helper = new UsageDatabaseHelper(Device.app());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT status FROM AppUsageHistory WHERE package_name=?", new String[]{pkg});
        List<Integer> statuses = new ArrayList<>();
        while (cursor.moveToNext()) {
            statuses.add(cursor.getInt(0));
        }
        cursor.close();
        helper.close();
        return statuses;
    }

    /** Runs the CommonIntentService requests the app has started, as the system would. */
    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(Device.app()).getNextStartedService()) != null) {
            if (CommonIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(CommonIntentService.class, intent).create().get().onHandleIntent(intent);
            }
        }
    }

    /** The packages behind the notification's icon slots (request codes from..to-1), in order. */
    static List<String> slots(int from, int to) {
        List<String> packages = new ArrayList<>();
        for (int code = from; code < to; code++) {
            PendingIntent pi = PendingIntent.getBroadcast(Device.app(), code,
                    new Intent(Device.app(), NotificationReceiverIntent.class), PendingIntent.FLAG_NO_CREATE);
            if (pi != null) {
                packages.add(shadowOf(pi).getSavedIntent().getStringExtra("EXTRA_ITEM"));
            }
        }
        return packages;
    }

    /** Binds a home-screen widget and gives it to a host view laid out at 1000x400. */
    static View addWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(Device.app());
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout));
        layOut(widget);
        return widget;
    }

    /**
     * Fills the widget's grid from WidgetService's factory, as the home screen does, taps each
     * cell and gives the packages the taps launch.
     */
    static List<String> widgetApps(View widget) {
        final Context app = Device.app();
        final RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, WidgetService.class));
        factory.onCreate();
        factory.onDataSetChanged();
        GridView grid = widget.findViewById(R.id.gridViewWidget);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews cell = factory.getViewAt(position);
                cell.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return cell.apply(app, parent);
            }
        });
        layOut(widget);
        List<String> launched = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            launched.add(shadowOf(Device.app()).getNextStartedActivity().getPackage());
        }
        return launched;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 400);
    }
}
