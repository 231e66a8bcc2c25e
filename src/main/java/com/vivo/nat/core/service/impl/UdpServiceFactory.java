package com.vivo.nat.core.service.impl;

import com.vivo.nat.core.model.stun.StunMsgType;
import com.vivo.nat.core.service.StunFactory;
import com.vivo.nat.core.service.StunService;

import java.util.HashMap;
import java.util.Map;

public class UdpServiceFactory implements StunFactory{

    /**
     * This is a plain HashMap with no locking. Registering the same type again replaces the
     * earlier service.
     */
    private final Map<StunMsgType, StunService> SERVICE_POOL = new HashMap<>();

    @Override
    public UdpServiceFactory addService(StunMsgType msgType, StunService stunService){
        SERVICE_POOL.put(msgType, stunService);
        return this;
    }

    @Override
    public StunService getService(StunMsgType msgType) {
        StunService service = SERVICE_POOL.get(msgType);
        // An unregistered or null type, or a type mapped to null, falls back to the default
        // service, so this never returns null.
        if (service == null) {
            service = StunService.DEFAULT_SERVICE;
        }
        return service;
    }


}
