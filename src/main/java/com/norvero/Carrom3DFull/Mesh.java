/*
 * Builds renderable meshes from raw arrays and keeps each vertex, normal and texture coordinate
 * stream twice, as floats and as values from FixedPointUtils.toFixed, in native-order direct
 * buffers. Two Construct factories fill these buffers: one takes float and short arrays, the other
 * takes int arrays holding float bit patterns and packed index pairs. RotateMesh, TranslateMesh
 * and ScaleMesh edit the float and fixed copies together so the two stay in step. MoveMeshToVBO
 * then uploads one copy of each stream, picked by the static useFixedPointMeshes flag, plus the
 * indices into a GL11 buffer whose layout a VBOInfo or MultiVBOInfo entry records.
 */
package com.norvero.Carrom3DFull;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

//-----------------------------------------------------------------------------------------

public class Mesh 
{
    /**
     * Read only at upload time in MoveMeshToVBO, so changing it affects later uploads and not
     * buffers already sent to GL.
     */
    public static boolean useFixedPointMeshes = false;
    
    /**
     * Vertex array length divided by three, so it counts xyz triples; the rotate, translate and
     * scale loops use it as their bound.
     */
    public int numVertices = 0;
    /**
     * Index count divided by three; it is zero when the float factory gets no index array.
     */
    public int numFaces = 0;
    
    // float buffers, each with a fixed point copy; useFixedPointMeshes picks which one goes to the VBO
    public FloatBuffer verticesBuf = null;
    public FloatBuffer normalsBuf = null;
    public FloatBuffer texCoordsBuf = null;
    public IntBuffer verticesBufX = null;
    public IntBuffer normalsBufX = null;
    public IntBuffer texCoordsBufX = null;
    public IntBuffer colorsBuf = null;
    public ShortBuffer facesBuf = null;
    
    /**
     * Private so instances come only from the Construct factories, which fill each buffer they
     * create and rewind it to position zero.
     */
    private Mesh() {}
    
    //-------------------------------------------------------------------------------------

