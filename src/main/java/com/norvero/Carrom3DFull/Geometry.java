/*
 * Keeps static mesh arrays, with float values stored as raw int bits, and builds a Mesh from them.
 * Two routines stretch a vertex array in place by stepping over x, y, z triples. Each pushes x
 * outward when it lies beyond ±100, leaves y alone and shifts z away from zero. The hex variant
 * moves z beyond ±130 twice as far.
 */
package com.norvero.Carrom3DFull;

public class Geometry {

    public static int[] meshFaces = null;
    public static int[] meshVertices = null;
    public static int[] meshNormals = null;
    public static int[] meshTexCoords = null;
    public static int[] meshColors = null;

    public static Mesh CreateMesh(){
        // Uses whichever arrays are assigned when it is called.
        return Mesh.Construct(meshVertices, meshNormals, meshTexCoords, meshColors, meshFaces);
    }

    protected static void TranslateVertsForScalingHex(int[] meshVertices, float scaleSideLength, float scaleHeight) {
        // move the rim vertex away by a scaleSideLength
        // and move the edge vertex vertically by scaleHeight
        for ( int i = 0; i < meshVertices.length; i += 3 ){
            // Each value is decoded from float bits, adjusted, then stored back as bits.
            float xTemp = Float.intBitsToFloat(meshVertices[i]);
            // An x within [-100, 100] is left unchanged. With scaleSideLength 5, x = 120 becomes
            // 125.
            if ( xTemp < - 100 ){
                xTemp -= scaleSideLength;
            } else if ( xTemp > 100 ) {
                xTemp += scaleSideLength;
            }
            meshVertices[i] = Float.floatToIntBits(xTemp);

            float zTemp = Float.intBitsToFloat(meshVertices[i + 2]);
            // With scaleHeight 3, z = -140 becomes -146, z = -50 becomes -53, and z = 0 becomes 3,
            // because zero counts as upper.
            if ( zTemp < - 130 )
                zTemp -= 2 * scaleHeight;
            else if ( zTemp < 0 )
                zTemp -= scaleHeight;
            else if ( zTemp > 130 )
                zTemp += 2 * scaleHeight;
            else
                zTemp += scaleHeight;
            meshVertices[i + 2] = Float.floatToIntBits(zTemp);
        }
    }

    protected static void TranslateVertsForScalingRegular(int[] meshVertices, float scaleSideLength, float scaleHeight) {
        // move the rim vertex away by a scaleSideLength
        // and move the edge vertex vertically by scaleHeight
        for ( int i = 0; i < meshVertices.length; i += 3 ){
            float xTemp = Float.intBitsToFloat(meshVertices[i]);
            if ( xTemp < - 100 ){
                xTemp -= scaleSideLength;
            } else if ( xTemp > 100 ) {
                xTemp += scaleSideLength;
            }
            meshVertices[i] = Float.floatToIntBits(xTemp);

            float zTemp = Float.intBitsToFloat(meshVertices[i + 2]);
            // A z of exactly zero moves up.
            if ( zTemp < 0 ) {
                zTemp -= scaleHeight;
            } else {
                zTemp += scaleHeight;
            }
            meshVertices[i + 2] = Float.floatToIntBits(zTemp);
        }
    }


}
