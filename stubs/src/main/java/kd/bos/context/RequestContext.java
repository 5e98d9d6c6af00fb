/*
 * Stand-in of the platform's RequestContext (not the platform itself): the current user and org of the
 * request, the stand-in's one user; the host (kd.bos.stub.Host) sets a fresh one on reset.
 */
package kd.bos.context;

import java.io.Serializable;

public class RequestContext implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId = 2_000_000_000_001L;
    private long orgId = 2_000_000_000_101L;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public static RequestContext copy(RequestContext context) {
        try {
            return (RequestContext) context.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }
}