    public static Mesh Construct( float[] _verticesBuf, float[] _normalsBuf, float[] _texCoordsBuf, 
            int[] _colorsBuf, short[] _facesBuf )
    {
        Mesh m = new Mesh();
        
        // Integer division, so trailing values that do not make a full xyz triple are left out of
        // the count but still copied below.
        m.numVertices = _verticesBuf.length / 3;
        m.numFaces = _facesBuf != null ? _facesBuf.length / 3 : 0;
        
        // Direct native-order buffers are what GL reads from; the fixed copy gets its own
        // allocation of the same byte size.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect( _verticesBuf.length*SizeOf.FLOAT );
        byteBuf.order( ByteOrder.nativeOrder() );
        m.verticesBuf = byteBuf.asFloatBuffer();
        
        ByteBuffer byteBufX = ByteBuffer.allocateDirect( _verticesBuf.length*SizeOf.FLOAT );
        byteBufX.order( ByteOrder.nativeOrder() );
        m.verticesBufX = byteBufX.asIntBuffer();
        
        if( _normalsBuf != null )
        {
            // Normals are sized from the vertex array and read at each vertex index in the loop
            // below, so _normalsBuf must be at least as long as _verticesBuf.
            byteBuf = ByteBuffer.allocateDirect( _verticesBuf.length*SizeOf.FLOAT );
            byteBuf.order( ByteOrder.nativeOrder() );
            m.normalsBuf = byteBuf.asFloatBuffer();
            
            byteBufX = ByteBuffer.allocateDirect( _verticesBuf.length*SizeOf.FLOAT );
            byteBufX.order( ByteOrder.nativeOrder() );
            m.normalsBufX = byteBufX.asIntBuffer();
        }
        
        // One pass fills both vertex copies and, when present, both normal copies, because they
        // share the same index.
        for( int i=0; i < _verticesBuf.length; i++ )
        {
            float f = _verticesBuf[i];
            m.verticesBuf.put( f );
            m.verticesBufX.put( FixedPointUtils.toFixed( f ) );
            
            if( _normalsBuf != null )
            {
                f = _normalsBuf[i];
                m.normalsBuf.put( f );
                m.normalsBufX.put( FixedPointUtils.toFixed( f ) );
            }
        }
        
        // Each put advanced the position; rewinding to zero lets GL and later relative reads start
        // at the first value.
        m.verticesBuf.position( 0 );
        m.verticesBufX.position( 0 );
        
        if( _normalsBuf != null )
        {
            m.normalsBuf.position( 0 );
            m.normalsBufX.position( 0 );
        }
        
        // Texture coordinates have their own length and loop, since there are usually fewer of
        // them per vertex than positions.
        if( _texCoordsBuf != null )
        {
            byteBuf = ByteBuffer.allocateDirect( _texCoordsBuf.length*SizeOf.FLOAT );
            byteBuf.order( ByteOrder.nativeOrder() );
            m.texCoordsBuf = byteBuf.asFloatBuffer();

            byteBufX = ByteBuffer.allocateDirect( _texCoordsBuf.length*SizeOf.FLOAT );
            byteBufX.order( ByteOrder.nativeOrder() );
            m.texCoordsBufX = byteBufX.asIntBuffer();
            
            for( int i=0; i < _texCoordsBuf.length; i++ )
            {
                float f = _texCoordsBuf[i];
                m.texCoordsBuf.put( f );
                m.texCoordsBufX.put( FixedPointUtils.toFixed( f ) );
            }
            
            m.texCoordsBuf.position( 0 );
            m.texCoordsBufX.position( 0 );
        }

        // Colours are copied as given, with no fixed copy.
        if( _colorsBuf != null )
        {
            byteBuf = ByteBuffer.allocateDirect( _colorsBuf.length*SizeOf.INT );
            byteBuf.order( ByteOrder.nativeOrder() );
            m.colorsBuf = byteBuf.asIntBuffer();
            
            for( int i=0; i < _colorsBuf.length; i++ )
                m.colorsBuf.put( _colorsBuf[i] );

            m.colorsBuf.position( 0 );
        }
        
        // Without an index array facesBuf stays null; such a mesh must not be uploaded, because
        // both MoveMeshToVBO methods read facesBuf.capacity().
        if( _facesBuf != null )
        {
            byteBuf = ByteBuffer.allocateDirect( _facesBuf.length*SizeOf.SHORT );
            byteBuf.order( ByteOrder.nativeOrder() );
            m.facesBuf = byteBuf.asShortBuffer();
            
            for( int i=0; i < _facesBuf.length; i++ )
                m.facesBuf.put( _facesBuf[i] );

            m.facesBuf.position( 0 );
        }

        return m;
    }
    
    //-------------------------------------------------------------------------------------

