/*
 * Rearranges raw YUV 4:2:0 frames stored in one byte array, with width*height luma bytes followed
 * by width*height/2 chroma bytes. Every routine allocates a fresh width*height*3/2 array and fills
 * it from the source. The dispatchers rotateYv12 and rotateNv21 choose a private routine by
 * degrees. After 90 or 270 degrees the result is height pixels wide and width tall, which is why
 * start swaps the encoder dimensions.
 */
package mediacodec.com.libvideo;

/**
 * Mirrors and rotates YV12 (planar: Y, V, U) and NV21 (semi-planar: Y, interleaved VU) frames.
 */
class YuvRotator {
    /**
     * Output row w is source column w, read from the bottom row up. Example for a 4x2 luma plane
     * with rows 0..3 and 4..7: output starts src[4], src[0], src[5], src[1], so each output row is
     * two bytes wide.
     */
    private byte[] rotate90Yv12(byte[] src, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];

        int nYDst = width * height;
        int nYUVStart = width * height * 5 / 4;
        int nSrc = (height - 1) * width;
        int i = 0;

        for(int w = 0; w < width; w++) {
            int nSrcTmp = nSrc;
            for(int h = height - 1; h >= 0; h--) {
                yuv[i] = src[nSrcTmp + w];
                nSrcTmp = nSrcTmp - width;
                i = i + 1;
            }
        }

        // The V plane at width*height and the U plane at width*height*5/4 are each halfWidth by
        // halfHeight and are turned the same way, with V written through i and U through j.
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        i = nYDst;
        int j = nYUVStart;
        nSrc = nYDst;
        nYUVStart = nYDst * 5 / 4;
        int uvSrc = (halfHeight - 1) * halfWidth;
        for (int w = 0; w < halfWidth; w++) {
            int uvSrcTmp = uvSrc;
            for (int h = halfHeight - 1; h >= 0; h--) {
                yuv[i] = src[nSrc + uvSrcTmp + w];
                yuv[j] = src[nYUVStart + uvSrcTmp + w];
                uvSrcTmp = uvSrcTmp - halfWidth;
                i++;
                j++;
            }
        }

