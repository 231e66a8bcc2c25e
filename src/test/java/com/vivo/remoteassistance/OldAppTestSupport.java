package com.vivo.remoteassistance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.IBinder;

import com.vivo.nat.client.util.HttpClientUtils;
import com.vivo.nat.client.util.JsonUtils;
import com.vivo.nat.client.util.SecuritySupporter;
import com.vivo.nat.client.util.TCPClientUtils;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.dispatcher.RegistResponse;
import com.vivo.nat.core.model.dispatcher.WebResult;
import com.vivo.nat.core.model.nat.NatMessageBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Network state, service binding and a hand-made NAT peer for the older app's tests. */
public final class OldAppTestSupport {
    private OldAppTestSupport() {
    }

    /** Wi-Fi connected (or only mobile data when wifi is false). */
    public static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile);
    }

    /** Makes bindService hand out the real service's binder, as the system does. */
    public static <T extends android.app.Service> T bindable(Class<T> service) {
        Application app = RuntimeEnvironment.getApplication();
        T instance = Robolectric.buildService(service).create().get();
        IBinder binder = instance.onBind(new Intent(app, service));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
        return instance;
    }

    /** Runs the main looper until condition holds, failing after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * The other side, as the app's own NAT client would be: registers at the loopback dispatcher, then connects main
     * and sub (unconnected sockets) to the NAT server, sends CONNECT with natType and SUBSCRIBE naming otherSessionId
     * (null: wait to be dialled), and reads both answers.
     */
    public static RegistResponse natPeer(NatType natType, String otherSessionId, Socket main, Socket sub) throws Exception {
        SecuritySupporter ss = new SecuritySupporter();
        Map<String, String> form = new HashMap<>();
        form.put("dt", ss.encrypt("{\"imei\":\"peer\",\"uniqueId\":\"peer\"}"));
        form.put("ki", ss.getKeyIvBytesEncrypted());
        WebResult web = JsonUtils.TO_OBJ(HttpClientUtils.sendPost(System.getProperty("nat.dispatcher.url") + "/reg", form),
                WebResult.class);
        RegistResponse reg = JsonUtils.TO_OBJ(ss.decrypt((String) web.getResult()), RegistResponse.class);
        main.connect(reg.getNatServer().toInetAddress());
        sub.connect(reg.getNatServer().toInetAddress());
        DataInputStream in = new DataInputStream(main.getInputStream());
        TCPClientUtils.write(main, NatMessageBuilder.buildConMsg(reg.getUserId(), reg.getSessionId(), natType,
                reg.getPubKey()));
        in.readFully(new byte[in.readInt()]);
        TCPClientUtils.write(sub, NatMessageBuilder.buildSubMsg(reg.getUserId(), otherSessionId, reg.getPubKey()));
        in.readFully(new byte[in.readInt()]);
        return reg;
    }
}