    public static Mesh Construct( int[] _verticesBuf, int[] _normalsBuf, int[] _texCoordsBuf, 
            int[] _colorsBuf, int[] _facesBuf )
    {
        // In this factory every value is an int: vertex, normal and texture values are float bit
        // patterns, and each face int carries two indices.
        Mesh m = new Mesh();
        
        m.numVertices = _verticesBuf.length / 3;
        // Each int holds two indices, so the index count is twice the length: 3 ints give 6
        // indices and (3<<1)/3 = 2 triangles. _facesBuf must not be null here.
        m.numFaces = (_facesBuf.length<<1) / 3;
        
        ByteBuffer byteBuf = ByteBuffer.allocateDirect( _verticesBuf.length*SizeOf.INT );
        byteBuf.order( ByteOrder.nativeOrder() );
        m.verticesBuf = byteBuf.asFloatBuffer();
        
        ByteBuffer byteBufX = ByteBuffer.allocateDirect( _verticesBuf.length*SizeOf.INT );
        byteBufX.order( ByteOrder.nativeOrder() );
        m.verticesBufX = byteBufX.asIntBuffer();
        
        if( _normalsBuf != null )
        {
            byteBuf = ByteBuffer.allocateDirect( _verticesBuf.length*SizeOf.INT );
            byteBuf.order( ByteOrder.nativeOrder() );
            m.normalsBuf = byteBuf.asFloatBuffer();
            
            byteBufX = ByteBuffer.allocateDirect( _verticesBuf.length*SizeOf.INT );
            byteBufX.order( ByteOrder.nativeOrder() );
            m.normalsBufX = byteBufX.asIntBuffer();
        }
        
        for( int i=0; i < _verticesBuf.length; i++ )
        {
            // intBitsToFloat reinterprets the bits without converting, so the int must already
            // hold the float's encoding.
            float f = Float.intBitsToFloat( _verticesBuf[i] );
            m.verticesBuf.put( f );
            m.verticesBufX.put( FixedPointUtils.toFixed( f ) );
            
            if( _normalsBuf != null )
            {
                f = Float.intBitsToFloat( _normalsBuf[i] );
                m.normalsBuf.put( f );
                m.normalsBufX.put( FixedPointUtils.toFixed( f ) );
            }
        }
        
        m.verticesBuf.position( 0 );
        m.verticesBufX.position( 0 );
        
        if( _normalsBuf != null )
        {
            m.normalsBuf.position( 0 );
            m.normalsBufX.position( 0 );
        }
        
        if( _texCoordsBuf != null )
        {
            byteBuf = ByteBuffer.allocateDirect( _texCoordsBuf.length*SizeOf.INT );
            byteBuf.order( ByteOrder.nativeOrder() );
            m.texCoordsBuf = byteBuf.asFloatBuffer();

            byteBufX = ByteBuffer.allocateDirect( _texCoordsBuf.length*SizeOf.INT );
            byteBufX.order( ByteOrder.nativeOrder() );
            m.texCoordsBufX = byteBufX.asIntBuffer();
            
            for( int i=0; i < _texCoordsBuf.length; i++ )
            {
                float f = Float.intBitsToFloat( _texCoordsBuf[i] );
                m.texCoordsBuf.put( f );
                m.texCoordsBufX.put( FixedPointUtils.toFixed( f ) );
            }
            
            m.texCoordsBuf.position( 0 );
            m.texCoordsBufX.position( 0 );
        }

        if( _colorsBuf != null )
        {
            byteBuf = ByteBuffer.allocateDirect( _colorsBuf.length*SizeOf.INT );
            byteBuf.order( ByteOrder.nativeOrder() );
            m.colorsBuf = byteBuf.asIntBuffer();
            
            for( int i=0; i < _colorsBuf.length; i++ )
                m.colorsBuf.put( _colorsBuf[i] );

            m.colorsBuf.position( 0 );
        }
        
        // Sized in INT units because every int becomes two shorts: len*4 bytes hold exactly len*2
        // shorts.
        ByteBuffer byteBufF = ByteBuffer.allocateDirect( _facesBuf.length*SizeOf.INT );
        byteBufF.order( ByteOrder.nativeOrder() );
        m.facesBuf = byteBufF.asShortBuffer();
        
        for( int i=0; i < _facesBuf.length; i++ )
        {
            // each int packs two 16 bit indices, low half first
            m.facesBuf.put( (short)(_facesBuf[i] & 0xFFFF) );
            // The cast to short keeps only the low 16 bits of the shifted value, so the high half
            // comes through whatever its sign; 0x00050002 gives 2 and then 5.
            m.facesBuf.put( (short)(_facesBuf[i] >> 16) );
        }

        m.facesBuf.position( 0 );

        return m;
    }
    
    //-------------------------------------------------------------------------------------

    public static int numGPQs = 10;
    /**
     * A zero-filled mesh built at class load for numGPQs units of 12 position floats, 12 normal
     * floats, 8 texture floats and 6 indices, which is four vertices and two triangles per unit;
     * with 10 units that is 40 vertices and 20 faces. Changing numGPQs later does not resize it.
     */
    public static Mesh meshGPQA = Construct( new float[numGPQs*12], new float[numGPQs*12], new float[numGPQs*8],
                                        null, new short[numGPQs*6] );
        
    /**
     * Positions and normals are turned about the same axis, and both use numVertices because there
     * is one normal per vertex; Matrix.rotateM takes the angle in degrees.
     */
    public void RotateMesh(float angle, Vector3f unitAxis)
    {
        RotateMeshBuffers(verticesBuf, verticesBufX, numVertices, angle, unitAxis);
        RotateMeshBuffers(normalsBuf, normalsBufX, numVertices, angle, unitAxis);
    }

