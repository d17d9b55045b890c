/*
 * Index tables for picking or transposing 3x3 blocks out of flat 9- and 16-element float arrays,
 * plus a holder whose rotationMatrix starts as the 4x4 identity through MatrixMath.setIdentity.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

public class MatrixIndices {

    public static final int[] IDENTITY_INDICES_3X3 =
            { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * Picks the upper-left 3x3 block of a 16-element 4x4 matrix by skipping every fourth slot.
     */
    public static final int[] SUBMATRIX_INDICES_3X3 =
            { 0, 1, 2, 4, 5, 6, 8, 9, 10 };

    public static final int[] TRANSPOSE_INDICES_3X3 =
            { 0, 3, 6, 1, 4, 7, 2, 5, 8 };

    public static final int[] TRANSPOSE_INDICES_3X3_4X4 =
            { 0, 4, 8, 1, 5, 9, 2, 6, 10 };

    private static final int[] IDENTITY_INDICES_4X4 =
            { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

    private static final int[] TRANSPOSE_INDICES_4X4 =
            { 0, 4, 8, 12, 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15 };

    public float[] rotationMatrix;

    private boolean ready = false;

    public MatrixIndices()
    {
        this.rotationMatrix = new float[16];
        this.ready = true;
        MatrixMath.setIdentity( this.rotationMatrix, 0 );
    }
}
