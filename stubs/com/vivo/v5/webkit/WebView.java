/*
 * Stand-in for the OEM browser engine's WebView type (com.vivo.v5.webkit.WebView), named only as a
 * parameter type by Tracker.registerWebview; type only.
 */
package com.vivo.v5.webkit;

public class WebView {
}