    /**
     * Rewrites each xyz triple in place with the rotation applied and refreshes the fixed copy
     * from the new floats; a null float buffer is skipped.
     */
    private void RotateMeshBuffers( FloatBuffer buf, IntBuffer bufX, int numElements, float angle, Vector3f unitAxis )
    {
        if( buf != null )
        {
            float[] matrix16F = new float[16];
            Matrix.setIdentityM( matrix16F, 0 );
            // This normalizes the caller's vector in place, so the argument is changed; it runs
            // once per buffer, twice per RotateMesh.
            unitAxis.NormalizeInPlace();
            Matrix.rotateM(matrix16F, 0, angle, unitAxis.x, unitAxis.y, unitAxis.z);

            buf.position(0);
            bufX.position(0);

            float inVec[] = new float[4];
            float outVec[] = new float[4];

            // w = 1 makes the 4x4 product a homogeneous transform; the matrix holds only a
            // rotation, so normals come out rotated with no offset added.
            inVec[3] = 1.0f;
            for(int i=0; i<numElements; i++)
            {
                int j=0;
                inVec[j  ] = buf.get( i*3+j );
                inVec[j+1] = buf.get( i*3+j+1 );
                inVec[j+2] = buf.get( i*3+j+2 );

                Matrix.multiplyMV(outVec, 0, matrix16F, 0, inVec, 0);

                // Absolute put does not move the position, and the fixed value is rebuilt from the
                // rotated float so both copies match.
                buf.put( i*3+j,   outVec[j] );
                bufX.put( i*3+j,   FixedPointUtils.toFixed( outVec[j] ) );
                buf.put( i*3+j+1, outVec[j+1] );
                bufX.put( i*3+j+1, FixedPointUtils.toFixed( outVec[j+1] ) );
                buf.put( i*3+j+2, outVec[j+2] );
                bufX.put( i*3+j+2, FixedPointUtils.toFixed( outVec[j+2] ) );

            }
        }
    }
    
    //---------------------------------------------------------------------------------------------

