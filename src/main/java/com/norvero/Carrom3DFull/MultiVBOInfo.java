/*
 * Packs several meshes into one GL11 buffer object and records where each mesh's streams sit in
 * it. CreateVBOInfo runs InitVBOs and returns null on failure. InitVBOs sums the byte size of
 * every mesh; then, mesh by mesh, it gives each a VBOInfo with a running offset and calls
 * Mesh.MoveMeshToVBO, which reserves the buffer at mesh 0 and writes the data. UninitVBOs deletes
 * the handle and sets it back to zero.
 */
package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

//-----------------------------------------------------------------------------------------

final class MultiVBOInfo
{
    /**
     * A zero handle means no buffer; both the failure path and UninitVBOs reset it to zero.
     */
    int[] VBOs = new int[1];
    VBOInfo[] infoArr = null;
    /**
     * Total of every mesh's totalSize, used by mesh 0 to reserve the whole buffer.
     */
    int bufferSize;
    
    //---------------------------------------------------------------------------------------------
    
    static MultiVBOInfo CreateVBOInfo(GL10 gl, Mesh[] meshArr)
    {
        MultiVBOInfo vboInfo = new MultiVBOInfo();
        if(!(vboInfo.InitVBOs(gl, meshArr)))
            vboInfo = null;
        return vboInfo;
    }
    
    //---------------------------------------------------------------------------------------------

    boolean InitVBOs(GL10 gl, Mesh[] meshArr)
    {
        boolean retVal = false;
        
        GL11 gl11 = gl instanceof GL11 ? (GL11)gl : null;

        // Returns false with nothing allocated when VBOs are off in Settings, the GL is not GL11,
        // or the array is empty.
        if(!Settings.useVBOs || gl11 == null || meshArr.length <= 0)
            return retVal;

        try
        {
            gl11.glGenBuffers(1, VBOs, 0);  // generate the VBO handle
            // A zero handle counts as failure; the throw sends it to the cleanup in the catch.
            if( VBOs[0] == 0 )
                throw new Exception();
            
            infoArr = new VBOInfo[meshArr.length];

            // The buffer holds every mesh: 4 bytes per vertex, normal and texture value, 2 per index.
            bufferSize = 0;
            // Four bytes per float value and two per index: a mesh with 9 position floats, no
            // normals or texture values and 3 indices takes 9*4+3*2 = 42 bytes. Every mesh needs
            // non-null verticesBuf and facesBuf.
            for( Mesh m : meshArr )
                bufferSize += (m.verticesBuf.capacity() + (m.normalsBuf != null ? m.normalsBuf.capacity() : 0)
                        + (m.texCoordsBuf != null ? m.texCoordsBuf.capacity() : 0))*SizeOf.FLOAT + m.facesBuf.capacity()*SizeOf.SHORT;

            int curVBOOffset = 0;
            for( int i=0; i<meshArr.length; i++ )
            {
                infoArr[i] = new VBOInfo();
                // The offset must be set before MoveMeshToVBO writes, and totalSize is read only
                // afterwards because that call fills in the sizes.
                infoArr[i].vboOffset = curVBOOffset;
                meshArr[i].MoveMeshToVBO(gl11, this, i);
                curVBOOffset += infoArr[i].totalSize();
            }

            // Unbinding afterwards keeps later draws from reading this buffer by accident.
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
            
            retVal = true;
        }
        catch( Exception e )
        {     
            // Any failure deletes the handle, ignores errors from that delete, and zeroes the
            // handle.
            try { gl11.glDeleteBuffers(1, VBOs, 0 ); } catch( Exception e0 ) {}
            VBOs[0] = 0;
        }
        
        return retVal;
    }
    
    //---------------------------------------------------------------------------------------------

    final class VBOInfo
    {
        /**
         * Byte layout of one mesh: vertices at vboOffset, followed by normals, texture coordinates
         * and indices. With vboOffset 42, sizeV 36, sizeN 36, sizeT 0 and sizeF 6, offN is 78,
         * offT and offF are 114, and totalSize is 78.
         */
        int vboOffset;
        int sizeV, sizeN, sizeT, sizeF;

        int offV() { return vboOffset; }
        int offN() { return vboOffset + sizeV; }
        int offT() { return vboOffset + sizeV + sizeN; }
        int offF() { return vboOffset + sizeV + sizeN + sizeT; }
        int totalSize() {
            return sizeV + sizeN + sizeT + sizeF;
        }
    }
    
    //---------------------------------------------------------------------------------------------

    void UninitVBOs(GL10 gl)
    {
        GL11 gl11 = gl instanceof GL11 ? (GL11)gl : null;
        
        // Deletes only when a GL11 and a non-zero handle are present; errors are ignored and the
        // handle is zeroed either way.
        if(gl11 != null && VBOs[0] != 0)
        {
            try { gl11.glDeleteBuffers(1, VBOs, 0 ); } catch( Exception e ) {}
        }
        
        VBOs[0] = 0;
    }

}
