/*
 * Marks a unit of work for the executor; adds nothing beyond Runnable.
 */
package com.vivo.remoteassistance.executor;

public interface ITask extends Runnable {

}
