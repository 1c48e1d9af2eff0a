// Stand-in for the co.smartwatchface watch-face library's ChooseAppActivity: lists the device's
// launchable apps; the one picked is stored in the default-settings store as the app the watch
// face opens on tap.
package co.smartwatchface.library.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.smartwatchface.library.model.SmartWatchWearApplication;
import co.smartwatchface.library.model.datastores.DefaultSettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseAppActivity extends Activity {

    private List<ResolveInfo> mApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager packageManager = getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mApps = new ArrayList<>(packageManager.queryIntentActivities(launcherIntent, 0));
        Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(packageManager));

        List<String> labels = new ArrayList<>();
        for (ResolveInfo app : mApps) {
            labels.add(app.loadLabel(packageManager).toString());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo app = mApps.get(position);
                DefaultSettingsStore store =
                        SmartWatchWearApplication.getInstance().getDefaultSettingsStore();
                store.setSelectedApp(app.activityInfo.packageName, app.activityInfo.name);
                store.commit(null);
                finish();
            }
        });
        setContentView(listView);
    }
}
