/*
 * Sets up Fresco once per process, ahead of any drawee view, with Java buffer memory, the Java
 * transcoder and native code switched off.
 */
package com.solterex.stickerly.stickermaker

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType

class StickerApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Every SimpleDraweeView needs Fresco first. The Java-only pipeline needs no native library.
        val config = ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .experiment().setNativeCodeDisabled(true)
            .build()
        // Null keeps Fresco's default drawee settings; false keeps it from loading native
        // libraries.
        Fresco.initialize(this, config, null, false)
    }
}
