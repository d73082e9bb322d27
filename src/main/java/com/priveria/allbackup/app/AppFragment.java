/*
 * Shows the installed apps as a selectable list, backs up the checked ones, and keeps the list in
 * step with package installs and removals. The rows live in the static appList, which this
 * fragment, its adapter, the load task, the package receiver and the tab titles in AppsMain all
 * share. installedCount and the archivedPackages map, keyed by package name plus version code, are
 * shared the same way. onCreateView starts the app load and registers the receiver, and onResume
 * starts an archive load while the map is empty. Selection changes by tap, by the select image or
 * from the menu, and each path ends by redrawing the list and recounting the backup button.
 */
package com.priveria.allbackup.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.priveria.allbackup.DebugLog;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;
import com.priveria.allbackup.restore.ads.NativeAdCache;
import com.priveria.allbackup.restore.ads.NativeAdDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AppFragment extends ImageLoaderFragment implements
	    SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener,
	    AdapterView.OnItemClickListener {
	  
	  /**
	   * Static, so a recreated fragment starts from the rows already loaded, and the package
	   * receiver edits this same list in place.
	   */
	  public static List<InstalledPackageInfo> appList = new ArrayList<InstalledPackageInfo>();
	  /**
	   * Row count shown in the installed tab title; the receiver resets it to appList.size() after
	   * each package change.
	   */
	  public static int installedCount = 0;
	  /**
	   * Keyed by package name directly followed by version code, as looked up in
	   * selectNotArchived; onResume treats an empty map as not loaded yet.
	   */
	  public static HashMap<String,BackupPackageInfo> archivedPackages = new HashMap<String,BackupPackageInfo>();

	  /** Selects the apps that have no archive of their version. */
	  static void selectNotArchived() {
	    // Rows whose key is absent from archivedPackages become selected and rows found there are
	    // cleared. With an empty map every row is selected.
	    for (int i = 0; i < appList.size(); i++) {
	      // Example: package a.b at version 3 is looked up under the key "a.b3".
	      BackupPackageInfo archive = archivedPackages.get(appList.get(i).packageName + appList.get(i).versionCode);
	      if (archive == null) {
	        appList.get(i).selected = true;
	      } else {
	        appList.get(i).selected = false;
	      }
	    }
	  }

	  /** Cycles the selection between some, all and none and updates the select image. */
	  static void cycleSelectState(AppFragment fragment) {
	    // States are 0 none, 1 unarchived only and 2 all; 0 goes to 1, 1 to 2 and 2 back to 0. Any
	    // other value changes no selection but still redraws and recounts.
	    if (fragment.selectState == 0) {
	      fragment.selectState = 1;
	      selectNotArchived();
	      fragment.selectImage.setImageResource(R.drawable.select_some);
	    } else if (fragment.selectState == 1) {
	      fragment.selectState = 2;
	      setAllSelected(true);
	      fragment.selectImage.setImageResource(R.drawable.select_all);
	    } else if (fragment.selectState == 2) {
	      setAllSelected(false);
	      fragment.selectState = 0;
	      fragment.selectImage.setImageResource(R.drawable.select_no);
	    }
	    // Runs after whichever branch was taken, so the checkboxes and the button count always
	    // match appList.
	    fragment.adapter.notifyDataSetChanged();
	    fragment.updateBackupButton();
	  }

	  private static void setAllSelected(boolean selected) {
	    if (selected) {
	      for (int i = 0; i < appList.size(); i++) {
	        appList.get(i).selected = true;
	      }
	    } else {
	      for (int i = 0; i < appList.size(); i++) {
	        appList.get(i).selected = false;
	      }
	    }
	  }

	  Context context;
	  ListView listView;
	  ImageView selectImage;
	  AppListAdapter adapter;
	  private Button backupButton;
	  ProgressDialog progressDialog;
	  int progressTotal = 100;
	  int progressDone = 0;
	  boolean isAlive = false;

	  int selectState = 0;

	  /**
	   * Counts the selected rows. With 3 selected, the button is enabled and shows the backup
	   * label followed by "(3)"; with none, it is disabled and shows the bare label.
	   */
	  final void updateBackupButton() {
	    int n = 0;
	    for (int i = 0; i < appList.size(); i++) {
	      if (appList.get(i).selected) {
	        n++;
	      }
	    }
	    if (n > 0) {
	      backupButton.setEnabled(true);
	      backupButton.setText(getString(R.string.backup) + "(" + n + ")");
	    } else {
	      backupButton.setEnabled(false);
	      backupButton.setText(R.string.backup);
	    }
	  }

	  /**
	   * Builds a new list of the selected rows in list order, so later adds or removals in appList
	   * don't alter what a started backup was given.
	   */
	  private static List<InstalledPackageInfo> getSelectedApps() {
	    List<InstalledPackageInfo> selected = new ArrayList<InstalledPackageInfo>();
	    for (int i = 0; i < appList.size(); i++) {
	      if (appList.get(i).selected) {
	        selected.add(appList.get(i));
	      }
	    }
	    return selected;
	  }

	  private final View.OnCreateContextMenuListener contextMenuListener = new InstalledAppContextMenuListener(this);

	  public final View onCreateView(LayoutInflater inflater,
	      ViewGroup container, Bundle savedInstanceState) {
	    final View view = inflater.inflate(R.layout.app_main, container, false);

	    listView = (ListView) view.findViewById(R.id.installed_apps_listview);
	    
	    // The adapter wraps the shared static appList itself, so edits made to that list show
	    // after notifyDataSetChanged.
	    adapter = new AppListAdapter(this, getActivity(), appList);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(this);
	    // A transparent cache colour hint, so scrolling doesn't paint a solid colour behind the
	    // rows.
	    listView.setCacheColorHint(0);
	    listView.setOnCreateContextMenuListener(contextMenuListener);
	    backupButton = (Button) view.findViewById(R.id.backupBtn);
	    backupButton.setOnClickListener(this);
	    selectImage = (ImageView) view.findViewById(R.id.selectCheckBox);
	    selectImage.setOnClickListener(new AppSelectClickListener(this));
	    // The load starts each time the view is built, not only on the first creation.
	    new LoadAppsTask(this).executeTask(new Void[0]);
	    packageReceiver = new PackageChangeReceiver(this);
	    IntentFilter filters = new IntentFilter();
	    filters.addAction(Intent.ACTION_PACKAGE_REMOVED);
	    filters.addAction(Intent.ACTION_PACKAGE_REPLACED);
	    filters.addAction(Intent.ACTION_PACKAGE_ADDED);
	    // Package broadcasts carry a package: data URI, so without this scheme the filter would
	    // match none of them.
	    filters.addDataScheme("package");
	    // Registered here and unregistered in onDestroyView, so each view has one receiver.
	    getActivity().registerReceiver(packageReceiver, filters);
	    return view;
	  }

	  @Override
	  public void onResume() {
	    super.onResume();

	    updateBackupButton();
	    // An empty map counts as not loaded, so each resume starts another loader thread until the
	    // map holds entries.
	    if (archivedPackages.size() == 0) {
	    	ArchiveLoaderThread loaderThread = new ArchiveLoaderThread(this);
	    	loaderThread.start();
	    }
	  }
	  @Override
	  public void onStart() {
	    super.onStart();

	  }

	  @Override
	  public void onClick(View v) {
	    int id = v.getId();
	    switch (id) {
	    case R.id.backupBtn:
	      // An ad load into the shared cache starts at the same moment as the backup of the
	      // current selection.
	      NativeAdCache.getInstance(this.getContext()).loadAd();
	      new BackupTask(this, getSelectedApps()).executeTask(new Void[0]);
	      break;
	    }
	  }

	  String queryText;
	  private SearchView searchView;

	  @Override
	  public boolean onQueryTextChange(String query) {
	    // Only the text is stored and the list redrawn; returning false leaves the SearchView's
	    // own handling, such as suggestions, in place.
	    queryText = query;
	    adapter.notifyDataSetChanged();
	    return false;
	  }

	  @Override
	  public boolean onQueryTextSubmit(String query) {
	    return false;
	  }

	  @Override
	  public boolean onClose() {
	    return false;
	  }

	  /**
	   * Built with the fragment and given this fragment, so backup progress messages can reach its
	   * fields.
	   */
	  Handler handler = new BackupProgressHandler(this);

	  @Override
	  public final Drawable loadDrawable(String data) {
	    try {
	      PackageInfo appInfo = packageManager.getPackageInfo(data, 0);
	      Drawable drawable = appInfo.applicationInfo.loadIcon(packageManager);
	      if (drawable instanceof BitmapDrawable) {
	        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
	        // Size is row bytes times height, compared with 96*96*16 = 147456. A 256x256 ARGB_8888
	        // icon uses 1024*256 = 262144 bytes and is scaled to 192x192, while a 192x192 one uses
	        // exactly 147456 and is kept.
	        if (bitmap.getRowBytes() * bitmap.getHeight() > 147456) { // 96X96x16
	          // Filtering off, so the scale picks nearest pixels.
	          Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 192, 192, false);
	          DebugLog.logError("loadBitmap", "need scale "+bitmap.getWidth()+"x"+bitmap.getHeight()+" c="+bitmap.getByteCount() + " data="+data);
	          drawable = new BitmapDrawable(getResources(), scaled);
	        }
	      }
	      // Adaptive and vector icons are returned as they are.
	      return drawable;
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	    }
	    // Packages that are no longer installed give null.
	    return null;
	  }

	  @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Application context, so the stored reference doesn't hold the activity. onAttach runs
	    // before onCreateView, so sortSettings is ready for the sort menu and the receiver.
	    context = activity.getApplicationContext();
	    sortSettings = AppPreferences.getInstance(context);
	  }

	  protected final void showAdDialog(String typeOfInstall,
			  					  DialogResultCallback logic) {
	    NativeAdDialog adDialog = new NativeAdDialog(getActivity(), typeOfInstall, null, logic, null);
	    NativeAdCache.getInstance(context);
	 // Show the ad-dialog.
	    adDialog.show();
	  }


	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	    // isAlive is true only from onCreate until this point.
	    isAlive = false;
	    adapter = null;
	  }

	  @Override
	  public void onDestroyView() {
	    super.onDestroyView();
	    // Unregistering before onDestroy clears the adapter keeps the receiver from reaching a null
	    // adapter.
	    getActivity().unregisterReceiver(packageReceiver);

	  }

	  @Override
	  public void onDetach() {
	    super.onDetach();
	  }

	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	  }

	  @Override
	  public boolean onContextItemSelected(MenuItem item) {
	    // The menu info gives the long-pressed row's position, and the item id picks the action.
	    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
	        .getMenuInfo();
	    int menuItemIndex = item.getItemId();
	    InstalledPackageInfo app = (InstalledPackageInfo) listView
	        .getItemAtPosition(menuInfo.position);

	    // Ids 1 to 5 mean: back up this app, launch it, uninstall it, open its settings details,
	    // or share its store link.
	    switch (menuItemIndex) {
	    case 1: {
	      // This local list hides the static appList, so only the pressed app goes to the backup.
	      List<InstalledPackageInfo> appList = new ArrayList<InstalledPackageInfo>();
	      appList.add(app);
	      new BackupTask(this, appList).executeTask(new Void[0]);
	    }
	      break;
	    case 2: {
	      // Null for packages with no launcher activity, in which case nothing happens.
	      Intent intent = packageManager.getLaunchIntentForPackage(app.packageName);
	      if (intent != null) {
	        startActivity(intent);
	      }
	    }
	      break;
	    case 3: {
	      Uri packageURI = Uri.parse("package:" + app.packageName);
	      // ACTION_DELETE with a package: URI asks the system to uninstall that package after the
	      // user confirms.
	      Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	      startActivity(uninstallIntent);
	    }
	      break;
	    case 4: { // Open the application details settings.
	      try {
	        Intent intent = new Intent();
	        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        intent.setData(Uri.parse("package:" + app.packageName));
	        startActivity(intent);
	      } catch (Exception e) {
	        e.printStackTrace();
	        // Fallback when the details action can't be started: the settings activity is
	        // addressed by class name, and the package extra key depends on the SDK level.
	        try {
	          String clsName = "com.android.settings" + ".InstalledAppDetails";
	          Intent intent = new Intent();
	          intent.setComponent(new ComponentName("com.android.settings", clsName));
	          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
	            intent.putExtra("com.android.settings.ApplicationPkgName", app.packageName);
	          } else {
	            intent.putExtra("pkg", app.packageName);
	          }
	          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	          startActivity(intent);
	        } catch (Exception e2) {
	          e2.printStackTrace();
	        }
	      }
	    }
	      break;
	    case 5: // Share link.
	      String packageName = app.packageName;
	      Intent shareIntent = new Intent(Intent.ACTION_SEND);
	      shareIntent.setType("text/plain");
	      shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString( R.string.market_url,packageName));
	      startActivity(Intent.createChooser(shareIntent, getResources().getString(
	          R.string.text_recommend_title_tip)));
	      break;
	    }

	    // Returns true for every id, including ids no case handles.
	    return true;
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
	    // called.
	    setHasOptionsMenu(true);
	    isAlive = true;
	  }

	  @Override
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // The fragment inflates nothing itself; it finds the search item in the menu AppsMain
	    // inflated, and the null check covers a menu without that item.
	    searchView = (SearchView) MenuItemCompat.getActionView(menu
	        .findItem(R.id.menu_search));
	    if (searchView != null) {
	      searchView.setOnQueryTextListener(this);
	      searchView.setOnCloseListener(this);
	    }
	    
	  }

	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position,
	      long id) {
	    InstalledPackageInfo packageInfo = (InstalledPackageInfo) parent
	        .getItemAtPosition(position);
	    // A tap flips just this row and leaves selectState where it was.
	    packageInfo.selected = !packageInfo.selected;
	    adapter.notifyDataSetChanged();
	    updateBackupButton();
	  }

	  private PackageChangeReceiver packageReceiver;
	  AppPreferences sortSettings;

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    super.onOptionsItemSelected(item);
	    switch (item.getItemId()) {
	    case R.id.menu_sort:
	      // The stored sort type is shown checked, and AppSortClickListener handles the user's
	      // pick.
	      new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_sort)
	          .setSingleChoiceItems(R.array.sort_list, sortSettings.getAppSortType(),
	        		  new AppSortClickListener(this))
	          .show();
	      break;
	    // Id 2 runs the same selection as the 'some' step of the select image, without advancing
	    // selectState.
	    case 2: {
	      AppFragment.selectNotArchived();
	      adapter.notifyDataSetChanged();
	      updateBackupButton();
	      break;
	    }
	    }
	    return true;
	  }

	  @Override
	  public void onPause() {
	    super.onPause();
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	  }
	

	  /**
	   * Keeps appList in step with package broadcasts while the fragment's view is registered.
	   */
	  public static class PackageChangeReceiver extends BroadcastReceiver {
	      final AppFragment fragment;
	      public PackageChangeReceiver(AppFragment fragment) {
	        super();
	        this.fragment = fragment;
	      }
	      @Override
	      public void onReceive(Context context, Intent intent) {
	        // A data URI of package:a.b yields a.b.
	        String pkg = intent.getData().getSchemeSpecificPart();
	        if (!TextUtils.isEmpty(pkg)) {
	          // An app update arrives as removed, then added, then replaced, so the old row is
	          // dropped and a fresh one appended. The replaced broadcast matches neither branch
	          // and only redraws.
	          if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
	            // 获取新添加应用的应用名称，图标等信息
	            InstalledPackageInfo appInfo = PackageUtils.loadInstalledApp(context,pkg);
	            if (appInfo != null) {
	              // The row is appended and then the whole list is resorted by the saved sort
	              // type, so the new row takes its sorted place.
	              AppFragment.appList.add(appInfo);
	              PackageUtils.sortInstalled(AppFragment.appList,
	              		fragment.sortSettings.getAppSortType());
	            }
	          } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())  && AppFragment.appList != null) {
	              // Only the first row with this package name is removed.
	              for(int i = 0;i < AppFragment.appList.size(); ++i){
	                if (pkg.equals(AppFragment.appList.get(i).packageName)) {
	                  AppFragment.appList.remove(i);
	                  break;
	                }
	              }
	          }
	          fragment.adapter.notifyDataSetChanged();
	          // The count and tab titles are refreshed after every non-empty package name,
	          // whatever the action.
	          AppFragment.installedCount = AppFragment.appList.size();
	          // Skipped while the host is finishing; the cast expects the host to be AppsMain.
	          if (!fragment.getActivity().isFinishing()) {
	  			((AppsMain) fragment.getActivity()).updateTabTitles();
	          }
	        }
	      }
	    }
	}
