package com.zaldavo.vrlockscreen;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.zaldavo.vrlockscreen.services.LocalService;

import android.content.ComponentName;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: Android's native libraries don't exist here, so SoLoader gets a
 * library folder and Fresco runs on heap buffers without native code. The stand-in server is started
 * once per JVM before the app reads its address. A bound LocalService hands over its binder, as Android
 * does.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        StandInServer.start();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setDownsampleEnabled(true)
                .experiment().setNativeCodeDisabled(true)
                .build());
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, LocalService.class), new LocalService().onBind(null));
    }
}
