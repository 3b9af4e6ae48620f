/*
 * Protocol callbacks plus one extra, argument-free notification, onPreReconnect.
 */
package com.lorrinor.dcodp2p.controls;

import com.lorrinor.dcodp2p.core.ProtocolCallback;

public interface ToolbarCallback extends ProtocolCallback {
    void onPreReconnect();
}
