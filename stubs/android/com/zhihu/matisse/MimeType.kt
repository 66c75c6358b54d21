// Stand-in for Matisse's MimeType (com.zhihu.matisse): the kinds of media the picker offers.
package com.zhihu.matisse

class MimeType private constructor(val mimeType: String) {

    companion object {
        fun ofImage(): Set<MimeType> = setOf(MimeType("image/*"))
    }
}
