package com.vivo.vcode.interf;

/**
 * Told when the app process is about to be killed, to save what it holds.
 */
public interface IKillProcess {
    void onKillProcess();
}
