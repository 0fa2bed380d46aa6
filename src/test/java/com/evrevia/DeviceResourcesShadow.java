/*
 * Strips a leading '@' from a resource name before lookup by name, then hands the call to the real
 * ResourcesImpl.getIdentifier. The other arguments pass through unchanged.
 */
package com.evrevia;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscResourcesImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting: a device's resource lookup by name accepts the "@type/name" form (a leading '@'
 * is skipped), which the app uses for its themes; Robolectric's lookup doesn't skip it.
 * Registered in robolectric.properties.
 */
@Implements(className = "android.content.res.ResourcesImpl", isInAndroidSdk = false)
public class DeviceResourcesShadow extends ShadowArscResourcesImpl {
    @RealObject private Object resourcesImpl;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // Only one leading '@' is removed: "@style/Base" becomes "style/Base". A null name, or one
        // without '@', is passed on as given.
        if (name != null && name.startsWith("@")) name = name.substring(1);
        // Through the @Direct reflector the real method runs, not this override again.
        return reflector(ResourcesImplReflector.class, resourcesImpl).getIdentifier(name, defType, defPackage);
    }

    @ForType(className = "android.content.res.ResourcesImpl")
    interface ResourcesImplReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
