package android.support.v4.app;

import android.content.Context;

/**
 * Stand-in for the support library's ActivityCompat (served only as an AAR): just the member the
 * SDK calls, answered by the context itself.
 */
public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
