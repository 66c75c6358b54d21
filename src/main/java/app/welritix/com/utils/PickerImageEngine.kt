package app.welritix.com.utils

import com.zhihu.matisse.engine.ImageEngine

/**
 * The image engine handed to Matisse. The picker shows the system's own thumbnails, so nothing is
 * loaded through it.
 */
class PickerImageEngine : ImageEngine
