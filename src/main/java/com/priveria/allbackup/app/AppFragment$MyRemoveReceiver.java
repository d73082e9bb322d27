package com.priveria.allbackup.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Keeps the static app list in step with package install, replace and removal broadcasts.
 */
public class AppFragment$MyRemoveReceiver extends BroadcastReceiver {
    final AppFragment fragment;
    public AppFragment$MyRemoveReceiver(AppFragment fragment) {
      super();
      this.fragment = fragment;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
      // For package broadcasts the scheme-specific part of the data URI is the package name.
      String pkg = intent.getData().getSchemeSpecificPart();
      if (!TextUtils.isEmpty(pkg)) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
          // 获取新添加应用的应用名称，图标等信息
          InstalledPackageInfo appInfo = PackageUtils.loadInstalledApp(context,pkg);
          if (appInfo != null) {
            // The new app is appended and the list is re-sorted by the current sort type, so the
            // order matches a fresh load.
            AppFragment.appList.add(appInfo);
            PackageUtils.sortInstalled(AppFragment.appList,
            		fragment.sortSettings.getAppSortType());
          }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())  && AppFragment.appList != null) {
            for(int i = 0;i < AppFragment.appList.size(); ++i){
              if (pkg.equals(AppFragment.appList.get(i).packageName)) {
                // Only the first row with this name is removed. Replaced packages leave the list
                // unchanged but still refresh the count and titles.
                AppFragment.appList.remove(i);
                break;
              }
            }
        }
        fragment.adapter.notifyDataSetChanged();
        AppFragment.installedCount = AppFragment.appList.size();
        // Tab titles update only while the host activity, which must be an AppsMain, is not
        // finishing.
        if (!fragment.getActivity().isFinishing()) {
			((AppsMain) fragment.getActivity()).updateTabTitles();
        }
      }
    }
  }
