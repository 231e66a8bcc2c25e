/*
 * Stand-in for the vendor web SDK's bridge type (com.vivo.ic.webview, not on any registry): the web
 * view hands itself to its client as this. Called members only.
 */
package com.vivo.ic.webview;

public interface IBridge {
}
