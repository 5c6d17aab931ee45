// Stand-in for the CDE (com.letv.pp) service connection listener.
package com.letv.pp.listener;

public interface OnServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
