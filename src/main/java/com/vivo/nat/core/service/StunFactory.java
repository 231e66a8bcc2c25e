package com.vivo.nat.core.service;

import com.vivo.nat.core.model.stun.StunMsgType;
import com.vivo.nat.core.service.impl.UdpServiceFactory;

public interface StunFactory {

    /**
     * This fallback ignores registration and returns null, so addService cannot be chained on it.
     * Every lookup yields the default service.
     */
    StunFactory DEFAULT_FACTORY = new StunFactory() {
        @Override
        public UdpServiceFactory addService(StunMsgType msgType, StunService stunService) {
            return null;
        }

        @Override
        public StunService getService(StunMsgType msgType) {
            return StunService.DEFAULT_SERVICE;
        }
    };

    UdpServiceFactory addService(StunMsgType msgType, StunService stunService);

    StunService getService(StunMsgType msgType);

}
