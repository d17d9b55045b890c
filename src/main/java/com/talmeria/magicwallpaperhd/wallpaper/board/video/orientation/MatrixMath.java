/*
 * Column-major 4x4 float matrix helpers: an identity writer, and in-place post-multiplication of a
 * matrix by a rotation given as degrees about an axis. setRotation builds the rotation into a
 * shared static scratch buffer, multiplies into the buffer's other half, then copies the product
 * back. Callers outside this class use only setIdentity and setRotation.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

class MatrixMath {

    /**
     * Writes 16 entries starting at offset, so m needs at least offset + 16 elements; earlier
     * contents are overwritten.
     */
    public static void setIdentity( float m[], int offset )
    {
        for( int i = 0; i < 16; i++ )
            m[offset + i] = 0.0f;

        // A stride of 5 lands on 0, 5, 10 and 15, the diagonal of a 4x4 stored in 16 slots.
        for( int i = 0; i < 16; i += 5 )
            m[offset + i] = 1.0f;
    }

    private static float length( float x, float y, float z )
    {
        return (float)Math.sqrt( x * x + y * y + z * z );
    }

    /**
     * Scratch space shared by every caller: slots 0-15 hold the rotation and 16-31 the product.
     * The lock in setRotation keeps concurrent callers from overwriting each other's halves.
     */
    private static final float[] matrixBuffer = new float[32];

    /**
     * Replaces the 16 floats of rm at rmOffset with rm × R, where R turns a degrees about (x, y,
     * z). The product lands in the buffer first because multiplyMatrices reads lhs after writing
     * result entries, so writing straight into rm would mix old and new values.
     */
    public static void setRotation( float rm[], int rmOffset, float a, float x, float y, float z )
    {
        synchronized( matrixBuffer )
        {
            buildRotation( matrixBuffer, 0, a, x, y, z );
            multiplyMatrices( matrixBuffer, 16, rm, rmOffset, matrixBuffer, 0 );
            System.arraycopy( matrixBuffer, 16, rm, rmOffset, 16 );
        }
    }

    /**
     * Fills 16 floats at offset with a column-major rotation. The fourth row and column are set to
     * 0, 0, 0, 1 up front, and one of four branches sets the nine 3x3 entries.
     */
    private static void buildRotation( float[] rotationM, int offset, float a, float x, float y, float z ) {
        rotationM[offset + 3] = 0.0f; rotationM[offset + 7] = 0.0f; rotationM[offset + 11] = 0.0f;
        rotationM[offset + 12] = 0.0f; rotationM[offset + 13] = 0.0f; rotationM[offset + 14] = 0.0f;
        rotationM[offset + 15] = 1.0f;

        // Degrees to radians (π/180); 90 becomes about 1.5708, giving s = 1 and c ≈ 0.
        a *= 0.017453292f;
        float s = (float)Math.sin( a );
        float c = (float)Math.cos( a );

        // Exact unit axes take a shortcut. For a = 90 about x, entries 5 and 10 become c ≈ 0,
        // entry 6 becomes 1 and entry 9 becomes -1, so the y column (entries 4-7) is (0, 0, 1) and
        // y turns into z.
        if( 1.0f == x && 0.0f == y && 0.0f == z ) {
            rotationM[offset + 5] = c; rotationM[offset + 10] = c;
            rotationM[offset + 6] = s; rotationM[offset + 9] = -s;
            rotationM[offset + 1] = 0; rotationM[offset + 2] = 0;
            rotationM[offset + 4] = 0; rotationM[offset + 8] = 0;
            rotationM[offset + 0] = 1;
        } else if( 0.0f == x && 1.0f == y && 0.0f == z ) {
            rotationM[offset + 0] = c; rotationM[offset + 10] = c;
            rotationM[offset + 8] = s; rotationM[offset + 2] = -s;
            rotationM[offset + 1] = 0; rotationM[offset + 4] = 0;
            rotationM[offset + 6] = 0; rotationM[offset + 9] = 0;
            rotationM[offset + 5] = 1;
        } else if( 0.0f == x && 0.0f == y && 1.0f == z ) {
            rotationM[offset + 0] = c; rotationM[offset + 5] = c;
            rotationM[offset + 1] = s; rotationM[offset + 4] = -s;
            rotationM[offset + 2] = 0; rotationM[offset + 6] = 0;
            rotationM[offset + 8] = 0; rotationM[offset + 9] = 0;
            rotationM[offset + 10] = 1;
        } else {
            // Any other axis is scaled to unit length first, so (0, 0, 2) becomes (0, 0, 1). A
            // zero axis gives length 0, an infinite reciprocal and NaN entries.
            float len = length( x, y, z );
            if( 1.0f != len )
            {
                float recipLen = 1.0f / len;
                x *= recipLen;
                y *= recipLen;
                z *= recipLen;
            }
            // With nc = 1 - c, these nine entries form the axis-angle rotation matrix; for axis
            // (1, 0, 0), entry 0 is nc + c = 1, which matches the shortcut above.
            float nc = 1.0f - c;
            float xy = x * y;
            float yz = y * z;
            float zx = z * x;
            float xs = x * s;
            float ys = y * s;
            float zs = z * s;
            rotationM[offset +  0] = x*x*nc +  c;
            rotationM[offset +  4] =  xy*nc - zs;
            rotationM[offset +  8] =  zx*nc + ys;
            rotationM[offset +  1] =  xy*nc + zs;
            rotationM[offset +  5] = y*y*nc +  c;
            rotationM[offset +  9] =  yz*nc - xs;
            rotationM[offset +  2] =  zx*nc - ys;
            rotationM[offset +  6] =  yz*nc + xs;
            rotationM[offset + 10] = z*z*nc +  c;
        }
    }

    /**
     * Computes result = lhs × rhs for column-major 4x4 matrices: entry col*4+row is the sum over k
     * of lhs[k*4+row] × rhs[col*4+k]. result must not overlap lhs or rhs, because later entries
     * read inputs that earlier writes would already have replaced.
     */
    private static void multiplyMatrices( float[] result, int resultOffset, float[] lhs, int lhsOffset, float[] rhs, int rhsOffset )
    {
        result[resultOffset + 0] = lhs[lhsOffset + 0] * rhs[rhsOffset + 0] +
                lhs[lhsOffset + 4] * rhs[rhsOffset + 1] +
                lhs[lhsOffset + 8] * rhs[rhsOffset + 2] +
                lhs[lhsOffset + 12] * rhs[rhsOffset + 3];
        result[resultOffset + 1] = lhs[lhsOffset + 1] * rhs[rhsOffset + 0] +
                lhs[lhsOffset + 5] * rhs[rhsOffset + 1] +
                lhs[lhsOffset + 9] * rhs[rhsOffset + 2] +
                lhs[lhsOffset + 13] * rhs[rhsOffset + 3];
        result[resultOffset + 2] = lhs[lhsOffset + 2] * rhs[rhsOffset + 0] +
                lhs[lhsOffset + 6] * rhs[rhsOffset + 1] +
                lhs[lhsOffset + 10] * rhs[rhsOffset + 2] +
                lhs[lhsOffset + 14] * rhs[rhsOffset + 3];
        result[resultOffset + 3] = lhs[lhsOffset + 3] * rhs[rhsOffset + 0] +
                lhs[lhsOffset + 7] * rhs[rhsOffset + 1] +
                lhs[lhsOffset + 11] * rhs[rhsOffset + 2] +
                lhs[lhsOffset + 15] * rhs[rhsOffset + 3];
        result[resultOffset + 4] = lhs[lhsOffset + 0] * rhs[rhsOffset + 4] +
                lhs[lhsOffset + 4] * rhs[rhsOffset + 5] +
                lhs[lhsOffset + 8] * rhs[rhsOffset + 6] +
                lhs[lhsOffset + 12] * rhs[rhsOffset + 7];
        result[resultOffset + 5] = lhs[lhsOffset + 1] * rhs[rhsOffset + 4] +
                lhs[lhsOffset + 5] * rhs[rhsOffset + 5] +
                lhs[lhsOffset + 9] * rhs[rhsOffset + 6] +
                lhs[lhsOffset + 13] * rhs[rhsOffset + 7];
        result[resultOffset + 6] = lhs[lhsOffset + 2] * rhs[rhsOffset + 4] +
                lhs[lhsOffset + 6] * rhs[rhsOffset + 5] +
                lhs[lhsOffset + 10] * rhs[rhsOffset + 6] +
                lhs[lhsOffset + 14] * rhs[rhsOffset + 7];
        result[resultOffset + 7] = lhs[lhsOffset + 3] * rhs[rhsOffset + 4] +
                lhs[lhsOffset + 7] * rhs[rhsOffset + 5] +
                lhs[lhsOffset + 11] * rhs[rhsOffset + 6] +
                lhs[lhsOffset + 15] * rhs[rhsOffset + 7];
        result[resultOffset + 8] = lhs[lhsOffset + 0] * rhs[rhsOffset + 8] +
                lhs[lhsOffset + 4] * rhs[rhsOffset + 9] +
                lhs[lhsOffset + 8] * rhs[rhsOffset + 10] +
                lhs[lhsOffset + 12] * rhs[rhsOffset + 11];
        result[resultOffset + 9] = lhs[lhsOffset + 1] * rhs[rhsOffset + 8] +
                lhs[lhsOffset + 5] * rhs[rhsOffset + 9] +
                lhs[lhsOffset + 9] * rhs[rhsOffset + 10] +
                lhs[lhsOffset + 13] * rhs[rhsOffset + 11];
        result[resultOffset + 10] = lhs[lhsOffset + 2] * rhs[rhsOffset + 8] +
                lhs[lhsOffset + 6] * rhs[rhsOffset + 9] +
                lhs[lhsOffset + 10] * rhs[rhsOffset + 10] +
                lhs[lhsOffset + 14] * rhs[rhsOffset + 11];
        result[resultOffset + 11] = lhs[lhsOffset + 3] * rhs[rhsOffset + 8] +
                lhs[lhsOffset + 7] * rhs[rhsOffset + 9] +
                lhs[lhsOffset + 11] * rhs[rhsOffset + 10] +
                lhs[lhsOffset + 15] * rhs[rhsOffset + 11];
        result[resultOffset + 12] = lhs[lhsOffset + 0] * rhs[rhsOffset + 12] +
                lhs[lhsOffset + 4] * rhs[rhsOffset + 13] +
                lhs[lhsOffset + 8] * rhs[rhsOffset + 14] +
                lhs[lhsOffset + 12] * rhs[rhsOffset + 15];
        result[resultOffset + 13] = lhs[lhsOffset + 1] * rhs[rhsOffset + 12] +
                lhs[lhsOffset + 5] * rhs[rhsOffset + 13] +
                lhs[lhsOffset + 9] * rhs[rhsOffset + 14] +
                lhs[lhsOffset + 13] * rhs[rhsOffset + 15];
        result[resultOffset + 14] = lhs[lhsOffset + 2] * rhs[rhsOffset + 12] +
                lhs[lhsOffset + 6] * rhs[rhsOffset + 13] +
                lhs[lhsOffset + 10] * rhs[rhsOffset + 14] +
                lhs[lhsOffset + 14] * rhs[rhsOffset + 15];
        result[resultOffset + 15] = lhs[lhsOffset + 3] * rhs[rhsOffset + 12] +
                lhs[lhsOffset + 7] * rhs[rhsOffset + 13] +
                lhs[lhsOffset + 11] * rhs[rhsOffset + 14] +
                lhs[lhsOffset + 15] * rhs[rhsOffset + 15];
    }
}
