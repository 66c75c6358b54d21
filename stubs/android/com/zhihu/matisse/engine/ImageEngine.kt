// Stand-in for Matisse's ImageEngine (com.zhihu.matisse): the picker's image loader. The system
// picker used by the Matisse stand-in draws its own thumbnails, so nothing is called on it.
package com.zhihu.matisse.engine

interface ImageEngine
