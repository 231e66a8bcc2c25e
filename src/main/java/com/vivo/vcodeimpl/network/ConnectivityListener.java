package com.vivo.vcodeimpl.network;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Told when the network changes; the extras carry "network_type" (a ConnectivityManager type).
 */
public interface ConnectivityListener {
    void onNetworkChanged(@NonNull Bundle extras);
}
