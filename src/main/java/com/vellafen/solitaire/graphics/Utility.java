/*
 * Static helpers for OpenGL ES 1.x drawing: decoding bitmap resources into textures registered
 * with TextureManager, and drawing textured, tinted quads centered on a point, including digits,
 * colons and periods cut from an atlas addressed in 64ths of its width and height. Every quad is
 * written into the same three preallocated direct buffers, so initialize must run before the first
 * drawTexture, and draw calls must not run at the same time.
 */
package com.vellafen.solitaire.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Utility {
	
	public static GL10 gl;
	
	static FloatBuffer verticesBuffer;
	static FloatBuffer colorsBuffer;
	static FloatBuffer coordsBuffer;
	
	static float[] verticesRawBuffer = new float[8];
	static float[] colorsRawBuffer = new float[16];
	static float[] coordsRawBuffer = new float[8];
	
    private static final BitmapFactory.Options options = new BitmapFactory.Options();
    
    public static FloatBuffer getFloatBuffer(int size) {
    	// Four bytes per float; a direct buffer in native byte order is what the GL pointer calls
    	// read.
    	ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4);
    	buffer.order(ByteOrder.nativeOrder());
    	FloatBuffer floatBuffer = buffer.asFloatBuffer();
    	return floatBuffer;    	
    }

    static {
        // Decode at the resource's own pixel size rather than scaling for screen density, with 8
        // bits per channel including alpha.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    // Must be called before any drawing.
    public static void initialize() {

    	verticesBuffer = getFloatBuffer(8);
    	colorsBuffer   = getFloatBuffer(16);
    	coordsBuffer   = getFloatBuffer(8);
    }
    
    public final static FloatBuffer makeFloatBuffer(float[] raw, FloatBuffer buffer){
    	// Rewinding before put writes from index 0, and rewinding after lets GL read from the
    	// first value; raw must fit within the buffer's capacity.
    	buffer.position(0);
		buffer.put(raw);
		buffer.position(0);
		return buffer;
    }
    
    public static final int loadTexture(final GL10 gl, final Resources resources, final int id) {
        final int[] textureHandle = new int[1];
  
        final Bitmap bitmap = BitmapFactory.decodeResource(resources, id, options);
        
        // If decoding fails, no texture is created or registered and 0, the array's default, is
        // returned.
        if (bitmap != null) {
            // Create and Bind to a texture
            gl.glGenTextures(1, textureHandle, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHandle[0]);
            
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);         
            
            // Linear filtering
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            
            // Unbind the texture
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            // texImage2D has copied the pixels to GL, so the bitmap can be freed here.
            bitmap.recycle();
            
            TextureManager.addTexture(id, textureHandle[0]);

        }
                 
        return textureHandle[0];            
    }

    /**
     * time is in hundredths of a second and is shown as hh:mm:ss.cc, each two-digit group centered
     * at its x offset: time 372150 gives 3721 whole seconds, so 1 hour, 2 minutes, 1 second and 50
     * hundredths.
     */
    public static final void drawTime(GL10 gl, float x, float y, float card_w, float card_h, int texture, int time, int order, float r, float g, float b, float a){
    	int timeby100 = time / 100;
    	int hr = timeby100 / 60 / 60;
    	int min= (timeby100 / 60) % 60;
    	int sec= timeby100 % 60;
    	int subsec = time % 100;
    	
        drawNumbers(gl, x, y, card_w, card_h, texture, hr, 2, r, g, b, a);
    	drawColon(gl, (float)(x + card_w*1.5), y, card_w, card_h, texture, r, g, b, a);
    	drawNumbers(gl, (float)(x + card_w*2.5), y, card_w, card_h, texture, min, 2, r, g, b, a);
    	drawColon(gl, (float)(x + card_w*4.0), y, card_w, card_h, texture, r, g, b, a);
    	drawNumbers(gl, (float)(x + card_w*5.0), y, card_w, card_h, texture, sec, 2, r, g, b, a);
    	drawPeriod(gl, (float)(x + card_w*6.5), y, card_w, card_h, texture, r, g, b, a);
    	drawNumbers(gl, (float)(x + card_w*7.5), y, card_w, card_h, texture, subsec, 2, r, g, b, a);
    	
    }
    
    /**
     * Draws only the minutes and seconds groups, at the same offsets as drawTime, so the space
     * where hours would go stays empty.
     */
    public static final void drawTime2(GL10 gl, float x, float y, float card_w, float card_h, int texture, int time, int order, float r, float g, float b, float a){
    	int timeby100 = time / 100;
    	int hr = timeby100 / 60 / 60;
    	int min= (timeby100 / 60) % 60;
    	int sec= timeby100 % 60;
    	int subsec = time % 100;
    	
    	drawNumbers(gl, (float)(x + card_w*2.5), y, card_w, card_h, texture, min, 2, r, g, b, a);
    	drawColon(gl, (float)(x + card_w*4.0), y, card_w, card_h, texture, r, g, b, a);
    	drawNumbers(gl, (float)(x + card_w*5.0), y, card_w, card_h, texture, sec, 2, r, g, b, a);
    	
    }

    public static final void drawColon(GL10 gl, float x, float y, float w, float h, int texture, float r, float g, float b, float a){
    	// Cells are 0.25 by 0.21875 of the atlas, 16 by 14 of its 64ths; the colon and period sit
    	// on row 2, in columns 2 and 3, beside digits 8 and 9.
    	float u = 33.0f/64.0f;
    	float v = 28.0f/64.0f;
        drawTexture( gl, x, y, w, h, texture, u, v, 0.25f, 0.21875f, r, g, b, a );
    }

    public static final void drawPeriod(GL10 gl, float x, float y, float w, float h, int texture, float r, float g, float b, float a){
    	float u = 49.0f/64.0f;
    	float v = 28.0f/64.0f;
        drawTexture( gl, x, y, w, h, texture, u, v, 0.25f, 0.21875f, r, g, b, a );
    }
    
    public static final void drawNumbers(GL10 gl, float x, float y, float width, float height, int texture, int number, int figures, float r, float g, float b, float a){
    	// Digits are drawn right to left from the lowest, padded with zeros and cut to the lowest
    	// figures digits: number 7 with figures 2, x 100 and width 10 gives a 20-wide group with 7
    	// at 105 and 0 at 95; 123 would show as 23.
    	float totalWidth = width*figures;
    	float rightX = x + 0.5f*totalWidth;
    	float fig1X = rightX - 0.5f*width;
    	
    	for(int i=0;i<figures;i++){
        	float figNX = fig1X - width*i;
        	int numberToDraw = number % 10;
        	number /= 10;
        	drawNumber(gl, figNX, y, width, height, texture, numberToDraw, r, g, b, a);
    	}

    }
    
    public static final void drawNumber(GL10 gl, float x, float y, float w, float h, int texture, int number, float r, float g, float b, float a){
    	// Digit n is the cell in column n % 4 and row n / 4: digit 6 gives u = 32/64 = 0.5 and v =
    	// 14/64 = 0.21875.
    	float u = ((number % 4)*16)/64f;
    	float v = ((number / 4)*14)/64f;
        drawTexture( gl, x, y, w, h, texture, u, v, 0.25f, 0.21875f, r, g, b, a );
    }
    
    /**
     * Draws a width by height quad centered at (x, y), tinted by r, g, b, a and blended by source
     * alpha, using the atlas rectangle at (u, v) of size tex_w by tex_h. Vertices go smaller-y
     * left, smaller-y right, larger-y left, larger-y right, so the four points form two triangles
     * as a strip.
     */
    public static final void drawTexture(GL10 gl, float x, float y, float width, float height, int texture, float u, float v, float tex_w, float tex_h, float r, float g, float b, float a ) {

    	// Position is based on center of the rectangle

    	// Vertices...
    	verticesRawBuffer[0] = -0.5f * width + x;
    	verticesRawBuffer[1] = -0.5f * height + y;
    	verticesRawBuffer[2] =  0.5f * width + x;
    	verticesRawBuffer[3] = -0.5f * height + y;
    	verticesRawBuffer[4] = -0.5f * width + x;
    	verticesRawBuffer[5] =  0.5f * height + y;
    	verticesRawBuffer[6] =  0.5f * width + x;
    	verticesRawBuffer[7] =  0.5f * height + y;
    	
    	// Colour...
    	for (int i = 0; i < 4; i++) {
    		// The same colour goes on all four vertices, so the whole quad is tinted evenly.
    		colorsRawBuffer[(i * 4) + 0] = r;
    		colorsRawBuffer[(i * 4) + 1] = g;
    		colorsRawBuffer[(i * 4) + 2] = b;
    		colorsRawBuffer[(i * 4) + 3] = a;
    	}
    	
    	// Vertices with the smaller y take v + tex_h, so the rectangle's row at v lands on the
    	// larger-y edge.
    	coordsRawBuffer[0] = u;
    	coordsRawBuffer[1] = v + tex_h;
    	coordsRawBuffer[2] = u + tex_w;
    	coordsRawBuffer[3] = v + tex_h;
    	coordsRawBuffer[4] = u;
    	coordsRawBuffer[5] = v;
    	coordsRawBuffer[6] = u + tex_w;
    	coordsRawBuffer[7] = v;
    	
		// Each call overwrites the shared buffers, which GL reads when glDrawArrays runs below.
		FloatBuffer polygonVertices = makeFloatBuffer(verticesRawBuffer, verticesBuffer);
		FloatBuffer polygonColors = makeFloatBuffer(colorsRawBuffer, colorsBuffer);
		FloatBuffer texCoords = makeFloatBuffer(coordsRawBuffer, coordsBuffer);

    	// Draw the vertices as triangle strip
    	gl.glEnable(GL10.GL_BLEND);
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, texture); 
    	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVertices);
    		
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glColorPointer(4, GL10.GL_FLOAT, 0, polygonColors);
    		
    	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
    		
    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }
    
    public static final void drawTexture(GL10 gl, float x, float y, float width, float height, int texture, float r, float g, float b, float a ) {
    	// u and v at 0 with size 1 selects the whole texture.
    	drawTexture( gl, x, y, width, height, texture, 0f, 0f, 1.0f, 1.0f, r, g, b, a );
    }
     
}