        return yuv;
    }

    /**
     * Reversing the whole luma plane turns it by 180 degrees, because the last pixel becomes the
     * first.
     */
    private byte[] rotate180Yv12(byte[] src, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];

        int i = 0, pos = width * height - 1;
        while (i <= pos) {
            yuv[i] = src[pos - i];
            i++;
        }

        // Each chroma plane is reversed on its own, so V stays before U. Example 4x2: V is
        // src[8..9] and U is src[10..11], giving yuv[8] = src[9], yuv[9] = src[8], yuv[10] =
        // src[11] and yuv[11] = src[10].
        i = width * height;
        pos = width * height * 5 / 4 - 1;
        int j = width * height * 5 / 4;
        int k = width * height * 3 / 2 - 1;
        int dataNum = width * height / 4;
        int count = 0;
        while (count < dataNum) {
            yuv[i + count] = src[pos - count];
            yuv[j + count] = src[k - count];
            count++;
        }

        return yuv;
    }

    /**
     * Output row nw starts at column width-1-nw of the last source row and moves up one row per
     * step. Example 4x2: pos starts at 7, giving src[7], src[3], then src[6], src[2].
     */
    private byte[] rotate270Yv12(byte[] src, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];

        int i = 0;
        for (int nw = 0; nw < width ; nw++){
            int pos = width * height - 1;
            for(int nh = 0; nh < height; nh++) {
                yuv[i] = src[pos - nw];
                i++;
                pos = pos - width;
            }
        }

        // The chroma planes follow the same walk on halfWidth by halfHeight, with pos restarting
        // at the last index of one plane for each output row.
        int halfWidth = width/2;
        int halfHeight = height/2;
        int nYDst = width * height;
        int nYUVStart = width * height * 5 / 4;
        i = 0;
        for(int nw = 0; nw < halfWidth; nw++) {
            int pos = halfWidth * halfHeight - 1;
            for(int nh = 0; nh < halfHeight; nh++) {
                yuv[nYDst + i] = src[nYDst + pos - nw];
                yuv[nYUVStart + i] = src[nYUVStart + pos - nw];
                i++;
                pos = pos - halfWidth;
            }
        }

        return yuv;
    }

    /**
     * Reverses every row of each plane: luma rows of width bytes, then V and U rows of halfWidth
     * bytes. A row a b c d becomes d c b a.
     */
    public byte[] mirrorYv12(byte[] src, int width, int height) {
        byte[] dst = new byte[width * height * 3 / 2];
        int h;
        for(h = 0; h < height; h++) {
            for(int w = 0; w < width; w++) {
                dst[width * h + w] = src[width * h + (width - w - 1)];
            }
        }

        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int pos = width * height;
        int j = pos * 5 / 4;
        for(h = 0; h < halfHeight; h++) {
            for(int w = 0; w < halfWidth; w++) {
                dst[halfWidth * h + pos + w] = src[halfWidth * h + pos + (halfWidth - w - 1)];
                dst[halfWidth * h + j + w] = src[halfWidth * h + j + (halfWidth - w - 1)];
            }
        }

        return dst;
    }

    /**
     * Any other rotation, including 0, returns src itself without copying.
     */
    public byte[] rotateYv12(byte[] src, int width, int height, int rotation) {
        if( 90 == rotation ) {
            src = rotate90Yv12(src, width, height);
        } else if( 180 == rotation) {
            src = rotate180Yv12(src, width, height);
        } else if( 270 == rotation) {
            src = rotate270Yv12(src, width, height);
        }

        return src;
    }

    /**
     * Luma is handled as in rotate90Yv12, with output row w taken from source column w, bottom to
     * top.
     */
    private byte[] rotate90Nv21(byte[] src, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];

        int i = 0;
        for(int w = 0; w < width; w++) {
            for(int h = height - 1; h >= 0; h--) {
                yuv[i] = src[h * width + w];
                ++i;
            }
        }

        // Chroma is written backwards from the end of the buffer
        i = width * height * 3 /2 - 1;
        // w walks the VU pairs of each chroma row from the right, and each pair is written from
        // the end of the buffer back to front, so V stays before U. Example 4x2 with chroma at
        // src[8..11]: yuv[11] = src[11], yuv[10] = src[10], then yuv[9] = src[9], yuv[8] = src[8].
        for(int w = width - 1; w > 0; w = w - 2) {
            for(int h = 0; h < height/2; h++) {
                yuv[i] = src[(width * height) + (h * width) + w];
                --i;
                yuv[i] = src[(width * height) + (h * width) + (w-1)];
                --i;
            }
        }

        return yuv;
    }

    private byte[] rotate180Nv21(byte[] src, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];

        int i = 0;
        for (int count = width * height - 1;  count >= 0; count--) {
            yuv[i] = src[count];
            i++;
        }

        // Reverse the VU pairs while keeping each pair's byte order
        for (int count = width * height * 3 / 2 - 1;  count >= width * height; count = count - 2) {
            // count points at the U byte of a pair, and count-1 at its V. Example 4x2: count 11
            // copies src[10], src[11] into yuv[8..9], then count 9 copies src[8], src[9] into
            // yuv[10..11].
            yuv[i] = src[count - 1];
            i++;
            yuv[i] = src[count];
            i++;
        }
        return yuv;
    }

    private byte[] rotate270Nv21(byte[] src, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];

        int count = 0;
        int offset;
        int uvHeight;
        if( 0 == width && 0 == height ) {
            uvHeight = 0;
            offset = 0;
        } else {
            offset = width * height;
            // uvHeight is the number of chroma rows, for example 240 for height 480.
            uvHeight = height >> 1;
        }

        // Transpose the frame, then rotate it by 180 degrees
        int nYPos;
        // Output row x is source column x, read top to bottom.
        for(int x = 0; x < width; x++) {
            nYPos = 0;
            for(int y = 0; y < height; y++) {
                yuv[count] = src[nYPos + x];
                count++;
                nYPos += width;
            }
        }

        // x steps by 2, so each VU pair is copied together as it moves down the chroma rows of
        // that pair column.
        for(int x = 0; x < width; x = x + 2) {
            nYPos = 0;
            for(int y = 0; y < uvHeight; y++) {
                yuv[count] = src[offset + nYPos + x];
                count++;
                yuv[count] = src[offset + nYPos + x + 1];
                count++;
                nYPos = nYPos + width;
            }

        }

        // rotate180Nv21 depends only on width*height, so the transposed buffer can be passed with
        // the dimensions left unswapped.
        return  rotate180Nv21(yuv, width, height);
    }

    /**
     * Dispatches like rotateYv12, returning src itself for any other value.
     */
    public byte[] rotateNv21(byte[] src, int width, int height, int rotation) {
        if( 90 == rotation ) {
            src = rotate90Nv21(src, width, height);
        } else if( 180 == rotation) {
            src = rotate180Nv21(src, width, height);
        } else if( 270 == rotation) {
            src = rotate270Nv21(src, width, height);
        }

        return src;
    }
}
