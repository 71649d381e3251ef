package stubs;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the phone stand-in (Host): Robolectric hands a bound connection the binder known at
 * bind time, so the host creates the bound service just before the bind, as the phone would
 * (BIND_AUTO_CREATE). Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if (Host.current != null) {
            Host.current.prepareBind(service);
        }
        return super.bindService(service, conn, flags);
    }
}
