/*
 * Builds the HTTP request that asks the server for a module's latest configuration. The body is
 * JSON from a RequestConfigDto: common fields filled by ContextProvider, a group letter chosen by
 * module type, the module's version code, and one entry per locally cached config with its stored
 * times and version. createRequest picks the FNK or the plain config URL. The reply goes to a
 * ConfigResponseParser bound to the same module id. Module details come from ModuleIdManager's
 * cache, and without a cached entry no body is built.
 */
package com.vivo.vcodeimpl.config.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.http.HttpCallback;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.HttpRequestConfig;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.net.RequestConfigDto;
import com.vivo.vcodeimpl.util.ContextProvider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ConfigRequest extends HttpRequest<List<ModuleConfig>> {

    public static final String TAG = RuleUtil.genTag(ConfigRequest.class);

    public ConfigRequest(String moduleId, @NonNull HttpCallback<List<ModuleConfig>> httpCallback) {
        super(moduleId, null, httpCallback);
    }

    /**
     * 是否为FNK模块（类型3、4、5）
     */
    private boolean isFnkModule() {
        // Uses the cached ModuleInfo; an uncached module counts as non-FNK and goes to the plain
        // config URL.
        ModuleInfo moduleInfo = ModuleIdManager.getCachedModuleInfo(moduleId);
        if (moduleInfo == null) {
            return false;
        }
        int moduleType = moduleInfo.getType();
        if (3 == moduleType
                || 4 == moduleType
                || 5 == moduleType) {
            return true;
        }
        return false;
    }

    /**
     * 创建Post参数
     */
    private String buildRequestParams() {
        ModuleInfo moduleInfo = ModuleIdManager.getCachedModuleInfo(moduleId);
        LogUtil.i(TAG, "request config " + moduleInfo);
        // Returning null here makes getRequestBody return a null body.
        if (moduleInfo == null) {
            LogUtil.e(TAG, "get post string error");
            return null;
        }
        // This local shadows the field and takes the id from the cached info.
        String moduleId = moduleInfo.getModuleId();
        int moduleType = moduleInfo.getType();
        List<ModuleConfig> moduleConfigs = null;
        // Types 1 and 2 send "A", types 3, 4 and 5 send "F", "N" and "K"; any other type keeps "A"
        // and looks up no cached configs.
        String pkgName = "A";
        switch (moduleType) {
            case 1:
            case 2:
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
                if (moduleConfig != null) {
                    moduleConfigs = new ArrayList<>(1);
                    moduleConfigs.add(moduleConfig);
                }
                pkgName = "A";
                break;
            case 3:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                pkgName = "F";
                break;
            case 4:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                pkgName = "N";
                break;
            case 5:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                pkgName = "K";
                break;
            default:
                break;
        }

        RequestConfigDto dto = new RequestConfigDto();
        ContextProvider.fillRequestParams(dto, moduleId);
        dto.setType(pkgName);
        dto.setVs(moduleInfo.getVersionCode());
        LogUtil.d(TAG, " local moduleConfigs = " + moduleConfigs);
        // With nothing cached, types 1 and 2 still send one entry with zero times and the module's
        // version code; other types send no module list.
        if (moduleConfigs == null || moduleConfigs.size() == 0) {
            if (moduleType == 1
                    || moduleType == 2) {
                List<RequestConfigDto.RequestModuleDto> list = new ArrayList<>(1);
                RequestConfigDto.RequestModuleDto moduleDto = new RequestConfigDto.RequestModuleDto();
                moduleDto.setCtime(0);
                moduleDto.setPtime(0);
                moduleDto.setMid(moduleInfo.getModuleId());
                moduleDto.setMvs(moduleInfo.getVersionCode());
                list.add(moduleDto);
                dto.setMdls(list);
            }
        } else {
            List<RequestConfigDto.RequestModuleDto> list = new ArrayList<>();
            for (int i = 0; i < moduleConfigs.size(); i++) {
                final ModuleConfig config = moduleConfigs.get(i);
                RequestConfigDto.RequestModuleDto moduleDto = new RequestConfigDto.RequestModuleDto();
                // When a cached config's version differs from the module's current version code,
                // its stored times are not sent. Example: a module at version "2" with a config
                // saved under "1" reports ctime 0, ptime 0, mvs "2", the same as a module with
                // nothing cached.
                if (!TextUtils.equals(moduleInfo.getVersionCode(), config.getVersion())) {
                    moduleDto.setCtime(0);
                    moduleDto.setPtime(0);
                    moduleDto.setMvs(moduleInfo.getVersionCode());
                } else {
                    // Versions match, so the stored update time goes out as ctime and the stored
                    // version code as ptime.
                    moduleDto.setCtime(config.getUpdateTime());
                    moduleDto.setPtime(config.getVersionCode());
                    moduleDto.setMvs(config.getVersion());
                }
                // Each entry uses its config's own module id rather than the requesting one.
                moduleDto.setMid(config.getModuleId());
                list.add(moduleDto);
            }
            dto.setMdls(list);
        }
        String postData = FastJsonUtils.toJsonString(dto);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "moduleId = " + moduleId + " requestParams = " + postData);
        }
        return postData;
    }

    @NonNull
    @Override
    public HttpRequestConfig createRequest() {
        final boolean fnkModule = isFnkModule();

        // The JSON body is sent without encryption or compression.
        return new HttpRequestConfig.Builder()
                .contentType("application/json;charset=utf-8")
                .url(fnkModule ? ConfigManager.getFnkConfigUrl() : ConfigManager.getConfigUrl())
                .encrypt(false)
                .compress(false)
                .build();
    }

    @Override
    public byte[] getRequestBody() throws UnsupportedEncodingException {
        String requestParams = buildRequestParams();
        // An empty or null parameter string gives a null body; UTF-8 matches the charset in the
        // content type.
        return !TextUtils.isEmpty(requestParams) ? requestParams.getBytes("UTF-8") : null;
    }

    @NonNull
    @Override
    public ResponseParser<List<ModuleConfig>> createResponseParser() {
        return new ConfigResponseParser(moduleId);
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
