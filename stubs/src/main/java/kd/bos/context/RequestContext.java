// Plain stand-in of the platform's request context: the signed-in user, org and language (one per JVM).
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private volatile long currUserId;
    private volatile long orgId;
    private volatile Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }
}
