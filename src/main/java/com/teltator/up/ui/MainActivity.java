/*
 * Home screen activity that shows app categories, each with a score row and up to five app icons,
 * and lets the user open a category, launch an app, or switch the floating ball on and off. On
 * each resume, loadCateShowInfo loads category data on a worker thread and posts it to mHandler.
 * On the UI thread, mHandler copies the data into map and calls setCateView for every configured
 * slot. checkForUpdate then runs on another worker thread and posts fresh data if the installed
 * app set has changed since it was last saved. onCreate also shows a one-time splash, starts two
 * services and makes a downward fling close the screen.
 */
package com.teltator.up.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dingge.dingge.R;
import com.teltator.up.AppConfig;
import com.teltator.up.AppContext;
import com.teltator.up.info.AppInfo;
import com.teltator.up.info.CateShowInfo;
import com.teltator.up.listener.ImageTouchListener;
import com.teltator.up.service.FloatWindowService;
import com.teltator.up.service.TimeRecService;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class MainActivity extends ActionBarActivity {
    // Inflates a fresh activity_main_item view for each category slot in setCateView.
    private LayoutInflater mInflater;
    // Created in onCreate on the main thread, so handleMessage runs on the UI thread even though
    // both senders post from worker threads; onResume, which starts loading, always follows
    // onCreate, so it is set before use.
    private Handler mHandler;
    // Latest category data keyed by category id; it is replaced as a whole on each successful
    // message and is also read by the tools menu item.
    private HashMap<String, CateShowInfo> map = new HashMap<String, CateShowInfo>();
    private PackageManager pm;
    private GestureDetector mGestureDetector;
    // Local copy of the floating-ball switch, read from AppContext once in onCreate and flipped by
    // the switch menu item.
    private boolean open;
    // Start time used to log how long it took until data was shown.
    private long cur;
    private AppContext appContext;
    // Kept as a field so onDestroy can unregister the same instance that onCreate registered.
    HomeKeyEventBroadCastReceiver receiver;

    // Reloads on every return to the foreground, so the grid picks up app changes made while the
    // screen was hidden.
    protected void onResume() {
        super.onResume();
        loadCateShowInfo();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the load time printed by the handler covers the whole
        // startup.
        cur = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // First-start check on a worker thread: the flag defaults to true when absent from the
        // AppInfo preferences, and it is set to false only after the splash has been started, so
        // the splash shows once until that file is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = MainActivity.this
                        .getSharedPreferences("AppInfo", MODE_PRIVATE);
                boolean isFirstStart = sharedPreferences.getBoolean(
                        "isFirstStart", true);
                if (isFirstStart) {
                    Intent intent = new Intent(getBaseContext(),
                            SplashActivity.class);
                    MainActivity.this.startActivity(intent);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFirstStart", false);
                    editor.commit();
                }
            }
        }).start();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        receiver = new HomeKeyEventBroadCastReceiver();
        registerReceiver(receiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        getSupportActionBar().setDisplayShowHomeEnabled(false);// 左上角的图标删掉
        appContext = AppContext.getAppContext();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pm = getPackageManager();
        // what > 0 means msg.obj is a non-empty Map of category data, which both loadCateShowInfo
        // and checkForUpdate send with what 1; the cast is unchecked.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // 获取到数据
                if (msg.what > 0) {
                    // Cleared before putAll so that categories missing from the new data do not
                    // linger from an earlier load.
                    map.clear();
                    map.putAll((Map<String, CateShowInfo>) msg.obj);

                    // Slot i pairs cateLayoutIds[i], cateIds[i] and bkgs[i], so cateIds and bkgs
                    // must be at least as long as cateLayoutIds; a slot whose id is absent from
                    // the data keeps its previous view.
                    for (int i = 0; i < AppConfig.cateLayoutIds.length; i++) {
                        if (map.get(AppConfig.cateIds[i]) != null) {
                            map.get(AppConfig.cateIds[i]).setBkg_source(
                                    AppConfig.bkgs[i]);
                            setCateView(map.get(AppConfig.cateIds[i]), i);
                        }
                    }
                    // 加载首页的工具类别图标
                    if (map.get("10000005") != null) {
                        // This category has no layout slot of its own; it only gets background
                        // bkgs[5], which it carries when the tools menu item opens it.
                        map.get("10000005").setBkg_source(AppConfig.bkgs[5]);
                    }

                    System.out.println("数据加载 : "
                            + (System.currentTimeMillis() - cur) + "ms");
                } else { // 无数据的处理
                    // Reached when loadCateShowInfo found null or empty data and sent what -1;
                    // checkForUpdate never sends this case.
                    Toast.makeText(MainActivity.this, "获取数据失败,请检查网络连接",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        // A fling closes the screen only when it travels more than 200 px downward in raw screen
        // Y. For example, from 300 to 550 is 250, so the screen closes; an upward fling gives a
        // negative difference and falls through to the default handling.
        mGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {
                        boolean isFlinged = false;

                        System.out.println(e2.getRawY() + 32 + e1.getRawY());

                        if (e2.getRawY() - e1.getRawY() > 200) {
                            isFlinged = true;
                            overridePendingTransition(R.anim.slide_up_in,
                                    R.anim.slide_up_out);
                            MainActivity.this.finish();
                        } else {
                            isFlinged = super.onFling(e1, e2, velocityX,
                                    velocityY);
                        }
                        return isFlinged;
                    };
                });

        // Read once here; after this the value changes only through the switch menu item.
        open = appContext.isOpen();

        // 启动计时服务和桌面小球服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both services are started on every onCreate; open is only printed here and does
                // not decide whether they start.
                Intent i = new Intent(getBaseContext(), TimeRecService.class);
                getBaseContext().startService(i);
                System.out.println("" + open);
                Intent intent = new Intent(MainActivity.this,
                        FloatWindowService.class);
                startService(intent);
                System.out.println("启动 deskball  service");
            }
        }).start();
    }

    // Feeds touches outside the category layouts to the detector as well, so a fling anywhere on
    // the screen counts; the detector's result is ignored.
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    // Builds a new item view for slot index and replaces the layout's contents with it. A click on
    // the layout opens CateActivity with the category as a serializable extra and cateNames[index]
    // as its title.
    protected void setCateView(final CateShowInfo cateShowInfo, final int index) {
        LinearLayout layout = (LinearLayout) findViewById(AppConfig.cateLayoutIds[index]);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cate_show_info", cateShowInfo);
                intent.putExtra("CATE_NAME", AppConfig.cateNames[index]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Returns false, so the detector sees every touch while the layout's click listener still
        // fires.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // 设置 显示的内容
        View view = mInflater.inflate(R.layout.activity_main_item, null);

        TextView textView = (TextView) view.findViewById(R.id.cate_text);
        textView.setText(cateShowInfo.getCateName());

        // 设置 级别 标识
        ImageView grade1 = (ImageView) view.findViewById(R.id.cate_grade1);
        ImageView grade2 = (ImageView) view.findViewById(R.id.cate_grade2);
        ImageView grade3 = (ImageView) view.findViewById(R.id.cate_grade3);
        ImageView grade4 = (ImageView) view.findViewById(R.id.cate_grade4);
        ImageView grade5 = (ImageView) view.findViewById(R.id.cate_grade5);
        // Mark k (1 to 5) shows grade_0k when score is at least k, else grade_none. For example, a
        // score of 3 lights marks 1 to 3 and blanks marks 4 and 5; a score of 0 or less blanks all
        // five, and any score above 5 lights all five.
        int score = cateShowInfo.getScore();
        if (score > 0) {
            grade1.setBackgroundResource(R.drawable.grade_01);
        } else {
            grade1.setBackgroundResource(R.drawable.grade_none);
        }
        if (score > 1) {
            grade2.setBackgroundResource(R.drawable.grade_02);
        } else {
            grade2.setBackgroundResource(R.drawable.grade_none);
        }
        if (score > 2) {
            grade3.setBackgroundResource(R.drawable.grade_03);
        } else {
            grade3.setBackgroundResource(R.drawable.grade_none);
        }
        if (score > 3) {
            grade4.setBackgroundResource(R.drawable.grade_04);
        } else {
            grade4.setBackgroundResource(R.drawable.grade_none);
        }
        if (score > 4) {
            grade5.setBackgroundResource(R.drawable.grade_05);
        } else {
            grade5.setBackgroundResource(R.drawable.grade_none);
        }

        // 设置 图标
        final List<AppInfo> list = cateShowInfo.getFollowApps();

        // Only the first app gets a click that launches it; apps two to five show icons only, and
        // any apps after the fifth are ignored. With a null or empty list, the icon views keep
        // their layout defaults.
        if (list != null && list.size() > 0) {
            ImageView cate_img = (ImageView) view.findViewById(R.id.cate_img);
            // One try covers all five icons, so a package missing from PackageManager stops the
            // remaining icons from being set, but the item view is still added below.
            try {
                cate_img.setImageDrawable(pm.getApplicationIcon(list.get(0)
                        .getPackageName()));
                cate_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The launch intent is looked up at click time, so it reflects the package
                        // as it is installed at that moment.
                        Intent LaunchIntent = getBaseContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage(
                                        list.get(0).getPackageName());
                        startActivity(LaunchIntent);
                    }
                });
                cate_img.setOnTouchListener(new ImageTouchListener());
                // 设置另外的 图标
                if (list.size() > 1) {
                    ImageView cate_img1 = (ImageView) view
                            .findViewById(R.id.cate_img1);
                    cate_img1.setImageDrawable(pm.getApplicationIcon(list.get(
                            1).getPackageName()));
                }
                if (list.size() > 2) {
                    ImageView cate_img2 = (ImageView) view
                            .findViewById(R.id.cate_img2);
                    cate_img2.setImageDrawable(pm.getApplicationIcon(list.get(
                            2).getPackageName()));
                }
                if (list.size() > 3) {
                    ImageView cate_img3 = (ImageView) view
                            .findViewById(R.id.cate_img3);
                    cate_img3.setImageDrawable(pm.getApplicationIcon(list.get(
                            3).getPackageName()));
                }
                if (list.size() > 4) {
                    ImageView cate_img4 = (ImageView) view
                            .findViewById(R.id.cate_img4);
                    cate_img4.setImageDrawable(pm.getApplicationIcon(list.get(
                            4).getPackageName()));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Removing the old content first keeps repeated loads, from onResume and the update check,
        // from stacking item views in one slot.
        layout.removeAllViews();
        layout.addView(view);

    }

    // Pairs with MobclickAgent.onResume in onResume so the analytics library can measure the time
    // spent on this page.
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * 加载数据
     */
    private void loadCateShowInfo() {
        // 开启线程 获取数据
        new Thread() {
            public void run() {
                // Initialisation runs on this worker thread and at most once while isInit stays
                // true; appContext is replaced with the Application instance before init is
                // called.
                if (!appContext.isInit()) {
                    appContext = (AppContext) getApplication();
                    appContext.init();
                } else {
                    System.out.println("start main activity , all ready init");
                }

                // what 1 carries the data and -1 reports that it is null or empty; handleMessage
                // acts on the sign.
                Message msg = new Message();
                Map<String, CateShowInfo> datas = appContext
                        .getAppCateShowInfo();
                if (datas != null && datas.size() > 0) {
                    msg.what = 1;
                    msg.obj = datas;
                } else {
                    msg.what = -1;
                }
                // The initial data is posted before the update check starts, so cached data shows
                // first and is replaced only if the set of apps has changed.
                mHandler.sendMessage(msg);

                // 一个子线程 检查应用变更 , 如果有 变更的话 , 通知界面更新
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkForUpdate();
                    }
                }).start();
            }
        }.start();
    }

    /**
     * 比较当前与上次保存的app列表, 有变化时重新获取数据并通知界面更新
     */
    protected void checkForUpdate() {
        // Two sets are equal when their union is the same size as both of them, and this relies on
        // AppInfo's equals and hashCode. For example, now {A,B} and last {A,C} give a union of 3,
        // which is not 2, so the data is refetched; {A,B} against {A,B} gives 2, 2 and 2, so
        // nothing happens.
        Set<AppInfo> nowSet = new HashSet<AppInfo>();
        nowSet.addAll(appContext.getUnSysApps());

        // With no saved set (null), the method does nothing.
        Set<AppInfo> lastSet = (Set<AppInfo>) appContext.readObject("app_file");

        if (lastSet != null) {
            Set<AppInfo> allSet = new HashSet<AppInfo>();
            allSet.addAll(nowSet);
            allSet.addAll(lastSet);
            if (allSet.size() != nowSet.size() || allSet.size() != lastSet.size()) {

                Message msg = new Message();
                // Runs on the calling worker thread; only a non-empty result is posted, so a null
                // or empty reply leaves the current grid as it is.
                Map<String, CateShowInfo> datas = appContext.getAppCateShowInfoByApi();
                if (datas != null && datas.size() > 0) {
                    msg = mHandler.obtainMessage(1, datas);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    // Runs each time the menu is shown; clearing first keeps the inflated items from doubling.
    // Item 0 is the switch. The open check comes last, so when AppContext reports open, the open
    // icon wins even if the denied check set the closed icon; otherwise the icon comes from the
    // menu resource.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.main, menu);
        // Starts a getprop process on every menu preparation; an empty result matches neither "V5"
        // nor "V6", so the denied check is skipped.
        String miuiVersion = getSystemProperty();
        if((miuiVersion.equals("V6") ||miuiVersion.equals("V5"))&& isMiuiFloatWindowOpDenied(getBaseContext())){
            menu.getItem(0).setIcon(R.drawable.switchclose);
        }
        // 控制开关显示
        if (appContext.isOpen()) {
            menu.getItem(0).setIcon(R.drawable.switchopen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the category stored under "10000005" with the last entry of cateNames as its
        // title; if that category has not been loaded, the item does nothing.
        if (id == R.id.aciton_tools) {
            if (map.get("10000005") != null) {
                Intent intent = new Intent(getBaseContext(), CateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cate_show_info", map.get("10000005"));
                intent.putExtras(bundle);
                intent.putExtra("CATE_NAME",
                        AppConfig.cateNames[AppConfig.cateNames.length - 1]);
                startActivity(intent);
            }
        } else if (id == R.id.aciton_switch) {
            String miuiVersion = getSystemProperty();
            // On V5 or V6 when the op is denied, the switch is not toggled; a hint is shown and
            // the item is left closed.
            if((miuiVersion.equals("V6") ||miuiVersion.equals("V5"))&& isMiuiFloatWindowOpDenied(getBaseContext())){
                Toast.makeText(appContext,
                        "请您在'设置'-'其他应用管理'-'顶格'-'权限管理'中打开悬浮窗权限",
                        Toast.LENGTH_LONG).show();
                item.setIcon(R.drawable.switchclose);
                return false;
            }
            // Toggles the local flag and stores it in AppContext, then sets the icon and toast
            // from the new value; the services started in onCreate are not restarted here.
            boolean nowOpen = !open;
            this.open = nowOpen;
            AppContext.getAppContext().setOpen(nowOpen);
            System.out.println("mainActivity:" + nowOpen);
            if (!nowOpen) {
                item.setIcon(R.drawable.switchclose);
                Toast.makeText(appContext, "您已关闭桌面浮层小球快捷功能",
                        Toast.LENGTH_SHORT).show();
            } else {
                item.setIcon(R.drawable.switchopen);
                Toast.makeText(appContext, "您已开启桌面浮层小球快捷功能",
                        Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // On API 19 and above, asks checkOp for op 24 and treats any mode above 0 as denied; because
    // checkOp returns -1 when the reflective call fails, a failure counts as not denied.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isMiuiFloatWindowOpDenied(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Integer status= checkOp(context, 24);
            System.out.println(status);
            return status > 0;
        } else {
            if((context.getApplicationInfo().flags & (1<< 27)) == 1){
                     return true;
            }else{
                 return false;
            }
        }
    }
    // Returns the first line printed by getprop, and "" if the command cannot run or prints
    // nothing.
    public static String getSystemProperty() {
        BufferedReader reader = null;
        String line = "";
        try {
            // Runs the getprop shell command for one named property; callers compare the result
            // with "V5" and "V6", so only the first line of output matters.
            Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = reader.readLine();
        } catch (IOException ex) {
            System.out.println(ex);
            return "";
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return line == null ? "" : line;
    }
    // On API 19 and above, looks up the declared checkOp(int, int, String) on the app-ops service
    // object and calls it with op, the calling uid and the package name. Outside an incoming
    // binder call, getCallingUid returns this app's own uid. Any reflection failure, and any API
    // level below 19, gives -1.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Integer checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsClass = appOps.getClass();
            try {
                Class[] parameterTypes = new Class[3];
                parameterTypes[0] = Integer.TYPE;
                parameterTypes[1] = Integer.TYPE;
                parameterTypes[2] = String.class;
                Method method = appOpsClass.getDeclaredMethod("checkOp", parameterTypes);
                Object[] args = new Object[3];
                args[0] = Integer.valueOf(op);
                args[1] = Integer.valueOf(Binder.getCallingUid());
                args[2] = context.getPackageName();
                return (Integer) method.invoke(appOps, args);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Below API 19 cannot invoke!");
        }
        return -1;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    // Unregisters the receiver registered in onCreate; skipping this would leak the receiver along
    // with this activity.
    protected void onDestroy() {
        super.onDestroy();
        //取消监听
        unregisterReceiver(receiver);
    }

    /**
     * 监听Home键
     * */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
            /**
             * Extra key under which a close-system-dialogs broadcast carries the reason for
             * closing.
             */
            static final String SYSTEM_REASON = "reason";
            static final String SYSTEM_HOME_KEY = "homekey";
            static final String SYSTEM_RECENT_APPS = "recentapps";
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only logs when the reason is "recentapps"; every other reason, including
                // "homekey", does nothing.
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    // Home键按下时不做处理, 只记录长按Home键
                    if (reason != null && !reason.equals(SYSTEM_HOME_KEY)
                            && reason.equals(SYSTEM_RECENT_APPS)) {
                        Log.e("jason","长按home键");
                    }
                }
            }
    }
}