    public void TranslateMesh( float dx, float dy, float dz )
    {
        // Only verticesBuf is checked because both factories always create it together with
        // verticesBufX.
        if(verticesBuf != null)
        {
            verticesBuf.position(0);
            verticesBufX.position(0);

            // The deltas are converted once and added straight to the fixed values, not rebuilt
            // from the floats as ScaleMesh does.
            int dxX = FixedPointUtils.toFixed(dx);
            int dyX = FixedPointUtils.toFixed(dy);
            int dzX = FixedPointUtils.toFixed(dz);

            // The index advances three times per pass, once in the header and twice inside, so
            // each pass shifts one xyz vertex.
            for(int i=0; i < numVertices*3; i++)
            {
                verticesBuf.put(i, verticesBuf.get(i) + dx);
                verticesBufX.put(i, verticesBufX.get(i) + dxX);
                i++;
                verticesBuf.put(i, verticesBuf.get(i) + dy);
                verticesBufX.put(i, verticesBufX.get(i) + dyX);
                i++;
                verticesBuf.put(i, verticesBuf.get(i) + dz);
                verticesBufX.put(i, verticesBufX.get(i) + dzX);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    public void ScaleMesh( float sx, float sy, float sz )
    {
        if(verticesBuf != null)
        {
            verticesBuf.position(0);
            verticesBufX.position(0);

            // Same three-step stride as TranslateMesh; each fixed value is rebuilt from its scaled
            // float rather than multiplied in fixed point.
            for(int i=0; i < numVertices*3; i++)
            {
                verticesBuf.put(i, verticesBuf.get(i) * sx);
                verticesBufX.put(i, FixedPointUtils.toFixed(verticesBuf.get(i)));
                i++;
                verticesBuf.put(i, verticesBuf.get(i) * sy);
                verticesBufX.put(i, FixedPointUtils.toFixed(verticesBuf.get(i)));
                i++;
                verticesBuf.put(i, verticesBuf.get(i) * sz);
                verticesBufX.put(i, FixedPointUtils.toFixed(verticesBuf.get(i)));
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    void MoveMeshToVBO(GL11 gl11, VBOInfo vboInfo)
    {
        // Data goes into one buffer as vertices, normals, texture coordinates and then indices, at
        // the offsets vboInfo reports.
        gl11.glBindBuffer( GL11.GL_ARRAY_BUFFER, vboInfo.VBOs[0] );

        // The sizes are stored before any offset is read. Every stream is measured with
        // SizeOf.FLOAT, and the fixed copy is uploaded into that same space.
        vboInfo.sizeV = verticesBuf.capacity()*SizeOf.FLOAT;
        vboInfo.sizeN = normalsBuf != null ? normalsBuf.capacity()*SizeOf.FLOAT : 0;
        vboInfo.sizeT = texCoordsBuf != null ? texCoordsBuf.capacity()*SizeOf.FLOAT : 0;
        vboInfo.sizeF = facesBuf.capacity()*SizeOf.SHORT;

        // Passing null only reserves the total byte size; the sub-data calls below fill it in.
        gl11.glBufferData( GL11.GL_ARRAY_BUFFER, vboInfo.sizeV+vboInfo.sizeN+vboInfo.sizeT+vboInfo.sizeF, null,
                GL11.GL_STATIC_DRAW);

        gl11.glBufferSubData( GL11.GL_ARRAY_BUFFER, vboInfo.offV(), vboInfo.sizeV, 
                useFixedPointMeshes ? verticesBufX : verticesBuf);

        if( normalsBuf != null )
            gl11.glBufferSubData( GL11.GL_ARRAY_BUFFER, vboInfo.offN(), vboInfo.sizeN,
                    useFixedPointMeshes ? normalsBufX : normalsBuf );

        if( texCoordsBuf != null )
            gl11.glBufferSubData( GL11.GL_ARRAY_BUFFER, vboInfo.offT(), vboInfo.sizeT,
                    useFixedPointMeshes ? texCoordsBufX : texCoordsBuf );

        // The same handle is bound as the element array buffer, so the indices sit in the same
        // buffer after the vertex data.
        gl11.glBindBuffer( GL11.GL_ELEMENT_ARRAY_BUFFER, vboInfo.VBOs[0] );
        gl11.glBufferSubData( GL11.GL_ELEMENT_ARRAY_BUFFER, vboInfo.offF(), vboInfo.sizeF, facesBuf );
    }
    
    //---------------------------------------------------------------------------------------------

    void MoveMeshToVBO(GL11 gl11, MultiVBOInfo multiVBOInfo, int meshId)
    {
        // Fills one slot of a shared buffer; MultiVBOInfo.InitVBOs must already have created
        // infoArr[meshId] and set its vboOffset.
        gl11.glBindBuffer( GL11.GL_ARRAY_BUFFER, multiVBOInfo.VBOs[0] );

        MultiVBOInfo.VBOInfo vboInfo = multiVBOInfo.infoArr[meshId];
        // The sizes are set here and read back by InitVBOs through totalSize to place the next
        // mesh.
        vboInfo.sizeV = verticesBuf.capacity()*SizeOf.FLOAT;
        vboInfo.sizeN = normalsBuf != null ? normalsBuf.capacity()*SizeOf.FLOAT : 0;
        vboInfo.sizeT = texCoordsBuf != null ? texCoordsBuf.capacity()*SizeOf.FLOAT : 0;
        vboInfo.sizeF = facesBuf.capacity()*SizeOf.SHORT;

        // The shared buffer is allocated once, at the first mesh, with room for every mesh.
        if( meshId == 0 )
            gl11.glBufferData( GL11.GL_ARRAY_BUFFER, multiVBOInfo.bufferSize, null,
                GL11.GL_STATIC_DRAW);

        // The offsets include this mesh's vboOffset, so each mesh writes only its own byte range.
        gl11.glBufferSubData( GL11.GL_ARRAY_BUFFER, vboInfo.offV(), vboInfo.sizeV, 
                useFixedPointMeshes ? verticesBufX : verticesBuf);

        if( normalsBuf != null )
            gl11.glBufferSubData( GL11.GL_ARRAY_BUFFER, vboInfo.offN(), vboInfo.sizeN,
                    useFixedPointMeshes ? normalsBufX : normalsBuf );

        if( texCoordsBuf != null )
            gl11.glBufferSubData( GL11.GL_ARRAY_BUFFER, vboInfo.offT(), vboInfo.sizeT,
                    useFixedPointMeshes ? texCoordsBufX : texCoordsBuf );

        // Indices for every mesh share the one handle, each at its own offF.
        gl11.glBindBuffer( GL11.GL_ELEMENT_ARRAY_BUFFER, multiVBOInfo.VBOs[0] );
        gl11.glBufferSubData( GL11.GL_ELEMENT_ARRAY_BUFFER, vboInfo.offF(), vboInfo.sizeF, facesBuf );
    }

}
