/*
 * Runs one NAT client session. main resets the shared static state, sets the ids, registers with a
 * dispatcher over HTTP up to three times, then starts hole punching. Registration sends the ids as
 * encrypted JSON and stores the decrypted reply in Constants.REG_INFO. start probes the NAT type
 * over a fresh UDP socket and hands the result to NatLogicHandler, or falls back to SYMMETRICNAT
 * or a block notice. Failures are reported through NatStateDispatcher, and all state is static and
 * shared by every call.
 */
package com.vivo.nat.client;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.remoteassistance.utils.NetState;
import com.vivo.nat.client.callback.NatStateDispatcher;
import com.vivo.nat.client.tcp.NatLogicHandler;
import com.vivo.nat.client.tcp.TcpClientReceiver;
import com.vivo.nat.client.tcp.TcpSocketFactory;
import com.vivo.nat.client.udp.StunHandler;
import com.vivo.nat.client.util.Constants;
import com.vivo.nat.client.util.HttpClientUtils;
import com.vivo.nat.client.util.IPUtils;
import com.vivo.nat.client.util.JsonUtils;
import com.vivo.nat.client.util.SecuritySupporter;
import com.vivo.nat.core.model.ConScheme;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.dispatcher.RegistResponse;
import com.vivo.nat.core.model.dispatcher.WebResult;
import com.vivo.nat.core.model.stun.AddressInfo;
import com.vivo.nat.core.util.StringUtil;

