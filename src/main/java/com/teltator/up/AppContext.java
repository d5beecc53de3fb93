package com.teltator.up;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.teltator.up.api.ApiClient;
import com.teltator.up.info.AppInfo;
import com.teltator.up.info.CateShowInfo;
import com.teltator.up.vo.AppCategory;
import com.teltator.up.vo.AppCore;
import com.teltator.up.vo.GlobalConfigVo;

import org.apache.commons.httpclient.NameValuePair;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AppContext extends Application {

    private static AppContext appContext;
    // The init reply; null until a server has answered.
    private GlobalConfigVo globalConfig;
    // The category data last fetched, keyed by category id.
    private Map<String, CateShowInfo> cateShowInfoMap;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static AppContext getAppContext() {
        return appContext;
    }

    public boolean isInit() {
        return globalConfig != null;
    }

    public void init() {
        globalConfig = ApiClient.init(new NameValuePair[] {
                new NameValuePair("imei", Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID)),
                new NameValuePair("model", Build.MODEL),
                new NameValuePair("os", Build.VERSION.RELEASE) });
    }

    // The device id from the init reply, sent with the later calls.
    public String getApiDeviceId() {
        return globalConfig == null ? null : globalConfig.getDeviceId();
    }

    // The floating ball switch, kept across restarts.
    public boolean isOpen() {
        return getSharedPreferences("AppInfo", MODE_PRIVATE).getBoolean("isOpen", false);
    }

    public void setOpen(boolean open) {
        getSharedPreferences("AppInfo", MODE_PRIVATE).edit().putBoolean("isOpen", open).commit();
    }

    public List<AppInfo> getUnSysApps() {
        PackageManager pm = getPackageManager();
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(new AppInfo(info.packageName, pm.getApplicationLabel(info).toString()));
            }
        }
        return apps;
    }

    public Map<String, CateShowInfo> getAppCateShowInfo() {
        if (cateShowInfoMap == null) {
            return getAppCateShowInfoByApi();
        }
        return cateShowInfoMap;
    }

    /**
     * Sends this device's apps, reads each app's category and every category the server lists,
     * and groups the apps by category. Null when the server does not answer.
     */
    public Map<String, CateShowInfo> getAppCateShowInfoByApi() {
        List<AppInfo> apps = getUnSysApps();
        Map<String, AppInfo> byPackage = new HashMap<String, AppInfo>();
        NameValuePair[] params = new NameValuePair[apps.size() + 1];
        params[0] = new NameValuePair("deviceId", getApiDeviceId());
        for (int i = 0; i < apps.size(); i++) {
            byPackage.put(apps.get(i).getPackageName(), apps.get(i));
            params[i + 1] = new NameValuePair("packageName", apps.get(i).getPackageName());
        }
        List<AppCore> cores = ApiClient.sync_app_contents(params);
        List<AppCategory> categories = ApiClient.getCate(new NameValuePair[] {
                new NameValuePair("deviceId", getApiDeviceId()) });
        if (cores == null || categories == null) {
            return null;
        }
        Map<String, CateShowInfo> map = new HashMap<String, CateShowInfo>();
        for (AppCategory category : categories) {
            map.put(category.getId(), new CateShowInfo(category.getId(), category.getName(),
                    category.getScore()));
        }
        for (AppCore core : cores) {
            CateShowInfo cateShowInfo = map.get(core.getCateId());
            if (cateShowInfo != null && byPackage.containsKey(core.getPackageName())) {
                cateShowInfo.getFollowApps().add(byPackage.get(core.getPackageName()));
            }
        }
        cateShowInfoMap = map;
        saveObject("app_file", new HashSet<AppInfo>(apps));
        return map;
    }

    public Object readObject(String name) {
        try {
            ObjectInputStream in = new ObjectInputStream(openFileInput(name));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void saveObject(String name, Object object) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(name, MODE_PRIVATE));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
