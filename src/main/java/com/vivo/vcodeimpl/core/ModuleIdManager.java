/*
 * Keeps a process-wide static registry of module ids and module info: the module the app declares
 * for itself, the installed modules read from the device or a stored cache, three server-synced id
 * lists (F, N and K kinds), a module-to-group map, and compat and uninstall id lists read from
 * assets. `init` loads the self module first, because the installed list, the synced lists and any
 * server request depend on it. Unknown ids are resolved lazily by `getOrLoadModuleInfo`, which
 * takes them out of the installed or synced lists and hands them to `EventDispatcher`, or triggers
 * a throttled request whose result is stored through `ModuleSpManager`. Package broadcasts keep
 * the installed list and its stored JSON in step. Each shared list is locked on itself, while
 * `moduleIds` and `moduleInfoMap` lookups go through `lock`.
 */
package com.vivo.vcodeimpl.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.bean.CompatModulesId;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.cache.ModuleSpManager;
import com.vivo.vcodeimpl.constant.Defaults;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.HttpCallback;
import com.vivo.vcodeimpl.log.Logger;
import com.vivo.vcodeimpl.task.request.ModuleRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理moduleId及模块信息
 */
public class ModuleIdManager {
    public final static String TAG = RuleUtil.genTag("ModuleIdManager");

    /**
     * Monitor for `moduleIds` and for the lookup-then-load sequence in `getOrLoadModuleInfo`; the
     * other lists are locked on their own instances instead.
     */
    public final static Object lock = new Object();
    /**
     * Installed modules waiting to be initialised; `loadModuleInfo` removes an entry when it hands
     * it to `EventDispatcher`, so a module goes through that path once.
     */
    public final static List<ModuleInfo> cachedModules = new ArrayList<>();//应用内已安装的moduleList，请从内存读取，不要修改
    /**
     * Server-synced ids of the F kind, filled from the store or from `requestModule` and drained
     * by `loadModuleInfo`; every access that changes it synchronizes on the list itself, as do the
     * N and K lists below.
     */
    public final static List<String> fwModuleIds = new ArrayList<>();
    public final static List<String> ntModuleIds = new ArrayList<>();
    public final static List<String> knModuleIds = new ArrayList<>();
    public final static Map<String, String> groupMap = new ConcurrentHashMap<>();//key：moduleId，value：分组
    /** 卸载的蛋Id */
    public final static List<String> uninstallModuleIds = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Registered modules keyed by id, filled by `addModule`; `onPackageAction` drops an entry when
     * its package is removed.
     */
    public static Map<String, ModuleInfo> moduleInfoMap = new ConcurrentHashMap<>();
    /**
     * Registered ids in insertion order without duplicates; the first one is the fallback answer
     * of `getCurrentModuleId`.
     */
    public static List<String> moduleIds = new ArrayList<>(1);
    public static List<String> initModuleIds = new ArrayList<>(3);
    /**
     * Count of failed module requests, passed to `ConfigManager.getIntervalMillis` to pick the
     * retry gap in `shouldRequestModule`.
     */
    public static int failCount = 0;
    public static ModuleInfo selfModuleInfo;
    /**
     * Time of the last request that `shouldRequestModule` allowed; it is compared against the
     * retry gap.
     */
    public static long lastCheckTime = 0L;
    public static CompatModulesId compatModules;
    /**
     * Cached time of the last successful sync; 0 means not yet read from the store, so
     * `getSyncTime` reads it lazily.
     */
    public static long lastSyncTime = 0;

    /**
     * `loadModules` sets `selfModuleInfo` before anything reads it; the two asset loads return
     * early outside the main process.
     */
    public static void init() {
        loadModules();
        loadCompatModules();
        loadUninstallModules();
        LogUtil.d(TAG, "ModuleIdManager init");
    }

    /**
     * The copy is taken under `lock`, so callers iterate a snapshot while `addModule` or a package
     * removal changes the live list.
     */
    public static List<String> getModuleIds() {
        synchronized (lock) {
            return Collections.unmodifiableList(new ArrayList<>(moduleIds));
        }
    }

    public static void refreshSyncTime(Context context) {
        saveSyncTime(context);
    }

    public static String getSelfModuleId() {
        if (selfModuleInfo == null) {
            return null;
        }
        return selfModuleInfo.getModuleId();
    }

