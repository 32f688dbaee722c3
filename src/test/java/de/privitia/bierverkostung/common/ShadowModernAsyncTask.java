package de.privitia.bierverkostung.common;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs the loads of the support library's loaders on the calling thread, as UiTestHelper has the
 * AsyncTasks run, so that no load of one test is still reaching the provider when Robolectric sets
 * up the next test; results are still delivered through the main looper. Registered for all tests
 * in robolectric.properties.
 */
@Implements(className = ShadowModernAsyncTask.MODERN_ASYNC_TASK, isInAndroidSdk = false)
public final class ShadowModernAsyncTask
{
    static final String MODERN_ASYNC_TASK = "android.support.v4.content.ModernAsyncTask";

    @RealObject
    private Object task;

    @Implementation
    protected Object executeOnExecutor(final Executor executor, final Object... params)
    {
        return reflector(ModernAsyncTaskReflector.class, task).executeOnExecutor(Runnable::run, params);
    }

    @ForType(className = MODERN_ASYNC_TASK)
    private interface ModernAsyncTaskReflector
    {
        @Direct
        Object executeOnExecutor(Executor executor, Object... params);
    }
}
