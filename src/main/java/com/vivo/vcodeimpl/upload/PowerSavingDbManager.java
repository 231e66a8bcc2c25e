package com.vivo.vcodeimpl.upload;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.util.ContextProvider;

import java.util.Random;

/**
 * Turns a single event into its stored row: the event as JSON, its module version, its network
 * limit, and a random hold-back of up to the event config's randomDelay hours (at most 12).
 */
public final class PowerSavingDbManager {
    private PowerSavingDbManager() {
    }

    public static SingleDbEntity buildSingleEntity(SingleEvent event) {
        SingleDbEntity entity = TextUtils.isEmpty(event.getRid())
                ? new SingleDbEntity() : new SingleDbEntity(event.getRid());
        String json = FastJsonUtils.toJsonString(event);
        entity.setModuleId(event.getModuleId());
        entity.setEventId(event.getEventId());
        entity.setEvent(json);
        entity.setSize(json.length());
        entity.setStartTime(event.getStartTime());
        entity.setEventTime(System.currentTimeMillis());
        entity.setVersionInfo(ContextProvider.getVersionInfo(event.getModuleId()));
        ModuleConfig.EventConfig config = ConfigManager.getInstance()
                .getEventConfig(event.getModuleId(), event.getEventId());
        if (config != null) {
            entity.setNetLimit(config.getNetTypeInt());
            int hours = Math.min(config.getRandomDelay(), 12);
            if (hours > 0) {
                entity.setDelayTime(new Random().nextInt(hours * 60 * 60 * 1000));
            }
        }
        return entity;
    }
}