    /**
     * `selfModuleInfo` is also added to `moduleIds` by `loadSelfModuleId`, so the list fallback
     * only matters when no self module was found; null when both are empty.
     */
    public static String getCurrentModuleId() {
        //先检查自身配置的模块，然后检查手动添加的
        if (selfModuleInfo != null) {
            return selfModuleInfo.getModuleId();
        }
        synchronized (lock) {
            if (moduleIds.size() > 0) {
                return moduleIds.get(0);
            }
        }
        return null;
    }
    /**
     * Main process only, otherwise null. Lookup order: installed modules, then the synced id
     * lists, then a possible server request. A match found in the first two places is removed
     * there and initialised at once; an id found in neither gives null.
     */
    public static ModuleInfo loadModuleInfo(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        if (!SystemUtil.isAIEMainProcess(context)) {
            return null;
        }
        LogUtil.i(TAG, "aie may init module , maybe manually add moduleInfo " + moduleId);
        ModuleInfo moduleInfo = null;
        // A match is removed while iterating under the list monitor, so the same installed entry
        // cannot be handed out twice.
        if (cachedModules != null && cachedModules.size() > 0) {
            synchronized (cachedModules) {
                for (Iterator<ModuleInfo> it = cachedModules.iterator(); it.hasNext(); ) {
                    ModuleInfo itemModule = it.next();
                    if (itemModule == null) {
                        continue;
                    }
                    if (moduleId.equals(itemModule.getModuleId())) {
                        it.remove();
                        moduleInfo = itemModule;
                        //移除后直接初始化该蛋
                        EventDispatcher.getInstance().initModule(moduleInfo);
                        return moduleInfo;
                    }
                }
            }
        }
        //需要检查是否已经有同步过moduleLists，没有的话同步moduleIds
        if (isModuleListEmpty()) {
            if (shouldRequestModule(context, moduleId)) {
                requestModule();
            }
            //根据id的类型初始化默认蛋
            int type = getModuleType(moduleId);
            switch (type) {
                case 3:
                    moduleInfo = ModuleUtil.getFWInitModuleInfo();
                    break;
                case 2:
                    moduleInfo = ModuleUtil.getNTInitModuleInfo();
                    break;
                case 1:
                    moduleInfo = ModuleUtil.getKNInitModuleInfo();
                    break;
            }
            if(moduleInfo != null){
                LogUtil.d(TAG,moduleInfo.getModuleId()+" is not null , init db");
                EventDispatcher.getInstance().initDb(moduleId);
            }
        } else {
            //在服务端下发的id列表中查找该蛋，找到则立即初始化，否则请求更新
            if(removeSynced(ModuleIdManager.fwModuleIds, moduleId)){
                moduleInfo = ModuleUtil.getFWInitModuleInfo();
            }else if(removeSynced(ntModuleIds, moduleId)){
                moduleInfo = ModuleUtil.getNTInitModuleInfo();
            }else if(removeSynced(knModuleIds, moduleId)){
                moduleInfo = ModuleUtil.getKNInitModuleInfo();
            }

            if(moduleInfo != null){
                // The kind's default info is given the requested id before it is initialised.
                moduleInfo.setModuleId(moduleId);
                EventDispatcher.getInstance().initModule(moduleInfo);
            }else{
                // The id is in none of the synced lists, so it may be a newly assigned one; a
                // fresh request can bring it into a list for a later call.
                if (shouldRequestModule(context, moduleId)) {
                    requestModule();
                }
            }
        }
        return moduleInfo;
    }

    /**
     * True only if the list held the id; one occurrence is removed under the list's own monitor.
     */
    private static boolean removeSynced(List<String> list, String moduleId) {
        synchronized (list) {
            return list.remove(moduleId);
        }
    }

    /**
     * Serialises the whole group map to a JSON object and stores it; any failure is only logged.
     */
    public static void saveGroupMap() {
        try {
            JSONObject json = new JSONObject(groupMap);
            ModuleSpManager.getInstance().saveModuleGroup(TrackerConfigImpl.getInstance().getContext(), json.toString());
        } catch (Exception ex) {
            LogUtil.e(TAG, "group error", ex);
        }
    }

