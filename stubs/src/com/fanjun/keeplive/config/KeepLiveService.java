// Stand-in for the KeepLive library's KeepLiveService (not served here): the callbacks of a
// service that is kept alive.
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
