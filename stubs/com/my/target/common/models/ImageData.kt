// Stand-in for the myTarget SDK's image data: an image's address, size and bitmap once loaded.
package com.my.target.common.models

import android.graphics.Bitmap

class ImageData(val url: String, val width: Int = 0, val height: Int = 0, val bitmap: Bitmap? = null)