    /**
     * Every call registers a new receiver on the given context; `loadModuleList` calls it on both
     * its cache path and its fresh-load path.
     */
    public static void registerPackageReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);//安装动作
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);//更新动作
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);//删除动作
        filter.addDataScheme("package");//要添加这个过滤器，不然不会收到广播
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // The data string has the form `package:<name>`; `onPackageAction` strips the
                // scheme.
                String packageName = intent.getDataString();
                String action = intent.getAction();
                onPackageAction(packageName, action);
            }
        }, filter);
    }

    /**
     * Inverse of the first-letter mapping in `getModuleType`: 1 to 5 map to K, N, F, A, S, and any
     * other value gives "unknown".
     */
    public static String getPrefixByType(int type) {
        switch (type) {
            case 1:
                return "K";
            case 2:
                return "N";
            case 3:
                return "F";
            case 4:
                return "A";
            case 5:
                return "S";
            default:
                return "unknown";
        }
    }

    /**
     * Returns a copy of the uninstall ids, or null rather than an empty list when there are none.
     */
    public static List<String> getInitModuleIds(){
        if(uninstallModuleIds != null && uninstallModuleIds.size() > 0){
            List<String> allUninstalledIds = new ArrayList<>();
            allUninstalledIds.addAll(uninstallModuleIds);
            return allUninstalledIds;
        }
        return null;
    }

    /**
     * These return the live lists; callers that change them must synchronize on the returned list,
     * as `requestModule` does.
     */
    public static List getFwModuleIds() {
        return fwModuleIds;
    }

    public static List getNtModuleIds() {
        return ntModuleIds;
    }

    public static List getKnModuleIds() {
        return knModuleIds;
    }

    public static String getTag() {
        return TAG;
    }

    public static ModuleInfo getSelfModuleInfo() {
        return selfModuleInfo;
    }

    /**
     * Post-increment, so the value returned is the count before this failure.
     */
    public static int incrementFailCount() {
        return failCount++;
    }

    /**
     * 加载自身moduleId及模块列表
     */
    public static void loadModules() {
        // The installed list, synced lists and groups are only loaded when a legal self module
        // exists and this is the main process.
        Context context = TrackerConfigImpl.getInstance().getContext();
        //获取自身插件moduleId
        loadSelfModuleId();
        if (selfModuleInfo != null && SystemUtil.isAIEMainProcess(context)) {
            //读取已安装的插件列表
            loadModuleList(context);
            //读取服务端下发的moduleIds，没有缓存则主动请求一次
            loadModuleLists(context);
            //获取groupMap
            loadGroupMap(context);
        }
    }

    /**
     * Lines are joined with '\n' and the final separator is dropped, so a one-line file comes back
     * without a newline and an empty file gives "". A missing asset or read error is logged and
     * gives null.
     */
    public static String readAssetFile(String fileName) {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = TrackerConfigImpl.getInstance().getContext().getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            if (sb.length() != 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtil.e(TAG, "load assets file error " + e);
            return null;
        } finally {
            IoUtil.closeQuietly(is);
            IoUtil.closeQuietly(reader);
        }
    }

    /**
     * Needs a non-null `selfModuleInfo`, since its id is read before the request is built and
     * again in the callbacks.
     */
    public static void requestModule() {
        LogUtil.d(TAG, "request module:" + selfModuleInfo.getModuleId());
        ModuleRequest approveRequest = new ModuleRequest(selfModuleInfo.getModuleId(), new HttpCallback<Map<String, List<String>>>() {
            @Override
            public void onSuccess(Map<String, List<String>> response) {
                Context context = TrackerConfigImpl.getInstance().getContext();
                // The response carries one id list per kind under "fids", "nids" and "kids"; a
                // missing or empty list leaves that kind untouched.
                List<String> fidList = response.get("fids");
                List<String> nidList = response.get("nids");
                List<String> kidList = response.get("kids");
                if (fidList != null && fidList.size() > 0) {
                    synchronized (getFwModuleIds()) {
                        // New ids are appended to what is already held, and the whole list is then
                        // stored, so the store matches memory after each response.
                        getFwModuleIds().addAll(fidList);
                        ModuleSpManager.getInstance().saveFModuleInfo(context, FastJsonUtils.toJsonString(getFwModuleIds()));
                    }
                }

                if (nidList != null && nidList.size() > 0) {
                    synchronized (getNtModuleIds()) {
                        getNtModuleIds().addAll(nidList);
                        ModuleSpManager.getInstance().saveNModuleInfo(context, FastJsonUtils.toJsonString(getNtModuleIds()));
                    }
                }
                if (kidList != null && kidList.size() > 0) {
                    synchronized (getKnModuleIds()) {
                        getKnModuleIds().addAll(kidList);
                        ModuleSpManager.getInstance().saveKModuleInfo(context, FastJsonUtils.toJsonString(getKnModuleIds()));
                    }
                }
                //无论列表是否有更新都刷新同步时间
                refreshSyncTime(context);
            }

            @Override
            public void onFailure(int code, String message) {
                // The failure code is mapped to a quality reason: 1 gives 5, 400 gives 2, 500
                // gives 1, 501 gives 7, and any other code gives 6.
                LogUtil.w(getTag(), getSelfModuleInfo().getModuleId() + " get module fail " + code + ", " + message);
                incrementFailCount();
                switch (code){
                    case 1:
                        QualityManager.getInstance().onModuleFailed(getSelfModuleInfo().getModuleId(), 5);
                        break;
                    case 400:
                        QualityManager.getInstance().onModuleFailed(getSelfModuleInfo().getModuleId(), 2);
                        break;
                    case 500:
                        QualityManager.getInstance().onModuleFailed(getSelfModuleInfo().getModuleId(), 1);
                        break;
                    case 501:
                        QualityManager.getInstance().onModuleFailed(getSelfModuleInfo().getModuleId(), 7);
                        break;
                    default:
                        QualityManager.getInstance().onModuleFailed(getSelfModuleInfo().getModuleId(), 6);
                }
            }
        });
        approveRequest.execute();
    }

    /**
     * Only a module whose id passes `RuleUtil.isLegalModuleId` becomes the self module; it is also
     * registered through `addModule`, so it shows up in `moduleIds` and `moduleInfoMap`.
     */
    public static void loadSelfModuleId() {
        LogUtil.d(TAG, "loadSelfModuleId");

        Context context = TrackerConfigImpl.getInstance().getContext();
        ModuleInfo moduleInfo = ModuleUtil.getMyModuleInfo(context);
        LogUtil.d(TAG, "moduleInfo = " + moduleInfo);
        if (moduleInfo != null && RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            selfModuleInfo = moduleInfo;
            addModule(selfModuleInfo);
            LogUtil.d(TAG, "load self module success! " + moduleInfo);
        } else {
            LogUtil.i(TAG, "has no module meta-data!!!");
        }
    }

    /**
     * Reads uninstall.json in the same shape as the compat file and joins its f, n and k lists
     * into `uninstallModuleIds` in that order. Each call appends again, and a parse error is
     * logged after any lists already added.
     */
    public static void loadUninstallModules() {
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        String content = readAssetFile("uninstall.json");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            CompatModulesId modules = FastJsonUtils.parseObject(content, CompatModulesId.class);
            if (modules != null) {
                List<String> f = modules.getfCompat();
                List<String> n = modules.getnCompat();
                List<String> k = modules.getkCompat();
                if(f != null && f.size() > 0 && uninstallModuleIds != null){
                    uninstallModuleIds.addAll(f);
                }
                if(n != null && n.size() > 0 && uninstallModuleIds != null){
                    uninstallModuleIds.addAll(n);
                }
                if(k != null && k.size() > 0 && uninstallModuleIds != null){
                    uninstallModuleIds.addAll(k);
                }
            }
            LogUtil.i(TAG, "Uninstall moduleIds = " + uninstallModuleIds);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse uninstall modules id error " + e);
        }
    }

    /**
     * On a parse error `compatModules` keeps its old value, null at first, and `getCompatLayer`
     * then answers 0.
     */
    public static void loadCompatModules() {
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        String content = readAssetFile("logsystemids.json");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            compatModules = FastJsonUtils.parseObject(content, CompatModulesId.class);
            LogUtil.i(TAG, "compat moduleIds = " + compatModules);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse compat modules id error " + e);
        }
    }

    public static ModuleInfo getSelfModule() {
        return selfModuleInfo;
    }

    /**
     * 查询当前蛋所在小组的成员蛋ID，不剔除自身蛋ID
     */
    public static List<String> getGroupMembers(String moduleId) {
        if (groupMap == null || groupMap.size() <= 0) {
            return null;
        }
        List<String> members = new ArrayList<>();
        String group = groupMap.get(moduleId);
        if (!TextUtils.isEmpty(group)) {
            synchronized (groupMap) {
                Iterator entries = groupMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (!TextUtils.isEmpty(value) && value.equals(group)) {
                        members.add(key);
                    }
                }
            }
            return members;
        }
        return null;
    }

    /**
     * Merges stored entries into the map, skipping empty keys or values; a JSON error stops the
     * merge and keeps the entries already put.
     */
    public static void loadGroupMap(Context context) {
        String jsonStr = ModuleSpManager.getInstance().getModuleGroup(context);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.length() > 0) {
                    synchronized (groupMap) {
                        Iterator keys = json.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = json.getString(key);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                groupMap.put(key, value);
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                LogUtil.e(TAG, " group error ", ex);
            }
        }
    }

    /**
     * The map lookup and the fallback load run under one lock, so two callers cannot both miss and
     * both take the same id out of the pending lists.
     */
    public static ModuleInfo getOrLoadModuleInfo(String moduleId) {
        synchronized (lock) {
            ModuleInfo moduleInfo = moduleInfoMap.get(moduleId);
            if (moduleInfo == null) {
                moduleInfo = loadModuleInfo(moduleId);
            }
            return moduleInfo;
        }
    }

    /**
     * Null and illegal ids are ignored. A repeated id stays once in `moduleIds`, but its map entry
     * is replaced by the newer info.
     */
    public static void addModule(ModuleInfo moduleInfo) {
        if (moduleInfo == null) {
            return;
        }
        LogUtil.d(TAG, " addModule " + moduleInfo);
        String moduleId = moduleInfo.getModuleId();
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.d(TAG, "add module, illegal moduleId " + moduleId);
            return;
        }
        synchronized (lock) {
            if (!moduleIds.contains(moduleId)) {
                moduleIds.add(moduleId);
            }
        }
        ModuleIdManager.moduleInfoMap.put(moduleId, moduleInfo);
    }

    /**
     * An empty or "unknown" version on either side counts as changed. The stored version is
     * written when the current one is known and the stored one is missing, unknown or differs.
     */
    public static boolean isSoftwareVersionChanged(Context context) {
        String softVersion = SystemUtil.getSoftwareVersion();
        if (TextUtils.isEmpty(softVersion) || "unknown".equals(softVersion)) {
            return true;
        }
        String spVersion = ModuleSpManager.getInstance().getSoftVersion(context);
        if (TextUtils.isEmpty(spVersion) || "unknown".equals(spVersion)) {
            ModuleSpManager.getInstance().saveSoftVersion(context, softVersion);
            return true;
        }

        if (!softVersion.equals(spVersion)) {
            ModuleSpManager.getInstance().saveSoftVersion(context, softVersion);
            return true;
        }
        return false;
    }

    /**
     * Reads the store only while the cached value is 0, so a stored 0 is read again on each call
     * until `saveSyncTime` sets a time.
     */
    public static long getSyncTime(Context context) {
        if (lastSyncTime == 0) {
            lastSyncTime = ModuleSpManager.getInstance().getLastUpdateTime(context);
        }

        return lastSyncTime;
    }

    /**
     * Wraps `initModuleIds` in a read-only view rather than a copy, so later changes to that list
     * show through it.
     */
    public static List<String> getModuleIdsUnmodifiable() {
        synchronized (lock) {
            return Collections.unmodifiableList(initModuleIds);
        }
    }

    /**
     * `isSoftwareVersionChanged` is evaluated first and also writes the new version to the store,
     * so the stored version is updated even when the cache is not used. The stored list is read
     * only when the version is unchanged and memory optimisation is on; otherwise the list is
     * loaded fresh.
     */
    public static void loadModuleList(Context context) {
        //如果软件版本更新了，需要重新加载一次
        //如果低内存，每次都试着读一下
        if (!isSoftwareVersionChanged(context) && SystemUtil.isMemoryOptimization(context)) {
            //读取蛋列表缓存
            String jsonInfo = ModuleSpManager.getInstance().getModuleInfo(context);
            if (!TextUtils.isEmpty(jsonInfo)) {
                List<ModuleInfo> infoList = FastJsonUtils.parseArray(jsonInfo, ModuleInfo.class);
                if(infoList != null && infoList.size() !=0){
                    //注册广播，接收安装，卸载，替换广播通知
                    registerPackageReceiver(context);
                    synchronized (cachedModules) {
                        cachedModules.addAll(infoList);
                    }
                    return;
                }
            }
        }
        // A fresh list is stored and the receiver registered only under memory optimisation; the
        // list is added to memory either way.
        List<ModuleInfo> infoList = ModuleUtil.loadNoNetModuleList(context);
        if (infoList != null && infoList.size() != 0 && SystemUtil.isMemoryOptimization(context)) {
            String jsonInfo = FastJsonUtils.toJsonString(infoList);
            ModuleSpManager.getInstance().saveModuleInfo(context, jsonInfo);
            //注册广播，接收安装，卸载，替换广播通知
            registerPackageReceiver(context);
        }

        if (infoList != null && infoList.size() > 0) {
            synchronized (cachedModules) {
                cachedModules.addAll(infoList);
            }
        }
    }

    /**
     * Maps an id to kind 1 (K), 2 (N), 3 (F), 4 (A) or 5 (S), and 0 when nothing matches. A
     * registered module's own type is checked first with a different numbering: 5, 4, 3 become 1,
     * 2, 3. Otherwise the first letter decides, then the compat layer, then a non-zero result of
     * `StringUtil.parse2Int` with default 0 gives 4. Example: an unregistered "N12" gives 2.
     */
    public static int getModuleType(String moduleId) {
        ModuleInfo moduleInfo = getCachedModuleInfo(moduleId);
        if (moduleInfo != null) {
            int moduleType = moduleInfo.getType();
            switch (moduleType) {
                case 5:
                    return 1;
                case 4:
                    return 2;
                case 3:
                    return 3;
                default:
                    break;
            }
        }
        if(RuleUtil.isLegalModuleId(moduleId)) {
            char c = moduleId.charAt(0);
            switch (c) {
                case 'K':
                    return 1;
                case 'N':
                    return 2;
                case 'F':
                    return 3;
                case 'A':
                    return 4;
                case 'S':
                    return 5;
                default:
                    int compatLayer = getCompatLayer(moduleId);
                    if (compatLayer != 0) {
                        return compatLayer;
                    }
                    if (StringUtil.parse2Int(moduleId, 0) != 0) {
                        return 4;
                    }
            }
        }
        LogUtil.e(TAG, StringUtil.concat("invalid module id: ", moduleId));
        return 0;
    }

    /**
     * 0 means no layer, which is what every id gets when no compat asset was loaded.
     */
    public static int getCompatLayer(String moduleId) {
        if (compatModules == null) {
            return 0;
        }
        return compatModules.getLayer(moduleId);
    }

    /**
     * The null check is needed because `ConcurrentHashMap.get` throws on a null key.
     */
    public static ModuleInfo getCachedModuleInfo(String moduleId) {
        if (moduleId == null) {
            return null;
        }
        return moduleInfoMap.get(moduleId);
    }

    /**
     * Called only after `loadModules` has checked `selfModuleInfo`, whose id is read below. Stored
     * lists are appended per kind, and a request is considered only when all three are still
     * empty.
     */
    public static void loadModuleLists(Context context) {
        //先读取本地保存的
        String fJson = ModuleSpManager.getInstance().getFModuleInfo(context);
        String nJson = ModuleSpManager.getInstance().getNModuleInfo(context);
        String kJson = ModuleSpManager.getInstance().getKModuleInfo(context);
        List<String> cacheIds;
        if (!TextUtils.isEmpty(fJson)) {
            cacheIds = FastJsonUtils.parseArray(fJson, String.class);
            if (cacheIds != null && cacheIds.size() != 0) {
                synchronized (fwModuleIds) {
                    fwModuleIds.addAll(cacheIds);
                }
            }
        }

        if (!TextUtils.isEmpty(nJson)) {
            cacheIds = FastJsonUtils.parseArray(nJson, String.class);
            if (cacheIds != null && cacheIds.size() != 0) {
                synchronized (ntModuleIds) {
                    ntModuleIds.addAll(cacheIds);
                }
            }
            }
        if (!TextUtils.isEmpty(kJson)) {
            cacheIds = FastJsonUtils.parseArray(kJson, String.class);
            if (cacheIds != null && cacheIds.size() != 0) {
                synchronized (knModuleIds) {
                    knModuleIds.addAll(cacheIds);
                }
            }
        }
        if (!isModuleListEmpty()) {
            return;
        }
        //检查到没有缓存，需要主动拉取一次
        if (shouldRequestModule(context, selfModuleInfo.getModuleId())) {
            requestModule();
        }
    }

    /**
     * Exact match against three fixed ids; any other string, null included, gives false.
     */
    public static boolean isDefaultModuleId(String moduleId) {
        if ("F-----1".equals(moduleId)
                || "K-----1".equals(moduleId)
                || "N-----1".equals(moduleId)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the id of the first entry whose package name equals `pkgName`, skipping null entries
     * and entries without a package; null when nothing matches.
     */
    public static String findModuleIdByPkg(List<ModuleInfo> moduleInfos, String pkgName) {
        if (moduleInfos == null || moduleInfos.size() == 0 || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        for (ModuleInfo info : moduleInfos) {
            if (info == null || TextUtils.isEmpty(info.getPkgName())) {
                continue;
            }
            if (info.getPkgName().equals(pkgName)) {
                return info.getModuleId();
            }
        }
        return null;
    }

    /**
     * True only when all three synced lists are empty; the sizes are read without taking the
     * lists' monitors.
     */
    public static boolean isModuleListEmpty() {
        return ntModuleIds.size() == 0 && fwModuleIds.size() == 0 && knModuleIds.size() == 0;
    }

    /**
     * Updates memory and store together, so `getSyncTime` does not need to read the store again.
     */
    public static void saveSyncTime(Context context) {
        lastSyncTime = System.currentTimeMillis();
        ModuleSpManager.getInstance().saveLastUpdateTime(context, lastSyncTime);
    }

    /**
     * 判断当前启动是否需要请求接口获取写日志的模块
     */
    public static boolean shouldRequestModule(Context context, String moduleId) {
        if (!NetworkUtils.isAvailable(context)) {
            Logger.i(TAG, "network unavailable, can not request module");
            return false;
        }
        //如果当前蛋在熔断，则不能获取组件
        if (!TextUtils.isEmpty(moduleId) && FuseManager.getInstance().isFusing(moduleId)) {
            Logger.i(TAG, moduleId + " is fusing, can not request module");
            return false;
        }
        //如果tracker未启用，则不能获取组件
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            Logger.i(TAG, "tracker not enable, can not request module");
            return false;
        }
        //如果当前网络处于不可用状态，也不发送
        if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            Logger.i(TAG, "network unavailable, can not request module");
            return false;
        }
        // The backoff grows with `failCount`; `Math.abs` makes a clock that moved backwards count
        // as elapsed time.
        long retryTime = ConfigManager.getInstance().getIntervalMillis(failCount);
        long checkTime = Math.abs(System.currentTimeMillis() - lastCheckTime);
        if (checkTime <= retryTime) {
            Logger.d(TAG, StringUtil.concat("module check time ", checkTime, " and retryTime ", retryTime));
            return false;
        }
        // Uses the self module's config whatever moduleId was passed. Without selfModuleInfo no
        // request is made.
        if (selfModuleInfo == null) {
            return false;
        }
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(selfModuleInfo.getModuleId());
        //服务端下发的配置interval
        //需要加入0~60分钟之间随机，服务端主要用于打散每天的请求，减少请求高峰
        long range = new Random().nextInt(60) * 60 * 1000;

        // The interval is in hours. Example: 24 hours with a random 10 minutes gives 86,400,000 +
        // 600,000 = 87,000,000 ms.
        long configInterval = range + (config != null ? config.getModule().getSyncConfigInterval() : Defaults.MODULE_INTERVAL_HOURS) * 60 * 60 * 1000L;
        //判断同步时间
        long spTime = Math.abs(System.currentTimeMillis() - getSyncTime(context));
        //如果本地存储的时间戳与configInterval之内，则不同步接口
        if (TextUtils.equals(selfModuleInfo.getVersionCode(), config != null ? config.getVersion() : null) && spTime <= configInterval) {
            Logger.d(TAG, StringUtil.concat("module check spTime ", spTime, " and configInterval ", configInterval));
            return false;
        }
        lastCheckTime = System.currentTimeMillis();
        return true;
    }

    /**
     * @param groupMap 分组关系表
     */
    public static synchronized void putGroupMap(Map<String, String> groupMap) {
        if (groupMap != null && groupMap.size() > 0) {
            ModuleIdManager.groupMap.putAll(groupMap);
        }
    }

    /**
     * Once any group is known, the id's group name is used, or "unknown" for an id without one,
     * whatever its type. Without groups only types 1 to 3 get a letter, so types 4 and 5 give
     * "unknown" here, unlike `getPrefixByType`.
     */
    public static String getIdPrefix(String moduleId, int moduleType) {
        String prefix;
        if (groupMap != null && groupMap.size() > 0) {
            String groupName = groupMap.get(moduleId);
            if (!TextUtils.isEmpty(groupName)) {
                prefix = groupName;
            } else {
                prefix = "unknown";
            }
        } else {
            switch (moduleType) {
                case 1:
                    prefix = "K";
                    break;
                case 2:
                    prefix = "N";
                    break;
                case 3:
                    prefix = "F";
                    break;
                default:
                    prefix = "unknown";
            }
        }
        return prefix;
    }

    /**
     * Removes the first entry with the given id from the caller's list and then from the shared
     * installed list. The caller's list is changed without any lock.
     */
    public static void removeModuleById(List<ModuleInfo> cachedModules, String moduleId) {
        if (cachedModules == null || TextUtils.isEmpty(moduleId) || cachedModules.size() == 0) {
            return;
        }
        for (Iterator<ModuleInfo> it = cachedModules.iterator(); it.hasNext(); ) {
            ModuleInfo moduleInfo = it.next();
            if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getModuleId())) {
                continue;
            }
            if (moduleInfo.getModuleId().equals(moduleId)) {
                it.remove();
                break;
            }
        }
        if (ModuleIdManager.cachedModules != null && ModuleIdManager.cachedModules.size() > 0) {
            synchronized (ModuleIdManager.cachedModules) {
                for (Iterator<ModuleInfo> it = ModuleIdManager.cachedModules.iterator(); it.hasNext(); ) {
                    ModuleInfo moduleInfo = it.next();
                    if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getModuleId())) {
                        continue;
                    }
                    if (moduleInfo.getModuleId().equals(moduleId)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ignored when no module is registered. Changes are applied to a list parsed from the stored
     * JSON, not to memory, and that list is written back at the end.
     */
    public static void onPackageAction(String packageName, String action) {
        LogUtil.d(TAG, " action : " + action + " , name : " + packageName);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
            return;
        }
        Map<String, ModuleInfo> moduleInfoMap = ModuleIdManager.moduleInfoMap;
        if (moduleInfoMap == null || moduleInfoMap.size() == 0) {
            return;
        }
        // Strips the `package:` scheme from the data string to get the bare package name.
        String tempPkg = packageName.replace("package:", "");
        if (TextUtils.isEmpty(tempPkg)) {
            return;
        }
        Context context = TrackerConfigImpl.getInstance().getContext();
        String jsonStr = ModuleSpManager.getInstance().getModuleInfo(context);
        List<ModuleInfo> cachedModules = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            cachedModules = FastJsonUtils.parseArray(jsonStr, ModuleInfo.class);
        }
        if (cachedModules == null) {
            cachedModules = new ArrayList<>();
        }
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
                // Only modules of type 2 are tracked here; any other package is ignored.
                ModuleInfo newModuleInfo = ModuleUtil.getModuleInfo(context, tempPkg);
                if (newModuleInfo == null || 2 != newModuleInfo.getType()) {
                    return;
                }
                // `removeModuleById` also drops a stale entry from the shared list, so after the
                // add below each list holds a single entry for this id.
                ModuleIdManager.removeModuleById(cachedModules, newModuleInfo.getModuleId());
                cachedModules.add(newModuleInfo);

                if (ModuleIdManager.cachedModules != null) {
                    synchronized (ModuleIdManager.cachedModules) {
                        ModuleIdManager.cachedModules.add(newModuleInfo);
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // The package is matched against the stored list, so a module missing from it is
                // not removed from memory.
                String removedModule = ModuleIdManager.findModuleIdByPkg(cachedModules, tempPkg);
                if (TextUtils.isEmpty(removedModule)) {
                    return;
                }
                moduleInfoMap.remove(removedModule);
                ModuleIdManager.removeModuleById(cachedModules, removedModule);
                synchronized (lock) {
                    ModuleIdManager.moduleIds.remove(removedModule);
                }
                break;
            default:
                break;
        }
        // An empty result is not written, so the stored JSON stays as it was.
        if (cachedModules == null || cachedModules.size() == 0) {
            return;
        }
        String saveStr = FastJsonUtils.toJsonString(cachedModules);
        ModuleSpManager.getInstance().saveModuleInfo(context, saveStr);
    }

}
