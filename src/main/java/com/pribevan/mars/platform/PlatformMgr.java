/*
 * Creates at most one BasePlatform per numeric id on first request and caches it, so later Get
 * calls for that id return the same object; Set registers or replaces an entry directly.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Map;

public class PlatformMgr {
    private static PlatformMgr _instance = null;

    private Map<Integer, BasePlatform> _platformMap = new HashMap<Integer, BasePlatform>();

    public static PlatformMgr Instance(){
        if(_instance == null){
            _instance = new PlatformMgr();
        }

        return _instance;
    }

    public BasePlatform Get(int id, Object[]... params){

        if(!_platformMap.containsKey(id)){

            BasePlatform platform = null;

            // Ids 1 and 13 reuse their classes' own shared instances; the other known ids are
            // constructed once here and then cached.
            if(1 == id){
                platform = FacebookPlatform.Instance();
            }
            else if(16 == id) {
                platform = new PribevanByFacebookPlatform();
            }
            else if(12 == id) {
                platform = new XiaomiPlatform();
            }
            else if(10 == id) {
                platform = new PribevanPlatform();
            }
            else if(13 == id) {
                platform = MarsPlatform.Instance();
            }
            else if(19 == id) {
                platform = new MobileMailPlatform();
            }
            else {
                UjLog.LogInfo("PlatformMgr : Should not come here!");
            }
            // An unknown id stores null, so later Get calls for it return null without logging
            // again.
            _platformMap.put(id, platform);
        }

        return _platformMap.get(id);
    }

    public void Set(int id, BasePlatform platform){
        _platformMap.put(id, platform);
    }
}