import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NatClientBootstrap {
    private static final Logger LOGGER = LogManager.getLogger(NatClientBootstrap.class);

    /**
     * main sets these from args or placeholders and initEnv clears them; reg sends them as request
     * headers.
     */
    private static String imei;
    private static String uniqueId;
    /**
     * main saves this first. In the fallback path, start casts its application context to
     * Application, so it must be set by then.
     */
    private static Context context;
    
    private static String natDispatcherUrl = "http://remoteassistance.example";
    private static String natDispatcherUrl_Test = "http://203.0.113.10:6271";
    
    
	/**
     * 获取服务分发器的url模式，0: 线上，1:测试
     */
	private static int dispatcherMode = 0;//0为线上,1为测试
    
    
    /**
     * Optional other session id taken from args[2]; when it is non-empty, reg sends it as
     * otherSessionId.
     */
    public static String target = null;
    
    public static boolean bTryP2P = true; //是否进行打洞尝试
    
    private NatClientBootstrap() {
    }

    /**
     * Blocks the calling thread through the registration retries and start. Every failure goes to
     * NatStateDispatcher.notifyOpcode(false, reason).
     */
    public static void main(Context context, String[] args) {
        NatClientBootstrap.context =context;
        boolean reg_success = false;
        initEnv();
        // Null or fewer than 2 args give fixed placeholder ids. 2 args set the ids, a third the
        // target.
        if (args == null || args.length < 2) {
            imei = "1243sd4fqwe1476334q";
            uniqueId = "1sf3qwe45134263q";
        } else {
            imei = args[0];
            uniqueId = args[1];
            if (args.length > 2) {
                target = args[2];
            }
        }

        // tryTimes-- > 0 tests before it decrements, so the loop runs with 3, 2 and 1. That gives
        // three reg calls, each failure followed by a 1 s sleep, for up to 3 s in all.
        int tryTimes = 3;
        while (tryTimes-- > 0) {
        	try {
                reg_success = reg();
                if (!reg_success) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                	break;
                }
    		} catch (Exception e) {
    			e.printStackTrace();
    			NatStateDispatcher.getInstance().notifyOpcode(false, "register failed");
    			return;
    		}
        	
        }

        // start runs only after a successful reg; an exception from start is reported as "start
        // failed" and not rethrown.
        if (reg_success) {
        	try {
            	start();
        	} catch (Exception e) {
        		e.printStackTrace();
        		NatStateDispatcher.getInstance().notifyOpcode(false, "start failed");
        	}
        } else {
            NatStateDispatcher.getInstance().notifyOpcode(false, "reg return failed");
        }

    }
    
    /**
     * 设置service dispatcher的url
     * @param mode 0 线上；其他值 测试用
     */
    public static void setNatDispatcherUrlMode(int mode) {
    	// getDispatcherUrl reads this on each reg call, so a change applies to the next
    	// registration; any nonzero value selects the test URL.
    	dispatcherMode = mode;
    }
    
    /**
     * Stops the ping task and the TCP parts but, unlike initEnv, keeps the ids, target and
     * REG_INFO.
     */
    public static void finish() {
    	if (null != Constants.PING_TASK) {
			Constants.PING_TASK.shutdown();
		}
		
		TcpClientReceiver.shutdown();
		TcpSocketFactory.shutdown();
    }
    
    /**
     * main calls this first so that a rerun does not reuse a previous session's ids, target, ping
     * task, registration reply or sockets.
     */
    private static void initEnv() {
    	LOGGER.info("NatClientBootstrap initEnv");
    	imei = null;
    	uniqueId = null;
    	target = null;
    	if (null != Constants.PING_TASK) {
			Constants.PING_TASK.shutdown();
		}
    	Constants.PING_TASK = null;
    	Constants.REG_INFO = null;
    	
    	TcpClientReceiver.shutdown();
    	TcpSocketFactory.shutdown();
    }
    
    private static String getDispatcherUrl() {
    	// The setting nat.dispatcher.url, where set, points both modes at another dispatcher.
    	return System.getProperty("nat.dispatcher.url", dispatcherMode == 0 ? natDispatcherUrl : natDispatcherUrl_Test);
    }

    /**
     * 注册
     */
    private static boolean reg() {

        // Builds a JSON map of imei, uniqueId and optional otherSessionId. It is encrypted into
        // dt, with ki holding the encrypted key material, and posted to the dispatcher's /reg
        // path.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("imei", imei);
        headerMap.put("uniqueId", uniqueId);
        if (!TextUtils.isEmpty(target)) {
            headerMap.put("otherSessionId", target);
        }


        String data = JsonUtils.TO_JSON(headerMap);

        SecuritySupporter ss = new SecuritySupporter();
        String encodeData = ss.encrypt(data);
        String keyData = ss.getKeyIvBytesEncrypted();

        Map<String, String> rstMap = new HashMap<String, String>();
        rstMap.put("dt", encodeData);
        rstMap.put("ki", keyData);

        String rsp = null;
        try {
            rsp = HttpClientUtils.sendPost(getDispatcherUrl() + "/reg", rstMap);
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }


        // Returns false on a post exception, a blank reply or a false status; each case lets main
        // retry.
        if (StringUtil.isBlank(rsp)) {
            return Boolean.FALSE;
        }


        WebResult webResult = JsonUtils.TO_OBJ(rsp, WebResult.class);

        if (!webResult.isStatus()) {
            return Boolean.FALSE;
        }

        // The result must be a String; any other type throws ClassCastException, which main treats
        // as "register failed" and does not retry.
        String rspData = (String) webResult.getResult();
        // Decrypted with the same SecuritySupporter instance that encrypted the request.
        String content = ss.decrypt(rspData);


        Constants.REG_INFO = (RegistResponse) JsonUtils.TO_OBJ(content, RegistResponse.class);

        return Boolean.TRUE;
    }

    private static void start() throws Exception {
        // Port 0 lets the system choose a free local port. That port, with IPUtils.INTERNET_IP, is
        // given to the STUN check as this host's address.
        DatagramSocket socket = new DatagramSocket(0);
        if (bTryP2P) {
	        NatType natType = null;
	        try {
	            natType = StunHandler.handle(socket, new AddressInfo(IPUtils.INTERNET_IP, socket.getLocalPort()));
	
	        } catch (Exception e) {
	            LOGGER.info("nat type check exception");
	        }

	        // A null type, meaning the check threw, takes the same fallback as BLOCK: burrow as
	        // SYMMETRICNAT when the network is open, otherwise report a NAT block.
	        if ((natType != null) && (natType != NatType.BLOCK)) {
	          NatLogicHandler.startBurrow(natType);
	        } else {
	        	
	        	boolean useNetworkType = NetState.getInstance((android.app.Application) context.getApplicationContext()).isOpenNetwork();
	        	
	        	if (useNetworkType) {
	                NatLogicHandler.startBurrow(NatType.SYMMETRICNAT);
	        	}
	        	else {
	        		NatStateDispatcher.getInstance().notifyNATBlock();
	        	}

	        }
        } else {
        	// The socket is needed only for the STUN check, so it is closed when that check is
        	// skipped.
        	socket.close();
        	LOGGER.info("Not try P2P");
        	NatLogicHandler.startBurrow(NatType.SYMMETRICNAT);
        }
    }
    
    /**
     * Logs and swallows an Exception, so a failed scheme report does not throw back into
     * NatStateDispatcher's notify methods.
     */
    public static void sendNatScheme(ConScheme scheme) {
    	try {    		
			NatLogicHandler.sendNatConschemeMsg(scheme);
		} catch(Exception e) {
			e.printStackTrace();
			LOGGER.info("sendNatScheme exception:" + e.getMessage());
		}
    }
}
