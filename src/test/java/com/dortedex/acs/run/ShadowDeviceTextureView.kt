/*
 * The device's TextureView for the start command (host side, not app code). Robolectric's has no
 * hardware layer: its getBitmap gives an empty bitmap and logs that TextureView is not supported.
 * A phone's gives the frame on the view's surface: black here, as the device's decoders pass frames
 * through. So while the view has its surface, the picture asked for is black, at the size asked for.
 */
package com.dortedex.acs.run

import android.graphics.Bitmap
import android.graphics.Color
import android.view.TextureView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowTextureView

@Implements(TextureView::class)
class ShadowDeviceTextureView : ShadowTextureView() {

    @RealObject
    private lateinit var view: TextureView

    @Implementation
    protected fun getBitmap(bitmap: Bitmap): Bitmap {
        if (view.isAvailable) bitmap.eraseColor(Color.BLACK)
        return bitmap
    }
}
